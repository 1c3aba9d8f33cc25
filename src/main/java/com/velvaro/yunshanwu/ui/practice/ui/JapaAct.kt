/*
 * Shows a paged list of entries fetched from JAPA_LIST_URL, ten per page, in a RecyclerView inside
 * a SmartRefreshLayout. Pull-to-refresh, the refresh button and every onResume reset pageNum to 1,
 * and load-more raises it; all of them call loadListAction, which hands the response to setList on
 * success or to onListFailed otherwise. setList either replaces the adapter data (page 1) or
 * appends to it. Alongside the list, a page-visit record is opened through BROWSE_BEGIN_URL when
 * the screen resumes and closed through BROWSE_END_URL when it stops, linked by the id held in
 * pageID.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.os.Bundle
import android.view.View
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
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.practice.adapter.JapaAdapter

import org.json.JSONObject

/**
 * 持诵圣号
 */
class JapaAct : ProAct() {

    var mAdapter1: JapaAdapter? = null
    var templeId = 0
    /**
     * Current page, starting at 1. It is shared by refresh, load-more, the refresh button and
     * onResume, and setList reads it to choose between replacing and appending.
     */
    var pageNum = 1
    /**
     * Holds only the rows built from the most recent response, not the whole list shown.
     */
    var bookList: ArrayList<JSONObject> = ArrayList()
    /**
     * Sent as pageNo when a page-visit record is opened.
     */
    var pageNo = "0401" //埋点标识
    /**
     * Id of the open page-visit record. Empty means none is open, so onResume starts one and
     * onStop has nothing to close.
     */
    var pageID = ""

    override fun getLayoutId(): Int {
        return R.layout.act_book_collection
    }

    override fun initData() {

    }

    override fun initView() {
        setTitle("持诵圣号")
        initRefreshLayout()
        initRecyclerView()
        // The layout is shared, so the music bar is hidden here and the link to the user's own
        // entries is shown.
        findViewById<RelativeLayout>(R.id.rl_music).visibility = View.GONE
        findViewById<TextView>(R.id.tv_my_japa).visibility = View.VISIBLE
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_my_japa).setOnClickListener { onIntent(JapaUserAct::class.java) }
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadListAction()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every return to the screen restarts from page 1 and, unless one is still open, starts a
        // new page-visit record.
        pageNum = 1
        loadListAction()
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * 初始化刷新控件
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(true)

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            pageNum = 1
            loadListAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener {
            pageNum++
            loadListAction()
        }
    }

    /**
     * 初始化recyclerView
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(getContexts()))
        mAdapter1 = JapaAdapter(findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter1)
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())
        mAdapter1!!.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter1!!.getData()[position] as JSONObject
            if (view.getId() == R.id.iv_delete) {
                val bundle = Bundle()
                bundle.putInt("id", item.getInt("id"))
                onIntent(JapaDetailAct::class.java, bundle)
            }
        }
    }

    /**
     * 获取列表
     */
    private fun loadListAction() {
        val httpParams = HttpParams()
        httpParams.put("pageNum", pageNum)
        httpParams.put("pageSize", 10)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        // The flag stays false unless a code-200 response has been handled, so onRequestFinish can
        // treat any other outcome as a failure.
        onGetRequestAction(HttpUrls.JAPA_LIST_URL, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resJSONObj: JSONObject?) {
                if (resJSONObj!!.optInt("code") == 200) {
                    loaded = true
                    val data = resJSONObj.optJSONObject("data")!!
                    setList(data)
                }
            }

            override fun onRequestError(resJSONObj: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    onListFailed()
                }
            }
        })
    }

    /**
     * Undoes the load-more increment so the same page is requested again. For example, if page 3
     * fails, pageNum returns to 2 and the next load-more asks for 3. A failed page 1 stays at 1.
     * Both loading indicators are stopped so the spinner does not hang.
     */
    private fun onListFailed() {
        if (pageNum > 1) pageNum--
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
    }

    /**
     * 处理列表
     */
    fun setList(data: JSONObject) {
        // Clears any earlier no-more-data state first, so a refresh after reaching the end lets
        // load-more work again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.resetNoMoreData()
        val array = data.getJSONArray("records")
        // A page shorter than pageSize 10 is taken as the last one. For example, 7 records turn
        // off further load-more, while exactly 10 leave it on.
        if (array.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        bookList = ArrayList()
        val length = array.length()
        if (length > 0) {
            for (i in 0 until length) {
                // Each row keeps type 0, the id, knwlmName as name, and num, all read with
                // optString, so missing fields become empty strings.
                val json = JSONObject()
                json.put("type", 0)
                json.put("id", array.optJSONObject(i).optString("id"))
                json.put("name", array.optJSONObject(i).optString("knwlmName"))
                json.put("num", array.optJSONObject(i).optString("num"))
                bookList.add(json)
            }
        }
        // The empty view is toggled only on page 1. An empty later page appends nothing and leaves
        // the current list visible.
        if (pageNum == 1) {
            if (bookList.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout)!!.visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout)!!.visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView)!!.visibility = View.VISIBLE
            }
            mAdapter1!!.setData(bookList)
        } else {
            mAdapter1!!.addMoreData(bookList)
        }
    }

    /**
     * 埋点-进入页面
     */
    private fun startPageNum() {
        val httpParams = HttpParams()
        httpParams.put("pageNo", pageNo)
        httpParams.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resJSONObj: JSONObject?) {
                if (resJSONObj!!.optInt("code") == 200) {
                    // The returned id is kept so stopPageNum can close this record.
                    pageID = resJSONObj.getString("data")
                }
            }

            override fun onRequestError(resJSONObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * 埋点-页面停留
     */
    private fun stopPageNum() {
        if (pageID != "") {
            val httpParams = HttpParams()
            httpParams.put("id", pageID)
            // Cleared before the request is sent, so the next onResume opens a new record whatever
            // the end request returns.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, httpParams, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resJSONObj: JSONObject?) {}
                override fun onRequestError(resJSONObj: JSONObject?) {}
                override fun onRequestFinish() {}
            })
        }
    }
}
