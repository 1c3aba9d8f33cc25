/*
 * Shows a share screen that, once the user is logged in, shares a promotion link through WeChat
 * (chat or Moments) or QQ (friend or QZone). initData creates the WeChat API object and the
 * Tencent instance, and the QQ paths need both to exist before they run. initView replaces
 * help_url with a link built from HttpUrls.IP_IMG. Every share uses the same title, content, link
 * and Apps.share_img picture. Each share checks first that the target app is installed and shows a
 * toast when it is not.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.dialog.ShareDialog

class ShareAct : ProAct() {
    /**
     * Set only in initData; the QQ share paths dereference it with !!.
     */
    var mTencent: Tencent? = null //qq
    var mIWXApi: IWXAPI? = null //微信
    var title = "示例服务-寺院生态数字平台化"
    /**
     * Stays empty here, so every share sends an empty summary.
     */
    var content = ""
    var help_url = "https://app.example/#/pages/promote/promote"
    override fun getLayoutId(): Int {
        return R.layout.act_share
    }

    override fun initView() {
        setTitle("分享示例服务")
        // Overrides the initializer, so shares use this path under HttpUrls.IP_IMG with
        // jumpType=11.
        help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=11"
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // Sharing requires a session; an empty token redirects to login instead.
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                showShare()
            }
        }
    }

    private fun regToWX() {
        // The same app ID is used to create the API object and to register it with WeChat.
        mIWXApi = WXAPIFactory.createWXAPI(contexts, "YOUR_WECHAT_APP_ID")
        //将应用的appid注册到微信
        if (mIWXApi != null) {
            mIWXApi!!.registerApp("YOUR_WECHAT_APP_ID")
        }
    }

    override fun initData() {
        regToWX()
        // The third argument is the FileProvider authority that the QQ SDK uses for file access.
        mTencent = Tencent.createInstance(
            "YOUR_QQ_APP_ID", this,
            "com.velvaro.yunshanwu.fileprovider"
        )
    }

    fun showWeixin() {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = title
            shareContent.content = content
            shareContent.picUrl = Apps.share_img
            shareContent.url = help_url
            shareContent.type = 1
            // The last argument picks the WeChat target: 1 here for a chat, 2 in showPyq for
            // Moments.
            Share.share1(this, shareContent, 1)
        } else {
            showToast("请先安装微信")
        }

    }

    fun showPyq() {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = title
            shareContent.content = content
            shareContent.picUrl = Apps.share_img
            shareContent.url = help_url
            shareContent.type = 1
            Share.share1(this, shareContent, 2)
        } else {
            showToast("请先安装微信")
        }

    }

    fun showQQ() {
        // Set before each QQ share, in this method and in the QZone branch of showShare.
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val bundle = Bundle()
            bundle.putInt("req_type", 1)
            bundle.putString("title", title)
            bundle.putString("summary", content)
            bundle.putString("targetUrl", help_url)
            bundle.putString("imageUrl", Apps.share_img)
            bundle.putString("appName", "示例服务")
            // cflag 2 targets a QQ friend; the QZone branch sends the same bundle with cflag 1.
            bundle.putInt("cflag", 2)
            // Assumes initData has already run, because mTencent is null until then.
            mTencent!!.shareToQQ(this, bundle, BaseUIListener(this))
        } else {
            showToast("请先安装QQ")
        }
    }

    fun showShare() {
        val dialog = ShareDialog(this, object : ShareDialog.OnClick {
            override fun click(view: View) {
                // Each option in the share dialog maps to one target; the QZone case is inline and
                // repeats showQQ except for its cflag.
                if (view.id == R.id.ll_wechat) {
                    showWeixin()
                } else if (view.id == R.id.ll_pyq) {
                    showPyq()
                } else if (view.id == R.id.ll_friends) {
                    showQQ()
                } else if (view.id == R.id.ll_zone) {
                    Tencent.setIsPermissionGranted(true)
                    if (isQQAvilible()) {
                        val bundle = Bundle()
                        bundle.putInt("req_type", 1)
                        bundle.putString("title", title)
                        bundle.putString("summary", content)
                        bundle.putString("targetUrl", help_url)
                        bundle.putString("imageUrl", Apps.share_img)
                        bundle.putString("appName", "示例服务")
                        bundle.putInt("cflag", 1)
                        mTencent!!.shareToQQ(this@ShareAct, bundle, BaseUIListener(this@ShareAct))
                    } else {
                        showToast("请先安装QQ")
                    }
                }
            }
        })
        dialog.show()
        dialog.isTemple()
    }
}
