/*
 * Shows a centred dialog, two thirds of Apps.pingmuWidth wide, for editing a text message whose
 * send button hands the text to the OnClick callback and closes. setContent can prefill the field,
 * and both the text watcher in initView and the blank check in onViewClick act on whatever
 * et_content holds at that moment.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * @ClassName      SettingMuyuDialog
 * @Description  编辑文字留言弹框
 */
class SettingMuyuDialog : ProDialog {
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
        // Integer division comes first: 1080/3 = 360, times 2 gives 720.
        attributes.width = Apps.pingmuWidth/3*2
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {

    }

    override fun initView() {
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_send)
        findViewById<EditText>(com.velvaro.yunshanwu.R.id.et_content).addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // A single leading space is cleared
            override fun afterTextChanged(s: Editable?) {
                // Matches only when the whole text is exactly one space, so ' a' is kept;
                // setText("") re-enters this watcher with empty text, which no longer matches, so
                // it stops there.
                if(findViewById<EditText>(com.velvaro.yunshanwu.R.id.et_content).text.toString()==" "){
                    findViewById<EditText>(com.velvaro.yunshanwu.R.id.et_content).setText("")
                }
            }

        })
    }

    /**
     * Goes through setText, so the watcher above runs too; setContent(" ") leaves the field empty.
     */
    fun setContent(content:String){
        findViewById<EditText>(com.velvaro.yunshanwu.R.id.et_content).setText(content)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
               dismiss()
            }
            com.velvaro.yunshanwu.R.id.tv_send -> {
                val string=findViewById<EditText>(com.velvaro.yunshanwu.R.id.et_content).text.toString()
                // The trimmed copy is used only for the check: whitespace-only text is refused
                // with a prompt to enter text, but accepted text such as ' hi ' is delivered
                // untrimmed.
                if(string.trim()==""){
                    showToast("请输入文字")
                    return
                }
                if(onClick!=null)
                    onClick!!.click(v,string)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId() :Int{
        return com.velvaro.yunshanwu.R.layout.dialog_setting_txt
    }
    /**
     * Unlike the other dialogs here, view is non-null, and it is always the tapped send view.
     */
    interface OnClick {
        fun click(view: View, content:String)

    }

}
