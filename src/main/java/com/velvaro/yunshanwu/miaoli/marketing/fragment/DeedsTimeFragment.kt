/*
 * Shows, for one selected year, a paged list of records and a summary of score and count, each
 * loaded by its own GET request. initView takes the year from the host activity and sets up the
 * refresh layout and adapter. initData, or confirming a year in the popup, resets pageNum to 1 and
 * sends both requests. pageNum is shared by the refresh listeners, loadInfo, onLoadInfoFailed and
 * setInfo, and setInfo uses it to choose between replacing and appending rows.
 */
package com.velvaro.yunshanwu.miaoli.marketing.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsHelpListAct
import com.velvaro.yunshanwu.miaoli.marketing.adapter.DeedsTimeAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.utils.popupwindow.YearChooseWindow

import kotlinx.android.synthetic.main.fragment_deeds_help.*

import org.json.JSONObject

/**
 * 善行时刻
 */
class DeedsTimeFragment : ProFragment() {

    /**
     * Created on the first tap of the year label and reused after that, so its listener and year
     * list are set only once.
     */
    private var mListPopup: YearChooseWindow? = null
    /**
     * initView overwrites this with the host's current year before any request is sent, so 2024
     * only holds until then.
     */
    var year: Int = 2024

    override fun initView() {
        // The host activity must be a ProAct, or this cast throws.
        year = (activity as ProAct).getNowCurrentYear()
        tv_year.text = year.toString()+"年度"

        initRefreshLayout()
        initAdapter()
    }

    override fun initListener() {
        tv_year.setOnClickListener {
            initListPop()
        }
    }

    //年份选择弹窗
    private fun initListPop() {
        if (mListPopup == null) {
            mListPopup = YearChooseWindow(activity!!)
            mListPopup!!.setSelectItemListener(object :
                YearChooseWindow.IItemClickListener {
                override fun onConfirmAction(dataObj: JSONObject) {
                    // The popup returns the year as a string field, so toInt throws if it is not
                    // numeric.
                    year = dataObj.getString("year").toInt()
                    tv_year.text = year.toString()+"年度"
                    // A new year restarts paging, so setInfo replaces the rows and the summary is
                    // loaded again for that year.
                    pageNum = 1
                    loadInfo()
                    loadRecord()
                }

                override fun onDismissListener() {
                }
            })
            mListPopup!!.show(tv_year, refreshLayout)
            // The list is filled after the first show and is built from the host's current year.
            mListPopup!!.setList((activity as ProAct).getNowCurrentYear())
        } else {
            mListPopup!!.show(tv_year, refreshLayout)
        }
    }

    override fun initData() {
        pageNum = 1
        loadInfo()
        loadRecord()
    }

    private fun initRefreshLayout(){
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        // 刷新监听
        refreshLayout.setOnRefreshListener {
            // Pull-to-refresh reloads only the list; the score and count from loadRecord stay as
            // they were.
            pageNum = 1
            loadInfo()
        }

        // 加载监听
        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request, and onLoadInfoFailed steps it back so the
            // next load-more asks for the same page.
            pageNum ++
            loadInfo()
        }
    }

    /**
     * A 1-based page index: 1 makes setInfo replace the adapter data, and higher values make it
     * append.
     */
    var pageNum = 1
    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum",pageNum)
        // The page size of 20 matches the threshold setInfo uses to detect the last page.
        params.put("pageSize",20)
        params.put("year",year)
        onGetRequestAction(
            HttpUrls.DEEDS_CREDENTIALS_RECORD_URL1,
            params,object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // Any code other than 200 is handled the same way as a request error.
                    if(resObj!!.optInt("code") == 200){
                        setInfo(JSONObject(resObj.getString("data")))
                    } else {
                        onLoadInfoFailed()
                    }
                }
                override fun onRequestError(resObj: JSONObject?) {
                    onLoadInfoFailed()
                }
                override fun onRequestFinish() {
                }
            })
    }

    private fun onLoadInfoFailed() {
        // For example, if load-more moved from page 3 to 4 and failed, the page goes back to 3;
        // page 1 is never lowered.
        if (pageNum > 1) pageNum--
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private fun loadRecord() {
        val params = HttpParams()
        params.put("year",year)
        onGetRequestAction(
            HttpUrls.DEEDS_CREDENTIALS_COUNT_URL,
            params,object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if(resObj!!.optInt("code") == 200){
                        // The data field holds a JSON string, so it is parsed again here.
                        val item = JSONObject(resObj.getString("data"))
                        tv_score.text = item.getString("score")
                        tv_count.text = item.getString("donateNum")
                    }
                }
                override fun onRequestError(resObj: JSONObject?) {
                }
                override fun onRequestFinish() {
                }
            })
    }

    fun setInfo(data: JSONObject) {
        val records = data.getJSONArray("records")
        // The no-more flag is cleared first so a refresh after reaching the end can load more
        // again; then a short page, e.g. 12 of 20 rows, marks the end.
        refreshLayout.resetNoMoreData()
        if(records.length() < 20){
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Each record is copied with seven fields, and a record missing any of them throws a
        // JSONException.
        val dataList = ArrayList<JSONObject>()
        val recordsLen = records.length()
        if (recordsLen > 0) {
            for (index in 0 until recordsLen) {
                val dataObj = JSONObject()
                dataObj.put("id", records.getJSONObject(index).getInt("id"))
                dataObj.put("charitableId", records.getJSONObject(index).getInt("charitableId"))
                dataObj.put("score", records.getJSONObject(index).getString("score"))
                dataObj.put("logoImg", records.getJSONObject(index).getString("logoImg"))
                dataObj.put("title", records.getJSONObject(index).getString("title"))
                dataObj.put("actuator", records.getJSONObject(index).getString("actuator"))
                dataObj.put("createDt", records.getJSONObject(index).getString("createDt"))
                dataList.add(dataObj)
            }
        }
        if(pageNum == 1){
            //页面清除数据
            mAdapter!!.setData(dataList)
            // The empty state appears only when the first page is empty, and its button closes the
            // host activity.
            if (dataList.size == 0) {
                tv_no_data.text = "暂无活动"
                tv_gogogo.visibility = View.VISIBLE
                tv_gogogo.setOnClickListener {
                    activity!!.finish()
                }
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }else{
            // An empty later page appends nothing, so the list stays as it was.
            mAdapter!!.addMoreData(dataList)
        }
    }

    /**
     * Set in initAdapter during initView; setInfo and the click handler use it as non-null.
     */
    var mAdapter: DeedsTimeAdapter? = null
    fun initAdapter(){
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        mAdapter = DeedsTimeAdapter(recyclerView)
        recyclerView.adapter = mAdapter!!
        mAdapter!!.setOnItemChildClickListener{ _, view, position ->
            when(view.id){
                R.id.tvEnroll ->{
                    // The row's id goes to the host's showCertificate, so the host must be a
                    // DeedsHelpListAct.
                    val item = mAdapter!!.data[position] as JSONObject
                    (activity as DeedsHelpListAct).showCertificate(item.getInt("id"))
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_deeds_help

    override fun processLogic(savedInstanceState: Bundle?) {
    }


}
