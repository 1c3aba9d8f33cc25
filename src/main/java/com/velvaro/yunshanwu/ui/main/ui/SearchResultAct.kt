/*
 * Search results screen: it reads a search type from the intent extras and sends the keyword, that
 * type, a page number and a page size of 20 to the search list endpoint. It then splits the
 * response into temple, ritual, book and audio lists, each with its own adapter and empty-state
 * view. Every non-empty edit of the search box starts a new page-1 search. The refresh layout
 * reloads page 1 or asks for the next page. Audio rows feed the shared AudioPlayer, and the
 * activity listens to the player so it can keep each row's type flag and the mini-player bar in
 * step. onResume and onStop open and close a browse record whose id is kept in pageID.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.adapter.SearchBookAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchRitualAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchSoundAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchTempleAdapter
import com.velvaro.yunshanwu.ui.practice.ui.PlayingActivity
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import org.json.JSONObject

/**
 * Acts as both the screen and an AudioPlayer event listener, so player callbacks can arrive while
 * results are shown and must be able to reach mAdapter3.
 */
class SearchResultAct : ProAct(), OnPlayerEventListener {
    /**
     * Last song reported by onChange; its cover and title fill the mini-player bar.
     */
    var item: Music? = null
    /**
     * Adapter numbering does not follow the type values: mAdapter3 holds audio rows (type 4) and
     * mAdapter4 holds book rows (type 3).
     */
    var mAdapter1: SearchTempleAdapter? = null
    var mAdapter2: SearchRitualAdapter? = null
    var mAdapter3: SearchSoundAdapter? = null
    var mAdapter4: SearchBookAdapter? = null
    /**
     * 1-based page sent to the server. Each new search resets it to 1, load-more raises it, and
     * onRequestFinish lowers it again when a page is not applied.
     */
    var pageNum = 1
    /**
     * Copied from the search box before each request and stamped into every row that setTemple
     * builds.
     */
    var keyword: String = ""
    /**
     * Sent to the browse-begin endpoint. onResume replaces it for types 3 and 4; other types keep
     * this initial value.
     */
    var pageNo: String = "0405"
    /**
     * Id returned by the browse-begin request; an empty value means no browse record is open.
     */
    var pageID: String = ""

    override fun getLayoutId(): Int {
        return R.layout.act_search_result
    }

    /**
     * Listener registration here is paired with its removal in onDestroy; the adapters the
     * callbacks use are created by initRecyclerView in the same call.
     */
    override fun initView() {
        setTitle("搜索")
        setLineVisible(View.GONE)

        AudioPlayer.get().addOnPlayEventListener(this)

        initRefreshLayout()
        initRecyclerView()

        // Both search bar containers are forced visible on this screen.
        findViewById<LinearLayout>(R.id.ll_search).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_search).visibility = View.VISIBLE
    }

    /**
     * Refresh and load-more start disabled; afterTextChanged enables them once the box holds text
     * and disables them again when it is emptied.
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Pull-to-refresh does nothing for an empty box. Otherwise it reloads page 1 with the
            // stored keyword, which afterTextChanged keeps equal to the box text.
            if (findViewById<NoEmojiEditText>(R.id.et_search).text.toString() != "") {
                pageNum = 1
                loadListAction()
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            if (findViewById<NoEmojiEditText>(R.id.et_search).text.toString() != "") {
                // If the next page fails, onRequestFinish steps pageNum back so a later load-more
                // asks for the same page again.
                pageNum++
                loadListAction()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only types 3 and 4 change pageNo, and this runs before startPageNum so the browse record
        // is opened with the matching value.
        if (type == 3) {
            pageNo = "0408"
        } else if (type == 4) {
            pageNo = "0405"
        }
        // A resume begins a browse record unless one is still open, and each stop ends it, so the
        // two stay paired across trips to detail or player screens.
        if (pageID == "") startPageNum()
    }

    /**
     * Ends the open browse record each time the screen leaves view; stopPageNum ignores the call
     * when no record id is held.
     */
    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.get().removeOnPlayEventListener(this)
    }

    override fun initListener() {
        // Reloads page 1 with the current keyword without reading the box again.
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadListAction()
        }
        // The search button reads the box into keyword and reloads page 1; unlike afterTextChanged
        // it does not check for empty text.
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            keyword = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
            add()
            pageNum = 1
            loadListAction()
        }

        // The icon is chosen from the state playPause is about to enter. Not playing gives
        // play_wehite, as onPlayerStart sets; playing gives stop_white, as onPlayerPause sets.
        findViewById<ImageView>(R.id.image_play).setOnClickListener {
            if (!AudioPlayer.get().isPlaying) {
                findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_wehite)
            } else {
                findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.stop_white)
            }
            AudioPlayer.get().playPause()
        }

        // Tapping the mini-player bar opens the full player screen.
        findViewById<RelativeLayout>(R.id.rl_music).setOnClickListener { onIntent(PlayingActivity::class.java) }

        // Clears the app-wide play flag, pauses, and hides the bar; the player's queue and
        // position are left unchanged.
        findViewById<ImageView>(R.id.image_close).setOnClickListener {
            Apps.setPlay(false)
            AudioPlayer.get().pausePlayer()
            findViewById<RelativeLayout>(R.id.rl_music).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.image_next).setOnClickListener { AudioPlayer.get().next() }
    }

    /**
     * Read from the extras on every access. A missing key gives 0, which setTemple treats as
     * showing every section at once.
     */
    val type: Int
        get() = intent.extras!!.getInt("type", 0)

    override fun initData() {
        // On Enter release it hides the keyboard and runs a page-1 search. Returning false leaves
        // the key event to the view's default handling.
        findViewById<NoEmojiEditText>(R.id.et_search).setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                keyword = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                add()
                pageNum = 1
                loadListAction()
            }
            false
        }

        findViewById<NoEmojiEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs for every change to the box, including the setText calls below and the keywords
            // preset in initData, so each of those can start a request.
            override fun afterTextChanged(s: Editable?) {
                // strip a special character when it is the whole input
                if (s.toString() == "'" || s.toString() == "\u2019" || s.toString() == "+" || s.toString() == "-" || s.toString() == "*" || s.toString() == "/"
                    || s.toString() == "·" || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥" || s.toString() == "%" || s.toString() == "^"
                    || s.toString() == "&" || s.toString() == "(" || s.toString() == ")" || s.toString() == "_" || s.toString() == "=" || s.toString() == "$"
                    || s.toString() == "<" || s.toString() == "》" || s.toString() == "《" || s.toString() == "，" || s.toString() == ">" || s.toString() == ","
                    || s.toString() == "." || s.toString() == ";" || s.toString() == ":" || s.toString() == "[" || s.toString() == "]" || s.toString() == "{"
                    || s.toString() == "}" || s.toString() == "。"
                ) {
                    // Replacing the lone character with "" empties the box. That setText re-enters
                    // afterTextChanged with empty text, which disables refresh and load-more. The
                    // outer call then continues and reads the now-empty box. Example: typing "+"
                    // ends with an empty box and no request.
                    findViewById<NoEmojiEditText>(R.id.et_search).setText(
                        findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                            .replace(s.toString(), "")
                    )
                }
                // Re-read from the box rather than taken from s, so it reflects any replacement
                // just made above.
                keyword = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                // Each non-empty edit sends its own page-1 request. Typing "abc" letter by letter
                // sends three requests, for "a", "ab" and "abc".
                if (keyword != "") {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    add()
                    pageNum = 1
                    loadListAction()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                }
            }
        })
        // The word typed on the temple tab is searched as if typed here.
        if (intent.hasExtra("keywords")) findViewById<NoEmojiEditText>(R.id.et_search).setText(keywords)
    }

    /**
     * Each of the four lists gets a vertical LinearLayoutManager, its adapter and the default
     * animator. The click handlers look up the tapped row in the adapter's data by position.
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerTemple).layoutManager = LinearLayoutManager(contexts)
        mAdapter1 = SearchTempleAdapter(findViewById<RecyclerView>(R.id.recyclerTemple))
        findViewById<RecyclerView>(R.id.recyclerTemple).adapter = mAdapter1
        findViewById<RecyclerView>(R.id.recyclerTemple).itemAnimator = DefaultItemAnimator()
        // A temple row's bga_reward child opens the temple detail screen with the row's id and
        // type 1. The id is the value setTemple copied from the record.
        mAdapter1!!.setOnItemChildClickListener { group, view, position ->
            val `object` = mAdapter1!!.data[position] as JSONObject

            when (view.id) {
                R.id.bga_reward -> {
                    val bundle = Bundle()
                    bundle.putInt("id", `object`.getInt("id"))
                    bundle.putInt("type", 1)
                    onIntent(TempleDetailAct::class.java, bundle)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerRitual).layoutManager = LinearLayoutManager(contexts)
        mAdapter2 = SearchRitualAdapter(findViewById<RecyclerView>(R.id.recyclerRitual))
        findViewById<RecyclerView>(R.id.recyclerRitual).adapter = mAdapter2
        findViewById<RecyclerView>(R.id.recyclerRitual).itemAnimator = DefaultItemAnimator()
        // Ritual rows behave the same way, opening the ritual detail screen with id and type 1.
        mAdapter2!!.setOnItemChildClickListener { group, view, position ->
            val `object` = mAdapter2!!.data[position] as JSONObject

            when (view.id) {
                R.id.bga_reward -> {
                    val bundle = Bundle()
                    bundle.putInt("id", `object`.getInt("id"))
                    bundle.putInt("type", 1)
                    onIntent(RitualDetailAct::class.java, bundle)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerSound).layoutManager = LinearLayoutManager(contexts)
        mAdapter3 = SearchSoundAdapter(findViewById<RecyclerView>(R.id.recyclerSound))
        findViewById<RecyclerView>(R.id.recyclerSound).adapter = mAdapter3
        findViewById<RecyclerView>(R.id.recyclerSound).itemAnimator = DefaultItemAnimator()
        // Audio rows have two targets: linear_all plays the song and opens the player screen,
        // while iv_start_play toggles playback in place.
        mAdapter3!!.setOnItemChildClickListener { group, view, position ->
            val music = mAdapter3!!.data[position] as Music

            if (view.id == R.id.linear_all) {
                // Without a token, any tap on a song only opens login and nothing is played or
                // flagged.
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                Apps.setPlay(true)
                // Only the tapped row gets type 1 and all others get 0, then the whole list is
                // redrawn.
                for (i in 0..mAdapter3!!.data.size - 1) {
                    Log.e("eeee", "position: $position")
                    Log.e("eeee", "i: $i")
                    if (i == position) {
                        (mAdapter3!!.data[i] as Music).type = 1
                    } else {
                        (mAdapter3!!.data[i] as Music).type = 0
                    }
                }
                mAdapter3!!.notifyDataSetChanged()

                // If a song is already playing, playback restarts only when its id or position
                // differs from the tapped row. Tapping the playing song just opens the player
                // screen.
                val restart = !AudioPlayer.get().isPlaying() || AudioPlayer.get().playPosition != position ||
                    AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).getSongId() != music.getSongId()
                // restart was computed from the player's previous queue, before this line replaces
                // it, so the comparison reflects what was playing before the tap. The whole
                // adapter list becomes the queue, so position indexes it directly. For example,
                // tapping row 2 of 5 queues all 5 songs and plays index 2.
                AudioPlayer.get().setMusicList(mAdapter3!!.data as ArrayList<Music>)
                if (restart) {
                    AudioPlayer.get().play(position)
                }

                // The player screen opens first; the mini-player bar is filled and shown
                // underneath, ready for when the user returns.
                onIntent(PlayingActivity::class.java)
                ImageUtil.getInstance().loadImage(this, findViewById(R.id.image_head), music.coverPath)
                findViewById<TextView>(R.id.tv_music_title).text = music.title
                findViewById<RelativeLayout>(R.id.rl_music).visibility = View.VISIBLE
            } else if (view.id == R.id.iv_start_play) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                // Compares against the song at the player's current position in its existing
                // queue. Preparing or playing pauses it and clears the flag. Pausing resumes it
                // and sets the flag. Any other state queues the list and starts the tapped song
                // fresh.
                if (AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).getSongId() == music.getSongId()) {
                    if (AudioPlayer.get().isPreparing()) {
                        (mAdapter3!!.data.get(position) as Music).type = 0
                        AudioPlayer.get().pausePlayer()
                    } else if (AudioPlayer.get().isPlaying()) {
                        (mAdapter3!!.data.get(position) as Music).type = 0
                        AudioPlayer.get().pausePlayer()
                    } else if (AudioPlayer.get().isPausing()) {
                        (mAdapter3!!.data.get(position) as Music).type = 1
                        AudioPlayer.get().startPlayer()
                        findViewById<RelativeLayout>(R.id.rl_music).visibility = View.VISIBLE
                    } else {
                        // Same work as the different-song branch below: mark the row, queue the
                        // adapter list, play from position and fill the bar.
                        for (i in 0..mAdapter3!!.data.size - 1) {
                            if (i == position) {
                                (mAdapter3!!.data.get(position) as Music).type = 1
                            } else {
                                (mAdapter3!!.data.get(i) as Music).type = 0
                            }
                        }

                        Apps.setPlay(true)
                        AudioPlayer.get().setMusicList(mAdapter3!!.data as ArrayList<Music>)
                        AudioPlayer.get().play(position)
                        ImageUtil.getInstance().loadImage(
                            this,
                            findViewById(R.id.image_head),
                            music.coverPath
                        )
                        findViewById<TextView>(R.id.tv_music_title).text = music.title
                        findViewById<RelativeLayout>(R.id.rl_music).visibility = View.VISIBLE
                    }
                } else {
                    // A different song was tapped: only it is flagged, the adapter list replaces
                    // the player's queue, and playback starts at the tapped position.
                    for (i in 0..mAdapter3!!.data.size - 1) {
                        if (i == position) {
                            (mAdapter3!!.data.get(position) as Music).type = 1
                        } else {
                            (mAdapter3!!.data.get(i) as Music).type = 0
                        }
                    }

                    Apps.setPlay(true)
                    AudioPlayer.get().setMusicList(mAdapter3!!.data as ArrayList<Music>)
                    AudioPlayer.get().play(position)
                    ImageUtil.getInstance().loadImage(
                        this,
                        findViewById(R.id.image_head),
                        music.coverPath
                    )
                    findViewById<TextView>(R.id.tv_music_title).text = music.title
                    findViewById<RelativeLayout>(R.id.rl_music).visibility = View.VISIBLE
                }

                // One redraw after whichever branch changed the flags.
                mAdapter3!!.notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerBook).layoutManager = LinearLayoutManager(contexts)
        mAdapter4 = SearchBookAdapter(findViewById<RecyclerView>(R.id.recyclerBook))
        findViewById<RecyclerView>(R.id.recyclerBook).adapter = mAdapter4
        findViewById<RecyclerView>(R.id.recyclerBook).itemAnimator = DefaultItemAnimator()

        mAdapter4!!.setOnItemChildClickListener { group, view, position ->
            val `object` = mAdapter4!!.data[position] as JSONObject

            when (view.id) {
                R.id.bga_reward -> {
                    // Book rows also require a token and pass the row's id and name to the reader.
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    val bundle = Bundle()
                    bundle.putInt("id", `object`.getInt("id"))
                    bundle.putString("name", `object`.getString("name"))
                    onIntent(BookReadActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * Calling toString on a missing extra yields the text "null"; initData reads this only after
     * hasExtra confirms the key exists.
     */
    val keywords: String
        get() = intent.getStringExtra("keywords").toString()

    /**
     * Sends one GET with keyword, type as searchType, pageNum and a fixed pageSize of 20. The
     * reply carries all sections at once.
     */
    private fun loadListAction() {
        val params = HttpParams()
        params.put("keyword", keyword)
        params.put("searchType", type)
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        // loaded is shared by the callbacks below. It is set only when a code-200 body is applied,
        // and onRequestFinish reads it to decide whether to clean up.
        onGetRequestAction(HttpUrls.SEARCH_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh spinner stops on any parsed response, whatever its code.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    // A code-200 body has its data object passed whole to setTemple, which fills
                    // all four lists from it.
                    setTemple(data!!)
                }
            }

            override fun onRequestError(res: JSONObject?) {

            }

            override fun onRequestFinish() {
                // When no page was applied, both spinners stop and the page advance is undone.
                // Example: load-more raised pageNum to 3 and failed, so it drops back to 2. A
                // failed page 1 stays at 1.
                if (!loaded) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    if (pageNum > 1) pageNum--
                }
            }
        })
    }

    /**
     * Shows the section for the current type, then maps each of the four result pages into row
     * data. On page 1 it replaces the adapter data and toggles the list or placeholder, or the
     * whole section when type is 0. Later pages append. Only the section that matches the type
     * ends load-more.
     */
    fun setTemple(data: JSONObject) {
        if (type == 1) {
            findViewById<LinearLayout>(R.id.ll_temple).visibility = View.VISIBLE
        } else if (type == 2) {
            findViewById<LinearLayout>(R.id.ll_ritual).visibility = View.VISIBLE
        } else if (type == 3) {
            findViewById<LinearLayout>(R.id.ll_book).visibility = View.VISIBLE
        } else if (type == 4) {
            findViewById<LinearLayout>(R.id.ll_sound).visibility = View.VISIBLE
        }

        var list: MutableList<JSONObject> = ArrayList()

        // org.json returns the text "null" for a JSON null value, so this check skips the section
        // when the server sends no page.
        if (data.getString("templePage") != "null") {
            val array = data.getJSONObject("templePage").getJSONArray("records")
            val len = array.length()
            if (len > 0) {
                var i = 0
                while (i < len) {
                    val `object` = JSONObject()
                    `object`.put("logoImg", array.optJSONObject(i).optString("logoImg"))
                    `object`.put("id", array.optJSONObject(i).optInt("id"))
                    `object`.put("title", array.optJSONObject(i).optString("templeName"))
                    `object`.put("templeNo", array.getJSONObject(i).getString("templeNo"))
                    `object`.put("content", array.getJSONObject(i).getString("content"))

                    val city = array.optJSONObject(i).optString("city")
                    val province = array.optJSONObject(i).optString("province")
                    val area = array.optJSONObject(i).optString("area")

                    // For the four listed province values the address becomes city-area; otherwise
                    // it is province-city. Example: province "A", city "B", area "C" gives "A-B".
                    if (province == "北京" || province == "天津" || province == "上海" || province == "重庆") {
                        `object`.put("address", "$city-$area")
                    } else {
                        `object`.put("address", "$province-$city")
                    }

                    // Each row carries the keyword this request used.
                    `object`.put("keyword", keyword)
                    list.add(`object`)

                    i++
                }
            }
        }

        // Page 1 replaces the adapter data, so a new search drops rows left from the previous
        // keyword.
        if (pageNum == 1) {
            mAdapter1!!.setData(list)

            // With a specific type the section stays visible and shows either its list or its
            // include placeholder. With type 0, an empty section is hidden entirely.
            if (type != 0) {
                if (list.size == 0) {
                    findViewById<RecyclerView>(R.id.recyclerTemple).visibility = View.GONE
                    findViewById<View>(R.id.include_temple).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.recyclerTemple).visibility = View.VISIBLE
                    findViewById<View>(R.id.include_temple).visibility = View.GONE
                }

                // The threshold is 10 while pageSize is 20, so a page of 15 still allows loading
                // more. Only the section matching the type decides load-more on the shared
                // refresh layout.
                if (type == 1 && list.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            } else {
                if (list.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_temple).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_temple).visibility = View.VISIBLE
                }
            }
        } else {
            // On later pages only type 1 settles load-more here. Example: 12 rows finish normally,
            // while 7 rows mark that no more data exists.
            if (type == 1) {
                if (list.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
            // Appended after the load-more state is set; for other types the rows are still
            // appended.
            mAdapter1!!.addMoreData(list)
        }

        // A fresh list is used for rituals, so the temple rows already handed to mAdapter1 are not
        // touched.
        list = ArrayList()

        // Ritual records keep their temple name alongside the ritual title.
        if (data.getString("ritualPage") != "null") {
            val array = data.getJSONObject("ritualPage").getJSONArray("records")
            val len = array.length()
            if (len > 0) {
                var i = 0
                while (i < len) {
                    val `object` = JSONObject()
                    `object`.put("logoImg", array.optJSONObject(i).optString("logoImg"))
                    `object`.put("id", array.optJSONObject(i).optInt("id"))
                    `object`.put("title", array.optJSONObject(i).optString("ritualName"))
                    `object`.put("templeName", array.optJSONObject(i).optString("templeName"))
                    `object`.put("content", array.getJSONObject(i).getString("content"))
                    `object`.put("keyword", keyword)
                    list.add(`object`)
                    i++
                }
            }
        }

        if (pageNum == 1) {
            mAdapter2!!.setData(list)
            if (type != 0) {
                if (list.size == 0) {
                    findViewById<RecyclerView>(R.id.recyclerRitual).visibility = View.GONE
                    findViewById<View>(R.id.include_ritual).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.recyclerRitual).visibility = View.VISIBLE
                    findViewById<View>(R.id.include_ritual).visibility = View.GONE
                }

                if (type == 2 && list.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            } else {
                if (list.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_ritual).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_ritual).visibility = View.VISIBLE
                }
            }
        } else {
            if (type == 2) {
                if (list.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
            mAdapter2!!.addMoreData(list)
        }

        list = ArrayList()

        // Scripture records become book rows for mAdapter4, with their fields renamed to name,
        // user_name and readBook.
        if (data.getString("scripturePage") != "null") {
            val array = data.getJSONObject("scripturePage").getJSONArray("records")
            val len = array.length()
            if (len > 0) {
                var i = 0
                while (i < len) {
                    val `object` = JSONObject()
                    `object`.put("logoImg", array.optJSONObject(i).optString("coverImg"))
                    `object`.put("id", array.optJSONObject(i).optInt("id"))
                    `object`.put("name", array.optJSONObject(i).optString("knwlmName"))
                    `object`.put("user_name", array.optJSONObject(i).optString("writer"))
                    `object`.put("readBook", array.optJSONObject(i).optInt("num"))
                    `object`.put("keyword", keyword)
                    list.add(`object`)
                    i++
                }
            }
        }

        if (pageNum == 1) {
            mAdapter4!!.setData(list)
            if (type != 0) {
                if (list.size == 0) {
                    findViewById<RecyclerView>(R.id.recyclerBook).visibility = View.GONE
                    findViewById<View>(R.id.include_book).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.recyclerBook).visibility = View.VISIBLE
                    findViewById<View>(R.id.include_book).visibility = View.GONE
                }

                if (type == 3 && list.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            } else {
                if (list.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_book).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_book).visibility = View.VISIBLE
                }
            }
        } else {
            if (type == 3) {
                if (list.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
            mAdapter4!!.addMoreData(list)
        }

        // Audio records become Music objects rather than JSONObjects, because this list is also
        // handed to AudioPlayer as its queue.
        val songList = ArrayList<Music>()

        if (data.getString("audioPage") != "null") {
            val array = data.getJSONObject("audioPage").getJSONArray("records")
            val len = array.length()
            if (len > 0) {
                var i = 0
                while (i < len) {
                    val music = Music()

                    music.coverPath = array.optJSONObject(i).optString("coverImg")
                    music.title = array.optJSONObject(i).optString("knwlmName")
                    music.artist = array.optJSONObject(i).optString("writer")
                    // This id is what every flag update compares against the song at the player's
                    // current position.
                    music.setSongId(array.optJSONObject(i).getLong("id"))
                    music.album = keyword
                    // The playable path is Apps.imgIP followed by the record's budAudio value.
                    music.path = Apps.imgIP + array.optJSONObject(i).getString("budAudio")
                    music.isCollection = array.optJSONObject(i).optInt("isFavorites")

                    // New rows arrive already flagged for the song the player is currently
                    // playing, so a fresh search keeps that row marked.
                    if (AudioPlayer.get().isPlaying()) {
                        if (array.optJSONObject(i).getLong("id") == AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).getSongId()) {
                            music.type = 1
                        } else {
                            music.type = 0
                        }
                    } else {
                        music.type = 0
                    }

                    songList.add(music)

                    i++
                }
            }
        }

        // Page 1 replaces mAdapter3's data, which is the list the click handlers later pass to the
        // player.
        if (pageNum == 1) {
            mAdapter3!!.setData(songList)
            if (type != 0) {
                if (songList.size == 0) {
                    findViewById<RecyclerView>(R.id.recyclerSound).visibility = View.GONE
                    findViewById<View>(R.id.include_sound).visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.recyclerSound).visibility = View.VISIBLE
                    findViewById<View>(R.id.include_sound).visibility = View.GONE
                }

                if (type == 4 && songList.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            } else {
                if (songList.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_sound).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_sound).visibility = View.VISIBLE
                }
            }
        } else {
            // On later pages this section settles load-more for type 0 as well as type 4. Because
            // it runs last, it decides the load-more state in the all-sections mode.
            if (type == 0 || type == 4) {
                if (songList.size < 10) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
            mAdapter3!!.addMoreData(songList)
        }
    }

    /**
     * The player switched songs; the bar shows the new cover and title. Calls that arrive while
     * the activity is finishing are ignored.
     */
    override fun onChange(music: Music?) {
        if (isFinishing) {
            return
        }
        item = music!!
        ImageUtil.getInstance().loadImage(this, findViewById(R.id.image_head), item!!.coverPath)
        findViewById<TextView>(R.id.tv_music_title).text = item!!.title
    }

    /**
     * Rescans every audio row. The row matching the current song gets 1 when playing or 0 when
     * pausing, and keeps its old value in any other state. All other rows get 0.
     */
    override fun onPlayerStart() {
        if (isFinishing) {
            return
        }
        for (i in 0..mAdapter3!!.data.size - 1) {
            if (AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).getSongId() == (mAdapter3!!.data.get(i) as Music).getSongId()) {
                if (AudioPlayer.get().isPausing()) {
                    (mAdapter3!!.data.get(i) as Music).type = 0
                } else if (AudioPlayer.get().isPlaying()) {
                    (mAdapter3!!.data.get(i) as Music).type = 1
                }
            } else {
                (mAdapter3!!.data.get(i) as Music).type = 0
            }

        }

        mAdapter3!!.notifyDataSetChanged()
        findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_wehite)
    }


    /**
     * Same rescan as onPlayerStart, followed by the icon for the paused state.
     */
    override fun onPlayerPause() {
        if (isFinishing) {
            return
        }
        for (i in 0..mAdapter3!!.data.size - 1) {
            if (AudioPlayer.get().musicList.get(AudioPlayer.get().playPosition).getSongId() == (mAdapter3!!.data.get(i) as Music).getSongId()) {
                if (AudioPlayer.get().isPausing()) {
                    (mAdapter3!!.data.get(i) as Music).type = 0
                } else if (AudioPlayer.get().isPlaying()) {
                    (mAdapter3!!.data.get(i) as Music).type = 1
                }
            } else {
                (mAdapter3!!.data.get(i) as Music).type = 0
            }
        }

        mAdapter3!!.notifyDataSetChanged()
        Log.e("eeee", "onPlayerPause: ")
        findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.stop_white)
    }

    /**
     * Progress and buffering updates are not shown on this screen.
     */
    override fun onPublish(progress: Int) {

    }

    override fun onBufferingUpdate(percent: Int) {
    }

    /**
     * Sends pageNo with a fixed sourceName. On code 200 the returned data string becomes pageID,
     * which stopPageNum later sends back.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(res: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * pageID is cleared before the end request is sent, so the next onResume opens a new record
     * even while this request is still in flight. The reply is ignored.
     */
    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }

                override fun onRequestError(res: JSONObject?) {}
                override fun onRequestFinish() {}
            })
        }
    }

    private fun add() {
    }
}
