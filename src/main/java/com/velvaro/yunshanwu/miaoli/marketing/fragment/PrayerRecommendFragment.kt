/*
 * Shows a paged list of prayer activities that it loads from PRAYER_LIST_URL, using the host
 * PrayerListAct's refresh layout for pull gestures. A pull to refresh resets pageNum to 1, and
 * load-more raises it by one; either one then calls loadInfo. A successful response goes to
 * setInfo, which replaces the adapter data on page 1 and appends it on later pages, while
 * onLoadFailed undoes the page step. initView must run before any response arrives, because
 * setInfo and the click handler dereference mAdapter with !!.
 */
package com.velvaro.yunshanwu.miaoli.marketing.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerDetailAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerListAct
import com.velvaro.yunshanwu.miaoli.marketing.adapter.PrayerRecommendAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import org.json.JSONArray
import org.json.JSONObject

class PrayerRecommendFragment : ProFragment() {
    var mAdapter: PrayerRecommendAdapter? = null
    /**
     * One-based page counter shared by both refresh listeners, loadInfo, onLoadFailed and setInfo.
     */
    var pageNum = 1

    override fun initView() {
        initRefreshLayout()
        initAdapter()
    }

    override fun initData() {
        pageNum = 1
        loadInfo()
    }

    private fun initRefreshLayout() {
        // The fragment's own layout is turned off for both gestures, so pull and load-more are
        // handled only by the activity's layout.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout1).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout1).setEnableLoadMore(false)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(true)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableRefresh(true)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { v: RefreshLayout ->
                pageNum = 1
                loadInfo()
            }
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener { v: RefreshLayout ->
                pageNum++
                loadInfo()
            }
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // Keep this page size equal to the 20 checked in setInfo, which decides whether a further
        // page exists.
        params.put("pageSize", 20)
        params.put("prayerStatus", 1)
        onGetRequestAction(
            HttpUrls.PRAYER_LIST_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // Only a code of 200 counts as success; any other code is handled like a
                    // network error.
                    if (resObj!!.optInt("code") == 200) {
                        val jsonObject = resObj.getJSONObject("data")
                        setInfo(jsonObject)
                    } else {
                        onLoadFailed()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    onLoadFailed()
                }

                override fun onRequestFinish() {}
            })
    }

    private fun onLoadFailed() {
        // Rolls back a failed load-more so the next attempt asks for the same page. For example,
        // page 2 is shown, load-more sets 3, and on failure it returns to 2. A failed refresh
        // stays at 1.
        if (pageNum > 1) pageNum--
        val layout = (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Both indicators are stopped because this path cannot tell whether a refresh or a
        // load-more started it.
        layout.finishRefresh()
        layout.finishLoadMore()
    }

    fun setInfo(data: JSONObject) {
        // resetNoMoreData runs first, so a refresh after reaching the end turns load-more back on.
        val jsonArray: JSONArray = data.getJSONArray("records")
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .resetNoMoreData()
        // A short page marks the end; 13 records stop further loading. A final page of exactly 20
        // leaves load-more on, and the next request then returns an empty page.
        if (jsonArray.length() < 20) {
            //没有更多数据了
            (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
        }
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .finishRefresh()
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .finishLoadMore()
        // Copies only the listed fields into new objects, all of them except id as strings. getInt
        // and getString throw JSONException if a record lacks any of these fields.
        val mDatas = ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            val obj = JSONObject()
            obj.put("id", jsonArray.getJSONObject(i).getInt("id"))
            obj.put("templeName", jsonArray.getJSONObject(i).getString("templeName"))
            obj.put("title", jsonArray.getJSONObject(i).getString("title"))
            obj.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
            obj.put("enrollBeginDt", jsonArray.getJSONObject(i).getString("enrollBeginDt"))
            obj.put("enrollEndDt", jsonArray.getJSONObject(i).getString("enrollEndDt"))
            obj.put("prayerDt", jsonArray.getJSONObject(i).getString("prayerDt"))
            obj.put("prayerNum", jsonArray.getJSONObject(i).getString("prayerNum"))
            Log.e("eeee", "setInfo: " + jsonArray.getJSONObject(i).getString("prayerNum"))
            obj.put("prayerStatus", jsonArray.getJSONObject(i).getString("prayerStatus"))
            obj.put("isRemind", jsonArray.getJSONObject(i).getString("isRemind"))
            mDatas.add(obj)
        }
        // Page 1 replaces the list and toggles the empty view; later pages only append, so an
        // empty later page leaves the list unchanged.
        if (pageNum == 1) {
            mAdapter!!.setData(mDatas)
            if (mDatas.size == 0) {
                // "暂无活动" (no activities) is shown in place of the list when the first page has no
                // records.
                requireView().findViewById<TextView>(R.id.tv_no_data).setText("暂无活动")
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).setVisibility(View.VISIBLE)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout)
                    .setVisibility(View.GONE)
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setVisibility(View.VISIBLE)
            }
        } else {
            mAdapter!!.addMoreData(mDatas)
        }
    }

    fun initAdapter() {
        val manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(manager)
        mAdapter = PrayerRecommendAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setAdapter(mAdapter)
        // Only clicks on the tvDelete child act: they open PrayerDetailAct with the record's id
        // under the key "id".
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            if (view.id == R.id.tvDelete) {
                val bundle = Bundle()
                bundle.putInt("id", mAdapter!!.data[position].getInt("id"))
                onIntent(PrayerDetailAct::class.java, bundle)
            }
        }
    }

    override fun getLayoutId(): Int {
        // The layout must contain refreshLayout1, recyclerView, tv_no_data and base_empty_layout,
        // which this fragment looks up by id.
        return R.layout.fragment_prayer
    }

    override fun initListener() {}

    override fun processLogic(savedInstanceState: Bundle?) {}
}
