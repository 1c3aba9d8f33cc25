/*
 * Shows one progress report. initData loads it once, and the refresh button reloads it. loadInfo
 * sends the report id from the intent to the detail endpoint and hands the returned data object to
 * setInfo. setInfo fills the title and time views and renders the content in the web view after
 * passing it through getHtmlDataSetFontSize. Request errors and the finish callback do nothing, so
 * the screen keeps whatever it last showed.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.webkit.WebView
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct

import org.json.JSONObject

/**
 * 进展详情: one progress report of a charity project, opened from DeedsDetailAct and DeedsEvolveAct with the
 * extra "id" of the report.
 */
class DeedsDonationDetailAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_deeds_donation_detail

    override fun initView() {
        setTitle("进展详情")
        // Pins the web view's text scale at 100 percent.
        findViewById<WebView>(R.id.webView).settings.textZoom = 100
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfo() }
    }

    override fun initData() {
        loadInfo()
    }

    private fun loadInfo() {
        val params = HttpParams()
        // A launch without the extra sends id 0.
        params.put("id", intent.getIntExtra("id", 0))
        onGetRequestAction(HttpUrls.DEEDS_FOLLOW_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 fills the screen. Any other code, or a missing data object, leaves
                // the views unchanged.
                if (resObj!!.optInt("code") == 200) {
                    setInfo(resObj.optJSONObject("data") ?: return)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * data: title, createDt, content (text or HTML), the fields the progress list shows.
     */
    fun setInfo(data: JSONObject) {
        findViewById<TextView>(R.id.tv_donation_title).text = data.optString("title")
        findViewById<TextView>(R.id.tv_donation_time).text = data.optString("createDt")
        // With a null base URL, relative links inside the content have no host to resolve against.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null, getHtmlDataSetFontSize(data.optString("content")), "text/html", "UTF-8", null
        )
    }
}
