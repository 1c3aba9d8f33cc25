/*
 * Shows a paged list of temples with pull-to-refresh and load-more, plus a horizontal strip of
 * recommended temples. One GET request fills both lists. initView sets up the refresh layout and
 * both RecyclerViews before the first load, because the response handlers write straight into the
 * adapters. pageNum is the shared cursor: the refresh icon and pull-down reset it to 1, load-more
 * increments it, and a failed request steps it back. Tapping an item in either list opens the
 * detail screen with its id and type 1.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.os.Bundle

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.adapter.TempleAdapter
import com.velvaro.yunshanwu.ui.temple.adapter.TempleHotAdapter
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct

import kotlinx.android.synthetic.main.act_tempel.*

import org.json.JSONArray
import org.json.JSONObject

class TempelListAct : ProAct(){

    /**
     * Page that loadDataAction asks for next. It starts at 1 and is sent with a fixed pageSize of
     * 20.
     */
    var pageNum = 1//当前页
    var position = 0

    override fun getLayoutId(): Int = R.layout.act_tempel

    override fun initData(){

    }

    /**
     * The order matters: the adapters must exist before loadDataAction, because setTemple and
     * setTempleRecommend dereference them with !!.
     */
    override fun initView() {
        setTitle("寺院结缘")
        initRefreshLayout()
        initRecyclerView()
        loadDataAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            // Going back to page 1 makes setTemple replace the list instead of appending to it.
            pageNum = 1
            loadDataAction()
        }
        ll_search.setOnClickListener {
            // Opens the search screen with no keywords and type 1.
            val bundle = Bundle()
            bundle.putString("keywords","")
            bundle.putInt("type",1)
            onIntent(SearchResultAct::class.java, bundle)
        }
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadDataAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The increment happens before the request. If the request fails, onRequestFinish
            // undoes it: page 3 failing leaves pageNum at 2, so the next pull asks for 3 again.
            pageNum++
            loadDataAction()
        }
    }

    var mAdapter: TempleAdapter? = null
    var mAdapter1: TempleHotAdapter? = null

    fun initRecyclerView() {
        //全部寺院
        recycler_temple.layoutManager = LinearLayoutManager(contexts)
        mAdapter =
            TempleAdapter(recycler_temple)
        recycler_temple.adapter = mAdapter
        recycler_temple.itemAnimator = DefaultItemAnimator()
        // Position indexes the adapter data, which holds the JSONObjects built in setTemple. Only
        // text_reply, the one view the adapter registers, opens the detail page.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val obj: JSONObject = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.text_reply -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    bundle.putInt("type", 1)
                    onIntent(TempleDetailAct::class.java, bundle)
                }
            }
        }
        //推荐寺院
        recycler_recommend.layoutManager = LinearLayoutManager(contexts, LinearLayoutManager.HORIZONTAL, false)
        mAdapter1 = TempleHotAdapter(recycler_recommend)
        recycler_recommend.adapter = mAdapter1
        recycler_recommend.itemAnimator = DefaultItemAnimator()
        // In the horizontal recommendation list, the whole-item view linear_all opens the same
        // detail screen as the main list.
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            val obj: JSONObject = mAdapter1!!.data[position] as JSONObject
            when (view.id) {
                R.id.linear_all -> {
                    val bundle = Bundle()
                    bundle.putInt("id", obj.getInt("id"))
                    bundle.putInt("type", 1)
                    onIntent(TempleDetailAct::class.java, bundle)
                }
            }
        }
    }

    private fun loadDataAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.TEMPLE_INDEX_URL, params,object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh spinner stops on any parsed response, whatever its code. Load-more
                // is stopped in setTemple or in onRequestFinish.
                refreshLayout.finishRefresh()
                if (code == 200) {
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    setTemple(data!!.getJSONArray("templeList"))
                    setTempleRecommend(data.getJSONArray("templeHotList"))
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
                if (!loaded) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Only pages above 1 are rolled back, so a failed first page leaves pageNum at
                    // 1.
                    if (pageNum > 1) pageNum--
                }
            }
        })
    }

    fun setTemple(data: JSONArray) {
        // Clears any earlier no-more-data state first, so a refresh after reaching the end turns
        // load-more back on.
        refreshLayout.resetNoMoreData()
        // A short page marks the end. A page of 12 turns off further load-more. A full 20 allows
        // one more request, even if that request returns nothing.
        if (data.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.finishLoadMore()
        }
        refreshLayout.finishRefresh()
        val list = ArrayList<JSONObject>()
        for (i in 0 until data.length()) {
            val obj = JSONObject()
            // Each item keeps only the fields the adapter reads. templeName becomes title, and
            // address joins province and city with a hyphen, e.g. province A and city B give
            // "A-B".
            obj.put("logoImg", data.optJSONObject(i).optString("logoImg"))
            obj.put("id", data.optJSONObject(i).optInt("id"))
            obj.put("title", data.optJSONObject(i).optString("templeName"))
            obj.put(
                "address",
                "${data.optJSONObject(i).optString("province")}-${
                data.optJSONObject(i).optString("city")
                }"
            )
            list.add(obj)
        }
        // The first page replaces the adapter's data; later pages are appended to it.
        if (pageNum > 1) list.addAll(0, mAdapter!!.data.map { it as JSONObject })
        mAdapter!!.setData(list)
    }

    /**
     * The recommendation strip is not paged, so every successful response replaces it, load-more
     * pages included.
     */
    fun setTempleRecommend(data: JSONArray) {
        val list = ArrayList<JSONObject>()
        for (i in 0 until data.length()) {
            val obj = JSONObject()
            val coverImgs = data.optJSONObject(i).optString("coverImgs")
            // coverImgs holds comma-separated image entries, and only the first becomes the card
            // image, e.g. "a.jpg,b.jpg" gives "a.jpg".
            obj.put("logoImg", coverImgs.split(",").get(0))
            obj.put("id", data.optJSONObject(i).optInt("id"))
            obj.put("title", data.optJSONObject(i).optString("templeName"))
            // Unlike the main list, these cards carry the content text as des and have no address.
            obj.put("des", data.optJSONObject(i).optString("content"))
            list.add(obj)
        }
        mAdapter1!!.setData(list)
    }


}
