/*
 * Shows a paged list of past prayer events in a RecyclerView, with the host PrayerListAct's
 * SmartRefreshLayout handling pull-to-refresh and load-more while this fragment's own
 * refreshLayout1 is switched off. initView wires the refresh listeners and builds the adapter, and
 * initData resets pageNum to 1 and calls loadInfo. A successful response goes to setInfo, which
 * copies selected fields of each record and either replaces the list (page 1) or appends to it. A
 * failed response goes to onLoadFailed, which rolls back the page counter. Tapping a row's
 * tvDelete view opens PrayerDetailAct with that row's id.
 */
package com.velvaro.yunshanwu.miaoli.marketing.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerDetailAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerListAct
import com.velvaro.yunshanwu.miaoli.marketing.adapter.PrayerPastAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import org.json.JSONArray
import org.json.JSONObject

class PrayerPastFragment : ProFragment() {
    /**
     * Current page, counted from 1. Load-more increments it before the request, and onLoadFailed
     * decrements it again, so it names the last page that was kept.
     */
    var pageNum = 1
    private var mAdapter: PrayerPastAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_prayer
    }

    override fun initListener() {}
    override fun processLogic(savedInstanceState: Bundle?) {}
    override fun initView() {
        initRefreshLayout()
        initAdapter()
    }

    override fun initData() {
        pageNum = 1
        loadInfo()
    }

    private fun initRefreshLayout() {
        // Both gestures are off on this layout because the activity's refreshLayout drives paging.
        // The cast requires the host to be a PrayerListAct, or it throws.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout1).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout1).setEnableLoadMore(false)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout ->
            pageNum = 1
            loadInfo()
        }
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { refreshLayout ->
            pageNum++
            loadInfo()
        }
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // Page size 20 must match the 20 in setInfo, which uses it to detect the last page.
        params.put("pageSize", 20)
        params.put("prayerStatus", 2)
        onGetRequestAction(HttpUrls.PRAYER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj is forced non-null. Only a body code of 200 counts as success, and any
                // other code takes the failure path.
                if (resObj!!.optInt("code") == 200) {
                    val jsonObject: JSONObject = resObj.getJSONObject("data")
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
        // Undoes the load-more increment so the next load-more asks for the same page again. For
        // example, a failed page 3 sets pageNum back to 2, and the next load-more requests 3
        // again. Page 1 stays at 1.
        if (pageNum > 1) {
            pageNum--
        }
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    fun setInfo(data: JSONObject) {
        val jsonArray: JSONArray = data.getJSONArray("records")
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        // Any earlier no-more-data state is cleared first, and a short page marks the end again.
        // For example, 20 records leaves load-more enabled, while 7 records turns it off.
        if (jsonArray.length() < 20) {
            (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData() // 关闭上拉加载
        }
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh() // 关闭刷新
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        val list =
            ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            // Each row is rebuilt with only these fields. getInt and getString throw JSONException
            // if a key is missing, which aborts the whole page.
            val obj = JSONObject()
            obj.put("id", jsonArray.getJSONObject(i).getInt("id"))
            obj.put("templeName", jsonArray.getJSONObject(i).getString("templeName"))
            obj.put("title", jsonArray.getJSONObject(i).getString("title"))
            obj.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
            obj.put("enrollBeginDt", jsonArray.getJSONObject(i).getString("enrollBeginDt"))
            obj.put("enrollEndDt", jsonArray.getJSONObject(i).getString("enrollEndDt"))
            obj.put("prayerDt", jsonArray.getJSONObject(i).getString("prayerDt"))
            obj.put("prayerNum", jsonArray.getJSONObject(i).getString("prayerNum"))
            obj.put("prayerStatus", jsonArray.getJSONObject(i).getString("prayerStatus"))
            obj.put("isRemind", jsonArray.getJSONObject(i).getString("isRemind"))
            list.add(obj)
        }
        // Only page 1 replaces the data and toggles the empty view. Later pages are appended
        // without changing visibility.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size != 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_no_data).text = "暂无往期活动"
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    fun getMAdapter(): PrayerPastAdapter? {
        return mAdapter
    }

    fun setMAdapter(mAdapter: PrayerPastAdapter?) {
        this.mAdapter = mAdapter
    }

    fun initAdapter() {
        val manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        // setInfo and the click listener rely on mAdapter being set here, so this must run before
        // any response arrives.
        mAdapter = PrayerPastAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvDelete) {
                val bundle = Bundle()
                // The id is read from the adapter's current data at the clicked position and
                // passed to PrayerDetailAct under the key "id".
                bundle.putInt("id", getMAdapter()!!.data[position].getInt("id"))
                onIntent(PrayerDetailAct::class.java, bundle)
            }
        }
    }
}
