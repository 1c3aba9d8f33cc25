/*
 * Shows a paged list of work orders split into three status tabs, with the count for each tab
 * fetched by a separate request. loadDataAction gets the counts that label the tabs and, when
 * passed 0, picks the starting tab. loadInfoAction gets one page of records, which setInfo
 * flattens into adapter rows. Both requests read the shared filters createDtB, createDtE, keyword
 * and ritualId, while pageNum and orderStatus shape only the list request. Tapping a row opens
 * WorkDetailAct and remembers its index, so a later "refreshOrderShanyuan" broadcast with type 1
 * can drop that row.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.WorkOrderAdapter
import com.velvaro.yunshanwu.utils.popupwindow.DatePopupWindow
import com.velvaro.yunshanwu.utils.popupwindow.StatusPopupWindow

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.act_work_order.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * 工单列表页面
 */
class WorkOrderAct : ProAct() {

    /**
     * Created in initRecyclerView; the receiver checks it for null before removing a row.
     */
    var mAdapter: WorkOrderAdapter? = null
    private lateinit var mScreeningPopup: DatePopupWindow
    private lateinit var mStatusPopup: StatusPopupWindow

    /**
     * Adapter index of the row last opened from the list; the receiver removes the row at this
     * index.
     */
    var position = 0
    /**
     * Stays 0 in the shown code, and 0 means both requests leave out the ritualId parameter.
     */
    var ritualId = 0

    var type = 0

    /**
     * Only an extra "type" of 1 removes the remembered row; any other value is ignored, including
     * the -1 default for a missing extra.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val type = intent.getIntExtra("type", -1)
            if (type == 1) {
                if (mAdapter != null && position != -1) {
                    mAdapter!!.data.removeAt(position)
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 1-based page sent with the list request. It is reset to 1 on every search, tab change or
     * refresh and raised by load-more. onRequestFinish steps it back if that page did not arrive.
     */
    var pageNum = 1

    /**
     * Date-only strings in yyyy-MM-dd form, where empty means no bound. The requests append
     * 00:00:00 to the start and 23:59:59 to the end, so each bound covers a whole day.
     */
    var createDtB = ""
    var createDtE = ""
    private var keyword = ""

    var order: String = "desc"
    /**
     * Selected tab: 0 is all, 1 is pending feedback, and any other value is completed. It is -1
     * until a tab is chosen.
     */
    var orderStatus = -1
    /**
     * Rebuilt by setInfo for every page received, so it holds only the latest page, not the whole
     * list.
     */
    var list: ArrayList<JSONObject> = ArrayList()

    override fun initData() {}

    override fun initView() {
        setTitle("订单列表")
        val intentFilter = IntentFilter("refreshOrderShanyuan")
        registerReceiver(broadcastReceiver, intentFilter)

        statusLan()
        initRefreshLayout()
        initRecyclerView()
        // When the today extra is 1, both bounds become the current device date, which limits both
        // requests to that single day.
        if (today == 1) {
            createDtE = longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd")
            createDtB = longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd")
        }
        // Preselects the pending-feedback status. The tab highlight is applied later, when the
        // counts response calls refreshView.
        if (chu == 1) {
            orderStatus = 1
        }
    }

    override fun onResume() {
        super.onResume()
        // The field type starts at 0, so the first resume lets the counts response pick the tab.
        // Tab switches, item clicks and pull-to-refresh set it to 1, so later resumes only refresh
        // the counts and keep the current tab.
        loadDataAction(type)
    }

    /**
     * Pairs with the registerReceiver call in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * Takes seconds, not milliseconds. The value is multiplied by 1000 before formatting, which is
     * why callers divide System.currentTimeMillis() by 1000. Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    fun longTimeToString(timeStamp: Long, type: String): String {
        val sdr = SimpleDateFormat(type, Locale.US)
        return sdr.format(Date(timeStamp * 1000))
    }

    override fun getLayoutId(): Int {
        return R.layout.act_work_order
    }


    override fun initListener() {
        // Acts only on the release of Enter. It hides the keyboard, then reloads page 1 and the
        // counts with the typed keyword. Returning false lets the key event continue to other
        // handlers.
        et_search.setOnKeyListener { view, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                if (event.action == KeyEvent.ACTION_UP) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    keyword = et_search.text.toString()
                    pageNum = 1
                    loadInfoAction()
                    loadDataAction(1)
                }
            }
            false
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Matches only when the whole field equals exactly one listed character, and the
                // replace then empties the field. A listed character typed after other text stays.
                // setText runs this watcher again, but empty text matches nothing, so it stops
                // there.
                if (s.toString() == "\'" || s.toString() == "’" || s.toString() == "+"
                        || s.toString() == "-" || s.toString() == "*" || s.toString() == "/"
                        || s.toString() == "·" || s.toString() == "@" || s.toString() == "#"
                        || s.toString() == "￥" || s.toString() == "%" || s.toString() == "^"
                        || s.toString() == "&" || s.toString() == "(" || s.toString() == ")"
                        || s.toString() == "_" || s.toString() == "=" || s.toString() == "$"
                        || s.toString() == "<" || s.toString() == "》" || s.toString() == "《"
                        || s.toString() == "，" || s.toString() == ">" || s.toString() == ","
                        || s.toString() == "." || s.toString() == ";" || s.toString() == ":"
                        || s.toString() == "[" || s.toString() == "]" || s.toString() == "{"
                        || s.toString() == "}" || s.toString() == "。"
                ) {
                    et_search.setText(et_search.text.toString().replace(s.toString(), ""))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        // Same reload as the Enter key, but the keyboard stays open.
        tv_search.setOnClickListener {
            keyword = et_search.text.toString()
            pageNum = 1
            loadInfoAction()
            loadDataAction(1)
        }
        // The three tabs map to orderStatus 0, 1 and 2.
        rl_all.setOnClickListener {
            refreshView(0)
        }
        rl_no_feedback.setOnClickListener {
            refreshView(1)
        }
        rl_success.setOnClickListener {
            refreshView(2)
        }
    }


    /**
     * Resets all three tabs to grey regular text, then highlights the one matching orderStatus, so
     * any value other than 0 or 1 highlights the completed tab. It reloads only page 1 of the
     * list, not the counts. Setting type to 1 makes later resumes keep this tab.
     */
    fun refreshView(type: Int) {
        orderStatus = type
        tv_all.setTextColor(Color.parseColor("#666666"))
        tv_all.typeface = Typeface.DEFAULT
        view_all.visibility = View.GONE

        tv_no_feedback.setTextColor(Color.parseColor("#666666"))
        tv_no_feedback.typeface = Typeface.DEFAULT
        view_no_feedback.visibility = View.GONE

        tv_success.setTextColor(Color.parseColor("#666666"))
        tv_success.typeface = Typeface.DEFAULT
        view_success.visibility = View.GONE
        when (orderStatus) {
            0 -> {
                tv_all.setTextColor(Color.parseColor("#000000"))
                tv_all.typeface = Typeface.DEFAULT_BOLD
                view_all.visibility = View.VISIBLE
            }
            1 -> {
                tv_no_feedback.setTextColor(Color.parseColor("#000000"))
                tv_no_feedback.typeface = Typeface.DEFAULT_BOLD
                view_no_feedback.visibility = View.VISIBLE
            }
            else -> {
                tv_success.setTextColor(Color.parseColor("#000000"))
                tv_success.typeface = Typeface.DEFAULT_BOLD
                view_success.visibility = View.VISIBLE
            }
        }
        this.type = 1
        pageNum = 1
        loadInfoAction()
    }

    /**
     * Read from the launch intent's extras on every access. The activity must be started with
     * extras, and a missing key reads as 0.
     */
    val today: Int
        get() = intent.extras!!.getInt("today")

    val chu: Int
        get() = intent.extras!!.getInt("isChu")

    /**
     * 初始化刷新控件
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)//是否启用上拉加载功能
        refreshLayout.setEnableRefresh(true)//是否启用下拉刷新功能
        // Pull-to-refresh also reloads the counts. It passes type 1, so the current tab stays
        // selected.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            type = 1
            loadInfoAction()
            loadDataAction(type)
        }
        // Fetches the next page only. setInfo appends it because pageNum is then above 1.
        refreshLayout.setOnLoadMoreListener {
            pageNum++
            loadInfoAction()
        }
    }


    /**
     * 初始化RecyclerView
     */
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = WorkOrderAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Taps on the row container, the detail text or the handle icon open the detail screen.
        // setInfo stored the id as a string, and getInt converts it back to a number.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter!!.data[position]
            if(view.id == R.id.linear_all || view.id == R.id.tv_detail||view.id == R.id.iv_handle){
                type = 1
                this.position = position
                val bundle = Bundle()
                bundle.putInt("id", item.getInt("id"))
                onIntent(WorkDetailAct::class.java, bundle)
            }
        }
    }


    /**
     * 获取统计结果
     */
    private fun loadDataAction(type: Int) {
        val params = HttpParams()
        // Sends the same date, keyword and ritual filters as the list request but no status or
        // paging, so one response carries the counts for all three tabs.
        if (createDtE != "") {
            params.put("createDtE", "$createDtE 23:59:59")
        }
        if (createDtB != "") {
            params.put("createDtB", "$createDtB 00:00:00")
        }
        if (ritualId != 0) {
            params.put("ritualId", ritualId.toString())
        }
        params.put("keyword", keyword)
        onGetRequestAction(HttpUrls.WORK_RITUAL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val jsonObject = resObj.getJSONObject("data")
                    val cnt = jsonObject.getString("cnt")
                    val feedbackCnt = jsonObject.getString("feedbackCnt")
                    val completeCnt = jsonObject.getString("completeCnt")

                    // A count of "0" shows the bare label; any other value is shown in full-width
                    // brackets. For example, feedbackCnt "3" gives 待反馈（3）.
                    if (cnt != "0") {
                        tv_all.text = "全部（$cnt）"
                    } else {
                        tv_all.text = "全部"
                    }
                    if (feedbackCnt != "0") {
                        tv_no_feedback.text = "待反馈（$feedbackCnt）"
                    } else {
                        tv_no_feedback.text = "待反馈"
                    }
                    if (completeCnt != "0") {
                        tv_success.text = "已完成（$completeCnt）"
                    } else {
                        tv_success.text = "已完成"
                    }
                    // Only runs for type 0. It picks the pending tab when that tab has items or
                    // isChu was 1, and otherwise the all tab. refreshView then loads page 1 and
                    // sets type to 1.
                    if (type == 0) {
                        orderStatus = if (feedbackCnt != "0") {
                            1
                        } else if (chu == 1) {
                            1
                        } else {
                            0
                        }
                        refreshView(orderStatus)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}

        })
    }

    /**
     * 加载工单信息
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        if (createDtE != "") {
            params.put("createDtE", "$createDtE 23:59:59")
        }
        if (createDtB != "") {
            params.put("createDtB", "$createDtB 00:00:00")
        }
        params.put("keyword", keyword)
        // The all tab (0) sends no status filter. A status of -1, before any tab is chosen, is
        // sent as it is.
        if (orderStatus != 0) params.put("orderStatus", orderStatus)
        params.put("pageNum", pageNum)
        if (ritualId != 0) {
            params.put("ritualId", ritualId.toString())
        }
        // Page size is fixed at 20 records per request.
        params.put("pageSize", 20)


        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.WORK_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code1 = resObj!!.optInt("code")
                // The spinners are stopped here, and in onRequestFinish when no page arrived.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (code1 == 200) {
                    loaded = true
                    setInfo(JSONObject(resObj.getString("data")))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Undoes load-more's increment so the next attempt asks for the same page;
                    // page 1 is never lowered. For example, a failed load of page 3 leaves pageNum
                    // at 2.
                    if (pageNum > 1) {
                        pageNum--
                    }
                }
            }
        })

    }


    /**
     * 解析工单记录并刷新列表
     */
    fun setInfo(datas: JSONObject) {
        // Clears any earlier no-more-data state first, so a new search or tab can load more again.
        // A page with fewer than 10 records then marks the end.
        refreshLayout.resetNoMoreData()
        val records: JSONArray = datas.getJSONArray("records")
        if (records.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        // A fresh list on each call, so the adapter receives only this page's rows.
        list = ArrayList()
        val size = records.length()
        if (size > 0) {
            for (i in 0 until size) {
                // Copies each record into the keys the adapter reads: tributeName becomes name,
                // ritualName hint, unitPrice price, qty num, createDt createTime and amount
                // totalPrice. The opt calls give empty strings for missing fields. The get calls
                // for feedbackStatus, nickName, orderFormList and orderStatus throw JSONException
                // when a field is absent.
                val object1 = JSONObject()
                object1.put("id", records.optJSONObject(i)
                        .optString("id"))
                object1.put("templeName", records.optJSONObject(i)
                        .optString("templeName"))
                object1.put("name", records.optJSONObject(i)//供品名称
                        .optString("tributeName"))
                object1.put("logoImg", records.optJSONObject(i)//logo
                        .optString("logoImg"))
                object1.put("statusLabel", records.optJSONObject(i)
                        .optString("orderStatusLabel"))
                object1.put("hint", records.optJSONObject(i)
                        .optString("ritualName"))
                object1.put("price", records.optJSONObject(i)//单价
                        .optString("unitPrice"))
                object1.put("num", records.optJSONObject(i)//数量
                        .optString("qty"))
                object1.put("createTime", records.optJSONObject(i)
                        .optString("createDt"))
                // feedbackDt becomes updateTime only for orderStatus 2; every other status gets an
                // empty string.
                if (records.optJSONObject(i)
                                .getInt("orderStatus") == 2) {
                    object1.put("updateTime", records.optJSONObject(i)
                            .optString("feedbackDt"))
                } else {
                    object1.put("updateTime", "")
                }
                object1.put("totalPrice", records.optJSONObject(i)//总价
                        .optString("amount"))
                object1.put("isFeedback", records.getJSONObject(i)
                        .getInt("feedbackStatus"))
                object1.put("nickName", records.getJSONObject(i)
                        .getString("nickName"))
                object1.put("orderFormList", records.getJSONObject(i)
                        .getString("orderFormList"))
                object1.put("status", records.optJSONObject(i)
                        .getInt("orderStatus"))
                list.add(object1)
            }
        }

        // Page 1 replaces the adapter data and toggles the empty view. Later pages are appended
        // and leave the empty view as it is.
        if (pageNum == 1) {
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                tv_no_data.text = "暂无数据"
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }
}
