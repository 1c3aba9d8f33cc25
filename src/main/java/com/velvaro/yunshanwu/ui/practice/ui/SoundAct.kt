/*
 * Shows a category tab bar over a paged list of audio items, with a small player bar tied to the
 * shared AudioPlayer. On start, initView sets up the list and fetches the categories. setType then
 * builds the tabs, picks the first category and calls loadListAction, whose reply goes to setList,
 * which turns records into Music rows. pageNum, knwlmTypeId and keyword drive every list request.
 * Each row's type marks it as the playing row (1) or not (0); player callbacks and taps recompute
 * it. Row taps hand the listed page to the player, and onResume and onStop open and close a browse
 * record through pageID.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.ui.SearchResultAct
import com.velvaro.yunshanwu.ui.practice.adapter.MusicListAdapter
import com.velvaro.yunshanwu.utils.ImageUtil

import kotlinx.android.synthetic.main.act_sound_list.*

import org.json.JSONArray
import org.json.JSONObject

class SoundAct : ProAct(), OnPlayerEventListener {

    private var lastClickTime: Long = 0
    /**
     * Track shown in the player bar; it is refreshed from the player in onResume and onChange.
     */
    var item = Music()
    private val MIN_DELAY_TIME = 500  // 两次点击间隔不能少于500ms
    override fun getLayoutId(): Int {
        return R.layout.act_sound_list
    }

    override fun initView() {
        // Paired with the removal in onDestroy; without it onChange, onPlayerStart and
        // onPlayerPause would never update this screen.
        AudioPlayer.get().addOnPlayEventListener(this)
        initRefreshLayout()
        initRecyclerView()
        // The list is not loaded here; it starts only after categories arrive, because setType
        // calls loadListAction.
        loadInfoAction()
    }

    override fun onResume() {
        super.onResume()
        // An empty pageID means no browse record is open; stopPageNum clears it on every stop, so
        // each return to the screen opens a new record.
        if (pageID == "") startPageNum()
        // Apps.isPlay decides whether the player bar is shown; when it is set, the code assumes
        // the player has a current track, which is read with !!.
        if (Apps.isPlay){
            item = AudioPlayer.get().getPlayMusic()!!
            ImageUtil.getInstance().loadImage(this, image_head, item.getCoverPath())
            tv_title.text = item.getTitle()
            if (AudioPlayer.get().isPlaying()){
                // The icon pairs with the player state the same way as in onPlayerStart and
                // onPlayerPause: playing gets play_wehite, otherwise stop_white.
                image_play.setImageResource(R.drawable.play_wehite)
            }else{
                image_play.setImageResource(R.drawable.stop_white)
            }
            // Resetting to page 1 makes setList replace the adapter data instead of appending. It
            // can run before setType has chosen a category, and then sends knwlmTypeId as 0.
            pageNum = 1
            loadListAction()
            rl_music.visibility = View.VISIBLE
        }else{
            rl_music.visibility = View.GONE
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the browse record opened in onResume.
        stopPageNum()
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.get().removeOnPlayEventListener(this)
    }

    override fun onChange(music: Music?) {
        // Player events can still arrive while the activity is finishing; returning early keeps
        // them from touching its views.
        if (isFinishing) {
            return
        }
        // The player bar follows whatever track the player switched to, for example after next().
        item = music!!
        ImageUtil.getInstance().loadImage(this, image_head, item.getCoverPath())
        tv_title.text = item.getTitle()
    }

    override fun onPlayerStart() {
        if (isFinishing) {
            return
        }
        // Marks each row: the row whose songId matches the player's current song gets 0 when
        // pausing and 1 when playing, and every other row gets 0. Example: rows A, B, C with the
        // player playing B gives types 0, 1, 0. If the player is neither pausing nor playing, the
        // matching row keeps its old type.
        if (AudioPlayer.get().musicList.size>0){
            for (i in 0..mAdapter1!!.data.size-1){
                if (AudioPlayer.get().musicList[AudioPlayer.get().playPosition].songId == mAdapter1!!.data[i].songId){
                    if (AudioPlayer.get().isPausing()){
                        mAdapter1!!.data[i].type = 0
                    }else{
                        if (AudioPlayer.get().isPlaying()){
                            mAdapter1!!.data[i].type = 1
                        }

                    }

                }else{
                    mAdapter1!!.data[i].type = 0
                }
            }
            // A full rebind, because any number of rows may have changed.
            mAdapter1!!.notifyDataSetChanged()
            image_play.setImageResource(R.drawable.play_wehite)
        }
    }

    override fun onPlayerPause() {
        if (isFinishing) {
            return
        }
        // Same marking rule as onPlayerStart, then the paused icon is set below.
        for (i in 0..mAdapter1!!.data.size-1){
                if (AudioPlayer.get().musicList[AudioPlayer.get().playPosition].songId == mAdapter1!!.data[i].songId){
                    if (AudioPlayer.get().isPausing()){
                        mAdapter1!!.data[i].type = 0
                    }else{
                        if (AudioPlayer.get().isPlaying()){
                            mAdapter1!!.data[i].type = 1
                        }

                    }
                }else{
                    mAdapter1!!.data[i].type = 0
                }
        }

        mAdapter1!!.notifyDataSetChanged()
        image_play.setImageResource(R.drawable.stop_white)
    }

    override fun onPublish(progress: Int) {
    }

    override fun onBufferingUpdate(percent: Int) {
    }

    override fun initData() {
    }

    override fun initListener() {
        // Reloads the categories, which rebuilds the tabs and reselects the first category through
        // setType.
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }

        image_back.setOnClickListener {
            finish()
        }
        image_search.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("keywords", "")
            bundle.putInt("type", 4)
            onIntent(SearchResultAct::class.java, bundle)
        }
        image_collection.setOnClickListener {
            // An empty token counts as logged out; this button and every player-bar control send
            // the user to login instead of acting.
            if (token==""){
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            onIntent(SounCollectiondAct::class.java)
        }
        image_play.setOnClickListener {
            if (token==""){
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            // The icon is chosen from the state before the toggle, so it already shows the state
            // that playPause is about to produce.
            if (!AudioPlayer.get().isPlaying()){
                image_play.setImageResource(R.drawable.play_wehite)
            }else{
                image_play.setImageResource(R.drawable.stop_white)
            }
            AudioPlayer.get().playPause()
        }

        rl_music.setOnClickListener {
            if (token==""){
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            onIntent(PlayingActivity::class.java)
        }
        image_close.setOnClickListener {
            if (token==""){
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            // Clearing the flag keeps the bar hidden on the next onResume as well.
            Apps.isPlay = false
            AudioPlayer.get().pausePlayer()
            rl_music.visibility = View.GONE

        }

        image_next.setOnClickListener {
            if (token==""){
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            AudioPlayer.get().next()
        }
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh restarts at page 1 and load-more moves to the next page; a failed load
        // is rolled back by onListFailed.
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener { refreshLayout ->
            pageNum = 1
            loadListAction()
        }
        refreshLayout.setOnLoadMoreListener { refreshLayout ->
            pageNum += 1
            loadListAction()
        }
    }

    /**
     * Returns false, and records the time, only when at least MIN_DELAY_TIME ms have passed since
     * the last accepted click. Example: clicks at 1000 and 1300 ms give 1300 − 1000 = 300 < 500,
     * so the second returns true and is ignored while lastClickTime stays 1000. A click at 1500 ms
     * is accepted.
     */
    fun isFastClick(): Boolean {
        var flag = true
        val currentClickTime = System.currentTimeMillis()
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false
            lastClickTime = currentClickTime
        }
        return flag
    }

    /**
     * Created in initRecyclerView; the rest of the class dereferences it with !!, so it relies on
     * initView having run.
     */
    var mAdapter1: MusicListAdapter? = null

    var position =0
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter1 = MusicListAdapter(recyclerView)
        recyclerView.adapter = mAdapter1
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Handles three child views: the row body starts playback and opens the player screen,
        // iv_start_play toggles the favourite, and root_play_img plays or pauses in place.
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            if (!isFastClick()){
                val item = mAdapter1!!.data[position]
                if (view.getId() == R.id.linear_all) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    Apps.isPlay = true
                    // Only the tapped row is marked as playing, before playback actually starts.
                    for (i in 0..mAdapter1!!.data.size-1){
                        if (i == position){
                            mAdapter1!!.data[position].type = 1
                        }else{
                            mAdapter1!!.data[i].type = 0
                        }
                    }
                    mAdapter1!!.notifyDataSetChanged()
                    // Read before setMusicList replaces the player's list, so it names the song
                    // that was playing under the old list.
                    val playingId = if (AudioPlayer.get().isPlaying() && AudioPlayer.get().playPosition == position) AudioPlayer.get().musicList[AudioPlayer.get().playPosition].songId else null
                    // The player's queue becomes the listed page, so play(position) indexes the
                    // same rows the user sees.
                    AudioPlayer.get().setMusicList(mAdapter1!!.data as ArrayList<Music>)
                    // Tapping the row that is already playing, at the same position, does not
                    // restart it. Only a different song or position, or an idle player, starts
                    // playback.
                    if (AudioPlayer.get().isPlaying()) {
                        if (playingId != item.songId) {
                            AudioPlayer.get().play(position)
                        }
                    }else{
                        AudioPlayer.get().play(position)
                    }

                    // The player screen opens after every row-body tap, whether or not playback
                    // restarted.
                    onIntent(PlayingActivity::class.java)
                }else if (view.getId() == R.id.iv_start_play) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    // Only sends the request; the flag is applied in the success callback of
                    // setCollection.
                    setCollection(item)
                }else if (view.getId() == R.id.root_play_img) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    // Acts in place only when the tapped row is the player's current song.
                    // Preparing or playing pauses it and marks 0, paused resumes it and marks 1,
                    // and any other state starts it afresh from this page.
                    if (AudioPlayer.get().musicList.size>0&&AudioPlayer.get().musicList[AudioPlayer.get().playPosition].songId == item.songId) {

                        if (AudioPlayer.get().isPreparing) {
                            mAdapter1!!.data[position].type = 0
                            AudioPlayer.get().pausePlayer()
                        } else {
                            if (AudioPlayer.get().isPlaying()) {
                                mAdapter1!!.data[position].type = 0
                                AudioPlayer.get().pausePlayer()
                            } else {
                                if (AudioPlayer.get().isPausing()) {
                                    mAdapter1!!.data[position].type = 1
                                    AudioPlayer.get().startPlayer()
                                    rl_music.visibility = View.VISIBLE
                                }else{
                                    for (i in 0..mAdapter1!!.data.size-1){
                                        if (i == position){
                                            mAdapter1!!.data[position].type = 1
                                        }else{
                                            mAdapter1!!.data[i].type = 0
                                        }
                                    }
                                    //直接点击播放列表中的某条音频
                                    Apps.isPlay = true
                                    AudioPlayer.get().setMusicList(mAdapter1!!.data as ArrayList<Music>)
                                    AudioPlayer.get().play(position)
                                    ImageUtil.getInstance().loadImage(this, image_head, item.coverPath)
                                    tv_title.text = item.title
                                    rl_music.visibility = View.VISIBLE
                                }

                            }

                        }
                    } else {
                        // A different song: only this row is marked, the page is loaded into the
                        // player from the tapped index, and the bar is filled at once rather than
                        // waiting for onChange.
                        for (i in 0..mAdapter1!!.data.size-1){
                            if (i == position){
                                mAdapter1!!.data[position].type = 1
                            }else{
                                mAdapter1!!.data[i].type = 0
                            }
                        }
                        Apps.isPlay = true
                        AudioPlayer.get().setMusicList(mAdapter1!!.data as ArrayList<Music>)
                        AudioPlayer.get().play(position)
                        ImageUtil.getInstance()
                            .loadImage(this, image_head, item.coverPath)
                        tv_title.text = item.title
                        rl_music.visibility = View.VISIBLE
                    }
                    // One full rebind covers every branch above.
                    mAdapter1!!.notifyDataSetChanged()
                }
            }

        }
    }

    private fun setCollection(item: Music) {
        val map = HashMap<String, Any?>()
        map.put("favoriteFromId", item.songId)
        map.put("favoriteFromType", 2)
        // Sent as a JSON POST through ProAct; only the success callback changes any state.
        onPostRequest2JsonAction(
            HttpUrls.SET_COLLECTION_URL, map, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // The favourite flag is flipped from its local value, not read from the
                    // response. The tapped row itself is used, as a tab switch may have replaced
                    // the list.
                    if (resObj!!.optInt("code") == 200) {
                        if (item.isCollection == 0) {
                            item.isCollection = 1
                            // The player's entries for the same song get the same flag as the
                            // tapped row.
                            syncPlayerCollection(item.songId, 1)
                            showToast("已收藏")
                        } else {
                            syncPlayerCollection(item.songId, 0)
                            item.isCollection = 0
                            showToast("已取消收藏")
                        }
                        // The "notify" payload asks for a partial rebind of this row only, if it is
                        // still listed.
                        val index = mAdapter1!!.data.indexOf(item)
                        if (index >= 0) {
                            mAdapter1!!.notifyItemChanged(index, "notify")
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {

                }
            })
    }

    /**
     * Matches by songId, so duplicate entries of one song all change; with an empty player list
     * nothing happens.
     */
    private fun syncPlayerCollection(songId: Long, flag: Int) {
        for (music in AudioPlayer.get().musicList) {
            if (music.songId == songId) {
                music.isCollection = flag
            }
        }
    }

    /**
     * Stops both refresh animations and undoes the load-more step, so the next pull retries the
     * same page. Example: page 3 fails, pageNum drops to 2, and the next load-more asks for 3
     * again. Page 1 is never lowered.
     */
    private fun onListFailed() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        if (pageNum > 1) {
            pageNum -= 1
        }
    }

    /**
     * Sent with every list request.
     */
    var keyword: String = ""
    private fun loadInfoAction() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.PRACTICE_TYPE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // On code 200 the data array is required; it is read with !!.
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONArray("data")
                    setType(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    var pageNum = 1
    var knwlmTypeId = 0
    var templeId = 0
    private fun loadListAction() {
        val params = HttpParams()
        params.put("keyword", keyword)
        params.put("knwlmTypeId", knwlmTypeId)
        params.put("pageNum", pageNum)
        // Must match the threshold of 50 in setList, which decides from it whether more pages
        // exist.
        params.put("pageSize", 50)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.PRACTICE_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // Set only on code 200, so any other reply also reaches onListFailed through
                    // onRequestFinish.
                    loaded = true
                    refreshLayout.finishRefresh()
                    val data = resObj.optJSONObject("data")
                    setList(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    onListFailed()
                }
            }
        })
    }

    var typeList = ArrayList<JSONObject>()
    /**
     * Example: data [{id 7, typeName A}, {id 9, typeName B}] gives tabs A and B, knwlmTypeId 7 and
     * a list load for 7. With an empty array no tabs are made and knwlmTypeId keeps its previous
     * value.
     */
    fun setType(data: JSONArray) {
        // A fresh list, cleared tabs and cleared tab listeners on each call, so repeated loads do
        // not duplicate categories or listeners.
        typeList = ArrayList<JSONObject>()
        // A null colour removes the tab ripple.
        tabLayout.setTabRippleColor(null)
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        val length = data.length()
        if (length > 0) {
            for (i in 0..length - 1) {
                val item = JSONObject()
                item.put("name", data.optJSONObject(i).getString("typeName"))
                item.put("id", data.optJSONObject(i).getInt("id"))
                if (i == 0) {
                    knwlmTypeId = data.optJSONObject(i).getInt("id")
                    item.put("status", 1)
                } else {
                    item.put("status", 0)
                }
                typeList.add(item)
            }

        }

        for (j in 0..typeList.size - 1) {
            val mtab = tabLayout.newTab().setText(typeList.get(j).getString("name"))
            tabLayout.addTab(mtab)
        }
        // Scrollable, so any number of categories fits on one row.
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // Added after the tabs, so the automatic selection of the first added tab fires no
        // listener; the single loadListAction below loads that first category.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                knwlmTypeId = typeList.get(tab!!.getPosition()).getInt("id")
                pageNum = 1
                // Clearing first removes the old category's rows while the new page loads.
                mAdapter1!!.clear()
                loadListAction()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        loadListAction()
    }

    var musicList = ArrayList<Music>()
    /**
     * The no-more flag is reset each time and then set again from the row count: 50 rows allows
     * another load-more, while 23 rows ends paging.
     */
    fun setList(data: JSONObject) {
        refreshLayout.resetNoMoreData()
        val rows = data.getJSONArray("records")
        if (rows.length() < 50) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.finishLoadMore()
        }
        refreshLayout.finishRefresh()
        musicList = ArrayList()
        val length = rows.length()
        if (length > 0) {

            for (i in 0..length - 1) {
                val music = Music()
                music!!.setArtist(rows.optJSONObject(i)
                    .optString("writer"))
                music!!.setSongId(rows.optJSONObject(i).getLong("id")) //音频ID
                music!!.setTitle(rows.optJSONObject(i)
                    .optString("knwlmName")) //知识点名称
                music!!.setCoverPath(rows.optJSONObject(i)
                    .optString("coverImg"))     //封面图
                // The audio path is the relative budAudio value prefixed with Apps.imgIP.
                music!!.setPath(Apps.imgIP + rows.optJSONObject(i)
                    .optString("budAudio")) //音频地址
                music!!.setIsCollection(rows.optJSONObject(i)
                    .optInt("isFavorites")) //是否收藏（1=已收藏，0=未收藏）
                // A row starts marked as playing only if the player is playing and its id equals
                // the player's current song.
                if (AudioPlayer.get().musicList.size>0&&AudioPlayer.get().isPlaying()){
                    if (rows.optJSONObject(i).getLong("id") == AudioPlayer.get().musicList[AudioPlayer.get().getPlayPosition()].songId){
                        music!!.type = 1
                    }else{
                        music!!.type = 0
                    }
                }else{
                    music!!.type = 0
                }

                musicList.add(music)
            }

        }
        // The empty view is decided on page 1 only; an empty later page simply appends nothing.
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
     * pageNo and the fixed source name are sent unchanged when a browse record is opened.
     */
    var pageNo = "0404"
    var pageID = ""
    /**
     * Opens a browse record; pageID is set only on code 200, so a failure leaves it empty and
     * onResume tries again.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    /**
     * pageID is cleared before the request is sent, so repeated stops end the record only once;
     * the reply is not used.
     */
    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }

                override fun onRequestError(resObj: JSONObject?) {

                }
                override fun onRequestFinish() {

                }
            })
        }
    }
}
