/*
 * Shows a bottom-anchored dialog as wide as Apps.pingmuWidth, with a content line and two buttons,
 * and reports taps to an optional OnClick. Confirm reports the tap and then closes the dialog.
 * tv_cancel_pay only reports, leaving any closing to the callback. The callback may come from the
 * constructor or from setOnClickListener(OnClick).
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class BackDialog: ProDialog {

    /**
     * Unlike AuthTipsDialog's callback, click receives a non-null View.
     */
    interface OnClick {
        fun click(view:View)
    }

    private var onClick:OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context,  onClick: OnClick) : super(context, ) {
        this.onClick = onClick

    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_back
    }
    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    override fun initWindow() {
        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        lp.width = Apps.pingmuWidth
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_confirm)
        setOnClickListener(R.id.tv_cancel_pay)
    }

    override fun initData() {
    }

    /**
     * Writes into tv_content; no separate title view is touched.
     */
    fun setTipsTitle(content: String) {
        findViewById<TextView>(R.id.tv_content).text = content
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }
    override fun onViewClick(v: View) {
        when (v.id) {
            // 仅回调，不关闭弹窗
            R.id.tv_cancel_pay -> {
               onClick?.click(v)
            }
            // The callback runs before dismiss, so the dialog is still showing while it executes.
            R.id.tv_confirm -> {
                onClick?.click(v)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
