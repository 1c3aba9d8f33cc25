/*
 * Shows the user's practice history as a paged list with pull-to-refresh and load-more. Every
 * trigger (resume, refresh button, pull down, pull up) sets pageNum and calls loadListAction. On a
 * code 200 reply, setList maps the server records into row objects, then either replaces the
 * adapter data (page 1) or appends to it. Any other outcome goes to onLoadFailed, which stops the
 * refresh spinners and undoes the page increment.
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
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.read.OperationBook
import com.velvaro.yunshanwu.ui.practice.adapter.HistoryListAdapter

import org.json.JSONObject

/**
 * 修行记录
 */
class ScriptureHistoryAct : ProAct() {

    var mAdapter1: HistoryListAdapter? = null
    var templeId = 0
    /**
     * One-based page index sent with each request. It is reset to 1 before a reload, incremented
     * before a load-more, and decremented again by onLoadFailed.
     */
    var pageNum = 1
    var operation = OperationBook()

    override fun getLayoutId(): Int {
        return R.layout.act_scripture_history
    }

    override fun initData() {
    }

    override fun initView() {
        setTitle("历史记录")
        initRefreshLayout()
        initRecyclerView()
        findViewById<RelativeLayout>(R.id.rl_music).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground reloads from page 1, so previously appended pages are
        // replaced by the first page.
        pageNum = 1
        loadListAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadListAction()
        }
    }

    var bookList = ArrayList<JSONObject>()
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { pageNum = 1;loadListAction() }
        // The increment happens before the request, so the request asks for the next page; after
        // pages 1 and 2 are shown, pulling up sends pageNum 3.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { pageNum++;loadListAction() }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContexts())

        //设置适配器
        mAdapter1 = HistoryListAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter1
        findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(DefaultItemAnimator())

        // The clicked row's mapped object supplies the id and name that are passed to
        // BookReadActivity in a Bundle.
        mAdapter1!!.setOnItemChildClickListener { _, view, position ->
            val obj: JSONObject? = mAdapter1!!.data[position]
            when (view!!.id) {
                R.id.iv_delete -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj!!.getInt("id"))
                    bundle.putString("name", obj.getString("name"))
                    onIntent(BookReadActivity::class.java, bundle)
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
        onGetRequestAction(HttpUrls.PRACTICE_HISTORY_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 touches the list. Any other result leaves the rows as they are.
                if (resObj!!.optInt("code") == 200) {
                    loaded = true
                    val obj = resObj.optJSONObject("data")
                    setList(obj!!)
                }

            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                // onRequestFinish runs whether the request succeeded or failed, so this check is
                // the single place where a failed load is handled.
                if (!loaded) {
                    onLoadFailed()
                }
            }

        })
    }


    private fun onLoadFailed() {
        // Undoing the increment lets the next pull retry the same page: if loading page 3 fails,
        // pageNum falls back to 2 and the next pull asks for 3 again. A failed page-1 load stays
        // at 1.
        if (pageNum > 1) pageNum--
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    fun setList(data: JSONObject) {
        // The no-more-data state is cleared first, so a refresh after reaching the end turns
        // load-more back on unless this page is short too.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val array = data.getJSONArray("records")
        // A page with fewer records than the requested page size of 10 is treated as the last one;
        // 7 records ends load-more. A full page of 10 keeps load-more enabled even when nothing
        // follows.
        if (array.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

        // A fresh list per response means the adapter receives only this page's rows.
        bookList = ArrayList()
        for (i in 0 until array.length()) {
            // Server fields are renamed to the keys the adapter rows read: knwlmName becomes name,
            // coverImg becomes logoImg, writer becomes user_name and browse becomes num.
            val obj_temp = JSONObject()
            obj_temp.put("type", 0)
            obj_temp.put("status", 0)
            obj_temp.put("id", array.optJSONObject(i).optString("id"))
            obj_temp.put("name", array.optJSONObject(i).optString("knwlmName"))
            obj_temp.put("logoImg", array.optJSONObject(i).optString("coverImg"))
            obj_temp.put("readBook", 0)
            obj_temp.put("user_name", array.optJSONObject(i).optString("writer"))
            obj_temp.put("num", array.optJSONObject(i).optString("browse"))
            obj_temp.put("readBook", 1)
            bookList.add(obj_temp)
        }
        // Only page 1 switches between the empty layout and the list; an empty later page appends
        // nothing and leaves both views as they are.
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
