/*
 * Shows either the privacy policy or the user agreement inside a WebView, picking which one from
 * the integer "type" extra in the starting intent. initData sets the title and sends a GET request
 * with that same type. The success callback takes the "data" string, wraps it with
 * StringUtils.getHtmlData and getHtmlDataSetFontSize, and loads the result as HTML. The loading
 * indicator is shown before each request and hidden in onRequestFinish. The refresh icon repeats
 * the same request and replaces the page.
 */
package com.velvaro.yunshanwu.ui.login

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.StringUtils
import kotlinx.android.synthetic.main.act_webview.*
import org.json.JSONObject

class WebViewAct : ProAct() {
    override fun getLayoutId(): Int  = R.layout.act_webview

    override fun initView() {
        initWebView()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            // The request reads the type from the intent again, so a refresh loads the same
            // document the screen opened with.
            loadNotReceivedCodeAction()
        }
    }

    override fun initData() {
        // Only 1 and 2 are handled. Any other type, including 0 when the extra is absent, sets no
        // title and loads nothing until refresh is tapped.
        when (loadType()) {
            1 -> {
                // 隐私政策
                setTitle("隐私政策")
                loadNotReceivedCodeAction()
            }
            2 -> {
                // 用户协议
                setTitle("用户协议")
                loadNotReceivedCodeAction()
            }
        }

    }

    private fun initWebView(){
        // The document arrives from the server as HTML, and scripts in it can run only with this
        // flag on.
        webView.settings.javaScriptEnabled = true

        // 设置webview页面是否支持缩放，默认为true
        webView.settings.setSupportZoom(false)

        // 设置webview是否支持通过界面进行缩放
        webView.settings.builtInZoomControls = false

        // A wide viewport together with overview mode zooms the page out so its full width fits
        // the view.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // 缩放模式（自适应）
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true

        //自适应屏幕
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Text zoom is fixed at 100 percent, so the font size comes only from the HTML wrapper
        // built in the success callback.
        webView.settings.textZoom = 100

        //防止重定向
        webView.webViewClient = object : WebViewClient() {
            // Measuring with UNSPECIFIED for both width and height lets the WebView size itself to
            // the content it has just loaded.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 页面加载完成后重新测量 WebView
                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED)
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED)
                webView.measure(widthMeasureSpec,heightMeasureSpec)
            }
        }
    }

    // 1：隐私政策，2：用户协议
    private fun loadType(): Int{
        // `!!` throws if the activity was started without extras. getInt returns 0 when "type" is
        // missing.
        val bundle: Bundle = intent.extras!!
        return bundle.getInt("type")
    }

    /**
     * Shows the indicator with an empty message, then fetches the text for the current type.
     * onRequestFinish hides the indicator again.
     */
    private fun loadNotReceivedCodeAction(){
        this.showLoadings("")
        val params = HttpParams()
        params.put("type", loadType())
        Log.e("dev", "loadNotReceivedCodeAction: ${params}")
        onGetRequestAction(HttpUrls.AUTH_INFO_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // `!!` throws on a null response object. optString gives an empty string when
                // "data" is missing.
                var htmlStr = resObj!!.optString("data")
                htmlStr = StringUtils.getHtmlData(htmlStr)
                // A null base URL means relative links in the HTML are not resolved against any
                // site.
                webView.loadDataWithBaseURL(null,getHtmlDataSetFontSize(htmlStr), "text/html", "UTF-8", null)
            }

            // On error the page keeps whatever it showed before.
            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {
                this@WebViewAct.hideLoadings()
            }
        })
    }

}
