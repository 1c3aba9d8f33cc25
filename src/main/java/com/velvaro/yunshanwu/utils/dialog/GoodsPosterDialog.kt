/*
 * Shows a full-screen share poster. setData fills in the price, sales count, title and main image,
 * and draws a QR code of the share link. createQRCodeBitmap encodes the text with ZXing into a bit
 * matrix, then copies it pixel by pixel into an ARGB bitmap. Taps on the share, download and
 * confirm views are forwarded to OnClick along with the relatvie_all LinearLayout; cancel only
 * dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil

import java.util.Hashtable

//分享海报
class GoodsPosterDialog : ProDialog {
    private var onClick: GoodsPosterDialog.OnClick? = null


    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_share_goods_poster
    }


    /**
     * Both dimensions match the parent, so the window fills the screen.
     */
    override fun initWindow() {

        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = lp;
        window!!.setGravity(Gravity.BOTTOM)

    }

    override fun initView() {

        // Every id registered here is matched in onViewClick. tv_cancel resolves through the
        // tuichat library's R class, so both places must use that class.
        setOnClickListener(R.id.btn_ok)
        setOnClickListener(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
        setOnClickListener(R.id.ll_pyq)
        setOnClickListener(R.id.ll_friends)
        setOnClickListener(R.id.ll_zone)
        setOnClickListener(R.id.ll_down)

    }

    fun setData(
        imgUrl: String,
        price: String,
        sellNum: String,
        goodsName: String,
        shareUrl: String
    ) {
        findViewById<TextView>(R.id.tv_price).setText("￥" + price)
        findViewById<TextView>(R.id.tv_sell_num).setText("已结缘" + sellNum + "件")

        // Skips loading when the URL is empty or the literal text "null", leaving whatever image
        // the layout already shows.
        if (imgUrl != "" && imgUrl != "null") {
            ImageUtil.getInstance()
                .loadImage(context, findViewById<ImageView>(R.id.iv_icon), imgUrl)//商品主图
        }

        findViewById<TextView>(R.id.tv_title).setText(goodsName)
        // 80x80 pixels, UTF-8, error correction level L, a one-module margin, opaque black on
        // opaque white. A null result clears the image.
        findViewById<ImageView>(R.id.image_code).setImageBitmap(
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

            R.id.btn_ok -> {
                // The tapped view is passed first, so the listener tells the actions apart by its
                // id.
                onClick?.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                dismiss()
            }

            com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> {
                dismiss()
            }
            // Unlike the share actions, download leaves the dialog open after notifying the
            // listener.
            R.id.ll_down -> {
                onClick?.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
            }

            R.id.ll_pyq -> {
                onClick?.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                dismiss()
            }

            R.id.ll_friends -> {
                onClick?.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                dismiss()
            }

            R.id.ll_zone -> {
                onClick?.click(v, findViewById<LinearLayout>(R.id.relatvie_all))
                dismiss()
            }
        }
    }

    /**
     * Returns null for a negative size or when encoding throws WriterException. Other exceptions
     * from encode or createBitmap reach the caller.
     */
    fun createQRCodeBitmap(
        content: String?,
        width: Int,
        height: Int,
        characterSet: String?,
        errorCorrectionLevel: String?,
        margin: String?,
        colorBlack: Int,
        colorWhite: Int
    ): Bitmap? {
        /** 1.参数合法性判断  */
        if (width < 0 || height < 0) { // 宽和高不能为负
            return null
        }
        try {
            /** 2.设置二维码相关配置  */
            val hints = Hashtable<EncodeHintType, String?>()
            // A null or empty hint string is left out of the table, so ZXing falls back to its own
            // default for that setting.
            if (!TextUtils.isEmpty(characterSet)) hints[EncodeHintType.CHARACTER_SET] =
                characterSet // 字符转码格式设置
            if (!TextUtils.isEmpty(errorCorrectionLevel)) hints[EncodeHintType.ERROR_CORRECTION] =
                errorCorrectionLevel // 容错级别设置
            if (!TextUtils.isEmpty(margin)) hints[EncodeHintType.MARGIN] = margin // 空白边距设置
            /** 3.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象  */
            val bitMatrix: BitMatrix = QRCodeWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                width,
                height,
                hints
            )

            /** 4.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值  */
            val pixels = IntArray(width * height)
            // Pixels are stored row by row: with width 80, module (x=3, y=2) lands at index 2*80+3
            // = 163.
            for (y in 0 until height) {
                for (x in 0 until width) { //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (bitMatrix.get(x, y))
                        pixels[y * width + x] = colorBlack // 黑色色块像素设置
                    else
                        pixels[y * width + x] = colorWhite // 白色色块像素设置
                }
            }
            /** 5.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象  */
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals the width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * Nothing loads here; all content comes from setData.
     */
    override fun initData() {}

    interface OnClick {
        fun click(view: View, view2: View)
    }

}
