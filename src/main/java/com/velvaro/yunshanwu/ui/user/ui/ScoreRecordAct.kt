/*
 * Shows the user's score total and a paged list of score records, split into a "get" tab and a
 * "use" tab. initView sets up the refresh layout and list, requests the total once through
 * loadData, then selects the first tab through refreshView. Every list request goes through
 * loadInfoAction, which sends pageNum, a page size of 20 and status. The refresh, load-more,
 * refresh-icon and tab handlers each set pageNum or status before calling it. Page one replaces
 * the adapter's rows and later pages are appended to them.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.UserScoreAdapter

import kotlinx.android.synthetic.main.act_score_record.*

import org.json.JSONObject

class ScoreRecordAct : ProAct() {

    /**
     * Sent as the request's status and copied into each row's type; refreshView keeps it at 1 or
     * 2.
     */
    var status = 1
    /**
     * Page to request next, starting at 1; load-more raises it before the request, and
     * onRequestFinish lowers it again when that page did not load.
     */
    var pageNum = 1
    override fun getLayoutId(): Int {
        return R.layout.act_score_record
    }

    var mAdapter: UserScoreAdapter? = null

    override fun initData() {


    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        loadData()

        refreshView(0)
    }

    /**
     * Fetches the score total from the user endpoint; only a response code of 200 writes
     * data.score into tv_user_score, and errors leave the label unchanged.
     */
    fun loadData(){
        val httpParams = HttpParams()
        onGetRequestAction(HttpUrls.USER_INDEX_URL, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code")==200){
                    val data = resObj.optJSONObject("data")
                    tv_user_score.text = data.getString("score")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })

    }

    override fun initListener() {
        // Reloads the current tab from page one without changing status.
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
        iv_record_back.setOnClickListener { finish() }

        ll_integer_get.setOnClickListener { refreshView(0) }
        ll_integer_use.setOnClickListener { refreshView(1) }

    }

    /**
     * Resets both tab headers to regular grey with hidden indicators, then bolds and darkens the
     * chosen one and shows its indicator; type 0 selects the get tab and any other value selects
     * the use tab.
     */
    fun refreshView(type:Int){
        tv_integer_get.typeface = Typeface.DEFAULT
        tv_integer_get.setTextColor(Color.parseColor("#666666"))
        iv_integer_get.visibility = View.GONE
        tv_integer_use.typeface = Typeface.DEFAULT
        tv_integer_use.setTextColor(Color.parseColor("#666666"))
        iv_integer_use.visibility = View.GONE
        if (type==0){
            tv_integer_get.typeface = Typeface.DEFAULT_BOLD
            tv_integer_get.setTextColor(Color.parseColor("#000000"))
            iv_integer_get.visibility = View.VISIBLE
        }else{
            tv_integer_use.typeface = Typeface.DEFAULT_BOLD
            tv_integer_use.setTextColor(Color.parseColor("#000000"))
            iv_integer_use.visibility = View.VISIBLE
        }

        // The request's status is the tab index plus one
        status = type+1
        // Switching tabs restarts at page one, so setData replaces the other tab's rows instead of
        // appending to them.
        pageNum = 1
        loadInfoAction()
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page advances before the request; if it fails, onRequestFinish steps it back so
            // the same page is requested again next time.
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = UserScoreAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->

        }
    }

    /**
     * Shows the loading indicator, then requests one page of records for the current status and
     * pageNum.
     */
    private fun loadInfoAction() {
        showLoadings("")
        val httpParams = HttpParams()
        httpParams.put("pageNum", pageNum)
        httpParams.put("pageSize", 20)
        httpParams.put("status", status)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.USER_SCORE_URL, httpParams, object : IRequestCallback {


            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val jsonObject = resObj!!.getJSONObject("data")
                loaded = true
                // Clears any earlier no-more-data state, so a refresh or tab switch can page
                // again.
                refreshLayout.resetNoMoreData()
                val jsonArray = jsonObject.getJSONArray("records")
                // A page with fewer than 10 records ends paging: 8 records disables load-more,
                // while 15 leaves it enabled.
                if (jsonArray.length() < 10) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore()
                }
                refreshLayout.finishRefresh()

                // Each record is reduced to title, time from createDt, score, totalScore from
                // scoreTotal, and type set to the current status.
                val data: MutableList<JSONObject> = ArrayList<JSONObject>()
                val len = jsonArray.length()
                if (len > 0) {
                    for (i in 0 until len) {
                        val jsonObjects = JSONObject()
                        jsonObjects.put("title", jsonArray.optJSONObject(i).optString("title"))
                        jsonObjects.put("time", jsonArray.optJSONObject(i).optString("createDt"))
                        jsonObjects.put("score", jsonArray.optJSONObject(i).optString("score"))
                        jsonObjects.put("type", status)
                        jsonObjects.put(
                            "totalScore",
                            jsonArray.optJSONObject(i).optString
                                ("scoreTotal")
                        )
                        data.add(jsonObjects)
                    }
                }
                // On page one, an empty result shows the empty layout instead of the list.
                if (pageNum == 1) {
                    if (data.size == 0) {
                        base_empty_layout.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        base_empty_layout.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }

                    mAdapter!!.setData(data)
                } else {
                    mAdapter!!.addMoreData(data)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                hideLoadings()
                // Without a successful response, both indicators are stopped and a load-more page
                // is rolled back: a failed page 3 leaves pageNum at 2, while page 1 stays 1.
                if (!loaded) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (pageNum > 1) {
                        pageNum--
                    }
                }
            }

        })
    }
}
