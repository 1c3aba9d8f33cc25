/*
 * Shows a ranked list of users for one ritual, with pull-to-refresh. initView sets up the refresh
 * layout and the RecyclerView with its JoinUserAdapter, then sends a GET to RITUAL_RANK_URL with
 * the ritual id from the intent extras and the current page number. A success response's
 * data.records array is copied into new JSONObjects under the keys the adapter reads. On page 1
 * these rows replace the adapter's data and switch between the empty layout and the list; on any
 * other page they are appended. Pull-to-refresh and the refresh icon both re-run the same request,
 * and the top button scrolls back to the first row.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.adapter.JoinUserAdapter
import kotlinx.android.synthetic.main.act_volunteer_list.*

import org.json.JSONArray
import org.json.JSONObject

class MeritsAct : ProAct() {

    /**
     * Sent as pageNum; the value 1 also selects the replace-and-empty-state branch in setInfo, and
     * any other value appends.
     */
    var pageNum = 1
    var mAdapter: JoinUserAdapter? = null


    /**
     * Replaced with a fresh list on every setInfo call, so it only ever holds the most recent
     * page's rows.
     */
    var list: ArrayList<JSONObject> = ArrayList()

    /**
     * Read from the extras on every access; Bundle.getInt gives 0 when the key is absent, and
     * extras!! throws when the intent carries no extras.
     */
    public val id: Int
        get() {
            return intent.extras!!.getInt("id")
        }

    /**
     * The string template turns a missing value into the literal text "null" instead of a Kotlin
     * null.
     */
    public val name: String
        get() {
            return "${intent.extras!!.getString("name")}"
        }

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_list

    }

    override fun initView() {
        setTitle("寺院功德榜")
        initRefreshLayout()
        initRecyclerView()
        // The adapter is created first because setInfo dereferences mAdapter with !!.
        loadInfoAction()
        recyclerView.setBackgroundColor(Color.parseColor("#ffffff"))
    }

    override fun initListener() {

        iv_refresh_view.setOnClickListener {
            loadInfoAction()

        }

        image_top.setOnClickListener {
            recyclerView.smoothScrollToPosition(0)
        }


    }

    override fun initData() {
        image_top.setVisibility(View.VISIBLE)
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            loadInfoAction()
        }

    }

    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(getContexts()))
        mAdapter = JoinUserAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)
    }

    /**
     * Page size 10 and isOpenPray 1 are fixed; only pageNum varies between calls.
     */
    private fun loadInfoAction() {
        val httpParams = HttpParams()
        httpParams.put("ritualId", id)
        httpParams.put("pageNum", pageNum)
        httpParams.put("pageSize", 10)
        httpParams.put("isOpenPray", 1)
        onGetRequestAction(HttpUrls.RITUAL_RANK_URL, httpParams, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj!! throws before finishRefresh runs if the callback ever passes null.
                var code = resObj!!.optInt("code")
                // The spinner is stopped whatever the code is; a non-200 code leaves the current
                // list untouched.
                refreshLayout.finishRefresh()
                if (code == 200) {
                    var data = resObj.optJSONObject("data")
                    setInfo(data!!)

                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            // ProAct reports network errors only through onRequestFinish.
            override fun onRequestFinish() {
                refreshLayout.finishRefresh()
            }

        })
    }

    fun setInfo(data: JSONObject) {

        // Clears any earlier no-more-data flag so that a refresh starts from a clean footer state.
        refreshLayout.resetNoMoreData()
        var jsonArray: JSONArray = data.getJSONArray("records")
        // Fewer than 20 records marks the end; for example, 7 records ends loading while 20 does
        // not.
        if (jsonArray.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }

        refreshLayout.finishLoadMore()

        list = ArrayList()
        var count = jsonArray.length()
        if (count > 0) {

            var i = 0
            // Walks every index exactly once; for count 3, i takes 0, 1 and 2, then i + 1 = 3 ends
            // the loop.
            while (true) {

                var info: JSONObject = JSONObject()
                // Renames the server fields payDt, userName and pray to createTime, name and
                // content, the keys the adapter reads.
                info.put("avatar", jsonArray.optJSONObject(i).optString("avatar"))
                info.put("createTime", jsonArray.optJSONObject(i).optString("payDt"))
                info.put("name", jsonArray.optJSONObject(i).optString("userName"))
                info.put("content", jsonArray.optJSONObject(i).optString("pray"))
                list.add(info)
                if (i + 1 >= count) {
                    break
                } else {
                    i = i + 1
                }
            }
        }

        // Only the first page drives the empty state, since an empty later page just appends
        // nothing.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                base_empty_layout.setVisibility(View.VISIBLE)
                recyclerView.setVisibility(View.GONE)
            } else {
                base_empty_layout.setVisibility(View.GONE)
                recyclerView.setVisibility(View.VISIBLE)
            }
        } else {
            mAdapter!!.addMoreData(list)
        }

    }

}
