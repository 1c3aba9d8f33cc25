/*
 * Full-width bottom sheet with two share choices and a cancel button. tv_miaoli and tv_person both
 * fire the same OnClick callback with the tapped view, so the listener must tell the choices apart
 * by view id. Both choices dismiss the dialog even with no listener set, and tv_cancel dismisses
 * without any callback.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class ChooseShareDialog : ProDialog {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    private var onClick: OnClick? = null
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_choose_share
    }

    override fun initWindow() {
        val params = window!!.attributes
        // The width comes from Apps.pingmuWidth rather than MATCH_PARENT, unlike BannerDialog.
        params.width = Apps.pingmuWidth
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_miaoli)
        setOnClickListener(R.id.tv_person)
        setOnClickListener(R.id.tv_cancel)
    }

    override fun initData() {}
    override fun onViewClick(v: View) {
        when (v.id) {
            // One branch serves both ids; only the view passed on differs.
            R.id.tv_miaoli, R.id.tv_person -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            R.id.tv_cancel -> dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View)
    }
}
