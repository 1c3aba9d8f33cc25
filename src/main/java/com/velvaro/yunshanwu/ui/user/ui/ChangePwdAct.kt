/*
 * Resets the account password with an SMS code. The phone number comes from the launching intent's
 * "mobile" extra and is only displayed. The get-code button requests an SMS and, only on a 200
 * reply, starts a TimingThread countdown that disables the button. The submit button validates the
 * input, then posts the code, password and phone, and on success the screen closes itself. The
 * countdown lives in mEndTime: onStartLoading resets it, each onLoading tick decrements it, and
 * onDestroy stops the thread.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_change_pwd.*
import org.json.JSONObject

class ChangePwdAct : ProAct(), TimingThread.ITimingThreadListener {

    /**
     * Created on the first countdown and reused afterwards; this activity is its listener, so each
     * tick calls onLoading.
     */
    private var timingThread: TimingThread? = null
    private var mEndTime = 60
    var isCheck = false
        private set

    var phone = ""
    var code = ""
    var password = ""

    override fun getLayoutId(): Int {
        return R.layout.act_change_pwd
    }

    override fun initData() {
    }

    override fun onDestroy() {
        timingThread?.stopThread()
        super.onDestroy()
    }

    override fun initView() {
        setTitle("设置密码")
        tv_mobile.text = mobile
    }

    val mobile: String
        get() {
            // The !! throws if the activity was started without extras; a missing "mobile" key
            // yields the empty string instead.
            val extra = intent.extras!!
            return extra.getString("mobile", "")
        }

    override fun initListener() {
        tv_submit.setOnClickListener {
            // Checks run in order (code, emptiness, length, match), so only the first failing one
            // shows a toast.
            phone = tv_mobile.text.toString()
            password = et_new_pwd.text.toString()
            val again = et_again_pwd.text.toString()
            code = et_code.text.toString()
            if (code == "") {
                showToast("请输入验证码")
                return@setOnClickListener
            }
            if (password == "" || again == "") {
                showToast("请输入密码")
                return@setOnClickListener
            }

            // Both entries need at least 6 characters, e.g. "abc12" typed twice fails here before
            // the match check.
            if (password.length >= 6 && again.length >= 6) {
                if (password == again) {
                    loadCheckCodeAction()
                } else {
                    showToast("两次密码输入不一致")
                }
            } else {
                showToast("密码不能低于6位")
            }
        }

        tv_get_code.setOnClickListener {
            phone = tv_mobile.text.toString()
            if (phone == "") {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            loadCodeAction()
        }
    }

    private fun onStartLoading() {
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }

        mEndTime = 60
        timingThread!!.startThread()
        tv_get_code.text = String.format(getString(R.string.login_code_endtime), "00:60")
        tv_get_code.setTextColor(Color.parseColor("#999999"))
        tv_get_code.isClickable = false
    }


    override fun onLoading() {
        HHLog.w("倒计时：$mEndTime")
        // Pads single digits, so 9 shows 00:09 and 60 shows 00:60.
        var sendTime = "00:$mEndTime"
        if (mEndTime < 10)
            sendTime = "00:0$mEndTime"
        tv_get_code.text = String.format(getString(R.string.login_code_endtime), sendTime)
        // At zero the thread stops and the button becomes clickable again; the decrement below
        // still runs and leaves 59, which onStartLoading overwrites with 60 on the next start.
        if (mEndTime <= 0) {
            mEndTime = 60
            timingThread!!.stopThread()
            tv_get_code.isClickable = true
            tv_get_code.text = "重新发送"
            tv_get_code.setTextColor(Color.parseColor("#D2AD78"))
        }

        mEndTime--
    }

    private fun loadCheckCodeAction() {
        val map = hashMapOf<String, Any>()
        map["code"] = code
        map["password"] = password
        map["username"] = phone

        onPostRequest2JsonAction(HttpUrls.FORGET_PASSWORD_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {

                // Only a body code of 200 counts as success; any other code leaves the screen open
                // with no message from this class.
                if (jsonObject!!.optInt("code") == 200) {
                    showToast("密码修改成功");
                    finish()
                }

            }

            override fun onRequestError(response: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * 获取验证码
     */
    private fun loadCodeAction() {
        val params = HttpParams()
        params.put("smsType", 32)
        params.put("phone", phone)
        onGetRequestAction(HttpUrls.CODE_SEND_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {

                // The countdown starts only after the server accepts the send, so the button stays
                // clickable while the request is pending.
                if (jsonObject!!.optInt("code") == 200) {
                    showToast(msg);
                    onStartLoading()
                }

            }

            override fun onRequestError(response: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }
}
