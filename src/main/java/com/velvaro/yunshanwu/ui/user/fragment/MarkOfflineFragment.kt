/*
 * Shows a paged list of the user's mark records from USER_RITUAL_MARK_URL, filtered by a three-tab
 * status bar. initView builds the tabs, refresh layout and list, then loads page 1. Tab changes,
 * pull-to-refresh and the activity's refresh icon reset pageNum to 1, while load-more raises it by
 * one. loadInfoAction sends the shared pageNum and orderStatus; a code-200 reply goes to setInfo,
 * which replaces or appends rows. A request that finishes without code 200 goes to onLoadFailed,
 * which stops the indicators and undoes a load-more page step.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.os.Bundle
import android.view.View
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
import com.velvaro.yunshanwu.ui.user.adapter.MyMarkAdapter
import org.json.JSONObject

class MarkOfflineFragment : ProFragment() {
    /**
     * One-based page index read by every request; load-more raises it before the call and
     * onLoadFailed lowers it again if that call fails.
     */
    var pageNum = 1
    /**
     * Holds the selected tab position (0 to 2), sent as the status filter when it is not 0.
     */
    var orderStatus = 0
    var mAdapter: MyMarkAdapter? = null
    private val tabsName = arrayListOf("全部", "预约中", "已过期")
    /**
     * Holds only the rows of the latest page, since setInfo rebuilds it on every reply.
     */
    var list = ArrayList<JSONObject>()
    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_list
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        setType()
        initRefreshLayout()
        initRecyclerView()
        pageNum = 1
        loadInfoAction()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }

    fun setType() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).setTabRippleColor(null)
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        // Tabs are added in tabsName order, so a tab's position equals the orderStatus it selects.
        for (i in 0 until tabsName.size) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(tabsName[i]))
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
        // The listener is attached after the tabs are added, so selecting the first tab during
        // setup starts no request; initView's own load with orderStatus 0 covers it.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                orderStatus = tab!!.position
                pageNum = 1
                // Clears the old tab's rows at once so they are not shown while the new filter
                // loads.
                mAdapter!!.clear()
                loadInfoAction()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Raised before the request; if the request fails, onLoadFailed steps back so the same
            // page is asked for next time.
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(contexts)
        // The adapter must exist before any tab selection or reply, because onTabSelected and
        // setInfo use it with !!.
        mAdapter = MyMarkAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        // Tab 0 lists everything, so no status filter is sent
        if (orderStatus != 0) {
            params.put("status", orderStatus)
        }

        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.USER_RITUAL_MARK_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Stops the pull-to-refresh spinner on any parsed reply, whatever its code.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    // Marks success so onRequestFinish skips onLoadFailed; any code other than 200
                    // leaves it false.
                    loaded = true
                    val obj = resObj.optJSONObject("data")
                    setInfo(obj!!)
                }
            }

            override fun onRequestFinish() {
                if (!loaded) {
                    onLoadFailed()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

        })
    }

    private fun onLoadFailed() {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Keeps pageNum at 1 or above; for example, a failed load-more from page 2 to 3 returns
        // pageNum to 2.
        if (pageNum > 1) {
            pageNum--
        }
    }
    fun setInfo(data: JSONObject){
        // Clears an earlier no-more-data state first, since a refresh may bring back more pages.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        // A page with fewer than 10 records is taken as the last. If the last page has exactly 10,
        // one more load-more returns 0 records and sets the state then.
        if (jsonArray.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            val obj = JSONObject()
            obj.put("title",jsonArray.optJSONObject(i).optString("templeName"))
            obj.put("head_icon",jsonArray.optJSONObject(i).optString("avatar"))
            // Uses getInt, so a record without a numeric status throws a JSONException, while the
            // other fields fall back to empty strings.
            obj.put("status",jsonArray.optJSONObject(i).getInt("status"))
            obj.put("name",jsonArray.optJSONObject(i).optString("userName"))
            obj.put("statusLabel",jsonArray.optJSONObject(i).optString("statusLabel"))
            list.add(obj)
        }

        // Page 1 replaces the adapter data and decides between the empty view and the list; later
        // pages only append.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size==0){
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility=View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility=View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }
}
