/*
 * Activity screen that searches an audio list by keyword, shows the results in a paged list, and
 * shows a mini-player bar that follows the shared AudioPlayer. Pressing Enter in the search box or
 * pulling to refresh sets pageNum to 1 and calls loadListAction. That method sends a GET request,
 * and setList turns the returned records into Music items that either replace or extend the
 * adapter data. The activity registers as a player event listener in initView and unregisters in
 * onDestroy, so the bar's cover, title and play icon track song changes and start/pause events.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.ui.practice.adapter.ScriptureHotAdapter
import com.velvaro.yunshanwu.utils.ImageUtil

import kotlinx.android.synthetic.main.act_scripture_history.*

import org.json.JSONObject

//搜索梵音佛乐页面
class SoundSearchAct : ProAct(), OnPlayerEventListener {

    override fun getLayoutId(): Int {
        return R.layout.act_scripture_history
    }

    var mAdapter1: ScriptureHotAdapter? = null
    var position = 0
    /**
     * While this stays 0, loadListAction leaves templeId out of the request.
     */
    var templeId = 0


    /**
     * Track shown in the mini-player bar. onResume sets it from playMusic, and onChange replaces
     * it.
     */
    var item = Music()

    /**
     * 初始化控件
     */
    override fun initView() {
        setTitle("搜索梵音佛乐")

        ll_search.visibility = View.VISIBLE

        et_search.hint = "搜索梵音名称/创作者"

        initRefreshLayout()
        initRecyclerView()
        // Paired with removeOnPlayEventListener in onDestroy.
        AudioPlayer.get().addOnPlayEventListener(this)
    }

    override fun onResume() {
        super.onResume()

        // The bar is shown only when the player's queue is non-empty, so playMusic is read only in
        // that case.
        if (AudioPlayer.get().musicList.size > 0) {
            rl_music.visibility = View.VISIBLE
            item = AudioPlayer.get().playMusic
            ImageUtil.getInstance().loadImage(this, image_head, item.coverPath)
            tv_title.text = item.title

            if (AudioPlayer.get().isPlaying) {
                image_play.setImageResource(R.drawable.play_orange)
            } else {
                image_play.setImageResource(R.drawable.play_rdi_btn_play)
            }
        } else {
            rl_music.visibility = View.GONE
        }
    }

    /**
     * 初始化监听事件
     */
    override fun initListener() {
        image_play.setOnClickListener {
            // The icon is chosen from the state before playPause toggles it. If audio is playing,
            // the icon becomes play_rdi_btn_play and playback then pauses.
            image_play.setImageResource(if (AudioPlayer.get().isPlaying) R.drawable.play_rdi_btn_play else R.drawable.play_orange)
            AudioPlayer.get().playPause()
        }

        rl_music.setOnClickListener {
            onIntent(PlayingActivity::class.java)
        }
    }

    override fun initData() {
        et_search.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus!! throws if no view has focus when Enter is released.
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                keyword = et_search.text.toString()
                // With pageNum at 1, setList replaces the list instead of appending to it.
                pageNum = 1
                loadListAction()
                return@OnKeyListener false
            }
            false
        })
    }

    private fun initRefreshLayout() {
        // Load-more is off, so the listener below that increments pageNum does not run while this
        // setting holds. Refresh always restarts at page 1.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener { refreshlayout ->
            pageNum = 1
            loadListAction()
        }
        refreshLayout.setOnLoadMoreListener { refreshlayout ->
            pageNum += 1
            loadListAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(mContext))
        mAdapter1 = ScriptureHotAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter1)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        // The lambda's position is the adapter index and shadows the field of the same name.
        mAdapter1!!.setOnItemChildClickListener { parent, view, position ->
            val item = mAdapter1!!.data[position] as Music
            when (view.id) {
                R.id.image_play -> {
                    // The bar is filled directly here as well as through onChange.
                    AudioPlayer.get().addAndPlay(item)
                    ImageUtil.getInstance().loadImage(this, image_head,item.coverPath)
                    tv_title.text = item.title
                    rl_music.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * 1-based page number sent to the server. setList compares it with 1 to choose between
     * replacing and appending.
     */
    var pageNum = 1
    var keyword = ""

    var musicList = arrayListOf<Music>()

    private fun loadListAction() {

        val params = HttpParams()

        params.put("keyword", keyword)
        params.put("knwlmGroup", 2)
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)

        if (templeId != 0) params.put("templeId", templeId)

        // The response is handled only when code is 200. Any other code leaves the list unchanged.
        // A null object throws at the !! check.
        onGetRequestAction(HttpUrls.PRACTICE_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, `object`: JSONObject?) {
                if (`object`!!.optInt("code") == 200) {

                    val jsonObject = `object`.optJSONObject("data")

                    setList(jsonObject!!)

                }
            }

            override fun onRequestFinish() {
                // Called after both success and error, so the refresh spinner always stops.
                refreshLayout.finishRefresh()
            }
            override fun onRequestError(jsonObject: JSONObject?) {}
        })
    }

    /**
     * 解析列表数据并刷新列表
     */
    fun setList(jsonObject: JSONObject) {

        val topArray = jsonObject.getJSONArray("records")

        // A page with fewer records than the pageSize of 10 counts as the last one. For example, 7
        // records ends loading, while exactly 10 leaves more loading possible even if nothing
        // follows.
        if (topArray.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }

        val items = arrayListOf<Music>()

        // 遍历JSONArray
        for (i in 0 until topArray.length()) {
            val item = Music()
            item.artist = topArray.optJSONObject(i).optString("writer")
            // getLong throws when id is missing, while the opt calls fall back to defaults.
            item.songId = topArray.optJSONObject(i).getLong("id")
            item.title = topArray.optJSONObject(i).optString("knwlmName")
            item.coverPath = topArray.optJSONObject(i).optString("coverImg")
            // The audio path is built by prefixing the server value with Apps.imgIP.
            item.path = Apps.imgIP + topArray.optJSONObject(i).optString("budAudio")

            items.add(item)  //构造List<>
        }

        // The empty view is decided only for page 1. An empty later page just appends nothing.
        if (pageNum == 1) {
            if (items.size == 0) {
                base_empty_layout.setVisibility(View.VISIBLE)
                recyclerView.setVisibility(View.GONE)
            } else {
                base_empty_layout.setVisibility(View.GONE)
                recyclerView.setVisibility(View.VISIBLE)
            }
            mAdapter1!!.setData(items)
        } else {
            mAdapter1!!.addMoreData(items)
        }
    }

    override fun onChange(music: Music?) {
        // Skips view updates when the activity is closing. music!! throws if the player reports
        // null.
        if (isFinishing) {
            return
        }
        item = music!!
        ImageUtil.getInstance().loadImage(this, image_head, item.coverPath)
        tv_title.text = item.title
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.get().removeOnPlayEventListener(this)
    }

    override fun onPlayerStart() {

        if (isFinishing) {
            return
        }
        image_play.setImageResource(R.drawable.play_orange)
    }

    override fun onPlayerPause() {

        if (isFinishing) {
            return
        }
        image_play.setImageResource(R.drawable.play_rdi_btn_play)
    }

    /**
     * Buffering and progress events do not affect this screen.
     */
    override fun onBufferingUpdate(percent: Int) {}
    override fun onPublish(progress: Int) {}
}
