/*
 * Bottom-anchored, full-width notice that shows one caller-supplied text; its only button closes
 * it. The OnClick field is set by a constructor or setOnClickListener, but no click branch here
 * calls it.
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

class TempleTipsDialog : ProDialog {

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
        return R.layout.dialog_temple_tips
    }

    /**
     * Uses the same full-width bottom placement as the other sheets, with height wrapping the tip
     * text.
     */
    override fun initWindow() {
        val window = window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.btn_know)
    }

    override fun initData() {

    }

    /**
     * A null tips leaves the text view empty. tv_tips only exists after the layout is set, so call
     * this afterwards.
     */
    fun setTips(tips: String?) {
        findViewById<TextView>(R.id.tv_tips).text = tips
    }

    /**
     * btn_know is the only registered id, so this is the only branch. It closes the notice without
     * notifying.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btn_know -> dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }

}
