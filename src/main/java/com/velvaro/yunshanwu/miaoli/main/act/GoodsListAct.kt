/*
 * Shows a searchable, sortable, price-filterable two-column list of goods, fetched page by page
 * from the goods-list endpoint. The sort tabs, price toggle, filter popup, search box, pull to
 * refresh and load more each change the shared query fields keyword, sortType, minPrice, maxPrice
 * and pageNum, then call loadInfo. loadInfo builds the request from those fields, and setInfo
 * reshapes the reply into the adapter. Page 1 replaces the list and later pages are appended.
 * Separately, onResume and onStop open and close a browse record whose id is held in pageID.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.adapter.GoodsListAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.popupwindow.GoodsScreenPopupWindow

import kotlinx.android.synthetic.main.act_goods_list.*

import org.json.JSONObject

class GoodsListAct : ProAct() {
    var mAdapter: GoodsListAdapter? = null
    private var mScreeningPopup: GoodsScreenPopupWindow? = null

    var keyword = ""
    var maxPrice = ""
    var minPrice = ""
    /**
     * 1-based page for the next request. It is reset to 1 for each new query, raised by load more,
     * and lowered again when a load fails.
     */
    var pageNum = 1
    /**
     * At -1, sortType is left out of the request. The tabs set 0 and 1, and the price header
     * switches between 3 and 2.
     */
    var sortType = -1

    var pageNo = "0102"
    /**
     * Id of the open browse record returned by startPageNum. An empty string means no record is
     * open.
     */
    var pageID = ""
    override fun getLayoutId(): Int {
        return R.layout.act_goods_list
    }

    override fun initData() {

    }

    override fun initView() {
        // The refresh layout and adapter must exist before refreshView runs, because the load
        // callback uses refreshLayout and mAdapter!!.
        initRefreshLayout()
        initAdapter()
        keyword = getKeyWords()
        sortType=getSort()
        // The highlight follows the argument, so the All tab is highlighted here while sortType
        // keeps the value passed in the intent.
        refreshView(0)
        et_search.setText(getKeyWords())
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    override fun onResume() {
        super.onResume()
        // Only opens a new record when none is pending, so resuming without a stop in between does
        // not open a second one.
        if (pageID == "") startPageNum()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfo()
        }
        iv_goods_back.setOnClickListener {
            finish()
        }
        tv_all.setOnClickListener {
            sortType = 0
            // Opening the filter popup turns the filter icon red. It goes back to grey here only
            // when no price bound is set.
            if (maxPrice == "" && minPrice == "") {
                iv_screen.setImageResource(R.drawable.screen)
                tv_screen.setTextColor(Color.parseColor("#666666"))
            }

            refreshView(0)
        }
        tv_sales.setOnClickListener {
            sortType = 1
            if (maxPrice == "" && minPrice == "") {
                iv_screen.setImageResource(R.drawable.screen)
                tv_screen.setTextColor(Color.parseColor("#666666"))
            }

            refreshView(1)
        }
        ll_price.setOnClickListener {
            tv_all.setTextColor(Color.parseColor("#e6000000"))
            tv_sales.setTextColor(Color.parseColor("#e6000000"))
            tv_price.setTextColor(Color.parseColor("#d12820"))
            // Any other state goes to 3 (price_down), and 3 goes to 2 (price_up). Taps therefore
            // give 3, 2, 3, and so on.
            if (sortType == 1 || sortType == 0 || sortType == 2 || sortType == -1) {
                sortType = 3
                iv_price.setImageResource(R.drawable.price_down)
            } else if (sortType == 3) {
                sortType = 2
                iv_price.setImageResource(R.drawable.price_up)
            }
            if (maxPrice == "" && minPrice == "") {
                iv_screen.setImageResource(R.drawable.screen)
                tv_screen.setTextColor(Color.parseColor("#666666"))
            }
            pageNum = 1
            loadInfo()
        }
        ll_screen.setOnClickListener {
            initScreeningPop()
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Fires only when the whole text is exactly one listed character, for example "+"
                // typed into an empty box. That character is then removed, and the setText call
                // comes back here with "", which matches nothing. Text such as "a+" is left
                // unchanged.
                if (s.toString() == "'" || s.toString() == "’" || s.toString() == "+" || s.toString() == "-" || s.toString() == "*" || s.toString() == "/" || s.toString() == "·"
                    || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥" || s.toString() == "%" || s.toString() == "^" || s.toString() == "&" || s.toString() == "("
                    || s.toString() == ")" || s.toString() == "_" || s.toString() == "=" || s.toString() == "$" || s.toString() == "<" || s.toString() == "》" || s.toString() == "《"
                    || s.toString() == "，" || s.toString() == ">" || s.toString() == "," || s.toString() == "." || s.toString() == ";" || s.toString() == ":" || s.toString() == "["
                    || s.toString() == "]" || s.toString() == "{" || s.toString() == "}" || s.toString() == "。"
                ) {
                    et_search.setText(et_search.text.toString().replace(s.toString(), ""))
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        et_search.setOnKeyListener { view, i, keyEvent ->
            //修改回车键功能
            //按下的如果是回车键，并弹起
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_UP) {
                //关闭软键盘
                val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Throws if no view has focus.
                imm.hideSoftInputFromWindow(this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // keyword is overwritten before the empty check. After an empty search, later
                // refreshes fall back to the category id.
                keyword = et_search.text.toString()
                if (keyword == "") {
                    showToast("请输入搜索内容")
                    return@setOnKeyListener false
                }
                pageNum = 1
                loadInfo()
                //处理事件
            }
            false
        }
        tv_search.setOnClickListener {
            keyword = et_search.text.toString()
            if (keyword == "") {
                showToast("请输入搜索内容")
                return@setOnClickListener
            }
            pageNum = 1
            loadInfo()
        }
        iv_top.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
        }

    }

    /**
     * Clears all tab highlights and resets the price arrow, highlights tab 0 or 1, then reloads
     * from page 1. Any other type leaves every tab plain.
     */
    fun refreshView(type: Int) {
        tv_all.setTextColor(Color.parseColor("#e6000000"))
        tv_sales.setTextColor(Color.parseColor("#e6000000"))
        tv_price.setTextColor(Color.parseColor("#e6000000"))
        iv_price.setImageResource(R.drawable.price_center)

        when (type) {
            0 -> {
                tv_all.setTextColor(Color.parseColor("#d12820"))
            }
            1 -> {
                tv_sales.setTextColor(Color.parseColor("#d12820"))
            }

        }
        pageNum = 1
        loadInfo()
    }

    fun getId(): Int {
        // Throws when the intent has no extras. A missing id reads as 0, which loadInfo treats as
        // "no category".
        return intent.extras!!.getInt("id")
    }

    fun getKeyWords(): String {
        return intent.extras!!.getString("keywords", "")!!
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        //执行下拉刷新操作
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // Load more asks for the next page. If it fails, the error callback steps pageNum
            // back.
            pageNum += 1
            loadInfo()
        }
    }

    fun getSort(): Int {
        return intent.extras!!.getInt("sortType", -1)
    }

    private fun loadInfo() {
        val params = HttpParams()
        // A keyword takes precedence, and goodsTypeId is sent only when there is no keyword and
        // the id is non-zero.
        if (keyword != "") {
            params.put("keyword", keyword)
        } else {
            if (getId() != 0) {
                params.put("goodsTypeId", getId())
            }
        }
        if (maxPrice != "") {
            params.put("maxPrice", maxPrice)
        }

        if (minPrice != "") {
            params.put("minPrice", minPrice)
        }
        params.put("pageNum", pageNum)
        // Page size 20 is the same threshold setInfo uses to decide there is no more data.
        params.put("pageSize", 20)
        if (sortType != -1) {
            params.put("sortType", sortType)
        }
        onGetRequestAction(HttpUrls.GOODS_LIST_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {
            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // For example, if loading page 3 fails, pageNum goes back to 2, so the next load
                // more asks for page 3 again.
                if (pageNum > 1) pageNum -= 1
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Only code 200 is handled. "data" is read as a string and parsed into its own
                // object.
                if (code == 200) {
                    val infoObj = JSONObject(resObj.getString("data"))
                    setInfo(infoObj)
                }
            }
        })
    }

    fun setInfo(data: JSONObject) {
        val jsonArray = data.getJSONArray("records")
        // The no-more-data state is cleared first, then set again for a short page. A reply of 13
        // records ends paging, while exactly 20 keeps load more enabled even if the next page is
        // empty.
        refreshLayout.resetNoMoreData() //恢复上拉状态
        if (jsonArray.length() < 20) {
            //每页20条数据，如果小于20，直接显示没有更多数据
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()

        // Each record is reduced to id, title (from goodsName), logoImg, price and sellNum. A
        // record missing any of these throws a JSONException.
        val backList = ArrayList<JSONObject>()
        for (index in 0 until jsonArray.length()) {
            val itemObj = JSONObject()
            itemObj.put("id", jsonArray.getJSONObject(index).getInt("id"))
            itemObj.put("title", jsonArray.getJSONObject(index).getString("goodsName"))
            itemObj.put("logoImg", jsonArray.getJSONObject(index).getString("logoImg"))
            itemObj.put("price", jsonArray.getJSONObject(index).getString("price"))
            itemObj.put("sellNum", jsonArray.getJSONObject(index).getString("sellNum"))
            backList.add(itemObj)
        }
        // Page 1 replaces the list and toggles the empty view. Later pages are only appended, so
        // the empty view keeps its page-1 state.
        if (pageNum == 1) {
            mAdapter!!.setData(backList)
            if (backList.size == 0) {
                tv_no_data.text = "没有找到相关商品"
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(backList)
        }
        // Two seconds after a first page loads, the list scrolls toward position 3 through the
        // handler.
        if (pageNum == 1) handler.postDelayed(Runnable {
            recyclerView.smoothScrollToPosition(3)
        }, 2000)

    }

    fun initAdapter() {
        // Two staggered columns, scrolling vertically.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager
        mAdapter = GoodsListAdapter(recyclerView)
        recyclerView.adapter = mAdapter!!
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_goods -> {
                    val bundle = Bundle()
                    // Adapter items are the JSONObjects built in setInfo, so the id read here is
                    // the one copied from the record.
                    bundle.putInt("id", (mAdapter!!.data[position] as JSONObject).getInt("id"))
                    onIntent(GoodsDetailAct::class.java, bundle)
                }
            }
        }
    }

    private fun initScreeningPop() {
        iv_screen.setImageResource(R.drawable.screen_red)
        tv_screen.setTextColor(Color.parseColor("#D12820"))
        // Created once and reused. The listener writes straight into this activity's filter
        // fields.
        if (mScreeningPopup == null) {
            mScreeningPopup = GoodsScreenPopupWindow(this)
            mScreeningPopup!!.setSelectItemListener(object : GoodsScreenPopupWindow.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    minPrice = dataObj.getString("minPrice")
                    // Empty strings mean "no bound", and loadInfo then leaves that parameter out.
                    maxPrice = dataObj.getString("maxPrice")
                    pageNum = 1
                    loadInfo()
                }

                override fun onDismissListener() {
                    // The red filter icon stays after dismissal only while a price bound is
                    // active.
                    if (minPrice == "" && maxPrice == "") {
                        iv_screen.setImageResource(R.drawable.screen)
                        tv_screen.setTextColor(Color.parseColor("#666666"))
                    }
                }
            })
        }
        mScreeningPopup!!.show(ll_screen, refreshLayout)
    }
    /**
     * Runs on onResume unless a record is still open; the id returned here is what stopPageNum
     * later sends.
     */
    private fun startPageNum(){
        var params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    // "data" holds the record id. A non-200 reply leaves pageID empty, so the next
                    // onResume tries again.
                    pageID = resObj.getString("data")

                }

            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })

    }
    private fun stopPageNum(){
        if (pageID!="") {
            var params = HttpParams()
            params.put("id", pageID)
            // pageID is cleared before sending, so a repeated onStop sends nothing and the next
            // onResume opens a new record. The result of the end request is ignored.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            })
        }

    }
}
