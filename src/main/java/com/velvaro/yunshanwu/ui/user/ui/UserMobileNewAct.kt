/*
 * Binds a new phone number for the user. Tapping the get-code button reads the typed number and
 * asks the server to send it an SMS code. A 200 reply starts a 60-second countdown that disables
 * the button. Tapping submit reads the number and code and posts both to the change-mobile
 * endpoint. On a 200 reply the number is stored in Apps.mobile, and both UserMobileAct and this
 * screen close. phone and code are shared by the click handlers and the request builders, and they
 * are refreshed from the inputs on each tap.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_mobile_new.*
import org.json.JSONObject

class UserMobileNewAct : ProAct(), TimingThread.ITimingThreadListener {
    override fun getLayoutId(): Int {
        return R.layout.act_mobile_new
    }

    /**
     * Created on the first successful send and reused afterwards; stopped in onDestroy and when
     * the count reaches zero.
     */
    private var timingThread: TimingThread? = null
    /**
     * Seconds left on the countdown; set to 60 at each start and lowered by one on every onLoading
     * tick.
     */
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
        setTitle("绑定新手机号")

    }

    override fun initListener() {
        tv_submit.setOnClickListener {
            phone = et_mobile.text.toString()
            code = et_code.text.toString()
            // The number is checked first, so with both fields empty only the number toast shows;
            // only non-empty text reaches ChangeMobile.
            when {
                phone == "" -> showToast("请输入新手机号")
                code == "" -> showToast("请输入验证码")
                else -> {
                    ChangeMobile()
                }
            }

        }
        tv_get_code.setOnClickListener {
            phone = et_mobile.text.toString()
            when {
                phone == "" -> showToast(resources.getString(R.string.tips_mobile))
                else -> {
                    loadCodeAction()
                }
            }
        }
    }

    /**
     * Runs only after the server confirms the SMS send; it registers this activity as the timer
     * listener, restarts at 60 and disables the button so no second code is requested meanwhile.
     */
    private fun onStartLoading() {
        if (null == timingThread) {
            timingThread = TimingThread()
            timingThread?.setThreadDelayMillis(1000)
            timingThread?.setLoadListener(this)
        }
        mEndTime = 60
        timingThread?.startThread()
        tv_get_code.text = String.format(getString(R.string.login_code_endtime), "60")
        tv_get_code.setTextColor(Color.parseColor("#999999"))
        tv_get_code.isClickable = false
    }

    /**
     * Each tick shows the value before lowering it: 60 shows "60" and becomes 59, 9 shows "09",
     * and 0 shows "00" and then resets to 60, stops the timer and re-enables the button, after
     * which the decrement leaves 59 until the next start.
     */
    override fun onLoading() {
        var temp = mEndTime.toString()
        if (mEndTime < 10)
            temp = "0$mEndTime"

        tv_get_code.text = String.format(getString(R.string.login_code_endtime), temp)
        if (mEndTime <= 0) {
            mEndTime = 60
            timingThread?.stopThread()
            tv_get_code.isClickable = true
            tv_get_code.text = resources.getString(R.string.again_code)
            tv_get_code.setTextColor(resources.getColor(R.color.theme_color1))
        }
        mEndTime--
    }

    private fun ChangeMobile() {
        val params: MutableMap<String, Any> = HashMap()
        params["code"] = code
        params["phone"] = phone
        onPostRequest2JsonAction(
            HttpUrls.CHANGE_MOBILE_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // Only a JSON code of 200 counts as success; any other code leaves the screen
                    // unchanged.
                    if (resObj!!.optInt("code") == 200) {
                        showToast("修改成功")
                        // The earlier UserMobileAct screen is closed too, so finishing here does
                        // not return to it.
                        closeActivity(UserMobileAct::class.java)
                        Apps.mobile = phone
                        finish()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {

                }
            })
    }
    private fun loadCodeAction() {
        val params = HttpParams()
        // The same smsType value is sent by UserMobileOldAct.
        params.put("smsType",34)
        params.put("phone",phone)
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
