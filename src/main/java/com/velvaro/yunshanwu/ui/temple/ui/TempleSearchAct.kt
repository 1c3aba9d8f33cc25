/*
 * Searches temples by name with paged GET requests and shows the results in one list, with an
 * empty-state layout when nothing matches. Pressing Enter in the search field, or pulling to
 * refresh, resets pageNum to 1 and reloads. pageNum and keyword are shared state that
 * loadListAction reads when it builds the request. setTemple replaces the list and toggles the
 * empty view on page 1, appends on later pages, and marks the end of the data once a page returns
 * fewer than 10 records.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.adapter.TempleAdapter

import java.net.HttpURLConnection

import org.json.JSONObject

class TempleSearchAct : ProAct() {
    var mAdapter1: TempleAdapter? = null
    /**
     * 1-based page index; page 1 means the next response replaces the list rather than extending
     * it.
     */
    var pageNum = 1
    /**
     * Captured only when Enter is pressed, so a refresh reuses the last submitted keyword, not
     * whatever is currently typed.
     */
    var keyword = ""

    override fun getLayoutId(): Int {
        return R.layout.act_scripture_history
    }

    override fun initView() {
        setTitle("搜索寺院")
        findViewById<LinearLayout>(R.id.ll_search).visibility = View.VISIBLE
        findViewById<EditText>(R.id.et_search).hint = "搜索寺院名称"
        initRefreshLayout()
        initRecyclerView()

    }

    override fun onResume() {
        super.onResume()
    }

    override fun initData() {
        // Acting only on ACTION_UP of Enter runs one search per key press; returning false still
        // lets the EditText handle the key itself.
        findViewById<EditText>(R.id.et_search).setOnKeyListener(OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                //执行搜索
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                keyword = findViewById<EditText>(R.id.et_search).text.toString()
                // Resetting to page 1 makes setTemple replace the old results for a new keyword.
                pageNum = 1
                loadListAction()
            }
            false
        })
    }

    override fun initListener() {}
    private fun initRefreshLayout() {
        val mRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setOnRefreshListener { refreshlayout: RefreshLayout? ->
            pageNum = 1
            loadListAction()
        }

        mRefreshLayout.setOnLoadMoreListener { refreshlayout: RefreshLayout? ->
            pageNum++
            loadListAction()
        }
    }

    fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter1 = TempleAdapter(recyclerView)
        recyclerView.adapter = mAdapter1
        recyclerView.itemAnimator = DefaultItemAnimator()
        //设置item的点击事件
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter1!!.data[position] as JSONObject
            when (view.id) {
                R.id.tv_main -> {
                    val bundle = Bundle()
                    bundle.putInt("id", bean.getInt("id"))
                    onIntent(TempleDetailAct::class.java, bundle)
                }
            }
        }
    }

    private fun loadListAction() {
        val params = HttpParams()
        params.put("keyword", keyword)
        params.put("pageNum", pageNum)
        // Must match the 10 in setTemple's end-of-data check.
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.TEMPLE_SEARCH_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                    if (jsonObject!!.optInt("code") == HttpURLConnection.HTTP_OK) {
                        // The records array sits inside data, and setTemple reads it from there.
                        setTemple(jsonObject.optJSONObject("data")!!)
                    }
                }

                override fun onRequestError(jsonObject: JSONObject?) {
                }

                override fun onRequestFinish() {
                    // Runs after both success and error, so the refresh spinner always stops.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            })
    }

    fun setTemple(data: JSONObject) {
        val array = data.getJSONArray("records")
        // Example: 7 records means no further page; exactly 10 keeps paging open even if the next
        // page turns out empty.
        if(array.length()<10){
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        val list = ArrayList<JSONObject>()
        val len = array.length()
        if (len > 0) {
            for (i in 0 until len) {
                val bean = JSONObject()
                bean.put("logoImg", array.optJSONObject(i).optString("logoImg"))
                bean.put("id", array.optJSONObject(i).optInt("id"))
                bean.put("title", array.optJSONObject(i).optString("templeName"))
                bean.put(
                    "address",
                    array.optJSONObject(i).optString("province") + "-" + array.optJSONObject(i)
                        .optString("city")
                )
                list.add(bean)
            }
        }
        // Only page 1 decides the empty state: 0 rows shows base_empty_layout and hides the list,
        // and any rows reverse that.
        if (pageNum == 1) {
            if (list.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter1!!.data = list
        } else {
            // Later pages are appended to the existing rows and leave the empty-state visibility
            // unchanged.
            mAdapter1!!.addMoreData(list)
        }
    }

}
