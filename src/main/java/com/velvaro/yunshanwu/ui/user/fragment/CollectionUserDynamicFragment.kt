/*
 * Shows a paged, two-column staggered grid of dynamic posts fetched with type 4, and maps each
 * server record into the JSONObject shape that RecommendAdapter reads. Paging is driven by
 * pageNum: initData, refreshTop and the host's refresh button reset it to 1, loadMore increments
 * it, and a failed load rolls it back. The SmartRefreshLayout that must be finished lives outside
 * this fragment: in UserHomeAct when the parent CollectionFragment has status 1, otherwise in the
 * view of the grandparent UserFragment. Item taps open a detail screen or a user home, or toggle a
 * like, while a receiver registered in initView and unregistered in onDestroy patches the list for
 * added, deleted, re-liked and unfavorited posts.
 */
package com.velvaro.yunshanwu.ui.user.fragment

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

class CollectionUserDynamicFragment : ProFragment() {
    var recommendAdapter: RecommendAdapter? = null
    /**
     * likeFromId and likeFromType form the like request body. setLike is only reached after a tap
     * sets likeFromType to 1, so the initial 4 is never sent.
     */
    var likeFromId = 0
    var likeFromType = 4
    /**
     * Index of the last tapped item; setLike copies it, so a later tap cannot change which row the
     * like response refreshes.
     */
    var position = 0
    /**
     * One-based page number sent with a fixed pageSize of 10.
     */
    var pageNum = 1
    /**
     * Holds only the most recently mapped page, not the whole adapter content; setInfo replaces it
     * on each response.
     */
    var list1: ArrayList<JSONObject> = ArrayList()

    override fun initView() {
        initRecyclerView()

        //接收广播
        val intentFilter = IntentFilter()
        // The sender must use this exact action string. RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out, and because registration is on the activity, onDestroy must
        // unregister from the same activity.
        intentFilter.addAction("refreshCollectionDynamicListView")
        requireActivity().registerReceiver(
            broadcastReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun initData() {
        pageNum = 1
        loadInfoAction()
    }

    fun loadMore() {
        // Incremented before the request; onRequestFinish decrements it again if the page does not
        // load, so the same page is retried next time.
        pageNum++
        loadInfoAction()
    }

    fun refreshTop() {
        pageNum = 1
        loadInfoAction()
    }

    fun initRecyclerView() {
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // The layout manager is attached before the adapter so the grid has its two spans when the
        // first rows bind.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            staggeredGridLayoutManager
        recommendAdapter =
            RecommendAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = recommendAdapter
        // Branches on the tapped child view: ll_item1 opens the post, fl_message_attention opens
        // the author's home and ll_zan toggles a like.
        recommendAdapter!!.setOnItemChildClickListener { _, view, position ->
            val detailsInfo = recommendAdapter!!.data[position] as JSONObject
            this.position = position
            if (view.id == R.id.ll_item1) {
                this.position = position
                // An empty video string selects the image detail screen, anything else the video
                // screen; both are started with request code 8888.
                if (detailsInfo.getString("video").isEmpty()) {
                    val params = Bundle()
                    params.putInt("id", detailsInfo.getInt("id"))
                    params.putInt("commentId", 0)
                    onIntentForResult(FindDetailImageAct::class.java, params, 8888)
                } else {
                    val params = Bundle()
                    params.putInt("id", detailsInfo.getInt("id"))
                    params.putInt("commentId", 0)
                    params.putInt("type", 4)
                    params.putInt("topicId", 0)
                    params.putInt("userId", uid.toInt())
                    params.putInt("dynamicFromType", 0)
                    params.putInt("dynamicFromId", 0)
                    params.putString("keyword", "")
                    onIntentForResult(FindDetailVideoAct::class.java, params, 8888)
                }
            } else if (view.id == R.id.fl_message_attention) {
                // The author id is stored in Apps.uid as well as passed as the uid extra, so
                // UserHomeAct can read it either way.
                Apps.uid = detailsInfo.getInt("uid")
                val intent = Intent(activity, UserHomeAct::class.java)
                intent.putExtra("uid", detailsInfo.getInt("uid"))
                startActivityForResult(intent, 9999)
            } else if (view.id == R.id.ll_zan) {
                // An empty token means no logged-in user, so the login screen opens and no like
                // request is sent.
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                this.position = position
                likeFromId = detailsInfo.getInt("id")
                likeFromType = 1
                setLike(detailsInfo)
            }
        }
    }

    private fun setLike(detailsInfo: JSONObject) {
        // Captured now because the callback runs later, when position may already point at another
        // tapped item.
        val likePosition = position
        val params: MutableMap<String, Any> = HashMap()
        params["likeFromId"] = likeFromId
        params["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The row is only toggled locally after a 200 response. zan_num arrives from
                // setInfo as a string and is written back as an Int; getString returns either as
                // text, so toInt works on repeated taps, e.g. "5" with zan_status 0 becomes status
                // 1 and count 6, and a second tap gives 0 and 5.
                if (resObj!!.optInt("code") == 200) {
                    val zanNum = detailsInfo.getString("zan_num").toInt()
                    if (detailsInfo.getInt("zan_status") == 0) {
                        detailsInfo.put("zan_status", 1)
                        detailsInfo.put("zan_num", zanNum + 1)
                    } else {
                        detailsInfo.put("zan_status", 0)
                        detailsInfo.put("zan_num", zanNum - 1)
                    }
                    // The "notify" payload lets the adapter rebind the changed row partially
                    // instead of fully.
                    recommendAdapter!!.notifyItemChanged(likePosition, "notify")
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
        params.put("type", 4)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.USER_DYNAMIC_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    loaded = true
                    setInfo(resObj.optJSONObject("data")!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    // Failed requests roll pageNum back, e.g. a failed load of page 3 returns it
                    // to 2 so the next loadMore asks for 3 again; page 1 never goes below 1.
                    if (pageNum > 1) pageNum--
                    val refreshLayout = if ((parentFragment as CollectionFragment).status == 1) {
                        (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    } else {
                        ((parentFragment as CollectionFragment).parentFragment as UserFragment).requireView()
                            .findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    }
                    // Passing false stops both the refresh and the load-more indicators and marks
                    // the attempt as failed.
                    refreshLayout.finishRefresh(false)
                    refreshLayout.finishLoadMore(false)
                }
            }
        })
    }

    fun setInfo(data: JSONObject) {
        // A fresh list per response, so addMoreData receives only this page's records.
        list1 = ArrayList()
        val jsonArray = data.getJSONArray("records")

        if ((parentFragment as CollectionFragment).status == 1) {
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(
                R.id.refreshLayout
            ).finishRefresh()
            // Fewer than the 10 requested records means the last page, so further loading is
            // disabled. A final page of exactly 10 keeps loading enabled and needs one more
            // request that returns fewer.
            if (jsonArray.length() < 10) {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(
                    R.id.refreshLayout
                ).finishLoadMoreWithNoMoreData()
            } else {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(
                    R.id.refreshLayout
                ).finishLoadMore()
            }
        } else {
            ((parentFragment as CollectionFragment).parentFragment as UserFragment).requireView()
                .findViewById<SmartRefreshLayout>(
                    R.id.refreshLayout
                ).finishRefresh()
            if (jsonArray.length() < 10) {
                ((parentFragment as CollectionFragment).parentFragment as UserFragment).requireView()
                    .findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    ).finishLoadMoreWithNoMoreData()
            } else {
                ((parentFragment as CollectionFragment).parentFragment as UserFragment).requireView()
                    .findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    ).finishLoadMore()
            }
        }

        // Renames server fields to the keys the adapter and the click handler read (userId to uid,
        // likesNum to zan_num, isLikes to zan_status, dynamicVod to video). getInt and getString
        // throw JSONException when a key is absent.
        for (i in 0 until jsonArray.length()) {
            val jsonObject = JSONObject()
            val imgArray = JSONArray()
            jsonObject.put("id", jsonArray.getJSONObject(i).getInt("id"))
            jsonObject.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
            jsonObject.put("name", jsonArray.getJSONObject(i).getString("nickName"))
            jsonObject.put("head_icon", jsonArray.getJSONObject(i).getString("avatar"))
            jsonObject.put("title", jsonArray.getJSONObject(i).getString("title"))
            jsonObject.put("zan_num", jsonArray.getJSONObject(i).getString("likesNum"))
            jsonObject.put("zan_status", jsonArray.getJSONObject(i).getInt("isLikes"))
            jsonObject.put("video", jsonArray.getJSONObject(i).getString("dynamicVod"))
            jsonObject.put("dynamicVodParam", jsonArray.getJSONObject(i).getString("dynamicVodParam"))
            jsonObject.put("content", jsonArray.getJSONObject(i).getString("dynamicDes"))
            // Only the first image becomes the cover, e.g. "a.jpg,b.jpg" gives imgStr "a.jpg";
            // without a comma the whole string is used, even when empty, and imgArray stays empty
            // here.
            val string = jsonArray.getJSONObject(i).getString("dynamicImgs")
            if (string.contains(",")) {
                val split = string.split(",")
                jsonObject.put("imgStr", split[0])
            } else {
                jsonObject.put("imgStr", string)
            }
            jsonObject.put("imgArray", imgArray)

            list1.add(jsonObject)
        }
        // The first page replaces the data and switches between the empty layout and the list.
        // Later pages are appended and leave visibility as it was.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list1)
            if (list1.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
            }
        } else {
            recommendAdapter!!.addMoreData(list1)
        }
    }

    //广播
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (recommendAdapter != null) {
                // A broadcast without a type extra yields -1 and matches no branch; nothing
                // happens before the adapter exists.
                when (intent.getIntExtra("type", -1)) {
                    //新增动态
                    0 -> {
                        // The new post is built from the current user's profile in Apps.userInfo
                        // and appended as a single-item list.
                        val list = ArrayList<JSONObject>()
                        val jsonObject = JSONObject()
                        val imgArray = JSONArray()
                        jsonObject.put("id", intent.getIntExtra("id", 0))
                        jsonObject.put("isFollow", 0)
                        jsonObject.put("uid", uid.toInt())
                        jsonObject.put("name", Apps.userInfo.getString("nickName"))
                        jsonObject.put("head_icon", Apps.userInfo.getString("avatar"))
                        // A JSON null read with getString comes back as the text "null", so in
                        // that case the time label is left without a city.
                        if (Apps.userInfo.getString("loginCity") != "null") {
                            jsonObject.put(
                                "time",
                                "刚刚  " + Apps.userInfo.getString("loginCity")
                            )
                        } else {
                            jsonObject.put("time", "刚刚")
                        }
                        jsonObject.put("zan_num", 0)
                        jsonObject.put("comment_num", 0)
                        jsonObject.put("type", Apps.userInfo.getInt("identity"))
                        jsonObject.put(
                            "xunzhang",
                            Apps.userInfo.getString("levelLogoImg")
                        )
                        jsonObject.put("zan_status", 0)
                        jsonObject.put("status", 0)
                        jsonObject.put("content", intent.getStringExtra("dynamicDes"))
                        jsonObject.put("video", intent.getStringExtra("video"))
                        jsonObject.put("type", 0)
                        val images = intent.getStringExtra("dynamicImgs")
                        // Each comma-separated path is prefixed with Apps.imgIP, e.g. "a,b" gives
                        // [imgIP+"a", imgIP+"b"]; an empty string adds no images.
                        if (images != "") {
                            if (images!!.contains(",")) {
                                val split = images.split(",")
                                for (j in split.indices) {
                                    val imgStr: String = Apps.imgIP + split[j]
                                    imgArray.put(imgStr)
                                }
                            } else {
                                val imgStr: String = Apps.imgIP + images
                                imgArray.put(imgStr)
                            }
                        }
                        jsonObject.put("imgArray", imgArray)

                        list.add(jsonObject)

                        // An empty adapter may be showing the empty layout, so the list is made
                        // visible; otherwise the post is appended at the end.
                        if (recommendAdapter!!.data.size == 0) {
                            recommendAdapter!!.setData(list)
                            requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                                View.VISIBLE
                        } else {
                            recommendAdapter!!.addMoreData(list)
                        }
                    }
                    //删除动态
                    1 -> {
                        // This is a linear scan that keeps the last matching index. An empty
                        // adapter gives lastIndex -1 and skips the loop, so index stays -1 and
                        // nothing is touched.
                        val lastIndex = recommendAdapter!!.data.size - 1

                        var index = -1
                        if (lastIndex >= 0) {
                            for (i in 0..lastIndex) {
                                if (intent.getIntExtra("id", 0) ==
                                    (recommendAdapter!!.data[i] as JSONObject).getInt("id")
                                ) {
                                    index = i
                                }
                            }
                        }
                        if (index != -1) {
                            recommendAdapter!!.removeItem(index)
                            recommendAdapter!!.notifyItemChangedWrapper(index)
                        }
                    }
                    //点赞状态变化
                    2 -> {
                        // Same last-match scan as the delete branch. The broadcast's isLikes and
                        // likesNum overwrite zan_status and zan_num, with missing extras
                        // defaulting to 0.
                        val lastIndex = recommendAdapter!!.data.size - 1

                        var index = -1
                        if (lastIndex >= 0) {
                            for (i in 0..lastIndex) {
                                if (intent.getIntExtra("id", 0) ==
                                    (recommendAdapter!!.data[i] as JSONObject).getInt("id")
                                ) {
                                    index = i
                                }
                            }
                        }

                        if (index != -1) {
                            (recommendAdapter!!.data[index] as JSONObject).put(
                                "zan_status",
                                intent.getIntExtra("isLikes", 0)
                            )
                            (recommendAdapter!!.data[index] as JSONObject).put(
                                "zan_num",
                                intent.getIntExtra("likesNum", 0)
                            )
                            recommendAdapter!!.notifyItemChangedWrapper(index)
                        }
                    }
                    //收藏状态变化
                    12 -> {
                        val lastIndex = recommendAdapter!!.data.size - 1

                        var index = -1
                        if (lastIndex >= 0) {
                            for (i in 0..lastIndex) {
                                if (intent.getIntExtra("id", 0) ==
                                    (recommendAdapter!!.data[i] as JSONObject).getInt("id")
                                ) {
                                    index = i
                                }
                            }
                        }

                        // The row is removed only when isFavorites is 0, meaning the post is no
                        // longer collected; a post that becomes favorited again is not added back
                        // here.
                        if (index != -1 && intent.getIntExtra("isFavorites", 0) == 0) {
                            recommendAdapter!!.removeItem(index)
                            recommendAdapter!!.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs with the registration in initView on the same activity, so the receiver does not
     * outlive this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        //注销广播
        requireActivity().unregisterReceiver(broadcastReceiver)
    }

    override fun getLayoutId(): Int {
        // The layout must provide recyclerView, base_empty_layout and the views the item listener
        // checks.
        return R.layout.fragment_list
    }

    /**
     * Left empty because initView, initListener and initData do all of the setup.
     */
    override fun processLogic(savedInstanceState: Bundle?) {}
}
