/*
 * Shows a centered dialog holding a mobile-number field with cancel and confirm buttons, and
 * passes a non-empty entry to an OnClick callback. The callback can be given at construction or
 * later through setOnClickListener(OnClick). It is read only when confirm is pressed, so it may be
 * set any time before that. The two button ids registered in initView are the ones onViewClick
 * branches on.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

class AddWhiteDialog : ProDialog {

    /**
     * Stays null when the single-argument constructor is used and no listener is set later;
     * confirm then only dismisses the dialog.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, click: OnClick) : super(context) {
        this.onClick = click
    }

    interface OnClick {
        fun click(view: View?, mobile: String)
    }

    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_add_white
    }

    override fun initWindow() {
        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        // Integer division runs first: with pingmuWidth 1080, 1080 / 4 = 270, and 270 * 3 = 810
        // pixels, three quarters of that width.
        lp.width = Apps.pingmuWidth / 4 * 3
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.CENTER)
    }

    override fun initData() {
    }

    public override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)

    }

    override fun initView() {
        // The cancel id comes from another module's R class, and onViewClick matches that same
        // reference.
        setOnClickListener(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
        setOnClickListener(R.id.tv_sure)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> {
                dismiss()
            }
            // 确认按钮：校验输入后回调
            R.id.tv_sure -> {
                val mobile = findViewById<EditText>(R.id.edit_mobile).text.toString()
                // Only an exactly empty string is refused; an entry of spaces reaches the callback
                // unchanged, and after the toast the dialog stays open.
                if (mobile == "") {
                    showToast("电话号码不能为空")
                    return
                }
                if (onClick != null) {
                    onClick!!.click(v, mobile)
                }
                // Closes after the callback returns, whether or not a callback was set.
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

}
