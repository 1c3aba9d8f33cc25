/*
 * Shows the user's online ritual orders as a paged list, ten at a time, filtered by status tabs.
 * initView builds the tabs, the refresh layout and the recycler view. onResume, tab selection,
 * pull-to-refresh, load-more and the host activity's refresh button each reset or advance pageNum
 * and then call loadInfoAction. loadInfoAction records the orderStatus it asked for and drops any
 * reply that arrives after the selected tab has changed. setInfo flattens each accepted record
 * into a JSONObject, then replaces the adapter rows on page 1 or appends them on later pages.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.adapter.OnlineMarkAdapter
import com.velvaro.yunshanwu.ui.user.ui.OnlineOrderDetailAct
import com.velvaro.yunshanwu.ui.user.ui.ReceiptAct1
import org.json.JSONException
import org.json.JSONObject

class MarkOnlineFragment : ProFragment() {

    private val tabsName = arrayListOf("全部", "待结缘", "已预约", "已完成")
    var mAdapter: OnlineMarkAdapter? = null
    /**
     * Index of the row last opened for details, set by the item click handler.
     */
    var position = 0
    // -1 means no status filter
    var orderStatus = -1
    /**
     * 1-based page sent to the server. Load-more raises it before the request, and a failed
     * request lowers it again.
     */
    var pageNum = 1
    /**
     * Holds only the page parsed most recently, because setInfo rebuilds it on every reply. The
     * accumulated rows live in the adapter.
     */
    var list = ArrayList<JSONObject>()

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_list
    }

    override fun initView() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        setType()
        initRefreshLayout()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page one each time the fragment resumes, so a status changed on another
        // screen shows up here.
        pageNum = 1
        loadInfoAction()
    }

    override fun initData() {
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Tab indexes 0 to 3 map to orderStatus -1 to 2 through onTabSelected.
     */
    fun setType() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabRippleColor = null
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        for (i in tabsName.indices) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
                requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(tabsName[i])
            )
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The first tab shows all orders, so it maps to -1
                    orderStatus = tab.position - 1
                    pageNum = 1
                    // Clearing before the request keeps the previous tab's rows from showing while
                    // the new tab loads. This relies on initRecyclerView having created mAdapter.
                    mAdapter!!.clear()
                    loadInfoAction()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
    }

    private fun initRefreshLayout() {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
        mAdapter = OnlineMarkAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        // A tap on a child view whose id matches none of the cases does nothing.
        mAdapter!!.setOnItemChildClickListener { _: ViewGroup?, view: View, position: Int ->
            val mbundle = Bundle()
            val obj = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.linear_all, R.id.action, R.id.tv_fl -> {
                    // Qualified so it sets the fragment field rather than the lambda's position
                    // parameter.
                    this@MarkOnlineFragment.position = position
                    mbundle.putInt("id", obj.getInt("id"))
                    onIntent(OnlineOrderDetailAct::class.java, mbundle)
                }
                R.id.tv_print -> {
                    mbundle.putInt("id", obj.getInt("id"))
                    onIntent(ReceiptAct1::class.java, mbundle)
                }
            }
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        if (orderStatus != -1) {
            params.put("orderStatus", orderStatus)
        }
        // Snapshot of the filter at request time. If the user asks for status 0, then switches to
        // status 2 before the reply, 0 no longer equals 2 and the reply is ignored.
        val requestStatus = orderStatus
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.USER_RITUAL_MARK_URL1, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val repCode = resObj!!.optInt("code")
                // The refresh spinner stops on every successful callback, whatever the response
                // code.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (repCode == 200 && requestStatus == orderStatus) {
                    loaded = true
                    setInfo(resObj.optJSONObject("data")!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // Rollback example: a failed load-more from page 2 to page 3 puts pageNum back
                    // to 2, so the next load-more asks for page 3 again. It is skipped after a tab
                    // change, because that change already reset pageNum to 1.
                    if (requestStatus == orderStatus && pageNum > 1) {
                        pageNum--
                    }
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun setInfo(data: JSONObject) {
        // The no-more-data flag is cleared first, then set again when fewer records than the page
        // size of 10 arrive. For example, 7 records end paging; exactly 10 leave load-more enabled
        // even if nothing follows.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        if (jsonArray.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = arrayListOf()
        for (i in 0 until jsonArray.length()) {
            val json = JSONObject()
            // Keys read with getInt or getString throw JSONException when missing, which aborts
            // the whole page. Keys read with optString fall back to an empty string.
            json.put("id", jsonArray.optJSONObject(i).getInt("id"))
            json.put("time", jsonArray.optJSONObject(i).optString("createDt"))
            json.put("logoImg", jsonArray.optJSONObject(i).getString("ritmakeLogoImg"))
            json.put("templeName", jsonArray.optJSONObject(i).optString("templeName"))
            json.put("status", jsonArray.optJSONObject(i).getInt("orderStatus"))
            json.put("statusLabel", jsonArray.getJSONObject(i).getString("orderStatusLabel"))
            json.put("name", jsonArray.getJSONObject(i).getString("ritmakeName"))
            json.put("price", jsonArray.getJSONObject(i).getString("amount"))
            json.put("userName", jsonArray.getJSONObject(i).getString("userName"))
            json.put("mobile", jsonArray.getJSONObject(i).getString("phone"))
            list.add(json)
        }
        // Only page 1 replaces the adapter data and switches between the empty layout and the
        // list. Later pages append rows and leave visibility unchanged.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

}
