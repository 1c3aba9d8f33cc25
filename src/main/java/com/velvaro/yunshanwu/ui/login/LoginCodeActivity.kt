/*
 * Signs a user in with a phone number and an SMS code, then logs the same account into Tencent
 * chat and opens HostActivity. Tapping tv_get_code calls loadCodeAction, and a 200 reply starts a
 * countdown in which a TimingThread calls onLoading on each tick; onStartLoading and onLoading
 * share mEndTime. Tapping bt_next checks the input and the agreement flag, then
 * loadCheckCodeAction posts the login, stores the token and calls chatLogin, which fetches userId
 * and userSig and passes them to TUILogin.login. bt_next stays disabled through these steps and is
 * enabled again by the failure branches of the two requests.
 */
package com.velvaro.yunshanwu.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import cn.jpush.android.api.JPushInterface

import com.baidu.mobads.action.BaiduAction
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.SPUtils
import com.valtavia.library.utils.thread.TimingThread
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.UserInfo
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import org.json.JSONObject

// Tencent IM SDKAppID placeholder
private const val SDK_APP_ID = 0

class LoginCodeActivity : ProAct(), TimingThread.ITimingThreadListener {

    /**
     * Created the first time a code request succeeds and reused after that; onDestroy stops it.
     */
    private var timingThread: TimingThread? = null    //倒计时线程

    /**
     * Each tick shows the current mEndTime padded to two digits and only then decrements it.
     * onStartLoading shows "60", so the label reads 60, 60, 59 and so on, and 9 shows as "09".
     */
    override fun onLoading() {
        var endTime = mEndTime.toString()
        if (mEndTime < 10) {
            endTime = "0" + mEndTime
        }
        findViewById<TextView>(R.id.tv_get_code).setText(String.format(getString(R.string.login_code_endtime), endTime))
        // After the label has shown "00" the countdown ends: the thread stops and tv_get_code
        // becomes clickable again with the again_code text. mEndTime is reset to 60 here, but the
        // decrement below still runs and leaves it at 59; onStartLoading sets it back to 60 before
        // the next run.
        if (mEndTime <= 0) {
            mEndTime = 60
            timingThread!!.stopThread()
            findViewById<TextView>(R.id.tv_get_code).setClickable(true)
            findViewById<TextView>(R.id.tv_get_code).setText(resources.getString(R.string.again_code))
            findViewById<TextView>(R.id.tv_get_code).setTextColor(resources.getColor(R.color.theme_color1))
        }
        mEndTime--
    }

    /**
     * Counts down once per tick from 60. onStartLoading resets it, and onLoading shows it and
     * decrements it.
     */
    private var mEndTime = 60

    override fun getLayoutId(): Int {
        return R.layout.act_login
    }

    override fun initView() {
        setToolBarVisible(false)
        statusLan()
    }

    override fun initListener() {

        findViewById<ImageView>(R.id.image_back).setOnClickListener { v: View? -> finish() }
        // The checks run in the order phone, code, agreement and stop at the first failure with
        // its own toast. Only emptiness is checked, not the format.
        findViewById<AppCompatTextView>(R.id.bt_next).setOnClickListener { v ->
            phone = findViewById<NoEmojiEditText>(R.id.et_phone).getText().toString()
            code = findViewById<NoEmojiEditText>(R.id.et_code).getText().toString()
            if (phone == "") {
                showToast(resources.getString(R.string.tips_mobile))
                return@setOnClickListener
            }
            if (code == "") {
                showToast(resources.getString(R.string.tips_code))
                return@setOnClickListener
            }
            if (!isCheck) {
                showToast(resources.getString(R.string.tips_xie))
                return@setOnClickListener
            }

            // Disabled so a second tap cannot send another login while one is pending. A failed
            // login enables it again.
            findViewById<AppCompatTextView>(R.id.bt_next).setEnabled(false)

            loadCheckCodeAction();
        }

        // Both links open the same WebViewAct and differ only in the type value put in the bundle.
        findViewById<TextView>(R.id.text_xieyi).setOnClickListener { v: View? ->
            val bundle = Bundle()
            bundle.putInt("type", 2)
            onIntent(WebViewAct::class.java, bundle)
        }

        findViewById<TextView>(R.id.text_yinsi).setOnClickListener { v ->
            val bundle = Bundle()
            bundle.putInt("type", 1)
            onIntent(WebViewAct::class.java, bundle)
        }

        // Only the phone is required here; the agreement flag is not checked before a code is
        // sent.
        findViewById<AppCompatTextView>(R.id.tv_get_code).setOnClickListener { v ->
            phone = findViewById<NoEmojiEditText>(R.id.et_phone).getText().toString()
            if (phone == "") {
                showToast(resources.getString(R.string.tips_mobile))
                return@setOnClickListener
            }
            // The countdown starts only after the server answers 200, so a failed send leaves the
            // button ready for another tap.
            loadCodeAction()
        }

        // isCheck starts false, so the first tap shows check_yes_red and sets the flag true. Each
        // later tap flips both the image and the flag.
        findViewById<ImageView>(R.id.checkbox).setOnClickListener { v ->
            if (isCheck) {
                findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.umcsdk_uncheck_image)
            } else {
                findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.check_yes_red)
            }
            isCheck = !isCheck
        }

    }


    /**
     * Called only from loadCodeAction's 200 branch. The thread is built once with a delay of 1000
     * and this activity as its listener, then restarted for each later code. mEndTime is reset
     * first, so every run starts from the full count.
     */
    private fun onStartLoading() {
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        mEndTime = 60
        timingThread!!.startThread()
        findViewById<AppCompatTextView>(R.id.tv_get_code).setText(String.format(getString(R.string.login_code_endtime), "60"))
        findViewById<AppCompatTextView>(R.id.tv_get_code).setTextColor(Color.parseColor("#999999"))
        // setClickable(false) blocks further taps on tv_get_code until onLoading makes it
        // clickable at the end of the count.
        findViewById<AppCompatTextView>(R.id.tv_get_code).setClickable(false)


    }

    override fun initData() {
    }

    override fun onDestroy() {
        // The safe call skips the stop when no code was ever sent, since the thread is only
        // created in onStartLoading.
        timingThread?.stopThread()
        super.onDestroy()
    }

    /**
     * bt_next refuses to log in while this is false.
     */
    var isCheck = false
    var phone = ""
    var code = ""
    /**
     * Set from data.isNew in the login reply and read by chatLogin's callbacks to choose a branch.
     */
    var isNew = 0
    /**
     * Posts the code login with code, sourceName, the JPush registration ID as appRegid and the
     * phone as username.
     */
    private fun loadCheckCodeAction() {
        // Captured by the callbacks below and set true only on a 200 reply. This way
        // onRequestFinish leaves bt_next disabled while chatLogin continues.
        var signedIn = false
        val params = HashMap<String, String>()
        params.put("code", code);
        params.put("sourceName", "yingyongbao")
        var registrationID = JPushInterface.getRegistrationID(this)
        params.put("appRegid", registrationID);
        params.put("username", phone);

        onPostRequest2JsonAction(HttpUrls.LOGIN_CODE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // If the reply or its data object is missing, the !! operators throw
                // NullPointerException. getString throws JSONException when access_token is
                // absent.
                if (resObj!!.optInt("code") == 200) {
                    isNew = resObj.optJSONObject("data")!!.optInt("isNew")

                    // The token is written to UserInfo, to this activity's token and to Apps.token
                    // before chatLogin starts.
                    val token = resObj.optJSONObject("data")!!.getString("access_token")
                    UserInfo.getInstance().setTokenMobile(token);
                    this@LoginCodeActivity.token = token;
                    Apps.token = token;
                    setNickName(phone)
                    signedIn = true
                    chatLogin();


                } else {
                    findViewById<AppCompatTextView>(R.id.bt_next).setEnabled(true)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                findViewById<AppCompatTextView>(R.id.bt_next).setEnabled(true)
            }

            override fun onRequestFinish() {
                // A refused code (201) or a network error reaches neither callback above.
                if (!signedIn) findViewById<AppCompatTextView>(R.id.bt_next).setEnabled(true)
            }


        })
    }

    /**
     * Called once the token is stored. It sends a GET with empty params and, on a 200 reply,
     * passes data.userId and data.userSig to TUILogin.login with SDK_APP_ID.
     */
    fun chatLogin() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.CHAT_LOGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val chatInfo = resObj.getJSONObject("data")
                    val userId = chatInfo.getString("userId")
                    val userSig = chatInfo.getString("userSig")
                    TUILogin.login(this@LoginCodeActivity,
                            SDK_APP_ID, userId, userSig, object : TUICallback() {
                        // A failed chat login still completes the sign-in: the same user details
                        // are stored and HostActivity opens. Only the refresh broadcasts that
                        // onSuccess sends are left out.
                        override fun onError(code: Int, desc: String) {
                            Log.e("eeee", "code--->: $code" + "desc---->" + desc)
                            Apps.loadInfoAction(this@LoginCodeActivity);
                            UserInfo.getInstance().setAutoLogin(true);
                            UserInfo.getInstance().setUserSig(userSig);
                            UserInfo.getInstance().setUserId(userId);
                            UserInfo.getInstance().setYuming(HttpUrls.IP);
                            if (isNew === 1) {
                                if ("yingyongbao".equals("baidu")) {
                                    val eventObject = JSONObject()
                                    eventObject.put("REGISTER", "注册新用户"); // 事件名称
                                    eventObject.put("mobile", userId); //参数
                                    BaiduAction.logAction("REGISTER", eventObject);
                                }
                            } else {
                                if ("yingyongbao".equals("baidu")) {
                                    val eventObject = JSONObject()
                                    eventObject.put("LOGIN", "老用户登录"); // 事件名称
                                    eventObject.put("mobile", userId); //参数
                                    BaiduAction.logAction("LOGIN", eventObject);
                                }
                            }
                            // IDENTITY_VALUE is reset to 0 before HostActivity opens, and finish
                            // removes the login screen so that Back does not return to it.
                            SPUtils.put(Configs.BaseKey.IDENTITY_VALUE, 0);
                            onIntent(HostActivity::class.java);
                            finish()

                        }

                        override fun onSuccess() {
                            Apps.loadInfoAction(this@LoginCodeActivity);
                            UserInfo.getInstance().setAutoLogin(true);
                            UserInfo.getInstance().setUserSig(userSig);
                            UserInfo.getInstance().setUserId(userId);
                            UserInfo.getInstance().setYuming(HttpUrls.IP);
                            // Sends four broadcasts by action name to whatever receivers are
                            // registered for them. The first three carry type 10 and the last
                            // carries type 11.
                            val receiverIntent = Intent("refreshDynamicListView")
                            receiverIntent.putExtra("type", 10)
                            sendBroadcast(receiverIntent)
                            val receiverIntent1 = Intent("refreshCollectionDynamicListView")
                            receiverIntent1.putExtra("type", 10)
                            sendBroadcast(receiverIntent1)
                            val receiverIntent2 = Intent("refreshFollowDynamicListView")
                            receiverIntent2.putExtra("type", 10)
                            sendBroadcast(receiverIntent2)
                            val receiverIntent4 = Intent("refreshTiwenDetailView")
                            receiverIntent4.putExtra("type", 11)
                            sendBroadcast(receiverIntent4)
                            if (isNew === 1) {
                                if ("yingyongbao".equals("baidu")) {
                                    val eventObject = JSONObject()
                                    eventObject.put("REGISTER", "注册新用户"); // 事件名称
                                    eventObject.put("mobile", userId); //参数
                                    BaiduAction.logAction("REGISTER", eventObject);
                                }
                            } else {
                                if ("yingyongbao".equals("baidu")) {
                                    val eventObject = JSONObject()
                                    eventObject.put("LOGIN", "老用户登录"); // 事件名称
                                    eventObject.put("mobile", userId); //参数
                                    BaiduAction.logAction("LOGIN", eventObject);
                                }
                            }
                            SPUtils.put(Configs.BaseKey.IDENTITY_VALUE, 0);
                            onIntent(HostActivity::class.java);
                            finish()
                        }


                    })


                } else {
                    // A non-200 chat reply enables bt_next again so the user can retry. The token
                    // from the first step stays stored.
                    findViewById<AppCompatTextView>(R.id.bt_next).setEnabled(true)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                findViewById<AppCompatTextView>(R.id.bt_next).setEnabled(true)
            }

            override fun onRequestFinish() {

            }
        });

    }

    /**
     * Sends a GET with smsType 31 and the phone. A 200 reply shows a toast and starts the
     * countdown; other replies and errors change nothing, so tv_get_code stays clickable.
     */
    private fun loadCodeAction() {

        val params = HttpParams()
        params.put("smsType", 31)
        params.put("phone", phone)
        onGetRequestAction(HttpUrls.CODE_SEND_URL, params, object : IRequestCallback {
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
