/*
 * Bottom-anchored dialog with two choices, an open option and a private option, plus a close
 * button. The caller marks the current choice with setViewVisi, which looks views up by id and so
 * needs the layout already in place. Tapping either option hands the tapped view to the OnClick
 * listener, which tells the two apart by view id, and then dismisses. The close button dismisses
 * without calling the listener.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

/***
 * 动态状态改变 */

class DynamicOpenDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : this(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        // Width from Apps.pingmuWidth, height wraps the content, pinned to the bottom edge.
        val attr: WindowManager.LayoutParams = window!!.attributes
        attr.width = Apps.pingmuWidth
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attr
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_dynamic_open
    }

    override fun initView() {
        setOnClickListener(R.id.ll_open)
        setOnClickListener(R.id.ll_private)
        setOnClickListener(R.id.iv_close)


    }

    override fun initData() {
    }

    /**
     * Greys both options and hides both check marks first, then highlights one. 0 lights the open
     * option, and any other value, not just 1, lights the private one, so 2 also gives private.
     */
    fun setViewVisi(visi: Int) {
        /***1为私密0公开*/
        findViewById<ImageView>(R.id.iv_open).setImageResource(R.drawable.open_gray)
        findViewById<TextView>(R.id.text_open).setTextColor(Color.parseColor("#999999"))
        findViewById<ImageView>(R.id.iv_open_gou).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.iv_private).setImageResource(R.drawable.close_gray)
        findViewById<TextView>(R.id.text_private).setTextColor(Color.parseColor("#999999"))
        findViewById<ImageView>(R.id.iv_close_gou).setVisibility(View.GONE)
        if (visi == 0){
            findViewById<ImageView>(R.id.iv_open).setImageResource(R.drawable.open_red)
            findViewById<TextView>(R.id.text_open).setTextColor(Color.parseColor("#d12820"))
            findViewById<ImageView>(R.id.iv_open_gou).setVisibility(View.VISIBLE)
        }else {
            findViewById<ImageView>(R.id.iv_private).setImageResource(R.drawable.close_red)
            findViewById<TextView>(R.id.text_private).setTextColor(Color.parseColor("#d12820"))
            findViewById<ImageView>(R.id.iv_close_gou).setVisibility(View.VISIBLE)
        }
    }

    override fun onViewClick(v: View) {
    when (v.id) {
        // Both option branches take the same steps, and only the view passed to the listener
        // differs.
        R.id.ll_open -> {
            /***公开*/
            if (onClick != null) {
                onClick!!.click(v)
            }
            dismiss()
        }
        R.id.ll_private -> {
            /***私密*/
            if (onClick != null) {
                onClick!!.click(v)
            }
            dismiss()
        }
        R.id.iv_close -> {
            /***关闭*/
            dismiss()
        }
        else -> {
        }
    }
}

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        /**
         * view is ll_open or ll_private, so its id tells which option was picked.
         */
        fun click(view: View)
    }
}
