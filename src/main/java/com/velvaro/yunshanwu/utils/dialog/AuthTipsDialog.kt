/*
 * Shows a full-width dialog pinned to the top of the screen with a settable message. A confirm or
 * cancel tap is forwarded to an optional OnClick before the dialog closes.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog

class AuthTipsDialog :  ProDialog{

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to the constructor or to
     * setOnClickListener.
     */
    fun interface OnClick {
        fun click(view:View?)
    }

    private var onClick:OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context,  onClick: OnClick) : super(context, ) {
        this.onClick = onClick

    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_auth_tips
    }
    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    override fun initWindow() {
        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.TOP)
    }

    override fun initView() {

    }

    override fun initData() {
    }

    /**
     * A null value leaves the message empty.
     */
    fun setTips(tips: String?) {
        findViewById<TextView>(R.id.tv_tips).text = tips
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Both buttons share one path: the callback gets the tapped view so it can tell them
            // apart, and the dialog closes even when no callback is set.
            R.id.tv_confirm, com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> {
                    onClick?.click(v)
                    dismiss()
            }
        }
    }


}
