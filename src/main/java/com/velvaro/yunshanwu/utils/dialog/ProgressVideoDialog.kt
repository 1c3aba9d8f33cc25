/*
 * A progress dialog 4/5 of Apps.pingmuWidth wide, centered, that a tap outside cancels. The caller
 * sets the title and colour, the maximum and the current value through the setters. Each setter
 * looks its view up again with findViewById, so it only works once the dialog's layout has been
 * created.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * Describe:转码进度条
 */
class ProgressVideoDialog : ProDialog {
    private var onClick: OnClick? = null

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }
    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }
    override fun initLayoutId(): Int {
        return R.layout.dialog_cut_video
    }

    override fun initWindow() {
        val ws = window!!.attributes
        // Divides first in integers. A width of 1080 gives 216 × 4 = 864. A width of 1083 also
        // gives 864, because the remainder is dropped.
        ws.width = Apps.pingmuWidth/5 *4
        ws.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = ws
        window!!.setGravity(Gravity.CENTER)
        // Called inside initWindow, so a tap outside the window always cancels this dialog.
        setCanceledOnTouchOutside(true)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
    }

    override fun initData() {
    }

    fun setTitleColor(title:String, color:Int) {
        findViewById<TextView>(R.id.text_title).text = title
        // A colour of 0 leaves the current text colour as it is. Fully transparent black, which is
        // also 0, cannot be set this way.
        if (color != 0) {
            findViewById<TextView>(R.id.text_title).setTextColor(color)
        }
    }
    fun setMaxProgress(progress:Int) {
        findViewById<ProgressBar>(R.id.my_progress).max = progress
    }
    fun setProgress(progress:Int) {
        // ProgressBar keeps the value within 0 to max. Call setMaxProgress first, or a value above
        // the old max is cut down to it.
        findViewById<ProgressBar>(R.id.my_progress).progress = progress
    }

    override fun onViewClick(v: View) {
        // No branches, so every click that reaches this dialog is ignored.
        when (v.id) {
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }

}
