/*
 * Shows a full-screen share poster for a ritual and hands the tapped share or download button to a
 * caller-supplied callback. setData fills in the temple logo and name, the ritual icon and title,
 * and a QR code that encodes the share URL. Each share-target button and the download button pass
 * two views to OnClick: the tapped view and the poster root relatvie_all, so the receiver can pick
 * the target by id and act on the poster layout. Share targets dismiss the dialog after the
 * callback, cancel only dismisses, and download leaves it open.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil

import java.util.Hashtable

/**
 * 仪式分享海报
 */
class RitualPosterDialog(context: Context, click: OnClick?) : ProDialog(context) {
    /**
     * Set by the constructor or by setOnClickListener(OnClick); while null, buttons only dismiss,
     * and download does nothing.
     */
    private var onClick: OnClick? = null

    init {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    /**
     * Stretches the window over the whole screen in both directions and anchors it at the bottom.
     */
    override fun initWindow() {
        val window = window
        val param = window!!.attributes
        param.width = WindowManager.LayoutParams.MATCH_PARENT
        param.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = param
        window.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {
        // These six ids are the ones onViewClick switches on; the cancel id comes from the chat
        // library's R class, not the app's.
        setOnClickListener(R.id.ll_wechat)
        setOnClickListener(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
        setOnClickListener(R.id.ll_pyq)
        setOnClickListener(R.id.ll_friends)
        setOnClickListener(R.id.ll_zone)
        setOnClickListener(R.id.ll_down)
    }

    /**
     * Looks views up on every call, so the layout must already be inflated; the QR code is 80x80
     * pixels, UTF-8, error level "L", margin "1", black on white.
     */
    fun setData(templeLogo: String, templeName: String, ritualLogo: String, ritualTitle: String, shareUrl: String) {
        ImageUtil.getInstance().loadImage(context, findViewById<BGAImageView>(R.id.image_temple_logo), templeLogo)
        ImageUtil.getInstance().loadImage(context, findViewById<BGAImageView>(R.id.image_icon), ritualLogo)
        findViewById<TextView>(R.id.tv_temple_name).text = templeName
        findViewById<TextView>(R.id.tv_title).text = ritualTitle
        findViewById<ImageView>(R.id.image_code).setImageBitmap(createQRCodeBitmap(shareUrl, 80, 80, "UTF-8", "L", "1", Color.BLACK, Color.WHITE))
    }

    /**
     * Each of the four share targets runs the same callback and then dismisses; only the id of v
     * tells them apart for the receiver.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> {
                dismiss()
            }
            R.id.ll_wechat -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<RelativeLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            R.id.ll_pyq -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<RelativeLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            R.id.ll_friends -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<RelativeLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            R.id.ll_zone -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<RelativeLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            // Download leaves the dialog open after the callback, so the user can still share
            // afterwards.
            R.id.ll_down -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<RelativeLayout>(R.id.relatvie_all))
                }
            }
        }
    }

    /**
     * view is the tapped button and view1 is the poster root layout.
     */
    interface OnClick {
        fun click(view: View?, view1: View?)
    }

    override fun initData() {

    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_ritual_poster
    }


    /**
     * Encodes content as a QR matrix and paints it into an ARGB_8888 bitmap. Any empty hint string
     * is left out, so zxing uses its default for that hint. It returns null when width or height
     * is negative or when encoding throws WriterException.
     */
    private fun createQRCodeBitmap(content: String, widthPix: Int, heightPix: Int, character_set: String, error_correction: String, margin: String,
                                   color_black: Int, color_white: Int): Bitmap? {
        /** 1.配置参数 */
        val hst = Hashtable<EncodeHintType, Any>()
        // 字符转码格式设置
        if (!TextUtils.isEmpty(character_set)) {
            hst[EncodeHintType.CHARACTER_SET] = character_set
        }
        // 容错级别设置
        if (!TextUtils.isEmpty(error_correction)) {
            hst[EncodeHintType.ERROR_CORRECTION] = error_correction
        }
        // 空白边距设置
        if (!TextUtils.isEmpty(margin)) {
            hst[EncodeHintType.MARGIN] = margin
        }
        /** 2.将配置参数传入到QRCodeWriter中,生成二维码的像素矩阵 */
        try {
            // 像素二维矩阵
            val matrix: BitMatrix
            val pixels: IntArray
            var bitmap: Bitmap? = null
            if (widthPix >= 0 && heightPix >= 0) {
                // The writer scales the matrix to the requested size, so it can be read at every x
                // and y within widthPix by heightPix.
                matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst)
                // 二维矩阵转为二维像素数组
                pixels = IntArray(widthPix * heightPix)
                var y = 0
                while (y < heightPix) {
                    for (x in 0 until widthPix) {
                        if (matrix.get(x, y)) {
                            pixels[y * widthPix + x] = color_black
                        } else {
                            pixels[y * widthPix + x] = color_white
                        }
                    }
                    y = y + 1
                }
                /** 3.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值 */
                bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
                // 通过像素数组生成bitmap
                bitmap!!.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
            }
            return bitmap
        } catch (e: WriterException) {
            // 打印异常信息
            e.printStackTrace()
        }
        return null
    }
}
