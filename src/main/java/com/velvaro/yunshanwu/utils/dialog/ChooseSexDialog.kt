/*
 * Centered dialog for picking a sex. Tapping the man or woman row records 1 or 2 in sex and
 * restyles both rows. tv_go passes the recorded value to the OnClick listener and closes, and
 * iv_close just closes. Until a row is tapped, sex stays 0; tv_go then shows a toast and leaves
 * the dialog open.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class ChooseSexDialog : ProDialog {
    /**
     * 0 means nothing has been chosen yet, 1 means man and 2 means woman, as set in onViewClick.
     */
    var sex = 0

    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    private var onClick: OnClick? = null
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_choose_sex
    }

    override fun initWindow() {
        val params = window!!.attributes
        // The integer division runs first. A 1080 pixel width gives 1080 / 5 = 216, times 4 = 864;
        // a 1079 width gives 215 * 4 = 860.
        params.width = Apps.pingmuWidth / 5 * 4
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.ll_man)
        setOnClickListener(R.id.ll_woman)
        setOnClickListener(R.id.tv_go)
        setOnClickListener(R.id.iv_close)
    }

    override fun initData() {}
    /**
     * Resets both rows to the unselected look first, then highlights one of them. Any value other
     * than 1, including 0, highlights the woman row. It changes only the views and does not set
     * the sex field.
     */
    fun setUserSex(sex: Int) {
        findViewById<ImageView>(R.id.iv_man).setImageResource(R.drawable.sex_man_not)
        findViewById<TextView>(R.id.tv_man).setTextColor(Color.parseColor("#333333"))
        findViewById<ImageView>(R.id.iv_woman).setImageResource(R.drawable.sex_woman_not)
        findViewById<TextView>(R.id.tv_woman).setTextColor(Color.parseColor("#333333"))
        if (sex == 1) {
            findViewById<ImageView>(R.id.iv_man).setImageResource(R.drawable.sex_man_yes)
            findViewById<TextView>(R.id.tv_man).setTextColor(Color.parseColor("#D2AD78"))
        } else {
            findViewById<ImageView>(R.id.iv_woman).setImageResource(R.drawable.sex_woman_yes)
            findViewById<TextView>(R.id.tv_woman).setTextColor(Color.parseColor("#D2AD78"))
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.ll_man -> {
                sex = 1
                setUserSex(1)
            }
            R.id.ll_woman -> {
                sex = 2
                setUserSex(2)
            }
            R.id.tv_go -> {
                if (sex == 0) {
                    showToast("请选择性别")
                    return
                }
                if (onClick != null) {
                    onClick!!.click(v, sex)
                }
                // The dialog dismisses only after a valid choice, because the early return above
                // keeps it open.
                dismiss()
            }
            R.id.iv_close -> dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?, sex: Int)
    }
}
