/*
 * Shows a two-column staggered grid of posts linked to the hosting GoodsCommentAct's id, fetched
 * ten per page from RECOMMEND_DYNAMIC_URL. The shared pageNum field drives every load: initial
 * data, pull-to-refresh and onResume reset it to 1, load-more increments it, and a failed
 * load-more rolls it back. setInfo maps each server record onto the keys the adapter reads (id,
 * uid, name, zan_num, zan_status, video, imgStr and others), replacing the list on page 1 and
 * appending otherwise. A receiver registered in initView patches items in place when other screens
 * broadcast likes, deletions, comment counts, follows or new posts. Liking toggles an item's local
 * state only after the server answers with code 200.
 */
package com.velvaro.yunshanwu.miaoli.main.fragment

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
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsCommentAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.adapter.RecommendAdapter
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * The host activity must be a GoodsCommentAct, because getId is called on it for requests and
 * video detail extras, and a ProAct, because its refresh button and time field are used; any other
 * host makes these casts throw ClassCastException.
 */
class GoodsShareFragment : ProFragment() {
    var recommendAdapter: RecommendAdapter? = null
    /**
     * One-based page index sent as pageNum; setInfo also reads it to choose between replacing and
     * appending items.
     */
    var pageNum: Int = 1
    /**
     * Comma-joined ids of the records received so far, for example "12,15,20"; it is cleared on
     * refresh and onResume reloads, and restarted once the adapter holds 150 or more items.
     */
    var notInDids = ""
    /**
     * Holds only the items parsed from the most recent response, because setInfo replaces it with
     * a new list on each call.
     */
    var list1: ArrayList<JSONObject> = ArrayList()
    /**
     * Adapter index of the last clicked item; the like response reads it to know which row to
     * redraw.
     */
    var position: Int = 0 //点赞相对应的适配器中的位置
    var likeFromId: Int = 0 //点赞id
    /**
     * Starts at 4 but is set to 1 before every like request sent from the click handler.
     */
    var likeFromType: Int = 4 //点赞类型
    /**
     * Set by broadcast type 10 so that the reload waits until this screen is visible again.
     */
    var isResume = false //为true时在onResume中刷新列表
    /**
     * Tracks registration so onDestroyView only unregisters once; unregistering a receiver that is
     * not registered throws IllegalArgumentException, and a type 12 broadcast may already have
     * done it.
     */
    private var isRegistered = false

    override fun initView() {
        // Both helpers look up views through view!!, so they rely on the fragment's view already
        // being inflated.
        initRefreshLayout()
        initRecyclerView()
        //注册广播监听
        val filter: IntentFilter = IntentFilter("refreshDynamicListView")
        // The receiver is registered as not exported, so it only gets this app's own broadcasts.
        // It is removed by a type 12 broadcast through yichu, or when the view is destroyed.
        activity!!.registerReceiver(
            broadcastReceiver,
            filter,
            Context.RECEIVER_NOT_EXPORTED
        )
        isRegistered = true
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }

    override fun initData() {
        // Starts from the first page so setInfo fills the adapter with setData instead of
        // appending.
        pageNum = 1
        loadInfoAction()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend
    }

    /**
     * 需要时重新刷新列表
     */
    override fun onResume() {
        super.onResume()
        // Runs only after a type 10 broadcast, and clears the flag so later resumes do not reload
        // again.
        if (isResume) {
            notInDids = ""
            pageNum = 1
            loadInfoAction()
            isResume = false
        }
    }

    /**
     * 初始化刷新控件
     */
    private fun initRefreshLayout() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            (activity as ProAct).time = System.currentTimeMillis().toString()
            notInDids = ""
            pageNum = 1
            loadInfoAction()
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page is incremented before the request; loadFailed decrements it again if the
            // request fails, so the next pull asks for the same page.
            pageNum++ //上拉加载时，页数+1
            loadInfoAction()
        }
    }

    /**
     * 初始化recyclerView
     */
    fun initRecyclerView() {
        //瀑布流 2列
        val mLayoutManager: StaggeredGridLayoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Two vertical spans give the staggered two-column layout.
        view!!.findViewById<RecyclerView>(R.id.recycler_recommend).layoutManager = mLayoutManager
        recommendAdapter = RecommendAdapter(view!!.findViewById<RecyclerView>(R.id.recycler_recommend)) //瀑布流adapter
        view!!.findViewById<RecyclerView>(R.id.recycler_recommend).adapter = recommendAdapter
        // One listener serves every child view, dispatching on the clicked view's id; position
        // indexes the adapter's current data.
        recommendAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val jsonObject: JSONObject = recommendAdapter!!.data[position] as JSONObject
            this@GoodsShareFragment.position = position
            when {
                view.id == R.id.ll_zan -> {//点赞
                    // Without a token no like request is sent and the login screen opens instead.
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    this@GoodsShareFragment.position = position
                    likeFromId = jsonObject.getInt("id")
                    likeFromType = 1
                    setLike(jsonObject) //设置点赞
                }
                view.id == R.id.fl_message_attention -> {//点击用户名
                    // Stores the tapped user's id in the global Apps.uid before opening the
                    // profile, and passes it as the "uid" extra as well.
                    Apps.uid = jsonObject.getInt("uid")
                    val intent: Intent = Intent(activity, UserHomeAct::class.java)
                    intent.putExtra("uid", jsonObject.getInt("uid"))
                    startActivityForResult(intent, 9999)
                }
                view.id == R.id.ll_item1 -> {//点击跳转详情（视频，图片区分）
                    // An empty video string means an image post and opens the image detail;
                    // otherwise the video detail gets extra fields naming this goods as the source
                    // (dynamicFromType 2 plus the host's id).
                    if (jsonObject.getString("video") == "") {
                        val bundle = Bundle()
                        bundle.putInt("id", jsonObject.getInt("id"))
                        bundle.putInt("commentId", 0)
                        onIntentForResult(FindDetailImageAct::class.java, bundle, 8888)
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("id", jsonObject.getInt("id"))
                        bundle.putInt("commentId", 0)
                        bundle.putInt("type", -1)
                        bundle.putInt("topicId", 0)
                        bundle.putInt("userId", 0)
                        bundle.putInt("dynamicFromType", 2)
                        bundle.putInt("dynamicFromId", (activity as GoodsCommentAct).getId())
                        bundle.putString("keyword", "")
                        onIntentForResult(FindDetailVideoAct::class.java, bundle, 8888)
                    }
                }
            }
        }
    }

    /**
     * 点赞
     */
    private fun setLike(item: JSONObject) {
        // The request carries only the post id and type 1; whether the result is a like or an
        // unlike is read from the item's current zan_status.
        val params = HashMap<String, Any>()
        params["likeFromId"] = likeFromId
        params["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 changes the item. Example: zan_status 0 and zan_num "5" become 1
                // and 6, and a second successful call returns them to 0 and 5.
                if (resObj!!.optInt("code") == 200) {
                    val zanNum: Int = item.getString("zan_num").toInt()
                    if (item.getInt("zan_status") == 0) {
                        item.put("zan_status", 1)
                        item.put("zan_num", zanNum + 1)
                    } else {
                        item.put("zan_status", 0)
                        item.put("zan_num", zanNum - 1)
                    }
                    // Redraws the row at the stored position, which is the index of the last click
                    // when the response arrives.
                    recommendAdapter!!.notifyItemChangedWrapper(position)
                }
            }

            // Failed like requests leave the item and its count unchanged.
            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        // pageSize 10 matches the threshold in setInfo that marks the last page.
        params.put("pageNum", pageNum)
        // dynamicFromId and dynamicFromType 2 limit the results to posts linked to the host's
        // goods.
        params.put("dynamicFromId", (activity as GoodsCommentAct).getId())
        params.put("dynamicFromType", 2)
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.RECOMMEND_DYNAMIC_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code: Int = resObj!!.optInt("code")
                // The refresh spinner is closed before the code check, so it stops for non-200
                // responses too.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    val data: JSONObject? = resObj.optJSONObject("data")
                    // A 200 response with no data object throws here through the non-null
                    // assertion.
                    setInfo(data!!) //获得数据
                } else {
                    loadFailed()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                loadFailed()
            }
            override fun onRequestFinish() {}
        })
    }

    private fun loadFailed() {
        // A failed first page changes nothing; on later pages the page is rolled back, so a failed
        // load of page 3 leaves pageNum at 2 and the next load-more asks for 3 again.
        if (pageNum > 1) {
            pageNum--
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
        }
    }

    /*
    * 获得数据后填充adapter
    * */
    fun setInfo(data: JSONObject) {
        list1 = ArrayList()
        // Clears any earlier no-more-data state first, so a refresh after reaching the end can
        // load more again.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val records: JSONArray = data.getJSONArray("records")
        // A short page means the server has no more records. Example: 7 records switch the footer
        // to no-more-data, while exactly 10 keep load-more enabled.
        if (records.length() < 10) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        val itemCount = records.length()
        if (itemCount > 0) {
            for (i in 0 until itemCount) {
                val json: JSONObject = JSONObject()
                json.put("id", records.getJSONObject(i).getInt("id"))
                json.put("uid", records.getJSONObject(i).getInt("userId"))
                json.put("name", records.getJSONObject(i).getString("nickName"))
                json.put("head_icon", records.getJSONObject(i).getString("avatar"))
                json.put("title", records.getJSONObject(i).getString("title"))
                json.put("zan_num", records.getJSONObject(i).getString("likesNum"))
                json.put("zan_status", records.getJSONObject(i).getInt("isLikes"))
                json.put("video", records.getJSONObject(i).getString("dynamicVod"))
                json.put("content", records.getJSONObject(i).getString("dynamicDes"))
                json.put("dynamicVodParam", records.getJSONObject(i).getString("dynamicVodParam"))
                // Only the first image of a comma-separated list becomes the cover, so
                // "a.jpg,b.jpg" gives "a.jpg"; a single value or an empty string is kept as it is.
                val dynamicImgs: String = records.getJSONObject(i).getString("dynamicImgs")
                if (dynamicImgs.contains(",")) {
                    val array: List<String> = dynamicImgs.split(",")
                    json.put("imgStr", array[0])
                } else {
                    json.put("imgStr", dynamicImgs)
                }
                list1.add(json)
                // Counts items already in the adapter, not this page, so after 150 items the id
                // list restarts from the current record.
                if (recommendAdapter!!.data.size >= 150) {
                    notInDids = ""
                }
                notInDids = if (notInDids == "") ("" + records.getJSONObject(i).getString("id")) else
                    (notInDids + "," + records.getJSONObject(i).getString("id"))
            }
        }
        // Page 1 replaces the whole list, and an empty first page hides the grid behind the empty
        // layout.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list1) //第一次获得时直接用setData填充数组元素
            if (list1.size == 0) {
                view!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
            }
        } else {
            (activity as ProAct).time = System.currentTimeMillis().toString()
            recommendAdapter!!.addMoreData(list1) //第二次获得数据时用addMoreData添加数组元素
        }
    }

    /**
     * 广播处理
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive before the adapter exists are ignored.
            if (recommendAdapter != null) {
                val type: Int = intent.getIntExtra("type", -1)
                when (type) {
                    1 -> {//删除对应动态
                        var position: Int = -1
                        // Scans the whole list, so if an id appears twice the last match wins;
                        // with no match position stays -1 and nothing changes.
                        for (item in 0..recommendAdapter!!.data.size - 1) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[item] as JSONObject).getInt("id")) {
                                position = item
                            }
                        }
                        if (position != -1) {
                            recommendAdapter!!.removeItem(position)
                            recommendAdapter!!.notifyItemChangedWrapper(position)
                        }
                    }
                    2 -> {
                        var position: Int = -1
                        for (item in 0..recommendAdapter!!.data.size - 1) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[item] as JSONObject).getInt("id")) {
                                position = item
                            }
                        }
                        // Like state and count are taken directly from the broadcast, so the
                        // sender's numbers overwrite the local ones.
                        if (position != -1) {
                            (recommendAdapter!!.data[position] as JSONObject).put(
                                "zan_status",
                                intent.getIntExtra("isLikes", 0)
                            )
                            (recommendAdapter!!.data[position] as JSONObject).put(
                                "zan_num",
                                intent.getIntExtra("likesNum", 0)
                            )
                            recommendAdapter!!.notifyItemChangedWrapper(position)
                        }
                    }
                    3 -> {
                        var position: Int = -1
                        for (item in 0..recommendAdapter!!.data.size - 1) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[item] as JSONObject).getInt("id")) {
                                position = item
                            }
                        }
                        // Adds one to the local comment count; optInt gives 0 when the key is
                        // missing, so the first increment stores 1.
                        if (position != -1) {
                            (recommendAdapter!!.data[position] as JSONObject).put(
                                "comment_num",
                                (recommendAdapter!!.data[position] as JSONObject).optInt("comment_num") + 1
                            )
                            recommendAdapter!!.notifyItemChangedWrapper(position)
                        }
                    }
                    4 -> {//关注或取关
                        for (item in 0..recommendAdapter!!.data.size - 1) {
                            // Matches on the poster's uid, so every post by that user gets the new
                            // follow status, and the whole list is redrawn.
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[item] as JSONObject).getInt("uid")) {
                                (recommendAdapter!!.data[item] as JSONObject).put(
                                    "status",
                                    intent.getIntExtra("isInterest", 0)
                                )
                            }
                        }
                        recommendAdapter!!.notifyDataSetChangedWrapper()
                    }
                    5 -> {//评论数变化
                        var position: Int = -1
                        for (item in 0..recommendAdapter!!.data.size - 1) {
                            if (intent.getIntExtra("id", 0) == (recommendAdapter!!.data[item] as JSONObject).getInt("id")) {
                                position = item
                            }
                        }
                        if (position != -1) {
                            (recommendAdapter!!.data[position] as JSONObject).put(
                                "comment_num",
                                intent.getIntExtra("commentNum", 0)
                            )
                            recommendAdapter!!.notifyItemChangedWrapper(position)
                        }
                    }
                    10 -> {
                        // Only sets the flag; the list reloads in the next onResume.
                        isResume = true
                    }
                    12 -> {
                        // Unregisters this receiver, so no further broadcasts reach this fragment.
                        yichu()
                    }
                    // Type 99 is accepted and deliberately does nothing.
                    99 -> {
                    }
                    // Builds an item for a post just created by the current user from the
                    // broadcast extras and Apps.userInfo, starting with no likes.
                    0 -> {//在本地列表中添加此条动态
                        val jsonArray = ArrayList<JSONObject>()
                        val json: JSONObject = JSONObject()
                        json.put("id", intent.getIntExtra("id", 0))
                        json.put("uid", uid.toInt())
                        json.put("name", Apps.userInfo.getString("nickName"))
                        json.put("head_icon", Apps.userInfo.getString("avatar"))
                        json.put("zan_num", 0)
                        json.put("zan_status", 0)
                        json.put("content", intent.getStringExtra("dynamicDes"))
                        json.put("video", intent.getStringExtra("video"))
                        if (intent.getStringExtra("dynamicImgs") == "") {
                            json.put("imgStr", "")
                        } else {
                            // As in setInfo, only the first comma-separated image is kept as the
                            // cover.
                            if (intent.getStringExtra("dynamicImgs")!!.contains(",")) {
                                val array: List<String>? =
                                    intent.getStringExtra("dynamicImgs")!!.split(",")
                                json.put("imgStr", array!![0])
                            } else {
                                json.put("imgStr", intent.getStringExtra("dynamicImgs"))
                            }

                        }
                        jsonArray.add(json)
                        // On an empty list the new post becomes the only item and the empty layout
                        // is hidden; otherwise it is added after the items already loaded.
                        if (recommendAdapter!!.data.size == 0) {
                            recommendAdapter!!.setData(jsonArray)
                            view!!.findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                            view!!.findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
                        } else {
                            recommendAdapter!!.addMoreData(jsonArray)
                        }
                    }
                }
            }
        }
    }

    /**
     * 注销广播
     */
    fun yichu() {
        activity!!.unregisterReceiver(broadcastReceiver)
        // Cleared right away so onDestroyView does not try to unregister a second time.
        isRegistered = false
    }

    override fun onDestroyView() {
        // Skipped when a type 12 broadcast has already unregistered the receiver.
        if (isRegistered) {
            yichu()
        }
        super.onDestroyView()
    }

    /**
     * Formats the date with the given SimpleDateFormat pattern in the default locale, building a
     * new formatter on each call.
     */
    fun getTime(date: Date, key: String): String {
        val sdf = SimpleDateFormat(key)
        return sdf.format(date)
    }
}
