/*
 * Shows the account's mobile number and identity state, and lets the user open identity
 * verification or delete the account. The mobile comes from the launching intent's extras. The
 * identity label is rechecked from Apps.idcImgs on every onResume, so it changes after the user
 * returns from IdentityIDAct. Deleting goes through a confirmation dialog whose confirm button
 * calls loadCheckCodeAction. That method sends a DELETE request with the stored token and, on
 * success, clears the token and resets the launch preferences before moving to LoginActivity.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.LinearLayout

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.weight.font.RegularTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

class SecurityAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_security
    }

    override fun initData() {

    }

    override fun initView() {
        setTitle("账户与安全")
        setLineVisible(View.GONE)

        findViewById<RegularTextView>(R.id.tv_mobile).text = mobile
    }

    override fun onResume() {
        super.onResume()
        // An empty Apps.idcImgs shows the unverified label and any other value shows the verified
        // label.
        if (Apps.idcImgs == "") {
            findViewById<RegularTextView>(R.id.tv_identity).text = "未认证"
        } else {
            findViewById<RegularTextView>(R.id.tv_identity).text = "已认证"
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.ll_identity).setOnClickListener {
            onIntent(IdentityIDAct::class.java)
        }

        findViewById<LinearLayout>(R.id.ll_zhuxiao).setOnClickListener {
            // Only a click on tv_confirm starts the deletion; any other view id does nothing here.
            val dialog = TipsDialog(contexts, object : TipsDialog.OnClick {

                override fun click(view: View?) {
                    when (view!!.id) {
                        R.id.tv_confirm -> {

                            loadCheckCodeAction()

                        }
                    }
                }

            })
            dialog.show()
            dialog.setTipsTitle("注销提示")
            dialog.setTips("账户注销后不能再使用该账户，也将无法找回您的帐号中及与帐号相关的任何内容或信息")
            dialog.setConfirmText("确定", Color.parseColor("#d2ad78"))
            dialog.setCancelText("取消", Color.parseColor("#131313"))
        }
    }

    /**
     * Read from the intent extras on each access; the !! throws when the activity was started
     * without extras, and a missing key yields an empty string.
     */
    val mobile: String
        get() {
            val bundle = intent.extras
            return bundle!!.getString("mobile", "")
        }

    // Deletes the account, resets the launch flags and returns to the login screen
    fun loadCheckCodeAction() {
        // Sends an empty JSON object as the body with the token in the Authorization header;
        // tag(this) ties the request to this activity.
        OkGo.delete<String>(HttpUrls.DELETE_USER_URL) //
            .tag(this) //
            .upJson(Gson().toJson(HashMap<Any, Any>())) //
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    // On success, the launch and guide flags are reset and the token is cleared
                    // before the user is sent back to login.
                    SPUtils.put(Configs.BaseKey.isFirstLaunch, false)
                    SPUtils.put(Configs.BaseKey.isSelectLanguage, true)

                    SPUtils.put(Configs.BaseKey.isShowGuide, true)
                    token = ""

                    // The login screen opens 500 ms later, after the account-cancelled toast has
                    // been shown.
                    val handler = Handler()
                    handler.postDelayed({
                        onIntent(LoginActivity::class.java)
                    }, 500)

                    showToast(resources.getString(R.string.account_cancel))
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                // Runs after both success and error.
                override fun onFinish() {
                    hideLoadings()
                }
            })
    }
}
