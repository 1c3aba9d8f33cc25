/*
 * Shows a centred, full-width dialog with one image, loaded from a path by setCode, that the user
 * can save by long-pressing it. The long press opens a SavePhotoDialog. Its callback turns the
 * image view into a bitmap and writes it to storage through SimpleUtils. onViewClick handles no
 * view ids.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.SimpleUtils

class KefuDialog : ProDialog {
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_kefu
    }

    override fun initWindow() {
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun initView() {
        // Long press on the QR code offers to save it to the gallery
        findViewById<ImageView>(R.id.iv_code).setOnLongClickListener {
            SavePhotoDialog(context, object : SavePhotoDialog.OnClick {
                override fun click(view: View?) {
                    // The bitmap is taken from the view when the save runs. It is whatever Glide
                    // has shown by then, which can be the error placeholder.
                    SimpleUtils.saveBitmapToSdCard(context, SimpleUtils.getCacheBitmapFromView(findViewById(R.id.iv_code)), "客服二维码")
                }

            }).show()
            true
        }
    }

    fun setCode(path: String) {
        // If loading fails, the view shows the bga_pp_ic_holder_light placeholder instead.
        Glide.with(context)
                .load(path)
                .error(R.mipmap.bga_pp_ic_holder_light)
                .into(findViewById<ImageView>(R.id.iv_code))
    }

    override fun initData() {}
    override fun onViewClick(v: View) {
        when (v.id) {

        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    interface OnClick {
        fun click(view: View?)
    }
}
