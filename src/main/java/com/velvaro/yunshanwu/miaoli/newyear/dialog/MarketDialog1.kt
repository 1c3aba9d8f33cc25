/*
 * A centered dialog, as wide as the screen and as tall as its content, inflating
 * dialog_market_tips1. ProDialog calls initLayoutId, initWindow and initView to build it. Tapping
 * tv_ok or image_share_no passes the tapped view to the optional OnClick and then dismisses the
 * dialog, so the receiver tells the two apart by view id. Touches outside the dialog do not cancel
 * it.
 */
package com.velvaro.yunshanwu.miaoli.newyear.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class MarketDialog1 : ProDialog {

    /**
     * Optional; set through the second constructor or replaced later by setOnClickListener, and
     * null-checked before each call.
     */
    private var onClick : OnClick?=null
    constructor(context: Context?) : super(context){

    }

    constructor(context: Context?, click : OnClick?) : super(context){
        onClick=click
    }

    fun setOnClickListener(click : OnClick?){
        this.onClick =click
    }

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnClick{
        fun click(view: View?)
    }

    override fun initWindow() {
        // The width comes from Apps.getPingmuWidth(); the attributes are written back to
        // window.attributes so the change takes effect.
        val params = window!!.attributes
        params!!.width = Apps.getPingmuWidth()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // This overload takes a view id and comes from ProDialog, not from the callback setter
        // above; these ids are the ones onViewClick switches on.
        setOnClickListener(R.id.tv_ok)
        setOnClickListener(R.id.image_share_no)
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.tv_ok->{
                if(this.onClick!=null){
                    onClick!!.click(v)
                }
                // The dialog is dismissed after the callback whether or not a callback is set.
                dismiss()
            }

            R.id.image_share_no->{
                if(this.onClick!=null){
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int {
        return  R.layout.dialog_market_tips1
    }

    override fun initData() {

    }
}
