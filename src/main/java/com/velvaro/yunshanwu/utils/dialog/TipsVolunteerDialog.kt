/*
 * Shows a two-button tips dialog over dialog_tips_volunteer, centered and full width, where only
 * the confirm button reports back. Cancel simply dismisses, while confirm calls the optional
 * OnClick with the view and then dismisses. Unlike TipsDialog, it sets no default button labels
 * and never hides the title, so callers fill in every text through the setters. The setters look
 * up views by id in the current content view, so the layout must be in place before they are
 * called.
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

class TipsVolunteerDialog : ProDialog {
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

    /**
     * tv_cancel comes from the imported R, and tv_confirm from com.velvaro.yunshanwu.R.
     * onViewClick must compare against the same classes.
     */
    override fun initView() {
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_confirm)
    }

    fun setTipsTitle(title: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.text_tip_title).text = title
    }

    fun setTips(tips: String?) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_tips).text = tips
    }

    /**
     * gravity is a Gravity value such as Gravity.START or Gravity.CENTER, and it is applied to the
     * message text only.
     */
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
     * click takes a non-null View, since the only caller is the confirm branch, which passes the
     * tapped view.
     */
    interface OnClick{
        fun click(view: View)

    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_tips_volunteer
    }

    override fun initData() {
    }

    override fun onViewClick(v: View) {
        val i = v.id
        // No callback runs on cancel, so the caller learns of it only through the dismissal
        // itself.
        if (i == R.id.tv_cancel) {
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
