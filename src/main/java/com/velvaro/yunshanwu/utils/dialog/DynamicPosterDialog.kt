/*
 * Shows a full-screen poster share dialog: setData fills the logos, names and text, and a QR code
 * built from the share URL, while taps on the registered controls go to an optional OnClick
 * listener. The listener gets the tapped view together with the relatvie_all layout. tv_cancel
 * only dismisses, ll_down only calls the listener, and the other branches call the listener and
 * then dismiss. createQRCodeBitmap encodes text with the zxing QRCodeWriter and copies the bit
 * matrix into an ARGB bitmap one pixel at a time. setData casts each findViewById result directly,
 * so a view missing from the layout makes it throw.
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
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil
import java.util.Hashtable

//    动态海报的分享弹窗
class DynamicPosterDialog : ProDialog {
    /**
     * Optional listener; when it is null, the click branches skip the callback but still dismiss
     * as usual.
     */
    private var onClick: OnClick? = null

    interface OnClick {
        /**
         * view is the tapped control and v is the relatvie_all layout that onViewClick looks up on
         * each tap.
         */
        fun click(view: View, v: View)
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    /**
     * Replaces any listener passed to the constructor, so the latest call wins.
     */
    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_dynamic_poster
    }

    override fun initWindow() {
        // window!! throws if the dialog has no window; MATCH_PARENT on both sides makes it fill
        // the screen, and BOTTOM gravity anchors its content there.
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // Each id registered here has a branch in onViewClick; tv_cancel comes from the chat
        // library's R class rather than this app's.
        setOnClickListener(R.id.tv_close)
        setOnClickListener(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
        setOnClickListener(R.id.ll_pyq)
        setOnClickListener(R.id.ll_friends)
        setOnClickListener(R.id.ll_zone)
        setOnClickListener(R.id.ll_down)
    }

    override fun initData() {}
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    fun setData(
        templeLogo: String,
        templeName: String,
        ritualLogo: String,
        ritualTitle: String,
        content: String,
        shareUrl: String
    ) {
        // An empty logo or the literal text "null" skips loading and leaves the temple logo view
        // as it was; ritualLogo is loaded with no such check.
        if (templeLogo != "" && templeLogo != "null") {
            ImageUtil.getInstance()
                .loadImage(context, findViewById<View>(R.id.image_temple_logo) as BGAImageView, templeLogo)
        }
        ImageUtil.getInstance().loadImage(context, findViewById<View>(R.id.image_icon) as BGAImageView, ritualLogo)
        (findViewById<View>(R.id.tv_temple_name) as TextView).text = templeName
        (findViewById<View>(R.id.tv_title) as TextView).text = ritualTitle
        // Empty content hides the view, and nothing in this method makes it visible again, so a
        // later call with text on the same dialog leaves it hidden.
        if (content == "") {
            (findViewById<View>(R.id.tv_content) as TextView).visibility = View.GONE
        }
        (findViewById<View>(R.id.tv_content) as TextView).text = content
        (findViewById<View>(R.id.image_code) as ImageView).setImageBitmap(
            createQRCodeBitmap(
                shareUrl,
                80,
                80,
                "UTF-8",
                "L",
                "1",
                Color.BLACK,
                Color.WHITE
            )
        )
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> dismiss()
            R.id.tv_close -> {
                if (onClick != null) {
                    // The callback runs before dismiss, so the listener gets the relatvie_all
                    // layout while the dialog is still showing.
                    onClick!!.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            R.id.ll_pyq -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            R.id.ll_friends -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            R.id.ll_zone -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                }
                dismiss()
            }
            // Unlike the other branches, ll_down keeps the dialog open after calling the listener.
            R.id.ll_down -> {
                if (onClick != null) {
                    onClick!!.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                }
            }
        }
    }

    /**
     * @param content              内容
     * @param width                图片宽度
     * @param height               图片高度
     * @param characterSet         编码方式
     * @param errorCorrectionLevel 纠错等级
     * @param margin               边距
     * @param colorBlack           黑块颜色
     * @param colorWhite           白块颜色
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int, characterSet: String?,
        errorCorrectionLevel: String?, margin: String?, colorBlack: Int, colorWhite: Int
    ): Bitmap? {
        // Negative sizes return null before any encoding; only WriterException is caught below, so
        // other exceptions from the encoder reach the caller.
        return if (width < 0 || height < 0) {
            null
        } else try {
            //配置参数
            val hst: MutableMap<EncodeHintType, Any?> = Hashtable()
            //设置字符集编码
            if (!TextUtils.isEmpty(characterSet)) {
                // Each hint is added only when its argument is non-empty, so a null or empty
                // argument leaves the zxing default for that hint.
                hst[EncodeHintType.CHARACTER_SET] = characterSet
            }
            //设置二维码的纠错级别
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hst[EncodeHintType.ERROR_CORRECTION] = errorCorrectionLevel
            }
            //设置边距(这里的边距，指二维码图形共用block编码区距位图边界的距离（quiet zone），即编码区段外框与二维码图片边界的距离。)
            if (!TextUtils.isEmpty(margin)) {
                hst[EncodeHintType.MARGIN] = margin
            }
            //生成BitMatrix（位矩阵）对象
            val matrix = QRCodeWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                width,
                height,
                hst
            )
            // One Int per pixel in row-major order: cell (x, y) goes to index y * width + x, so
            // with width 80, x = 3 and y = 2 land at index 163.
            val pixels = IntArray(width * height)
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个循环是图片横列扫描的结果
            var y = 0
            while (y < height) {
                var x = 0
                while (x < width) {
                    // matrix[x, y] is true for a dark module; the loops read only the width by
                    // height area that was requested from the encoder.
                    if (matrix[x, y]) {
                        pixels[y * width + x] = colorBlack //黑块
                    } else {
                        pixels[y * width + x] = colorWhite //白块
                    }
                    x++
                }
                y++
            }
            //生成二维码图片的格式
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals width because pixels holds exactly width entries per row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: WriterException) {
            // An encoding failure is printed and reported as null instead of being thrown.
            e.printStackTrace()
            null
        }
    }
}
