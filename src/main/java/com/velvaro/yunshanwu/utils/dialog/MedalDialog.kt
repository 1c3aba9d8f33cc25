/*
 * Shows a dialog at the bottom of the screen, as wide as the screen, describing one medal with its
 * title, text and image. It also has a wear button and a close icon. setTipsTitle fills the views
 * and shows the wear button only when isHave is "1". A press on the wear button goes to the
 * optional OnClick callback and then dismisses; the close icon only dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.huantansheng.easyphotos.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil

class MedalDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return com.velvaro.yunshanwu.R.layout.dialog_medal
    }

    override fun initWindow() {
        val params = window!!.attributes
        // The width comes from Apps.pingmuWidth instead of MATCH_PARENT.
        params.width = Apps.pingmuWidth
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(com.velvaro.yunshanwu.R.id.tv_wear)
        // iv_close comes from the imported easyphotos R class, and onViewClick matches it against
        // that same class.
        setOnClickListener(R.id.iv_close)
    }

    fun setTipsTitle(title: String?, content: String?, buddhaImg: String, isHave: String) {
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_title).text = title
        findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_content).text = content
        // Loads buddhaImg into iv_icon through ImageUtil's shared instance.
        ImageUtil.getInstance().loadImage(context, findViewById(com.velvaro.yunshanwu.R.id.iv_icon), buddhaImg)
        if (isHave == "1") {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_wear).text = "佩戴徽章"
        } else {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_wear).text = "卸下徽章"
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_wear).visibility = View.INVISIBLE
        }

        // This second check sets the final visibility. An isHave of "1" ends VISIBLE with the wear
        // label. Any other value, such as "0", ends INVISIBLE, and the button keeps its space in
        // the layout.
        if (isHave != "1") {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_wear).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(com.velvaro.yunshanwu.R.id.tv_wear).visibility = View.VISIBLE
        }
    }

    override fun initData() {}
    override fun onViewClick(v: View) {
        when (v.id) {
            com.velvaro.yunshanwu.R.id.tv_wear -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
            R.id.iv_close -> {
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
