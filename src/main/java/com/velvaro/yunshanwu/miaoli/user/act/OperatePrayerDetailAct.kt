/*
 * Shows a searchable, paged list of prayer records for the prayer id passed in the launching
 * intent, split into three feedback-status tabs. initData calls loadData, which fetches per-status
 * counts, labels the tabs and calls refreshView to pick the starting tab. refreshView sets
 * orderStatus and restarts at page 1 through loadInfoAction, whose successful pages go to setInfo
 * to replace or extend the adapter rows. A result with resultCode 888 returns through
 * onActivityResult, which patches or removes the tapped row and re-reads the counts. keyword,
 * orderStatus, pageNum, position and requestSeq are shared by all these paths.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.adapter.OperatePrayerDetailAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.PrayerFeedbackDialog
import com.velvaro.yunshanwu.weight.NoEmojiEditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

class OperatePrayerDetailAct : ProAct() {
    var mAdapter: OperatePrayerDetailAdapter?=null
    /**
     * Tab index minus one: -1 for all, 0 for awaiting feedback, 1 for completed; -1 leaves the
     * status filter out of the request.
     */
    var orderStatus = 0
    /**
     * Adapter index of the row last tapped; onActivityResult uses it to patch or remove that row.
     */
    var position = 0
    /**
     * One-based page; set to 1 on a new search, tab or pull-to-refresh, raised on load-more, and
     * lowered again if that request fails.
     */
    var pageNum = 1
    private var keyword = ""
    /**
     * Raised once per list request; callbacks compare their captured value with it, so only the
     * newest request's response is applied when tabs or searches change quickly.
     */
    private var requestSeq = 0
    /**
     * Holds only the rows parsed from the latest page; setInfo replaces it on every response.
     */
    var list: ArrayList<JSONObject> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.act_work_online
    }

    override fun initView() {
       setTitle("祈愿列表")
        initRefreshLayout()
        initRecyclerView()
    }
    /**
     * time is in seconds, so it is scaled to milliseconds for Date; for example 1 becomes
     * Date(1000) and is formatted with pattern str.
     */
    fun longTimeToString(time: Long, str: String): String {
        val sdf = SimpleDateFormat(str, Locale.US)
        val date = Date(time*1000)
        return sdf.format(date)
    }
    override fun initListener() {
        // Acts only on ACTION_UP so one Enter press searches once; returning false lets the key
        // event continue to the view.
        findViewById<NoEmojiEditText>(R.id.et_search).setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) { //点击搜索要做的操作
                //隐藏软键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@OperatePrayerDetailAct.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // The keyword is captured only when a search is submitted, so later paging keeps
                // using the last submitted text, not what is being typed.
                keyword = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                pageNum = 1
                loadInfoAction()
            }
            false
        })
        findViewById<NoEmojiEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable?) {
                // Fires only when the whole field equals exactly one of these symbols, then strips
                // it; "+" becomes empty while "a+" is kept. The setText call re-enters this method
                // with an empty string, which matches nothing, so it does not loop.
                if (s.toString() == "'"||s.toString()=="’"||s.toString()=="+"||s.toString()=="-"||s.toString()=="*"||s.toString()=="/"
                    ||s.toString()=="·"||s.toString()=="@"||s.toString()=="#"||s.toString()=="￥"||s.toString()=="%"||s.toString()=="^"
                    ||s.toString()=="&"||s.toString()=="("||s.toString()==")"||s.toString()=="_"||s.toString()=="="||s.toString()=="$"
                    ||s.toString()=="<"||s.toString()=="》"||s.toString()=="《"||s.toString()=="，"||s.toString()==">"||s.toString()==","
                    ||s.toString()=="."||s.toString()==";"||s.toString()==":"
                    ||s.toString()=="["||s.toString()=="]"||s.toString()=="{"||s.toString()=="}"||s.toString()=="。") {
                    findViewById<NoEmojiEditText>(R.id.et_search).setText(findViewById<NoEmojiEditText>(R.id.et_search).text.toString().replace(s.toString(), ""))
                }
            }
        })
        //搜索
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            keyword = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
            pageNum = 1
            loadInfoAction()
        }
        // The three tabs map to refreshView types 0, 1 and 2.
        findViewById<RelativeLayout>(R.id.rl_all).setOnClickListener {
            refreshView(0)
        }
        findViewById<RelativeLayout>(R.id.rl_no_feedback).setOnClickListener {
            refreshView(1)
        }
        findViewById<RelativeLayout>(R.id.rl_success).setOnClickListener {
            refreshView(2)
        }
    }

    override fun initData() {
        loadData()
    }

    /**
     * Resets all three tabs to grey, regular weight and hidden indicator, then highlights the
     * chosen one; any type other than 0 or 1 selects the completed tab.
     */
    fun refreshView(type:Int){
        findViewById<TextView>(R.id.tv_all).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.tv_all).setTypeface(Typeface.DEFAULT);
        findViewById<View>(R.id.view_all).visibility = View.GONE
        findViewById<TextView>(R.id.tv_no_feedback).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.tv_no_feedback).setTypeface(Typeface.DEFAULT);
        findViewById<View>(R.id.view_no_feedback).visibility = View.GONE
        findViewById<TextView>(R.id.tv_success).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.tv_success).setTypeface(Typeface.DEFAULT);
        findViewById<View>(R.id.view_success).visibility = View.GONE
        when(type){
            0->{
                findViewById<TextView>(R.id.tv_all).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tv_all).setTypeface(Typeface.DEFAULT_BOLD);
                findViewById<View>(R.id.view_all).visibility = View.VISIBLE
            }
            1->{
                findViewById<TextView>(R.id.tv_no_feedback).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tv_no_feedback).setTypeface(Typeface.DEFAULT_BOLD);
                findViewById<View>(R.id.view_no_feedback).visibility = View.VISIBLE
            }
            else->{
                findViewById<TextView>(R.id.tv_success).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tv_success).setTypeface(Typeface.DEFAULT_BOLD);
                findViewById<View>(R.id.view_success).visibility = View.VISIBLE
            }
        }
        // For example type 2 gives orderStatus 1 and type 0 gives -1, meaning no filter.
        orderStatus = type-1
        pageNum=1
        loadInfoAction()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true) //开启加载更多功能
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Refresh starts again at page 1; load-more raises pageNum before requesting, and the
        // error path in loadInfoAction undoes that.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(getContexts()))
        mAdapter = OperatePrayerDetailAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        // "See feedback" opens a dialog showing the stored image string; "feedback" opens
        // PrayerFeedbackAct with the record id under request code 888, and position records which
        // row to update afterwards.
        mAdapter!!.setOnItemChildClickListener { group, view, i ->
            val jsonObject = mAdapter!!.data.get(i)
            position = i
            if (view.id == R.id.tv_see_feedback) {
                val de = PrayerFeedbackDialog(getContexts(),
                    object:PrayerFeedbackDialog.OnClick{
                        override fun click(view: View) {
                        }
                    })
                de.show()
                val param = jsonObject.getString("prayerFeedbackImgs")
                de.setInfo(param)
            } else  if (view.id == R.id.tv_feedback) {
                var bundle = Bundle()
                // setInfo stores id with optString, and getInt converts that numeric string back
                // to an int.
                bundle.putInt("id", jsonObject.getInt("id"))
                onIntentForResult(PrayerFeedbackAct::class.java, bundle, 888)
            }
        }
    }
    fun getId():Int{
        // Requires the activity to be started with extras holding "id"; a missing key yields 0.
        val bundle = this.intent.extras!!
        return bundle.getInt("id")
    }
    private fun loadInfoAction() {
        var httpParams = HttpParams()
        httpParams.put("prayerId", getId())
        httpParams.put("keyword", keyword)
        // Status is sent only when a specific tab is chosen.
        if(orderStatus!=-1){
            httpParams.put("prayerFeedbackStatus", orderStatus)
        }
        httpParams.put("pageNum", pageNum)
        // Page size 20 must match the threshold setInfo uses to detect the last page.
        httpParams.put("pageSize", 20)
        val seq = ++requestSeq
        onGetRequestAction(HttpUrls.OPERATE_PRAYER_LIST_URL, httpParams, object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Responses from superseded requests are dropped entirely, spinners included; the
                // newest request's callback stops them.
                if (seq != requestSeq) return
                val code = resObj!!.optInt("code")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                // Non-200 codes stop the spinners but leave the current rows untouched.
                if (code == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                if (seq != requestSeq) return
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // Undoes the load-more increment so the next load-more retries the same page; page
                // 1 is never lowered.
                if (pageNum > 1) pageNum--
            }
            override fun onRequestFinish() {}
        })
    }
    /**
     * Fetches tab counts; since it ends by calling refreshView, it is also what triggers the first
     * list request.
     */
    private fun loadData() {
        var httpParams = HttpParams()
        httpParams.put("prayerId", getId())
        onGetRequestAction(HttpUrls.OPERATE_PRAYER_STAT_URL, httpParams, object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                if (code == 200) {
                    val data= resObj.optJSONObject("data")!!
                    val allCnt= data.getString("allCnt")
                    val completeCnt= data.getString("completeCnt")
                    val unFeedbackCnt= data.getString("unFeedbackCnt")
                    // Counts are compared as strings, so a count of "0" is left out of the label.
                    if(allCnt!="0"){
                        findViewById<TextView>(R.id.tv_all).setText("全部($allCnt)")
                    }else{
                        findViewById<TextView>(R.id.tv_all).setText("全部")
                    }
                    // Opens on the awaiting-feedback tab when any are pending, otherwise on all;
                    // called again after feedback, this also reloads page 1.
                    if(unFeedbackCnt!="0"){
                        findViewById<TextView>(R.id.tv_no_feedback).setText("待反馈($unFeedbackCnt)")
                        refreshView(1)
                    }else{
                        findViewById<TextView>(R.id.tv_no_feedback).setText("待反馈")
                        refreshView(0)
                    }
                    if(completeCnt!="0"){
                        findViewById<TextView>(R.id.tv_success).setText("已完成($completeCnt)")
                    }else{
                        findViewById<TextView>(R.id.tv_success).setText("已完成")
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                // If counts fail, the all tab is still selected so the list loads.
                refreshView(0)
            }
            override fun onRequestFinish() {}
        })
    }
    fun setInfo(data: JSONObject){
        // Clears any earlier no-more state before deciding again; a page of 13 records, fewer than
        // 20, marks the list as finished.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val records = data.getJSONArray("records")
        if (records.length() < 20) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = ArrayList()
        val length: Int = records.length()
        if (length > 0) {
            var i=0
            while (i < length) {
                val jsonObject = JSONObject()
                jsonObject.put("id", records.optJSONObject(i).optString("id"))
                jsonObject.put("toPrayer", records.optJSONObject(i).optString("toPrayer"))
                jsonObject.put("content", records.optJSONObject(i).optString("content"))
                jsonObject.put("amount", records.optJSONObject(i).optString("amount"))
                // The date fields use getJSONObject and getString, which throw when the key is
                // missing, unlike the opt calls around them.
                jsonObject.put("enrollBeginDt", records.getJSONObject(i).getString("enrollBeginDt"))
                jsonObject.put("enrollEndDt", records.getJSONObject(i).getString("enrollEndDt"))
                jsonObject.put("prayerFeedbackStatus", records.optJSONObject(i).optString("prayerFeedbackStatus"))
                jsonObject.put("prayerFeedbackImgs", records.optJSONObject(i).optString("prayerFeedbackImgs"))
                jsonObject.put("createDt", records.optJSONObject(i).optString("createDt"))
                jsonObject.put("templeName", records.optJSONObject(i).optString("templeName"))
                jsonObject.put("title", records.optJSONObject(i).optString("title"))
                jsonObject.put("logoImg", records.optJSONObject(i).optString("logoImg"))
                list.add(jsonObject)
                i++
            }
        }
        // Page 1 replaces the adapter data and toggles the empty view; later pages are appended
        // without touching it.
        if (pageNum == 1) {
            if (list.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.base_empty_img).setImageResource(R.drawable.no_data_miao)
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The check is on resultCode 888, not on the request code.
        if(resultCode==888){
            // Only a non-empty image string counts as submitted feedback.
            if(data!!.getStringExtra("prayerFeedbackImgs")!=""){
                // On the awaiting-feedback tab the row no longer matches the filter, so it is
                // removed, and the empty view is shown if none are left.
                if(orderStatus==0){
                    mAdapter!!.removeItem(position)
                    mAdapter!!.notifyItemChanged(position)
                    if(mAdapter!!.data.size==0){
                        findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.base_empty_img).setImageResource(R.drawable.no_data_miao)
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    }
                }else{
                    // On other tabs the row is updated in place with the new images and status 1.
                    mAdapter!!.data.get(position).put("prayerFeedbackImgs",data.getStringExtra("prayerFeedbackImgs"))
                    mAdapter!!.data.get(position).put("prayerFeedbackStatus",1)
                    mAdapter!!.notifyItemChanged(position)
                }
                // Re-reads the counts; through refreshView this also reloads page 1 of the
                // awaiting or all tab.
                loadData()

            }
        }
    }
}
