/*
 * Shows one user's posts as a paged two-column staggered grid and keeps the rows in step with
 * likes, deletions and visibility changes. The type argument picks the source: 1 reads the user id
 * and the SmartRefreshLayout from the hosting UserHomeAct, and any other value uses the logged-in
 * user from Apps.userInfo and the refresh layout of the parent UserFragment. initView registers a
 * broadcast receiver for refreshDynamicUser and loads page 1. refreshTop and loadMore move pageNum
 * and call loadDynamicAction, whose response passes through setInfo into RecommendAdapter.
 * onDestroyView unregisters the receiver that initView registered.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.adapter.RecommendAdapter
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct

import kotlinx.android.synthetic.main.fragment_order.*

import org.json.JSONArray
import org.json.JSONObject

class UserDynamicFragment :  ProFragment() {

    /**
     * Adapter index of the last clicked row, set in the click listener and read by setLike to
     * redraw that row when the like request returns.
     */
    var position = 0

    /**
     * Source selector read from the arguments in initView: 1 means the user shown by UserHomeAct,
     * and any other value means the logged-in user.
     */
    var type = 0

    /**
     * One-based page index sent with each request; page 1 replaces the list and higher pages
     * append to it.
     */
    var pageNum = 1

    var likeFromId = 0

    /**
     * The click handler sets this to 1 before each setLike call, so the initial 4 is never sent by
     * this code.
     */
    var likeFromType = 4

    /**
     * Rows built by the latest setInfo call; each call replaces it with a new list.
     */
    var list = ArrayList<JSONObject>()

    var mAdapter:RecommendAdapter?=null

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initView() {
        // Throws if the fragment was created without arguments; newInstance supplies them.
        type = arguments!!.getInt("type")

        val intentFilter = IntentFilter("refreshDynamicUser")
        // Registration happens before initRecyclerView creates the adapter, which is why onReceive
        // checks mAdapter for null.
        activity!!.registerReceiver(broadcastReceiver, intentFilter)

        initRecyclerView()

        pageNum = 1
        loadDynamicAction()
    }

    /**
     * Builds a separate fragment that carries type in its arguments, where initView reads it back;
     * the instance it is called on is not changed.
     */
    fun newInstance(type: Int): UserDynamicFragment {
        val args = Bundle()
        args.putInt("type", type)
        val fragment = UserDynamicFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * The host activity must be a ProAct, or the cast throws.
     */
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {

            // Reloads from the first page.
            pageNum = 1
            loadDynamicAction()
        }
    }

    override fun onDestroyView() {
        // Pairs with the registration in initView; if activity is already null, nothing is
        // unregistered.
        activity?.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    fun refreshTop() {
        pageNum = 1
        loadDynamicAction()
    }

    /**
     * The page is advanced before the request. If the load fails, finishLoadFailed steps pageNum
     * back, so 3 becomes 4 and then 3 again, and the next attempt asks for page 4 once more.
     */
    fun loadMore() {
        pageNum ++
        loadDynamicAction()
    }

    fun initRecyclerView(){
        recyclerView.setBackgroundColor(Color.parseColor("#fafafa"))
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        mAdapter = RecommendAdapter(recyclerView)
        recyclerView.adapter = mAdapter

        mAdapter!!.setOnItemChildClickListener { _, view, position ->

            val jsonObject = mAdapter!!.data[position] as JSONObject

            // Stored before branching so that setLike can redraw this row when its reply arrives.
            this.position = position

            if (view.id == R.id.ll_item1) {
                //进入详情页
                if(jsonObject.getString("video")==""){
                    // An empty video field marks an image post and opens the image detail screen;
                    // any other value opens the video detail screen. Both screens use request code
                    // 8888.
                    val bundle = Bundle()
                    bundle.putInt("id", jsonObject.getInt("id"))
                    bundle.putInt("commentId", 0)
                    onIntentForResult(FindDetailImageAct::class.java, bundle, 8888)
                }else{
                    val bundle = Bundle()
                    bundle.putInt("id", jsonObject.getInt("id"))
                    bundle.putInt("commentId", 0)
                    bundle.putInt("type", 0)
                    bundle.putInt("topicId", 0)
                    // userId is the profile owner when the host is UserHomeAct, and the logged-in
                    // user otherwise.
                    if(type == 1){
                        bundle.putInt("userId", (activity as UserHomeAct).uid)
                    }else{
                        bundle.putInt("userId", Apps.userInfo.getInt("id"))
                    }
                    bundle.putInt("dynamicFromType",0)
                    bundle.putInt("dynamicFromId",0)
                    bundle.putString("keyword","")
                    onIntentForResult(FindDetailVideoAct::class.java, bundle, 8888)
                }
            } else if (view.id == R.id.ll_zan) {
                // An empty token means nobody is logged in, so the login screen opens and no like
                // request is sent.
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                likeFromId = jsonObject.getInt("id")
                likeFromType = 1
                setLike(jsonObject)
            }
        }
    }

    private fun loadDynamicAction(){
        val params = HttpParams()
        if(type == 1){
            params.put("userId", (activity as UserHomeAct).uid)
        }else{
            // Without a logged-in user id no request is sent, and the refresh layout is
            // finished here.
            if (!Apps.userInfo.has("id")) {
                finishLoadFailed()
                return
            }
            params.put("userId", Apps.userInfo.getInt("id"))
        }
        params.put("type",0)
        params.put("pageNum",pageNum)
        // setInfo uses the same 20 as its threshold: a page with fewer records means there is no
        // more data.
        params.put("pageSize",20)

        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        // loaded becomes true only when the body's code is 200 and the data has been handed to
        // setInfo, which finishes the refresh layout itself. In every other case onRequestFinish
        // calls finishLoadFailed, so the spinners stop and pageNum rolls back.
        onGetRequestAction(HttpUrls.USER_DYNAMIC_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                if (!loaded) {
                    finishLoadFailed()
                }
            }
        })
    }

    private fun finishLoadFailed() {
        // Undoes the increment from loadMore so that the failed page is requested again; page 1
        // stays 1. Both finish calls run so that whichever indicator is spinning stops.
        if (pageNum > 1) pageNum--
        val refreshLayout = if (type == 1) {
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        } else {
            (parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private fun setLike(jsonObject: JSONObject) {
        val map: MutableMap<String, Any> = HashMap()
        map["likeFromId"] = likeFromId
        map["likeFromType"] = likeFromType

        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // setInfo stores zan_num as a string, and it is replaced with an Int below.
                    // getString coerces numbers to text, so the parse works either way. Example:
                    // status 0 with "5" becomes status 1 with 6.
                    val numStr = jsonObject.getString("zan_num")
                    val num = Integer.parseInt(numStr)
                    if (jsonObject.getInt("zan_status") == 0) {
                        jsonObject.put("zan_status", 1)
                        jsonObject.put("zan_num", num + 1)
                        if(type == 1){
                            (activity as UserHomeAct).likesNum += 1
                        }
                    } else {
                        jsonObject.put("zan_status", 0)
                        jsonObject.put("zan_num", num - 1)
                        if(type == 1){
                            (activity as UserHomeAct).likesNum -= 1
                        }
                    }

                    // With a UserHomeAct host, the activity's total like count moves with each
                    // toggle and is then shown again.
                    if(type == 1){
                        (activity as UserHomeAct).setLikeNum()
                    }

                    // On the first page the list is also fetched again, and that reply replaces
                    // the local toggle with the server's values.
                    if (pageNum == 1) {
                        loadDynamicAction()
                    }

                    // Partial redraw, with the notify payload, of the row stored in position.
                    mAdapter!!.notifyItemChanged(position, "notify")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {

            }
        })
    }

    fun setInfo(data: JSONObject) {
        val array = data.getJSONArray("records")

        list = ArrayList()

        // The refresh spinner stops first. A page shorter than pageSize 20 ends load-more: 13
        // records mark the end of the data, while exactly 20 leave load-more enabled.
        if(type == 1){
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if(array.length()<20){
                //没有更多了
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            }else{
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }else{
            (parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if(array.length()<20){
                //没有更多了
                (parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            }else{
                (parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }

        for (i in 0 until array.length()) {
            // Each record is copied under the keys that the click handler, setLike and the
            // receiver read, such as id, video, zan_num and zan_status.
            val obj = JSONObject()
            val arrayImg = JSONArray()
            obj.put("id", array.getJSONObject(i).getInt("id"))
            obj.put("uid",array.getJSONObject(i).getInt("userId"))
            obj.put("name",array.getJSONObject(i).getString("nickName"))
            obj.put("head_icon",array.getJSONObject(i).getString("avatar"))
            obj.put("title",array.getJSONObject(i).getString("title"))
            obj.put("zan_num",array.getJSONObject(i).getString("likesNum"))
            obj.put("zan_status",array.getJSONObject(i).getInt("isLikes"))
            obj.put("dynamicVisibility",array.getJSONObject(i).getInt("dynamicVisibility"))
            obj.put("video",array.getJSONObject(i).getString("dynamicVod"))
            obj.put("content",array.getJSONObject(i).getString("dynamicDes"))
            obj.put("dynamicVodParam",array.getJSONObject(i).getString("dynamicVodParam"))
            // Only the first entry of a comma-separated list is kept, so "a.jpg,b.jpg" gives
            // "a.jpg"; a value without a comma is kept whole.
            val imgStr = array.getJSONObject(i).getString("dynamicImgs")
            if(imgStr.contains(",")){
                obj.put("imgStr", imgStr.split(",")[0])
            }else{
                obj.put("imgStr", imgStr)
            }
            // imgArray is always an empty array here.
            obj.put("imgArray", arrayImg)

            list.add(obj)
        }

        //刷新列表
        if(pageNum == 1){
            // The first page replaces the adapter data and switches between the empty layout and
            // the grid. Later pages are appended, so an empty later page changes nothing visible.
            mAdapter!!.setData(list)

            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }else{
            mAdapter!!.addMoreData(list)
        }
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast can arrive before initRecyclerView has created the adapter, because
            // registration happens first.
            if(mAdapter!=null){
                val type1 = intent.getIntExtra("type", -1)
                // The type extra picks the action: 1 deletes a row, 2 updates its like state and
                // 55 updates its visibility. Any other value, including the default -1, is
                // ignored. Each action finds the row by id with a full scan that keeps the last
                // match, and does nothing if no row has that id.
                if (type1 == 1) {
                    //删除
                    val id = intent.getIntExtra("id", 0)
                    var position = -1
                    for (i in 0 until mAdapter!!.data.size) {
                        if (id == (mAdapter!!.data[i] as JSONObject).getInt("id")) {
                            position = i
                        }
                    }
                    if (position != -1) {
                        // The row is removed, and then the same index is notified as changed.
                        mAdapter!!.removeItem(position)
                        mAdapter!!.notifyItemChanged(position)
                    }
                } else if (type1 == 2) {
                    //点赞
                    val id = intent.getIntExtra("id", 0)
                    var position = -1
                    for (i in 0 until mAdapter!!.data.size) {
                        if (id == (mAdapter!!.data[i] as JSONObject).getInt("id")) {
                            position = i
                        }
                    }
                    // A missing extra stores 0 in either field.
                    if (position != -1) {
                        (mAdapter!!.data[position] as JSONObject).put("zan_status", intent.getIntExtra("isLikes", 0))
                        (mAdapter!!.data[position] as JSONObject).put("zan_num", intent.getIntExtra("likesNum", 0))
                        mAdapter!!.notifyItemChanged(position, "notify")
                    }
                } else if (type1 == 55){
                    //隐私更改
                    val id = intent.getIntExtra("id", 0)
                    var position = -1
                    for (i in 0 until mAdapter!!.data.size) {
                        if (id == (mAdapter!!.data[i] as JSONObject).getInt("id")) {
                            position = i
                        }
                    }
                    // A missing dynamicVisibility extra stores 0.
                    if (position != -1) {
                        (mAdapter!!.data[position] as JSONObject).put("dynamicVisibility", intent.getIntExtra("dynamicVisibility", 0))
                        mAdapter!!.notifyItemChanged(position, "notify")
                    }
                }
            }
        }
    }
}
