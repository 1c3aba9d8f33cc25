/*
 * Shows the follow-up entries for one item, whose id comes from the launching intent, as a list
 * with no paging. loadInfo requests the entries for that id, and on a 200 response setInfo copies
 * five fields from each entry into new JSON objects and hands them to the adapter. initAdapter
 * must run before any response arrives, because setInfo dereferences mAdapter. Tapping a row's
 * content or its item layout opens DeedsDonationDetailAct for that row's id. The refresh icon
 * reloads the list by hand.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.adapter.DeedsEvolveAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.base_list.*
import org.json.JSONArray
import org.json.JSONObject

class DeedsEvolveAct : ProAct() {
    /**
     * Stays null until initAdapter runs; setInfo and the click listener both force-unwrap it.
     */
    var mAdapter: DeedsEvolveAdapter? = null

    override fun initView() {
        setTitle("项目进展")
        initRefreshLayout()
        initAdapter()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfo() }
    }

    override fun initData() {
        loadInfo()
    }

    /**
     * Read from the intent on every access; it throws if the intent has no extras, and gives 0 if
     * the extras lack an "id" key.
     */
    val id: Int
        get() =  intent.extras!!.getInt("id")


    private fun initRefreshLayout() {
        // Pull-to-refresh and load-more are both switched off, so the listeners below never fire
        // unless these flags change; iv_refresh_view is the way to reload.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnRefreshListener { loadInfo() }
        refreshLayout.setOnLoadMoreListener { loadInfo() }
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("id", id)

        onGetRequestAction(HttpUrls.DEEDS_FOLLOW_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Any other code, or an error callback, leaves the list as it was; a null response
                // object throws here.
                if (resObj!!.optInt("code") == 200) {
                    val jsonArray = resObj.getJSONArray("data")
                    setInfo(jsonArray)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })

    }

    fun setInfo(followList: JSONArray) {
        // Clears an earlier no-more-data state so a fresh, full result can reopen paging. With 12
        // entries the list is then marked finished; with 20 it stays open.
        refreshLayout.resetNoMoreData()
        if (followList.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        val list = ArrayList<JSONObject>()
        for (i in 0 until followList.length()) {
            val `object` = JSONObject()
            // getString and getInt throw JSONException if an entry lacks any of these keys, which
            // abandons the whole update.
            `object`.put("title", followList.getJSONObject(i).getString("title"))
            `object`.put("logoImg", followList.getJSONObject(i).getString("logoImg"))
            `object`.put("content", followList.getJSONObject(i).getString("content"))
            `object`.put("createDt", followList.getJSONObject(i).getString("createDt"))
            `object`.put("id", followList.getJSONObject(i).getInt("id"))
            list.add(`object`)
        }

        mAdapter!!.setData(list)
    }

    fun initAdapter() {
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.setLayoutManager(linearLayoutManager)
        mAdapter = DeedsEvolveAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter!!)
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            if (view.id == R.id.content || view.id == R.id.itemLayout1) {
                val bundle = Bundle()
                // Reads the id from the adapter's data at the clicked position, so it relies on
                // setData keeping the objects built in setInfo.
                bundle.putInt("id", (mAdapter!!.data[position] as JSONObject).getInt("id"))
                onIntent(DeedsDonationDetailAct::class.java, bundle)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.base_list
    }
}
