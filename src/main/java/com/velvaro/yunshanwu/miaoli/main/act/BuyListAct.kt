/*
 * Shows who recently bought one goods item. initView sets the title, turns off pull refresh,
 * builds the adapter and then requests GOODS_BUY_LIST_URL with the goods id taken from the intent
 * extras. On a code-200 reply, the "data" text is parsed again as JSON, and each record is
 * flattened into a small object for the adapter. initAdapter must run before loadInfo, because
 * setInfo dereferences mAdapterBuy with !!.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.adapter.BuyGoodsAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.empty_list.*
import org.json.JSONObject

/**
 * 购买列表
 */
class BuyListAct : ProAct() {


    var mAdapterBuy: BuyGoodsAdapter? = null

    /**
     * pageNum is only read, so every request asks for page 1 with up to 100 records.
     */
    var pageNum = 1
    var linkWay = ""
    var linkUrl = ""
    var linkType = ""
    var linkId = ""

    override fun getLayoutId(): Int {
        return R.layout.empty_list

    }

    override fun initData() {
    }

    override fun initView() {
        setTitle("最近购买")
        initRefreshLayout()
        initAdapter()
        loadInfo()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfo()
        }
    }

    private fun initRefreshLayout() {
        // With both gestures off, the refresh icon is the only way to reload.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
    }

    fun getId(): Int {
        // This throws if the activity was started without extras, and getInt gives 0 when "id" is
        // absent.
        val bundle = intent.extras!!
        return bundle.getInt("id")
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("goodsId", getId())
        params.put("pageNum", pageNum)
        params.put("pageSize", 100)
        onGetRequestAction(HttpUrls.GOODS_BUY_LIST_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Any code other than 200 is dropped silently, and a null resObj throws here.
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.getString("data")
                    val jsonObject = JSONObject(data)
                    setInfo(jsonObject)
                }
            }
        })
    }

    fun setInfo(data: JSONObject) {
        val list = ArrayList<JSONObject>()
        val records = data.getJSONArray("records")
        // Any missing field makes getString or getInt throw, so the whole list is abandoned rather
        // than one row skipped.
        for (i in 0 until records.length()) {
            val item = JSONObject()
            item.put("nickName", records.getJSONObject(i).getString("nickName"))
            // The server's "userId" is stored under the key "uid".
            item.put("uid", records.getJSONObject(i).getInt("userId"))
            item.put("avatar", records.getJSONObject(i).getString("avatar"))
            item.put("goodsItemName", records.getJSONObject(i).getString("goodsItemName"))
            item.put("unitPrice", records.getJSONObject(i).getString("unitPrice"))
            val payDt = records.getJSONObject(i).getString("payDt")
            // The adapter receives payDt after it has passed through getTime, not the raw value.
            item.put("payDt", getTime(payDt))
            list.add(item)
        }
        mAdapterBuy!!.setData(list)
    }

    fun initAdapter() {
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        mAdapterBuy =
            BuyGoodsAdapter(recyclerView)
        recyclerView.setAdapter(mAdapterBuy!!)
    }

}
