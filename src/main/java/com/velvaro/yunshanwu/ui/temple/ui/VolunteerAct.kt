/*
 * Lists the activities of one temple, whose id comes from the intent extras. loadInfoAction
 * requests the list on every onResume, on pull-to-refresh and on a tap of the refresh icon. A
 * code-200 response goes to setInfo, which turns each record into a display object for
 * TempleVolunteerAdapter and toggles the empty view. Tapping a row opens VolunteerDetailAct with
 * that record's id.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.adapter.TempleVolunteerAdapter
import org.json.JSONObject
import kotlinx.android.synthetic.main.act_volunteer_list.*

//寺院活动
class VolunteerAct : ProAct() {
    override fun initView() {
        setTitle("寺院活动")
        initRefreshLayout()
        initRecyclerView()
    }

    var mAdapter: TempleVolunteerAdapter? = null
    override fun onResume() {
        super.onResume()
        // Reloading here means the list is fetched again each time the screen returns to the
        // foreground.
        loadInfoAction()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_list
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }

    override fun initData() {
    }

    val id: Int
        get() {
            val bundle = intent.extras
            // The !! throws when no extras were passed; a missing "id" key gives 0.
            return bundle!!.getInt("id")
        }

    /**
     * 初始化刷新
     */
    private fun initRefreshLayout() {
        // Only pull-to-refresh is enabled; loading more by scrolling is turned off.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener { loadInfoAction() }
    }

    var pageNum = 1//页数
    var list = ArrayList<JSONObject>()

    /**
     * 初始化deRecyclerView
     */
    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = TempleVolunteerAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            val `object` = mAdapter!!.data[position] as JSONObject
            when (childView.id) {
                R.id.linear_all -> {
                    val bundle = Bundle()
                    bundle.putInt("id", `object`.getInt("id"))
                    onIntent(VolunteerDetailAct::class.java, bundle)//寺院活动
                }
            }
        }
    }

    /**
     * 获取寺院活动列表
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("templeId", id)
        // pageNum is never changed in this class, so every request asks for the first page of 10.
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.VOLUNTEER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Any code other than 200 only ends the refresh animation and leaves the current
                // list as it is.
                val code = resObj!!.optInt("code")
                refreshLayout.finishRefresh()
                if (code == 200) {
                    val data = resObj.optJSONObject("data")
                    // The !! throws when a code-200 response has no "data" object.
                    setInfo(data!!)
                }
            }

            // ProAct reports network errors only through onRequestFinish.
            override fun onRequestFinish() {
                refreshLayout.finishRefresh()
            }
            override fun onRequestError(resObj: JSONObject?) {}
        })
    }

    /**
     * 设置数据
     */
    fun setInfo(data: JSONObject) {
        // Clears any earlier no-more-data state before the new count is checked.
        refreshLayout.resetNoMoreData()
        var jsReconds = data.getJSONArray("records")
        if (jsReconds.length() < 20) refreshLayout.finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
        refreshLayout.finishLoadMore()
        list = ArrayList<JSONObject>()
        val size = jsReconds.length()
        if (size > 0) {
            for (i in 0 until size) {
                val `object` = JSONObject()
                `object`.put("logoImg", jsReconds.optJSONObject(i).optString("logoImg"))
                `object`.put("name", jsReconds.optJSONObject(i).optString("title"))
                // getInt throws JSONException when activityStatus is missing, whereas the opt
                // calls fall back to empty or 0; the same holds for joinNum and id below.
                `object`.put("status", jsReconds.optJSONObject(i).getInt("activityStatus"))
                if (jsReconds.optJSONObject(i).optInt("isLongterm") == 1) {
                    `object`.put("createDt", "活动时间：长期有效")
                } else {
                    // Keeps the text before the first space and swaps hyphens for slashes, so
                    // "yyyy-MM-dd HH:mm" becomes "yyyy/MM/dd".
                    val beginDt =
                        jsReconds.optJSONObject(i).optString("beginDt").split(" ")[0].replace(
                            "-",
                            "/"
                        )
                    val endDt =
                        jsReconds.optJSONObject(i).optString("endDt").split(" ")[0].replace(
                            "-",
                            "/"
                        )
                    `object`.put(
                        "createDt",
                        "活动时间：$beginDt-$endDt"
                    )
                }
                `object`.put("put_num", jsReconds.optJSONObject(i).getInt("joinNum"))
                `object`.put("id", jsReconds.getJSONObject(i).getInt("id"))
                list.add(`object`)
            }
        }
        // On the first page the new list replaces the adapter data. An empty result shows
        // base_empty_layout in place of the list.
        if (pageNum == 1) {
            mAdapter!!.data = list
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else mAdapter!!.addMoreData(list)
    }
}
