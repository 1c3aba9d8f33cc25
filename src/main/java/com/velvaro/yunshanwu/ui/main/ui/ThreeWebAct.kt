/*
 * Shows the web page named by the intent's "url" extra and titles the toolbar with the page's own
 * title. When the "name" extra matches one specific page name, initView adds a share icon and
 * creates the QQ SDK instance. Tapping the toolbar's right view opens a share dialog that routes
 * to WeChat chat, WeChat Moments, QQ or Qzone. All four channels send the same fixed title and
 * summary plus help_url, which initView copies from the same "url" extra that initData loads.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.tencent.connect.share.QQShare
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog

import kotlinx.android.synthetic.main.act_webview.*

class ThreeWebAct : ProAct() {
    // Summary text sent on every share channel; goodsName below is the matching title.
    var bref = "追求美好精神生活的无限可能"
    // Link target for all shares, copied from the "url" extra in initView.
    var help_url = ""
    var imgUrl = ""
    var goodsName = "妙里"
    // Created only in initView's share branch. showQQ and showZone use it with !!, so they rely on
    // that branch having run.
    var mTencent: Tencent? = null//qq分享插件

    override fun getLayoutId(): Int {
        return R.layout.act_webview
    }

    override fun initView() {
        if (getName() == "妙里溯源简介") {
            setRightImagViewDrawable(R.drawable.share_huodong)
            mTencent = Tencent.createInstance(
                "YOUR_QQ_APP_ID",
                applicationContext,
                "com.velvaro.yunshanwu.fileprovider"
            )
        }
        help_url = getUrl()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { }
        toolbarRight.setOnClickListener { showShare() }
    }

    private fun getUrl(): String {
        // Throws if the intent has no extras. A missing "url" key gives a null String, whose
        // toString() is the text "null".
        return intent.extras!!.getString("url").toString()
    }

    private fun getName(): String {
        // A missing "name" yields "null", which fails the share-page comparison in initView.
        return intent.extras!!.getString("name").toString()
    }

    override fun initData() {
        setWebViewSetting(getUrl())
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebViewSetting(url: String) {

        webView.requestFocus()
        webView.settings.setSupportZoom(false)
        webView.settings.builtInZoomControls = false
        webView.settings.javaScriptEnabled = true
        // The page is always fetched from the network, never from the WebView cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Together with loadWithOverviewMode, lays the page out at its viewport width and then
        // zooms out so it fits the screen. User zoom is turned off above.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // The title is set here as soon as the page reports one. onPageFinished sets it
                // again from view.title.
                setMainTitle(title)
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)

                val title = view.title
                setMainTitle(title)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every navigation loads in this same WebView. Returning true stops the system
                // from handling it, so links never open an external browser.
                view.loadUrl(url)
                return true
            }
        }
        webView.loadUrl(url)
    }

    override fun onStop() {
        super.onStop()

    }

    fun showShare() {
        val dialog = GoodsShareDialog(contexts, object : GoodsShareDialog.OnClick {
            override fun click(view: View?) {
                // linear_cancel starts no share; each other id maps to exactly one channel.
                when (view!!.id) {
                    R.id.linear_cancel -> {
                    }
                    R.id.ll_share_wx -> showWeixin()
                    R.id.ll_share_pyq -> showPyq()
                    R.id.ll_share_qq -> showQQ()
                    R.id.ll_share_zone -> showZone()
                }
            }
        })
        dialog.show()
        dialog.setBref()
    }

    fun showWeixin() {
        if (isWeixinAvilible()) {
            val content = ShareContent()
            content.title = goodsName
            content.content = bref
            content.picUrl = imgUrl
            content.url = help_url
            content.type = 1
            // showWeixin and showPyq build identical content and differ only in the last argument
            // to Share.share1: 1 here, 2 in showPyq.
            Share.share1(this, content, 1)
        } else {
            showToast("请先安装微信")
        }
    }

    fun showPyq() {
        if (isWeixinAvilible()) {
            val content = ShareContent()
            content.title = goodsName
            content.content = bref
            content.picUrl = imgUrl
            content.url = help_url
            content.type = 1
            Share.share1(this, content, 2)
        } else {
            showToast("请先安装微信")
        }
    }

    fun showQQ() {
        // Marks permission as granted in the SDK before the install check and any QQ call.
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val bundle = Bundle()
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, goodsName)//标题
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, bref)//描述
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url) //分享链接
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务") //手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
            // This flag hides the Qzone item in QQ's share panel. showZone is otherwise identical
            // but uses QZONE_AUTO_OPEN, which opens Qzone sharing directly.
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)//qq分享功能
            mTencent!!.shareToQQ(this, bundle, BaseUIListener(this))
        } else {
            showToast("请先安装QQ")
        }
    }

    fun showZone() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val bundle = Bundle()
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, goodsName)//标题
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, bref)//描述
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url) //分享链接
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务") //手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
            bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
            mTencent!!.shareToQQ(this, bundle, BaseUIListener(this))
        } else {
            showToast("请先安装QQ")
        }
    }
}
