/*
 * Verifies the currently bound number before it can be changed. The stored Apps.mobile is masked
 * for display and used as phone, so the code is both sent to and checked against that number. A
 * successful send starts a 60-second countdown on the get-code button. Confirming sends the typed
 * code to the check endpoint. A 200 reply opens UserMobileNewAct and closes this screen.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.widget.EditText
import android.widget.TextView
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import org.json.JSONObject

class UserMobileOldAct : ProAct(), TimingThread.ITimingThreadListener {
    override fun getLayoutId(): Int {
        return R.layout.act_mobile_old
    }

    /**
     * Created on the first successful send and reused for later ones; stopped in onDestroy and
     * when the count reaches zero.
     */
    private var timingThread: TimingThread? = null
    private var mEndTime = 60

    var phone: String = ""
    var code: String = ""

    override fun initData() {

    }

    override fun onDestroy() {
        timingThread?.stopThread()
        super.onDestroy()
    }

    override fun initView() {
        setTitle("手机绑定")
        // The number comes from stored state rather than from an input, so every request here
        // targets the number already bound.
        phone = Apps.mobile
        // Mask the middle digits of the bound number
        val head = Apps.mobile.substring(0, 3)
        // Needs Apps.mobile to have at least 11 characters, or substring throws; for example
        // 12345678901 gives 123 and 8901 and displays 123****8901.
        val footer = Apps.mobile.substring(7, 11)
        val strs = "$head****$footer"
        findViewById<TextView>(R.id.tv_tips).text =
            "为了保护您的账户安全，需对您现在绑定的手机号码（" + strs + "）进行短信验证"
        findViewById<TextView>(R.id.tv_mobile).text = strs

    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            when {
                // Since phone only comes from Apps.mobile, this toast appears only when no number
                // is stored.
                phone == "" -> showToast(resources.getString(R.string.tips_mobile))
                else -> {
                    loadCodeAction()
                }
            }
        }

        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            code = findViewById<EditText>(R.id.et_code).text.toString()
            when {
                // Only an empty code is rejected here; any other text goes to the server check.
                code == "" -> showToast("请输入验证码")
                else -> {
                    checkCode()
                }
            }
        }
    }

    /**
     * Runs only after a 200 send reply; it restarts the count at 60 and greys out and disables the
     * button until onLoading reaches zero.
     */
    private fun onStartLoading() {
        if (null == timingThread) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        mEndTime = 60
        timingThread!!.startThread()
        findViewById<TextView>(R.id.tv_get_code).text =
            java.lang.String.format(getString(R.string.login_code_endtime), "60")
        findViewById<TextView>(R.id.tv_get_code).setTextColor(Color.parseColor("#999999"))
        findViewById<TextView>(R.id.tv_get_code).isClickable = false
    }

    /**
     * The value is shown before it is lowered: 60 shows "60", 5 shows "05" and 0 shows "00". At 0
     * the count resets to 60, the timer stops and the button is enabled again, then the final
     * decrement leaves 59 until onStartLoading sets 60.
     */
    override fun onLoading() {
        var temp = java.lang.String.valueOf(mEndTime)
        if (mEndTime < 10) temp = "0$mEndTime"
        findViewById<TextView>(R.id.tv_get_code).setText(
            java.lang.String.format(getString(R.string.login_code_endtime), temp)
        )
        if (mEndTime <= 0) {
            mEndTime = 60
            timingThread!!.stopThread()
            findViewById<TextView>(R.id.tv_get_code).isClickable = true
            findViewById<TextView>(R.id.tv_get_code).text =
                resources.getString(R.string.again_code)
            findViewById<TextView>(R.id.tv_get_code).setTextColor(resources.getColor(R.color.theme_color1))
        }
        mEndTime--
    }

    /**
     * Sends the stored number with the typed code and the same smsType used when sending, so the
     * server matches the code to this number.
     */
    private fun checkCode() {
        val params = HttpParams()
        params.put("smsType", 34)
        params.put("code", code)
        params.put("phone", phone)
        onGetRequestAction(
            HttpUrls.CODE_CHECK_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        showToast("发送成功")
                        // Opening the next screen and finishing this one removes the verification
                        // step from the back stack.
                        onIntent(UserMobileNewAct::class.java)
                        finish()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {

                }
            })
    }

    /**
     * Sends the SMS to the stored number; a reply other than 200 leaves the button clickable with
     * no countdown.
     */
    private fun loadCodeAction() {
        val params = HttpParams()
        params.put("smsType", 34)
        params.put("phone", phone)

        onGetRequestAction(
            HttpUrls.CODE_SEND_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        showToast("发送成功")
                        onStartLoading()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {

                }
            })
    }
}
