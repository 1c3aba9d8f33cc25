/*
 * Collects feedback text and submits it. A watcher updates the "/200" counter and switches the
 * submit background between grey and red. Submit posts the text as "content" to the feedback
 * endpoint and shows an image toast on a 200 code.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.valtavia.library.weight.font.RegularTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import org.json.JSONObject

/**
 * 意见反馈
 */
class FeedbackAct : ProAct() {


    override fun getLayoutId(): Int {
        return R.layout.act_feedback
    }

    /**
     * Filled when submit is tapped and read by editUserInfoAction, which sends it as the only
     * request field.
     */
    var content = ""

    override fun initView() {
        setTitle("意见反馈")
    }



    override fun initListener() {
        findViewById<RegularTextView>(R.id.tv_submit).setOnClickListener {
            content = findViewById<EditText>(R.id.edit_content).text.toString()
            // Only an exactly empty string is rejected; text made only of spaces or newlines is
            // sent as is.
            if(content=="") {
                showToast("意见反馈不能为空");
                return@setOnClickListener
            }
            editUserInfoAction()
        }
        findViewById<EditText>(R.id.edit_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                // Only the background colour changes here, and the submit view stays clickable
                // when empty, so the check in the click handler is what stops an empty request.
                findViewById<TextView>(R.id.tv_size).setText(findViewById<EditText>(R.id.edit_content).text.toString().length.toString() + "/200")
                if (findViewById<EditText>(R.id.edit_content).text.toString().length==0) {
                    findViewById<RegularTextView>(R.id.tv_submit).setBackgroundResource(R.drawable.base_circle_cccccc_fill)
                } else {
                    findViewById<RegularTextView>(R.id.tv_submit).setBackgroundResource(R.drawable.base_circle_d12820_fill)
                }
            }
        })
    }



    override fun initData() { }



    /**
     * 提交意见反馈
     */
    private fun editUserInfoAction() {
        val map = HashMap<String, Any>()
        map["content"] = content
        onPostRequest2JsonAction(HttpUrls.SUBMIT_FEEDBACK_URL, map, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToastImg("  提交成功！\n感谢您的反馈")
                }
                // Runs for every successful response, so a non-200 code also closes the screen,
                // with no message shown.
                finish()
            }

            // On a transport error nothing happens and the typed text is kept.
            override fun onRequestError(resObj: JSONObject?) { }

            override fun onRequestFinish() { }
        })
    }

}
