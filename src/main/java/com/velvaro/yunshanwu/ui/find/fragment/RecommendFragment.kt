/*
 * Shows a two-column staggered feed of recommended posts, fetched from the server page by page,
 * where the user can open a post, visit its author or toggle a like. Pull-to-refresh, load-more,
 * the host's refresh button, initData and onResume all set or bump pageNum and then call
 * loadInfoAction. On a 200 response it passes the records to setInfo, which flattens each one into
 * the keys the adapter reads. setInfo replaces the list when pageNum is 1 and appends to it
 * otherwise. A broadcast receiver patches rows when posts are created, deleted or liked elsewhere,
 * and can flag a full reload for the next onResume. A browse session is opened by startPageNum and
 * closed by stopPageNum through the server-issued pageID.
 */
package com.velvaro.yunshanwu.ui.find.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.FindFragment
import com.velvaro.yunshanwu.ui.find.adapter.RecommendAdapter
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.json.JSONObject

class RecommendFragment : ProFragment() {
    /**
     * Set by broadcast type 10; onResume reloads page 1 when it sees this flag, then clears it.
     */
    var isResume = false
    /**
     * Index of the last clicked item; the receiver's branches use their own local position
     * instead.
     */
    var position = 0
    var recommendAdapter: RecommendAdapter? = null
    /**
     * Sent as likeFromId by setLike; the click handler fills it from the item's id.
     */
    var likeFromId = 0 //点赞id
    /**
     * The click handler sets this to 1 before every setLike call.
     */
    var likeFromType = 4 //点赞类型
    /**
     * One-based page index; loadInfoAction's failure paths lower it again, so the next load-more
     * asks for the same page.
     */
    var pageNum = 1
    /**
     * Reset to empty on pull-to-refresh and on the resume-driven reload.
     */
    var notInDids = ""
    /**
     * Holds only the page most recently parsed by setInfo, because each call builds a new list.
     */
    var list1 = ArrayList<JSONObject>()
    override fun getLayoutId(): Int = R.layout.fragment_recommend

    @SuppressLint("SimpleDateFormat", "SetTextI18n", "NotifyDataSetChanged")
    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * The receiver is registered on the host activity, not on this fragment, so it stays
     * registered until yichu runs on a type 12 broadcast.
     */
    override fun initView() {
        initRefreshLayout()
        initRecyclerView()

        //添加到特定的广播中
        activity!!.registerReceiver(broadcastReceiver, IntentFilter("refreshDynamicListView"), Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * The host's refresh button resets only pageNum, unlike pull-to-refresh, which also clears
     * notInDids and stamps time.
     */
    override fun initListener() {
        ((activity) as ProAct).iv_refresh_view.setOnClickListener{
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun initData() {
        pageNum = 1
        loadInfoAction()
    }


    override fun onResume() {
        super.onResume()
        // A browse session starts only when the host's tab index is 1 and the parent
        // FindFragment's tab index is 1. Checking for an empty pageID stops a second session from
        // opening while one is still open.
        if (((this.parentFragment as FindFragment).activity as HostActivity).mCurrentIndex == 1 &&  (this.parentFragment as FindFragment).mCurrentIndex == 1) {
            if (pageID == "") startPageNum()
        }

        if (isResume){
            notInDids = ""
            pageNum = 1
            loadInfoAction()
            isResume = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Uses the same two tab checks as onResume, so the session is closed only while this page
        // is the visible one.
        if (((this.parentFragment as FindFragment).activity as HostActivity).mCurrentIndex == 1 &&  (this.parentFragment as FindFragment).mCurrentIndex == 1) {
            stopPageNum()
        }
    }
    //下拉刷新
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true) //是否启用上拉加载功能
        refreshLayout.setEnableRefresh(true) //是否启用下拉刷新功能
        refreshLayout.setEnableAutoLoadMore(true) //是否在列表滚动到底部时自动加载更多
        refreshLayout.setOnRefreshListener {
            (requireActivity() as ProAct).time = System.currentTimeMillis().toString()
            notInDids = ""
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request; loadInfoAction lowers it again if the load
            // fails.
            pageNum++
            loadInfoAction()
        }
    }


    fun initRecyclerView() {
        //适配器   注意使用瀑布流   布局 参数代表   列数   和 方向
        val manager =  StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler_recommend.layoutManager = manager
        recommendAdapter = RecommendAdapter(recycler_recommend)
        recycler_recommend.adapter = recommendAdapter
        // Child clicks are dispatched on the clicked view's id; the data at index i is a
        // JSONObject built by setInfo or by the receiver.
        recommendAdapter?.setOnItemChildClickListener { _, view, i ->
                val item = recommendAdapter?.data?.get(i) as JSONObject
                position = i
            if (view.id == R.id.ll_item1) {
                position = i
                // An empty video string opens the image detail; anything else opens the video
                // detail. Both use request code 8888.
                if (item.getString("video") == ""){
                    val bundle = Bundle()
                    bundle.putInt("id", (item.getInt("id")))
                    bundle.putInt("commentId", 0)
                    onIntentForResult(FindDetailImageAct::class.java,bundle,8888)
                }else {
                    val bundle = Bundle()
                    bundle.putInt("id", (item.getInt("id")))
                    bundle.putInt("commentId", 0)
                    bundle.putInt("type", 2)
                    bundle.putInt("topicId", 0)
                    bundle.putInt("userId", 0)
                    bundle.putInt("dynamicFromType", 0)
                    bundle.putInt("dynamicFromId", 0)
                    bundle.putString("keyword", "")
                    onIntentForResult(FindDetailVideoAct::class.java,bundle,8888)
                }
            }else if (view.id == R.id.fl_message_attention) {
                // Apps.uid is set globally before UserHomeAct is started with request code 9999.
                Apps.uid = item.getInt("uid")
                val intent = Intent(requireActivity(), UserHomeAct::class.java)
                intent.putExtra("uid", item.getInt("uid"))
                startActivityForResult(intent, 9999)
            }else if (view.id == R.id.ll_zan) {
                // With no token, the user is sent to login and no like request is made.
                if (token=="") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                position = i
                likeFromId = item.getInt("id")
                likeFromType = 1
                setLike(item)
            }
        }

    }

    //点赞
    private fun setLike(item: JSONObject){
        val param = HashMap<String, Any>()
        param["likeFromId"] = likeFromId
        param["likeFromType"] = likeFromType
        // The like toggle is applied locally only on code 200. item is the same object held in the
        // adapter, so changing it changes the row. Example: zan_status 0 and zan_num "5" become 1
        // and 6; a second toggle gives 0 and 5.
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, param, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200){
                    val num = Integer.parseInt(item.getString("zan_num"))
                    if (item.getInt("zan_status") == 0){
                        item.put("zan_status",1)
                        item.put("zan_num",num + 1)
                    }else{
                        item.put("zan_status",0)
                        item.put("zan_num",num - 1)
                    }
                    // The index is looked up again rather than reusing the click position, because
                    // a refresh during the request can replace the data. In that case indexOf
                    // returns -1 and the row is not notified.
                    val itemPos = recommendAdapter!!.data.indexOf(item)
                    // The "notify" payload asks the adapter for a partial rebind of that row.
                    if (itemPos >= 0) recommendAdapter!!.notifyItemChanged(itemPos, "notify")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })

    }

    //推荐内容
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // A page size of 20 matches the threshold setInfo uses to detect the last page.
        params.put("pageSize", 20)
        params.put("type", 2)
        onGetRequestAction(HttpUrls.RECOMMEND_DYNAMIC_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Refresh is finished on any response. For code 200, setInfo finishes the
                // load-more.
                refreshLayout.finishRefresh()
                if (code == 200){
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                } else {
                    refreshLayout.finishLoadMore()
                    // A non-200 reply undoes the bump made by load-more. For example, page 3
                    // raised to 4 goes back to 3. Page 1 is never lowered.
                    if (pageNum > 1) pageNum--
                }

            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (pageNum > 1) pageNum--
            }

            override fun onRequestFinish() {
            }

        })
    }


    //包装 数据 刷新瀑布流
    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    fun setInfo(data: JSONObject) {
        // resetNoMoreData runs first so that a refresh re-enables load-more after an earlier last
        // page.
        list1 = ArrayList()
        refreshLayout.resetNoMoreData()
        val jsonArray=data.getJSONArray("records")
        // Fewer than 20 records marks the last page. For example, 12 records stop load-more until
        // the next call to setInfo.
        if (jsonArray.length() < 20){
            refreshLayout.finishLoadMoreWithNoMoreData()//将不会再次触发加载更多事件
        }
        refreshLayout.finishLoadMore()
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val `object` = JSONObject()
                `object`.put("id", jsonArray.getJSONObject(i).getInt("id"))
                `object`.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
                `object`.put("name", jsonArray.getJSONObject(i).getString("nickName"))
                `object`.put("head_icon",jsonArray.getJSONObject(i).getString("avatar"))
                `object`.put("title",jsonArray.getJSONObject(i).getString("title"))
                `object`.put("zan_num", jsonArray.getJSONObject(i).getString("likesNum"))
                `object`.put("zan_status", jsonArray.getJSONObject(i).getInt("isLikes"))
                `object`.put("video", jsonArray.getJSONObject(i).getString("dynamicVod"))
                `object`.put("content", jsonArray.getJSONObject(i).getString("dynamicDes"))
                `object`.put("dynamicVodParam", jsonArray.getJSONObject(i).getString("dynamicVodParam"))
                // Only the first comma-separated image is used as the cover: "a.jpg,b.jpg" gives
                // "a.jpg".
                val string = jsonArray.getJSONObject(i).getString("dynamicImgs")
                if (string.contains(",")) {
                    `object`.put("imgStr",string.split(",")[0])
                }else{
                    `object`.put("imgStr",string)
                }
                list1.add(`object`)
            }
        }
        // Page 1 replaces the list and swaps the empty layout with the list. Later pages are
        // appended and stamp the host's time.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list1)

            if (list1.size == 0){
                base_empty_layout.visibility = View.VISIBLE
                recycler_recommend.visibility = View.GONE
            }else{
                base_empty_layout.visibility = View.GONE
                recycler_recommend.visibility = View.VISIBLE
            }
        } else {
            (requireActivity() as ProAct).time = System.currentTimeMillis().toString()
            recommendAdapter!!.addMoreData(list1)
        }
    }
    fun yichu(){
        activity!!.unregisterReceiver(broadcastReceiver)
    }

    /**
     * 按指定格式格式化时间
     *
     * @param key 格式，如 "yyyy-MM-dd HH:mm:ss"   "yyyy-MM-dd"
     * @return String
     */
    fun getTime(date: Date, key:String): String {
        // A new SimpleDateFormat is built on every call from the pattern in key.
        val timeFormat = SimpleDateFormat(key)
        return timeFormat.format(date)
    }

    //广播
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts are ignored until initRecyclerView has created the adapter.
            if (recommendAdapter!= null) {
                // The "type" extra picks the action. A missing extra defaults to -1, which matches
                // no branch.
                when (intent.getIntExtra("type", -1)) {
                    // Type 0 builds a row for the current user's new post. It takes the extras
                    // plus the name and avatar from Apps.userInfo, with like counters starting at
                    // 0.
                    0 -> {
                        val list = ArrayList<JSONObject>()
                        val `object` = JSONObject()
                        `object`.put("id", intent.getIntExtra("id",0))
                        `object`.put("uid", uid.toInt())
                        `object`.put("name", Apps.userInfo.getString("nickName"))
                        `object`.put("head_icon",Apps.userInfo.getString("avatar"))
                        `object`.put("zan_num", 0)
                        `object`.put("zan_status", 0)
                        `object`.put("content", intent.getStringExtra("dynamicDes"))
                        `object`.put("title",intent.getStringExtra("title"))
                        `object`.put("video", intent.getStringExtra("video"))
                        val string = intent.getStringExtra("dynamicImgs")
                        // An empty dynamicImgs gives an empty cover; otherwise the first
                        // comma-separated image is used, as in setInfo.
                        if (string == "") {
                            `object`.put("imgStr", "")
                        }else{
                            if (string!!.contains(",")) {
                                `object`.put("imgStr",string.split(",")[0])
                            }else{
                                `object`.put("imgStr",string)
                            }
                        }
                        list.add(`object`)

                        // An empty list is replaced and the empty layout is hidden, looked up
                        // through view. Otherwise the new post is appended at the end.
                        if (recommendAdapter?.data?.size == 0){
                            recommendAdapter?.setData(list)
                            view!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                            view!!.findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
                        }else{
                            recommendAdapter?.addMoreData(list)
                        }
                    }
                    1 -> {
                        // The scan runs over every row and keeps the index of the last row whose
                        // id matches the "id" extra.
                        var position = -1
                        for (index in 0 until recommendAdapter!!.data.size) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[index] as JSONObject).getInt("id")) {
                                position = index
                            }
                        }
                        if (position != -1) {
                            recommendAdapter?.removeItem(position)
                            recommendAdapter!!.notifyItemChangedWrapper(position)
                        }
                    }
                    // Type 2 copies the like state and count from the extras onto the matching
                    // row, then rebinds it with the "notify" payload.
                    2 -> {
                        var position = -1
                        for (index in 0 until recommendAdapter!!.data.size) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[index] as JSONObject).getInt("id")) {
                                position = index
                            }
                        }
                        if (position != -1) {
                            (recommendAdapter!!.data[position] as JSONObject).put("zan_status", intent.getIntExtra("isLikes",0))
                            (recommendAdapter!!.data[position] as JSONObject).put("zan_num",intent.getIntExtra("likesNum",0))
                            recommendAdapter!!.notifyItemChanged(position, "notify")
                        }
                    }
                    // Type 12 unregisters this receiver from the activity. Type 10 defers a page-1
                    // reload until the next onResume.
                    12 -> yichu()
                    10 -> {
                        isResume = true
                    }
                }
            }
        }
    }

    //************************************************↓ 浏 览 统 计 ↓***************************************************

    var pageNo = "0301" //浏览统计界面ID
    /**
     * An empty value means no browse session is open.
     */
    var pageID =""


    private fun startPageNum() {
        val param = HttpParams()
        param.put("pageNo", pageNo)
        param.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, param, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The server's data string becomes the session id that stopPageNum sends back.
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
    private fun stopPageNum() {
        if (pageID !=""){
            val param = HttpParams()
            param.put("id", pageID)
            // pageID is cleared before the request is sent, so a repeated onStop sends no second
            // end call and the next onResume can open a new session. The end response is ignored.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, param, object : IRequestCallback {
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
