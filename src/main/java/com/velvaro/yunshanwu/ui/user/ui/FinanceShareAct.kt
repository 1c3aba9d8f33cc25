/*
 * Shows one filtered set of finance orders in a paged, pull-to-refresh list, and can share a PDF
 * link through WeChat or ask the server to email the same report. initData reads the filter from
 * the intent's JSON extra into dtType, beginDt, endDt and deptIds, and the list, PDF and email
 * requests all reuse these fields. pageNum is shared by the refresh and load-more listeners and by
 * the list request's callbacks, which either replace or extend the adapter's data. The list and
 * PDF requests leave out empty filter fields, while the email request always sends all of them.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.StatisOrderAdapter
import com.velvaro.yunshanwu.utils.dialog.SendEmailDialog

import kotlinx.android.synthetic.main.act_order_download.*

import org.json.JSONObject

class FinanceShareAct : ProAct() {
    var mAdapter: StatisOrderAdapter? = null
    /**
     * dtType starts at "3" until initData overwrites it; pageNum counts pages from 1.
     */
    var dtType: String = "3";var endDt: String = "";var beginDt: String = "";var deptIds="";var pageNum = 1
    var json="";var email = ""
    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
    }
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            // Going back to page 1 makes the success callback replace the whole list instead of
            // appending to it.
            pageNum = 1 ;loadDataAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request; onRequestFinish lowers it again if
            // this page fails to load.
            pageNum += 1;loadDataAction()
        }
    }

    override fun initListener() {
        ll_send.setOnClickListener {
            var mDialog = SendEmailDialog(this, object : SendEmailDialog.OnClick{
                override fun click(view: View?, email: String) {
                    when(view!!.id){
                        R.id.tv_send->{
                            // The typed address is kept in the activity field because
                            // loadInfoAction reads it from there, not from a parameter.
                            this@FinanceShareAct.email = email
                            loadInfoAction()
                        }
                    }
                }
            })
            mDialog.show()
        }
        ll_share.setOnClickListener { loadDownAction() }
        image_back.setOnClickListener { finish() }
    }

    override fun getLayoutId(): Int = R.layout.act_order_download

    override fun initData() {
        // The "json" extra must hold an object with dtType, endDt, beginDt and deptIds; getString
        // throws JSONException when any of these keys is missing.
        json = intent.extras!!.getString("json").toString()
        val data: JSONObject? = JSONObject(json)
        dtType = data?.getString("dtType")!!; endDt = data.getString("endDt");beginDt = data.getString("beginDt");deptIds=data.getString("deptIds")
        loadDataAction()
    }
    fun initRecyclerView(){
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
        mAdapter = StatisOrderAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    private fun loadDownAction() {
        // The loading dialog cannot be cancelled, so onSuccess and onError must both hide it.
        showLoadings("", false, false)
        val params = HttpParams()
        if(beginDt!="")params.put("beginDt", beginDt)
        params.put("dtType", dtType)
        if(endDt!="")params.put("endDt", endDt)
        if(deptIds!="")params.put("deptId", deptIds)
        // Asks for the PDF with the current filter; a reply with code 200 carries the link to
        // share in its data string.
        OkGo.get<String>(HttpUrls.WORK_PDF_URL).tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    hideLoadings()
                    val s = response.body()!!
                    val obj = JSONObject(s)
                    val code = obj.getInt("code")
                    if (code == 200) {
                        if (isWeixinAvilible()) {
                            val share = ShareContent()
                            share.title = "云善务法事订单详情（简版）"
                            share.content = "你申请的供品订单详细简化版附件，请查收!"
                            share.picUrl = ""
                            // The link returned by the server becomes the shared URL; the title,
                            // content and type are fixed.
                            share.url = obj.getString("data")
                            share.type = 1
                            Share.share1(this@FinanceShareAct, share, 1)
                        } else {
                            showToast("请先安装微信")
                        }
                    } else {
                        showToast("没有可分享数据")
                    }
                }

                override fun onError(response: Response<String>) {
                    hideLoadings()
                    showToast(getString(R.string.network_error))
                }

                override fun onFinish() {}
            })
    }
    private fun loadDataAction() {
        val params = HttpParams()
        params.put("searchType", 1)
        if(deptIds!="")params.put("deptId", deptIds)
        // Each request asks for up to 100 records of the page held in pageNum.
        params.put("pageNum", pageNum);params.put("pageSize", 100)
        if(beginDt!="")params.put("beginDt", beginDt)
        if(dtType != "")params.put("dtType", dtType)
        if(endDt!="")params.put("endDt", endDt)

        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.WORK_FINANCE_URL, params, object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 counts as loaded; any other reply is left to onRequestFinish,
                // which stops the refresh animations and rolls back the page.
                if (resObj!!.optInt("code") == 200) {
                    loaded = true
                    val dataObj = resObj.optJSONObject("data")
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                    // Records sit at data.orderPage.records; a missing object or array makes this
                    // line throw.
                    val data = dataObj!!.getJSONObject("orderPage").optJSONArray("records")!!
                    val list: MutableList<JSONObject> = mutableListOf()

                    if(data.length()>0){
                        for(i in 0 until data.length()){
                            // Each record is copied into the keys the adapter reads: id, title,
                            // time, price, meritName and nickName.
                            val item = JSONObject()
                            item.put("id",data.getJSONObject(i).getInt("id"))
                            item.put("title",data.getJSONObject(i).getString("tributeName"))
                            item.put("time",data.getJSONObject(i).getString("payDt"))
                            item.put("price",data.getJSONObject(i).getString("amount"))
                            item.put("meritName",data.getJSONObject(i).getString("meritName"))
                            item.put("nickName",data.getJSONObject(i).getString("nickName"))
                            list.add(item)
                        }
                    }
                    // Page 1 replaces the adapter's data, so an empty first page clears the list;
                    // later pages are appended.
                    if(pageNum == 1){
                        mAdapter!!.setData(list)
                        recyclerView.visibility = View.VISIBLE
                    }else{
                        mAdapter!!.addMoreData(list)
                    }

                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                // Example: if load-more moves pageNum from 2 to 3 and that request fails, pageNum
                // goes back to 2, so the next load-more asks for page 3 again.
                if (!loaded) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                    if (pageNum > 1) pageNum -= 1
                }
            }
        })

    }
    fun loadInfoAction() {
        showLoadings("", false, false)
        // Unlike the GET requests, this one sends every field, even an empty one.
        val params: MutableMap<String, Any> = mutableMapOf()
        params.put("email", email)
        params.put("beginDt", beginDt)
        params.put("deptId", deptIds)
        params.put("dtType", dtType)
        params.put("endDt", endDt)

        onPostRequest2JsonAction(HttpUrls.SEND_EMAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A success toast shows only for code 200; any other reply shows nothing here.
                if (resObj!!.optInt("code") == 200) {
                    showToast("发送成功")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            // Runs after every reply and after a network error, so the non-cancelable dialog
            // always closes.
            override fun onRequestFinish() {
                hideLoadings()
            }
        })
    }
}
