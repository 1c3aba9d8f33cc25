/*
 * Fetches the platform introduction as an HTML fragment and displays it in a WebView. initView
 * configures the WebView before the first request, and the refresh icon repeats the same request.
 * Before loading, getHtmlDataSetFontSize1 wraps the fragment in a page with fixed viewport, font
 * and media width rules.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct

import kotlinx.android.synthetic.main.act_introduce_us.*

import org.json.JSONObject

/**
 * 平台介绍
 */
class IntroduceUsAct  : ProAct() {
    override fun getLayoutId(): Int {return R.layout.act_introduce_us}
    override fun initData() {}

    override fun initView() {
        setTitle("平台介绍")
        initWebView()
        // The settings and the client are applied before the first load, so they hold for it.
        loadNotReceivedCodeAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { v -> loadNotReceivedCodeAction() }
    }

    private fun initWebView() {
        webView.getSettings().setJavaScriptEnabled(true)


        webView.getSettings().setSupportZoom(false)//支持页面缩放 false禁止
        webView.getSettings().setBuiltInZoomControls(false)//显示缩放控件 false禁止
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setLoadWithOverviewMode(true)


        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setLoadWithOverviewMode(true)
        // TEXT_AUTOSIZING with text zoom fixed at 100 stops the system font scale from enlarging
        // the 14px text set in the wrapper.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        webView.getSettings().setTextZoom(100)
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                //构建一个View,该View的宽,高,依赖所要显示的数据
                webView.measure(w, h)
            }

        })
    }


    private fun loadNotReceivedCodeAction() {
        // The indicator is hidden only in onRequestFinish.
        showLoadings("")
        val params = HttpParams()
        params.put("type", 3)
        onGetRequestAction(HttpUrls.AUTH_INFO_URL, params, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                hideLoadings()
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A missing data field gives an empty string, in which case only the styled
                // wrapper is shown. The null base URL means relative links in the fragment resolve
                // against no site.
                val dataHtml =resObj!!.optString("data")
                webView.loadDataWithBaseURL(null, getHtmlDataSetFontSize1(dataHtml), "text/html", "UTF-8", null)
            }
        })
    }

    /**
     * Example: the body "<p>Hi</p>" becomes head + "<p>Hi</p>" + end, so the text sits in a
     * full-width 14px div. Images and videos are capped at the page width, and the viewport tag
     * disables user zoom.
     */
    fun getHtmlDataSetFontSize1(bodyHTML: String): String {
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; height:auto!important;}</style><style>video{width: 100%; height:auto!important;}</style></head><body>" +
                "<div style=\"width:100%;font-size:14px;color:#333333;line-height:28px;font-family:PingFang SC; overflow:hidden\">"
        val end = "</div></body></html>"
        return head + bodyHTML + end
    }

}
