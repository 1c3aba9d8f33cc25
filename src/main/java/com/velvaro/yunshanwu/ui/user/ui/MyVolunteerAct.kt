/*
 * Lists volunteer activity records fetched from VOLUNTEER_MY_URL, reloading on every resume,
 * pull-to-refresh or tap on iv_refresh_view. loadInfoAction sends a GET with pageNum and pageSize.
 * On code 200, setInfo flattens each record into a small JSONObject for MyVolunteerAdapter. It
 * then either replaces the adapter data and toggles the empty view, or appends for later pages.
 * Item buttons open either the activity detail screen or MyVolunteerDataAct, passing ids taken
 * from the flattened record.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.ui.VolunteerDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.MyVolunteerAdapter

import org.json.JSONArray
import org.json.JSONObject

/**
 *我的活动
 */
class MyVolunteerAct : ProAct() {
    var mAdapter: MyVolunteerAdapter? = null
    /**
     * Never changed in this class, so every request asks for page 1 and setInfo takes the replace
     * branch.
     */
    var pageNum = 1
    /**
     * Rebuilt from scratch by each setInfo call.
     */
    var list: ArrayList<JSONObject> = ArrayList()

    override fun initData() {

    }

    override fun initView() {
        setTitle("我的活动")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        loadInfoAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }

    private fun initRefreshLayout() {
        // Load-more is switched off, so the list itself never pages past the first request.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(getContexts()))
        mAdapter = MyVolunteerAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)

        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            var item = mAdapter!!.data.get(position)
            if (view.id == R.id.tv_sign_up) {
                var bundle = Bundle()
                // The sign-up button sends the activityId, not the record id, together with the
                // temple name.
                bundle.putInt("id", item.getInt("activityId"))
                bundle.putString("name", item.getString("templeName"))
                onIntent(VolunteerDetailAct::class.java, bundle)

            } else if (view.id == R.id.iv_see) {
                var bundle = Bundle()
                // The view button sends the record's own id, which MyVolunteerDataAct reads back
                // through getId.
                bundle.putInt("id", item.getInt("id"))
                onIntent(MyVolunteerDataAct::class.java, bundle)
            }
        }

    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.VOLUNTEER_MY_URL, params, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {

            }

            // ProAct reports network errors and codes 201/500 only through onRequestFinish.
            override fun onRequestFinish() {
                // Stops the refresh spinner on the paths that end here instead of in
                // onRequestSuccess.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Called before the code check, so a reply with a code other than 200 still ends
                // the refresh.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {

                    setInfo(resObj.optJSONObject("data")!!)
                }
            }

        })
    }

    fun setInfo(data: JSONObject) {
        // Clears any earlier no-more-data state before this page is judged again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        var jsonArray: JSONArray = data.getJSONArray("records")
        // A page with fewer than 20 records is treated as the last one.
        if (jsonArray.length() < 20) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = ArrayList()
        var j = jsonArray.length()
        if (j > 0) {
            for (i in 0 until j) {
                val bean = JSONObject()
                // optString yields an empty string for missing text fields, while the getInt calls
                // below throw JSONException if activityId, id or isLongterm is absent.
                bean.put("logoImg", jsonArray.optJSONObject(i).optString("logoImg"))
                bean.put("name", jsonArray.optJSONObject(i).optString("title"))
                bean.put("templeName", jsonArray.optJSONObject(i).optString("templeName"))
                // Joins the two values with a dash, e.g. beginDt "08:00" and endDt "17:00" give
                // "08:00-17:00".
                bean.put(
                    "time", jsonArray.optJSONObject(i).optString("beginDt") +
                            "-" + jsonArray.optJSONObject(i).optString("endDt")
                )
                bean.put("activityId", jsonArray.getJSONObject(i).getInt("activityId"))
                bean.put("id", jsonArray.getJSONObject(i).getInt("id"))
                bean.put("isLongterm", jsonArray.getJSONObject(i).getInt("isLongterm"))
                list.add(bean)
            }
        }

        if (pageNum == 1) {
            mAdapter!!.setData(list)
            // An empty first page shows base_empty_layout in place of the list.
            if (list.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_list
    }

}
