/*
 * Runs the launch screen. On a first run it shows a consent dialog; otherwise it starts push setup
 * and fetches the remote start-up configuration. That configuration may carry an opening ad, which
 * is cached in Share, shown in the logo view and held in banner so a tap can open it. After a
 * delay (3000 ms with an ad, 1000 ms on a first run without one, none otherwise), handleData
 * refreshes the token and routes to HostActivity or LoginActivity, finishing this screen. The skip
 * button and the ad tap cancel that delay through handler and navigate on the current token.
 */
package com.velvaro.yunshanwu.ui.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.UserInfo
import com.velvaro.yunshanwu.chat.AppConfig
import com.velvaro.yunshanwu.chat.TUIUtils
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class SplashAct : ProAct() {
    /**
     * Set only when the user accepts the consent dialog. When there is no ad, loadUpdate then
     * waits 1000 ms before routing instead of routing at once.
     */
    var isFirstLogin = false
    private var dialog_tips: Dialog? = null
    /**
     * Target of an ad tap. While it is null, the logo click does nothing. It is filled from the
     * cache in initData or, if still null, from the server reply in loadUpdate.
     */
    var banner: ImgResp? = null

    /**
     * Latest opening-ad fields parsed in loadUpdate. They are written to Share for the next launch
     * and copied into banner only when no cached ad exists.
     */
    var name = ""
    var adImg = ""
    var linkWay = ""
    var linkUrl = ""
    var linkType = ""
    var linkId = ""

    override fun initView() {
        // An empty saved first-run flag means the terms were not yet accepted, so push setup and
        // the network fetch wait until the dialog's agree button runs them.
        if (Share.getFirst(this) != "") {
            Apps.initJg()
            loadUpdate()
        } else {
            dialog_Explain()
        }
    }

    /**
     * Single target of the delayed routing posted in loadUpdate. It defers to the token refresh.
     */
    private fun handleData() {
        startToMain()
    }

    /**
     * Logs into IM with the user id and signature already held in UserInfo. On failure it switches
     * to the UI thread and calls chatLogin to get a fresh signature. Success only logs.
     */
    private fun login() {
        var user_info = UserInfo.getInstance()
        TUILogin.login(this, AppConfig.DEMO_SDK_APPID, user_info.getUserId(), user_info.getUserSig(),
            TUIUtils.getLoginConfig(), object : TUICallback() {
                override fun onError(code: Int, desc: String) {
                    runOnUiThread {
                        Log.e("eeee", " onError: $desc")
                        chatLogin()
                    }
                }

                override fun onSuccess() {
                    Log.e("eeee", "onSuccess: 登录成功")
                }
            })
    }

    /**
     * Asks the server for a new IM user id and signature and logs in with them. In both the error
     * and success callbacks of that login, the new id, the signature and HttpUrls.IP are saved to
     * UserInfo with auto-login on. A reply code other than 200, or a request error, does nothing.
     */
    fun chatLogin() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.CHAT_LOGIN_URL, params, object : IRequestCallback {

            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val data = resObj.getJSONObject("data")
                    val userId = data.getString("userId")
                    val userSig = data.getString("userSig")
                    TUILogin.login(this@SplashAct,
                        AppConfig.DEMO_SDK_APPID, userId, userSig, object : TUICallback() {
                            override fun onError(code: Int, desc: String) {
                                Log.e("eeee", "onError: $desc")
                                UserInfo.getInstance().setAutoLogin(true)
                                UserInfo.getInstance().setUserSig(userSig)
                                UserInfo.getInstance().setUserId(userId)
                                UserInfo.getInstance().setYuming(HttpUrls.IP)
                            }

                            override fun onSuccess() {
                                Log.e("eeee", "onSuccess: 重新获取sign登录成功")
                                UserInfo.getInstance().setAutoLogin(true)
                                UserInfo.getInstance().setUserSig(userSig)
                                UserInfo.getInstance().setUserId(userId)
                                UserInfo.getInstance().setYuming(HttpUrls.IP)
                            }
                        })


                }

            }

            override fun onRequestError(resObj: JSONObject?) {

            }
        })


    }

    /**
     * Clears the inherited token first, so jump always opens LoginActivity.
     */
    private fun startLogin() {
        token = ""
        jump()
    }

    override fun initListener() {
        // Skipping navigates on the token as it stands, without waiting for the refresh in
        // startToMain.
        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            // Drop the pending delayed navigation so it does not run after skipping
            handler.removeCallbacksAndMessages(null)
            jump()
        }

        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            // The ad opens only when banner exists. jump starts the next screen and finishes this
            // one before onIntentBanner is called with the ad.
            banner?.let {
                handler.removeCallbacksAndMessages(null)
                jump()
                onIntentBanner(it)
            }
        }
    }

    override fun initData() {
        // A cached ad image from the previous launch is shown at once, before loadUpdate's reply
        // arrives. The name is not cached, so it is set empty.
        if (Share.getAdImg(this) != "") {
            banner = ImgResp()
            ImageUtil.getInstance().loadImage(this, findViewById(R.id.iv_logo), Share.getAdImg(this))
            banner!!.setLinkWay(Share.getLinkWay(this))
            banner!!.setLinkUrl(Share.getLinkUrl(this))
            banner!!.setType(Share.getLinkType(this))
            banner!!.setImg_id(Share.getLinkId(this))
            banner!!.setName("")
        }

    }

    private fun startToMain() {
        val params = HttpParams()
        // Refreshes the token on the server and routes on the result. Every branch finishes this
        // activity.
        onPostRequestAction(HttpUrls.REFREH_TOEKN_URL, params, object : IRequestCallback {

            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.getInt("code")
                if (code == 200) {
                    val instance = UserInfo.getInstance()
                    // Routing: code 200 with auto-login and a token goes to HostActivity and
                    // starts the IM login. Code 200 with auto-login but no token goes to
                    // LoginActivity. Code 200 without auto-login clears the token and reaches
                    // LoginActivity through startLogin. Any other code or a request error clears
                    // the token and goes to LoginActivity.
                    if (instance.isAutoLogin()) {
                        if (token != "") {
                            //登录IM
                            AppConfig.DEMO_SDK_APPID = 1400746702
                            login()

                            val bundle = Bundle()
                            bundle.putString("pageNo", "0100")
                            onIntent(HostActivity::class.java, bundle)
                            finish()
                        } else {
                            val bundle = Bundle()
                            bundle.putString("pageNo", "0100")
                            onIntent(LoginActivity::class.java, bundle)
                            finish()
                        }

                    } else {
                        startLogin()
                    }

                } else {
                    token = ""
                    val bundle = Bundle()
                    bundle.putString("pageNo", "0100")
                    onIntent(LoginActivity::class.java, bundle)
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                Log.e("eeee", "onRequestError: ===============>")
                token = ""
                val bundle = Bundle()
                bundle.putString("pageNo", "0100")
                onIntent(LoginActivity::class.java, bundle)
                finish()
            }
        })
    }

    /**
     * Picks the next screen only from whether the token is empty. Both screens get the same pageNo
     * extra.
     */
    private fun jump() {
        if (token == "") {
            val bundle = Bundle()
            bundle.putString("pageNo", "0100")
            onIntent(LoginActivity::class.java, bundle)
            finish()
        } else {
            val bundle = Bundle()
            bundle.putString("pageNo", "0100")
            onIntent(HostActivity::class.java, bundle)
            finish()
        }
    }


    private fun loadUpdate() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.UPDATE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Global settings from the reply are stored before the ad check, so they are set
                // whether or not an ad exists.
                val data = resObj!!.getJSONObject("data")
                var cosUrl = data.getString("cosUrl")
                Apps.imgIP = cosUrl
                var religionLicenseNum = data.getString("religionLicenseNum")
                Apps.setReligionLicenseNum(religionLicenseNum)
                // With org.json, getString on a JSON null yields the text "null", so this test
                // separates a missing ad from a present one.
                if (data.getString("openAd") != "null") {
                    val openAd = data.getJSONObject("openAd")
                    adImg = openAd.getString("adImgs")
                    linkWay = openAd.getString("linkWay")
                    linkUrl = openAd.getString("linkUrl")
                    linkType = openAd.getString("linkType")
                    name = openAd.getString("name")
                    linkId = openAd.getString("linkId")
                    // If an ad was cached, initData already showed it. The new image is then only
                    // saved for the next launch, not shown now.
                    if (Share.getAdImg(this@SplashAct) == "") {
                        ImageUtil.getInstance().loadImage(
                            this@SplashAct,
                            findViewById(R.id.iv_logo),
                            adImg
                        )
                    }
                    Share.saveAdImg(
                        this@SplashAct, adImg, linkWay, linkUrl, linkType, linkId
                    )
                    // A banner restored from the cache is kept, so a tap opens the ad that is
                    // actually on screen.
                    if (banner == null) {
                        banner = ImgResp()
                        banner!!.setLinkWay(linkWay)
                        banner!!.setLinkUrl(linkUrl)
                        banner!!.setType(linkType)
                        banner!!.setImg_id(linkId)
                        banner!!.setName(name)
                    }
                    // Leaves the ad visible for 3000 ms. Skip or an ad tap removes this callback.
                    handler.postDelayed({ handleData() }, 3000)
                } else {
                    if (isFirstLogin) {
                        handler.postDelayed({ handleData() }, 1000)
                    } else {
                        handleData()
                    }
                }
            }

            // A failed config fetch routes at once, with no ad delay.
            override fun onRequestError(resObj: JSONObject?) {

                handleData()
            }

            override fun onRequestFinish() {}
        })
    }

    private
    /**
     * Shows the terms consent dialog with two tappable document titles. Agreeing runs the
     * first-run start-up; cancelling finishes the activity.
     */
    fun dialog_Explain() {
        val mInflater = layoutInflater
        val layout = mInflater.inflate(R.layout.dialog_xieyi, null)
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The layout is set after show so that it replaces the content the AlertDialog installs
        // when first shown. The findViewById calls below depend on that layout.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(layout)
        dialog_tips!!.setCanceledOnTouchOutside(false)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val lp = dialog_tips!!.window!!.attributes
        // Integer division runs first: a 1080-pixel display gives 1080 / 6 = 180, then 180 * 5 =
        // 900 pixels.
        lp.width = display.width / 6 * 5 //设置宽度
        dialog_tips!!.window!!.attributes = lp
        val ssb = SpannableStringBuilder()
        val ssb2 = SpannableStringBuilder()
        val clickSpan = SpannableStringBuilder()
        ssb.append(" 我们将通过")
            .append("《用户协议》").append("和")
        ssb2.append("《隐私政策》")
            .append("帮助您了解我们为您提供的服务我们如何处理个人信息以及您享有的权利。我们会严格按照相关法律法规要求采取各种安全措施来保护您的个人信息。点击“同意”按钮，表示您已知情并同意以上协议和以下约定。\n1.为了保障软件的安全运行和账户安全我们会申请收集您的设备信息、IP地址MAC地址。\n2.上传或拍摄图片、视频，需要使用您的存储、相机、麦克风权限。\n3.为了使用极光推送（不涉及定向推送）与即时通讯功能，包括发送和接收消息，我们的APP中包含的SDK将会获取你设备的MEID、GAID。\n4.为确保本应用处于关闭或后台运行状态下可正常接收到推送的广播信息，本应用须使用(自启动)能力，将存在一定频率通过系统发送广播唤醒本应用自启动或关联启动行为，是因实现功能及服务所必要的\n5.为了使用百度SDK的转化追踪，我们将获取你的IMEI、OAID、IMSI、MAC、应用列表等信息\n6.我们尊重您的选择权，您可以访问、修改、删除您的个人信息并管理您的授权,我们也为您提供注销渠道。")
        // The text before the first title is six characters (a space and five characters), so
        // offsets 6 to 12 cover the six characters of 《用户协议》. Tapping it opens WebViewAct with
        // type 2.
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                onIntent(WebViewAct::class.java, bundle)
            }
        }, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.theme_color1))
        ssb.setSpan(foregroundColorSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).movementMethod =
            LinkMovementMethod.getInstance()
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = ssb
        // Offsets 0 to 6 cover 《隐私政策》 at the start of ssb2. Tapping it opens WebViewAct with type
        // 1.
        ssb2.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                onIntent(WebViewAct::class.java, bundle)
            }
        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = ssb2
        ssb2.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.theme_color1)),
            0,
            6,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // This replaces the text set from ssb and ssb2 above. Appending copies their spans, so
        // both links and colours end up in the combined text, including the colour added after
        // ssb2 was shown.
        clickSpan.append(ssb).append(ssb2)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = clickSpan
        dialog_tips!!.findViewById<TextView>(R.id.text_order_sure)
            .setOnClickListener {
                // The first-run flag is saved here, so the next launch skips this dialog and goes
                // straight to loadUpdate.
                isFirstLogin = true
                Share.saveFirst(this@SplashAct, "111")
                loadUpdate()
                Apps.initJg()
                updataAppNum()
                dialog_tips!!.dismiss()
            }
        dialog_tips!!.findViewById<TextView>(R.id.text_cancel)
            .setOnClickListener {
                finish()
                dialog_tips!!.dismiss()
            }
    }

    /**
     * Reports a first start to the server with a fixed sourceName. The reply is ignored.
     */
    private fun updataAppNum() {
        val params = HttpParams()
        Log.e("eeee", "updataAppNum: yingyongbao")
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.FIRST_START_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}
            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_splash
    }
}
