/*
 * Asks the user to confirm deleting a comment, in a full-width dialog pinned to the bottom of the
 * screen. Tapping tv_delete calls the OnClick listener, if one is set, and closes the dialog;
 * tapping tv_cancel just closes it. tv_cancel is resolved through the imported library R, while
 * the layout and tv_delete use the app's R.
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

/**
 * Description :删除评论dialog
 */
class DeleteDialog : ProDialog {
    /**
     * Set by the two-argument constructor or setOnClickListener; with none set, delete only closes
     * the dialog.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_delete_comment
    }

    override fun initWindow() {
        val attributes = window!!.attributes
        attributes.width = Apps.pingmuWidth
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        // Bottom gravity with full width and wrapped height places the dialog along the screen's
        // lower edge.
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {
    }

    override fun initView() {
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_delete)
        setOnClickListener(R.id.tv_cancel)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            com.velvaro.yunshanwu.R.id.tv_delete -> {
                // The callback runs before dismiss, so the listener sees the dialog still open.
                onClick?.let {
                    it.click(v)
                }
                dismiss()
            }

            R.id.tv_cancel -> {
                dismiss()
            }

        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }
}
