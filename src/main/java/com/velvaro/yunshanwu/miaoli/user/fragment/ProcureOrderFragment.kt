/*
 * Shows procurement orders filtered by status, loaded ten at a time into a ProcureAdapter.
 * newInstance stores the tab position, and initView turns it into orderStatus before it builds the
 * refresh layout and the list. pageNum is shared state: onResume, pull-to-refresh and the
 * activity's refresh button reset it to 1, load-more increments it, and a failed load rolls it
 * back. setInfo maps each record to a flat JSONObject, then replaces the list on page 1 or appends
 * to it on later pages. Row buttons copy the logistics number, confirm receipt, or open the detail
 * screen.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.ProcureOrderDetailAct
import com.velvaro.yunshanwu.miaoli.user.adapter.ProcureAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import kotlinx.android.synthetic.main.fragment_goods_order.*
import org.json.JSONObject

class ProcureOrderFragment : ProFragment() {
    //    商品订单状态
    var orderStatus = 0
    var mAdapter: ProcureAdapter? = null
    /**
     * This is a 1-based page index. It is raised before a load-more request and lowered again if
     * that request fails.
     */
    var pageNum = 1
    /**
     * Each setInfo call replaces this with a new list, so it holds only the latest page.
     */
    var list = ArrayList<JSONObject>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_order
    }

    companion object {

        @JvmStatic
        fun newInstance(position: Int): ProcureOrderFragment {
            val fragment: ProcureOrderFragment = ProcureOrderFragment()
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        if (arguments != null) {
            orderStatus = requireArguments().getInt("position")
        }
        initRefreshLayout()
        initRecyclerView()
    }

    override fun processLogic(savedInstanceState: Bundle?) {}
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun onResume() {
        super.onResume()
        // Page 1 is reloaded on every resume, so the list is refreshed whenever the fragment comes
        // back to the foreground.
        pageNum = 1
        loadInfoAction()
    }

    override fun initData() {}
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            //                数据加载
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        mAdapter = ProcureAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            val `object` = mAdapter!!.data[i]
            when (view.id) {
                R.id.tv_copy -> {
                    val myClipboard: ClipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // getString throws if the key is missing, but setInfo always stores
                    // logisticsNum.
                    val myClip: ClipData = ClipData.newPlainText("text", `object`.getString("logisticsNum"))
                    myClipboard.setPrimaryClip(myClip)
                    showToast("复制成功")
                }
                R.id.tv_handle -> {
                    val dialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
                        override fun click(v: View?) {
                            when (v!!.id) {
                                R.id.tv_confirm -> {
                                    // Only the confirm button acts. Cancel just closes the dialog.
                                    loadSure(i)
                                }
                            }
                        }
                    })
                    dialog.show()
                    dialog.setTipsTitle("")
                    dialog.setTips("确认收到货了吗？")
                    dialog.setConfirmText("确定", Color.parseColor("#D12820"))
                    dialog.setCancelText("取消", Color.parseColor("#000000"))
                }
                R.id.tv_detail, R.id.layout_voucher, R.id.tv_voucher -> {
                    val bundle: Bundle = Bundle()
                    // setInfo stores id as a string. getInt parses a numeric string and throws
                    // JSONException otherwise.
                    bundle.putInt("id", `object`.getInt("id"))
                    onIntent(ProcureOrderDetailAct::class.java, bundle)
                }
            }
        }
    }

    fun loadSure(position: Int) {
        val param = HashMap<String, Any>()
        param["id"] = mAdapter!!.data[position].getInt("id")
        onPostRequest2JsonAction(HttpUrls.PROCURE_SURE_URL, param, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 removes the row. Any other code and any error leave the list
                // unchanged.
                if (resObj!!.optInt("code") == 200) {
                    mAdapter!!.removeItem(position)
                    mAdapter!!.notifyItemChanged(position)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        if (orderStatus >= 0) {
            params.put("productOrderStatus", orderStatus)
        }

        params.put("pageNum", pageNum)
        // This page size matches the "fewer than 10" end-of-data check in setInfo.
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.PROCURE_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Stops the refresh and load-more spinners for any response code, not only 200.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (code == 200) {
                    val data = resObj.getString("data")
                    setInfo(JSONObject(data))
                } else if (pageNum > 1) {
                    pageNum--
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (pageNum > 1) {
                    pageNum--
                }
            }
            override fun onRequestFinish() {}
        })
    }

    fun setInfo(data: JSONObject) {
        // The no-more-data state is cleared first so that an earlier end-of-list does not carry
        // over. For example, 7 records sets it again, while 10 records leaves load-more enabled
        // even if the next page turns out empty.
        refreshLayout.resetNoMoreData()
        val array = data.getJSONArray("records")
        if (array.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        list = ArrayList()
        val len = array.length()
        if (len > 0) {
            var i = 0
            // The len > 0 guard makes this do-while run exactly len times.
            do {
                val item = JSONObject()
                item.put("id", array.optJSONObject(i).optString("id"))
                item.put("supplierName", array.optJSONObject(i).optString("supplierName"))
                item.put("orderNum", array.optJSONObject(i).optString("orderNum"))
                // Unlike the optString fields, getInt throws if productOrderStatus is missing or
                // not numeric, and this aborts the whole page.
                item.put("status", array.optJSONObject(i).getInt("productOrderStatus"))
                item.put("logisticsName", array.optJSONObject(i).optString("logisticsName"))
                item.put("logisticsNum", array.optJSONObject(i).optString("logisticsNum"))
                item.put("logisticsHandleDt", array.optJSONObject(i).optString("logisticsHandleDt"))
                list.add(item)
            } while (++i < len)
        }
        // Page 1 replaces the adapter data and switches the empty view on or off. Later pages only
        // append, so an empty later page changes no visibility.
        if (pageNum == 1) {
            if (list.size == 0) {
                tv_no_data.setText("暂无采购订单")
                base_empty_layout.setVisibility(View.VISIBLE)
                recyclerView.setVisibility(View.GONE)
            } else {
                base_empty_layout.setVisibility(View.GONE)
                recyclerView.setVisibility(View.VISIBLE)
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }
}
