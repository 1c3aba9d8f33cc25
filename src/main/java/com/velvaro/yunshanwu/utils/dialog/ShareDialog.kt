/*
 * Shows a full-width bottom sheet of share targets and actions, forwarding the tapped view to the
 * OnClick callback so the caller can branch on its id. initView registers ten clickable views,
 * isTemple and isTempleDynamic adjust which sections show, and onViewClick decides for each id
 * whether the sheet also closes.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.tencent.qcloud.tuikit.tuichat.R
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * @ClassName      ShareDialog
 * @Description  分享的底部弹框
 */
class ShareDialog : ProDialog {
    private var onClick: OnClick? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick=click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }


    override fun initWindow() {
        val attributes = window!!.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }



    override fun initView() {
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_copy_url)
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_pyq)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_wechat)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_friends)
        setOnClickListener(com.velvaro.yunshanwu.R.id.ll_zone)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_set)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_refresh)
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_delete)
        setOnClickListener(com.velvaro.yunshanwu.R.id.share_poster)
    }
    /**
     * Hides the ll_bottom section; nothing in this class shows it again, so the change lasts for
     * this dialog instance.
     */
    fun isTemple(){
        findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_bottom).visibility=View.GONE
    }
    /**
     * Shows the ll_size section; nothing in this class hides it again.
     */
    fun isTempleDynamic(){
        findViewById<LinearLayout>(com.velvaro.yunshanwu.R.id.ll_size).visibility=View.VISIBLE
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
               dismiss()
            }
            com.velvaro.yunshanwu.R.id.tv_copy_url -> {
                if(onClick!=null)
                    onClick!!.click(v)
                dismiss()
            }
            // Share targets all follow one pattern: notify if a callback exists, then dismiss, so
            // a missing callback still closes the sheet.
            com.velvaro.yunshanwu.R.id.ll_pyq, com.velvaro.yunshanwu.R.id.ll_wechat -> {
                if(onClick!=null)
                    onClick!!.click(v)
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_friends -> {
                if(onClick!=null)
                    onClick!!.click(v)
                dismiss()
            }
            com.velvaro.yunshanwu.R.id.ll_zone, com.velvaro.yunshanwu.R.id.share_poster -> {
                if(onClick!=null)
                    onClick!!.click(v)
                dismiss()
            }
            // The only action that notifies without dismissing, so the sheet stays up after tv_set
            // is tapped.
            com.velvaro.yunshanwu.R.id.tv_set -> {
                if(onClick!=null)
                    onClick!!.click(v)
            }
            com.velvaro.yunshanwu.R.id.tv_refresh -> {
                if(onClick!=null)
                    onClick!!.click(v)
                dismiss()
            }
            // Delete, like refresh, closes the sheet right after notifying, so any confirmation
            // has to come from the caller.
            com.velvaro.yunshanwu.R.id.tv_delete -> {
                if(onClick!=null)
                    onClick!!.click(v)
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId() :Int{
        return com.velvaro.yunshanwu.R.layout.dialog_share
    }
    /**
     * Receives the tapped view; its id tells which target or action was chosen.
     */
    interface OnClick {
        fun click(view: View)

    }

}
