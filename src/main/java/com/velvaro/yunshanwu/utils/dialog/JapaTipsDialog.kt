/*
 * Shows a centred, full-width tip dialog that puts a count into a fixed sentence and offers two
 * buttons. The setters fill the title, the highlighted count and the button labels. They find
 * their views with findViewById, so they need the layout from initLayoutId to be in place.
 * initView registers both button ids. onViewClick passes a press on either button to the single
 * OnClick callback and then dismisses, so the callback tells the buttons apart by the view's id.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.pro.ProDialog

class JapaTipsDialog : ProDialog {
    /**
     * Optional; when it is null, both buttons still dismiss the dialog but report nothing.
     */
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_japa_tips
    }

    override fun initWindow() {
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
        // A tap outside the window leaves the dialog open, so the buttons are the way to close it.
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // tv_cancel comes from the imported library R class and tv_confirm from the app's R.
        // onViewClick matches each id against the same class it is registered with here.
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_confirm)
    }

    fun setTipsTitle(title: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.text_tip_title).text = title
    }

    fun setNum(tips: String?) {

        //构造字符串
        val builder = SpannableStringBuilder("此持诵" + tips + "遍，点击直接退出或我要回向，可为您保存记录。")
        //设置内容前景色
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#D2AD78"))
        // The span starts at 3, the length of the fixed prefix, and covers exactly the characters
        // of tips. For tips "108" it colours indices 3 to 6. tips must be non-null, since tips!!
        // throws once the string is built.
        builder.setSpan(foregroundColorSpan, 3, (3 + tips!!.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).text = builder
    }

    fun setTips(tips: String?) {

        //构造字符串
        val builder = SpannableStringBuilder("已敲木鱼" + tips + "次，点击直接退出或我要回向，可为您保存记录。")
        //设置内容前景色
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#AC4B3B"))
        // Works like setNum but with a four-character prefix. For tips "21" the span covers
        // indices 4 to 6.
        builder.setSpan(
            foregroundColorSpan,
            4, (4 + tips!!.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).text = builder
    }

    fun setCancelText(cancelText: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_cancel).text = cancelText
    }

    fun setCancelText(cancelText: String?, color: Int) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_cancel).text = cancelText
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_cancel).setTextColor(color)
    }

    fun setConfirmText(confirmText: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_confirm).text = confirmText
    }

    fun setConfirmText(confirmText: String?, color: Int) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_confirm).text = confirmText
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_confirm).setTextColor(color)
    }

    override fun initData() {}
    /**
     * Both branches call the callback first and then dismiss. A null callback only skips the call.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.tv_confirm -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }
}
