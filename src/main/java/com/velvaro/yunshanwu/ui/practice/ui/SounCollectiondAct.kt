/*
 * Shows the user's collected audio items in a paged, pull-to-refresh list and links each row and a
 * bottom mini-player bar to the shared AudioPlayer singleton. Each onResume reloads page 1 from
 * the server, and setList turns the JSON records into Music objects for the adapter. Row taps
 * either hand the adapter's list to AudioPlayer as its queue and play a position, or pause and
 * resume the current song. The Music.type flag marks the playing row; it is rewritten on taps and
 * on player start/pause callbacks, and the whole adapter is then refreshed. A browse record is
 * opened on resume and closed on stop, tracked through pageID.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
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
import com.velvaro.yunshanwu.ui.practice.adapter.MusicListAdapter
import com.velvaro.yunshanwu.utils.ImageUtil
import kotlinx.android.synthetic.main.act_collection_list.*
import org.json.JSONArray
import org.json.JSONObject

class SounCollectiondAct : ProAct(), OnPlayerEventListener{
    var knwlmTypeId = 0
    var templeId = 0
    var mAdapter1: MusicListAdapter? = null
    /**
     * Music shown in the mini-player bar; replaced in onResume and in onChange whenever the player
     * switches track.
     */
    var item = Music()
    var position = 0
    override fun getLayoutId(): Int {
        return R.layout.act_collection_list
    }
    /**
     * One-based page number sent by loadListAction; setList uses it to choose between replacing
     * and appending, and a failed load rolls it back.
     */
    var pageNum = 1
    var keyword = ""
    /**
     * Rebuilt on every setList call, so it holds only the most recently loaded page, not the whole
     * list.
     */
    var musicList = arrayListOf<Music>()
    override fun initData() {

    }

    var pageNo = "0406" //开始结束页面统计
    /**
     * Empty means no browse record is open, so onResume starts one only when this is empty and
     * stopPageNum ends it only when it is not.
     */
    var pageID = "" //开始结束页面统计
    override fun initView() {
        setTitle("我的收藏")
        // Paired with the removal in onDestroy; the player callbacks below also return early once
        // the activity is finishing.
        AudioPlayer.get().addOnPlayEventListener(this)
        initRefreshLayout()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen reloads from page 1, and setList then replaces the adapter
        // data instead of appending.
        pageNum = 1
        if (pageID == "") startPageNum()
        loadListAction()
        // Apps.isPlay is the app-wide flag for showing the mini-player bar; row taps set it true
        // and the close button sets it false.
        if (Apps.isPlay()) {
            item = AudioPlayer.get().getPlayMusic();
            ImageUtil.getInstance().loadImage(this, image_head, item.getCoverPath())
            tv_title.setText(item.getTitle())
            // play_wehite is shown while playing and stop_white while not, the same pairing
            // onPlayerStart and onPlayerPause use.
            if (AudioPlayer.get().isPlaying()) {
                image_play.setImageResource(R.drawable.play_wehite)

            } else {
                image_play.setImageResource(R.drawable.stop_white)
            }
            rl_music.setVisibility(View.VISIBLE)
        } else {
            rl_music.setVisibility(View.GONE)
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the browse record that onResume opened.
        stopPageNum()
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.get().removeOnPlayEventListener(this)
    }

    override fun initListener() {
        // Reloads from page 1.
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadListAction()
        }
        image_play.setOnClickListener {
            // The icon is chosen from the state before playPause toggles it, so it matches the new
            // state: not playing now means playing after the call.
            if (!AudioPlayer.get().isPlaying()) {
                image_play.setImageResource(R.drawable.play_wehite)
            } else {
                image_play.setImageResource(R.drawable.stop_white)
            }
            AudioPlayer.get().playPause()

        }
        rl_music.setOnClickListener {
            onIntent(PlayingActivity::class.java) }
        image_close.setOnClickListener {
            // Clearing the flag keeps the bar hidden on later onResume calls; the player is
            // paused, not released.
            Apps.setPlay(false)
            AudioPlayer.get().pausePlayer()
            rl_music.setVisibility(
                View.GONE)
        }

        image_next.setOnClickListener {
            // The new track's cover and title reach the bar through onChange.
            AudioPlayer.get().next()

        }
    }

    /**
     * 下拉刷新和上拉加载更多
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        // Refresh starts over at page 1; load more advances one page, and onRequestFinish undoes
        // that advance if the request fails.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadListAction()
        }
        refreshLayout.setOnLoadMoreListener {
            pageNum += 1
            loadListAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(contexts))
        mAdapter1 = MusicListAdapter(recyclerView);
        recyclerView.setAdapter(mAdapter1)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        // Child clicks are dispatched by view id; pos indexes both the adapter data and, after
        // setMusicList, the player queue.
        mAdapter1!!.setOnItemChildClickListener { group, view, pos ->
                //子控件的点击事件
                val m = mAdapter1!!.data.get(pos)
                when (view.id) {
                    // Marks only the tapped row as playing, then restarts playback only if a
                    // different song is playing. Example: tapping row 3 while row 3's song plays
                    // leaves the player untouched and just opens PlayingActivity.
                    R.id.linear_all -> {
                        Apps.setPlay(true)
                        for (j in mAdapter1!!.data.indices) {
                            if (j == pos) {
                                mAdapter1!!.data.get(pos).setType(1)
                            } else {
                                mAdapter1!!.data.get(j).setType(0)
                            }
                        }
                        mAdapter1!!.notifyDataSetChanged()
                        if (AudioPlayer.get().isPlaying()) {
                            // The current song id is read from the player's own queue at its play
                            // position, which may not be this adapter's list.
                            var songId: Long = AudioPlayer.get().musicList.get(
                                AudioPlayer.get().getPlayPosition()).getSongId()
                            var songId1 = m.getSongId()
                            if (songId != songId1) {
                                AudioPlayer.get()
                                    .setMusicList(mAdapter1!!.data as ArrayList<Music>)
                                AudioPlayer.get().play(pos);
                            }
                        } else {
                            AudioPlayer.get()
                                .setMusicList(mAdapter1!!.data as ArrayList<Music>)
                            AudioPlayer.get().play(pos);
                        }
                        onIntent(PlayingActivity::class.java)
                        rl_music.setVisibility(View.VISIBLE)
                    }


                    // Toggles the favorite state; see setCollection.
                    R.id.iv_start_play -> {
                        setCollection(m, pos)
                    }
                    // Same song as the player's current one: pause, resume or restart it depending
                    // on player state. A different song: make the adapter list the queue and play
                    // from pos.
                    R.id.root_play_img -> {
                        var songId: Long = AudioPlayer.get().musicList.get(
                            AudioPlayer.get().getPlayPosition()).getSongId()
                        var songId1 = m.getSongId()
                        if (songId == songId1) {
                            // Preparing or playing pauses and clears the mark, pausing resumes,
                            // and any other state reloads the queue and plays from pos.
                            if (AudioPlayer.get().isPreparing()) {
                                mAdapter1!!.data.get(pos).setType(0);
                                AudioPlayer.get().pausePlayer()
                            } else if (AudioPlayer.get().isPlaying()) {
                                mAdapter1!!.data.get(pos).setType(0);
                                AudioPlayer.get().pausePlayer()

                            } else if (AudioPlayer.get().isPausing()) {
                                mAdapter1!!.data.get(pos).setType(1);
                                AudioPlayer.get().startPlayer();
                                rl_music.setVisibility(View.VISIBLE)
                            } else {
                                for (j in mAdapter1!!.data.indices) {
                                    if (j == pos) {
                                        mAdapter1!!.data.get(pos).setType(1)
                                    } else {
                                        mAdapter1!!.data.get(j).setType(0)
                                    }
                                }
                                Apps.setPlay(true)
                                AudioPlayer.get()
                                    .setMusicList(mAdapter1!!.data as ArrayList<Music>)
                                AudioPlayer.get().play(pos);
                                ImageUtil.getInstance()
                                    .loadImage(this, image_head, m.getCoverPath())
                                tv_title.setText(m.getTitle())
                                rl_music.setVisibility(View.VISIBLE)

                            }
                        } else {

                            for (j in mAdapter1!!.data.indices) {
                                if (j == pos) {
                                    mAdapter1!!.data.get(pos).setType(1)
                                } else {
                                    mAdapter1!!.data.get(j).setType(0)
                                }
                            }
                            Apps.setPlay(true)
                            AudioPlayer.get()
                                .setMusicList(mAdapter1!!.data as ArrayList<Music>)
                            AudioPlayer.get().play(pos);
                            ImageUtil.getInstance()
                                .loadImage(this, image_head, m.getCoverPath())
                            tv_title.setText(m.getTitle())
                            rl_music.setVisibility(View.VISIBLE)

                        }
                        // A single full refresh covers every branch above, since several rows'
                        // type may have changed.
                        mAdapter1!!.notifyDataSetChanged()
                    }
                }
            }


    }
    @SuppressLint("StringFormatInvalid")
    private fun setCollection(item: Music, position: Int) {
        var params = HashMap<String, Any>()
        params.put("favoriteFromId", item.songId)
        params.put("favoriteFromType", 2)
        onPostRequest2JsonAction(
            HttpUrls.SET_COLLECTION_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        if (item.isCollection == 0) {
                            // All queue entries with this songId are updated, so duplicates in the
                            // queue stay consistent.
                            for (j in 0 until AudioPlayer.get().musicList.size) {
                                if (AudioPlayer.get().musicList.get(j).songId == item.songId) {
                                    AudioPlayer.get().musicList.get(j).isCollection = 1
                                }
                            }
                            showToast("已收藏")
                        } else {
                            Log.e("collect_log", "onRequestSuccess: "+item.songId)
                            for (j in 0 until AudioPlayer.get().musicList.size) {
                                Log.e("collect_log", "songId: "+AudioPlayer.get().musicList.get(j).songId )
                                if (AudioPlayer.get().musicList.get(j).songId == item.songId) {
                                    AudioPlayer.get().musicList.get(j).isCollection = 0
                                }
                            }
                            showToast("已取消收藏")
                        }
                        // The row is removed whether the item was just collected or uncollected,
                        // then the position is refreshed with the "notify" payload.
                        mAdapter1!!.removeItem(position)
                        mAdapter1!!.notifyItemChanged(position, "notify")
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            }
        )
    }

    override fun onPublish(progress: Int) {
    }

    /**
     * 获取列表数据
     */
    private fun loadListAction() {
        var params = HttpParams()
        params.put("pageNum", pageNum)
        // Page size 50 must match the less-than-50 end-of-list test in setList.
        params.put("pageSize", 50)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(
            HttpUrls.PRACTICE_COLLECTION_LIST_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        loaded = true
                        val data = resObj.optJSONObject("data")
                        setList(data!!)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                    if (!loaded) {
                        // On success setList finishes the spinners itself, so this only runs for
                        // failed loads.
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        if (pageNum > 1) {
                            pageNum -= 1
                        }
                    }
                }
            }
        )
    }

    /**
     * Fewer than 50 records marks the last page. Example: 37 records disables load more; exactly
     * 50 keeps it on, even if the next page turns out empty.
     */
    fun setList(data: JSONObject) {
        // Clears an earlier no-more-data state first, so a refresh after reaching the end can load
        // more again.
        refreshLayout.resetNoMoreData()
        var jsonArray: JSONArray = data.getJSONArray("records")
        if (jsonArray.length() < 50) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.finishLoadMore()
        }
        refreshLayout.finishRefresh()
        musicList = arrayListOf<Music>()
        for (j in 0 until jsonArray.length()) {
            var music = Music()
            music.title = jsonArray.optJSONObject(j).optString("knwlmName")
            music.songId = jsonArray.optJSONObject(j).getLong("id")
            music.artist = jsonArray.optJSONObject(j).optString("writer")
            music.coverPath = jsonArray.optJSONObject(j).optString("coverImg")
            // Only the audio path gets the Apps.imgIP prefix; the cover path is stored as the
            // server returns it.
            music.path = Apps.imgIP+jsonArray.optJSONObject(j).optString("budAudio")
            music.isCollection = jsonArray.optJSONObject(j).optInt("isFavorites")
            // Only an actively playing song gets type 1; a paused current song loads as 0.
            if (AudioPlayer.get().isPlaying()) {
                var songId1 = jsonArray.optJSONObject(j).getLong("id")
                var songId: Long = AudioPlayer.get().musicList.get(
                    AudioPlayer.get().getPlayPosition()).getSongId()
                if (songId == songId1) {
                    music.type = 1
                } else {
                    music.type = 0
                }
            } else {
                music.type = 0
            }
            musicList.add(music)
        }
        // Page 1 replaces the data and toggles the empty layout; later pages append and leave
        // visibility unchanged.
        if (pageNum == 1) {
            if (musicList.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            mAdapter1!!.setData(musicList)
        } else {
            mAdapter1!!.addMoreData(musicList)
        }
    }
    /**
     * The player switched tracks; only the bar is updated here, and row marks follow in
     * onPlayerStart.
     */
    override fun onChange(music: Music?) {
        if (this.isFinishing())
            return

        item = music!!;
        ImageUtil.getInstance().loadImage(this, image_head, item.getCoverPath())
        tv_title.setText(item.getTitle())


    }

    /**
     * Recomputes every row's mark against the player's current song id, then shows the playing
     * icon.
     */
    override fun onPlayerStart() {
        if (this.isFinishing())
            return
        for (j in mAdapter1!!.data.indices) {
            var songId: Long = AudioPlayer.get().musicList.get(
                AudioPlayer.get().getPlayPosition()).getSongId()
            var songId1 = mAdapter1!!.data.get(j).getSongId()
            if (songId == songId1) {
                // For the matching row, pausing gives 0 and playing gives 1; in any other state
                // its flag is left as it was.
                if (AudioPlayer.get().isPausing()) {
                    mAdapter1!!.data.get(j).setType(0);
                } else if (AudioPlayer.get().isPlaying()) {
                    mAdapter1!!.data.get(j).setType(1);
                }
            } else

                mAdapter1!!.data.get(j).setType(0)
        }
        mAdapter1!!.notifyDataSetChanged()
        image_play.setImageResource(R.drawable.play_wehite)
    }

    /**
     * The same recomputation as onPlayerStart, but it ends with the not-playing icon.
     */
    override fun onPlayerPause() {
        if (this.isFinishing())
            return
        for (j in mAdapter1!!.data.indices) {
            var songId: Long = AudioPlayer.get().musicList.get(
                AudioPlayer.get().getPlayPosition()).getSongId()
            var songId1 = mAdapter1!!.data.get(j).getSongId()
            if (songId == songId1) {
                if (AudioPlayer.get().isPausing()) {
                    mAdapter1!!.data.get(j).setType(0);
                } else if (AudioPlayer.get().isPlaying()) {
                    mAdapter1!!.data.get(j).setType(1);
                }
            } else

                mAdapter1!!.data.get(j).setType(0)
        }
        mAdapter1!!.notifyDataSetChanged()
        image_play.setImageResource(R.drawable.stop_white)
    }

    override fun onBufferingUpdate(percent: Int) {
    }

    /**
     * 浏览页面接口
     */
    private fun startPageNum() {
        var params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(
            HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        pageID = resObj.getString("data")

                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            }
        )

    }

    private fun stopPageNum() {
        if (pageID != "") {
            var params = HttpParams()
            params.put("id", pageID)
            // Cleared before the request is sent, so a second onStop sends no duplicate end and
            // the next onResume opens a new record.
            pageID = ""
            onGetRequestAction(
                HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                    }

                    override fun onRequestError(resObj: JSONObject?) {
                    }

                    override fun onRequestFinish() {
                    }
                }
            )
        }

    }

}
