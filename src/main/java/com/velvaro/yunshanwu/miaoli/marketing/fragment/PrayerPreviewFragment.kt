/*
 * Shows a paged list of prayer previews (requests send prayerStatus 0), using the host
 * PrayerListAct's refresh layout for pull-to-refresh and load-more while the fragment's own
 * refresh layout is switched off. initView hooks those gestures to loadInfo and builds the
 * adapter. Each response ends in setInfo on success or onLoadFailed on error. pageNum is the
 * shared state: it is raised before a load-more request, rolled back on failure, and read by
 * setInfo to choose between replacing and appending rows. Tapping the remind view posts a reminder
 * and, on success, updates that row's count in place.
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
import com.velvaro.yunshanwu.miaoli.marketing.adapter.PrayerPreviewAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import org.json.JSONObject

class PrayerPreviewFragment : ProFragment() {

    var mAdapter: PrayerPreviewAdapter? = null
    /**
     * Index of the row whose remind view was last tapped; setRemind reads it to capture that row
     * before the request starts.
     */
    var position: Int = 0
    /**
     * One-based page number sent to the server.
     */
    var pageNum: Int = 1

    override fun initView() {
        initRefreshLayout()
        initAdapter()

    }

    override fun initData() {
        pageNum = 1
        loadInfo()
    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_prayer
    }

    /**
     * Every cast to PrayerListAct throws ClassCastException if the fragment is hosted by another
     * activity.
     */
    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout1)
            .setEnableRefresh(false) //禁用刷新功能
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout1)
            .setEnableLoadMore(false) //禁用加载更多功能
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                pageNum = 1
                loadInfo()
            }
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // The page is advanced before the request; onLoadFailed undoes it, so a failed
                // page 3 leaves pageNum at 2 and the next load-more asks for page 3 again.
                pageNum = pageNum + 1
                loadInfo()
            }
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // Must match the threshold of 20 in setInfo, which decides whether more pages exist.
        params.put("pageSize", 20)
        params.put("prayerStatus", 0)
        onGetRequestAction(HttpUrls.PRAYER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {
                onLoadFailed()
            }

            override fun onRequestFinish() {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A null response object throws here instead of going through onLoadFailed.
                if (resObj!!.optInt("code") == 200) {
                    val jsonObject = resObj.getJSONObject("data")
                    setInfo(jsonObject)
                } else {
                    onLoadFailed()
                }
            }


        })
    }

    private fun onLoadFailed() {
        val layout = (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        layout.finishRefresh()
        layout.finishLoadMore()
        // The guard keeps pageNum from dropping below 1 when a first-page load fails.
        if (pageNum > 1) pageNum = pageNum - 1
    }

    // Copies each record; the server's "remindNum" is kept as "prayerNum"
    fun setInfo(data: JSONObject) {
        val jsonArray = data.getJSONArray("records")
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        if (jsonArray.length() < 20) {
            (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
        }
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        (activity as PrayerListAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        val list = ArrayList<JSONObject>()
        val length = jsonArray.length()
        if (length > 0) {
            for (i in 0 until length) {
                val item = JSONObject()
                // getInt and getString throw if a key is missing, so one incomplete record stops
                // the whole page before the adapter is touched.
                item.put("id", jsonArray.getJSONObject(i).getInt("id"))
                item.put("templeName", jsonArray.getJSONObject(i).getString("templeName"))
                item.put("title", jsonArray.getJSONObject(i).getString("title"))
                item.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
                item.put("enrollBeginDt", jsonArray.getJSONObject(i).getString("enrollBeginDt"))
                item.put("enrollEndDt", jsonArray.getJSONObject(i).getString("enrollEndDt"))
                item.put("prayerDt", jsonArray.getJSONObject(i).getString("prayerDt"))
                // The count is stored as a string, and the getInt call in setRemind parses it
                // back.
                item.put("prayerNum", jsonArray.getJSONObject(i).getString("remindNum"))
                item.put("prayerStatus", jsonArray.getJSONObject(i).getString("prayerStatus"))
                item.put("isRemind", jsonArray.getJSONObject(i).getString("isRemind"))
                list.add(item)
            }
        }
        // Page 1 replaces the adapter data and toggles the empty view. Later pages only append, so
        // an empty later page changes nothing visible.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                requireView().findViewById<TextView>(R.id.tv_no_data)
                    .setText("暂无预告活动")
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

            mAdapter!!.addMoreData(list)
        }

    }

    fun initAdapter() {
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        mAdapter =
            PrayerPreviewAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Only the two child views checked below react; any other child click does nothing.
        mAdapter!!.setOnItemChildClickListener { adapter, view, index ->
            val obj = mAdapter!!.data[index] as JSONObject
            // The view with id tvDelete opens PrayerDetailAct with the row's id.
            if (view.id == R.id.tvDelete) {
                val bundle = Bundle()
                bundle.putInt("id", (mAdapter!!.data[index] as JSONObject).getInt("id"))
                onIntent(PrayerDetailAct::class.java, bundle)
            } else if (view.id == R.id.tv_remind) {
                // isRemind holds the server string such as "0", which getInt parses. Rows that are
                // already reminded are ignored, and after success the value becomes 1, so a second
                // tap sends nothing.
                if (obj.getInt("isRemind") == 0) {
                    position = index
                    setRemind(obj.getInt("id"))
                }
            }
        }
    }

    private fun setRemind(prayerId: Int) {
        // The row object is captured now because the list may be refreshed before the response
        // arrives.
        val row = mAdapter!!.data[position] as JSONObject
        val map = HashMap<String, Any>()
        map["id"] = prayerId
        onPostRequest2JsonAction(HttpUrls.PRAYER_REMIND_URL, map, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // JSONObject does not override equals, so indexOf matches only this same
                    // instance. If a refresh has replaced the data, it returns -1 and the update
                    // is skipped.
                    val rowIndex = mAdapter!!.data.indexOf(row)
                    if (rowIndex >= 0) {
                        val num: Int = row.getInt("prayerNum")
                        // The count is bumped locally, for example "12" becomes 13, rather than
                        // reloading the page.
                        row.put("prayerNum", num + 1)
                        row.put("isRemind", 1)
                        mAdapter!!.notifyItemChanged(rowIndex)
                    }
                }
            }
        })
    }
}
