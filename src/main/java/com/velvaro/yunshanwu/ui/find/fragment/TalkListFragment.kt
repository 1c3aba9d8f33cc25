/*
 * Shows a paged, two-column staggered feed of posts for the topic held by the host TalkListAct,
 * fetched from the recommend-dynamic endpoint and flattened into JSONObjects for RecommendAdapter.
 * initView reads the "type" argument, builds the refresh layout and grid, and registers a receiver
 * for "refreshDynamicListView". Several triggers reset pageNum to 1 and call loadInfoAction:
 * initData, pull to refresh, the activity's refresh icon, and onResume after a type 10 broadcast.
 * Load-more increments pageNum instead. setInfo replaces the adapter data on page 1 and appends on
 * later pages, while the receiver patches like state or removes items by id. The host activity
 * must be a TalkListAct, because loadInfoAction and item clicks cast to it.
 */
package com.velvaro.yunshanwu.ui.find.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.adapter.RecommendAdapter
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.find.ui.TalkListAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class TalkListFragment : ProFragment() {

    /**
     * Set by a type 10 broadcast; onResume consumes it once to reload from page 1 and then clears
     * it.
     */
    var isResume: Boolean = false
    /**
     * Sent with likeFromType as the like request parameters; the like click sets them to the post
     * id and 1 just before setLike runs.
     */
    var likeFromId: Int = 0
    /**
     * Index of the item whose child view was clicked most recently.
     */
    var position: Int = 0
    private var recommendAdapter: RecommendAdapter? = null
    var type: Int = 0
    var likeFromType = 4
    /**
     * 1-based page index; page 1 replaces the list in setInfo, any higher page appends to it.
     */
    var pageNum = 1
    /**
     * Comma-separated ids of loaded posts, built up in setInfo and cleared on every reload from
     * page 1.
     */
    var notInDids = ""
    var list1: ArrayList<JSONObject> = ArrayList()
    /**
     * Tracks registration so the receiver is not unregistered twice; Android throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private var receiverRegistered = false
    override fun getLayoutId(): Int  = R.layout.fragment_recommend

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        // Throws if the fragment was not created through newInstance or otherwise given arguments.
        val arguments = arguments!!
        type = arguments.getInt("type")
        // Both helpers dereference view!!, so initView must run after the fragment's view exists.
        initRefreshLayout()
        initRecyclerView()
        val filter = IntentFilter("refreshDynamicListView")
        // This receiver is unregistered through yichu, on a type 12 broadcast or when the view
        // is destroyed.
        activity!!.registerReceiver(broadcastReceiver, filter)
        receiverRegistered = true
    }

    /**
     * Called on an existing instance, yet returns a fresh fragment whose "type" argument is later
     * read back in initView.
     */
    fun newInstance(type: Int): TalkListFragment {
        val args = Bundle()
        args.putInt("type", type)
        val fragment = TalkListFragment()
        fragment.setArguments(args)
        return fragment
    }

    override fun initListener() {
        val activity = activity as ProAct
        activity.iv_refresh_view.setOnClickListener(
            (View.OnClickListener {
                notInDids = ""
                pageNum = 1
                loadInfoAction()
            })
        )
    }

    override fun initData() {
        pageNum = 1
        loadInfoAction()
    }

    override fun onResume() {
        super.onResume()
        if (isResume) {
            notInDids = ""
            pageNum = 1
            loadInfoAction()
            isResume = false
        }
    }

    private fun initRefreshLayout() {

        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        // A pull refresh also stamps the host's time with the current epoch millis before
        // reloading page 1.
        refreshLayout.setOnRefreshListener {
            val activity = activity as ProAct
            activity.time = System.currentTimeMillis().toString()
            notInDids = ""
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // If this request fails, onRequestError decrements pageNum back, so the same page is
            // requested on the next load-more.
            pageNum++
            loadInfoAction()
        }
    }

    /**
     * Dispatches on the "type" extra: 2 updates like state, 1 removes a post, 12 unregisters, and
     * 10 schedules a reload on resume. A missing type reads as -1 and is ignored, as is every
     * broadcast that arrives before the adapter exists.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (recommendAdapter != null) {
                when (intent.getIntExtra("type", -1)) {
                    2 -> {
                        var getPosition = -1
                        // Linear scan by "id"; the loop keeps overwriting the match, so with
                        // duplicate ids the last one wins, and an empty list leaves -1.
                        for (i in 0..recommendAdapter!!.data.size - 1) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[i] as JSONObject).getInt(
                                    "id"
                                )
                            ) {
                                getPosition = i
                            }
                        }
                        // Copies the broadcast's isLikes and likesNum into the item and redraws it
                        // with the "notify" payload.
                        if (getPosition != -1) {
                            (recommendAdapter!!.data[getPosition] as JSONObject).put(
                                "zan_status",
                                intent.getIntExtra("isLikes", 0)
                            )
                            (recommendAdapter!!.data[getPosition] as JSONObject).put(
                                "zan_num",
                                intent.getIntExtra("likesNum", 0)
                            )
                            recommendAdapter!!.notifyItemChanged(getPosition, "notify")
                        }
                    }

                    1 -> {
                        var getPosition = -1
                        for (i in 0..recommendAdapter!!.data.size - 1) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[i] as JSONObject).getInt(
                                    "id"
                                )
                            ) {
                                getPosition = i
                            }
                        }
                        if (getPosition != -1) {
                            // The item is removed first and the adapter's wrapper is then notified
                            // at the same index.
                            recommendAdapter!!.removeItem(getPosition)
                            recommendAdapter!!.notifyItemChangedWrapper(getPosition)
                        }
                    }

                    12 -> yichu()
                    10 -> isResume = true
                }
            }
        }
    }

    fun getRecommendAdapter(): RecommendAdapter? {
        return recommendAdapter
    }

    fun setRecommendAdapter(recommendAdapter: RecommendAdapter?) {
        this.recommendAdapter = recommendAdapter
    }

    fun initRecyclerView() {
        val staggeredGridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        view!!.findViewById<RecyclerView>(R.id.recycler_recommend).layoutManager =
            staggeredGridLayoutManager

        recommendAdapter =
            RecommendAdapter(view!!.findViewById<RecyclerView>(R.id.recycler_recommend))
        view!!.findViewById<RecyclerView>(R.id.recycler_recommend).adapter =
            recommendAdapter
        // position2 indexes adapter data, so the item is read before any click branch runs.
        recommendAdapter!!.setOnItemChildClickListener { parent, view, position2 ->
            val jsonObject = recommendAdapter!!.data[position2] as JSONObject
            position = position2
            when (view.id) {
                R.id.fl_message_attention -> {
                    // The uid is stored globally in Apps and also passed as an extra; the user
                    // page starts with request code 9999.
                    Apps.setUid(jsonObject.getInt("uid"))
                    val intent = Intent(activity, UserHomeAct::class.java)
                    intent.putExtra("uid", jsonObject.getInt("uid"))
                    startActivityForResult(intent, 9999)
                }

                // An empty token means no login, so the click opens LoginActivity instead of
                // liking.
                R.id.ll_zan -> if (token != "") {
                    position = position2
                    likeFromId = jsonObject.getInt("id")
                    likeFromType = 1
                    setLike(jsonObject)
                } else {
                    onIntent(LoginActivity::class.java)
                }

                // An empty "video" field selects the image detail (type 5), otherwise the video
                // detail (type 6); both use request code 8888 and the host topic id.
                R.id.ll_item1 -> if (jsonObject.getString("video") == "") {
                    //图文
                    val bundle = Bundle()
                    bundle.putInt("id", jsonObject.getInt("id"))
                    bundle.putInt("commentId", 0)
                    bundle.putInt("type", 5)
                    val activity = activity as TalkListAct
                    bundle.putInt("topicId", activity.getId())
                    bundle.putInt("userId", 0)
                    bundle.putInt("dynamicFromType", 0)
                    bundle.putInt("dynamicFromId", 0)
                    bundle.putString("keyword", "")
                    onIntentForResult(
                        FindDetailImageAct::class.java,
                        bundle,
                        8888
                    )
                } else {
                    //视频
                    val bundle = Bundle()
                    bundle.putInt("id", jsonObject.getInt("id"))
                    bundle.putInt("commentId", 0)
                    bundle.putInt("type", 6)
                    val activity = activity as TalkListAct
                    bundle.putInt("topicId", activity.getId())
                    bundle.putInt("userId", 0)
                    bundle.putInt("dynamicFromType", 0)
                    bundle.putInt("dynamicFromId", 0)
                    bundle.putString("keyword", "")
                    onIntentForResult(
                        FindDetailVideoAct::class.java,
                        bundle,
                        8888
                    )
                }

            }
        }
    }

    /**
     * Toggles the like on the server and flips local state only when the response code is 200. For
     * example, zan_status 0 and zan_num "7" become 1 and 8, and a second successful call turns
     * them back into 0 and 7.
     */
    private fun setLike(item: JSONObject) {
        val params: MutableMap<String, Any> = HashMap()
        params["likeFromId"] = likeFromId
        params["likeFromType"] = likeFromType
        onPostRequest2JsonAction(
            HttpUrls.SET_LIKE_URL,
            params,
            object : IRequestCallback {
                override fun onRequestFinish() {}
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                    val code = resObj!!.optInt("code")
                    if (code == 200) {
                        // getString followed by toInt reads both the string stored by setInfo and
                        // the int stored here or by the receiver.
                        val likes = item.getString("zan_num")
                        var likes1 = likes.toInt()
                        if (item.getInt("zan_status") == 0) {
                            item.put("zan_status", 1)
                            item.put("zan_num", likes1 + 1)
                        } else {
                            item.put("zan_status", 0)
                            item.put("zan_num", likes1 - 1)
                        }
                        // The position is looked up again because the list may have changed while
                        // the request was pending; a result of -1 skips the redraw.
                        val itemPos = recommendAdapter!!.data.indexOf(item)
                        if (itemPos >= 0) recommendAdapter!!.notifyItemChanged(itemPos, "notify")
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
            })
    }

    private fun loadInfoAction() {
        val httpParams = HttpParams()
        httpParams.put("pageNum", pageNum)
        httpParams.put("type", type)
        val activity = activity as TalkListAct
        httpParams.put("topicId", activity.getId())
        // The page size of 10 matches the "fewer than 10" end-of-data check in setInfo.
        httpParams.put("pageSize", 10)
        onGetRequestAction(
            HttpUrls.RECOMMEND_DYNAMIC_URL,
            httpParams,
            object : IRequestCallback {
                override fun onRequestFinish() {}
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    val code = resObj!!.optInt("code")
                    // The pull refresh is finished on every success response, whether or not the
                    // code is 200.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    if (code == 200) {
                        val obj = resObj.optJSONObject("data")
                        setInfo(obj!!)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
                        it.finishRefresh(false)
                        it.finishLoadMore(false)
                    }
                    // Rolls back the load-more increment. If page 3 fails, pageNum returns to 2
                    // and the next load-more asks for 3 again.
                    if (pageNum > 1) pageNum--
                }
            })
    }

    /**
     * Maps each server record onto the keys the adapter and this fragment read, such as id, uid,
     * zan_num, zan_status, video and imgStr.
     */
    fun setInfo(data: JSONObject) {
        list1 = ArrayList()
        // The no-more-data flag is reset first, then set again if this page is short. Seven
        // records, for example, mark the end, so load-more no longer fires.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        if (jsonArray.length() < 10) view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val jsonObject_item = JSONObject()
                jsonObject_item.put("id", jsonArray.getJSONObject(i).getInt("id"))
                jsonObject_item.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
                jsonObject_item.put("name", jsonArray.getJSONObject(i).getString("nickName"))
                jsonObject_item.put("head_icon", jsonArray.getJSONObject(i).getString("avatar"))
                jsonObject_item.put("zan_num", jsonArray.getJSONObject(i).getString("likesNum"))
                jsonObject_item.put("zan_status", jsonArray.getJSONObject(i).getInt("isLikes"))
                jsonObject_item.put("video", jsonArray.getJSONObject(i).getString("dynamicVod"))
                jsonObject_item.put("content", jsonArray.getJSONObject(i).getString("dynamicDes"))
                jsonObject_item.put("title", jsonArray.getJSONObject(i).getString("title"))
                jsonObject_item.put(
                    "dynamicVodParam",
                    jsonArray.getJSONObject(i).getString("dynamicVodParam")
                )
                // Only the first image of a comma-separated list is kept as the cover, so
                // "a.jpg,b.jpg" yields "a.jpg".
                val dynamicImgs = jsonArray.getJSONObject(i).getString("dynamicImgs")
                if (dynamicImgs.contains(",")) {
                    jsonObject_item.put("imgStr", dynamicImgs.split(",").toTypedArray()[0])
                } else {
                    jsonObject_item.put("imgStr", dynamicImgs)
                }
                list1.add(jsonObject_item)
                // Once the adapter holds 150 or more items, the list is cleared before each id is
                // appended, so after the loop it holds only the last record's id.
                if (recommendAdapter!!.data.size >= 150) {
                    notInDids = ""
                }
                notInDids =
                    if (notInDids == "") jsonArray.getJSONObject(i).getString("id") else "$notInDids,${
                        jsonArray.getJSONObject(i).getString("id")
                    }"
            }
        }
        // Page 1 replaces the data and shows the empty layout instead of the grid when the page
        // has no records.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list1)
            if (list1.size == 0) {
                view!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
            }
        } else {
            // Later pages stamp the host's time and append to the existing data.
            val activity = activity as ProAct
            activity.time = System.currentTimeMillis().toString()
            recommendAdapter!!.addMoreData(list1)
        }
    }

    /**
     * Unregisters from the activity; callers must check receiverRegistered first, as onDestroyView
     * does.
     */
    fun yichu() {
        activity!!.unregisterReceiver(broadcastReceiver)
        receiverRegistered = false
    }

    override fun onDestroyView() {
        // Guarded because a type 12 broadcast may already have unregistered the receiver.
        if (receiverRegistered) yichu()
        super.onDestroyView()
    }

    /**
     * Formats the date with the SimpleDateFormat pattern given in key, using the default locale.
     */
    fun getTime(date: Date, key: String): String {
        val format = SimpleDateFormat(key) //格式化对象
        return format.format(date)
    }
}
