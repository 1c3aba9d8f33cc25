/*
 * Shows a paged list of online ritual orders under three status tabs, with keyword search,
 * pull-to-refresh and load-more. Two GET requests share the keyword, date-range, orderStatus and
 * pageNum fields: loadDataAction fetches the per-tab counts and, on the first load, picks the
 * starting tab, while loadInfoAction fetches one page of orders that setInfo reshapes into adapter
 * rows. Search, refresh and tab switches reset pageNum to 1 before loading, while load-more
 * increments it and rolls it back when no page arrives. A receiver registered in initView removes
 * the row last opened for detail, and onDestroy unregisters it.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.annotation.SuppressLint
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
import com.velvaro.yunshanwu.ui.user.adapter.WorkOnlineAdapter

import kotlinx.android.synthetic.main.act_work_online.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class WorkOnlineOrderAct : ProAct() {

    private var keyword:String = ""
    var pageNum:Int = 1
    var order:String = "desc"
    var createDtB:String = ""
    var createDtE:String = ""
    /**
     * 0 means all orders and sends no status filter, 1 means awaiting feedback, and refreshView
     * treats any other value as the completed tab; the first count request in initData overrides
     * this starting value.
     */
    var orderStatus:Int = 1
    var mAdapter:WorkOnlineAdapter? = null
    var ritualId = 0

    override fun initView() {
        setTitle("订单列表")
        val filter = IntentFilter("refreshOnlineShanyuan")
        registerReceiver(broadcastReceiver, filter)
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

        // Releasing Enter runs the same search as tv_search; returning false lets the key event go
        // on to default handling, and currentFocus!! throws if no view holds focus at that moment.
        et_search.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                //隐藏键盘
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                keyword = et_search.text.toString()
                pageNum = 1
                loadInfoAction()
                loadDataAction(1)
            }
            false
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Strip a single special character typed on its own
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() == "\'" || s.toString() == "’"
                        || s.toString() == "+" || s.toString() == "-" || s.toString() == "*"
                        || s.toString() == "/" || s.toString() == "·"
                        || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥"
                        || s.toString() == "%" || s.toString() == "^" || s.toString() == "&"
                        || s.toString() == "(" || s.toString() == ")" || s.toString() == "_"
                        || s.toString() == "=" || s.toString() == "$" || s.toString() == "<"
                        || s.toString() == "》" || s.toString() == "《" || s.toString() == "，"
                        || s.toString() == ">" || s.toString() == "," || s.toString() == "."
                        || s.toString() == ";" || s.toString() == ":" || s.toString() == "["
                        || s.toString() == "]" || s.toString() == "{" || s.toString() == "}"
                        || s.toString() == "。") {
                    // The whole text equals s here, so the replace empties the field; the
                    // resulting afterTextChanged call sees an empty string, matches nothing and
                    // stops.
                    et_search.setText(et_search.text.toString().replace(s.toString(),""))
                }
            }
        })
        tv_search.setOnClickListener {
            keyword = et_search.text.toString()
            pageNum = 1
            loadInfoAction()
            loadDataAction(1)
        }
        // Each tab click goes through refreshView, which reloads page 1 of the list but leaves the
        // tab counts as they were.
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
    override fun initData() {
        // Type 0 makes the count response choose the starting tab, and that choice triggers the
        // first list load.
        loadDataAction(0)
    }

    /**
     * All three tabs are first reset to grey regular text with hidden underlines, then only the
     * chosen one is made black, bold and underlined, so exactly one tab stays highlighted.
     */
    fun refreshView(type:Int) {
        orderStatus = type
        tv_all.setTextColor(Color.parseColor("#666666"))
        tv_all.setTypeface(Typeface.DEFAULT)
        view_all.visibility = View.GONE
        tv_no_feedback.setTextColor(Color.parseColor("#666666"))
        tv_no_feedback.setTypeface(Typeface.DEFAULT)
        view_no_feedback.visibility = View.GONE
        tv_success.setTextColor(Color.parseColor("#666666"))
        tv_success.setTypeface(Typeface.DEFAULT)
        view_success.visibility = View.GONE
        if(orderStatus == 0) {
            tv_all.setTextColor(Color.parseColor("#000000"))
            tv_all.setTypeface(Typeface.DEFAULT_BOLD)
            view_all.visibility = View.VISIBLE
        } else if(orderStatus == 1) {
            tv_no_feedback.setTextColor(Color.parseColor("#000000"))
            tv_no_feedback.setTypeface(Typeface.DEFAULT_BOLD)
            view_no_feedback.visibility = View.VISIBLE
        } else {
            tv_success.setTextColor(Color.parseColor("#000000"))
            tv_success.setTypeface(Typeface.DEFAULT_BOLD)
            view_success.visibility = View.VISIBLE
        }
        pageNum = 1
        loadInfoAction()
    }

    /**
     * The type argument only controls tab selection: 0 picks a tab from the counts, and any other
     * value just updates the labels.
     */
    private fun loadDataAction(type:Int) {
        val params = HttpParams()
        if (createDtE != "") {
            // Date-only values are padded to the end and start of the day so the range covers both
            // whole days.
            params.put("createDtE", "$createDtE 23:59:59")
        }
        if (createDtB != "") {
            params.put("createDtB", "$createDtB 00:00:00")
        }
        params.put("keyword", keyword)


        onGetRequestAction(HttpUrls.WORK_RITUAL_URL1,params,object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if(resObj!!.optInt("code") == 200) {
                    val jsonObject = resObj.getJSONObject("data")
                    // Counts are compared as strings, so "12" yields a label with (12) appended
                    // and "0" yields the bare label.
                    val cnt = jsonObject.getString("cnt")
                    val feedbackCnt = jsonObject.getString("feedbackCnt")
                    val completeCnt = jsonObject.getString("completeCnt")
                    if(cnt != "0") {
                        tv_all.text = "全部（$cnt）"
                    } else {
                        tv_all.text = "全部"
                    }
                    if(feedbackCnt != "0") {
                        tv_no_feedback.text = "待反馈（$feedbackCnt）"
                    } else {
                        tv_no_feedback.text = "待反馈"
                    }
                    if(completeCnt != "0") {
                        tv_success.text = "已完成（$completeCnt）"
                    } else {
                        tv_success.text = "已完成"
                    }
                    // On first load the awaiting-feedback tab opens when anything is pending, for
                    // example feedbackCnt "3" gives orderStatus 1, otherwise the all tab opens.
                    if(type == 0) {
                        if(feedbackCnt != "0") {
                            orderStatus = 1
                        } else {
                            orderStatus = 0
                        }
                        refreshView(orderStatus)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * Pull-to-refresh reloads both the counts and page 1, while load-more only requests the next
     * page of the list.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
            loadDataAction(1)
        }
        refreshLayout.setOnLoadMoreListener {
            pageNum += 1
            loadInfoAction()

        }
    }
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = WorkOnlineAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only the row container, detail text and handle icon open the detail screen; the tapped
        // index is stored so the broadcast can remove that row later.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val items = mAdapter!!.data[position] as JSONObject
            if(view.id == R.id.linear_all || view.id == R.id.tv_detail || view.id == R.id.iv_handle) {
                this.position = position
                val bundle = Bundle()
                bundle.putInt("id",items.getInt("id"))
                onIntent(WorkOnlineDetailAct::class.java,bundle)

            }


        }
    }

    @SuppressLint("SimpleDateFormat")
    fun longTimeToString(time: Long,str:String): String {
        // time is taken as seconds and multiplied by 1000 for Date; Locale.US keeps the formatted
        // digits and names independent of the device locale.
        return SimpleDateFormat(str, Locale.US).format(Date(time * 1000))
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only an intent with type 1 removes a row; a missing extra reads as -1 and is
            // ignored.
            if(intent.getIntExtra("type",-1) == 1) {
                if(mAdapter!= null) {
                    if(position != -1) {
                        mAdapter!!.data.removeAt(position)
                        mAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Index of the row last opened for detail, set in the item click listener and used by the
     * broadcast receiver; it starts at 0.
     */
    var position: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.act_work_online
    }

    var list = ArrayList<JSONObject>()

    private fun loadInfoAction() {
        val params = HttpParams()
        if (createDtE != "") {
            params.put("createDtE", "$createDtE 23:59:59")
        }
        if (createDtB != "") {
            params.put("createDtB", "$createDtB 00:00:00")
        }
        params.put("keyword", keyword)
        // The all tab omits orderStatus so the server applies no status filter.
        if(orderStatus != 0) {
            params.put("orderStatus", orderStatus)
        }
        params.put("pageNum", pageNum)

        params.put("pageSize", 20)

        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.WORK_LIST_URL1,params,object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val dataCode = resObj!!.optInt("code")
                // Both spinners are stopped for any response code, whether or not a page is
                // applied.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (dataCode == 200) {
                    loaded = true
                    val obj = resObj.optJSONObject("data")
                    // obj!! throws if a 200 response has no data object.
                    setInfo(obj!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A failed load-more undoes its increment, for example a failed request for
                    // page 3 leaves pageNum at 2 so the next load-more asks for page 3 again; page
                    // 1 never drops below 1.
                    if (pageNum > 1) {
                        pageNum -= 1
                    }
                }
            }

        })
    }

    fun setInfo(data: JSONObject) {
        // Clearing the no-more-data flag first keeps a flag set on an earlier last page from
        // blocking load-more after a refresh.
        refreshLayout.resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        // A page of 8 records disables further load-more, while a page of 15 leaves it enabled.
        if(jsonArray.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        // A fresh list each call means the adapter receives only this page's rows, which setData
        // replaces or addMoreData appends.
        list = ArrayList()
        val count = jsonArray.length()
        if(count > 0) {
            for (i in 0 until count) {
                // Each record becomes a row with a fixed name and quantity, amount copied into
                // both price fields, and updateTime filled from feedbackDt only when orderStatus
                // is 2; getInt throws if a record lacks orderStatus.
                val jsonObject = JSONObject()
                jsonObject.put("id",jsonArray.optJSONObject(i).optString("id"))
                jsonObject.put("templeName",jsonArray.optJSONObject(i).optString("templeName"))
                jsonObject.put("hint",jsonArray.optJSONObject(i).optString("ritmakeName"))
                jsonObject.put("logoImg",jsonArray.optJSONObject(i).optString("ritmakeLogoImg"))
                jsonObject.put("statusLabel",jsonArray.optJSONObject(i).optString("orderStatusLabel"))
                jsonObject.put("name","个人法事预约")
                jsonObject.put("price",jsonArray.optJSONObject(i).optString("amount"))
                jsonObject.put("num","1")
                jsonObject.put("createTime",jsonArray.optJSONObject(i).optString("createDt"))
                if(jsonArray.optJSONObject(i).getInt("orderStatus") == 2) {
                    jsonObject.put("updateTime",jsonArray.optJSONObject(i).optString("feedbackDt"))
                } else {
                    jsonObject.put("updateTime","")
                }
                jsonObject.put("totalPrice",jsonArray.optJSONObject(i).optString("amount"))
                jsonObject.put("status",jsonArray.optJSONObject(i).getInt("orderStatus"))
                list.add(jsonObject)
            }
        }
        // Page 1 replaces the adapter data and toggles the empty view, while later pages only
        // append rows and leave the visibility as it was.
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
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in initView so the receiver does not outlive the
        // activity.
        unregisterReceiver(broadcastReceiver)
    }
}
