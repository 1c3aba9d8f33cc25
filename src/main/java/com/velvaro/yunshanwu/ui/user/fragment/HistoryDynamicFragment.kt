/*
 * Shows a paged list of browsing history items inside a pull-to-refresh layout, requesting ten
 * items of type 3 per page from a dynamic endpoint. initView sets up the refresh layout and list,
 * then loads page 1. Pull-to-refresh resets pageNum to 1 and load-more raises it before calling
 * loadInfoAction. A code-200 response goes through setInfo, which reshapes each record, tags it
 * with a day bucket, and either replaces or appends adapter data depending on pageNum. Otherwise
 * onRequestFinish stops the indicators and steps pageNum back.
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
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.HistoryDynamicAdapter
import com.velvaro.yunshanwu.utils.TimeUtils
import java.text.SimpleDateFormat
import org.json.JSONException
import org.json.JSONObject

class HistoryDynamicFragment : ProFragment() {
    var recommendAdapter: HistoryDynamicAdapter? = null
    /**
     * One-based page number for the next request, shared by refresh, load-more and the reload
     * icon.
     */
    var pageNum = 1
    val list = ArrayList<JSONObject>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        pageNum = 1
        loadInfoAction()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            // Reloads whatever page pageNum currently holds, not page 1; the host activity must be
            // a ProAct or the cast throws.
            loadInfoAction()
        }
    }

    override fun initData() {}
    override fun processLogic(savedInstanceState: Bundle?) {}
    override fun onResume() {
        super.onResume()
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                pageNum = 1
                loadInfoAction()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Raised before the request; onRequestFinish lowers it again if this load does not
                // succeed.
                pageNum++
                loadInfoAction()
            }
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        recommendAdapter = HistoryDynamicAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(recommendAdapter)
        recommendAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item: JSONObject = recommendAdapter!!.getData().get(position) as JSONObject
            // Only taps on itemLayout1 open the detail screen; other child clicks are ignored.
            if (view.id ==R.id.itemLayout1 ) {
                val bundle = Bundle()
                bundle.putInt("id", item.getInt("id"))
                bundle.putInt("isMai",1)
                onIntent(DynamicDetailAct::class.java, bundle)
            }
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        params.put("type", 3)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.TEMPLE_DYNAMIC_URL1, params, object : IRequestCallback {
            @Throws(JSONException::class)
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Stops the refresh spinner for any code that reaches onRequestSuccess, not just
                // 200.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
                if (code == 200) {
                    // Setting this stops onRequestFinish from rolling back pageNum or closing the
                    // indicators a second time.
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // For example, if load-more raised pageNum from 2 to 3 and the load failed, it
                    // returns to 2, so the next load-more asks for page 3 again; page 1 is never
                    // lowered.
                    if (pageNum > 1) pageNum--
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun setInfo(data: JSONObject) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .resetNoMoreData() //重置没有更多数据的状态
        val jsonArray = data.getJSONArray("records")
        // Fewer records than the page size of 10 marks the last page. For example, 7 records
        // disable further load-more, while the reset above lets a later refresh enable it again.
        if (jsonArray.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        // This local list shadows the field of the same name; only the local one reaches the
        // adapter.
        val list = java.util.ArrayList<JSONObject>()
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val item = JSONObject()
                // Each record is copied under the keys the adapter reads, such as templeLogoImg
                // becoming head_icon and readNumLabel becoming readNum. A missing key makes getInt
                // or getString throw JSONException.
                item.put("id", jsonArray.getJSONObject(i).getInt("id"))
                item.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
                item.put("templeName", jsonArray.getJSONObject(i).getString("templeName"))
                item.put("title", jsonArray.getJSONObject(i).getString("title"))
                item.put("createDt", "发布时间：" + jsonArray.getJSONObject(i).getString("createDt"))
                item.put("head_icon", jsonArray.getJSONObject(i).getString("templeLogoImg"))
                item.put("templeId", jsonArray.getJSONObject(i).getInt("templeId"))
                item.put("readNum", jsonArray.getJSONObject(i).getString("readNumLabel"))
                item.put("templeId", jsonArray.getJSONObject(i).getInt("templeId"))
                item.put("isHot", jsonArray.getJSONObject(i).getInt("isHot"))
                //浏览时间：1 今天，2 昨天，3 更早
                val browseDt = jsonArray.getJSONObject(i).getString("browseDt")
                // Both dates go through the same yyyy-MM-dd pattern, so only the calendar day
                // counts. The current time is passed as milliseconds divided by 1000.
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val browse = sdf.parse(browseDt)
                val current = sdf.parse(TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd"))
                // A gap of 0 gives type 1 and a gap of 1 gives type 2; any other gap gives type 3.
                if (TimeUtils.getGapCount(browse, current) == 0) {
                    item.put("type", 1)
                } else if (TimeUtils.getGapCount(browse, current) == 1) {
                    item.put("type", 2)
                } else {
                    item.put("type", 3)
                }
                list.add(item)
            }
        }
        // Page 1 replaces the adapter data and switches between the empty layout and the list.
        // Later pages only append, so an empty later page leaves the view unchanged.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list)
            if (list.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setVisibility(View.GONE)
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout)
                    .setVisibility(View.GONE)
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setVisibility(View.VISIBLE)
            }
        } else {
            recommendAdapter!!.addMoreData(list)
        }
    }
}
