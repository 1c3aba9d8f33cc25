/*
 * Login screen with two modes sharing one button: username and password, or phone and SMS code.
 * The click handler checks the fields for the current mode and the agreement checkbox, then posts
 * to the matching login URL. A reply with code 200 stores the access token and looks up the phone
 * in a locally saved userList: known phones go to MainActivity, and new ones are saved first and
 * go to BuddhaAct. The get-code button sends an SMS request and, on 200, starts a TimingThread
 * whose onLoading callback counts tv_get_code down from 60 and re-enables it at zero.
 */
package com.velvaro.yunshanwu.ui.login

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.MainActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct

import kotlinx.android.synthetic.main.login_activity.*

import org.json.JSONObject

/**
 * Implements the timer listener so that onLoading receives the countdown ticks.
 */
class LoginAct : ProAct(), TimingThread.ITimingThreadListener {

    /**
     * Agreement state, toggled by the checkbox image; neither login path sends a request while it
     * is false.
     */
    var isCheck = false
    /**
     * Created on the first successful code request and reused after that; stopped in onDestroy.
     */
    private var timingThread: TimingThread? = null
    /**
     * Seconds left on the resend countdown, set back to 60 whenever a countdown starts or ends.
     */
    private var mEndTime: Int = 60

    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    override fun initView() {
        title = ""
        setToolBarVisible(false)
        statusLan()
    }

    override fun initListener() {

        bt_login.setOnClickListener {
            // loginFlag picks the mode; only the tv_auth_code and tv_pw_login handlers change its
            // value.
            if (loginFlag) {
                phone = ed_username.text.toString()
                password = ed_password.text.toString()
                // Checks run in order, so an empty field is reported before a short password, and
                // the agreement check comes last; for example, the password "abc" fails the length
                // check.
                if ("" == phone || "" == password) {
                    showToast("账号或密码不能为空")
                    return@setOnClickListener
                } else if (password.length < 6) {
                    showToast("密码不低于6个字符")
                    return@setOnClickListener
                } else if (!isCheck) {
                    showToast("请阅读后同意并勾选用户协议和隐私政策")
                    return@setOnClickListener
                } else {
                    loadCheckPwdAction()
                }
            } else {
                // Code mode reads the phone from et_mobile rather than ed_username, so each mode
                // has its own input, but both write the shared phone field.
                phone = et_mobile.text.toString()
                if ("" == phone) {
                    showToast("请输入手机号")
                    return@setOnClickListener
                }
                code = et_code.text.toString()
                if ("" == code) {
                    showToast("请输入验证码")
                    return@setOnClickListener
                } else if (!isCheck) {
                    showToast("请阅读后同意并勾选用户协议和隐私政策")
                    return@setOnClickListener
                } else {
                    loadCheckCodeAction()
                }
            }
        }
        // Only the phone is checked here; the agreement checkbox is not required before requesting
        // a code.
        tv_get_code.setOnClickListener {
            phone = et_mobile.text.toString()
            if ("" == phone) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            loadCodeAction()
        }

        // Switches to code mode by hiding the password rows and showing the phone, code and
        // back-to-password views; tv_pw_login below is its exact inverse.
        tv_auth_code.setOnClickListener {
            loginFlag = false
            ll_username.visibility = View.GONE
            ll_password.visibility = View.GONE
            rl_pwd.visibility = View.GONE

            et_mobile.visibility = View.VISIBLE
            ll_code_login.visibility = View.VISIBLE
            tv_pw_login.visibility = View.VISIBLE
            tv_title.visibility = View.VISIBLE
        }

        tv_forget_pw.setOnClickListener {
            onIntent(ForgetAct::class.java)
        }

        tv_pw_login.setOnClickListener {
            loginFlag = true
            ll_username.visibility = View.VISIBLE
            ll_password.visibility = View.VISIBLE
            rl_pwd.visibility = View.VISIBLE

            et_mobile.visibility = View.GONE
            ll_code_login.visibility = View.GONE
            tv_pw_login.visibility = View.GONE
            tv_title.visibility = View.GONE
        }
        tv_register.setOnClickListener {
            onIntent(RegisterOneAct::class.java)
        }
        // Both links open WebViewAct and differ only in the type extra.
        text_xieyi.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            onIntent(WebViewAct::class.java, bundle)
        }
        text_yinsi.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            onIntent(WebViewAct::class.java, bundle)
        }
        // The image is swapped before isCheck flips, so after the click the image matches the new
        // state.
        checkbox.setOnClickListener {
            if (isCheck) {
                checkbox.setImageResource(R.drawable.check_not)
            } else {
                checkbox.setImageResource(R.drawable.check_yes)
            }
            isCheck = !isCheck
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        // Stops the countdown so that onLoading is not left updating this activity's views after
        // it is destroyed.
        timingThread?.stopThread()
        super.onDestroy()
    }

    private fun onStartLoading() {
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        // Resetting here lets a reused thread start again from 60, and the label shows 00:60 at
        // once rather than waiting for the first tick.
        mEndTime = 60
        timingThread!!.startThread()
        tv_get_code.text = String.format(getString(R.string.login_code_endtime), "00:60")
        tv_get_code.setTextColor(Color.parseColor("#999999"))
        // Disabling the button blocks another code request until onLoading enables it again.
        tv_get_code.setClickable(false)
    }

    override fun onLoading() {
        HHLog.w("倒计时：$mEndTime")
        // Pads single digits: mEndTime 7 shows 00:07, while 12 shows 00:12.
        var timeStr = "00:$mEndTime"
        if (mEndTime < 10) {
            timeStr = "00:0$mEndTime"
        }
        tv_get_code.text = String.format(getString(R.string.login_code_endtime), timeStr)

        // At zero the thread stops and the button gets a resend label, which replaces the 00:00
        // text set just above; mEndTime is reset to 60 and then drops to 59 on the next line, and
        // onStartLoading sets it back to 60 before the next run.
        if (mEndTime <= 0) {
            mEndTime = 60
            timingThread!!.stopThread()
            tv_get_code.setClickable(true)
            tv_get_code.text = "重新发送"
            tv_get_code.setTextColor(Color.parseColor("#D2AD78"))
        }
        mEndTime--
    }

    /**
     * Used by all three request methods; each click handler reads it again from the current mode's
     * field before sending.
     */
    var phone: String = ""
    /**
     * true means username-and-password mode, false means SMS code mode.
     */
    var loginFlag = true

    private fun loadCheckPwdAction() {
        val params = HashMap<String, Any>()
        params["password"] = password
        params["username"] = phone
        // Posts the credentials; only a reply with code 200 has any effect, because the error and
        // finish callbacks are empty.
        onPostRequest2JsonAction(HttpUrls.LOGIN_PWD_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                if (jsonObject!!.optInt("code") == 200) {
                    val data = jsonObject.optJSONObject("data")
                    val token = data!!.optString("access_token")
                    this@LoginAct.token = token
                    // The stored list is serialised and parsed back with Gson, which yields a
                    // mutable ArrayList of JSONObject.
                    val str = Gson().toJson(Share.getDataList<JSONObject>(this@LoginAct, "userList"))
                    val userList: ArrayList<JSONObject> = Gson().fromJson(str, object : TypeToken<ArrayList<JSONObject>>() {}.type)
                    var temp = false
                    // temp records whether this phone is already stored; an empty list cannot
                    // match, so the phone is added and temp stays false.
                    if (userList.isEmpty()) {
                        val jsonObject = JSONObject()
                        jsonObject.put("phone", phone)
                        userList.add(jsonObject)
                    } else {
                        for (i in 0 until userList.size) {
                            if (phone == userList[i].getString("phone")) {
                                temp = true
                            }
                        }
                        if (!temp) {
                            userList.add(JSONObject().put("phone", phone))
                        }
                    }
                    // Example: the stored list holds phone A and the user logs in as B, so B is
                    // appended and saved and BuddhaAct opens; on B's next login the match is found
                    // and MainActivity opens.
                    if (temp) {
                        onIntent(MainActivity::class.java)
                        finish()
                    } else {
                        Share.setDataList(this@LoginAct, "userList", userList)
                        onIntent(BuddhaAct::class.java)
                        finish()
                    }
                }
            }

            override fun onRequestError(response: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    var code: String = ""
    var password: String = ""
    private fun loadCheckCodeAction() {
        val params = HashMap<String, Any>()
        params["code"] = code
        params["username"] = phone
        // Same flow as loadCheckPwdAction, but it sends the SMS code instead of the password, to a
        // different URL.
        onPostRequest2JsonAction(HttpUrls.LOGIN_CODE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                if (jsonObject!!.optInt("code") == 200) {
                    val data = jsonObject.optJSONObject("data")
                    val token = data!!.optString("access_token")
                    this@LoginAct.token = token
                    val str = Gson().toJson(Share.getDataList<JSONObject>(this@LoginAct, "userList"))
                    val userList: ArrayList<JSONObject> = Gson().fromJson(str, object : TypeToken<ArrayList<JSONObject>>() {}.type)
                    var temp = false
                    if (userList.isEmpty()) {
                        val jsonObject = JSONObject()
                        jsonObject.put("phone", phone)
                        userList.add(jsonObject)
                    } else {
                        for (i in 0 until userList.size) {
                            if (phone == userList[i].getString("phone")) {
                                temp = true
                            }
                        }
                        if (!temp) {
                            userList.add(JSONObject().put("phone", phone))
                        }
                    }
                    if (temp) {
                        onIntent(MainActivity::class.java)
                        finish()
                    } else {
                        Share.setDataList(this@LoginAct, "userList", userList)
                        onIntent(BuddhaAct::class.java)
                        finish()
                    }
                }
            }

            override fun onRequestError(response: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }


    private fun loadCodeAction() {
        val params = HttpParams()
        // Sent as GET query parameters with a fixed smsType; on a 200 reply the server message is
        // shown and the countdown starts, otherwise the button stays clickable.
        params.put("smsType", 31)
        params.put("phone", phone)
        onGetRequestAction(HttpUrls.CODE_SEND_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                if (jsonObject!!.optInt("code") == 200) {
                    showToast(msg)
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
