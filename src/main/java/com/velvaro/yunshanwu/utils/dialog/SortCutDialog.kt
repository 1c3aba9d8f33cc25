/*
 * Bottom sheet of shortcut entries that reports the tapped entry to the OnClick callback and then
 * closes. initView registers a cancel control and six entry ids. onViewClick closes on cancel
 * without notifying. For each entry it calls the callback, when one is set, and then dismisses.
 * Callers tell the entries apart by the view id passed to click.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class SortCutDialog : ProDialog {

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
        return com.velvaro.yunshanwu.R.layout.dialog_goods_shortcut
    }

    override fun initWindow() {
        val window = window!!
        val params = window.attributes
        // Width comes from Apps.pingmuWidth rather than MATCH_PARENT, so the sheet is exactly as
        // wide as that stored value.
        params.width = Apps.pingmuWidth
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * The cancel id is read through the imported chat-library R and the entry ids through the
     * app's R. onViewClick matches each one through the same reference used here.
     */
    override fun initView() {
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_xiaoxi)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_customer)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_shoucang)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_daifukuan)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_gouwu)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_home)
    }

    override fun initData() {

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
            // The six entry branches behave the same: notify, then dismiss. The callback therefore
            // runs while the sheet is still showing, and a null callback just closes it.
            com.velvaro.yunshanwu.R.id.ll_xiaoxi -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_customer -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_shoucang -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_daifukuan -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_gouwu -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_home -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * One method serves all six entries. Switch on view.id to tell them apart.
     */
    interface OnClick {
        fun click(view: View)
    }

}
