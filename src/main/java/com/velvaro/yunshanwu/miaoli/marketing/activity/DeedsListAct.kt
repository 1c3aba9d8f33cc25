/*
 * Shows a paged list of deeds projects next to the user's current score. onResume reads the score
 * from the user index endpoint. initData and the refresh and load-more listeners fetch pages of 20
 * from the deeds list endpoint, and the shared pageNum decides whether setInfo replaces the
 * adapter data or appends to it. A failed page request rolls pageNum back, so the next load-more
 * asks for that same page again. Tapping an item's tvDelete child opens the detail screen with the
 * item's id and the cached score.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.adapter.DeedsListAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.main.ui.SignIndexAct

import kotlinx.android.synthetic.main.ui_deeds.*

import org.json.JSONObject

class DeedsListAct : ProAct() {
    var mAdapter: DeedsListAdapter? = null
    /**
     * Last score read from the user index response; it is passed to the detail screen, so it stays
     * 0 until that request succeeds.
     */
    var score = 0
    /**
     * 1-based page index; a value of 1 makes the next response replace the list, and higher values
     * append to it.
     */
    var pageNum = 1

    override fun initView() {
        setTitle("积德行善")
        initRefreshLayout()
        initAdapter()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfo()
        }

        tv_rule.setOnClickListener {
            onIntent(DeedsRuleAct::class.java)
        }

        tv_record.setOnClickListener {
            onIntent(DeedsHelpListAct::class.java)
        }

        iv_get_score.setOnClickListener {
            onIntent(SignIndexAct::class.java)
        }
    }

    override fun initData() {
        pageNum = 1
        loadInfo()
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // Incremented before the request; onLoadFailed undoes this if the page cannot be
            // loaded.
            pageNum++
            loadInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the score is read again whenever the screen returns to the
        // foreground.
        loadInfoAction()
    }

    fun loadInfoAction(){
        var params = HttpParams()
        onGetRequestAction(HttpUrls.USER_INDEX_URL, params, object : IRequestCallback {
            @SuppressLint("SetTextI18n")
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 updates the score; other codes and errors leave the previous value
                // on screen.
                if (resObj!!.optInt("code") == 200) {
                    var info = resObj.optJSONObject("data")
                    // getInt throws if "score" is missing or not numeric.
                    score = info!!.getInt("score")
                    tv_score.text = score.toString()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    private fun loadInfo() {
        var params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        onGetRequestAction(HttpUrls.DEEDS_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // getString returns the value's text, which is then parsed again into an
                    // object.
                    var info = JSONObject(resObj.getString("data"))
                    setInfo(info)
                } else {
                    onLoadFailed()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                onLoadFailed()
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Stops both the refresh and load-more spinners. Page 1 is never decremented; a failed page 3
     * leaves pageNum at 2, so the next load-more retries page 3.
     */
    private fun onLoadFailed() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        if (pageNum > 1) pageNum--
    }

    @SuppressLint("SetTextI18n")
    fun setInfo(data: JSONObject) {
        var jsonArray = data.getJSONArray("records")

        // Clears an earlier no-more-data state, for example when a pull-to-refresh follows
        // reaching the end of the list.
        refreshLayout.resetNoMoreData()
        // A page shorter than the page size means there is nothing more to load
        if (jsonArray.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()

        // Copies seven fields into fresh objects; getInt or getString throws if any field is
        // missing, which aborts the whole page.
        var list = ArrayList<JSONObject>()
        var i = 0
        // The guard is needed because a do-while runs its body once before checking, and an empty
        // array would fail at getJSONObject(0).
        if (jsonArray.length() > 0) {
            do {
                var item = JSONObject()
                item.put("id", jsonArray.getJSONObject(i).getInt("id"))
                item.put("actuator", jsonArray.getJSONObject(i).getString("actuator"))
                item.put("donateNum", jsonArray.getJSONObject(i).getString("donateNum"))
                item.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
                item.put("projectType", jsonArray.getJSONObject(i).getString("projectType"))
                item.put("score", jsonArray.getJSONObject(i).getString("score"))
                item.put("title", jsonArray.getJSONObject(i).getString("title"))
                list.add(item)
                i++
            } while (i < jsonArray.length())
        }

        // Page 1 replaces the data and switches between the list and the empty layout. Later pages
        // only append, so an empty later page changes nothing on screen.
        if (pageNum == 1) {
            mAdapter!!.data = list
            if (list.size != 0) {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                image_bg.visibility = View.VISIBLE
                tv_record.visibility = View.VISIBLE
                tv_rule.visibility = View.VISIBLE
            } else {
                tv_no_data.text = "暂无活动"
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                image_bg.visibility = View.GONE
                tv_record.visibility = View.GONE
                tv_rule.visibility = View.GONE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    fun initAdapter() {
        var layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        mAdapter = DeedsListAdapter(recyclerView)
        recyclerView.adapter = mAdapter!!
        // Only clicks on the tvDelete child navigate; position indexes the adapter data, which
        // holds the JSONObject items built in setInfo.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvDelete) {
                var bundle = Bundle()
                bundle.putInt("id", (mAdapter!!.data[position] as JSONObject).getInt("id"))
                bundle.putInt("score", score)
                onIntent(DeedsDetailAct::class.java, bundle)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_deeds
    }
}
