/*
 * Shows a single-button notice over dialog_tips_success. The dialog is full width, centered and
 * cannot be closed by touching outside it. Its one confirm button is routed through onViewClick to
 * an optional OnClick before the dialog dismisses, and the title, message and button text are set
 * through plain setters on the inflated TextViews.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog

class TipsSuccessDialog : ProDialog {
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
        // Outside taps no longer close the dialog; back-key cancellation is a separate setting
        // that this leaves unchanged.
        this.setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_set_confirm)
    }
    fun setTips(tips: String) {
        findViewById<TextView>(R.id.tv_tips).text = tips
    }
    fun setConfirm(confirmText: String) {
        findViewById<TextView>(R.id.tv_set_confirm).text = confirmText
    }
    /**
     * Because this overload takes a String, a call with a String argument writes tv_tips_title
     * rather than the window title that Dialog.setTitle(CharSequence) sets.
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_tips_title).text = title
    }

    interface OnClick{
        fun click(view: View?)

    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_tips_success
    }

    override fun initData() {
    }

    override fun onViewClick(v: View) {
        val i = v.id
        // Only tv_set_confirm is handled; the callback gets the tapped view, then the dialog
        // closes.
        if (i == R.id.tv_set_confirm) {
            onClick?.click(v)
            dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
