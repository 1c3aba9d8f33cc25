/*
 * Shows a paged list of goods orders to handle, which can be filtered by status and pay-date range
 * and sorted by pay date. Pull-to-refresh, load-more, the filter popups and the sort toggle each
 * update shared fields (pageNum, order, orderStatus, createDtB, createDtE) and then call
 * loadInfoAction. That method builds the query from those fields. On a 200 response, setInfo
 * flattens the records into JSONObjects and either replaces or appends the adapter data, depending
 * on pageNum. Failed or non-200 loads step pageNum back, so the next load-more asks for the same
 * page again.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.adapter.WorkGoodsOrderAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.popupwindow.DatePopupWindow1
import com.velvaro.yunshanwu.utils.popupwindow.StatusPopupWindow1
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class WorkGoodsOrderAct : ProAct() {
    override fun getLayoutId(): Int = R.layout.act_goods_work_order

    override fun initView() {
        setTitle("订单处理")
        initRefreshLayout()
        initRecyclerView()
        findViewById<TextView>(R.id.tv_status).text="待处理"
        // Sets status 1 to match the "待处理" label written just above, so the first load only
        // requests pending orders.
        orderStatus=1
    }

    /**
     * Treats time as seconds since the epoch and multiplies by 1000 for Date. For example, 1
     * becomes 1000 ms. The result is formatted with the pattern str in the device's default time
     * zone.
     */
    fun longTimeToString(time: Long, str: String): String {
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat(str, Locale.US)
        return sdf.format(Date(time * 1000))
    }
    override fun initListener() {
      findViewById<LinearLayout>(R.id.ll_screen).setOnClickListener {
          // The first tap goes through initScreeningPop, which highlights the header, registers
          // the listener, shows the popup and restores the chosen dates. Later taps only highlight
          // the header and show the existing popup.
          if(mScreeningPopup==null){
              initScreeningPop()
          }else{
            findViewById<TextView>(R.id.tv_screen).setTextColor(Color.parseColor("#d12820"))
            findViewById<ImageView>(R.id.img_screen).setImageResource(R.drawable.screen_red_cu)
              mScreeningPopup?.show(findViewById<LinearLayout>(R.id.ll_screen),findViewById<SmartRefreshLayout>(R.id.refreshLayout))
          }

      }
        findViewById<LinearLayout>(R.id.ll_status).setOnClickListener {
           initStatusPop()
        }
        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
// The default is desc, so the first tap switches to asc and shows the up arrow. The list then
// reloads from page 1 so the new order replaces the old rows instead of being appended.
if(order=="asc"){
    findViewById<ImageView>(R.id.iv_sort).setImageResource(R.drawable.sort_down_red)
    order="desc"
}else{
    order="asc"
    findViewById<ImageView>(R.id.iv_sort).setImageResource(R.drawable.sort_up_red)
}
            pageNum=1
            loadInfoAction()
        }
    }

    override fun initData() {
        pageNum=1
        loadInfoAction()
    }

    /* *
     * 初始化刷新框架
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Refresh always restarts at page 1. Load-more increments pageNum before requesting, and
        // both failure paths in loadInfoAction undo that increment.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
           pageNum=1
         loadInfoAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
          pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContexts())
        mAdapter = WorkGoodsOrderAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // The handle, detail and image taps all open the detail screen with the row's id, and
        // position records which row was opened. The copy button joins name, mobile and full
        // address with no separators.
        mAdapter!!.setOnItemChildClickListener { _, view, position1 ->
            val info=mAdapter!!.data[position1] as JSONObject
            when (view.id) {
                R.id.tv_handle,R.id.tv_detail,R.id.tv_img->{
                    position = position1
                    val bundle=Bundle()
                    // setInfo stored id with optString, so getInt relies on org.json converting a
                    // numeric string. It throws if the value is empty or non-numeric.
                    bundle.putInt("id",info.getInt("id"))
                    onIntent(WorkGoodsDetailAct::class.java,bundle)
                }
               R.id.tv_copy->{
                   val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                   cmb.primaryClip = ClipData.newPlainText("text", info.getString("shippingName")+info.getString("shippingMobile")+info.getString("address"))
                   showToast("复制成功")
               }
            }
        }
    }

    /**
     * mAdapter is created in initRecyclerView. setInfo dereferences it with !!, so no load may
     * finish before that call.
     */
    var mAdapter: WorkGoodsOrderAdapter?=null
    var position=0
    var pageNum = 1
    /**
     * An empty string means no bound on that side. Otherwise the value is the popup's date string,
     * which loadInfoAction extends to a start or end of day.
     */
    var createDtB = ""
    var createDtE = ""
    var order = "desc"
    /**
     * 0 means no status filter: loadInfoAction then leaves the status parameter out.
     */
    var orderStatus = 1
    //时间筛选
    private var mScreeningPopup: DatePopupWindow1? = null
    //状态
    private var mStatusPopup: StatusPopupWindow1? = null
    /**
     * Rebuilt by each setInfo call, so it only ever holds the rows of the latest response.
     */
    var list:ArrayList<JSONObject> = ArrayList()
    fun setInfo(data: JSONObject) {
        // The no-more-data flag is cleared first so that a fresh page-1 load can page again after
        // an earlier short page. A page with fewer than 20 rows (the pageSize sent) ends paging.
        // For example, 7 rows stops, while 20 rows allows another request, which may come back
        // empty.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val recordD=data.getJSONArray("records")
        if (recordD.length() < 20) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list= ArrayList()
        for (i in 0 until recordD.length()) {
            val item= JSONObject()
            // The opt calls put an empty string for missing fields. The address and recipient
            // fields use get calls and throw JSONException if a record lacks any of them. The
            // address concatenates province, city, area and street with no separators.
            item.put("id",recordD.optJSONObject(i).optString("id"))
            item.put("amount",recordD.optJSONObject(i).optString("amount"))
            item.put("status", recordD.optJSONObject(i).optString("goodsOrderStatus"))
            item.put("time",recordD.optJSONObject(i).optString("payDt"))
            item.put("statusLabel",recordD.optJSONObject(i).optString("orderStatusLabel"))
            item.put("goodsName",recordD.optJSONObject(i).optString("goodsName"))
            item.put("goodsItemName",recordD.optJSONObject(i).optString("goodsItemName"))
            item.put("goodsItemImg",recordD.optJSONObject(i).optString("goodsItemImg"))
            item.put("num",recordD.optJSONObject(i).optString("qty"))
            item.put("unitPrice",recordD.optJSONObject(i).optString("unitPrice"))
            item.put("address","${recordD.getJSONObject(i).getString("shippingProvince")}${recordD.getJSONObject(i).getString("shippingCity")}${recordD.getJSONObject(i).getString("shippingArea")}${recordD.getJSONObject(i).getString("shippingAddress")}")
            item.put("shippingName",recordD.getJSONObject(i).getString("shippingName"))
            item.put("shippingMobile",recordD.getJSONObject(i).getString("shippingMobile"))
            list.add(item)
        }
        // Only page 1 replaces the adapter data and switches between the list and the empty
        // layout. Later pages are appended, so an empty later page leaves the list visible.
        if (pageNum == 1) {
            if (list.size==0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility=View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                findViewById<TextView>(R.id.tv_no_data).text="暂无数据"
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility=View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {

            mAdapter!!.addMoreData(list)
        }
    }

    /**
     * 加载数据
     */
    private fun loadInfoAction() {
        val httpParams = HttpParams()
        // The start date gets 00:00:00 and the end date gets 23:59:59, so both chosen days are
        // fully included.
        if(createDtE!=""){
            httpParams.put("payDtE","$createDtE 23:59:59")
        }
        if(createDtB!=""){
            httpParams.put("payDtB","$createDtB 00:00:00")
        }
        httpParams.put("order",order)
        if(orderStatus!=0){
            httpParams.put("status",orderStatus)
        }
        httpParams.put("orderByColumn","a.pay_dt")
        httpParams.put("pageNum", pageNum)
        // The value 20 must stay equal to the threshold in setInfo, or the end of the list will be
        // detected wrongly.
        httpParams.put("pageSize", 20)
        onGetRequestAction(HttpUrls.GOODS_WORK_ORDER_URL, httpParams, object : IRequestCallback {
            override fun onRequestFinish() {}

            override fun onRequestError(resObj: JSONObject?) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (pageNum > 1) pageNum--
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj is assumed non-null. The spinners are stopped before the code check so
                // that they finish on both branches.
                val code = resObj!!.optInt("code")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                when (code) {
                    200 -> {
                        // data is read as its string form and parsed again into a JSONObject for
                        // setInfo.
                        val dataStr = resObj.getString("data")
                        setInfo(JSONObject(dataStr))
                    }
                    else -> if (pageNum > 1) pageNum--
                }
            }

        })
    }

    private fun initStatusPop() {
        // The arrow points up while the popup is open, and the dismiss callback turns it back. The
        // listener is registered only when the popup is first created, and later calls reuse it.
        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.top_red)
        if (mStatusPopup == null) {
            mStatusPopup = StatusPopupWindow1(this)
            mStatusPopup?.setSelectItemListener(object : StatusPopupWindow1.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    // Picking a status stores its code and label and reloads from page 1 with the
                    // new filter.
                    orderStatus=dataObj.getInt("orderStatus")
                    findViewById<TextView>(R.id.tv_status).text=dataObj.getString("statusLabel")
                    pageNum=1
                    loadInfoAction()
                }

                override fun onDismissListener() {
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.bottom_cu)
                }

            })
        }
        // The popup is anchored on the date-filter header, and after it is shown it receives the
        // current orderStatus through setType.
        mStatusPopup?.show(findViewById<LinearLayout>(R.id.ll_screen),findViewById<SmartRefreshLayout>(R.id.refreshLayout))
       mStatusPopup?.setType(orderStatus)
    }

    /**
     * 时间筛选
     */
    private fun initScreeningPop() {
        // Highlights the date header in red until the dismiss callback greys it again.
        findViewById<ImageView>(R.id.img_screen).setImageResource(R.drawable.screen_red_cu)
          findViewById<TextView>(R.id.tv_screen).setTextColor(Color.parseColor("#d12820"))

        if (mScreeningPopup == null) {
            mScreeningPopup = DatePopupWindow1(this)
            mScreeningPopup?.setSelectItemListener(object : DatePopupWindow1.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    // Confirming stores both dates and reloads page 1. setTime below passes the
                    // stored range back each time the popup is shown.
                    createDtE = dataObj.getString("endDate")
                    createDtB = dataObj.getString("startDate")
                    pageNum=1
                    loadInfoAction()
                }

                override fun onDismissListener() {
                    findViewById<TextView>(R.id.tv_screen).setTextColor(Color.parseColor("#333333"))
                    findViewById<ImageView>(R.id.img_screen).setImageResource(R.drawable.screen_gray)
                }

            })
        }
        mScreeningPopup?.show( findViewById<LinearLayout>(R.id.ll_screen),findViewById<SmartRefreshLayout>(R.id.refreshLayout))
        mScreeningPopup?.setTime(createDtB,createDtE)
    }
}
