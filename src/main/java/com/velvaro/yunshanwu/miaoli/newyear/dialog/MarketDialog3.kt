/*
 * A centered dialog with full screen width that inflates dialog_market_fail with a single
 * registered view, iv_know. Tapping it calls the optional OnClick and dismisses the dialog. Its
 * initWindow does not call setCanceledOnTouchOutside(false), so outside-touch behaviour is left to
 * ProDialog or the platform default.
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

class MarketDialog3 : ProDialog {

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
     * A plain interface, so Kotlin callers pass an object expression rather than a lambda.
     */
    interface OnClick{
        fun click(view: View?)
    }

    override fun initWindow() {
        val params = window!!.attributes
        params!!.width = Apps.getPingmuWidth()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        // Width comes from Apps.getPingmuWidth() and height wraps the content; no outside-touch
        // setting follows here.
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // iv_know is the only view registered, so it is the only id onViewClick ever receives.
        setOnClickListener(R.id.iv_know)
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.iv_know->{
                if(this.onClick!=null){
                    onClick!!.click(v)
                }
                // The dialog is dismissed even when no callback has been set.
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int {
        return  R.layout.dialog_market_fail
    }

    override fun initData() {

    }
}
