/*
 * Shows system messages in a list loaded ten per page, with pull-to-refresh, load-more, a refresh
 * icon and a toolbar action that marks messages read. pageNum is the shared paging state. Each
 * reload sets it to 1, load-more increases it, and a failed load rolls it back. setInfo then reads
 * it to decide whether to replace the adapter data or append to it. startPageNum on resume and
 * stopPageNum on stop are paired through pageID, which holds the id of the open browse record.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jpush.android.api.JPushInterface

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerDetailAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.main.adapter.SystemAdapter

import kotlinx.android.synthetic.main.act_volunteer_list.*

import org.json.JSONObject

/**
 *
 * @Description: 系统消息
 */
 class SystemAct : ProAct() {

    /**
     * Created in initRecyclerView, which must run before setInfo or the item click listener,
     * because both dereference it with !!.
     */
    var mAdapter: SystemAdapter? = null
    /**
     * One-based page index sent as "pageNum". The value 1 means setInfo replaces the list instead
     * of appending to it.
     */
    var pageNum = 1
    /**
     * Holds only the rows from the latest response, because setInfo builds a new list each time.
     */
    var list: ArrayList<JSONObject> = ArrayList()
    var pageNo = "0504"
    /**
     * Id returned by the browse-begin request. An empty string means no record is open.
     */
    var pageID = ""
    override fun initView() {
        setTitle("系统消息")
        initRefreshLayout()
        initRecyclerView()
        setRightImagViewDrawable(R.drawable.message_clear)
        setRightText("清除未读", Color.parseColor("#999999"))
    }
    override fun onResume() {
        super.onResume()
        // Each resume starts a browse record unless one is still open and reloads the list; onStop
        // ends that record with the id it returned.
        if (pageID == "") startPageNum()
        pageNum = 1
        loadInfoAction()
    }
    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    override fun getLayoutId(): Int = R.layout.act_volunteer_list

    override fun initData() {

    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
        // Tapping the toolbar's right side sends the mark-read request.
        toolbarRight!!.setOnClickListener {
            setAction()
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
            // Increments before the request. If no 200 response arrives, onRequestFinish steps it
            // back, so a failed page 3 leaves pageNum at 2 and the next load-more asks for page 3
            // again.
            pageNum++
            loadInfoAction()
        }
    }


    /**
     * 功能描述: 列表框加载
     */
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
        mAdapter = SystemAdapter(recyclerView)
        recyclerView.adapter=mAdapter
        // Only bga_reward taps are handled. A row whose userMsgFromType is 6 opens PrayerDetailAct
        // with userMsgFromId under "id", and other types do nothing.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view!!.id) {
                R.id.bga_reward -> {
                    val type = ((mAdapter!!.getData()[position] as JSONObject).getInt("userMsgFromType"))
                    val id= ((mAdapter!!.getData()[position] as JSONObject).getInt("userMsgFromId"))
                    when (type) {
                        6 -> {
                            val b = Bundle()
                            b.putInt("id",id)
                            onIntent(PrayerDetailAct::class.java,b)
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * 功能描述: 清除未读
     */
    private fun setAction() {
        val params = HttpParams()
        params.put("userMsgType",0)
        onPostRequestAction(HttpUrls.MESSAGE_READ_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // On success the list reloads from page 1 so the read flags shown are current.
                if (code == 200) {
                    pageNum=1
                    loadInfoAction()
                }


            }
            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * 功能描述: 信息加载
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.MESSAGE_SYSTEM_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Runs for any code, but a non-200 code leaves loaded false, so the finish handler
                // still stops load-more.
                refreshLayout.finishRefresh()
                if (code == 200) {
                    loaded = true
                    // A successful load clears the app badge and the count stored in Apps.
                    JPushInterface.setBadgeNumber(this@SystemAct, 0)
                    Apps.setSysNum(0)
                    val object1 = resObj.optJSONObject("data")
                    setInfo(object1!!)
                }

            }
            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {
                if (!loaded) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Page 1 is never decremented, so pageNum stays at least 1.
                    if (pageNum > 1) {
                        pageNum--
                    }
                }
            }
        })
    }

    /**
     * 功能描述: 设置信息
     * @param data
     */
    fun setInfo(data: JSONObject) {
        // Resetting first lets a refresh re-enable load-more after the end was reached. Fewer than
        // 10 rows (the page size) then marks the end again, so 7 rows ends paging and 10 rows
        // allows another request.
        refreshLayout.resetNoMoreData()


        val rows = data.getJSONArray("records")
        if (rows.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        list = ArrayList()
        val len = rows.length()
        // The len > 0 guard keeps the do-while from reading index 0 of an empty array.
        if (len > 0) {
            var i = 0
            do {
                val item = JSONObject()
                item.put("content", rows.optJSONObject(i).optString("des"))
                item.put("title", rows.optJSONObject(i).optString("title"))
                item.put("time", rows.optJSONObject(i).optString("createDt"))
                // getInt throws if isRead or either userMsgFrom field is missing, while optString
                // turns a missing text field into an empty string.
                item.put("isRead", rows.getJSONObject(i).getInt("isRead"))
                item.put("userMsgFromType",  rows.getJSONObject(i).getInt("userMsgFromType"))
                item.put("userMsgFromId",  rows.getJSONObject(i).getInt("userMsgFromId"))
                list.add(item)
                i++
            } while (i < len)
        }
        // The first page replaces the data and switches between the empty layout and the list.
        // Later pages only append and leave visibility as it is.
        if (pageNum == 1) {
            mAdapter!!.data = list
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            // 点击加载更多数据
            mAdapter!!.addMoreData(list)
        }

    }
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    // The returned data string becomes the id that stopPageNum sends to end the
                    // record.
                    pageID=resObj.getString("data")
                }

            }
            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }
    private fun stopPageNum() {
        if (pageID!="") {
            val params = HttpParams()
            params.put("id", pageID)
            // Cleared before sending, so the next onResume opens a new record whatever the end
            // request returns.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                }
                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
            })

        }
    }
}
