/*
 * Shows a paged, pull-to-refresh list of orders for one order status and wires each row's buttons
 * to the detail, change, receipt, delete and urge actions. The status comes from the "position"
 * argument that newInstance stores, and -1 drops the status filter from the request.
 * loadInfoAction fetches pages of 10. setInfo reshapes each record into the JSONObject keys
 * OrderAdapter reads, replaces or appends the adapter data, then starts or stops the adapter's
 * countdown thread. Delete and urge share state through position and orderId, which the click
 * listener sets before the popup, dialog or request that reads them.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.adapter.OrderAdapter
import com.velvaro.yunshanwu.ui.user.ui.ChangeOrderAct
import com.velvaro.yunshanwu.ui.user.ui.OrderDetailAct
import com.velvaro.yunshanwu.ui.user.ui.ReceiptAct
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.popupwindow.DeleteOrderWindow

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.fragment_order.*

import org.json.JSONObject

/**
 * Order list page for a single status tab; data loads on every onResume, not in initData.
 */
class RitualOrderFragment : ProFragment() {

    var mAdapter: OrderAdapter? = null
    var mPopup: DeleteOrderWindow? = null
    /**
     * Id of the order last urged; set in the urge branch just before loadCuiAction sends it.
     */
    var orderId : Int = 0
    /**
     * Status filter sent as orderStatus; -1 leaves the parameter out of the request.
     */
    var orderStatus = 0
    /**
     * Adapter index of the row whose "remove" or "urge" button was tapped last; deleteOrderAction
     * reads it when the delete is confirmed.
     */
    var position: Int = 0
    /**
     * 1-based page index. onResume, pull-to-refresh and the toolbar refresh icon reset it to 1,
     * load-more raises it, and a failed load of a later page steps it back by one.
     */
    var pageNum = 1

    /**
     * Holds only the rows built by the latest setInfo call; each page gets a new list, so earlier
     * pages live only in the adapter.
     */
    var list: ArrayList<JSONObject> = arrayListOf()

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


    override fun getLayoutId() = R.layout.fragment_order


    override fun initData() {

    }

    override fun initView() {
        // Without arguments orderStatus stays 0, so the list filters on status 0.
        if (arguments != null) orderStatus = requireArguments().getInt("position")

        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener{
            pageNum = 1
            loadInfoAction()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        // Reloading from page 1 here means that returning from the detail, change or receipt
        // screens always shows fresh first-page data.
        pageNum = 1
        loadInfoAction()
    }


    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // Page 2 onward is appended by setInfo instead of replacing the adapter data.
            pageNum += 1
            loadInfoAction()
        }
    }


    fun initRecyclerView() {

        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = OrderAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { _: ViewGroup?, view: View, i: Int ->
            val obj = mAdapter!!.data[i] as JSONObject
            when (view.id) {
                R.id.linear_all, R.id.tv_order -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    onIntent(OrderDetailAct::class.java, bundle)
                }
                R.id.tv_top -> {//换单
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    bundle.putString("name", obj.getString("name"))
                    onIntent(ChangeOrderAct::class.java, bundle)
                }
                R.id.tv_user_remove -> {//删除
                    position = i
                    initStatusPop(view)
                }
                R.id.tv_requirements -> {//查看要求
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    onIntent(OrderDetailAct::class.java, bundle)
                }
                R.id.tv_receipts -> {//申请发票
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    onIntent(ReceiptAct::class.java, bundle)
                }
                R.id.tv_urge -> {//催单
                    position = i

                    val feedbackTimeoutDay = obj.getInt("feedbackTimeoutDay")
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08")

                    val currentTime: String = simpleDateFormat.format(Date()) //当前时间
                    val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // Gap between payDt and the current GMT+08 time, as counted by
                    // TimeUtils.getGapCount; it is compared with the order's feedbackTimeoutDay
                    // below.
                    val toDayCount = TimeUtils.getGapCount(simpleDateFormat1.parse(obj.getString("payDt")), simpleDateFormat1.parse(currentTime))
                    Log.e("eeee", "initRecyclerView: $toDayCount")
                    orderId = obj.getInt("id")

                    // The check is strictly greater. With feedbackTimeoutDay 7, a gap of 8 sends
                    // the urge request, while a gap of 7 only shows the still-in-feedback-period
                    // dialog and never calls the server.
                    if(toDayCount>feedbackTimeoutDay){
                        loadCuiAction()
                    }else{
                        val dialog = TipsDanDialog(getContexts(), object : TipsDanDialog.OnClick {
                            override fun click(view: View?) {
                            }
                        })
                        dialog.show()
                        dialog.setTipsTitle("平台跟进反馈中")
                        dialog.setTips("您的订单还在反馈期内，请您耐心等待，师父会在反馈时间内尽快给您回复。")
                        dialog.setConfirmText("知道了")

                    }



                }
            }
        }
    }

    private fun initStatusPop(view: View) {
        // The popup and its listener are built once and reused. Later taps only re-show it, and
        // the delete always reads the current position field.
        if (mPopup == null) {
            mPopup = DeleteOrderWindow(activity!!)
            mPopup!!.setSelectItemListener(object : DeleteOrderWindow.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    // Only type 0 (delete) is handled; any other type from the popup does nothing.
                    if (dataObj.getInt("type") == 0) {  //删除
                        val dialog = TipsDialog(activity, object : TipsDialog.OnClick {
                            override fun click(view: View?) {
                                // The dialog reports both buttons through this callback, so the id
                                // check keeps cancel from deleting.
                                if (view!!.id == R.id.tv_confirm) {
                                    deleteOrderAction()
                                }
                            }
                        })
                        dialog.show()
                        dialog.setTipsTitle("确认删除订单？")
                        dialog.setTips("订单删除后将无法恢复，请确认是否删除此订单？")
                        dialog.setConfirmText("确定", Color.parseColor("#D12820"))
                        dialog.setCancelText("取消", Color.parseColor("#000000"))
                    }

                }

                override fun onDismissListener() {}
            })
        }
        mPopup!!.show(view, refreshLayout)
    }

    fun deleteOrderAction() {
        val map: MutableMap<String, Any> = HashMap()
        // Uses the row saved in position when "remove" was tapped.
        map["id"] = (mAdapter!!.data[position] as JSONObject).getInt("id")
        onPostRequest2JsonAction(HttpUrls.ORDER_DELETE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The row is removed locally only when the server answers code 200; any other
                // result leaves the list unchanged.
                if (resObj!!.optInt("code") == 200) {
                    mAdapter!!.removeItem(position)
                    mAdapter!!.notifyItemChanged(position)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    fun loadCuiAction(){
        val map: MutableMap<String, Any> = HashMap()

        // Relies on the urge branch having set orderId from the tapped row first.
        map["id"] = orderId

        onPostRequest2JsonAction(HttpUrls.ORDER_CUI_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The confirmation dialog appears only for code 200; other codes and errors are
                // silent here.
                if (resObj!!.optInt("code") == 200) {
                    val dialog = TipsDanDialog(getContexts(), object : TipsDanDialog.OnClick {
                        override fun click(view: View?) {
                        }
                    })
                    dialog.show()
                    dialog.setTipsTitle("平台跟进反馈中")
                    dialog.setTips("感谢您的提醒，我们已通知师父尽快给您反馈，请您耐心等待。")
                    dialog.setConfirmText("知道了")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }




    private fun loadInfoAction() {

        val params = HttpParams()
        // -1 means all statuses, so the filter is omitted.
        if (orderStatus!=-1){
            params.put("orderStatus", orderStatus)
        }
        params.put("pageNum", pageNum)
        // This size must match the 10 that setInfo uses to detect the last page.
        params.put("pageSize", 10)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.ORDER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Refresh is closed on any reply. Load-more is closed by setInfo on success, or by
                // onRequestFinish otherwise.
                refreshLayout.finishRefresh()
                if (code == 200) {
                    loaded = true
                    val resData = JSONObject(resObj.getString("data"))
                    setInfo(resData)

                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // This undoes the increment from a failed load-more. If loading page 3 fails,
                    // pageNum returns to 2, so the next pull retries page 3.
                    if (pageNum > 1) pageNum -= 1
                }
            }
        })
    }


    fun setInfo(data: JSONObject) {
        // The no-more-data state is cleared first, so a refresh after reaching the end can load
        // more again.
        refreshLayout.resetNoMoreData()//恢复上拉状态
        val records = data.getJSONArray("records")
        // A page shorter than 10 rows is taken as the last one. For example, 7 records marks the
        // list as having no more data, and 10 records allows another load-more.
        if (records.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        // A new list is built per call, so the adapter gets only this page's rows.
        list = arrayListOf()
        if (records.length() > 0) {
            for (i in 0 until records.length()) {
                val obj = JSONObject()
                obj.put("id", records.optJSONObject(i).optString("id"))
                obj.put("templeName", records.optJSONObject(i).optString("templeName"))
                obj.put("name", records.optJSONObject(i).optString("tributeName"))
                obj.put("logoImg", records.optJSONObject(i).optString("logoImg"))
                obj.put("statusLabel", records.optJSONObject(i).optString("orderStatusLabel"))
                obj.put("hint", records.optJSONObject(i).optString("ritualName"))
                obj.put("price", records.optJSONObject(i).optString("unitPrice"))
                obj.put("num", records.optJSONObject(i).optString("qty"))
                obj.put("createTime", records.optJSONObject(i).optString("createDt"))
                obj.put("payDt", records.optJSONObject(i).optString("payDt"))
                obj.put("totalPrice", records.optJSONObject(i).optString("amount"))
                // These reads use getInt, unlike the optString fields above, so a record missing
                // any of these keys throws JSONException out of setInfo.
                obj.put("isFeedback", records.getJSONObject(i).getInt("feedbackStatus"))
                obj.put("removeEnable", records.getJSONObject(i).getInt("removeEnable"))
                obj.put("urgeEnable", records.getJSONObject(i).getInt("urgeEnable"))
                obj.put("feedbackTimeoutDay", records.getJSONObject(i).getInt("feedbackTimeoutDay"))

                obj.put("status", records.optJSONObject(i).getInt("orderStatus"))

                // djs is the adapter's stamp for createDt plus 30*60, minus the current GMT+08
                // time converted by TimeUtils. The countdown check below treats a positive djs on
                // a status-0 order as still running.
                val stamp: Long = mAdapter!!.dateToStamp(records.optJSONObject(i).getString("createDt")) + (30 * 60).toLong()
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+08")
                val times = simpleDateFormat.format(Date())
                obj.put("djs", (stamp - TimeUtils.getStringToDate(times, "yyyy-MM-dd HH:mm:ss")))

                list.add(obj)

            }
        }

        // Page 1 replaces the adapter data and toggles the empty view; later pages only append and
        // never show the empty view.
        if (pageNum == 1) {
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }

        // The countdown thread runs only if the loaded rows hold an order with status 0 and a positive
        // djs; the loop stops at the first match.
        var isDjs = false
        for (obj in mAdapter!!.data.filterIsInstance<JSONObject>()) {
            if (obj.getInt("status") == 0) {
                if (obj.getLong("djs") > 0) {
                    isDjs = true
                    break
                } else {
                    isDjs = false
                }
            } else {
                isDjs = false
            }
        }
        if (isDjs) {
            mAdapter!!.onStartTimeThread()
        } else {
            mAdapter!!.onDestroyTimeThread()
        }

    }


}
