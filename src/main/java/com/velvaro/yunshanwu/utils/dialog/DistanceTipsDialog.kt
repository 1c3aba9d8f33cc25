/*
 * Shows a distance notice in a centered dialog that is three quarters of the screen width.
 * getMobile decides which of two areas is shown: tv_know when the phone value is empty or the text
 * "null", otherwise ll_not_know. tv_know calls the OnClick listener with an empty price and closes
 * the dialog; tv_cancel only closes it. tv_cancel comes from the imported library R and the rest
 * from the app's R.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class DistanceTipsDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_distance_tips
    }

    override fun initWindow() {
        val attributes = window!!.attributes
        // Division happens first on integers, so a width of 1081 gives 1081 / 4 = 270, then 270 *
        // 3 = 810, dropping the remainder.
        attributes.width = (Apps.pingmuWidth / 4 * 3)
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {
    }

    override fun initView() {
        // Only these two views are wired to onViewClick; ll_not_know gets no listener here.
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_know)
    }

    /**
     * Switches between the two mutually exclusive areas based on phone; it must run after the
     * content view exists, since it looks both views up.
     */
    fun getMobile(phone: String) {
        // The literal string "null" counts as no phone, as does an empty string.
        if (phone == "" || phone == "null") {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_know).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_not_know).visibility = View.GONE

        } else {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_know).visibility = View.GONE
            findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_not_know).visibility = View.VISIBLE

        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                dismiss()
            }

            com.velvaro.yunshanwu.R.id.tv_know -> {
                onClick?.let {
                    // The price argument is always empty from this dialog.
                    it.click(v, "")
                }
                dismiss()
            }


        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View, price: String)
    }
}
