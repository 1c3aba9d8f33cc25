/*
 * Shows one tab of the user's ritual orders as a paged list with pull-to-refresh and load-more.
 * The tab position given to newInstance becomes the order status filter. onResume, a refresh or a
 * load-more sets pageNum and calls loadInfoAction, which fetches ten rows per page and passes a
 * current reply to setInfo. setInfo reshapes each record into the key names the adapter reads,
 * replaces or appends the adapter's rows, switches between the empty view and the list, and starts
 * or stops the adapter's countdown timer. Taps on parts of a row open the detail, change or
 * receipt screens with the order id.
 */
package com.velvaro.yunshanwu.ui.user

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.adapter.OrderAdapter
import com.velvaro.yunshanwu.ui.user.ui.ChangeOrderAct
import com.velvaro.yunshanwu.ui.user.ui.OrderDetailAct
import com.velvaro.yunshanwu.ui.user.ui.ReceiptAct
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

class RitualOrderFragment : ProFragment() {

    var mAdapter: OrderAdapter? = null
    /**
     * Order status sent to the server. It is read from the tab position, stays 0 when no arguments
     * are set, and -1 sends no filter.
     */
    var orderStatus = 0
    /**
     * Page being requested, starting at 1. Load-more advances it, and a failed load-more rolls it
     * back.
     */
    var pageNum = 1
    /**
     * Holds only the rows built from the latest reply, because setInfo replaces it each time. The
     * adapter keeps the rows of all loaded pages.
     */
    var list: ArrayList<JSONObject> = ArrayList()

    companion object {
        @JvmStatic
        fun newInstance(position: Int): RitualOrderFragment {
            val fragment = RitualOrderFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initData() {
    }

    override fun initView() {
        if (arguments != null) {
            orderStatus = requireArguments().getInt("position")
        }
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Resets to the first page, so coming back from another screen reloads the list and replaces
     * the rows instead of appending to them.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 1
        loadInfoAction()
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnLoadMoreListener {
                    // Example: with pages 1 and 2 shown, this asks for page 3. If that request
                    // fails, the finish handler in loadInfoAction sets pageNum back to 2.
                    pageNum += 1
                    loadInfoAction()
                }

    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(context)
        mAdapter = OrderAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator =
                DefaultItemAnimator()
        // Each handled row part opens a screen keyed by the order id. The pay button opens the
        // same detail screen as the detail area and the image. The change screen also gets the
        // tribute name, which setInfo stores under "name".
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val `object` = mAdapter!!.data!![position]
            if (view.id == R.id.checkDetail_layout || view.id == R.id.iv_list_img) {
                val bundle = Bundle()
                bundle.putInt("id", `object`.getInt("id"))
                onIntent(OrderDetailAct::class.java, bundle)
            } else if (view.id == R.id.tv_order_change) {
                val bundle = Bundle()
                bundle.putInt("id", `object`.getInt("id"))
                bundle.putString("name", `object`.getString("name"))
                onIntent(ChangeOrderAct::class.java, bundle)
            } else if (view.id == R.id.tv_receipt) {
                val bundle = Bundle()
                bundle.putInt("id", `object`.getInt("id"))
                onIntent(ReceiptAct::class.java, bundle)
            } else if (view.id == R.id.tv_pay) {
                val bundle = Bundle()
                bundle.putInt("id", `object`.getInt("id"))
                onIntent(OrderDetailAct::class.java, bundle)
            }

        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        // -1 stands for all orders, so the request carries no status filter.
        if (orderStatus != -1) {
            params.put("orderStatus", orderStatus)
        }
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        // Records the page this request is for, so a late reply can be checked against the current
        // pageNum.
        val page = pageNum
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.ORDER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    loaded = true
                    // A reply whose page no longer matches pageNum is dropped. For example, page 2
                    // is requested, then a pull-to-refresh sets pageNum to 1, so the late page-2
                    // reply is not appended to the fresh list.
                    if (page == pageNum) setInfo(resObj.optJSONObject("data")!!)
                }

            }

            override fun onRequestError(response: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    // Undoes the load-more increment so the next load-more retries the same page.
                    // Page 1 is never decremented, and a stale request leaves the newer pageNum
                    // alone.
                    if (page > 1 && page == pageNum) pageNum -= 1
                }
            }
        })
    }

    fun setInfo(data: JSONObject) {
        val jsonArray: JSONArray = data.getJSONArray("records")
        // A short page ends paging. With a page size of 10, a reply of 7 records turns off further
        // load-more, while exactly 10 records keeps it open even if no more rows follow.
        if (jsonArray.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
        list = ArrayList()
        if (jsonArray.length() > 0) {
            for (index in 0 until jsonArray.length()) {
                val `object` = JSONObject()
                // Copies each record into the key names the adapter uses, such as tributeName to
                // name, ritualName to hint and qty to num. optString gives an empty string for a
                // missing text field, but isFeedback, orderStatus and createDt are read with
                // getInt or getString and throw if absent.
                `object`.put("id", jsonArray.optJSONObject(index).optString("id"))
                `object`.put("templeName", jsonArray.optJSONObject(index).optString("templeName"))
                `object`.put("name", jsonArray.optJSONObject(index).optString("tributeName"))
                `object`.put("logoImg", jsonArray.optJSONObject(index).optString("logoImg"))
                `object`.put("statusLabel", jsonArray.optJSONObject(index).optString("orderStatusLabel"))
                `object`.put("hint", jsonArray.optJSONObject(index).optString("ritualName"))
                `object`.put("price", jsonArray.optJSONObject(index).optString("unitPrice"))
                `object`.put("num", jsonArray.optJSONObject(index).optString("qty"))
                `object`.put("createTime", jsonArray.optJSONObject(index).optString("createDt"))
                `object`.put("totalPrice", jsonArray.optJSONObject(index).optString("amount"))
                `object`.put("isFeedback", jsonArray.getJSONObject(index).getInt("isFeedback"))
                `object`.put("status", jsonArray.optJSONObject(index).getInt("orderStatus"))
                // Seconds left until 30 minutes after the order was created
                `object`.put(
                        "djs", mAdapter!!.dateToStamp(
                        jsonArray.optJSONObject(index).getString("createDt")
                ) + 1800 - System.currentTimeMillis() / 1000
                )
                list.add(`object`)
            }
        }
        // setInfo is only called when the reply's page equals pageNum, so this is the reply's
        // page. Only the first page decides between the empty view and the list.
        if (pageNum == 1) {
            if (list.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
        // All rows shown are checked. The timer runs if some unpaid (status 0) order still
        // has time left, and is stopped otherwise.
        var needTime = false
        for (item in mAdapter!!.data!!) {
            if (item.getInt("status") == 0 && item.getLong("djs") > 0) {
                needTime = true
                break
            }
        }
        if (needTime) {
            mAdapter!!.onStartTimeThread()
        } else {
            mAdapter!!.onDestroyTimeThread()
        }
    }
}
