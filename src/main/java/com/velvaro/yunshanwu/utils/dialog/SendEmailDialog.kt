/*
 * Shows a centred dialog for entering an email address, where cancel closes it and send passes the
 * typed text to the OnClick callback before closing. initWindow sizes it to three quarters of
 * Apps.pingmuWidth, initView registers both buttons, and onViewClick checks and delivers the text.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * @ClassName      SendEmailDialog
 * @Description   发邮箱的弹窗
 */
class SendEmailDialog : ProDialog {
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
        // Divides before multiplying, so a width of 1082 gives 1082/4 = 270, then 270*3 = 810.
        attributes.width = Apps.pingmuWidth/4*3
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.CENTER)
    }



    override fun initView() {
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_send)
        setOnClickListener(R.id.tv_cancel)
    }

    override fun initData() {
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.tv_send -> {
                val string=findViewById<EditText>(com.velvaro.yunshanwu.R.id.et_email).text.toString()
                // Only an exactly empty field is refused; the text is not trimmed, so ' ' or any
                // other text reaches the callback unchanged.
                if(string==""){
                    showToast("邮箱地址不能为空")
                    return
                }
                if(onClick!=null)
                    onClick!!.click(v,string)
                // Closes after delivery whether or not a callback was set.
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId() :Int{
        return com.velvaro.yunshanwu.R.layout.dialog_post_email
    }
    interface OnClick {
        fun click(view: View?, email:String)

    }


}
