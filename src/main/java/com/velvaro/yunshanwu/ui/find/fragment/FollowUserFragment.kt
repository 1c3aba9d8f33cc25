/*
 * Shows a paged feed of posts in a two-column staggered grid and keeps it in sync with changes
 * made elsewhere in the app. Server pages go through loadInfoAction into setInfo, which flattens
 * each record into a JSONObject with the keys RecommendAdapter binds, then either replaces or
 * appends the list depending on pageNum. A broadcast receiver patches the same adapter data in
 * place for publish, delete, like and reload events. onResume and onStop open and close a browse
 * session on the server, keeping its id in pageID between the two calls.
 */
package com.velvaro.yunshanwu.ui.find.fragment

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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import org.json.JSONArray
import org.json.JSONObject

// 推荐动态列表
class FollowUserFragment  : ProFragment() {
    /**
     * Id of the post being liked; set in the ll_zan click handler just before setLike sends it as
     * likeFromId.
     */
    var likeFromId = 0
    /**
     * Row index of the last child click; set in the click handler before the detail or like action
     * starts.
     */
    var position= 0
    var recommendAdapter: RecommendAdapter? = null// 动态列表显示控件
    /**
     * Starts at 4, but the ll_zan handler sets it to 1 before every setLike call, so like requests
     * from this fragment send 1.
     */
    var likeFromType = 4
    /**
     * One-based page counter. Every reload path resets it to 1, load-more increments it, a failed
     * request rolls it back, and setInfo reads it to choose between replacing and appending.
     */
    var pageNum = 1
    /**
     * Holds only the most recent page, because setInfo rebuilds it on every call.
     */
    var list1 = ArrayList<JSONObject>()
    /**
     * Does nothing until the adapter exists. It dispatches on the int extra "type", and the
     * default of -1 matches no branch.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (recommendAdapter != null) {
                when (intent.getIntExtra("type", -1)) {
                    0 -> //发布
                    {
                        // Builds one row in the same shape setInfo produces, so the adapter can
                        // bind it. Author fields come from the logged-in user and the like counts
                        // start at zero.
                        val list2 = ArrayList<JSONObject>()
                        val jsonObject = JSONObject()
                        jsonObject.put("id", intent.getIntExtra("id", 0))
                        jsonObject.put("isFollow",0)
                        jsonObject.put("uid", uid.toInt())
                        jsonObject.put("name", Apps.userInfo.getString("nickName"))
                        jsonObject.put("head_icon", Apps.userInfo.getString("avatar"))
                        jsonObject.put("zan_num", 0)
                        jsonObject.put("zan_status", 0)
                        jsonObject.put("content", intent.getStringExtra("dynamicDes"))
                        jsonObject.put("video", intent.getStringExtra("video"))
                        // The `!!` throws if the extra is missing. Only the first image is kept as
                        // the cover: "a.jpg,b.jpg" gives "a.jpg".
                        val imgStrr = intent.getStringExtra("dynamicImgs")!!
                        if (imgStrr.contains(",")) {
                            val imgSS = imgStrr.split(",").toTypedArray()
                            jsonObject.put("imgStr", imgSS[0])
                        } else {
                            jsonObject.put("imgStr", imgStrr)
                        }
                        list2.add(jsonObject)
                        // On an empty list the new row replaces the data and the empty layout is
                        // swapped for the list; otherwise the row is appended at the end.
                        if (recommendAdapter!!.data.size == 0) {
                            recommendAdapter!!.data = list2
                            requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
                        } else {
                            recommendAdapter!!.addMoreData(list2)
                        }
                    }

                    1 -> //删除
                    {
                        var deleteposition = -1
                        // Scans every row, so if several rows share the id, the last one wins. A
                        // missing "id" extra is read as 0.
                        for (i in 0 .. recommendAdapter!!.data.size-1) {
                            val id = intent.getIntExtra("id", 0)
                            if (id == recommendAdapter!!.data[i].getInt("id")) {
                                deleteposition = i
                            }
                        }
                        // A value of -1 means the post is not in this list, and nothing changes.
                        if (deleteposition != -1) {
                            recommendAdapter!!.removeItem(deleteposition)
                            recommendAdapter!!.notifyItemChanged(deleteposition)
                        }
                    }
                    2->//点赞
                    {
                        var likePosition = -1
                        for (i in 0 .. recommendAdapter!!.data.size-1) {
                            val id = intent.getIntExtra("id", 0)
                            if (id == recommendAdapter!!.data[i].getInt("id")) {
                                likePosition = i
                            }
                        }
                        if (likePosition != -1) {
                            // Overwrites the row with the sender's values instead of toggling, so
                            // the state reported by the sending screen is what the list shows.
                            recommendAdapter!!.data[likePosition].put("zan_status",intent.getIntExtra("isLikes",0))
                            recommendAdapter!!.data[likePosition].put("zan_num",intent.getIntExtra("likesNum",0))
                            // The "notify" payload lets the adapter do a partial rebind instead of
                            // a full one.
                            recommendAdapter!!.notifyItemChanged(likePosition,"notify")
                        }
                    }
                    10-> //重新获取动态列表
                    {
                        // Reloads from the first page, so setInfo replaces the whole list.
                        pageNum = 1
                        loadInfoAction()
                    }
                    12 ->  //注销 退出
                    {
                        // After this, this instance handles no more broadcasts.
                        yichu()
                    }
                }
            }
        }
    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        // Only broadcasts with this action reach the receiver, and RECEIVER_NOT_EXPORTED keeps
        // other apps from sending them. It stays registered until a type 12 broadcast calls
        // yichu() or the view is destroyed.
        val filter = IntentFilter("refreshFollowDynamicListView")
        requireActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        // onDestroyView reads this flag so the receiver is not unregistered twice, which Android
        // rejects with an exception.
        receiverRegistered = true

    }

    override fun initListener() {
        (requireActivity() as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun initData() {
        pageNum = 1
        loadInfoAction()
    }

    /**
     * Public entry point for reloading the first page from outside this fragment.
     */
    fun refreshTop() {
        pageNum = 1
        loadInfoAction()
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh restarts at page 1, and load-more requests the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Incremented before the request; onRequestError rolls it back if the load fails.
            pageNum = pageNum+1
            loadInfoAction()
        }
    }
    override fun onResume() {
        super.onResume()
        // Browse tracking runs only when the host's mCurrentIndex is 1 and the parent's is 0. A
        // session opens only when no pageID is held, so repeated resumes do not open a second one.
        // The casts throw if the fragment is hosted elsewhere.
        if (((parentFragment as FindFragment).activity as HostActivity).mCurrentIndex == 1) {
            if ((parentFragment as FindFragment).mCurrentIndex == 0) {
                if (pageID == "") startPageNum()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the session whose id is held in pageID, under the same index conditions as
        // onResume.
        if (((parentFragment as FindFragment).activity as HostActivity).mCurrentIndex == 1) {
            if ((parentFragment as FindFragment).mCurrentIndex == 0) {
                stopPageNum()
            }
        }
    }

    /**
     * pageNo is sent to the browse-begin request. pageID holds the id it returns, and an empty
     * pageID means no session is open.
     */
    var pageNo="0302"
    var pageID=""

    fun initRecyclerView() {
        // Two columns, scrolling vertically.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        requireView().findViewById<RecyclerView>(R.id.recycler_recommend).layoutManager = staggeredGridLayoutManager

        recommendAdapter = RecommendAdapter(requireView().findViewById<RecyclerView>(R.id.recycler_recommend))
        requireView().findViewById<RecyclerView>(R.id.recycler_recommend).adapter = recommendAdapter

        // Clicks on ll_item1 open a detail screen, ll_zan sends a like, and fl_message_attention
        // opens the author's home page.
        recommendAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val data = recommendAdapter!!.data[position]
            this.position = position
            when (view.id) {
                R.id.ll_item1 -> {
                    this.position = position
                    // An empty "video" opens the image detail screen; otherwise the video detail
                    // screen opens with type 1 and zeroed filter extras. Both use request code
                    // 8888.
                    if (data.getString("video") == "") {
                        val bundle = Bundle()
                        bundle.putInt("id",data.getInt("id"))
                        bundle.putInt("commentId",0)
                        onIntentForResult(FindDetailImageAct::class.java, bundle,8888)
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("id",data.getInt("id"))
                        bundle.putInt("commentId",0)
                        bundle.putInt("type",1)
                        bundle.putInt("topicId",0)
                        bundle.putInt("userId",0)
                        bundle.putInt("dynamicFromType",0)
                        bundle.putInt("dynamicFromId",0)
                        bundle.putString("keyword","")
                        onIntentForResult(FindDetailVideoAct::class.java, bundle,8888)                    }
                }
                R.id.ll_zan -> {
                    this.position = position
                    likeFromId = data.getInt("id")
                    likeFromType = 1
                    setLike(data)
                }
                R.id.fl_message_attention -> {
                    // Stores the author uid in the global Apps.uid and also passes it as an extra,
                    // then starts the home screen with request code 9999.
                    Apps.uid = data.getInt("uid")
                    val intent = Intent(activity, UserHomeAct::class.java)
                    intent.putExtra("uid", data.getInt("uid"))
                    startActivityForResult(intent, 9999)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Toggles the local like state only after a 200 response. For example, zan_status 0 with
     * zan_num "5" becomes status 1 and count 6, while status 1 with "5" becomes 0 and 4. zan_num
     * is read as a string because setInfo stores it as one. Errors leave the row unchanged.
     */
    private fun setLike(item: JSONObject) {
        val params: MutableMap<String, Any> = HashMap()
        params["likeFromId"] = likeFromId//点赞id
        params["likeFromType"] = likeFromType//点赞类型

        // The map built above is a java.util.HashMap on the JVM, so this cast succeeds.
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params as java.util.HashMap<String, Any>,object: IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Throws if the callback delivers a null response.
                if (resObj!!.optInt("code") == 200){
                    val s = item.getString("zan_num")
                    val parseInt = s.toInt()
                    if (item.getInt("zan_status") == 0) {
                        item.put("zan_status",1)
                        item.put("zan_num",parseInt+1)
                    } else {
                        item.put("zan_status",0)
                        item.put("zan_num",parseInt-1)
                    }
                    // Looks up the item's current row, since the list may have changed since the click.
                    val index = recommendAdapter!!.data.indexOf(item)
                    if (index != -1) {
                        recommendAdapter!!.notifyItemChanged(index,"notify")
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
     * The layout provides refreshLayout, recycler_recommend and base_empty_layout, all of which
     * this class looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    //不需要
    override fun processLogic(savedInstanceState: Bundle?) {

    }

    // 获取推荐动态
    private fun loadInfoAction() {
        // The page size of 10 matches the `< 10` check in setInfo that detects the last page.
        val params = HttpParams()
        params.put("userId",uid)
        params.put("pageNum", pageNum)
        params.put("pageSize",10)
        params.put("type",1)

        onGetRequestAction(HttpUrls.RECOMMEND_DYNAMIC_URL, params,object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Stops the refresh spinner on any response; the load-more spinner is finished
                // inside setInfo.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    val obj = resObj.optJSONObject("data")
                    // Throws if a 200 response has no "data" object.
                    setInfo(obj!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // Rolls the page back so the next load-more retries the same page. Page 1 never
                // drops below 1.
                if (pageNum > 1) {
                    pageNum = pageNum - 1
                }
            }

            override fun onRequestFinish() {

            }
        })
    }

    fun setInfo(data: JSONObject) {
        list1 = ArrayList()
        // Clears any earlier no-more-data state, then sets it again if this page is short. For
        // example, 7 records ends load-more, while exactly 10 keeps it enabled.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val records: JSONArray = data.getJSONArray("records")
        if (records.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        // Maps server fields to adapter keys: userId to uid, nickName to name, avatar to
        // head_icon, likesNum to zan_num (as a String), isLikes to zan_status, dynamicVod to
        // video, dynamicDes to content. getInt and getString throw JSONException if a field is
        // missing.
        for (i in 0 .. records.length()-1) {
            val jsonObject = JSONObject()
            jsonObject.put("id",records.getJSONObject(i).getInt("id"))
            jsonObject.put("uid",records.getJSONObject(i).getInt("userId"))
            jsonObject.put("name",records.getJSONObject(i).getString("nickName"))
            jsonObject.put("head_icon",records.getJSONObject(i).getString("avatar"))
            jsonObject.put("title",records.getJSONObject(i).getString("title"))
            jsonObject.put("zan_num",records.getJSONObject(i).getString("likesNum"))
            jsonObject.put("zan_status",records.getJSONObject(i).getInt("isLikes"))
            jsonObject.put("video",records.getJSONObject(i).getString("dynamicVod"))
            jsonObject.put("content",records.getJSONObject(i).getString("dynamicDes"))
            jsonObject.put("dynamicVodParam",records.getJSONObject(i).getString("dynamicVodParam"))
            // Keeps only the first image as the cover, the same as the publish branch of the
            // receiver.
            val imgStrr = records.getJSONObject(i).getString("dynamicImgs")
            if (imgStrr.contains(",")) {
                val imgS = imgStrr.split(",").toTypedArray()
                jsonObject.put("imgStr", imgS[0])
            } else {
                jsonObject.put("imgStr", imgStrr)
            }
            list1.add(jsonObject)
        }
        // Page 1 replaces the data and shows either the empty layout or the list. Later pages are
        // appended, and an empty later page adds nothing.
        if (pageNum == 1) {
            recommendAdapter!!.data = list1
            if (list1.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
            }
        } else {
            recommendAdapter!!.addMoreData(list1)
        }
    }

    /**
     * Unregisters the receiver and clears the flag; it is called from a type 12 broadcast and from
     * onDestroyView.
     */
    fun yichu() {
        requireActivity().unregisterReceiver(broadcastReceiver)
        receiverRegistered = false
    }

    private var receiverRegistered = false

    /**
     * Unregisters only if still registered, since a type 12 broadcast may already have done it.
     */
    override fun onDestroyView() {
        if (receiverRegistered) {
            yichu()
        }
        super.onDestroyView()
    }

    /**
     * On a 200 response the returned "data" string becomes pageID. On failure pageID stays empty,
     * so the next qualifying onResume tries again.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo",pageNo)
        params.put("sourceName","yingyongbao")

        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params,object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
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
        val params = HttpParams()
        // Clears pageID before sending, whatever the outcome, so each session id is sent at most
        // once and the next resume opens a new session.
        if (pageID != "") {
            params.put("id",pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL,params,object:IRequestCallback{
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
