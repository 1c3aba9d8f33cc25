/*
 * Shows the practice tab: a horizontal list of scriptures and a vertical list of recommended
 * audio, both filled from one GET to PRACTICE_INDEX_URL that runs from initView and again on each
 * pull-to-refresh. initView must set up the refresh layout and both recycler views before
 * loadDataAction, because the response handlers write into mAdapter and mAdapter1 through non-null
 * assertions. The scriptureList array is reshaped into small JSONObjects for the book list. The
 * audioList array becomes Music objects shared by mAdapter1 and the AudioPlayer playlist, so a row
 * index is also a player index.
 */
package com.velvaro.yunshanwu.ui.practice

import android.os.Bundle
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.MainActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.ui.practice.adapter.ScriptureAdapter
import com.velvaro.yunshanwu.ui.practice.adapter.ScriptureHotAdapter
import com.velvaro.yunshanwu.ui.practice.ui.ScriptureAct
import com.velvaro.yunshanwu.ui.practice.ui.SoundAct
import org.json.JSONArray
import org.json.JSONObject

/**
 * The player callbacks below are left empty; this fragment reacts to playback only in onResume and
 * in the audio row tap handler.
 */
class PracticeFragment : ProFragment(), OnPlayerEventListener {

    /**
     * Null until initRecyclerView runs; setScripture asserts it non-null, so data must not arrive
     * earlier.
     */
    var mAdapter: ScriptureAdapter? = null
    /**
     * Holds the Music list from setAudioRecommend, the same list instance given to AudioPlayer.
     */
    var mAdapter1: ScriptureHotAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.tab_practice
    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        loadDataAction()
    }

    override fun initListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_book_more)
                .setOnClickListener { onIntent(ScriptureAct::class.java) }
        requireView().findViewById<AppCompatTextView>(R.id.tv_sound_more)
                .setOnClickListener { onIntent(SoundAct::class.java) }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Coming back to the tab while audio plays re-shows MainActivity's bottom bar with the
        // player's current track and index.
        if (AudioPlayer.get().isPlaying) {
            (activity as MainActivity).showBottom(true, AudioPlayer.get().playMusic, AudioPlayer.get().playPosition)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        Log.e("devuser", "processLogic: ")
    }

    override fun onPublish(progress: Int) {

    }

    override fun onBufferingUpdate(percent: Int) {

    }

    override fun onChange(music: Music?) {

    }

    override fun onPlayerStart() {

    }

    override fun onPlayerPause() {

    }

    /*

    下拉刷新
     */
    private fun initRefreshLayout() {
        // Load-more is off because one request returns both lists whole; pulling down simply
        // reruns loadDataAction.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout -> loadDataAction() }
    }

    /*
    列表
     */
    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_book).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = ScriptureAdapter(requireView().findViewById<RecyclerView>(R.id.recycler_book))
        requireView().findViewById<RecyclerView>(R.id.recycler_book).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_book).itemAnimator = DefaultItemAnimator()

        // Only taps on iv_books open the reader. The "id" and "name" keys are the ones written
        // by setScripture.
        mAdapter!!.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            val scripture = mAdapter!!.data[i]
            if (view.id == R.id.iv_books) {
                val bundle = Bundle()
                bundle.putInt("id", scripture.getInt("id"))
                bundle.putString("name", scripture.getString("name"))
                onIntent(BookReadActivity::class.java, bundle)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_sound).setLayoutManager(LinearLayoutManager(context))
        mAdapter1 = ScriptureHotAdapter(requireView().findViewById<RecyclerView>(R.id.recycler_sound))
        requireView().findViewById<RecyclerView>(R.id.recycler_sound).setAdapter(mAdapter1)
        requireView().findViewById<RecyclerView>(R.id.recycler_sound).setItemAnimator(DefaultItemAnimator())

        // Taps on iv_delete show the bottom bar for that row and play index i; this relies on the
        // player's list being the one passed in setAudioRecommend, so row i and track i match.
        mAdapter1!!.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            val itemValue = mAdapter1!!.data[i]
            if (view.id == R.id.iv_delete) {
                (activity as MainActivity)
                        .showBottom(true, itemValue, i);
                AudioPlayer.get().play(i);
            }
        }
    }


    private fun loadDataAction() {
        val params = HttpParams()
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.PRACTICE_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                val code = jsonObject!!.optInt("code")
                // Runs before the code check, so the spinner stops for any response that reaches
                // this callback, whatever its code.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                if (code == 200) {
                    loaded = true
                    val data = jsonObject.optJSONObject("data")

                    // getJSONArray throws JSONException if either key is missing, and data!!
                    // throws if "data" is absent, so partial payloads end here before either
                    // adapter is touched.
                    setScripture(data!!.getJSONArray("scriptureList"))
                    setAudioRecommend(data.getJSONArray("audioList"))
                }
            }

            override fun onRequestError(response: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                }
            }

        })
    }

    /**
     * 设置典籍
     */
    fun setScripture(data: JSONArray) {
        // Renames fields for the adapter: for example {"id":3,"knwlmName":"X","coverImg":"a.jpg"}
        // becomes {"logoImg":"a.jpg","id":3,"name":"X"}. An empty array yields an empty list,
        // which clears the book row.
        val list: MutableList<JSONObject> = mutableListOf()
        val length = data.length()
        if (length > 0){
            for (i in 0 until length) {
                val scripture = JSONObject()
                scripture.put("logoImg",data.optJSONObject(i).optString("coverImg"))
                scripture.put("id",data.optJSONObject(i).optInt("id"))
                scripture.put("name",data.optJSONObject(i).optString("knwlmName"))
                list.add(scripture)
            }
        }
        mAdapter!!.setData(list)
    }

    /**
     * 设置推荐音频
     */
    fun setAudioRecommend(data: JSONArray) {
        val list=ArrayList<Music>()
        val length = data.length()
        if (length > 0){
            for (i in 0 until length) {
                val music = Music()
                music.artist = data.optJSONObject(i).optString("writer")
                // Unlike the opt calls, which fall back to "" for missing text, getLong throws if
                // an entry has no id.
                music.songId = data.optJSONObject(i).getLong("id")
                music.title = data.optJSONObject(i).optString("knwlmName")
                music.coverPath=data.optJSONObject(i).optString("coverImg")
                // Only the audio path is prefixed with Apps.imgIP; coverPath stays as the server
                // sent it.
                music.path=Apps.imgIP+ data.optJSONObject(i).optString("budAudio")
                list.add(music)
            }
        }
        mAdapter1!!.setData(list)
        // Replaces the player's playlist on every load, keeping player indices aligned with the
        // rows just shown.
        AudioPlayer.get().setMusicList(list)
    }

}
