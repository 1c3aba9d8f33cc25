/*
 * Shows a bottom-anchored comment box as wide as Apps.pingmuWidth, focuses its text field with the
 * keyboard shortly after setup, and hands the trimmed text to the OnClick callback on send. The
 * ProDialog1 hooks split the work: initWindow places the window, initView wires send, the delayed
 * focus and a chatStatus check, initData recolours the send button as text changes, and
 * onViewClick validates and delivers.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.lzy.okgo.utils.HttpUtils
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog1

/**
 * @ClassName      SendCommentDialog
 * @Description   发文字评论的弹窗
 */
class SendCommentDialog : ProDialog1 {
    /**
     * Receiver of the send action; stays null unless given by the second constructor or
     * setOnClickListener.
     */
    private var onClick: OnClick? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick=click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }


    override fun initWindow() {
        val attributes = window!!.attributes
        attributes.width = Apps.pingmuWidth
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }



    override fun initView() {
        // The id registered here is the one onViewClick matches to send the comment.
        setOnClickListener(R.id.tv_send)

        // Open the soft keyboard shortly after the dialog is created
        Thread {
            // The wait runs on a worker thread so the UI thread is not blocked; the focus and
            // keyboard calls are then posted back to the UI thread, where view access has to
            // happen.
            SystemClock.sleep(100)
            HttpUtils.runOnUiThread {
                findViewById<EditText>(R.id.et_content).isFocusable=true
                findViewById<EditText>(R.id.et_content).isFocusableInTouchMode=true
                findViewById<EditText>(R.id.et_content).requestFocus()
                val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                systemService.showSoftInput(findViewById<EditText>(R.id.et_content), InputMethodManager.SHOW_IMPLICIT)
            }
        }.start()
        setOnShowListener {  }
        // When chatStatus in Apps.userInfo is 1, gaining focus raises a notice that the account
        // was reported and cannot do this, and its confirm closes this dialog too; since the
        // delayed requestFocus above runs after this listener is set, such users see the notice
        // right after opening.
        findViewById<EditText>(R.id.et_content).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(hasFocus&&Apps.userInfo.getInt("chatStatus")==1){
                val dialog = TipsDanDialog(context, object : TipsDanDialog.OnClick {
                    override fun click(v: View?) {
                        this@SendCommentDialog.dismiss()
                    }
                })
                dialog.show()
                dialog.setTipsTitle("提示")
                dialog.setTips("你的账号被举报违规，无法进行当前操作")
                dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
            }
        }
    }

    /**
     * Looks up et_content on each call, so it needs the dialog's layout to be inflated first.
     */
    fun setHint(hint: String) {
        findViewById<EditText>(R.id.et_content).hint = hint
    }

    override fun initData() {
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Re-reads the field instead of using s; whitespace-only text such as '   ' trims to
            // empty and keeps the grey cccccc background, while any visible character switches to
            // the d12820 fill.
            override fun afterTextChanged(s: Editable?) {
                val string=findViewById<EditText>(R.id.et_content).text.toString()
                if(string.trim()!=""){
                    findViewById<TextView>(R.id.tv_send).setBackgroundResource(R.drawable.base_circle_d12820_fill)
                }else{
                    findViewById<TextView>(R.id.tv_send).setBackgroundResource(R.drawable.base_circle_cccccc_fill)
                }
            }

        })
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_send -> {
                // Trimmed before both the check and delivery, so '  hi ' reaches the callback as
                // 'hi', and '   ' is refused with a toast that the comment cannot be empty,
                // leaving the dialog open.
                val string=findViewById<EditText>(R.id.et_content).text.toString().trim()
                if(string==""){
                    showToast("评论内容不能为空")
                    return
                }
                if(onClick!=null)
                    onClick!!.click(v,string)
                // Dismisses after any non-empty send, even when no callback is set.
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId() :Int{
        return R.layout.dialog_send_comment
    }
    /**
     * Callback for a valid send; content is already trimmed and never empty.
     */
    interface OnClick {
        fun click(view: View?, content: String)
    }
}
