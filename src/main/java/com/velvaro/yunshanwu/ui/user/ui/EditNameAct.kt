/*
 * Lets the user change their nickname. The field is prefilled from the intent extra, and a text
 * watcher keeps the save button and the "/6" counter in step with the input. A tap on save checks
 * the trimmed length, then posts the name to the user edit endpoint. On a 200 code the same name
 * is pushed to the Tencent IM profile and the screen closes; otherwise the server message is
 * shown.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.weight.NoEmojiEditText
import org.json.JSONObject

/**
 * 修改昵称
 */
class EditNameAct : ProAct() {

    companion object {
        private const val SAVE_NAME = "nick_name"
    }

    /**
     * Holds the text read at the moment save is tapped; editUserInfoAction sends this value and
     * the IM update reuses it, so it must be set before the request starts.
     */
    var nickNames = ""

    override fun getLayoutId(): Int {
        return R.layout.act_edit_name
    }

    override fun initView() { }

    override fun initListener() {
        /**
         * 返回
         */
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        /**
         * 保存
         */
        findViewById<TextView>(R.id.text_save).setOnClickListener {
            nickNames = findViewById<NoEmojiEditText>(R.id.edit_nickname)?.text.toString()
            // The watcher below enables save for any two characters, spaces included, so this
            // trimmed check is what blocks input like " a": its length is 2 untrimmed but 1 after
            // trim, so the toast shows instead.
            if (nickNames.trim().length < 2) {
                showToast(resources.getString(R.string.tips_name))
                return@setOnClickListener
            }
            editUserInfoAction()
        }

        //输入监听
        findViewById<NoEmojiEditText>(R.id.edit_nickname).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Only a field holding exactly one space is cleared; a leading space followed by
                // more text is kept.
                if (editable.toString() == " ") {
                    findViewById<NoEmojiEditText>(R.id.edit_nickname).setText("")
                } else {
                    // Re-entering the unchanged name greys out and disables save even though it
                    // would pass the length check, so no request is sent for an unchanged name.
                    if (editable.toString() == getName()) {
                        findViewById<TextView>(R.id.text_save).setTextColor(Color.parseColor("#80D12820"))
                        findViewById<TextView>(R.id.text_save).isEnabled = false
                    } else if (editable.toString().length >= 2) {
                        findViewById<TextView>(R.id.text_save).setTextColor(Color.parseColor("#D12820"))
                        findViewById<TextView>(R.id.text_save).isEnabled = true
                    } else {
                        findViewById<TextView>(R.id.text_save).setTextColor(Color.parseColor("#80D12820"))
                        findViewById<TextView>(R.id.text_save).isEnabled = false
                    }
                    // The counter shows the raw length, so typing "abc" reads 3/6; the
                    // six-character limit itself is not enforced here.
                    findViewById<TextView>(R.id.text_length).setText(findViewById<NoEmojiEditText>(R.id.edit_nickname).length().toString() + "/6")
                }
            }
        })
    }

    override fun initData() {
        findViewById<NoEmojiEditText>(R.id.edit_nickname).setText(getName())
        findViewById<TextView>(R.id.text_length).setText(findViewById<NoEmojiEditText>(R.id.edit_nickname).length().toString() + "/6")
    }

    /**
     * Throws if the intent carries no extras; a missing key yields the text "null" because
     * toString is called on the nullable result.
     */
    fun getName(): String = intent?.extras!!.getString(SAVE_NAME).toString()


    /**
     * 编辑用户信息
     */
    private fun editUserInfoAction() {
        val map = HashMap<String, Any>()
        map["nickName"] = nickNames
        onPostRequest2JsonAction(HttpUrls.USER_EDIT_URL, map, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToast(resources.getString(R.string.edit_name_success))
                    //更新IM昵称
                    val info = V2TIMUserFullInfo()
                    info.nickname = nickNames
                    // Both IM callbacks are empty and finish below does not wait for them, so a
                    // failed IM update leaves the server and IM nicknames different without any
                    // message.
                    V2TIMManager.getInstance().setSelfInfo(info, object : V2TIMCallback {
                        override fun onSuccess() { }
                        override fun onError(code: Int, desc: String) { }
                    })
                    // The screen closes only when the server accepted the change.
                    finish()
                } else if (!msg.isNullOrEmpty()) {
                    showToast(msg)
                }
            }

            // Transport errors show no toast, and the screen stays open with the text intact.
            override fun onRequestError(resObj: JSONObject?) { }

            override fun onRequestFinish() { }
        })
    }

}
