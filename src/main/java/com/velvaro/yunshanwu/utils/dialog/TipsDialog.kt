/*
 * Shows a centered, full-width confirmation dialog with a title, a message and cancel/confirm
 * buttons, built on ProDialog's template methods. initLayoutId supplies dialog_tips, initWindow
 * sizes the window, and initView sets default button labels and the ids that onViewClick branches
 * on. Clicks on either button hand the tapped view to the optional OnClick and then dismiss, so
 * one callback serves both buttons and must tell them apart by view id. The setters write straight
 * into the layout's TextViews, so they need the content view holding those ids to exist.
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

class TipsDialog : ProDialog {
    /**
     * Optional; when null, either button still dismisses the dialog without notifying anyone.
     */
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        val window = window
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // Default labels; a later setCancelText or setConfirmText call replaces them.
        setCancelText("取消")
        setConfirmText("确定")
        // This cancel id comes from the imported R, not com.velvaro.yunshanwu.R. onViewClick
        // compares against the same imported id, so both places must change together.
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_confirm)
    }

    fun setTipsTitle(title: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.text_tip_title).text = title

        // A null title makes equals return false, so only an exact empty string hides the view;
        // nothing here makes it visible again once hidden.
        if (title.equals("")) {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.text_tip_title).visibility = View.GONE
        }
    }

    fun setTips(tips: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).text = tips
    }

    fun setTips(tips: String?, gravity: Int) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).text = tips
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).gravity = gravity
    }

    fun setCancelText(cancelText: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_cancel).text = cancelText
    }

    /**
     * color is a packed ARGB int as TextView.setTextColor expects, not a color resource id.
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

    /**
     * Declared as a fun interface so callers can pass a Kotlin lambda directly.
     */
    fun interface OnClick{
        fun click(view: View?)

    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_tips
    }

    override fun initData() {
    }

    override fun onViewClick(v: View) {
        val i = v.id
        // For both buttons the callback runs before dismiss, with the tapped view as its argument.
        if (i == R.id.tv_cancel) {
            onClick?.click(v)
            dismiss()

        } else if (i == com.velvaro.yunshanwu.R.id.tv_confirm) {
            onClick?.click(v)
            dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
