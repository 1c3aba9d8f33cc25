/*
 * Shows a full-width bottom panel holding an IndicatorSeekBar for picking a text size, and reports
 * each finished drag to the OnClick callback. The dialog stays open while the user adjusts, and
 * only the cancel view closes it, so several sizes can be tried in one sitting.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.tencent.qcloud.tuikit.tuichat.R
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.velvaro.yunshanwu.pro.ProDialog

/**
 * @ClassName      SettingSizeDialog
 * @Description  设置字体大小的底部弹框
 */
class SettingSizeDialog : ProDialog {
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
        // Only cancel is registered for clicks; the seek bar reports through its own listener in
        // initData.
        setOnClickListener(R.id.tv_cancel)
    }

    override fun initData() {
        // Only the end of a drag is reported, so one drag across several steps gives one callback,
        // not one per step; the callback gets the seek bar itself and reads progress or any other
        // value from it.
        findViewById<IndicatorSeekBar>(com.velvaro.yunshanwu.R.id.seekBar).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
            }
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

            }
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                // Logs the final progress at error level before notifying.
                Log.e("eeee", "onStopTrackingTouch: "+ seekBar.progress)
                if(onClick!=null)
                onClick!!.click(seekBar)
            }
        })
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
               dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId() :Int{
        return com.velvaro.yunshanwu.R.layout.dialog_size
    }
    /**
     * Receives the seek bar whose drag just ended.
     */
    interface OnClick {
        fun click(view: IndicatorSeekBar)

    }

}
