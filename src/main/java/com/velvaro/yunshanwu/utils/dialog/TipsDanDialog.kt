/*
 * Centered, full-width prompt with a title, a message and a confirm/cancel pair; as initView sets
 * it up, only the confirm button is visible. initView sets default labels, registers both buttons
 * and then hides the cancel view. Callers can afterwards replace the title, message, alignment,
 * labels and colors through the setters. A tap on a matched button passes its view to the OnClick
 * callback, when one is set, and then closes the prompt.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.pro.ProDialog

class TipsDanDialog : ProDialog {

    private var onClick: OnClick? = null

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_tips
    }

    override fun initWindow() {
        val window = window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * These labels are defaults, so a later setCancelText or setConfirmText call overrides them.
     */
    override fun initView() {
        setCancelText("取消")
        setConfirmText("确定")
        setOnClickListener(R.id.tv_cancel)
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_cancel).visibility = View.GONE
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_confirm)
    }

    override fun initData() {

    }

    /**
     * Only the exact empty string hides the title. null sets empty text but leaves the view
     * visible. A later non-empty title does not make a hidden title visible again.
     */
    fun setTipsTitle(title: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.text_tip_title).text = title
        if (title == "") {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.text_tip_title).visibility = View.GONE
        }
    }

    fun setTips(tips: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).text = tips
    }

    /**
     * gravity takes android.view.Gravity flags, for example Gravity.START to left-align a long
     * message.
     */
    fun setTips(tips: String?, gravity: Int) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).text = tips
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).gravity = gravity
    }

    fun setCancelText(cancelText: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_cancel).text = cancelText
    }

    /**
     * color is a packed ARGB int, as TextView.setTextColor expects, not a color resource id. The
     * same applies to setConfirmText.
     */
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

    override fun onViewClick(v: View) {
        when (v.id) {
            // Confirm and cancel share one branch, so callers tell them apart by view.id. The
            // callback runs before dismiss, while the prompt is still showing.
            com.velvaro.yunshanwu.R.id.tv_confirm, R.id.tv_cancel -> {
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
