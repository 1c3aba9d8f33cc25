/*
 * Fetches a temple's introduction by the id in the intent and fills the name, area, logo and an
 * HTML body from the reply. initData makes the first request, and the refresh view repeats the
 * same one. Only a code 200 reply that carries a data object reaches setInfo. Any other reply, and
 * any error, leaves the page as it was.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**
 * 寺院简介: opened from the temple name on the temple home page with the extra "id" (temple id).
 */
class TempleBriefAct : ProAct() {

    override fun getLayoutId(): Int = R.layout.act_temple_brief

    override fun initView() {
        setTitle("寺院简介")
        // Fixed at 100 percent, so the HTML is drawn at its own size.
        findViewById<WebView>(R.id.webView).settings.textZoom = 100
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfoAction() }
    }

    override fun initData() {
        loadInfoAction()
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        // With no "id" extra the request asks for temple 0.
        params.put("id", intent.getIntExtra("id", 0))
        onGetRequestAction(HttpUrls.TEMPLE_BRIEF_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // A reply without a data object leaves only this callback and changes nothing
                    // on screen.
                    setInfo(resObj.optJSONObject("data") ?: return)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * data: templeName, logoImg, province, city, content (HTML, shown in the WebView).
     */
    fun setInfo(data: JSONObject) {
        findViewById<TextView>(R.id.tv_brief_name).text = data.optString("templeName")
        // For example, "浙江" and "杭州" show as "浙江-杭州". Missing keys read as "", so the dash stays
        // on its own.
        findViewById<TextView>(R.id.tv_brief_area).text = data.optString("province") + "-" + data.optString("city")
        if (data.optString("logoImg") != "") {
            ImageUtil.getInstance().loadImage(this, findViewById<ImageView>(R.id.iv_brief_logo), data.optString("logoImg"))
        }
        // A JSON null reads back as "null", which counts as no introduction.
        val content = data.optString("content").let { if (it == "null") "" else it }
        // With a null base URL, relative links in the content resolve against nothing.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, getHtmlDataSetFontSize(content), "text/html", "UTF-8", null)
    }
}
