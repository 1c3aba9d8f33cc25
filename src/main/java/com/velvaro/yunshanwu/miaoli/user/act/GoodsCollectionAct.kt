/*
 * Lists the user's collected goods 20 per page, with keyword search, pull-to-refresh and
 * load-more, and sets up an ad-driven shortcut button. initView builds the refresh layout and
 * adapter before the first requests run, because the responses write into them. loadInfo sends the
 * shared pageNum and keyword and tags each request with the page it asked for, so setInfo only
 * handles the current one. Separately, onResume and onStop open and close a browse session on the
 * server, and pageID holds the open session's id between those two calls.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.user.adapter.GoodsCollectionAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.main.ui.ThreeWebAct

import kotlinx.android.synthetic.main.act_goods_collection.*

import org.json.JSONArray
import org.json.JSONObject

class GoodsCollectionAct : ProAct() {


    /**
     * Created in initAdapter; setInfo fills it and the item click handler reads rows back from it
     * by position.
     */
    var mAdapterBuy: GoodsCollectionAdapter? = null
    /**
     * These four link fields come from the first ad record in loadAd, and the iv_suyuan click
     * handler reads them.
     */
    var linkWay = ""
    var linkUrl = ""
    var linkType = ""
    var linkId = ""

    /**
     * The page number starts at 1. Refresh, search edits and cancel reset it to 1, load-more
     * raises it, and a failed load-more lowers it again.
     */
    var pageNum = 1
    var keyword: String = ""
    var pageNo = "0105"
    /**
     * Holds the id returned by the browse-begin call; an empty value means no session is open.
     */
    var pageID: String = ""


    override fun getLayoutId(): Int = R.layout.act_goods_collection

    override fun initData() {

    }

    override fun initView() {
        initRefreshLayout()
        initAdapter()
        loadAd()
        loadInfo()
    }

    override fun onResume() {
        super.onResume()
        // A session is only started when none is open, so a resume without an earlier stop does
        // not begin a second one.
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        // This closes the session on every stop; it does nothing when pageID is empty.
        stopPageNum()
    }


    @SuppressLint("SetTextI18n")
    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadAd()
            loadInfo()
        }
        iv_suyuan.setOnClickListener {
            // When linkWay is "1", linkUrl opens in ThreeWebAct with a fixed title. Any other
            // value sends all four link fields to onIntentBanner inside an ImgResp.
            if (linkWay == "1") {
                val bundle = Bundle()
                bundle.putString("url", linkUrl)
                bundle.putString("name", "妙里溯源简介")
                onIntent(ThreeWebAct::class.java, bundle)
            } else {
                var bean = ImgResp()
                bean.linkWay = linkWay
                bean.linkUrl = linkUrl
                bean.type = linkType
                bean.img_id = linkId
                bean.name = ""
                onIntentBanner(bean)
            }
        }
        iv_search.setOnClickListener {
            ll_search.visibility = View.VISIBLE
            tv_cancel.visibility = View.VISIBLE
            iv_search.visibility = View.INVISIBLE
        }
        iv_bank.setOnClickListener {
            finish()
        }
        tv_cancel.setOnClickListener {
            ll_search.visibility = View.GONE
            tv_cancel.visibility = View.GONE
            iv_search.visibility = View.VISIBLE
            // setText fires the afterTextChanged watcher, which itself loads page 1 with an empty
            // keyword before the lines below run.
            et_search.setText("")
            keyword = ""
            pageNum = 1
            loadInfo()
        }
        et_search.addTextChangedListener(object :
            TextWatcher {  //搜索框输入变化监听
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                // The filter only applies when the whole text is exactly one of these characters.
                // For example, typing "#" into an empty box clears it, while "a#" passes through
                // unchanged.
                if (s.toString() == "'" || s.toString() == "’" || s.toString() == "+" || s.toString() == "-" || s.toString() == "*" || s.toString() == "/" || s.toString() == "·" || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥" || s.toString() == "%" || s.toString() == "^" || s.toString() == "&" || s.toString() == "(" || s.toString() == ")" || s.toString() == "_" || s.toString() == "=" || s.toString() == "$" || s.toString() == "<" || s.toString() == "》" || s.toString() == "《" || s.toString() == "，" || s.toString() == ">" || s.toString() == "," || s.toString() == "." || s.toString() == ";" || s.toString() == ":" || s.toString() == "[" || s.toString() == "]" || s.toString() == "{" || s.toString() == "}" || s.toString() == "。") {
                    // Because s is the whole text, this replacement always leaves an empty string.
                    // The nested setText runs the watcher again with that empty text.
                    et_search.setText(et_search.text.toString().replace(s.toString(), ""))
                }
                keyword = et_search.text.toString()
                loadInfo()
            }

        })
    }

    /**
     * 初始化下拉刷新
     */
    private fun initRefreshLayout() {
        refreshLayout.setBackgroundColor(Color.parseColor("#f8f8f8"))
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            // A pull-to-refresh also reloads the ad, so the shortcut button is updated along with
            // the list.
            pageNum = 1
            loadAd()
            loadInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request, and loadInfo captures the new value as
            // reqPage.
            pageNum++
            loadInfo()
        }
    }

    fun getId(): Int {
        // Bundle.getInt returns 0 when the "id" key is absent.
        return intent.extras!!.getInt("id")
    }


    private fun loadAd() {
        val pamas = HttpParams()
        pamas.put("adSite",8)
        onGetRequestAction(HttpUrls.AD_INDEX_URL, pamas, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 changes the button. Any other code leaves iv_suyuan and the link
                // fields as they were.
                if (resObj!!.optInt("code") == 200) {
                    val jsonArray = JSONArray(resObj.getString("data"))
                    if (jsonArray.length() > 0) {
                        jsonArray.getJSONObject(0).getString("adImgs")
                        linkWay = jsonArray.getJSONObject(0).getString("linkWay")
                        linkUrl = jsonArray.getJSONObject(0).getString("linkUrl")
                        linkType = jsonArray.getJSONObject(0).getString("linkType")
                        linkId = jsonArray.getJSONObject(0).getString("linkId")
                        iv_suyuan.visibility = View.VISIBLE
                    } else {
                        iv_suyuan.visibility = View.GONE
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {
            }

        })
    }

    private fun loadInfo() {
        val pamas = HttpParams()
        pamas.put("keyword", keyword)
        pamas.put("pageNum", pageNum)
        pamas.put("pageSize", 20)
        // Snapshot of the page this request asks for, compared against pageNum when the response
        // or error arrives.
        val reqPage = pageNum
        onGetRequestAction(HttpUrls.GOODS_COLLECTION_LISY_URL, pamas, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // This drops stale responses. For example, if load-more asked for page 3 and a
                // refresh reset pageNum to 1 before it returned, the page-3 records are ignored.
                if (reqPage != pageNum) return
                if (resObj!!.optInt("code") == 200) {
                    val info = JSONObject(resObj.getString("data"))
                    setInfo(info)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // This rolls back the load-more increment so the next pull asks for the same page
                // again. For example, page 3 fails, pageNum goes back to 2, and the next load-more
                // requests 3.
                if (reqPage == pageNum && pageNum > 1) pageNum--
            }

            override fun onRequestFinish() {
            }

        })
    }

    fun setInfo(data: JSONObject) {
        val list: ArrayList<JSONObject> = ArrayList()
        val jsonArray: JSONArray = data.getJSONArray("records")
        // The no-more flag is cleared on every response and set again when fewer than 20 records
        // (the page size) come back. A final page of exactly 20 keeps load-more on until an empty
        // page arrives.
        refreshLayout.resetNoMoreData()
        if (jsonArray.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        val length = jsonArray.length()
        if (length > 0) {
            for (i in 0 until length) {
                // Renames server fields to the keys the adapter uses: goodsName becomes title,
                // goodsId becomes id, itemImg becomes icon, name becomes spec, and id becomes
                // itemId.
                val obj = JSONObject()
                obj.put("title", jsonArray.getJSONObject(i).getString("goodsName"))
                obj.put("id", jsonArray.getJSONObject(i).getInt("goodsId"))
                obj.put("icon", jsonArray.getJSONObject(i).getString("itemImg"))
                obj.put("spec", jsonArray.getJSONObject(i).getString("name"))
                obj.put("price", jsonArray.getJSONObject(i).getString("price"))
                obj.put("itemId", jsonArray.getJSONObject(i).getInt("id"))
                list.add(obj)
            }
        }
        // Page 1 replaces the adapter data and switches between the empty layout and the list.
        // Later pages only append, so the empty layout is left as it was.
        if (pageNum == 1) {
            mAdapterBuy!!.setData(list)
            if (list.size == 0) {
                tv_no_data.text = "暂无数据"
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            mAdapterBuy!!.addMoreData(list)
        }
    }

    fun initAdapter() {
        recyclerView.setBackgroundColor(Color.parseColor("#f8f8f8"))
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapterBuy = GoodsCollectionAdapter(recyclerView)
        recyclerView.adapter = mAdapterBuy
        mAdapterBuy!!.setOnItemChildClickListener { viewGroup: ViewGroup, view: View, position: Int ->
            when (view.id) {
                R.id.ll_root -> {//商品详情
                    val bundle = Bundle()
                    // The adapter position indexes the same list that setInfo built, so id and
                    // itemId are the goodsId and id of the tapped record.
                    bundle.putInt("id", mAdapterBuy!!.getData()[position].getInt("id"))
                    bundle.putInt("itemId", mAdapterBuy!!.getData()[position].getInt("itemId"))
                    onIntent(GoodsDetailAct::class.java, bundle)
                }
            }
        }
    }

    /**
     * Sends the screen's pageNo and source name to begin a browse session; a successful response
     * stores the returned id in pageID.
     */
    private fun startPageNum() {
        val pamas = HttpParams()
        pamas.put("pageNo", pageNo)
        pamas.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, pamas, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                    // If the activity stopped while this request was in flight, onStop ran while
                    // pageID was still empty, so the session is closed here instead.
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) stopPageNum()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    private fun stopPageNum() {
        if (pageID != "") {
            val pamas = HttpParams()
            pamas.put("id", pageID)
            // pageID is cleared before the request is sent, so repeated stops send only one end
            // call and the next onResume can open a new session.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, pamas, object : IRequestCallback {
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
