/*
 * Handles password reset by phone. The get-code button sends an SMS code request, and a 200 reply
 * starts a TimingThread countdown that disables the button until it reaches zero. The next button
 * reads the four inputs and validates them in order. With the agreement box ticked, it posts code,
 * password and username as JSON to FORGET_PASSWORD_URL and closes the screen on a 200 reply. The
 * countdown state lives in mEndTime and timingThread, which onStartLoading, onLoading and
 * onDestroy share.
 */
package com.velvaro.yunshanwu.ui.login

import android.graphics.Color
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import org.json.JSONObject

/**忘记密码*/
class ForgetAct : ProAct(), TimingThread.ITimingThreadListener {
    /**
     * Toggled by the checkbox image. The next button refuses to submit while it is false.
     */
    var isCheck = false
        private set
    private var timingThread: TimingThread? = null
    /**
     * Seconds left on the resend countdown. onLoading shows it, and onStartLoading resets it to 60
     * before each start.
     */
    private var mEndTime = 60
    var phone = ""
    var code = ""
    var password = ""
    override fun getLayoutId(): Int {
        return R.layout.login_activity_forget_password
    }

    override fun initView() {
        title = ""
        setToolBarVisible(false)
        statusLan()
    }

    override fun initListener() {
        findViewById<AppCompatTextView>(R.id.bt_next).setOnClickListener {
            phone = findViewById<NoEmojiEditText>(R.id.et_phone).text.toString()
            password = findViewById<NoEmojiEditText>(R.id.et_new_pwd).text.toString()
            val againPwd =
                findViewById<NoEmojiEditText>(R.id.et_again_pwd).text.toString()
            code = findViewById<NoEmojiEditText>(R.id.et_code).text.toString()
            // Checks run in this order and stop at the first failure, so each tap shows one toast.
            // For example, a filled phone with an empty code reports the missing code even if both
            // passwords are also empty.
            if (phone == "") {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            if (code == "") {
                showToast("请输入验证码")
                return@setOnClickListener
            }
            if (password == "" || againPwd == "") {
                showToast("请输入密码")
                return@setOnClickListener
            }
            // Length counts characters, so a five-character password fails here even when both
            // entries match.
            if (password.length < 6 || againPwd.length < 6) {
                showToast("密码不能低于6位")
                return@setOnClickListener
            }
            if (password != againPwd) {
                showToast("两次密码输入不一致")
                return@setOnClickListener
            }
            if (!isCheck) {
                showToast("请先同意用户协议和隐私政策")
                return@setOnClickListener
            }
            loadCheckCodeAction()
        }
        findViewById<AppCompatTextView>(R.id.tv_get_code).setOnClickListener {
            phone = findViewById<NoEmojiEditText>(R.id.et_phone).text.toString()
            if (phone == "") {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            loadCodeAction()
        }
        findViewById<ImageView>(R.id.checkbox).setOnClickListener{
            // The image is chosen from the old value before isCheck flips, so the tick image shows
            // exactly when isCheck becomes true.
            if (isCheck) findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.check_not) else findViewById<ImageView>(R.id.checkbox).setImageResource(
                R.drawable.check_yes
            )
            isCheck = !isCheck
        }
    }

    override fun initData() {}

    override fun onDestroy() {
        // Stops the countdown thread, if one was created, before the activity is torn down.
        timingThread?.stopThread()
        super.onDestroy()
    }

    //开始倒计时
    private fun onStartLoading() {
        // The thread is created once and reused across resend cycles, with a 1000 ms delay and
        // this activity as its listener.
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        mEndTime = 60
        timingThread!!.startThread()
        findViewById<AppCompatTextView>(R.id.tv_get_code).text =
            String.format(getString(R.string.login_code_endtime), "00:60")
        findViewById<AppCompatTextView>(R.id.tv_get_code).setTextColor(
                Color.parseColor(
                    "#999999"
                )
            )
        // With clicks disabled, no second code request can start until onLoading re-enables the
        // button.
        findViewById<AppCompatTextView>(R.id.tv_get_code).isClickable = false
    }

    //正在循环倒计时
    override fun onLoading() {
        HHLog.w("倒计时：$mEndTime")
        var strMEndTime = "00:$mEndTime"
        // Pads single digits, so 7 becomes "00:07" while 12 stays "00:12".
        if (mEndTime < 10) strMEndTime = "00:0$mEndTime"
        findViewById<AppCompatTextView>(R.id.tv_get_code).text =
            String.format(getString(R.string.login_code_endtime), strMEndTime)
        // At zero the thread stops and the button is re-enabled with resend text. mEndTime is set
        // to 60, and the decrement below leaves it at 59 until onStartLoading sets 60 again.
        if (mEndTime <= 0) {
            mEndTime = 60
            timingThread!!.stopThread()
            findViewById<AppCompatTextView>(R.id.tv_get_code).isClickable = true
            findViewById<AppCompatTextView>(R.id.tv_get_code).text = "重新发送"
            findViewById<AppCompatTextView>(R.id.tv_get_code).setTextColor(
                Color.parseColor(
                    "#D2AD78"
                )
            )
        }
        mEndTime--
    }

    // 提交验证码与新密码的请求
    private fun loadCheckCodeAction() {
        // Sent as a JSON body, with the phone number under the username key.
        val params: MutableMap<String, Any> = HashMap()
        params["code"] = code
        params["password"] = password
        params["username"] = phone
        onPostRequest2JsonAction(HttpUrls.FORGET_PASSWORD_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                // Only a 200 code shows success and finishes the activity. Otherwise the screen
                // stays open with no message.
                if (jsonObject!!.optInt("code") == 200) {
                    showToast("密码修改成功")
                    finish()
                }
            }

            override fun onRequestError(response: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    //验证码请求
    private fun loadCodeAction() {
        val params = HttpParams()
        params.put("smsType", 32)
        params.put("phone", phone)
        onGetRequestAction(HttpUrls.CODE_SEND_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                // The countdown starts only after a 200 reply, and the server's message is shown
                // as the toast.
                if (jsonObject!!.optInt("code") == 200) {
                    showToast(msg)
                    onStartLoading()
                }
            }

            override fun onRequestError(response: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }
}
