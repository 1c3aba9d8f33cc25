/*
 * Centered notice shown after a sign-in that reports the merit points earned now and those offered
 * for tomorrow; its only button closes it. An OnClick callback can be stored through either
 * constructor or setOnClickListener, but no click branch here calls it.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class SignSuccessDialog : ProDialog {

    private var onClick: OnClick? = null

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_sign_success
    }

    override fun initWindow() {
        val window = window!!
        val params = window.attributes
        // Width is four fifths of Apps.pingmuWidth, with integer division first. For example, 1080
        // / 5 * 4 = 864, and 1082 also gives 216 * 4 = 864.
        params.width = Apps.pingmuWidth / 5 * 4
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.btn_know)
    }

    override fun initData() {

    }

    /**
     * Both strings are inserted as they are into the templates. For example, score "5" yields text
     * saying 5 merit points were earned. The layout must already be set.
     */
    fun setTipsTitle(score: String, lastScore: String) {
        findViewById<TextView>(R.id.tv_get_score).text = "获得${score}个功德分"
        findViewById<TextView>(R.id.tv_tomorrow_score).text = "明日签到可获得${lastScore}个功德分"
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btn_know -> dismiss()
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View)
    }

}
