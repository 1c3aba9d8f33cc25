/*
 * Shows keyword search results for posts as a two-column staggered grid, paged ten at a time,
 * using the keyword held by the host activity. Pull-to-refresh, the search button and the reload
 * view set pageNum to 1 before calling loadInfoAction, and load-more increments it. setInfo turns
 * each response record into a flat JSONObject for the adapter, then replaces or appends rows
 * depending on pageNum. Tapping a row opens an image or video detail screen, and tapping the like
 * area toggles the like on the server and patches the row. A receiver registered in initView keeps
 * rows in step with broadcasts and unregisters itself on type 12.
 */
package com.velvaro.yunshanwu.ui.find.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.adapter.RecommendAdapter
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.find.ui.FindSearchListAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_recommend.*

import org.json.JSONObject

/**
 * The host activity must be a FindSearchListAct, because the listeners, the requests and the video
 * bundle all cast activity to it; the reload view and time field are reached through a ProAct cast
 * of the same activity.
 */
class SearchFindFragment : ProFragment() {

    var recommendAdapter: RecommendAdapter? = null

    /**
     * Page requested next; the request callbacks roll it back by one when it is above 1, so a
     * failed load of page 3 leaves it at 2.
     */
    var pageNum: Int = 1 //当前第几页
    var position: Int = 0
    /**
     * Set true by broadcast type 10 and cleared in initData.
     */
    var isResume: Boolean = false
    /**
     * Starts at 4, but a like tap sets it to 1 before each request, and that value goes to the
     * server as likeFromType.
     */
    var likeFromType: Int = 4   //点赞类型
    var likeFromId: Int = 0     //点赞类型的id


    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()

        // Registered on the activity, not the fragment; it is unregistered only when a type 12
        // broadcast reaches yichu.
        val filter = IntentFilter("refreshDynamicListView")
        activity!!.registerReceiver(broadcastReceiver, filter)
    }

    override fun initListener() {
        (activity as ProAct)!!.iv_refresh_view.setOnClickListener {
            //重新加载
            pageNum = 1
            loadInfoAction()
        }

        (activity as FindSearchListAct)!!.findViewById<TextView>(R.id.tv_search).setOnClickListener {
            (activity as FindSearchListAct)!!.keywords = (activity as FindSearchListAct)!!.findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
            (activity as FindSearchListAct)!!.refresh(0)
            // The search button first copies the edit text into the activity's keywords, because
            // loadInfoAction reads the keyword from the activity and not from the view; page 1
            // makes setInfo replace the list.
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun initData() {
        pageNum = 1
        loadInfoAction()

        isResume = false
    }

    private fun initRefreshLayout() {
        refreshLayout!!.setEnableLoadMore(true)//是否启用上拉加载功能
        refreshLayout!!.setEnableRefresh(true)//是否启用下拉刷新功能
        refreshLayout!!.setOnRefreshListener {
            (activity as ProAct)!!.time = System.currentTimeMillis().toString()
            pageNum = 1
            loadInfoAction()
        }

        refreshLayout!!.setOnLoadMoreListener {
            // Incremented before the request, so the callbacks must undo it when the load fails.
            pageNum += 1
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler_recommend!!.layoutManager = staggeredGridLayoutManager

        recommendAdapter = RecommendAdapter(recycler_recommend)
        recycler_recommend!!.adapter = recommendAdapter

        recommendAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val info: JSONObject = recommendAdapter!!.data.get(position)
            this.position = position
            // The child view that was hit picks the action: ll_item1 opens the post and ll_zan
            // likes it.
            when (view!!.id) {
                R.id.ll_item1 -> {
                    this.position = position
                    // An empty video string marks an image post; both branches use request code
                    // 8888, and only the video screen also gets the current keyword.
                    if (info!!.getString("video") == "") {

                        val bundle = Bundle()
                        bundle.putInt("id", info!!.getInt("id"))
                        bundle.putInt("commentId", 0)
                        onIntentForResult(FindDetailImageAct::class.java, bundle, 8888)
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("id", info!!.getInt("id"))
                        bundle.putInt("commentId", 0)
                        bundle.putInt("type", -1)
                        bundle.putInt("topicId", 0)
                        bundle.putInt("userId", 0)
                        bundle.putInt("dynamicFromType", 0)
                        bundle.putInt("dynamicFromId", 0)
                        bundle.putString("keyword", (activity as FindSearchListAct)!!.keywords)
                        onIntentForResult(FindDetailVideoAct::class.java, bundle, 8888)
                    }
                }

                R.id.ll_zan -> {
                    // An empty token sends the user to login instead of sending a like.
                    if (token == "") { //这里就直接跳登录页面了
                        onIntent(LoginActivity::class.java)
                    } else {
                        this.position = position
                        likeFromId = info!!.getInt("id")
                        likeFromType = 1
                        setLike(info!!)
                    }
                }
            }
        }
    }

    /**
     * Holds only the page just parsed; it is reassigned in each setInfo, and on page 1 the adapter
     * takes this list object as its data.
     */
    var list1: ArrayList<JSONObject> = ArrayList()

    fun setInfo(data: JSONObject) {
        list1 = ArrayList()
        // Clears any no-more-data state left by an earlier search before this page is judged. A
        // page shorter than the pageSize of 10 sent in loadInfoAction marks the end, so 7 records
        // stops load-more and 10 keeps it on.
        this.refreshLayout!!.resetNoMoreData()
        // Expects data.userDynamicPage.records; getJSONObject and getJSONArray throw if either is
        // missing.
        val records = data!!.getJSONObject("userDynamicPage").getJSONArray("records")
        if (records!!.length() < 10) {
            this.refreshLayout!!.finishLoadMoreWithNoMoreData()  //不可以分页
        }
        this.refreshLayout!!.finishLoadMore()
        if (records!!.length() > 0) {
            var i = 0
            var length: Int = records!!.length()
            while (i < length) {
                val item = JSONObject()
                item.put("id", records.getJSONObject(i).getInt("id"));//帖子id
                item.put("uid", records.getJSONObject(i).getInt("userId"));//发布人id
                item.put("name", records.getJSONObject(i).getString("nickName"));//发布人姓名
                item.put("head_icon", records.getJSONObject(i).getString("avatar"));//发布人头像
                // Stored as the server's string; setLike parses it with toInt and writes an Int
                // back.
                item.put("zan_num", records.getJSONObject(i).getString("likesNum"));//多少人点赞过
                item.put("zan_status", records.getJSONObject(i).getInt("isLikes"));//是否已经点过赞
                item.put("video", records.getJSONObject(i).getString("dynamicVod"));//视频地址
                item.put("content", records.getJSONObject(i).getString("dynamicDes"));   //帖子内容
                item.put("dynamicVodParam", records.getJSONObject(i).getString("dynamicVodParam"));
                item.put("title", records.getJSONObject(i).getString("title"));//帖子标题
                val imgStr = records.getJSONObject(i).getString("dynamicImgs")//帖子图片地址

                // Only the first comma-separated image is kept as the cover, so "a.jpg,b.jpg"
                // becomes "a.jpg", and a single URL passes unchanged.
                if (imgStr.contains(",")) {
                    item.put("imgStr", imgStr.split(",")[0])
                } else {
                    item.put("imgStr", imgStr)
                }

                list1.add(item)
                i++
            }
        }
        // Only page 1 sets the empty state, so it shows when a search returns nothing; later pages
        // just append and leave the visibility alone.
        if (pageNum == 1) { //表示刷新页面
            recommendAdapter!!.data = list1
            if (list1.size == 0) {
                base_empty_layout!!.visibility = View.VISIBLE
                recycler_recommend!!.visibility = View.GONE
                base_empty_img!!.setImageResource(R.drawable.no_search)
                tv_no_data!!.text = "没有找到相关内容~"
            } else {
                base_empty_layout!!.visibility = View.GONE
                recycler_recommend!!.visibility = View.VISIBLE
            }
        } else {
            (activity as ProAct)!!.time = System.currentTimeMillis().toString()
            recommendAdapter!!.addMoreData(list1)
        }

    }

    //加载搜索结果
    private fun loadInfoAction() {
        // pageSize must stay equal to the 10 that setInfo uses to detect the last page; searchType
        // stays at 5.
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("keyword", (activity as FindSearchListAct)!!.keywords)
        params.put("searchType", 5)
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.SEARCH_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code");
                // Refresh is ended on every response. A code other than 200 is handled like a
                // failed load: load-more ends and the page is rolled back.
                refreshLayout!!.finishRefresh()
                if (code == 200) {
                    val data = resObj!!.optJSONObject("data")
                    setInfo(data!!)
                } else {
                    refreshLayout!!.finishLoadMore()
                    // Rolling back makes the next load-more ask for the same page again; page 1 is
                    // never lowered.
                    if (pageNum > 1) pageNum -= 1
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                // Both refresh and load-more are ended, because the failed call may have come from
                // either gesture.
                refreshLayout!!.finishRefresh()
                refreshLayout!!.finishLoadMore()
                if (pageNum > 1) pageNum -= 1
            }

            override fun onRequestFinish() {

            }
        }
        )
    }

    //点成功后刷新当前这条数据
    private fun setLike(item: JSONObject) {
        val params: MutableMap<String, Any> = HashMap()
        params["likeFromId"] = likeFromId
        params["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    // Toggles the row locally once the server answers 200, without reading any
                    // other field of the reply. For example, status 0 with "5" likes becomes
                    // status 1 with 6, and status 1 with 6 goes back to 0 with 5.
                    val zan_num = item.getString("zan_num")!!.toInt()
                    if (item.getInt("zan_status") == 0) {
                        item.put("zan_status", 1)
                        item.put("zan_num", zan_num + 1)
                    } else {
                        item.put("zan_status", 0)
                        item.put("zan_num", zan_num - 1)
                    }
                    // Updates the row that holds this item, if it is still in the list, passing
                    // "notify" as the payload to the adapter's bind.
                    val itemPos = recommendAdapter!!.data.indexOf(item)
                    // indexOf finds the item by reference, so it is -1 when a refresh has replaced
                    // the list while the like request was in flight.
                    if (itemPos >= 0) {
                        recommendAdapter!!.notifyItemChanged(itemPos, "notify")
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
     * Acts on the "type" extra only after initRecyclerView has created the adapter; unknown types
     * are ignored.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (recommendAdapter != null) {
                when (intent.getIntExtra("type", -1)) {
                    1 -> {
                        // A linear scan keeps the last row whose id matches the "id" extra; -1
                        // means the post is not in this list. Type 1 removes that row.
                        var position = -1
                        var i = 0
                        while (i < recommendAdapter!!.data!!.size) {
                            if (intent.getIntExtra("id", 0) == recommendAdapter!!.data!!.get(i).getInt("id")) {
                                position = i
                            }
                            i++
                        }
                        if (position != -1) {
                            recommendAdapter!!.removeItem(position)
                            recommendAdapter!!.notifyItemChangedWrapper(position)
                        }
                    }

                    2 -> {
                        // Type 2 overwrites the like state from the isLikes and likesNum extras,
                        // which default to 0, and rebinds with the same "notify" payload setLike
                        // uses.
                        var position = -1
                        var i = 0
                        while (i < recommendAdapter!!.data!!.size) {
                            if (intent.getIntExtra("id", 0) == recommendAdapter!!.data!!.get(i).getInt("id")) {
                                position = i
                            }
                            i++
                        }
                        if (position != -1) {
                            recommendAdapter!!.data!!.get(position).put("zan_status", intent.getIntExtra("isLikes", 0))
                            recommendAdapter!!.data!!.get(position).put("zan_num", intent.getIntExtra("likesNum", 0))
                            recommendAdapter!!.notifyItemChanged(position, "notify")
                        }
                    }

                    10 -> {
                        isResume = true
                    }

                    12 -> {
                        // Type 12 unregisters this receiver from inside its own onReceive.
                        yichu()
                    }
                }
            }
        }
    }


    fun yichu() {
        if (broadcastReceiver != null) {
            // Unregisters from the activity it was registered on in initView.
            activity!!.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Formats the date with key as a SimpleDateFormat pattern; "yyyy-MM-dd", for example, gives a
     * year-month-day string.
     */
    fun getTime(date: Date, key: String): String {
        val formatter = SimpleDateFormat(key)
        return formatter.format(date)
    }
}
