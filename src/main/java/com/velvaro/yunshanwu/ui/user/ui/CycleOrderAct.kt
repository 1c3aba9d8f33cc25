/*
 * Shows a paged, searchable order list. loadInfoAction sends keyword, pageNum and a page size of
 * 20 through onGetRequestAction, and setInfo flattens each returned record into a JSONObject for
 * CycleOrderAdapter. pageNum is shared state: search, pull-to-refresh and onResume reset it to 1,
 * load-more increments it, and the request callback steps it back when no 200 reply was handled.
 * Page 1 replaces the adapter data and toggles the empty view, while later pages append.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.CycleOrderAdapter
import com.velvaro.yunshanwu.weight.NoEmojiEditText
import org.json.JSONObject

class CycleOrderAct : ProAct(){
    var mAdapter: CycleOrderAdapter? = null
    var position=0
    var pageNum = 1
    private var keyword = ""
    var order = "desc"
    var orderStatus = 1
    var list = ArrayList<JSONObject>()
    override fun getLayoutId(): Int {
        return R.layout.act_cycle_order
    }

    override fun initView() {
        setTitle("订单列表")
        statusLan()
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        // Acts only on the Enter key's ACTION_UP, so one press runs one search. It hides the
        // keyboard through the focused view's window token, and currentFocus!! throws if nothing
        // has focus. Returning false leaves the key event to the edit text's own handling.
        findViewById<NoEmojiEditText>(R.id.et_search).setOnKeyListener { view, i, keyEvent ->
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                val manager: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                keyword = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                pageNum = 1
                loadInfoAction()
            }
            false
        }

        // Same search path as the Enter key; the keyword is read from the field only at submit
        // time, so typing alone never reloads.
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            keyword = findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
            pageNum = 1
            loadInfoAction()
        }

        findViewById<NoEmojiEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // strips a special character that was entered on its own from the search text
            override fun afterTextChanged(s: Editable?) {
                // Compares the whole text, so "+" on its own is cleared while "a+" is left
                // unchanged. The setText below fires this watcher again with empty text, which
                // matches nothing, so it does not loop.
                if (s.toString() == "'" || s.toString() == "’" || s.toString() == "+" || s.toString() == "-" || s.toString() == "*"
                    || s.toString() == "/" || s.toString() == "·" || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥" || s.toString() == "%"
                    || s.toString() == "^" || s.toString() == "&" || s.toString() == "(" || s.toString() == ")" || s.toString() == "_" || s.toString() == "="
                    || s.toString() == "$" || s.toString() == "<" || s.toString() == "》" || s.toString() == "《" || s.toString() == "，" || s.toString() == ">"
                    || s.toString() == "," || s.toString() == "." || s.toString() == ";" || s.toString() == ":" || s.toString() == "[" || s.toString() == "]"
                    || s.toString() == "{" || s.toString() == "}" || s.toString() == "。"
                ) {
                    findViewById<NoEmojiEditText>(R.id.et_search).setText(
                        findViewById<NoEmojiEditText>(R.id.et_search).text.toString()
                            .replace(s.toString(), "")
                    )
                }
            }

        })

    }


    /**
     * Reloads from page 1 every time the screen comes back to the foreground, including after
     * WorkDetailAct closes. It also performs the first load, since initData is empty.
     */
    override fun onResume() {
        super.onResume()
        pageNum = 1
        loadInfoAction()
    }
    override fun initData() {

    }
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        // Load-more advances pageNum before requesting; if that request never reaches a 200 reply,
        // onRequestFinish undoes the increment.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            pageNum += 1
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContexts())
        mAdapter = CycleOrderAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        // Only the three listed child ids open the detail screen. The id was stored as a string in
        // setInfo, and getInt parses it back to an int.
        mAdapter!!.setOnItemChildClickListener { _: ViewGroup, view: View, i: Int ->
            var item = mAdapter!!.data[i] as JSONObject
            if (view.id == R.id.linear_all||view.id==R.id.iv_again||view.id==R.id.iv_handle) {
                position=i
                val bundle = Bundle()
                bundle.putInt("id", item.getInt("id"))
                onIntent(WorkDetailAct::class.java,bundle)
            }
        }
    }
    private fun loadInfoAction() {
        var params = HttpParams()
        params.put("keyword", keyword)
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.CYCLER_ORDER_URL, params, object : IRequestCallback {
            // loaded is set only by a 200 reply. For an error or a non-200 code this stops both
            // animations and steps pageNum back, e.g. 3 becomes 2, so the next load-more asks for
            // page 3 again; page 1 is never decremented.
            override fun onRequestFinish() {
                if (!loaded) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    if (pageNum > 1) {
                        pageNum -= 1
                    }
                }
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj!! throws if the callback gets null. The animations stop for any code, but
                // only code 200 sets loaded and passes the parsed "data" string to setInfo.
                val code = resObj!!.optInt("code")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (code == 200) {
                    loaded = true
                    val info = resObj.getString("data")
                    setInfo(JSONObject(info))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

        })
    }
     fun setInfo( data:JSONObject){
        // Clears any earlier no-more-data state first, so a refresh can page again unless this
        // page turns out short.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        // Fewer than 10 records ends paging: 7 records disable load-more, while 15 leave it
        // enabled.
        if (jsonArray.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
         // Each record is copied under the keys the adapter reads, e.g. tributeName becomes name
         // and qty becomes num. The opt* reads give empty text for absent fields, but getInt and
         // getString throw JSONException and abort the whole page if orderStatus, feedbackStatus,
         // nickName or orderFormList is missing.
         list= ArrayList()
        for (i in 0 until jsonArray.length()) {
            val item1 = JSONObject()
            item1.put("id",jsonArray.optJSONObject(i).optString("id"))
            item1.put("templeName",jsonArray.optJSONObject(i).optString("templeName"))
            item1.put("name", jsonArray.optJSONObject(i).optString("tributeName"))
            item1.put("logoImg", jsonArray.optJSONObject(i).optString("logoImg"))
            item1.put("statusLabel", jsonArray.optJSONObject(i).optString("orderStatusLabel"))
            item1.put("hint", jsonArray.optJSONObject(i).optString("ritualName"))
            item1.put("price", jsonArray.optJSONObject(i).optString("unitPrice"))
            item1.put("num", jsonArray.optJSONObject(i).optString("qty"))
            item1.put("createTime", jsonArray.optJSONObject(i).optString("createDt"))
            // updateTime carries feedbackDt only for orderStatus 2; every other status gets an
            // empty string.
            if(jsonArray.optJSONObject(i).getInt("orderStatus")==2){
                item1.put("updateTime",  jsonArray.optJSONObject(i).optString("feedbackDt"))
            }else{
                item1.put("updateTime",  "")
            }
            item1.put("totalPrice",  jsonArray.optJSONObject(i).optString("amount"))
            item1.put("isFeedback",  jsonArray.getJSONObject(i).getInt("feedbackStatus"))
            item1.put("nickName",  jsonArray.getJSONObject(i).getString("nickName"))
            item1.put("orderFormList", jsonArray.getJSONObject(i).getString("orderFormList"))
            item1.put("status", jsonArray.optJSONObject(i).getInt("orderStatus"))
            list.add(item1)
        }

        // Only page 1 chooses between the list and the empty view. A later empty page appends
        // nothing and leaves the view as it is.
        if (pageNum == 1) {
            if (list.size==0) {
                findViewById<View>(R.id.ll_no_data).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<TextView>(R.id.tv_no_data).text = "暂无数据"
            }else{
                findViewById<View>(R.id.ll_no_data).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }
}
