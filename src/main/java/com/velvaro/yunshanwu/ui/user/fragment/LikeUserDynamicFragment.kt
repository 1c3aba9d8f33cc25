/*
 * Shows a two-column staggered list of dynamics fetched ten per page from USER_DYNAMIC_URL with
 * type 3, and keeps it in step with like actions. initData, refreshTop and loadMore set pageNum
 * and call loadInfoAction; on code 200, setInfo reshapes the records into the adapter's JSON keys,
 * replaces or appends them, and closes a SmartRefreshLayout. That layout lives in the activity
 * when the parent UserLikeFragment's status is 1, and otherwise in the grandparent UserFragment's
 * view. Tapping a row opens a detail screen, and tapping like posts to SET_LIKE_URL. A
 * "refreshUserDynamicListView" broadcast receiver, registered in initView and unregistered in
 * onDestroyView, removes or patches rows changed elsewhere.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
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
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class LikeUserDynamicFragment : ProFragment() {

    /**
     * Created in initRecyclerView; the receiver checks it for null because a broadcast can arrive
     * before it exists.
     */
    var recommendAdapter: RecommendAdapter? = null
    /**
     * Index of the last tapped row; setLike's success callback reads it after the request returns,
     * so another tap during the request changes which row is removed.
     */
    var position = 0
    /**
     * Sent as the like request's parameters; a like tap sets likeFromType to 1 before calling
     * setLike.
     */
    var likeFromId = 0
    var likeFromType = 4
    /**
     * One-based page index; the failure path in loadInfoAction never lets it drop below 1.
     */
    var pageNum = 1
    /**
     * Rebuilt on every setInfo call, so it only ever holds the latest page, not the whole list.
     */
    var list1 = ArrayList<JSONObject>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_list
    }

    override fun initView() {
        initRecyclerView()
        val intentFilter = IntentFilter("refreshUserDynamicListView")
        // Each registration here must be matched by the unregisterReceiver in onDestroyView, or
        // the receiver leaks and keeps touching a dead adapter.
        activity!!.registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun initData() {
        pageNum = 1
        loadInfoAction()
    }

    override fun initListener() {
        (activity as ProAct?)!!.iv_refresh_view.setOnClickListener { refreshTop() }
    }

    fun refreshTop() {
        pageNum = 1
        loadInfoAction()
    }

    fun loadMore() {
        // The page is advanced before the request; if the load fails, onRequestFinish steps it
        // back so the next loadMore asks for the same page again.
        ++pageNum
        loadInfoAction()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        activity?.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    private fun findRefreshLayout(): SmartRefreshLayout? {
        // Both branches cast parentFragment to UserLikeFragment, so this fragment throws a
        // ClassCastException if hosted anywhere else.
        return if ((parentFragment as UserLikeFragment).status == 1) {
            activity?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        } else {
            ((parentFragment as UserLikeFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recommendAdapter = RecommendAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = recommendAdapter
        // The position argument shadows the field, so the field is assigned explicitly on each
        // tap.
        recommendAdapter!!.setOnItemChildClickListener { _: ViewGroup, view: View, position: Int ->
            val jsonObject = recommendAdapter!!.data[position] as JSONObject
            this.position = position
            if (view.id == R.id.ll_item1) {
                this.position = position
                // An empty video field routes to the image detail screen; anything else opens the
                // video screen with extra context. Both use request code 8888.
                if (jsonObject.getString("video") == "") {
                    val bundle = Bundle()
                    bundle.putInt("id", jsonObject.getInt("id"))
                    bundle.putInt("commentId", 0)
                    onIntentForResult(FindDetailImageAct::class.java, bundle, 8888)
                } else {
                    val bundle = Bundle()
                    bundle.putInt("id", jsonObject.getInt("id"))
                    bundle.putInt("commentId", 0)
                    bundle.putInt("type", 3)

                    bundle.putInt("topicId", 0)
                    // Integer.parseInt throws NumberFormatException if uid is not numeric.
                    bundle.putInt("userId", Integer.parseInt(uid))
                    bundle.putInt("dynamicFromType", 0)
                    bundle.putInt("dynamicFromId", 0)
                    bundle.putString("keyword", "")
                    onIntentForResult(FindDetailVideoAct::class.java, bundle, 8888)
                }
            } else if (view.id == R.id.ll_zan) {
                // Without a token the like is not sent and the login screen opens instead.
                if (token != "") {
                    this.position = position
                    likeFromId = jsonObject.getInt("id")
                    likeFromType = 1
                    setLike()
                } else {
                    onIntent(LoginActivity::class.java)
                }
            }
        }
    }

    private fun setLike() {
        val params: MutableMap<String, Any> = HashMap()
        params["likeFromId"] = likeFromId
        params["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 drops the tapped row; any other code, and onRequestError, leave
                // the list unchanged.
                if (resObj!!.optInt("code") == 200) {
                    recommendAdapter!!.removeItem(position)
                    recommendAdapter!!.notifyItemChanged(position)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        params.put("type", 3)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.USER_DYNAMIC_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    // Example: loadMore moves pageNum from 2 to 3 and the request fails, so
                    // pageNum returns to 2. Both finish calls run because nothing records whether
                    // a pull-to-refresh or a load-more started the request.
                    if (pageNum > 1) --pageNum
                    findRefreshLayout()?.finishRefresh(false)
                    findRefreshLayout()?.finishLoadMore(false)
                }
            }
        })
    }

    /**
     * The intent's type selects the action: 1 removes the row with the matching id; 2 removes it
     * or updates its like data. Other types are ignored.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (recommendAdapter != null) {
                when (intent.getIntExtra("type", -1)) {
                    1 -> {
                        var index = -1
                        // Scans every row and keeps the last match; index stays -1 when the id is
                        // not in the list, so nothing changes.
                        for (i in 0..recommendAdapter!!.data.size - 1) {
                            val id = intent.getIntExtra("id", 0)
                            if (id == (recommendAdapter!!.data[i] as JSONObject).getInt("id")) {
                                index = i
                            }
                        }
                        if (index != -1) {
                            recommendAdapter!!.removeItem(index)
                            recommendAdapter!!.notifyItemChanged(index)
                        }
                    }
                    2 -> {
                        var index = -1
                        for (i in 0..recommendAdapter!!.data.size - 1) {
                            val id = intent.getIntExtra("id", 0)
                            if (id == (recommendAdapter!!.data[i] as JSONObject).getInt("id")) {
                                index = i
                            }
                        }
                        if (index != -1) {
                            val isLikes = intent.getIntExtra("isLikes", 0)
                            // An isLikes of 0 removes the row; any other value copies isLikes and
                            // likesNum into zan_status and zan_num, then redraws only that row.
                            if (isLikes == 0) {
                                recommendAdapter!!.removeItem(index)
                                recommendAdapter!!.notifyItemChanged(index)
                            } else {
                                (recommendAdapter!!.data[index] as JSONObject).put(
                                    "zan_status",
                                    intent.getIntExtra("isLikes", 0)
                                )
                                (recommendAdapter!!.data[index] as JSONObject).put(
                                    "zan_num",
                                    intent.getIntExtra("likesNum", 0)
                                )

                                recommendAdapter!!.notifyItemChanged(index)
                            }
                        }
                    }
                }

            }
        }
    }



    /**
     * Finishes the refresh first, then maps and shows the records. A page shorter than 10 closes
     * load-more with no more data. Example: 7 records disable further loading, while 10 allow
     * another request even if the next page turns out empty.
     */
    fun setInfo(data: JSONObject) {
        list1 = ArrayList()
        val jsonArray = data.getJSONArray("records")
        val status = (parentFragment as UserLikeFragment).status
        if (status == 1) {
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if (jsonArray.length() < 10) {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        } else {
            ((parentFragment as UserLikeFragment).parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if (jsonArray.length() < 10) {
                ((parentFragment as UserLikeFragment).parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                ((parentFragment as UserLikeFragment).parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }
        // Renames server fields to the keys RecommendAdapter reads, such as userId to uid,
        // nickName to name and likesNum to zan_num. zan_num is stored as a string, and any missing
        // field throws a JSONException.
        for (i in 0 until jsonArray.length()) {
            val json = JSONObject()
            val array = JSONArray()
            json.put("id", jsonArray.getJSONObject(i).getInt("id"))
            json.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
            json.put("name", jsonArray.getJSONObject(i).getString("nickName"))
            json.put("head_icon", jsonArray.getJSONObject(i).getString("avatar"))
            json.put("title", jsonArray.getJSONObject(i).getString("title"))
            json.put("zan_num", jsonArray.getJSONObject(i).getString("likesNum"))
            json.put("zan_status", jsonArray.getJSONObject(i).getInt("isLikes"))
            json.put("video", jsonArray.getJSONObject(i).getString("dynamicVod"))
            json.put("content", jsonArray.getJSONObject(i).getString("dynamicDes"))
            json.put("dynamicVodParam", jsonArray.getJSONObject(i).getString("dynamicVodParam"))
            val imgs = jsonArray.getJSONObject(i).getString("dynamicImgs")
            // Only the first image of a comma-separated list becomes the cover. Example:
            // "a.jpg,b.jpg" gives imgStr "a.jpg". imgArray is always left empty.
            if (imgs.contains(",")) {
                val split = imgs.split(",").toTypedArray()
                json.put("imgStr", split[0])
            } else {
                json.put("imgStr", imgs)
            }
            json.put("imgArray", array)
            list1.add(json)
        }
        // Page 1 replaces the data and swaps between the empty layout and the list; later pages
        // only append, so the empty view is never shown for them.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list1)
            if (list1.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        } else {
            recommendAdapter!!.addMoreData(list1)
        }

    }

    /**
     * Builds a new SimpleDateFormat with the default locale on each call; key is the pattern, and
     * an invalid pattern throws IllegalArgumentException.
     */
    fun getTime(date: Date, key: String): String {
        val format = SimpleDateFormat(key)
        return format.format(date)
    }

}
