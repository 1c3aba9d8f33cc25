/*
 * Edits the personal signature. The field is filled from the "signName" extra, and a watcher
 * attached in initData updates the "/100" counter and enables save whenever the text is non-empty.
 * Save posts the text under "signName" to the same user edit endpoint the nickname screen uses. A
 * 200 code shows a success toast and closes the screen; any other code shows the server message if
 * there is one.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.weight.NoEmojiEditText
import org.json.JSONObject

/**
 * 个性签名
 */
class EditSignAct : ProAct() {

    companion object {
        private const val SAVE_NAME = "signName"
    }

    var signName = ""

    override fun getLayoutId(): Int {
        return R.layout.act_edit_sign
    }

    override fun initView() { }

    override fun initListener() {
        /**
         * 保存
         */
        findViewById<TextView>(R.id.text_save).setOnClickListener {
            // No length check runs here, so save relies on the watcher having disabled the button;
            // the text is sent untrimmed, spaces included.
            signName = findViewById<NoEmojiEditText>(R.id.edit_nickname)?.text.toString()
            editUserInfoAction()
        }

        /**
         * 取消
         */
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // The text is set before the watcher is attached, so this initial value does not run
        // afterTextChanged; the save button keeps its layout state until the first edit, and the
        // counter is set by hand on the next line.
        findViewById<NoEmojiEditText>(R.id.edit_nickname).setText(getName())
        findViewById<TextView>(R.id.text_length).setText(findViewById<NoEmojiEditText>(R.id.edit_nickname).length().toString() + "/100")
        //输入监听
        findViewById<NoEmojiEditText>(R.id.edit_nickname).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(R.id.text_length).setText(findViewById<NoEmojiEditText>(R.id.edit_nickname).length().toString() + "/100")
                // A single space counts as content and enables save, unlike the nickname screen,
                // which clears a lone space.
                if (editable.toString().length > 0) {
                    findViewById<TextView>(R.id.text_save).setTextColor(Color.parseColor("#D12820"))
                    findViewById<TextView>(R.id.text_save).isEnabled = true
                } else {
                    findViewById<TextView>(R.id.text_save).setTextColor(Color.parseColor("#80D12820"))
                    findViewById<TextView>(R.id.text_save).isEnabled = false
                }
            }
        })
    }

    /**
     * A missing extras bundle or key gives an empty field instead of an exception.
     */
    fun getName(): String = intent?.extras?.getString(SAVE_NAME) ?: ""


    /**
     * 编辑用户信息
     */
    private fun editUserInfoAction() {
        val map = HashMap<String, Any>()
        map["signName"] = signName
        onPostRequest2JsonAction(HttpUrls.USER_EDIT_URL, map, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToast(resources.getString(R.string.edit_sign_success))
                    // The screen closes only when the server accepted the change.
                    finish()
                } else if (!msg.isNullOrEmpty()) {
                    showToast(msg)
                }
            }

            // Errors are ignored; the screen stays open so the user can retry.
            override fun onRequestError(resObj: JSONObject?) { }

            override fun onRequestFinish() { }
        })
    }

}
