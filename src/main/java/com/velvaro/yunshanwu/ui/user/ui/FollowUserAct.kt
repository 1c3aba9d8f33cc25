/*
 * Shows the following and fan lists of a user as two tabs over one RecyclerView, loaded from the
 * server 20 records per page, with unfollow/follow actions on each row. Each tab switch goes
 * through refreshView, which sets type, builds a fresh adapter for that tab and reloads page 1;
 * pull-to-refresh, resume, the refresh button and search also reset pageNum to 1 before
 * loadUserAction. loadUserAction sends type, pageNum and keyWord, then passes a page that succeeds
 * to setUser, which maps the records into row objects and either replaces or appends the adapter
 * data. Unfollow/follow clicks store the row's user in userIds, and setFollow posts it and then
 * patches that row in place.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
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
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.FollowUserAdapter
import com.velvaro.yunshanwu.ui.user.adapter.FollowUserAdapter1
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import org.json.JSONObject

/**
 * The "type" intent extra picks the starting tab (1 for following, anything else for fans), and
 * "name" supplies the toolbar title.
 */
class FollowUserAct: ProAct() {

    /**
     * Adapter for the following tab (type 0); it is replaced each time that tab is selected.
     */
    var mAdapter: FollowUserAdapter? = null
    /**
     * Adapter for the fans tab (type 1); it is replaced each time that tab is selected.
     */
    var mAdapter1: FollowUserAdapter1? = null
    /**
     * One-based page index sent with each list request; load-more increments it and a failed
     * load-more rolls it back.
     */
    var pageNum = 1
    /**
     * Zero-based tab index derived in refreshView: 0 is the following list, 1 the fan list. It
     * picks the adapter and is also sent to the server as "type".
     */
    var type = 0
    /**
     * User id that the next setFollow posts; it is set just before the dialog or the direct call.
     */
    var userIds = 0
    /**
     * Rows of the most recent page only; setUser rebuilds it for every response.
     */
    var list: ArrayList<JSONObject> = ArrayList()
    /**
     * Search text sent with every list request; it stays empty until a search is submitted with
     * Enter.
     */
    var keyWord = ""

    /**
     * Read from the intent on each access, defaulting to 1 (following tab) when the extra is
     * absent.
     */
    private val status: Int
        get() = intent.getIntExtra("type", 1)
    val name: String
        get() = intent.extras!!.getString("name").toString()

    override fun initView() {
        isInterceptBack = false
        setTitle(name)
        initRefreshLayout()
        setLineVisible(View.GONE)
        findViewById<LinearLayout>(R.id.ll_search).visibility = View.GONE
        findViewById<TextView>(R.id.tv_temple).text = "关注"
        findViewById<TextView>(R.id.tv_user).text = "粉丝"
    }

    /**
     * Reloads page 1 of the current tab each time the screen returns to the foreground, so follow
     * changes made on UserHomeAct show up here.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 1
        loadUserAction()
    }

    private fun back() {
        finish()
    }

    /**
     * Returns false for every key without calling super; on back it finishes the activity first.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
        }
        return false
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadUserAction()
        }
        toolbarBack.setOnClickListener {
            back()
        }
        // Submitting with Enter on key-up hides the keyboard, stores the text as keyWord and
        // restarts paging at page 1 of the current tab.
        findViewById<NoEmojiEditText>(R.id.et_search).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                keyWord = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                pageNum = 1
                loadUserAction()
            }
            false
        }
        findViewById<NoEmojiEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // This matches only when the whole field is exactly one of these punctuation
                // characters, for example a lone "+", and then clears it. Text such as "a+" is
                // left as it is. The setText call fires this watcher again with empty text, which
                // matches nothing, so it does not loop.
                if (p0.toString() == "'" || p0.toString() == "’" || p0.toString() == "+" || p0.toString() == "-"
                    || p0.toString() == "*" || p0.toString() == "/" || p0.toString() == "·" || p0.toString() == "@"
                    || p0.toString() == "#" || p0.toString() == "￥" || p0.toString() == "%" || p0.toString() == "^" || p0.toString() == "&"
                    || p0.toString() == "(" || p0.toString() == ")" || p0.toString() == "_" || p0.toString() == "="
                    || p0.toString() == "$" || p0.toString() == "<" || p0.toString() == "》"|| p0.toString() == "《"|| p0.toString() == "，"
                    || p0.toString() == ">" || p0.toString() == "," || p0.toString() == "." || p0.toString() == ";" || p0.toString() == ":" ||
                    p0.toString() == "[" || p0.toString() == "]" || p0.toString() == "{" || p0.toString() == "}" || p0.toString() == "。"){
                    findViewById<NoEmojiEditText>(R.id.et_search).setText(findViewById<NoEmojiEditText>(R.id.et_search).text.toString().replace(p0.toString(),""))
                }
            }

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

        })
        // The fans row maps to refreshView(2), giving type 1; the following row maps to
        // refreshView(1), giving type 0.
        findViewById<RelativeLayout>(R.id.rl_user).setOnClickListener {
            refreshView(2)
        }
        findViewById<RelativeLayout>(R.id.rl_temple).setOnClickListener {
            refreshView(1)
        }
    }

    /**
     * Selects the tab given by the intent extra, which also triggers the first load.
     */
    override fun initData() {
        refreshView(status)
    }

    /**
     * 刷新view
     */
    fun refreshView(type: Int){
        // The 1-based tab number becomes the zero-based type: 1 gives 0 (following) and 2 gives 1
        // (fans). The adapter is rebuilt before pageNum is reset, so the page-1 result goes into
        // the new adapter through setData.
        this.type = type - 1
        if (type == 1){
            findViewById<TextView>(R.id.tv_user).setTextColor(Color.parseColor("#999999"))
            findViewById<View>(R.id.view_user).visibility = View.GONE
            findViewById<TextView>(R.id.tv_temple).setTextColor(Color.parseColor("#000000"))
            findViewById<View>(R.id.view_temple).visibility = View.VISIBLE
            initRecyclerView()
            pageNum = 1
            loadUserAction()
        }else{
            findViewById<TextView>(R.id.tv_user).setTextColor(Color.parseColor("#ff000000"))
            findViewById<View>(R.id.view_user).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_temple).setTextColor(Color.parseColor("#999999"))
            findViewById<View>(R.id.view_temple).visibility = View.GONE
            initRecyclerView1()
            pageNum = 1
            loadUserAction()
        }
    }

    /**
     * 刷新与加载
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadUserAction()
        }
        // Load-more increments pageNum before the request; if no page arrives, onRequestFinish in
        // loadUserAction steps it back.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageNum++
            loadUserAction()
        }
    }
    /**
     * 初始化recyclerView
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(contexts)
        mAdapter = FollowUserAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = (mAdapter)
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = (DefaultItemAnimator())
        // On the following tab every row is someone already followed, so tapping the state button
        // always asks for confirmation before unfollowing. Tapping the row body opens that user's
        // home page and also stores the id in Apps.uid.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter!!.data[position] as JSONObject
            if (view.id == R.id.linear_all){
                Apps.uid = item.getInt("id")
                val intent = Intent(this, UserHomeAct::class.java)
                intent.putExtra("uid",item.getInt("id"))
                startActivity(intent)
            }else if (view.id == R.id.tv_state){
                userIds = item.getInt("id")
                // The dialog calls setFollow only for the confirm button; cancel just dismisses
                // it.
                val tips = TipsDialog(contexts,object : TipsDialog.OnClick{
                    override fun click(view: View?) {
                        when(view!!.id){
                            R.id.tv_confirm -> setFollow(position)
                        }
                    }

                })
                // The titles and button labels are set after show(), on the dialog instance that
                // is already visible.
                tips.show()
                tips.setTipsTitle("取消关注")
                tips.setTips("你确定要取消关注吗")
                tips.setConfirmText("确定")
                tips.setCancelText("取消")
            }
        }
    }

    private fun initRecyclerView1() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(contexts)
        mAdapter1 = FollowUserAdapter1(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = (mAdapter1)
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = (DefaultItemAnimator())
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter1!!.data[position] as JSONObject
            if (view.id == R.id.linear_all){
                Apps.uid = item.getInt("id")
                val intent = Intent(this, UserHomeAct::class.java)
                intent.putExtra("uid",item.getInt("id"))
                startActivity(intent)
            }else if (view.id == R.id.tv_state){
                userIds = item.getInt("id")
                // On the fans tab, status 1 (mutual follow) asks for confirmation before
                // unfollowing. Any other status follows back at once, with no dialog.
                if ((mAdapter1!!.data[position] as JSONObject).getInt("status") == 1){
                    val tips = TipsDialog(contexts,object : TipsDialog.OnClick{
                        override fun click(view: View?) {
                            when(view!!.id){
                                R.id.tv_confirm -> setFollow(position)
                            }
                        }

                    })
                    tips.show()
                    tips.setTipsTitle("取消关注")
                    tips.setTips("你确定要取消关注吗")
                    tips.setConfirmText("确定")
                    tips.setCancelText("取消")
                }else{
                    setFollow(position)
                }
            }
        }
    }

    /**
     * Posts userIds, which the click handler set, to the follow endpoint; position is the row
     * captured when the user tapped. Failures and non-200 codes leave the list as it is.
     */
    fun setFollow(position: Int){
        val map: MutableMap<String, Any> = HashMap()
        map["userId"] = userIds
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, map, object : IRequestCallback {
            override fun onRequestFinish() {

            }

            override fun onRequestSuccess(
                msg: String?,
                resObj: JSONObject?
            ) {
                if (resObj!!.optInt("code") == 200){
                    // On the fans tab the row stays and its status flips between 1 and 0, and the
                    // "notify" payload redraws it in place. On the following tab the row is
                    // removed, because it is no longer followed.
                    if (type == 1){
                        if ((mAdapter1!!.data[position] as JSONObject).getInt("status") == 1){
                            (mAdapter1!!.data[position] as JSONObject).put("status", 0)
                        }else{
                            (mAdapter1!!.data[position] as JSONObject).put("status", 1)
                        }
                        mAdapter1!!.notifyItemChanged(position,"notify")
                    }else{
                        mAdapter!!.removeItem(position)
                        mAdapter!!.notifyItemChanged(position,"notify")
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

        })

    }

    /**
     * 搜索用户
     */
    private fun loadUserAction(){
        val params = HttpParams()
        params.put("keyword",keyWord)
        params.put("pageNum",pageNum)
        params.put("pageSize",20)
        params.put("type",type)
        params.put("userId",userUid)
        // Captures the tab at send time so that a response arriving after a tab switch is ignored
        // and cannot fill the new tab's adapter.
        val reqType = type
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        //发起请求
        onGetRequestAction(HttpUrls.FOLLOW_USER_LIST_URL, params, object : IRequestCallback {

            // loaded stays false unless a 200 page for the still-current tab went to setUser, so
            // this branch stops the spinners and undoes the load-more increment. Example: pageNum
            // 3 fails and goes back to 2, so the next pull-up asks for page 3 again. No rollback
            // happens after a tab switch, because refreshView has already reset pageNum.
            override fun onRequestFinish() {
                if (!loaded) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    if (reqType == type && pageNum > 1) {
                        pageNum--
                    }
                }
            }

            override fun onRequestSuccess(
                msg: String?,
                resObj: JSONObject?
            ) {
                // The spinners stop for any code, including stale responses from the other tab.
                val code = resObj!!.optInt("code")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (code == 200 && reqType == type){
                    loaded = true
                    setUser(resObj.optJSONObject("data")!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

        })
    }

    /**
     * Clears any earlier "no more data" state, then sets it again when the page is short. For
     * example, 13 records disables load-more, while exactly 20 keeps it on, so the next page may
     * come back empty.
     */
    fun setUser(data: JSONObject){
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val records = data.getJSONArray("records")
        if (records.length() < 20){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = ArrayList()
        val len = records.length()
        if (len > 0){
            for (i in 0 until len){
                val jsonObject = JSONObject()
                // The id is stored as a string; the click handlers' getInt parses it back into a
                // number.
                jsonObject.put("id",records.optJSONObject(i).optString("userId"))
                jsonObject.put("name",records.optJSONObject(i).optString("nickName"))
                jsonObject.put("signName",records.optJSONObject(i).optString("signName"))
                jsonObject.put("head_icon",records.optJSONObject(i).optString("avatar"))
                // isMutual is read with getInt, so a record without it throws here and the page is
                // not shown.
                jsonObject.put("status",records.optJSONObject(i).getInt("isMutual"))
                list.add(jsonObject)
            }
        }
        // Page 1 replaces the adapter data and switches between the empty layout and the list.
        // Later pages only append, so an empty later page leaves the current view unchanged.
        if (pageNum == 1) {
            if (type == 0){
                mAdapter!!.setData(list)
            }else{
                mAdapter1!!.setData(list)
            }
            if (list.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        } else {
            if (type == 0){
                mAdapter!!.addMoreData(list)
            }else {
                mAdapter1!!.addMoreData(list)
            }
        }
    }

    /**
     * Supplies act_follow as the content layout, which holds every view this screen looks up by
     * id.
     */
    override fun getLayoutId(): Int =
        R.layout.act_follow

}
