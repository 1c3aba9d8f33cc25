/*
 * Shows a paged list of temple dynamics in a RecyclerView, fetched from the server ten records at
 * a time. initView sets up the list and loads the first page. refreshTop and loadMore change the
 * shared pageNum and then call loadInfoAction, which sends a GET request. On code 200, setInfo
 * stops the spinners, flattens the records and either replaces or appends the adapter data. The
 * SmartRefreshLayout being driven is found either in UserHomeAct or in the grandparent
 * UserFragment, depending on the parent UserLikeFragment's status.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.LikeTempleDynamicAdapter
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct

import org.json.JSONArray
import org.json.JSONObject

class LikeTempleFragment : ProFragment() {
    var recommendAdapter: LikeTempleDynamicAdapter? = null
    /**
     * One-based page index shared by the paging methods and the request callback; 1 means setInfo
     * replaces the data, and any larger value means it appends.
     */
    var pageNum = 1

    val list: ArrayList<JSONObject> = ArrayList()

    override fun initView() {
        initRecyclerView()
        loadInfoAction()
    }

    override fun initListener() {
        val activity = activity as ProAct
        // Reloads from page 1, so the result replaces the list.
        activity.iv_refresh_view.setOnClickListener {
            refreshTop()
        }
    }

    fun refreshTop() {
        pageNum = 1
        loadInfoAction()
    }

    fun loadMore() {
        // pageNum is advanced before the request; onRequestFinish in loadInfoAction moves it back
        // if that request fails.
        pageNum++
        loadInfoAction()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter is built around the same RecyclerView it is then attached to.
        recommendAdapter = LikeTempleDynamicAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = recommendAdapter

        // Only taps on itemLayout1 react; they open DynamicDetailAct with the record's id and
        // isMai set to 1. The item is read from the adapter data at the tapped position.
        recommendAdapter?.setOnItemChildClickListener { parent, view, position ->
            val item = recommendAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.itemLayout1 -> {
                    val bundle = Bundle()
                    bundle.putInt("id", item.getInt("id"))
                    bundle.putInt("isMai", 1)
                    onIntent(DynamicDetailAct::class.java, bundle)
                }

            }
        }
    }

    private fun loadInfoAction() {
        val httpParams = HttpParams()
        httpParams.put("pageNum", pageNum)
        // The page size of 10 matches the check in setInfo. A page with fewer than 10 records, say
        // 7, is treated as the last one.
        httpParams.put("pageSize", 10)
        httpParams.put("type", 4)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.TEMPLE_DYNAMIC_URL1, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Only code 200 updates the list; any other code leaves the list untouched and is
                // handled as a failure in onRequestFinish.
                if (code == 200) {
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                // The spinners are stopped here only when nothing was loaded, because setInfo
                // already stops them on success. Page 1 is never decremented, so pageNum stays at
                // least 1.
                if (!loaded) {
                    if (pageNum > 1) pageNum--
                    finishRefreshLayout()
                }
            }

        })
    }

    private fun finishRefreshLayout() {
        // The layout is resolved the same way setInfo does it. If the fragment sits in any other
        // hierarchy, these casts throw a ClassCastException.
        val refreshLayout = if ((parentFragment as UserLikeFragment).status == 1) {
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        } else {
            (((parentFragment as UserLikeFragment).parentFragment) as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                    R.id.refreshLayout)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    fun setInfo(data: JSONObject) {
        // getJSONArray throws a JSONException if the response data has no records array.
        val records: JSONArray = data.getJSONArray("records")
        val status: Int = (parentFragment as UserLikeFragment).status
        // Status 1: hosted in UserHomeAct; otherwise nested inside UserFragment
        if (status == 1) {
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            // Only a short page ends paging. A final page of exactly 10 records leaves load-more
            // open, so one more request follows and comes back empty.
            if (records.length() < 10) {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        } else {
            (((parentFragment as UserLikeFragment).parentFragment) as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                    R.id.refreshLayout).finishRefresh()
            if (records.length() < 10) {
                (((parentFragment as UserLikeFragment).parentFragment) as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                (((parentFragment as UserLikeFragment).parentFragment) as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout).finishLoadMore()
            }
        }
        // This local list shadows the field of the same name; only the local one is handed to the
        // adapter.
        val list = ArrayList<JSONObject>()
        val length = records.length()
        if (length > 0) {
            for (j in 0 until length) {
                val item = JSONObject()
                // Each record is copied into the keys the adapter reads: templeLogoImg becomes
                // head_icon, readNumLabel becomes readNum, and createDt gets a label prefix. Any
                // missing key makes the get call throw.
                item.put("id", records.getJSONObject(j).getInt("id"))
                item.put("logoImg", records.getJSONObject(j).getString("logoImg"))
                item.put("templeName", records.getJSONObject(j).getString("templeName"))
                item.put("title", records.getJSONObject(j).getString("title"))
                item.put("createDt", "发布时间：" + records.getJSONObject(j).getString("createDt"))
                item.put("head_icon", records.getJSONObject(j).getString("templeLogoImg"))
                item.put("templeId", records.getJSONObject(j).getInt("templeId"))
                item.put("readNum", records.getJSONObject(j).getString("readNumLabel"))
                item.put("templeId", records.getJSONObject(j).getInt("templeId"))
                item.put("isHot", records.getJSONObject(j).getInt("isHot"))
                list.add(item)
            }
        }
        // Only the first page swaps between the empty layout and the list. A later page that comes
        // back empty appends nothing and leaves the visible state as it was.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list)

            if (list.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        } else {
            recommendAdapter!!.addMoreData(list)
        }
    }
}
