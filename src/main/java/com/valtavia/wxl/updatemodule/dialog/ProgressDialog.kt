/*
 * Update download progress dialog sized to four fifths of the screen width. The caller fills the
 * title, version text and progress bar through the setters, which look views up by id and so need
 * the layout loaded. initWindow lets taps outside the dialog cancel it.
 */
package com.valtavia.wxl.updatemodule.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.valtavia.wxl.updatemodule.R

/**
 * desc : 下载更新进度的对话框
 */
class ProgressDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun initWindow() {
        val attributes = window!!.attributes
        // Integer division comes before multiplying: a 1080-pixel screen gives 1080 / 5 * 4 = 864,
        // and 1081 gives the same.
        attributes.width = getPhoneWidth() / 5 * 4
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(true)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
    }

    fun setTitleColor(title: String, color: Int) {
        findViewById<TextView>(R.id.text_title).text = title
        // A color of 0 leaves the layout's text color unchanged.
        if (color != 0)
            findViewById<TextView>(R.id.text_title).setTextColor(color)
    }

    fun setVision(vision: String) {
        findViewById<TextView>(R.id.text_vision).text = vision
    }

    /**
     * Call this before setProgress, because ProgressBar clamps progress to the current max, which
     * is 100 by default, so 150 set first would stay at 100.
     */
    fun setMaxProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.my_progress).max = progress
    }

    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.my_progress).progress = progress
    }

    override fun onViewClick(v: View) {
        v.id
    }

    interface OnClick {
        fun click(view: View)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
