/*
 * Centred dialog that shows a Buddha name, a description and an image, with a background image
 * stretched to the content's height; a close button dismisses it. initWindow sizes the window,
 * initView wires the close button, and setTipsTitle fills the content after the layout exists.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil

class BuddhaDialog : ProDialog {

    constructor(context: Context) : super(context)

    private var onClick: OnClick? = null

    constructor(context: Context, click: OnClick?) : this(context) {
        onClick = click
    }


    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initWindow() {
        // Integer division runs before the multiply, so a 1082-pixel-wide screen gives 1082 / 5 =
        // 216, times 4 = 864 pixels.
        val lp = window!!.attributes
        // dialog宽度占屏幕宽度的80%
        lp.width = Apps.getPhoneWidth() / 5 * 4
        // dialog高度随内容自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {

    }

    override fun initView() {
        // The close button's id goes to the base class's click registration; onViewClick below
        // dismisses the dialog for that id.
        setOnClickListener(R.id.ib_close)
    }

    fun setTipsTitle(buddha: String?, content: String?, buddhaImg: String) {
        findViewById<TextView>(R.id.tv_buddha).text = "我的本命佛：$buddha"
        findViewById<TextView>(R.id.tv_content).text = content

        ImageUtil.getInstance().loadImage(context, findViewById<ImageView>(R.id.iv_buddha), buddhaImg)


        // The height is read in a posted runnable because it is only known after layout; ib_bg
        // then gets the same height, so the background covers all the content however long the
        // text runs.
        findViewById<LinearLayout>(R.id.ll_all).post(Runnable {
            val height = findViewById<LinearLayout>(R.id.ll_all).height
            val params = findViewById<ImageView>(R.id.ib_bg).layoutParams
            params.height = height
            findViewById<ImageView>(R.id.ib_bg).layoutParams = params
        })
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_buddha
    }


    override fun onViewClick(v: View) {

        when (v.id) {
            R.id.ib_close -> dismiss()
        }

    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }
}
