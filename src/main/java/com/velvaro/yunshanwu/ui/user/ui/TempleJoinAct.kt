/*
 * Shows the user's joined temples as a paged list of 20 and reloads page 1 on resume,
 * pull-to-refresh and refresh-icon taps. loadInfoAction sends a GET request with pageNum, and
 * setInfo maps each record into a small JSONObject for FollowJoinAdapter. Page 1 replaces the
 * adapter data and toggles the empty view, while later pages are appended. When a load does not
 * reach setInfo, onRequestFinish steps pageNum back so the next load-more asks for the same page
 * again. text_add_new opens TempleAddAct with id 0.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.FollowJoinAdapter
import kotlinx.android.synthetic.main.act_temple_join.*
import org.json.JSONObject

class TempleJoinAct : ProAct() {
    /**
     * Starts at 1, goes up by one on each load-more, and goes back down by one when a load fails.
     */
    var pageNum = 1
    var mAdapter: FollowJoinAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.act_temple_join
    }

    override fun initData() {
    }

    override fun initView() {
        title = resources.getString(R.string.user_temple)
        initRefreshLayout()
        initRecyclerView()
        setLineVisible(View.GONE)
    }

    override fun onResume() {
        super.onResume()
        pageNum = 1
        loadInfoAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
        text_add_new.setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("id", 0)
            onIntent(TempleAddAct::class.java, mBundle)
        }
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            pageNum += 1
            loadInfoAction()
        }
    }

    /**
     * Holds only the rows mapped from the most recent response, not everything in the adapter.
     */
    var list = arrayListOf<JSONObject>()
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = FollowJoinAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // A tap on linear_all opens TempleDetailAct with type 1. The row's id was stored as a
        // string, and getInt parses it back into a number.
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            val templeBean = mAdapter!!.data[i] as JSONObject
            when (view.id) {
                R.id.linear_all -> {
                    val mBundle = Bundle()
                    mBundle.putInt("id", templeBean.getInt("id"))
                    mBundle.putInt("type", 1)
                    onIntent(TempleDetailAct::class.java, mBundle)
                }
            }
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(
            HttpUrls.TEMPLE_JOIN_LIST_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    val code = resObj!!.optInt("code")
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (code == 200) {
                        loaded = true
                        val data = resObj.optJSONObject("data")
                        setInfo(data!!)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                    if (!loaded) {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // Example: a load-more from page 2 to page 3 fails, so pageNum returns to
                        // 2 and the next load-more asks for page 3 again. Page 1 never goes below
                        // 1.
                        if (pageNum > 1) {
                            pageNum -= 1
                        }
                    }
                }
            }
        )
    }

    fun setInfo(data: JSONObject) {
        // Clears an earlier no-more-data state first, so a refresh after reaching the end can load
        // more again.
        refreshLayout.resetNoMoreData()
        val records = data.getJSONArray("records")
        // A short page, for example 7 records, marks the list as finished.
        if (records.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        list = arrayListOf()
        val length = records.length()
        if (length > 0) {
            for (i in 0 until length) {
                val mBaseData = JSONObject()
                mBaseData.put("id", records.optJSONObject(i).optString("id"))
                mBaseData.put("title", records.optJSONObject(i).optString("templeName"))
                mBaseData.put("logoImg", records.optJSONObject(i).optString("logoImg"))
                mBaseData.put(
                    "processStatusLabel",
                    records.optJSONObject(i).optString("processStatusLabel")
                )
                // Unlike the optString fields, getInt throws when processStatus is missing or not
                // numeric.
                mBaseData.put("status", records.optJSONObject(i).getInt("processStatus"))
                list.add(mBaseData)
            }
        }
        // Later pages are appended without touching the empty view, so an empty later page leaves
        // the list as it is.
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

        // Visibility follows the first record of the latest page only. An empty page leaves
        // text_add_new as it was.
        if (records.length() > 0) {
            if (list[0].getInt("status") == 2) {
                text_add_new.visibility = View.VISIBLE
            } else {
                text_add_new.visibility = View.GONE
            }
        }
    }
}
