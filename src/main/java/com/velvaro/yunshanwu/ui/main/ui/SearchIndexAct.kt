/*
 * Runs a search screen that combines a hot-keyword list, a locally stored search history and four
 * result sections (temples, rituals, scriptures and audio), along with recommendation rows and a
 * mini player bar driven by the shared AudioPlayer. A search can start from the button, the Enter
 * key, a hot keyword or a history entry. Each of these paths sets the keyword, sends the list
 * request and passes the term to add(). setTemple then turns the response into rows and decides
 * which sections and recommendations are visible. The activity registers as a player listener in
 * initView and unregisters in onDestroy, and its player callbacks recompute the play marker kept
 * in each audio row's type field. onResume reloads the start view, and so does clearing the text
 * box or picking a different search type.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.db.Operation
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.adapter.RecommendBookAdapter
import com.velvaro.yunshanwu.ui.main.adapter.RecommendRitualAdapter
import com.velvaro.yunshanwu.ui.main.adapter.RecommendSoundAdapter
import com.velvaro.yunshanwu.ui.main.adapter.RecommendTempleAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchBookAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchHotAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchRitualAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchSoundAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SearchTempleAdapter
import com.velvaro.yunshanwu.ui.practice.ui.PlayingActivity
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.popupwindow.SearchTypePopupWindow

import kotlinx.android.synthetic.main.act_search.*

import org.json.JSONObject

/**
 * 搜索首页
 */
class SearchIndexAct : ProAct(), OnPlayerEventListener {

    /**
     * Created on the first tap of ll_choose and reused after that, so its listener is attached
     * only once.
     */
    private var mStatusPopup: SearchTypePopupWindow? = null

    /**
     * Holds the hot-keyword list filled by loadInfoAction. The next four adapters hold the temple,
     * ritual, audio and scripture result rows that setTemple fills.
     */
    var mAdapter: SearchHotAdapter? = null
    var mAdapter1: SearchTempleAdapter? = null
    var mAdapter2: SearchRitualAdapter? = null
    var mAdapter3: SearchSoundAdapter? = null
    var mAdapter4: SearchBookAdapter? = null
    /**
     * Category sent with the list request and read by setTemple. Following the labels in
     * setTemple, 0 is all, 1 temple, 2 ritual, 3 scripture and 4 audio. Only the type popup sets
     * it.
     */
    var searchType =0
    /**
     * Term that add() saves to history. keyword below is what loadListAction sends and what each
     * result row carries. Every search path sets both fields to the same text.
     */
    var keywords=""   //搜索词
    /**
     * History terms in display order, as rebuilt by query(). add() and clear() work from this copy
     * and do not read the store again.
     */
    var users=ArrayList<String>()
    /**
     * Page index sent with the list request. When it is 1, setTemple replaces each section's rows
     * instead of appending to them.
     */
    var pageNum =1
    var keyword=""   //顶部搜索词
    /**
     * Last track reported by onChange.
     */
    var item: Music? = null   //当前播放音乐
    override fun getLayoutId(): Int = R.layout.act_search


    /**
     * Nothing is loaded here, because the screen fetches its data in onResume.
     */
    override fun initData() {
    }


    /**
     * Registers with the shared player before the lists are built, so the mini bar and audio rows
     * follow playback events. onDestroy removes the same listener.
     */
    override fun initView() {
        setTitle("搜索")
        AudioPlayer.get().addOnPlayEventListener(this)
        initRecyclerView()
        initRecyclerView1()
        initRefreshLayout()
    }
    /**
     * Both pull gestures are turned off, so the refresh layout never starts a reload or fetches a
     * further page by itself.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)

    }
    /**
     * Unregistering keeps the player from calling back into the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        AudioPlayer.get().removeOnPlayEventListener(this)
    }

    /**
     * Runs on first show and on every return to the screen, so the hot keywords are fetched again
     * and the history strip is rebuilt from the store each time.
     */
    override fun onResume() {
        super.onResume()
        loadInfoAction()
        query()
    }
    /**
     * Wires every control. All the handlers read and write the shared keyword, searchType and
     * users fields.
     */
    override fun initListener() {
        // Reloads only the hot keywords. History and any shown results stay as they are.
        iv_refresh_view.setOnClickListener {
            loadInfoAction()

        }

        //搜索确认键
        tv_search_result.setOnClickListener {
            // The raw text is used unchanged, so a term made only of spaces passes the empty check
            // and is searched.
            keywords=et_search_result.text.toString()
            if (keywords == ""){
                showToast("请输入搜索内容")
                return@setOnClickListener
            }

            Jump(keywords)

        }

        //键盘回车键
        et_search_result.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action==KeyEvent.ACTION_UP){
                // Acts only on the key-up of Enter, so one press searches once and not on both
                // down and up. The keyboard is hidden first, and currentFocus is asserted
                // non-null.
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager //隐藏键盘
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                keywords=et_search_result.text.toString()
                if (keywords == ""){
                    showToast("请输入搜索内容")
                    return@setOnKeyListener false
                }
                Jump(keywords)

            }
            // Always returns false, so the Enter event is never consumed and still reaches the
            // box's default handling, even after a search has started.
            false
        }

        //编辑搜索框
        et_search_result.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // The first check matches only when the whole text is exactly one of these punctuation
            // characters. For example, typing "#" into an empty box removes it and leaves "",
            // while "a#" is left alone. setText re-enters this watcher with the new text.
            override fun afterTextChanged(s: Editable) {
                if(s.toString()=="'"||s.toString()=="’"||s.toString()=="+"||s.toString()=="-"||s.toString()=="*"||s.toString()=="/"||s.toString()=="·"||s.toString()=="@"||s.toString()=="#"||s.toString()=="￥"||s.toString()=="%"||s.toString()=="^"||s.toString()=="&"||s.toString()=="("||s.toString()==")"||s.toString()=="_"||s.toString()=="="||s.toString()=="$"||s.toString()=="<"||s.toString()=="》"||s.toString()=="《"||s.toString()=="，"||s.toString()==">"||s.toString()==","||s.toString()=="."||s.toString()==";"||s.toString()==":"||s.toString()=="["||s.toString()=="]"||s.toString()=="{"||s.toString()=="}"||s.toString()=="。") {
                    et_search_result.setText(
                        et_search_result.text.toString().replace(
                            s.toString(),
                            "",
                            false
                        )
                    )
                }
                // An empty box returns to the start view: hot keywords are fetched again, history
                // is rebuilt and the results container is hidden. This also happens when the type
                // popup clears the box or the punctuation removal above empties it.
                if (et_search_result.text.toString()==""){
                    loadInfoAction()
                    query()
                    scroll.visibility=View.VISIBLE
                    ll_search_all.visibility=View.GONE

                }
            }
        })

        //清除历史记录
        image_delete.setOnClickListener{
            // The confirm dialog opens only when history exists. Its confirm button reaches
            // clear() through TipsClickListener.
            if (users.size >0){
                //温馨提示对话框
                val mTipsDialog = TipsDialog(contexts, TipsClickListener())
                mTipsDialog.show()
                mTipsDialog.setTipsTitle("温馨提示")
                mTipsDialog.setTips("是否清空历史记录？")
                mTipsDialog.setConfirmText("确定")
                mTipsDialog.setCancelText("取消")
            }
        }


        image_play.setOnClickListener {
            // The icon is picked from the state before the toggle, with play_wehite set when not
            // playing, and then playPause flips the state. onPlayerStart and onPlayerPause set the
            // icon again from their own callbacks.
            if (!AudioPlayer.get().isPlaying){
                image_play.setImageResource(R.drawable.play_wehite)
            } else {
                image_play.setImageResource(R.drawable.stop_white)
            }
            AudioPlayer.get().playPause()
        }

        //当前播放
        rl_music.setOnClickListener {
            // Opens the full player screen for whatever the shared AudioPlayer currently holds.
            onIntent(PlayingActivity::class.java)

        }

        image_close.setOnClickListener {
            // Clears the app-wide play flag, pauses playback and hides the mini bar until a row is
            // played again.
            Apps.setPlay(false)
            AudioPlayer.get().pausePlayer()
            rl_music.visibility=View.GONE
        }
        image_next.setOnClickListener {
            AudioPlayer.get().next()
        }
        ll_choose.setOnClickListener {
            // Shows the search-type popup.
            initStatusPop()
        }
    }


    //请求搜索首页
    private fun loadInfoAction() {
        // Sends no parameters. On code 200, the keyword strings of data.hotKeywordList replace the
        // hot list, and getJSONArray requires that list to be present. Any other code, and any
        // request error, leave the list unchanged.
        val httpParams = HttpParams()

        onGetRequestAction(HttpUrls.SEARCH_INDEX_URL, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val data=resObj.optJSONObject("data")
                    val listName = data.getJSONArray("hotKeywordList")
                    var newData=ArrayList<String>()
                    for (i in 0 until listName.length()) {
                        newData.add(listName.getJSONObject(i).getString("keyword"))
                    }
                    mAdapter!!.setData(newData)
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })

    }


    //跳转函数
    fun Jump(e:String){
        // Shared by the search button, Enter and history taps. The request goes out before add()
        // saves the term, and add() runs without waiting for the response. Every section block is
        // made visible here, and setTemple hides the empty ones once results arrive.
        keywords=e
        this.keyword=e
        loadListAction()
        ll_temple.visibility=View.VISIBLE
        ll_ritual.visibility=View.VISIBLE
        ll_sound.visibility=View.VISIBLE
        ll_book.visibility=View.VISIBLE
        add()
    }


    fun initRecyclerView() {
        // A tap on a hot keyword follows the same steps as Jump and also puts the keyword in the
        // box with the cursor at its end. Because that text is not empty, the watcher's start-view
        // reset does not run.
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = SearchHotAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val s = mAdapter!!.data[position] as String
            if (view.id == R.id.bga_reward) {
                keywords=s
                keyword = keywords
                et_search_result.setText(keywords)
                et_search_result.setSelection(et_search_result.text.toString().length)
                loadListAction()
                ll_temple.visibility=View.VISIBLE
                ll_ritual.visibility=View.VISIBLE
                ll_sound.visibility=View.VISIBLE
                ll_book.visibility=View.VISIBLE
                add()
            }
        }
    }



    /**
     * Rebuilds the history strip from the Operation store on every call. The list is reversed, so
     * the last term dataQuery returns is shown first.
     */
    private fun query() {
        val helper = Operation()
        users=helper.dataQuery(this)
        users.reverse()
        if (users.size==0){
            ll_history.visibility=View.GONE
        } else {
            ll_history.visibility=View.VISIBLE
        }
        hotSearch.removeAllViews()
        // With an empty list, the range 0..-1 has no steps and only the cleared strip remains.
        for (i in 0..(users.size-1)){
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_search_hot, null)
            view.findViewById<TextView>(R.id.text_search_name).text=users[i]
            // Each chip stores its index as a tag, and its click reads the tag back to find the
            // term in users.
            view.findViewById<TextView>(R.id.text_search_name).tag=i
            //历史记录点击响应
            view.findViewById<TextView>(R.id.text_search_name)
                .setOnClickListener {
                    val index=view.findViewById<TextView>(R.id.text_search_name).tag.toString().toInt()
                    et_search_result.setText(users[index])
                    et_search_result.setSelection(et_search_result.text.toString().length)
                    Jump(users[index])
                }
            hotSearch.addView(view)
        }
    }

    /**
     * The term is not saved if it exactly matches an entry (case-sensitive). The existing entry
     * keeps its place. The check uses users from the last query(); add() refreshes it after saving.
     */
    private fun add(){
          // Example: with 15 stored terms and a new one, users[14], the last term shown, is
          // dropped, the new term is added, and query() rebuilds a list of 15. The drop runs only
          // when there are exactly 15 entries.
          val helper = Operation()
        for (i in users.indices){
            if (users[i].equals(keywords)){
                return
            }
        }
        if (users.size==15){
            helper.dataDrop(this, users[users.size-1])
        }
        helper.dataAdd(this,keywords)
        query()
    }




    /**
     * Sets up the four result lists and their tap handling. Temple and ritual rows open their
     * detail screens with the row id and type 1. Audio and scripture rows need a non-empty token,
     * and without one the user is sent to login.
     */
    fun initRecyclerView1() {
        recyclerTemple.layoutManager = LinearLayoutManager(contexts)
        mAdapter1 = SearchTempleAdapter(recyclerTemple)
        recyclerTemple.adapter = mAdapter1
        recyclerTemple.itemAnimator = DefaultItemAnimator()
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            val obj= mAdapter1!!.data[position] as JSONObject
            if (view.id == R.id.bga_reward) {
                val b = Bundle()
                b.putInt("id",obj.getInt("id"))
                b.putInt("type",1)
                onIntent(TempleDetailAct::class.java,b)
            }
        }




        recyclerRitual.layoutManager = LinearLayoutManager(contexts)
        mAdapter2 = SearchRitualAdapter(recyclerRitual)
        recyclerRitual.adapter = mAdapter2
        recyclerRitual.itemAnimator = DefaultItemAnimator()
        mAdapter2!!.setOnItemChildClickListener { adapter, view, position ->
            val obj= mAdapter2!!.data[position] as JSONObject
            if (view.id == R.id.bga_reward) {
                val b = Bundle()
                b.putInt("id",obj.getInt("id"))
                b.putInt("type",1)
                onIntent(RitualDetailAct::class.java,b)
            }
        }




        recyclerSound.layoutManager = LinearLayoutManager(contexts)
        mAdapter3 = SearchSoundAdapter(recyclerSound)
        recyclerSound.adapter = mAdapter3
        recyclerSound.itemAnimator = DefaultItemAnimator()
        mAdapter3!!.setOnItemChildClickListener { adapter, view, position ->
            val m = mAdapter3!!.data[position] as Music
            if (view.id == R.id.linear_all) { // 跳转列表同时播放
                // Without a token the login screen opens and nothing plays.
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                // Gives only the tapped row type 1 and resets every other row to 0, so a single
                // row is marked as current.
                for(i in 0..(mAdapter3!!.data.size-1)){
                    if (i==position){
                        (mAdapter3!!.data[position] as Music).type=1
                    } else {
                        (mAdapter3!!.data[i] as Music).type=0
                    }
                }
                mAdapter3!!.notifyDataSetChanged()
                Apps.setPlay(true)
                // A different song or position is restarted, and the same song already playing at
                // that position just continues.
                // The current track is looked up as musicList[getPlayPosition()] before the queue
                // is replaced, which needs a non-empty queue.
                val restart = !AudioPlayer.get().isPlaying || AudioPlayer.get().getPlayPosition() != position ||
                    AudioPlayer.get().musicList[AudioPlayer.get().getPlayPosition()].songId != m.songId
                // The whole result list becomes the player queue, so a queue index matches the row
                // position that play(position) receives.
                AudioPlayer.get().setMusicList(mAdapter3!!.data as ArrayList<Music>)
                if (restart) {
                    AudioPlayer.get().play(position)
                }
                // The playing screen opens at once. The mini bar is filled here as well, so it is
                // up to date when the user comes back.
                onIntent(PlayingActivity::class.java)
                ImageUtil.getInstance().loadImage(
                    this,
                    image_head,
                    m.coverPath
                )
                tv_music_title.text=m.title
                rl_music.visibility=View.VISIBLE
            } else if (view.id == R.id.iv_start_play) { // 当前播放
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                // For the track the player already holds, its state decides the outcome. Preparing
                // or playing pauses it, pausing resumes it, and any other state loads this list
                // and starts from the row. In the first three cases only the tapped row's marker
                // changes.
                if (AudioPlayer.get().musicList[AudioPlayer.get().getPlayPosition()].songId == m.songId) {
                    if (AudioPlayer.get().isPreparing) {
                        (mAdapter3!!.data[position] as Music).type=0
                        AudioPlayer.get().pausePlayer()
                    } else if (AudioPlayer.get().isPlaying) {
                        (mAdapter3!!.data[position] as Music).type=0
                        AudioPlayer.get().pausePlayer()
                    } else if (AudioPlayer.get().isPausing) {
                        (mAdapter3!!.data[position] as Music).type=1
                        AudioPlayer.get().startPlayer()
                        rl_music.visibility=View.VISIBLE
                    } else {
                        // The player is not preparing, playing or paused on this track, so the
                        // list is loaded again and playback starts at the row.
                        for(i in 0..(mAdapter3!!.data.size-1)){
                            if (i==position){
                                (mAdapter3!!.data[position] as Music).type=1
                            } else {
                                (mAdapter3!!.data[i] as Music).type=0
                            }
                        }
                        Apps.setPlay(true)
                        AudioPlayer.get().setMusicList(mAdapter3!!.data as ArrayList<Music>)
                        AudioPlayer.get().play(position)

                        ImageUtil.getInstance().loadImage(
                            this,
                            image_head,
                            m.coverPath
                        )
                        tv_music_title.text=m.title
                        rl_music.visibility=View.VISIBLE
                    }
                    
                } else {
                    // The tapped track differs from the current one. The marker moves to this row,
                    // and the results replace the queue before playback starts at position.
                    for(i in 0..(mAdapter3!!.data.size-1)){
                        if (i==position){
                            (mAdapter3!!.data[position] as Music).type=1
                        } else {
                            (mAdapter3!!.data[i] as Music).type=0
                        }
                    }
                    Apps.setPlay(true)
                    AudioPlayer.get().setMusicList(mAdapter3!!.data as ArrayList<Music>)
                    AudioPlayer.get().play(position)

                    ImageUtil.getInstance().loadImage(
                        this,
                        image_head,
                        m.coverPath
                    )
                    tv_music_title.text=m.title
                    rl_music.visibility=View.VISIBLE
                }
              // Runs after every iv_start_play outcome, so the changed type markers are redrawn.
              mAdapter3!!.notifyDataSetChanged()
            }



        }




        recyclerBook.layoutManager = LinearLayoutManager(contexts)
        mAdapter4 = SearchBookAdapter(recyclerBook)
        recyclerBook.adapter = mAdapter4
        recyclerBook.itemAnimator = DefaultItemAnimator()
        // Scripture rows pass id and name to the reader. The name comes from knwlmName, as mapped
        // in setTemple.
        mAdapter4!!.setOnItemChildClickListener { adapter, view, position ->
            val obj= mAdapter4!!.data[position] as JSONObject
            if (view.id == R.id.bga_reward) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                val b = Bundle()
                b.putInt("id",obj.getInt("id"))
                b.putString("name",obj.getString("name"))
                onIntent(BookReadActivity::class.java,b)
            }
        }


    }

    //初始化状态弹出框
    private fun initStatusPop() {

        if (mStatusPopup == null) {
            mStatusPopup = SearchTypePopupWindow(this)

            mStatusPopup!!.setSelectItemListener(object :
                SearchTypePopupWindow.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    // searchType is updated before the title check. If the chosen title differs
                    // from the shown one, the screen returns to hot keywords and the box is
                    // cleared, which also fires the watcher's reset. Picking the current title
                    // keeps the results. Either way, the new type applies only to the next search.
                    searchType=dataObj.getInt("searchType")
                    if (dataObj.getString("title")!=tv_type.text.toString()){
                        loadInfoAction()
                        scroll.visibility=View.VISIBLE
                        ll_search_all.visibility=View.GONE
                        et_search_result.setText("")
                    }
                    tv_type.text=dataObj.getString("title")
                }

                override fun onDismissListener() {
                }


            })
        }

        mStatusPopup!!.show(ll_choose, scroll)
    }


    //请求搜索列表
    private fun loadListAction() {
        // Sends keyword, searchType, pageNum and a fixed page size of 20. Only code 200 reaches
        // setTemple. Other codes and errors leave the screen as it was.
        val httpParams = HttpParams()
        httpParams.put("keyword",keyword)
        httpParams.put("searchType",searchType)
        httpParams.put("pageNum",pageNum)
        httpParams.put("pageSize",20)
        onGetRequestAction(HttpUrls.SEARCH_LIST_URL, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val dataObj = resObj.optJSONObject("data")
                    setTemple(dataObj)

                }
            }


            override fun onRequestError(resObj: JSONObject?) {
            }


            override fun onRequestFinish() {
            }


        })


    }


    /**
     * Builds the four result sections and the recommendation rows from one response. Every page
     * key and recommendation key must be present in data. A JSON null reads back as the text
     * "null" through getString and skips that part, while a missing key throws.
     */
    fun setTemple(data:JSONObject){
        scroll.visibility=View.GONE
        ll_search_all.visibility=View.VISIBLE
        // For 0, all four section titles are shown. For 1 to 4, the matching title is hidden, so a
        // single-category search shows that section's list without its header, and the other
        // titles keep their visibility. Any other value changes nothing here.
        when(searchType){
            0->{//全部
                ll_temple_title.visibility=View.VISIBLE
                ll_ritual_title.visibility=View.VISIBLE
                ll_book_title.visibility=View.VISIBLE
                ll_sound_title.visibility=View.VISIBLE
            }
            1->{//寺院
                ll_temple_title.visibility=View.GONE
            }
            2->{//仪轨
                ll_ritual_title.visibility=View.GONE
            }
            3->{//经文
                ll_book_title.visibility=View.GONE
            }
            4->{//音频
                ll_sound_title.visibility=View.GONE
            }
        }
        // Temple records are copied into new objects with logoImg, id, title, content, address and
        // keyword. content is read with getString, so each record needs it.
        var newAllData = ArrayList<JSONObject>()
        if (data.getString("templePage")!="null"){
            var templePage = data.getJSONObject("templePage").getJSONArray("records")
            for (i in 0 until templePage.length()) {
                val json = JSONObject()
                json.put("logoImg", templePage.optJSONObject(i).optString("logoImg"))
                json.put("id", templePage.optJSONObject(i).optInt("id"))
                json.put("title", templePage.optJSONObject(i).optString("templeName"))
                json.put("content", templePage.getJSONObject(i).getString("content"))
                val city = templePage.optJSONObject(i).optString("city")
                val provinceName = templePage.optJSONObject(i).optString("province")
                val areaName = templePage.optJSONObject(i).optString("area")
                // For these four province names the address is city-area, and for any other name
                // it is province-city. For example, province A, city B and area C give "B-C" for a
                // listed name and "A-B" for any other.
                if (provinceName == "北京" || provinceName == "天津" || provinceName == "上海" || provinceName == "重庆") {
                    json.put("address", city + "-" + areaName)
                } else {
                    json.put("address", provinceName + "-" + city)
                }
                // Each row carries the searched keyword along with its other fields.
                json.put("keyword", keyword)
                newAllData.add(json)
            }

        }

        // In temples-only mode (1), an empty result hides the header and list and shows
        // include_temple in their place. In any other mode, an empty section hides the whole
        // ll_temple block that Jump had made visible.
        if (pageNum == 1) {
            mAdapter1!!.data = newAllData
            if (searchType==1){
                if (newAllData.size == 0) {
                    ll_temple_title.visibility=View.GONE
                    recyclerTemple.visibility = View.GONE
                    include_temple.visibility = View.VISIBLE
                } else {
                    recyclerTemple.visibility = View.VISIBLE
                    include_temple.visibility = View.GONE
                }
            } else {
                if (newAllData.size == 0) {
                    ll_temple.visibility=View.GONE
                } else {
                    ll_temple.visibility=View.VISIBLE
                    recyclerTemple.visibility = View.VISIBLE
                    include_temple.visibility = View.GONE
                }
            }

        } else {
            mAdapter1!!.addMoreData(newAllData)
        }

        // Ritual records map ritualName to title and keep templeName. content is read with
        // getString.
        var newAllData2 = ArrayList<JSONObject>()
        if (data.getString("ritualPage")!="null"){
            var ritualPage = data.getJSONObject("ritualPage").getJSONArray("records")
            for (i in 0 until ritualPage.length()) {
                val json2 = JSONObject()
                json2.put("logoImg", ritualPage.optJSONObject(i).optString("logoImg"))
                json2.put("id", ritualPage.optJSONObject(i).optInt("id"))
                json2.put("title", ritualPage.optJSONObject(i).optString("ritualName"))
                json2.put("templeName", ritualPage.optJSONObject(i).optString("templeName"))
                json2.put("content", ritualPage.getJSONObject(i).getString("content"))
                json2.put("keyword", keyword)
                newAllData2.add(json2)
            }
        }

        // Same rules as the temple block, keyed on searchType 2 and the ritual views.
        if (pageNum == 1) {
            mAdapter2!!.data = newAllData2
            if (searchType==2){
                if (newAllData2.size == 0) {
                    ll_ritual_title.visibility=View.GONE
                    recyclerRitual.visibility = View.GONE
                    include_ritual.visibility = View.VISIBLE
                } else {
                    recyclerRitual.visibility = View.VISIBLE
                    include_ritual.visibility = View.GONE
                }
            } else {
                if (newAllData2.size == 0) {
                    ll_ritual.visibility=View.GONE
                } else {
                    ll_ritual.visibility=View.VISIBLE
                    recyclerRitual.visibility = View.VISIBLE
                    include_ritual.visibility = View.GONE
                }
            }

        } else {
            mAdapter2!!.addMoreData(newAllData2)
        }

        // Scripture records map coverImg to logoImg, knwlmName to name and writer to user_name.
        var newAllData3 = ArrayList<JSONObject>()
        if (data.getString("scripturePage")!="null"){
            var scripturePage = data.getJSONObject("scripturePage").getJSONArray("records")
            for (i in 0 until scripturePage.length()) {
                val json3 = JSONObject()
                json3.put("logoImg", scripturePage.optJSONObject(i).optString("coverImg"))
                json3.put("id", scripturePage.optJSONObject(i).optInt("id"))
                json3.put("name", scripturePage.optJSONObject(i).optString("knwlmName"))
                json3.put("user_name", scripturePage.optJSONObject(i).optString("writer"))
                json3.put("keyword", keyword)
                newAllData3.add(json3)
            }
        }
        // Same rules as the temple block, keyed on searchType 3 and the book views.
        if (pageNum == 1) {
            mAdapter4!!.data = newAllData3
            if (searchType==3){
                if (newAllData3.size == 0) {
                    ll_book_title.visibility=View.GONE
                    recyclerBook.visibility = View.GONE
                    include_book.visibility = View.VISIBLE
                } else {
                    recyclerBook.visibility = View.VISIBLE
                    include_book.visibility = View.GONE
                }
            } else {
                if (newAllData3.size == 0) {
                    ll_book.visibility=View.GONE
                } else {
                    ll_book.visibility=View.VISIBLE
                    recyclerBook.visibility = View.VISIBLE
                    include_book.visibility = View.GONE
                }
            }

        } else {
            mAdapter4!!.addMoreData(newAllData3)
        }


        // Audio records become Music objects. album holds the keyword, path is Apps.imgIP followed
        // by budAudio, and isCollection comes from isFavorites. getLong on id and getString on
        // budAudio require both fields.
        var newAllData4 = ArrayList<Music>()
        if (data.getString("audioPage")!="null"){
            var audioPage = data.getJSONObject("audioPage").getJSONArray("records")
            for (i in 0 until audioPage.length()) {
                val json4 = Music()
                json4.coverPath = audioPage.optJSONObject(i).optString("coverImg")
                json4.title =audioPage.optJSONObject(i).optString("knwlmName")
                json4.artist =audioPage.optJSONObject(i).optString("writer")
                json4.album = keyword
                json4.songId = audioPage.optJSONObject(i).getLong("id")
                json4.path = Apps.imgIP +audioPage.optJSONObject(i).getString("budAudio")
                json4.isCollection = audioPage.optJSONObject(i).optInt("isFavorites")
                newAllData4.add(json4)
            }

        }

        // Same rules as the temple block, keyed on searchType 4 and the sound views.
        if (pageNum == 1) {
            mAdapter3!!.data = newAllData4
            if (searchType==4){
                if (newAllData4.size == 0) {
                    ll_sound_title.visibility=View.GONE
                    recyclerSound.visibility = View.GONE
                    include_sound.visibility = View.VISIBLE
                } else {
                    recyclerSound.visibility = View.VISIBLE
                    include_sound.visibility = View.GONE
                }
            } else {
                if (newAllData4.size == 0) {
                    ll_sound.visibility=View.GONE
                } else {
                    ll_sound.visibility=View.VISIBLE
                    recyclerSound.visibility = View.VISIBLE
                    include_sound.visibility = View.GONE
                }
            }

        } else {
            mAdapter3!!.addMoreData(newAllData4)
        }


        // The recommendation block starts hidden for every response, and any recommendation list
        // below shows it again.
        ll_recommend.visibility=View.GONE
        // Temple recommendations appear only when all four result lists came back empty and
        // templeRecomList is not null. The temple block then shows its empty view, and the other
        // three blocks stay hidden unless a later recommendation list shows them.
        if (newAllData4.size ==0&&newAllData3.size ==0&&newAllData2.size ==0&&newAllData.size ==0&&data.getString("templeRecomList")!="null"){
        
            
            if (newAllData.size == 0) {
                ll_temple_title.visibility=View.GONE
                recyclerTemple.visibility = View.GONE
                include_temple.visibility = View.VISIBLE
                ll_temple.visibility=View.VISIBLE
            } else {
                recyclerTemple.visibility = View.VISIBLE
                include_temple.visibility = View.GONE
            }
            
            

            var templeRecomList = data.getJSONArray("templeRecomList")

            ll_recommend.visibility=View.VISIBLE
            ll_book.visibility=View.GONE
            ll_ritual.visibility=View.GONE
            ll_sound.visibility=View.GONE
            // The temple, ritual and scripture recommendations all use recommendTemple, and each
            // block installs its own adapter, so the last non-null one wins. For example, if both
            // ritual and scripture lists are present, the scripture adapter stays in place.
            recommendTemple.layoutManager = LinearLayoutManager(contexts,LinearLayoutManager.HORIZONTAL,false)
            val  adapter= RecommendTempleAdapter(recommendTemple)
            recommendTemple.adapter = adapter
            recommendTemple.itemAnimator = DefaultItemAnimator()
            adapter.setOnItemChildClickListener { parent, view, position ->
                val obj= adapter.data[position] as JSONObject
                if (view.id == R.id.bga_reward) {
                    val b = Bundle()
                    b.putInt("id",obj.getInt("id"))
                    b.putInt("type",1)
                    onIntent(TempleDetailAct::class.java,b)
                }
            }
            var newData=ArrayList<JSONObject>()
            for (i in 0 until templeRecomList.length()) {
                val json = JSONObject()
                json.put("id", templeRecomList.getJSONObject(i).getInt("id"))
                json.put("logoImg", templeRecomList.getJSONObject(i).getString("logoImg"))
                json.put("title", templeRecomList.getJSONObject(i).getString("templeName"))
                json.put("content", templeRecomList.getJSONObject(i).getString("content"))
                newData.add(json)
            }
            adapter.setData(newData)


        }

        // Ritual recommendations are handled whatever the results were. With no ritual results,
        // the ritual block is shown with its empty view and its header hidden.
        if (data.getString("ritualRecomList")!="null"){
            var ritualRecomList = data.getJSONArray("ritualRecomList")


            if (newAllData2.size == 0) {
                ll_ritual_title.visibility=View.GONE
                recyclerRitual.visibility = View.GONE
                include_ritual.visibility = View.VISIBLE
                ll_ritual.visibility=View.VISIBLE
            } else {
                recyclerRitual.visibility = View.VISIBLE
                include_ritual.visibility = View.GONE
            }
            ll_recommend.visibility=View.VISIBLE
            recommendTemple.layoutManager = LinearLayoutManager(contexts,LinearLayoutManager.HORIZONTAL,false)
            val  adapter2= RecommendRitualAdapter(recommendTemple)
            recommendTemple.adapter = adapter2
            recommendTemple.itemAnimator = DefaultItemAnimator()
            adapter2.setOnItemChildClickListener { parent, view, position ->
                val obj= adapter2.data[position] as JSONObject
                // Here the tap target is iv_item, not bga_reward as in the temple recommendations.
                if (view.id == R.id.iv_item) {
                    val b = Bundle()
                    b.putInt("id",obj.getInt("id"))
                    b.putInt("type",1)
                    onIntent(RitualDetailAct::class.java,b)
                }
            }

            var newData2=ArrayList<JSONObject>()
            for (i in 0 until ritualRecomList.length()) {
                val json = JSONObject()
                json.put("id", ritualRecomList.getJSONObject(i).getInt("id"))
                json.put("logoImg", ritualRecomList.getJSONObject(i).getString("logoImg"))
                json.put("title", ritualRecomList.getJSONObject(i).getString("ritualName"))
                json.put("templeName", ritualRecomList.getJSONObject(i).getString("templeName"))
                newData2.add(json)
            }
            adapter2.setData(newData2)

        }



        // recommendTemple is made visible again here. If audioRecomList is present, the sound grid
        // is shown and recommendTemple is hidden, and the scripture block below leaves both
        // visibilities as they are.
        recommendSound.visibility=View.GONE
        recommendTemple.visibility=View.VISIBLE
        if (data.getString("audioRecomList")!="null"){
            recommendSound.visibility=View.VISIBLE
            recommendTemple.visibility=View.GONE
            var audioRecomList = data.getJSONArray("audioRecomList")


            if (newAllData4.size == 0) {
                ll_sound_title.visibility=View.GONE
                recyclerSound.visibility = View.GONE
                include_sound.visibility = View.VISIBLE
                ll_sound.visibility=View.VISIBLE
            } else {
                recyclerSound.visibility = View.VISIBLE
                include_sound.visibility = View.GONE
            }
            ll_recommend.visibility=View.VISIBLE
            // Audio recommendations are laid out in a three-column grid.
            recommendSound.layoutManager = GridLayoutManager(contexts,3)
            val  adapter3= RecommendSoundAdapter(recommendSound)
            recommendSound.adapter = adapter3
            recommendSound.itemAnimator = DefaultItemAnimator()
            adapter3.setOnItemChildClickListener { parent, view, position ->
                val m = adapter3.data[position] as Music
                if (view.id == R.id.iv_item) { // 跳转列表同时播放
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }

                    Apps.setPlay(true)
                    // The current track is compared before the queue is replaced.
                    val restart = !AudioPlayer.get().isPlaying || AudioPlayer.get().getPlayPosition() != position ||
                        AudioPlayer.get().musicList[AudioPlayer.get().getPlayPosition()].songId != m.songId
                    // The recommended list becomes the queue, but playback starts through
                    // addAndPlay(m) with the track instead of by position.
                    AudioPlayer.get().setMusicList(adapter3.data as ArrayList<Music>)

                    if (restart) {
                        AudioPlayer.get().addAndPlay(m)
                    }
                    onIntent(PlayingActivity::class.java)
                    ImageUtil.getInstance().loadImage(
                        this,
                        image_head,
                        m.coverPath
                    )
                    tv_music_title.text=m.title
                    rl_music.visibility=View.VISIBLE

                    (adapter3.data[position] as Music).type= (adapter3.data[position] as Music).type+1
                    // Before this redraw, the row's type, which started as the browse count from
                    // the response, is raised by one on every tap.
                    adapter3.notifyItemChanged(position)
                }
            }

            var newData3=ArrayList<Music>()
            for (i in 0 until audioRecomList.length()) {
                val json3 = Music()
                json3.coverPath = audioRecomList.optJSONObject(i).optString("coverImg")
                json3.title =audioRecomList.optJSONObject(i).optString("knwlmName")
                json3.artist =audioRecomList.optJSONObject(i).optString("writer")
                // In these rows type holds the browse count, not a play marker.
                json3.type =audioRecomList.optJSONObject(i).optInt("browse")
                json3.songId = audioRecomList.optJSONObject(i).getLong("id")
                json3.path = Apps.imgIP + audioRecomList.optJSONObject(i).getString("budAudio")
                newData3.add(json3)
            }
            adapter3.setData(newData3)

        }

        // Scripture recommendations need a token and pass id, with the title field as name, to the
        // reader. With no scripture results, the book block shows its empty view.
        if (data.getString("scriptureRecomList")!="null"){
            var scriptureRecomList = data.getJSONArray("scriptureRecomList")


            if (newAllData3.size == 0) {
                ll_book_title.visibility=View.GONE
                recyclerBook.visibility = View.GONE
                include_book.visibility = View.VISIBLE
                ll_book.visibility=View.VISIBLE
            } else {
                recyclerBook.visibility = View.VISIBLE
                include_book.visibility = View.GONE
            }
            ll_recommend.visibility=View.VISIBLE
            recommendTemple.layoutManager = LinearLayoutManager(contexts,LinearLayoutManager.HORIZONTAL,false)
            val  adapter4= RecommendBookAdapter(recommendTemple)
            recommendTemple.adapter = adapter4
            recommendTemple.itemAnimator = DefaultItemAnimator()
            adapter4.setOnItemChildClickListener { parent, view, position ->
                val obj= adapter4.data[position] as JSONObject
                if (view.id == R.id.iv_item) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    val b = Bundle()
                    b.putInt("id",obj.getInt("id"))
                    b.putString("name",obj.getString("title"))
                    onIntent(BookReadActivity::class.java,b)
                }
            }
            var newData4=ArrayList<JSONObject>()
            for (i in 0 until scriptureRecomList.length()) {
                val json = JSONObject()
                json.put("id",scriptureRecomList.optJSONObject(i).optInt("id"))
                json.put("logoImg", scriptureRecomList.optJSONObject(i).getString("coverImg"))
                // writer is stored under content.
                json.put("content", scriptureRecomList.optJSONObject(i).getString("writer"))
                json.put("title", scriptureRecomList.optJSONObject(i).getString("knwlmName"))
                newData4.add(json)
            }
            adapter4.setData(newData4)

        }

    }


    //清空逻辑函数
    internal fun clear() {
        // Drops every term in users one at a time, then query() rebuilds the strip from whatever
        // the store now holds.
        val helper = Operation()
        for (i in users.indices) {
            helper.dataDrop(this, users[i])
        }
        query()
    }


    //二次弹框
    inner class TipsClickListener : TipsDialog.OnClick {
        /**
         * Only the confirm button clears history, and any other click does nothing. view is
         * asserted non-null.
         */
        override fun click(view: View?) {
            if (view!!.id == R.id.tv_confirm) {
                clear()
            }
        }
    }






    /**
     * Ignored once the activity is finishing. Otherwise the mini bar shows the new track's cover
     * and title. music is asserted non-null.
     */
    override fun onChange(music: Music?) {
        if (isFinishing) return
        item = music!!
        ImageUtil.getInstance()
            .loadImage(this, image_head, item!!.coverPath)
        tv_music_title.text=item!!.title
    }

    /**
     * Recomputes each audio row's marker from the player. The row matching the current track gets
     * 0 while pausing and 1 while playing, and keeps its value in any other state. Every other row
     * gets 0. The current-track lookup runs once per row, so an empty result list skips it.
     */
    override fun onPlayerStart() {
        if (isFinishing) return
        for(i in 0..(mAdapter3!!.data.size-1)){
            if (AudioPlayer.get().musicList[AudioPlayer.get().getPlayPosition()].songId == (mAdapter3!!.data[i] as Music).songId) {
                if (AudioPlayer.get().isPausing){
                    (mAdapter3!!.data[i] as Music).type=0
                } else if (AudioPlayer.get().isPlaying){
                    (mAdapter3!!.data[i] as Music).type=1
                }
            } else {
                (mAdapter3!!.data[i] as Music).type=0
            }
        }
        mAdapter3!!.notifyDataSetChanged()
        image_play.setImageResource(R.drawable.play_wehite)
    }

    /**
     * Runs the same marker pass as onPlayerStart. Only the icon set afterwards differs.
     */
    override fun onPlayerPause() {
        if (isFinishing) return
        for(i in 0..(mAdapter3!!.data.size-1)){
            if (AudioPlayer.get().musicList[AudioPlayer.get().getPlayPosition()].songId == (mAdapter3!!.data[i] as Music).songId) {
                if (AudioPlayer.get().isPausing){
                    (mAdapter3!!.data[i] as Music).type=0
                } else if (AudioPlayer.get().isPlaying){
                    (mAdapter3!!.data[i] as Music).type=1
                }
            } else {
                (mAdapter3!!.data[i] as Music).type=0
            }
        }
        mAdapter3!!.notifyDataSetChanged()
        image_play.setImageResource(R.drawable.stop_white)
    }


    /**
     * Progress and buffering updates are not used on this screen.
     */
    override fun onPublish(progress: Int) {}
    override fun onBufferingUpdate(percent: Int) {}



}
