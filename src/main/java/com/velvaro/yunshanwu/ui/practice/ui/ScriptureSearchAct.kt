/*
 * Searches scriptures by keyword and lists the results. Pressing enter in et_search or pulling to
 * refresh resets pageNum to 1 and calls loadListAction, which requests PRACTICE_LIST_URL with the
 * keyword and paging parameters. A response with code 200 passes its data object to setList.
 * setList reshapes each record, then replaces the list on page 1 or appends it on later pages.
 * Tapping an item's itemLayout opens BookReadActivity with that item's id and name.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.content.Context
import android.os.Bundle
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
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.ui.practice.adapter.HistoryListAdapter

import kotlinx.android.synthetic.main.act_scripture_history.*

import org.json.JSONObject

class ScriptureSearchAct : ProAct() {

    /**
     * Created in initRecyclerView; setList and the click listener dereference it with !!, so they
     * rely on that having run first.
     */
    var mAdapter1: HistoryListAdapter? = null

    /**
     * Zero means no temple filter; templeId is sent only when it is nonzero.
     */
    var templeId = 0
    /**
     * Page number sent to the server; setList treats 1 as the signal to replace rather than
     * append.
     */
    var pageNum = 1
    var keyword = ""


    var bookList = ArrayList<JSONObject>()

    override fun getLayoutId(): Int {
        return R.layout.act_scripture_history
    }

    override fun initView() {
        setTitle("搜索经书")

        ll_search.visibility = View.VISIBLE

        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {

    }

    override fun onResume() {
        super.onResume()

    }

    override fun initData() {

        et_search.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Acting only on ACTION_UP runs one search per enter press rather than one per key
                // event. Returning false still lets the field handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) { //修改回车键功能

                    // 先隐藏键盘
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    keyword = et_search.getText().toString()

                    // A new keyword restarts from the first page, so setList replaces the old
                    // results.
                    pageNum = 1
                    loadListAction()
                }
                return false
            }
        })

    }

    private fun initRefreshLayout() {

        // Load-more is switched off here, so the load-more listener below, which increments
        // pageNum, is not triggered while this stays off.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)


        refreshLayout.setOnRefreshListener { layout ->
            pageNum = 1
            loadListAction()
        }

        refreshLayout.setOnLoadMoreListener { layout ->
            pageNum++
            loadListAction()
        }

    }

    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(mContext))

        mAdapter1 = HistoryListAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter1)
        recyclerView.setItemAnimator(DefaultItemAnimator())

        // position indexes the adapter's current data, which setList replaces or extends.
        mAdapter1!!.setOnItemChildClickListener { parent, childView, position ->
            val obj = mAdapter1!!.getData()[position]

            when (childView!!.getId()) {
                R.id.itemLayout -> {
                    var bundle = Bundle()
                    // getInt converts the id that setList stored as a string; "42" becomes 42.
                    bundle.putInt("id", obj.getInt("id"))
                    bundle.putString("name", obj.getString("name"))
                    onIntent(BookReadActivity::class.java, bundle)
                }
            }
        }


    }

    private fun loadListAction() {
        var params = HttpParams()
        params.put("keyword", keyword)
        // knwlmGroup is fixed at 1 and pageSize at 10; the end-of-list check in setList relies on
        // the same 10.
        params.put("knwlmGroup", 1)
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        if (templeId != 0) {
            params.put("templeId", templeId)
        }
        onGetRequestAction(HttpUrls.PRACTICE_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                // Only code 200 updates the list; any other code leaves the current rows
                // unchanged.
                if (jsonObject!!.optInt("code") == 200) {
                    val data = jsonObject.optJSONObject("data")
                    setList(data!!)
                }

            }

            override fun onRequestError(response: JSONObject?) {
            }

            // Stops the refresh spinner in the finish callback, whatever the result code was.
            override fun onRequestFinish() {
                refreshLayout.finishRefresh()
            }
        })
    }

    fun setList(data: JSONObject) {
        val jsonArray = data.getJSONArray("records")
        // Fewer than 10 records means the last page: 7 records on page 2, for example, marks no
        // more data.
        if (jsonArray.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        // bookList is rebuilt on each call and holds only this response's records.
        bookList = ArrayList()
        val length = jsonArray.length()
        if (length > 0) {
            for (i in 0..length - 1) {
                // Each record is reshaped: knwlmName becomes name, coverImg becomes logoImg,
                // writer becomes user_name and browse becomes num. The click handler reads id and
                // name.
                val item = JSONObject()
                item.put("id", jsonArray.optJSONObject(i).optString("id"))
                item.put("name", jsonArray.optJSONObject(i).optString("knwlmName"))
                item.put("logoImg", jsonArray.optJSONObject(i).optString("coverImg"))
                item.put("user_name", jsonArray.optJSONObject(i).optString("writer"))
                item.put("num", jsonArray.optJSONObject(i).optString("browse"))
                bookList.add(item)

            }
        }

        // On page 1 an empty result shows the empty layout in place of the list. Later pages only
        // append, so an empty later page changes nothing visible.
        if (pageNum == 1) {
            if (bookList.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            mAdapter1!!.setData(bookList)
        } else {
            mAdapter1!!.addMoreData(bookList)
        }

    }

}
