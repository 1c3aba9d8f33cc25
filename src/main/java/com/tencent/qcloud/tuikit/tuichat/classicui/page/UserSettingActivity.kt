/*
 * Shows the settings screen for a one-to-one chat, built from the ChatInfo passed in the launching
 * intent. onCreate binds the views and wires the controls: pinning and do-not-disturb go through
 * the IM SDK, clearing history goes through a TUICore event, and the profile and report screens
 * open through implicit intents. onResume loads token, yuming and imgIp from the "userInfo"
 * preferences and then calls getUserInfo, so every HTTP call here depends on those fields being
 * loaded first. Each OkGo request is tagged with the activity and cancelled in onDestroy. The
 * flags isTop, isDisturb and interestStatus mirror remote state and change only inside success
 * callbacks.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.util.ToastUtil
import com.tencent.qcloud.tuikit.timcommon.classicui.ClearTipsDialog
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo

import org.json.JSONException
import org.json.JSONObject

class UserSettingActivity : BaseLightActivity() {
    private var tv_nickname: TextView? = null
    private var iv_head: ImageView? = null
    /**
     * Seeded from chatInfo.isTopChat and flipped after pinConversation succeeds; it decides
     * whether the next tap pins or unpins.
     */
    var isTop = false
    /**
     * Stays false until getC2CReceiveMessageOpt answers, so a tap before then requests option 2.
     */
    var isDisturb = false
    internal var iv_top: ImageView? = null
    private var iv_follow: ImageView? = null
    internal var iv_disturb: ImageView? = null
    private var tv_clear: TextView? = null
    private var iv_back: ImageView? = null
    private var rl_report: RelativeLayout? = null
    private var phone: String? = null
    /**
     * Normalized to 0 or 1 by getUserInfo and flipped by setFollow; 1 shows the followed icon.
     */
    var interestStatus = 0
    /**
     * Numeric id from the profile response; it stays 0 until getUserInfo succeeds, so a head tap
     * before then sends uid 0.
     */
    var chatUserId: Int = 0
    private var conversationID: String? = null
    private var yuming: String? = null
    private var token: String? = null
    private var imgIp: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_user_setting)
        tv_nickname = findViewById(R.id.tv_nickname)
        iv_head = findViewById(R.id.iv_head)
        iv_top = findViewById(R.id.iv_top)
        iv_disturb = findViewById(R.id.iv_disturb)
        iv_follow = findViewById(R.id.iv_follow)
        tv_clear = findViewById(R.id.tv_clear)
        iv_back = findViewById(R.id.iv_back)
        rl_report = findViewById(R.id.rl_report)
        // The intent must carry a ChatInfo under "chatInfo". Its id serves as the peer's IM user
        // id and also as the phone value sent to the HTTP API.
        val chatInfo = intent.getSerializableExtra("chatInfo") as ChatInfo
        isTop = chatInfo.isTopChat
        phone = chatInfo.id
        // chatUserId is read when the tap happens, so the profile screen gets the id from the
        // latest getUserInfo response.
        iv_head!!.setOnClickListener {
            val intent = Intent()
            intent.putExtra("uid", chatUserId)
            intent.action = "my.android.action.userHome"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK is set because the activity is started from the application context
            // returned by TUIChatService, not from this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            TUIChatService.getAppContext().startActivity(intent)
        }
        conversationID = "c2c_" + chatInfo.id
        if (chatInfo.isTopChat) {
            iv_top!!.setImageResource(R.drawable.choose_yes)
        } else {
            iv_top!!.setImageResource(R.drawable.choose_not)
        }
        iv_back!!.setOnClickListener { finish() }
        iv_top!!.setOnClickListener {
            // Requests the opposite of isTop. The flag and icon change only in onSuccess, so a
            // failed call leaves both as they were and shows a toast.
            V2TIMManager.getConversationManager().pinConversation(conversationID, !isTop, object : V2TIMCallback {
                override fun onSuccess() {
                    isTop = !isTop
                    if (isTop) {
                        iv_top!!.setImageResource(R.drawable.choose_yes)
                    } else {
                        iv_top!!.setImageResource(R.drawable.choose_not)
                    }
                }

                override fun onError(code: Int, desc: String) {
                    ToastUtil.toastShortMessage("置顶失败")
                }
            })
        }
        // This one-element list holds the peer id and is shared by the option query below and the
        // toggle handler.
        val list: MutableList<String> = ArrayList()
        list.add(chatInfo.id)
        V2TIMManager.getMessageManager().getC2CReceiveMessageOpt(list, object : V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> {
            override fun onSuccess(v2TIMReceiveMessageOptInfos: List<V2TIMReceiveMessageOptInfo>) {
                // Only the first result is read. An option of 0 means messages arrive normally;
                // any other value is shown as do-not-disturb on.
                if (v2TIMReceiveMessageOptInfos[0].c2CReceiveMessageOpt == 0) {
                    isDisturb = false
                    iv_disturb!!.setImageResource(R.drawable.choose_not)
                } else {
                    isDisturb = true
                    iv_disturb!!.setImageResource(R.drawable.choose_yes)
                }
            }

            override fun onError(code: Int, desc: String) {}
        })
        iv_follow!!.setOnClickListener { setFollow() }
        iv_disturb!!.setOnClickListener {
            // 2: receive without notification, 0: receive normally
            val msgDisturbOpt = if (!isDisturb) 2 else 0
            V2TIMManager.getMessageManager().setC2CReceiveMessageOpt(list, msgDisturbOpt, object : V2TIMCallback {
                override fun onSuccess() {
                    isDisturb = !isDisturb
                    if (isDisturb) {
                        iv_disturb!!.setImageResource(R.drawable.choose_yes)
                    } else {
                        iv_disturb!!.setImageResource(R.drawable.choose_not)
                    }
                    // Runs after the SDK change succeeds and copies the chosen option to the
                    // server. The server's answer does not affect the icon.
                    setMessage(msgDisturbOpt)
                }

                override fun onError(code: Int, desc: String) {
                    ToastUtil.toastShortMessage("设置失败")
                }
            })
        }
        tv_clear!!.setOnClickListener { //清空消息
            // Only a click on the dialog's confirm button fires the event. The messages are
            // deleted by whichever code subscribes to "eventUser".
            val dialog = ClearTipsDialog(this@UserSettingActivity) { view ->
                if (view?.id == R.id.tv_confirm) {
                    val param = HashMap<String, Any>()
                    param["friendId"] = chatInfo.id
                    TUICore.notifyEvent("eventUser", "eventSubKeyC2CClearMessage", param)
                }
            }
            dialog.show()
        }
        rl_report!!.setOnClickListener { //举报
            val intent = Intent()
            // The report screen gets chatInfo.id as a String under "uid", while the profile screen
            // gets the Int chatUserId under the same key.
            intent.putExtra("uid", chatInfo.id)
            intent.action = "my.android.action.reportUser"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            TUIChatService.getAppContext().startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        val share = getSharedPreferences("userInfo", MODE_PRIVATE)
        // per_user_model holds a JSON string that must contain tokenMobile, yuming and imgIp. A
        // missing key or malformed JSON ends in a RuntimeException.
        val per_user_model = share.getString("per_user_model", "")
        try {
            token = JSONObject(per_user_model!!).getString("tokenMobile")
            yuming = JSONObject(per_user_model).getString("yuming")
            imgIp = JSONObject(per_user_model).getString("imgIp")
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
        // Runs on every resume, so the follow state and the profile refresh when the user returns
        // from the pages opened here.
        getUserInfo()
    }

    override fun onDestroy() {
        // Dropping this activity's tagged requests stops their callbacks from touching views after
        // it is destroyed.
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }

    //免打扰
    internal fun setMessage(msgDisturbOpt: Int) {
        // Maps the SDK option to a server flag: option 2 sends msgDisturbEnable 1 and option 0
        // sends 0. updateType is always 2 and phone is the peer id.
        val obj = HashMap<String, Any>()
        // Option 2 sends msgDisturbEnable 1, and option 0 sends 0.
        if (msgDisturbOpt == 2) {
            obj["msgDisturbEnable"] = 1
        } else {
            obj["msgDisturbEnable"] = 0
        }
        obj["updateType"] = 2
        obj["phone"] = phone!!
        // The URL is yuming followed by the path, and token goes as the raw Authorization header
        // value. The same pattern appears in setFollow and getUserInfo.
        OkGo.post<String>("$yuming/message/relationStatusUpdate").tag(this).upJson(Gson().toJson(obj)).headers("Authorization", token)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        val obj = JSONObject(response.body().toString())
                        val code = obj.getInt("code")
                    }

                    override fun onError(response: Response<String>) {}
                    override fun onFinish() {}
                })
    }

    //关注
    private fun setFollow() {
        val obj = HashMap<String, Any?>()
        obj["phone"] = phone
        // The body carries only phone and no target state. On code 200 the current interestStatus
        // is flipped: 1 becomes 0, and any other value becomes 1.
        OkGo.post<String>("$yuming/user/interest").tag(this).upJson(Gson().toJson(obj)).headers("Authorization", token)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        val obj = JSONObject(response.body().toString())
                        val code = obj.getInt("code")
                        if (code == 200) {
                            if (interestStatus == 1) {
                                interestStatus = 0
                                iv_follow!!.setImageResource(R.drawable.follow_no)
                            } else {
                                interestStatus = 1
                                iv_follow!!.setImageResource(R.drawable.chat_follow_yes)
                            }
                        }
                    }

                    override fun onError(response: Response<String>) {}
                    override fun onFinish() {}
                })
    }

    fun getUserInfo() {
        val params = HttpParams()
        // The peer is looked up by phone, which is chatInfo.id.
        params.put("phone", phone)
        OkGo.get<String>("$yuming/message/userInfo").tag(this).params(params).headers("Authorization", token)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        val obj = JSONObject(response.body().toString())
                        val code = obj.getInt("code")
                        if (code == 200) {
                            // org.json returns the text "null" for a JSON null, so a response like
                            // {"code":200,"data":null} leaves every view unchanged.
                            if (obj.getString("data") != "null") {
                                val data = obj.getJSONObject("data")
                                interestStatus = data.getInt("interestStatus")
                                chatUserId = data.getInt("id")
                                // Folds the server value into the two local states: 0 or 2 becomes
                                // 0 with the unfollowed icon, and 1 (or any other value) becomes
                                // 1.
                                if (interestStatus == 0 || interestStatus == 2) {
                                    interestStatus = 0
                                    iv_follow!!.setImageResource(R.drawable.follow_no)
                                } else {
                                    interestStatus = 1
                                    iv_follow!!.setImageResource(R.drawable.chat_follow_yes)
                                }
                                tv_nickname!!.text = data.getString("nickName")
                                // An empty avatar shows the bundled default. Otherwise the avatar
                                // is treated as a path and appended to imgIp to build the URL that
                                // Glide loads.
                                if (data.getString("avatar") == "") {
                                    iv_head!!.setImageResource(R.drawable.info_head)
                                } else {
                                    val requestBuilder = Glide
                                            .with(this@UserSettingActivity)
                                            .load(imgIp + data.getString("avatar"))
                                    requestBuilder.into(iv_head!!)
                                }
                            }
                        }
                    }

                    override fun onError(response: Response<String>) {}
                    override fun onFinish() {}
                })
    }
}
