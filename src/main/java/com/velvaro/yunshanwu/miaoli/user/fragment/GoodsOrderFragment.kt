/*
 * Shows one status tab of the user's goods orders as a paged list and lets the user open an order,
 * review it, post about it, confirm receipt or delete it. Every reload path (resume,
 * pull-to-refresh, load-more and the host's refresh icon) sets pageNum and calls loadInfoAction.
 * That method requests a page of 10, and setInfo flattens each record into a JSONObject whose keys
 * the adapter and click handlers read. pageNum is shared by refresh and load-more and is rolled
 * back by loadFailed. position carries the row chosen from the popup into deleteOrderAction.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderCommentAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderDetailAct
import com.velvaro.yunshanwu.miaoli.user.adapter.GoodsOrderAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.popupwindow.DeleteOrderWindow
import org.json.JSONObject

class GoodsOrderFragment : ProFragment() {
    /**
     * Status filter sent with each list request, taken from the "position" argument; a negative
     * value sends no filter, so all orders are listed.
     */
    var orderStatus = 0
    var mPopup: DeleteOrderWindow? = null
    var mAdapter: GoodsOrderAdapter? = null
    /**
     * One-based page index: reset to 1 by each refresh path, raised by load-more, lowered again by
     * loadFailed.
     */
    var pageNum = 1
    /**
     * Adapter index of the row whose "more" button opened the popup; deleteOrderAction reads it
     * later, after the dialog is confirmed.
     */
    var position = 0
    /**
     * Rebuilt by setInfo on each response, so it holds only the latest page, not the whole list.
     */
    var list = ArrayList<JSONObject>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_order
    }

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        if (arguments != null) {
            // The key is named "position" but carries the status value stored by newInstance.
            orderStatus = requireArguments().getInt("position")
        }
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first page is fetched again each time the fragment resumes, replacing the rows
        // loaded so far.
        pageNum = 1
        loadInfoAction()
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener { refreshLayout ->
            pageNum = 1
            loadInfoAction()
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(OnLoadMoreListener { refreshLayout ->
            pageNum += 1
            loadInfoAction()
        })
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = GoodsOrderAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // Rows are the JSONObjects built in setInfo, so the keys read here must match the ones put
        // there.
        mAdapter!!.setOnItemChildClickListener { _, view, index ->
            val obj = mAdapter!!.data[index] as JSONObject
            when (view.id) {
                R.id.tv_comment -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    bundle.putString("goodsName", obj.getString("title"))
                    bundle.putString("spec", obj.getString("spec"))
                    bundle.putString("price", obj.getString("unitPrice"))
                    bundle.putString("icon", obj.getString("icon"))
                    onIntent(GoodsOrderCommentAct::class.java, bundle)
                }
                R.id.tv_dynamic -> {
                    // A chatStatus of 1 in the stored user info blocks posting: only the notice is
                    // shown and the handler returns before navigating.
                    if (Apps.userInfo.getInt("chatStatus") == 1) {
                        val dialog = TipsDanDialog(activity!!, object : TipsDanDialog.OnClick {
                            override fun click(view: View?) {}
                        })
                        dialog.show()
                        dialog.setTipsTitle("提示")
                        dialog.setTips("你的账号被举报违规，无法进行当前操作")
                        dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                        return@setOnItemChildClickListener
                    }
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    onIntent(AddFindAct::class.java, bundle)
                }
                // Tapping the row and tapping the pay button both open the order detail screen.
                R.id.ll_root, R.id.tv_pay -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    onIntent(GoodsOrderDetailAct::class.java, bundle)
                }
                // Receipt is confirmed only from the dialog's confirm button; cancel sends
                // nothing.
                R.id.tv_order_btn -> {
                    val dialog = TipsDialog(contexts, object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            when (view!!.id) {
                                R.id.tv_confirm -> {
                                    loadSure(index)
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
                R.id.tv_more -> {
                    // Stored because the popup's callback receives no row index.
                    position = index
                    initStatusPop(view)
                }
            }
        }
    }

    /**
     * Posts the order id to confirm receipt. On code 200 it sets the row's status to 3 and redraws
     * only that row, without reloading the list.
     */
    fun loadSure(index: Int) {
        val map = HashMap<String, Any>()
        val obj = mAdapter!!.data[index] as JSONObject
        map.put("id", obj.getInt("id"))
        onPostRequest2JsonAction(HttpUrls.GOODS_ORED_SURE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // finishRefresh is called in each callback, so the indicator stops whichever path
                // runs.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (resObj!!.optInt("code") == 200) {
                    (mAdapter!!.data[index] as JSONObject).put("status", 3)
                    mAdapter!!.notifyItemChanged(index)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

            override fun onRequestFinish() {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

        })
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        // For example, 0 or 2 is sent as status, while -1 leaves the parameter out.
        if (orderStatus >= 0) {
            params.put("status", orderStatus)
        }
        params.put("pageNum", pageNum)
        // The page size must stay equal to the 10 used as the last-page test in setInfo.
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.GOODS_ORDER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj is force-unwrapped, so a null body on success throws here.
                val code = resObj!!.optInt("code")

                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    // "data" is read as a string and parsed again into an object holding
                    // "records".
                    val data = resObj.getString("data")
                    setInfo(JSONObject(data))
                } else {
                    loadFailed()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                loadFailed()
            }

            // Left empty because success and error already stop the indicator.
            override fun onRequestFinish() {

            }
        })
    }

    /**
     * Marks the load-more as failed and undoes the page step, never going below 1. For example, if
     * page 3 fails, pageNum goes back to 2 and the next pull asks for 3 again.
     */
    private fun loadFailed() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        if (pageNum > 1) pageNum -= 1
    }

    fun setInfo(data: JSONObject) {
        // The no-more flag is cleared first, so a refresh after reaching the end allows load-more
        // again. A page of 7 records then sets it again. A full page of 10 leaves load-more open,
        // and the following empty page closes it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val arr = data.getJSONArray("records")
        if (arr.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = ArrayList()
        if (arr.length() > 0) {
            for (i in 0 until arr.length()) {
                val obj = JSONObject()
                // getInt fields (id, goodsEvaluateId, userDynamicId, goodsOrderStatus) throw if
                // absent, while the optString fields fall back to empty. Server names are renamed
                // here: amount becomes totalPrice, goodsItemName becomes spec and qty becomes num.
                obj.put("id", arr.optJSONObject(i).getInt("id"))
                obj.put("unitPrice", arr.optJSONObject(i).optString("unitPrice"))
                obj.put("totalPrice", arr.optJSONObject(i).optString("amount"))
                obj.put("icon", arr.optJSONObject(i).optString("goodsItemImg"))
                obj.put("spec", arr.optJSONObject(i).optString("goodsItemName"))
                obj.put("title", arr.optJSONObject(i).optString("goodsName"))
                obj.put("num", arr.optJSONObject(i).optString("qty"))
                obj.put("goodsEvaluateId", arr.getJSONObject(i).getInt("goodsEvaluateId"))
                obj.put("userDynamicId", arr.getJSONObject(i).getInt("userDynamicId"))
                obj.put("status", arr.optJSONObject(i).getInt("goodsOrderStatus"))
                list.add(obj)
            }
        }


        // Page 1 replaces the adapter data and toggles the empty placeholder. Later pages are
        // appended; an empty later page adds nothing and leaves the placeholder as it was.
        if (pageNum == 1) {
            if (list.size == 0) {
                requireView().findViewById<TextView>(R.id.tv_no_data).text = "暂无数据"
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE //空布局占位符
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE //空布局占位符
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE //空布局占位符
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE //空布局占位符
            }
            mAdapter!!.setData(list)
        } else {
            //增加上拉加载的数据
            mAdapter!!.addMoreData(list)
        }
    }


    private fun initStatusPop(view: View) {
        // The popup and its listener are created once and reused. The listener reads position only
        // when the delete is confirmed, so it acts on the last row tapped.
        if (mPopup == null) {
            mPopup = DeleteOrderWindow(
                activity!!
            )
            mPopup!!.setSelectItemListener(object : DeleteOrderWindow.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    val type = dataObj.getInt("type")
                    // Only type 0, delete, is handled; any other type does nothing.
                    if (type == 0) {
                        val dialog = TipsDialog(activity, object : TipsDialog.OnClick {
                            override fun click(view: View?) {
                                when (view!!.id) {
                                    R.id.tv_confirm -> {
                                        deleteOrderAction()
                                    }
                                }
                            }
                        })

                        dialog.show()
                        dialog.setTipsTitle("确认删除订单？");
                        dialog.setTips("订单删除后将无法恢复，请确认是否删除此订单？");
                        dialog.setConfirmText("确定", Color.parseColor("#D12820"))
                        dialog.setCancelText("取消", Color.parseColor("#000000"))
                    }
                }

                override fun onDismissListener() {}
            })
        }
        mPopup!!.show(
            view,
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        )
    }

    /**
     * Posts the id of the order at position and, on code 200, removes that row from the adapter;
     * errors are not reported to the user.
     */
    fun deleteOrderAction() {
        val map = HashMap<String, Any>()
        val obj = mAdapter!!.data[position] as JSONObject
        map.put("id", obj.getInt("id"))
        onPostRequest2JsonAction(HttpUrls.GOODS_ORDER_DELETE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    mAdapter!!.removeItem(position)
                    mAdapter!!.notifyItemChanged(position)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
            }

        })
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int): GoodsOrderFragment {
            val fragment = GoodsOrderFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }
}
