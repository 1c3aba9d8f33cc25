/*
 * Shows a pull-to-refresh, paged list of deeds records loaded from the server. The shared pageNum
 * drives everything. initData and pull-to-refresh reset it to 1, load-more increments it, loadInfo
 * requests that page with a page size of 20, and onLoadFailed steps it back. setInfo stops the
 * refresh indicators, detects the last page, and either replaces the adapter's data (page 1) or
 * appends to it. initAdapter must have run before any response arrives, because setInfo
 * dereferences mAdapter with !!.
 */
package com.velvaro.yunshanwu.miaoli.marketing.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.adapter.DeedsProjectAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import org.json.JSONArray
import org.json.JSONObject

class DeedsProjectFragment : ProFragment(){

    var mAdapter: DeedsProjectAdapter? = null
    /**
     * 1-based page currently requested. setInfo reads it to decide between replacing and
     * appending, so it must already hold the requested page when the response arrives.
     */
    var pageNum = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_deeds_help
    }

    override fun initView() {
        // Hides the ll_choose section of the shared layout, which this screen does not use.
        requireView().findViewById<LinearLayout>(R.id.ll_choose).visibility = View.GONE

        initRefreshLayout()
        initAdapter()
    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Starts from the first page, so the response replaces any rows already in the adapter.
     */
    override fun initData() {
        pageNum = 1
        loadInfo()
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener { refreshLayout ->
            pageNum = 1
            loadInfo()
        })

        // Increments before loading so loadInfo asks for the next page. onLoadFailed undoes this
        // if the request fails.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(OnLoadMoreListener {
            pageNum++
            loadInfo()
        })
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // This 20 must match the threshold in setInfo that detects the last page.
        params.put("pageSize", 20)
        onGetRequestAction(HttpUrls.DEEDS_CREDENTIALS_RECORD_URL2, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 reaches setInfo. Other codes only stop the indicators.
                if (resObj!!.optInt("code") == 200) {
                    // getJSONArray throws if "data" is missing or not an array, even when the code
                    // is 200.
                    val jsonArray = resObj.getJSONArray("data")
                    setInfo(jsonArray)
                } else {
                    onLoadFailed()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                onLoadFailed()
            }

            override fun onRequestFinish() {

            }
        })
    }

    private fun onLoadFailed() {
        // Example: load-more moves pageNum from 2 to 3 and the request fails, so pageNum returns
        // to 2 and the next load-more asks for page 3 again. Page 1 is never decremented.
        if (pageNum > 1) pageNum--
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    fun setInfo(records: JSONArray) {
        // Clears a no-more-data state from an earlier last page, so that refreshing re-enables
        // load-more.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()

        // Fewer rows than the page size marks the last page. For example, 7 rows stop further
        // loading. A final page of exactly 20 leaves load-more on, and the next, empty page then
        // triggers this check.
        if (records.length() < 20) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

        // Copies only these seven fields into new objects for the adapter. Any missing field makes
        // the getter throw, and the whole page is dropped.
        val list: MutableList<JSONObject> = ArrayList<JSONObject>()
        for (i in 0..<records.length()) {
            val itemObj = JSONObject()
            itemObj.put("id", records.getJSONObject(i).getInt("id"))
            itemObj.put("score", records.getJSONObject(i).getString("score"))
            itemObj.put("logoImg", records.getJSONObject(i).getString("logoImg"))
            itemObj.put("title", records.getJSONObject(i).getString("title"))
            itemObj.put("actuator", records.getJSONObject(i).getString("actuator"))
            itemObj.put("donateNum", records.getJSONObject(i).getString("donateNum"))
            itemObj.put("itemList", records.getJSONObject(i).getJSONArray("itemList"))
            list.add(itemObj)
        }

        // Page 1 replaces the adapter's contents. Any later page is appended after the existing
        // rows.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            // An empty first page swaps the list for the empty layout. Its button closes the host
            // activity.
            if (list.size == 0) {
                requireView().findViewById<TextView>(R.id.tv_no_data).text = "暂无活动"
                requireView().findViewById<TextView>(R.id.tv_gogogo).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_gogogo).setOnClickListener (View.OnClickListener {
                    activity!!.finish()
                })
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    /**
     * Attaches a vertical LinearLayoutManager and creates mAdapter, which setInfo needs before any
     * response is handled.
     */
    fun initAdapter() {
        val manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(manager)
        mAdapter = DeedsProjectAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)

        mAdapter!!.setOnItemChildClickListener(BGAOnItemChildClickListener { parent, childView, position ->
            when (childView.id) {
                else -> {

                }
            }
        })
    }
}
