/*
 * Fills a full-screen poster dialog from a JSON object, draws a QR code for a share link, and
 * passes button taps to one optional callback. initLayoutId names the layout, initWindow sizes the
 * window and initView prepares the rating bars and the clickable ids. load then reads the data
 * into those views, so it expects the layout's views to be present. The only mutable state is the
 * onClick callback. onViewClick hands the tapped view and the poster's scroll view to that
 * callback before it dismisses.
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
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.weight.StarRatingBar

import java.util.Hashtable

import org.json.JSONException
import org.json.JSONObject

class FortunePosterDialog : ProDialog {
    /**
     * Set by the two-argument constructor or by setOnClickListener. While it is null, the share,
     * save and confirm taps only dismiss the dialog.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    /**
     * The receiver tells which button was tapped by the view's id. It gets the NestedScrollView
     * that holds the poster content.
     */
    interface OnClick {
        fun click(view: View?, scroll: NestedScrollView)
    }


    /**
     * Replaces any callback given to the constructor. The Int overload called in initView is a
     * different method.
     */
    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    /**
     * Match-parent in both directions with centre gravity makes the dialog cover the whole window.
     * The window!! calls throw if the dialog has no window.
     */
    override fun initWindow() {
        val lp = window!!.attributes
        lp.width =  ViewGroup.LayoutParams.MATCH_PARENT//宽高可设置具体大小
        lp.height =  ViewGroup.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.CENTER)

    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * Clicks are turned off on the three rating bars, which only display the values set in load.
     * The ids registered here are the ones onViewClick handles.
     */
    override fun initView() {
        findViewById<StarRatingBar>(R.id.star).isClickable =false
        findViewById<StarRatingBar>(R.id.star1).isClickable =false
        findViewById<StarRatingBar>(R.id.star2).isClickable =false
        setOnClickListener(R.id.btn_ok)
        setOnClickListener(R.id.ll_pyq)
        setOnClickListener(R.id.ll_friends)
        setOnClickListener(R.id.ll_zone)
        setOnClickListener(R.id.share_down)
        setOnClickListener(com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel)
        setOnClickListener(R.id.iv_back)

    }
    /**
     * Every field is read with getString or getInt, so a missing or mistyped key throws
     * JSONException. Views filled before that key keep their new values, and the later ones stay
     * unchanged.
     */
    @Throws(JSONException::class)
    fun load(data: JSONObject, shareUrl: String) {
        // An empty avatar string shows the bundled default head instead of a remote load.
        if (data.getString("avatar") != "" ) {
            ImageUtil.getInstance().loadImage(context, findViewById<BGAImageView>(R.id.iv_user_head) as ImageView, data.getString("avatar"))
        } else {
            findViewById<BGAImageView>(R.id.iv_user_head).setImageResource(R.drawable.default_head1)
        }
        findViewById<TextView>(R.id.tv_nickName).text =data.getString("nickName")
        findViewById<TextView>(R.id.tv_buddha).text ="我的本命佛："+data.getString("buddha")
        findViewById<TextView>(R.id.tv_solar).text ="阳历："+data.getString("solarCal")
        findViewById<TextView>(R.id.tv_lunar).text ="农历："+data.getString("lunarCal")
        findViewById<TextView>(R.id.tv_jewelry).text =data.getString("luckyJewelry")
        findViewById<TextView>(R.id.tv_color).text =data.getString("luckyColor")
        findViewById<TextView>(R.id.tv_number).text =data.getString("luckyNum")
        findViewById<TextView>(R.id.tv_direction).text =data.getString("luckyDirection")
        findViewById<StarRatingBar>(R.id.star).setStar(data.getInt("moneyStar"))
        findViewById<StarRatingBar>(R.id.star1).setStar(data.getInt("careerStar"))
        findViewById<StarRatingBar>(R.id.star2).setStar(data.getInt("loveStar"))
        ImageUtil.getInstance().loadImage(context!!, findViewById<BGAImageView>(R.id.iv_zodiacImg) as ImageView,data.getString("zodiacImg") )

        findViewById<TextView>(R.id.tv_zodiac).text=data.getString("zodiacLabel")
        findViewById<TextView>(R.id.tv_money).text=data.getString("moneyTxt")
        findViewById<TextView>(R.id.tv_work).text=data.getString("careerTxt")
        findViewById<TextView>(R.id.tv_love).text=data.getString("loveTxt")
        // Shown only after every text and star field is filled, so an exception above leaves its
        // visibility as it was.
        findViewById<NestedScrollView>(R.id.scroll).visibility = View.VISIBLE
        // The QR code is 130 by 130 pixels, with UTF-8 text, error correction level L and a margin
        // of 1. If encoding fails the helper returns null, and setImageBitmap(null) leaves the
        // view without an image.
        findViewById<ImageView>(R.id.image_code).setImageBitmap(createQRCodeBitmap(shareUrl, 130, 130, "UTF-8", "L", "1", Color.BLACK, Color.WHITE))
    }
    override fun initData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_fortune_poster
    }

    /**
     * Back and cancel only dismiss. The save, confirm and three share buttons call the callback
     * first, while the dialog is still showing, and then dismiss.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {//                点击X
                dismiss()
            }
            R.id.share_down -> {//               保存到手机
                    if (onClick != null) {
                        onClick!!.click(v,findViewById<NestedScrollView>(R.id.scroll))
                    }
                    dismiss()
                }
            com.tencent.qcloud.tuikit.tuichat.R.id.tv_cancel -> {

                dismiss()
            }
            R.id.btn_ok -> {
                if (onClick != null) {
                        onClick!!.click(v,findViewById<NestedScrollView>(R.id.scroll))
                    }
                    dismiss()
                }
            R.id.ll_friends -> {//                好友
                if (onClick != null) {
                        onClick!!.click(v,findViewById<NestedScrollView>(R.id.scroll))
                    }
                    dismiss()
                }
            R.id.ll_pyq -> {//                朋友圈
                if (onClick != null) {
                        onClick!!.click(v,findViewById<NestedScrollView>(R.id.scroll))
                    }
                    dismiss()
                }
            R.id.ll_zone -> {//                qq空间
                if (onClick != null) {
                        onClick!!.click(v,findViewById<NestedScrollView>(R.id.scroll))
                    }
                    dismiss()
                }
        }
    }
    /**
     * Any empty hint string is simply left out of the hint table, so the encoder uses its own
     * default for that setting.
     */
    private fun createQRCodeBitmap(content: String, width: Int, height: Int, characterSet: String, errorCorrectionLevel: String, margin: String, colorBlack: Int, colorWhite: Int): Bitmap? {
        var mbitmap: Bitmap? = null
        /** 1.参数合法性判断  */
        if (width < 0 || height < 0) { //宽和高都需要>=0
            return null
        }
        try {
            /** 2.设置二维码相关配置  */
            val hst = Hashtable<EncodeHintType, Any>()
            //字符转码格式设置
            if (!TextUtils.isEmpty(characterSet)) {
                hst[EncodeHintType.CHARACTER_SET] = characterSet
            }
            //容错率设置
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hst[EncodeHintType.ERROR_CORRECTION] = errorCorrectionLevel

            }
            //空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hst[EncodeHintType.MARGIN] = margin
            }
            /** 3.生成二维码  */
            val bitMatrix = QRCodeWriter().encode(content,BarcodeFormat.QR_CODE,width, height, hst)
            /** 4.设置二维码颜色  */
            val pixels = IntArray(width * height)
            // Pixels are stored row by row, and the matrix is read as (column j, row i). For width
            // 130, row 2 and column 5 land at index 2*130+5 = 265. The loop reads only the
            // requested width by height area.
            for (i in 0 until height) {
                for (j in 0 until width) {
                    //设置像素点颜色
                    if (bitMatrix[j, i]) {
                        //黑点
                        pixels[i * width + j] = colorBlack
                    } else {
                        //白点
                        pixels[i * width + j] = colorWhite
                    }
                }
            }
            /** 5.创建Bitmap对象  */
            mbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals width because the array is packed with no padding between rows.
            mbitmap.setPixels(pixels, 0, width, 0, 0, width, height)

        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return mbitmap
    }
}
