/*
 * Shows a bottom sheet with save and cancel actions. Save calls OnClick with the tapped view and
 * then dismisses, while cancel only dismisses. The window width comes from Apps.getPingmuWidth(),
 * and the height wraps its content.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * 保存图片
 */
class SavePhotoDialog(context: Context) : ProDialog(context) {
    /**
     * Optional; while it is null, save only closes the dialog.
     */
    private var onClick: OnClick? = null

    constructor(context: Context, click: OnClick?) : this(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initWindow() {
        val window = window
        val param = window!!.attributes
        // The width is taken from the app-wide value rather than MATCH_PARENT, and the height
        // follows the layout.
        param.width = Apps.getPingmuWidth()
        param.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = param
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_save)
        setOnClickListener(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> {
                dismiss()
            }
            // The callback runs before dismiss, so the dialog is still showing while the callback
            // runs.
            R.id.tv_save -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    interface OnClick {
        fun click(view: View?)
    }

    override fun initData() {
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_save_photo
    }
}
