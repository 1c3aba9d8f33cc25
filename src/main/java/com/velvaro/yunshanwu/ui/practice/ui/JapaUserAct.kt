/*
 * Shows the user's paged list of japa records, loaded ten per request from the list endpoint.
 * pageNum is the shared state: pull-to-refresh, the refresh icon and onResume reset it to 1, while
 * load-more increments it before requesting. On a code-200 reply, setList converts the records
 * into adapter rows, replacing the list on page 1 and appending on later pages. The refresh
 * layout's spinners are closed either in setList or, when nothing loaded, in onRequestFinish,
 * which also rolls pageNum back.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.practice.adapter.JapaAdapter
import org.json.JSONObject

/**
 *  @Description: 我的持诵
 */
class JapaUserAct : ProAct() {

    var mAdapter1: JapaAdapter? = null
    var templeId = 0
    /**
     * One-based page sent with every request; setList compares it with 1 to choose between
     * replacing and appending rows.
     */
    var pageNum: Int = 1;

    /**
     * Holds only the rows built from the latest page, because setList reassigns it on every call.
     */
    var bookList: ArrayList<JSONObject> = ArrayList()

    override fun getLayoutId() = R.layout.act_book_collection

    override fun initView() {
        setTitle("我的持诵")
        initRefreshLayout()
        initRecyclerView()
        findViewById<RelativeLayout>(R.id.rl_music).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_top).visibility = View.VISIBLE
    }

    override fun initData() {
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadListAction()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from page 1, so pages appended earlier are dropped when the user
        // returns, for example from JapaDetailAct.
        pageNum = 1
        loadListAction()
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadListAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Raised before the request; if that page fails to load, onRequestFinish lowers it
            // again. At page 3, a failure restores 2, so the next swipe retries page 3.
            pageNum++
            loadListAction()
        }
    }


    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(contexts)
        mAdapter1 = JapaAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter1
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter1!!.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter1!!.data[position] as JSONObject
            when (view.id) {
                R.id.iv_delete->{
                    val extra = Bundle()
                    // setList stored id as a string, and getInt converts a numeric string back; a
                    // non-numeric id throws JSONException.
                    extra.putInt("id",item.getInt("id"))
                    onIntent(JapaDetailAct::class.java,extra)
                }
            }
        }
    }

    private fun loadListAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.JAPA_MY_LIST_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // Only code 200 reaches setList; other replies leave the list unchanged.
                    if (resObj!!.optInt("code") == 200) {
                        loaded = true
                        val obj = resObj.optJSONObject("data")
                        setList(obj!!)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                    if (!loaded) {
                        // Page 1 is never decremented, so pageNum stays at least 1.
                        if (pageNum > 1) {
                            pageNum--
                        }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }

            }
        )
    }

    /**
     * 设置数据
     */
    fun setList(data: JSONObject) {
        // Clears any earlier no-more-data state first, so only the current page decides whether
        // load-more stays enabled.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        // Fewer records than the pageSize of 10 marks the last page. Seven records disables
        // load-more, while exactly ten leaves it on, so the next swipe may return an empty page.
        if (jsonArray.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        bookList = ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            val item = JSONObject()
            // Each row carries type 1 plus the record's id, knwlmName as name, and num, all read
            // with optString.
            item.put("type", 1)
            item.put("id", jsonArray.optJSONObject(i).optString("id"))
            item.put("name", jsonArray.optJSONObject(i).optString("knwlmName"))
            item.put("num",  jsonArray.optJSONObject(i).optString("num"))
            bookList.add(item)
        }
        // The empty view is toggled only on page 1, so an empty later page appends nothing and
        // leaves visibility unchanged.
        if (pageNum == 1) {
            if (bookList.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter1!!.setData(bookList)
        } else {
            mAdapter1!!.addMoreData(bookList)
        }


    }
}
