/*
 * Shows a bottom-anchored image dialog with three actions. setImg loads a full URL. setImgGui
 * prefixes Apps.imgIP, keeps the unprefixed path in vcertImg and hides the ll_bottom row. Taps on
 * iv_pay and iv_save go to OnClick, and cancel only dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProDialog

//图片弹框
class GuiyiDialog : ProDialog {

    /**
     * Holds the path without the Apps.imgIP prefix, and stays empty unless setImgGui runs.
     */
    var vcertImg: String = ""
    private var onClick: GuiyiDialog.OnClick? = null


    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_vcert
    }


    override fun initWindow() {

        val lp = window!!.attributes
        lp.width = Apps.pingmuWidth
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp;
        window!!.setGravity(Gravity.BOTTOM)

    }

    override fun initView() {

        setOnClickListener(R.id.iv_pay)
        setOnClickListener(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
        setOnClickListener(R.id.iv_save)

    }


    fun setImg(icon: String) {
        // Loads the string as given, without the Apps.imgIP prefix, and leaves ll_bottom visible
        // as it was.
        Glide.with(context).load(icon).into(findViewById<ImageView>(R.id.image_icon))
    }

    fun setImgGui(icon: String) {
        vcertImg = icon

        Glide.with(context).load(Apps.imgIP + icon).into(findViewById<ImageView>(R.id.image_icon))
        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE

    }

    override fun onViewClick(v: View) {
        when (v.id) {

            // Notifies the listener, then closes the dialog.
            R.id.iv_pay -> {
                onClick?.click(v)
                dismiss()
            }

            com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> {
                dismiss()
            }
            // Notifies the listener but leaves the dialog open, unlike iv_pay.
            R.id.iv_save -> {
                onClick?.click(v)
            }
        }
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initData() {}
    interface OnClick {
        /**
         * The parameter is nullable, though this class always passes the clicked view.
         */
        fun click(view: View?)
    }

}
