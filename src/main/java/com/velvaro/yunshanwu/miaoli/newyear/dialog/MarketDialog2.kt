/*
 * A centered dialog with full screen width and content height that inflates dialog_market_tips2
 * and is not cancelled by outside touches. Tapping either iv_jixu or iv_jixu_no passes the view to
 * the optional OnClick, then dismisses the dialog. The callback can be given in the constructor or
 * set later.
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

class MarketDialog2 : ProDialog {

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
     * A plain interface rather than a fun interface, so Kotlin callers must pass an object
     * expression instead of a lambda.
     */
    interface OnClick{
        fun click(view: View?)
    }

    override fun initWindow() {
        val params = window!!.attributes
        params!!.width = Apps.getPingmuWidth()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
        // Outside touches are ignored, so the dialog closes only through the two registered views
        // or the back key, depending on ProDialog.
        setCanceledOnTouchOutside(false)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.iv_jixu)
        setOnClickListener(R.id.iv_jixu_no)
    }

    override fun onViewClick(v: View) {
        when(v.id){
            // Both ids share one branch, so the callback must check view.id to tell iv_jixu from
            // iv_jixu_no.
            R.id.iv_jixu,R.id.iv_jixu_no->{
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
        return  R.layout.dialog_market_tips2
    }

    override fun initData() {

    }
}
