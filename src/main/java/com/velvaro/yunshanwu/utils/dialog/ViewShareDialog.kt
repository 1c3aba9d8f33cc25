/*
 * Shows a sharing sheet over dialog_view_share, full width and anchored to the bottom edge. Three
 * options are registered in initView. onViewClick dismisses on cancel, while copy-link and share
 * both pass the tapped view to the single optional OnClick and then dismiss, so the receiver must
 * branch on view.id.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog

class ViewShareDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        val window = window
        val params = window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // BOTTOM with a MATCH_PARENT width makes the content span the lower edge of the screen
        // instead of sitting centered.
        window.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.text_choose_cancel)
        setOnClickListener(R.id.text_copy_link)
        setOnClickListener(R.id.text_share)
    }

    interface OnClick{
        fun click(view: View?)

    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_view_share
    }

    override fun initData() {
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Cancel closes silently, and the callback is not told about it.
            R.id.text_choose_cancel -> {
                dismiss()
            }

            R.id.text_copy_link-> {
                onClick?.click(v)
                dismiss()
            }

            // Same order as copy-link: the callback sees the tapped view first, and only then does
            // the dialog close.
            R.id.text_share -> {
                onClick?.click(v)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
