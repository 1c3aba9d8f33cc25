/*
 * Shows a list of volunteer records fetched from VOLUNTEER_MY_URL, reloading it on every resume,
 * on pull-to-refresh and when the host activity's refresh icon is tapped. Each of these triggers
 * calls loadInfoAction, which sends a GET for page 1 with 10 rows. A 200 response goes to setInfo,
 * which flattens each record into a JSONObject for MyVolunteerAdapter and switches between the
 * list and the empty view.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.temple.ui.VolunteerDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.MyVolunteerAdapter
import com.velvaro.yunshanwu.ui.user.ui.MyVolunteerDataAct
import kotlinx.android.synthetic.main.act_volunteer_list.*
import org.json.JSONObject

class MyVolunteerFragment : ProFragment() {

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
    }

    /**
     * Reloading here refreshes the list each time the fragment returns to the front, such as after
     * coming back from a screen opened from a row.
     */
    override fun onResume() {
        super.onResume()
        loadInfoAction()
    }

    override fun initData() {
    }

    /**
     * The cast requires the host activity to be a ProAct whose layout contains iv_refresh_view;
     * any other host throws ClassCastException when the listener is set.
     */
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    private fun initRefreshLayout() {
        // With load-more off, only refresh, resume and the refresh icon can start a request.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            loadInfoAction()
        }
    }


    var mAdapter: MyVolunteerAdapter? = null

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
        mAdapter = MyVolunteerAdapter(recyclerView)
        recyclerView.adapter = mAdapter

        // The two buttons open different screens with different ids: tv_sign_up passes the
        // activityId, and iv_see passes the record's own id.
        mAdapter!!.setOnItemChildClickListener { group, view, i ->
            val itemJson = mAdapter!!.data[i] as JSONObject
            if (view.id == R.id.tv_sign_up) {
                val bundle = Bundle()
                bundle.putInt("id", itemJson.getInt("activityId"))
                bundle.putString("name", itemJson.getString("templeName"))
                onIntent(VolunteerDetailAct::class.java, bundle)
            } else if (view.id == R.id.iv_see) {
                val bundle = Bundle()
                bundle.putInt("id", itemJson.getInt("id"))
                onIntent(MyVolunteerDataAct::class.java, bundle)
            }
        }
    }

    /**
     * Nothing in this class changes pageNum, so every request asks for page 1 and setInfo always
     * takes the replace branch.
     */
    var pageNum: Int = 1
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.VOLUNTEER_MY_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // finishRefresh runs before the code check, so the spinner stops even on a non-200
                // code; in that case the list keeps whatever it showed before.
                refreshLayout.finishRefresh() //关闭刷新
                //加载成功
                if (code == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh(false) //关闭刷新

            }

            override fun onRequestFinish() {
            }
        })

    }

    var list = ArrayList<JSONObject>()
    fun setInfo(data: JSONObject) {
        refreshLayout.resetNoMoreData()
        val array = data.getJSONArray("records")
        if (array.length() < 20)
            refreshLayout.finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
        refreshLayout.finishLoadMore() //关闭加载更多

        // A new list is built on each call, so the adapter only receives rows from this response.
        list = ArrayList<JSONObject>()
        val length = array.length()
        if (length > 0) {
            for (i in 0 until length) {
                val item = JSONObject()
                item.put("logoImg", array.optJSONObject(i).optString("logoImg"))
                item.put("name", array.optJSONObject(i).optString("title"))
                item.put("templeName", array.optJSONObject(i).optString("templeName"))
                // The time text joins the two dates with a hyphen, so beginDt "A" and endDt "B"
                // become "A-B".
                item.put("time", array.optJSONObject(i).optString("beginDt") + "-" + array.optJSONObject(i).optString("endDt"))
                // These getInt reads throw JSONException if activityId, id or isLongterm is
                // missing or not numeric. The optString reads above fall back to an empty string
                // instead.
                item.put("activityId", array.getJSONObject(i).getInt("activityId"))
                item.put("id", array.getJSONObject(i).getInt("id"))
                item.put("isLongterm", array.getJSONObject(i).getInt("isLongterm"))
                list.add(item)
            }
        }
        if (pageNum == 1) {
            mAdapter!!.setData(list);
            // When the list is empty, the RecyclerView is hidden and base_empty_layout is shown; a
            // non-empty result reverses both.
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }

        } else {
            mAdapter!!.addMoreData(list);
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_list
    }
}
