/*
 * Shows the user settings screen: a masked login phone, a customer-service number, and rows for
 * account security, addresses, about, contact, logout and account deregistration. Rows that need a
 * session send the user to LoginActivity when token is empty. The contact row dials service_phone
 * only if CALL_PHONE is granted. Otherwise it shows an explanation dialog and asks for the
 * permission, and onRequestPermissionsResult dials and closes that dialog. Logout and
 * deregistration each ask for confirmation first, then send an authorized DELETE request. On
 * success they clear session state, close every activity and open the login screen.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.AddressAct
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import java.util.HashMap

class SettingAct : ProAct() {
    /**
     * Copied from Apps.kfMobile in initView; an empty value makes the contact row show a toast
     * instead of dialing, and the permission callback dials this same value.
     */
    var service_phone: String = ""
    override fun initView() {
        setTitle(resources.getString(R.string.user_setting))
        setLineVisible(View.GONE)
        findViewById<AppCompatTextView>(R.id.tv_mobile).text = Apps.kfMobile
        service_phone = Apps.kfMobile
    }

    override fun onResume() {
        super.onResume()
        // Assumes Apps.mobile has at least 11 characters, since substring(7, 11) throws otherwise;
        // it keeps the first three and the last four, so 13812345678 is shown as 138****5678.
        // Running in onResume refreshes the text after returning from the mobile-change screen.
        var mobile = Apps.mobile.substring(0, 3)
        var mobile1 = Apps.mobile.substring(7, 11)
        var show_mobile = mobile + "****" + mobile1
        findViewById<AppCompatTextView>(R.id.tv_mobile1).text = show_mobile
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_safety).setOnClickListener {
            // An empty token means no logged-in session.
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                onIntent(UserMobileAct::class.java)
            }
        }
        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 0)
            onIntent(AddressAct::class.java, bundle)
        }
        findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            onIntent(AboutUsAct::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_contact).setOnClickListener {
            if (service_phone == "") {
                showToast(resources.getString(R.string.tips_mobile_null))
            } else {
                // Checked on every tap, so a permission granted or revoked in system settings
                // takes effect at once.
                if (checkPhonePremission()) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${service_phone}"))
                    // ACTION_DIAL only opens the dialer with the number filled in; the call itself
                    // is placed by the user.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } else {
                    // The dialog's click handler is empty; the dialog stays up until
                    // onRequestPermissionsResult dismisses it.
                    authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
                        override fun click(view: View?) {
                        }
                    })
                    authtipsDialog!!.show()
                    authtipsDialog!!.setTips("当您使用APP时，会在联系寺院、联系客服时访问拨打电话和管理通话权限。不授权上述权限，不影响APP其他功能使用。")
                    // Request code 200 must match the check in onRequestPermissionsResult, or the
                    // dialer never opens and the tips dialog is never dismissed.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        200
                    )
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_logout).setOnClickListener {
            val dialog = TipsDialog(contexts, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    // Only the confirm button triggers logout; any other clicked view does nothing
                    // here.
                    if (view!!.id == R.id.tv_confirm) {
                        loadOutAction()
                    }
                }
            })
            dialog.show()
            dialog.setTipsTitle("温馨提示")
            dialog.setTips("确定退出当前账号吗？")
            dialog.setConfirmText("确定", Color.parseColor("#d12820"))
            dialog.setCancelText("取消", Color.parseColor("#131313"))
        }
        findViewById<LinearLayout>(R.id.ll_zhuxiao).setOnClickListener {
            val dialog = TipsDialog(contexts, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_confirm) {
                        // Deregisters the account on the server; the dialog text warns that this
                        // cannot be undone.
                        loadCheckCodeAction()
                    }
                }
            })
            dialog.show()
            dialog.setTipsTitle("注销提示")
            dialog.setTips("账户注销后不能再使用该账户，也将无法找回您的帐号中及与帐号相关的任何内容或信息")
            dialog.setConfirmText("确定", Color.parseColor("#d12820"))
            dialog.setCancelText("取消", Color.parseColor("#131313"))
        }
    }

    fun checkPhonePremission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            android.Manifest.permission.CALL_PHONE
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun getLayoutId(): Int {
        return R.layout.act_setting
    }

    fun getMobile(): String {
        val bundle = intent.extras
        // Returns an empty string when the "mobile" extra is absent, but throws if the intent
        // carries no extras at all.
        return bundle!!.getString("mobile", "")
    }

    override fun initData() {}

    /**
     * 退出登录请求
     */
    fun loadOutAction() {
        // Gson serializes the empty map as {}, so the request body is an empty JSON object and the
        // token header identifies the user.
        val hashMap: HashMap<String, String> = HashMap()
        OkGo.delete<String>(HttpUrls.OUT_USER_URL)
            .tag(this)
            .upJson(Gson().toJson(hashMap))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    // After logout succeeds, logs the IM SDK out as well; a failure is only
                    // logged.
                    V2TIMManager.getInstance().logout(
                        object : V2TIMCallback {
                            override fun onSuccess() {
                            }

                            override fun onError(code: Int, desc: String) {
                                Log.i("imsdk", "failure, code:" + code + ", desc:" + desc)
                            }
                        }
                    )

                    // Both broadcasts carry type 12 so that receivers holding dynamic lists can
                    // refresh for the logged-out state.
                    val intent0 = Intent("refreshDynamicListView")
                    intent0.putExtra("type", 12)
                    sendBroadcast(intent0)
                    val intent = Intent("refreshFollowDynamicListView")
                    intent.putExtra("type", 12)
                    sendBroadcast(intent)
                    JPushInterface.setBadgeNumber(this@SettingAct, 0)
                    // Sets launch-related preference flags before the session fields are cleared.
                    SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
                    SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
                    SPUtils.put(Configs.BaseKey.isShowGuide, true)
                    // Clears the session fields inherited from ProAct, so later token checks treat
                    // the user as logged out.
                    token = ""
                    userUid = ""
                    time = ""
                    // Closes the existing activity stack before opening login, so the back button
                    // cannot return to screens from the old session.
                    closeAllactivity()
                    onIntent(LoginActivity::class.java)
                }

                // A failed logout leaves the session as it was and shows a toast.
                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    // onFinish runs after either success or error, so the loading indicator is
                    // always hidden.
                    hideLoadings()
                }
            })
    }

    /**
     * 注销请求
     */
    fun loadCheckCodeAction() {
        val hashMap: HashMap<String, String> = HashMap()
        OkGo.delete<String>(HttpUrls.DELETE_USER_URL)
            .tag(this)
            .upJson(Gson().toJson(hashMap))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                // Same cleanup as logout, except that only token is cleared and no IM logout is
                // made.
                override fun onSuccess(response: Response<String>) {
                    val intent0 = Intent("refreshDynamicListView")
                    intent0.putExtra("type", 12)
                    sendBroadcast(intent0)
                    val intent = Intent("refreshFollowDynamicListView")
                    intent.putExtra("type", 12)
                    sendBroadcast(intent)
                    JPushInterface.setBadgeNumber(this@SettingAct, 0)
                    SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
                    SPUtils.put(Configs.BaseKey.isSelectLanguage, true)
                    SPUtils.put(Configs.BaseKey.isShowGuide, true)
                    token = ""
                    closeAllactivity()
                    onIntent(LoginActivity::class.java)
                    // The toast is shown from this activity after login has been started, once the
                    // server confirms deregistration.
                    showToast(resources.getString(R.string.account_cancel))
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    hideLoadings()
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            // grantResults can be empty when the request is interrupted; only an explicit grant
            // opens the dialer.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${service_phone}"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            // Dismisses the explanation dialog whether or not the permission was granted; it
            // relies on the dialog created in the contact row's else branch.
            authtipsDialog!!.dismiss()
        }
    }
}
