/*
 * Shows a success popup as wide as Apps.getPingmuWidth() and as tall as its content, which a tap
 * outside does not close. tv_share passes the click to the stored OnClick and then dismisses the
 * dialog. iv_share_no only dismisses it.
 */
package com.velvaro.yunshanwu.miaoli.newyear.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class MarketSuccessDialog : ProDialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    override fun initWindow() {
        val params = window!!.attributes
        params.width = Apps.getPingmuWidth()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
        // With outside taps disabled, the user has to close the popup through one of the two
        // registered views.
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_share)
        setOnClickListener(R.id.iv_share_no)
    }

    override fun initData() {

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_share -> {
                // The callback runs before dismiss. With no callback set, the safe call skips it
                // and tv_share only closes the dialog.
                onClick?.click(v)
                dismiss()
            }
            R.id.iv_share_no -> {
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }


    override fun initLayoutId(): Int = R.layout.dialog_market_success
    private var onClick: OnClick? = null

    interface OnClick {
        fun click(view: View?)
    }

}
