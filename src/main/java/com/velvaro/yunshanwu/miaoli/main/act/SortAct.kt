/*
 * Shows a two-pane category browser: the left list holds top-level categories and the right list
 * holds each category's children, filled from one server request. initView must call initAdapter
 * before loadInfo, because setInfo dereferences both adapters. The two lists stay in step through
 * the shared row index: a tap on the left scrolls the right list, and dragging the right list
 * moves the left highlight. A separate pair of requests opens a browse record when the screen
 * resumes and closes it when it stops, keyed by pageID.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.adapter.SortLeftAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.SortRightAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct

import kotlinx.android.synthetic.main.act_sort.*

import org.json.JSONArray
import org.json.JSONObject

class SortAct : ProAct() {

    var position = 0 //滚动列表选中
    /**
     * True only while the user is dragging the right list, so only hand-driven scrolling moves the
     * left highlight.
     */
    var isScroll = false //是否滚动
    var typeList = ArrayList<JSONObject>() //分类数据
    var mAdapter: SortLeftAdapter? = null
    var mAdapterSort: SortRightAdapter?=null

    override fun getLayoutId(): Int = R.layout.act_sort

    override fun initData() {

    }

    override fun initView() {
        setTitle("更多分类")
        initAdapter()
        loadInfo()
    }

    fun getId(): Int {
        // getInt gives 0 when the "id" key is absent, so then no category is preselected unless
        // one has value 0.
        return intent.extras!!.getInt("id")
    }

    override fun initListener() {
        //刷新
        iv_refresh_view.setOnClickListener { loadInfo() }

        //搜索
        ll_search.setOnClickListener {
            onIntent(GoodsSearchAct::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // A resume opens a browse record unless one is still open, and onStop closes it, so one
        // record spans each visible period.
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * 获取分类信息
     */
    private fun loadInfo() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.GOODS_SORT_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 replaces the lists; other codes and errors leave the current rows
                // shown.
                if (resObj!!.optInt("code") == 200) {
                    val jsonArray = JSONArray(resObj.getString("data"))
                    setInfo(jsonArray)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * 设置信息
     */
    fun setInfo(data: JSONArray) {
        // A fresh list is built on every call, so a refresh replaces the rows rather than
        // appending to them.
        typeList = ArrayList()
        val dataSize = data.length()
        if (dataSize > 0) {
            for (i in 0 until dataSize) {
                val item = JSONObject()
                item.put("title", data.getJSONObject(i).getString("label"))
                item.put("id", data.getJSONObject(i).getInt("value"))
                // The category whose value equals the intent id starts with status 1, the
                // highlighted row; all others get 0.
                if (getId() == data.getJSONObject(i).getInt("value")) {
                    item.put("status", 1)
                    position = i
                } else {
                    item.put("status", 0)
                }
                // Entries without "children" are dropped, so typeList can be shorter than data.
                if (data.getJSONObject(i).has("children")) {
                    item.put("children", data.getJSONObject(i).getJSONArray("children"))
                    typeList.add(item)
                }

            }
        }

        // Both adapters get the same typeList, so index i names the same category in both panes;
        // the scroll syncing relies on this.
        mAdapter!!.setData(typeList)
        mAdapterSort!!.setData(typeList)
    }

    /**
     * 初始化适配器
     */
    fun initAdapter() {
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerLeft.layoutManager=linearLayoutManager
        mAdapter = SortLeftAdapter(recyclerLeft)
        recyclerLeft.adapter=mAdapter
        //item点击监听
        val mLayoutManager = LinearLayoutManager(this)
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.rl_item) {
                this@SortAct.position = position
                // Clearing the flag keeps this programmatic jump from being echoed back to the
                // left list by onScrolled.
                isScroll = false
                mLayoutManager.scrollToPositionWithOffset(position, 0)
                // Marks only the tapped row with status 1. For example, tapping row 2 of 4 sets
                // the statuses to 0, 0, 1, 0.
                for (i in 0..mAdapter!!.data.size - 1) {
                    if (i == position) {
                        mAdapter!!.data[i].put("status", 1)
                    } else {
                        mAdapter!!.data[i].put("status", 0)
                    }
                }
                mAdapter!!.notifyDataSetChanged()
            }
        }
        //右侧滚动
        recyclerRight.layoutManager=mLayoutManager
        mAdapterSort = SortRightAdapter(recyclerRight)
        recyclerRight.adapter=mAdapterSort
        recyclerRight.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isScroll) {
                    val firstVisibleItemPosition: Int = mLayoutManager.findFirstVisibleItemPosition()
                    // -1 means no row is visible, for example before data arrives, so nothing is
                    // highlighted.
                    if (firstVisibleItemPosition != -1) {
                        recyclerLeft.smoothScrollToPosition(firstVisibleItemPosition)
                        for (i in 0..mAdapter!!.data.size - 1) {
                            if (i == firstVisibleItemPosition) {
                                mAdapter!!.data[i].put("status", 1)
                            } else {
                                mAdapter!!.data[i].put("status", 0)
                            }
                        }
                        mAdapter!!.notifyDataSetChanged()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When a drag turns into a fling, the state becomes settling and the flag turns
                // false, so the left pane stops following during the fling.
                isScroll = newState == RecyclerView.SCROLL_STATE_DRAGGING
            }
        })
    }

    var pageNo = "0104" //开始页面编码
    var pageID = "" //页面id
    /**
     * 打开页面
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // pageID is set only on success, so a failed begin leaves it empty and the
                    // next onResume tries again.
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {

            }
        })
    }


    /**
     * 关闭页面
     */
    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            // Cleared before the end request is sent, so the next resume opens a new record even
            // if this request fails or is still pending.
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
