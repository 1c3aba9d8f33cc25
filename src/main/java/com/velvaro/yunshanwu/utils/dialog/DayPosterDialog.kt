/*
 * Shows a centered, screen-width poster dialog for one day's content. setData takes a JSONObject
 * and fills image and text views from its keys. It encodes shareUrl into a QR code through
 * createQRCodeBitmap, then sizes and blurs a background image once the container has been laid
 * out. The content views are revealed 400 ms later on the main thread. Clicks on the share and
 * close views are routed through onViewClick: share hands the poster's NestedScrollView to the
 * OnClick callback if one is set, and close dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils
import org.json.JSONObject
import java.util.Hashtable

class DayPosterDialog : ProDialog {
    /**
     * Callback for the share click. It stays null unless supplied by the two-argument constructor
     * or setOnClickListener(OnClick), and the ?. call in onViewClick then skips it.
     */
    private var onClick: OnClick? = null
    /**
     * Set by setData and encoded into the QR code; it is empty until setData runs.
     */
    var shareUrl: String = ""

    constructor(context: Context?) : super(context)
    constructor(context: Context?, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    /**
     * Makes the window Apps.pingmuWidth wide and as tall as its content, centered. Inside apply,
     * attributes is the window's own params object, which is written back through the setter so
     * the window applies the change.
     */
    override fun initWindow() {
        window!!.apply {
            val attributes = attributes
            attributes.width = Apps.pingmuWidth
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window!!.attributes = attributes
            window!!.setGravity(Gravity.CENTER)
        }
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_day_share
    }

    override fun initView() {
        // These two ids are exactly the ones matched in onViewClick; the close view's id is taken
        // from the easyphotos library's R class, not this app's.
        setOnClickListener(R.id.iv_share_bottom)
        setOnClickListener(com.huantansheng.easyphotos.R.id.iv_close)
    }

    override fun initData() {

    }

    fun setData(data: JSONObject) {
        // Built from the image host plus a fixed share-page route; it becomes the QR code content
        // further down.
        shareUrl = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=15"
        // Loads the dailyImg URL into the foreground icon. Every getString in this method throws
        // JSONException if its key is absent, which stops the rest of the binding.
        ImageUtil.getInstance().loadImage(
            context,
            findViewById<ImageView>(R.id.ivIcon_poster),
            data.getString("dailyImg")
        )
        // fotoDate arrives in the year/month/day pattern given here; TimeUtils turns it into a
        // time value and then formats it as yyyy.MM.dd for display.
        val string = data.getString("fotoDate")
        val s = TimeUtils.longTimeToString(
            TimeUtils.getStringToDate(string, "yyyy年MM月dd日"),
            "yyyy.MM.dd"
        )

        findViewById<TextView>(R.id.tv_time_poster).setText(s)
        findViewById<TextView>(R.id.tv_week_poster).text =
            data.getString("fotoWeek")
        findViewById<TextView>(R.id.tvYear_poster).text =
            data.getString("fotoGanZhiExact")
        findViewById<TextView>(R.id.tvDate_poster).text =
            data.getString("fotoMD")
        findViewById<TextView>(R.id.tv_content_poster).text =
            data.getString("dailyQuotation")
        //宜
        findViewById<TextView>(R.id.tv_yi_poster).text =
            data.getString("almanacYI")

        //忌
        findViewById<TextView>(R.id.tv_ji_poster).text =
            data.getString("almanacJI")

        //二维码
        findViewById<ImageView>(R.id.image_code_poster).setImageBitmap(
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
        // The background's params are read now but changed only inside the posted runnable. The
        // cast throws ClassCastException if iv_bg_poster's params are not
        // RelativeLayout.LayoutParams.
        val layoutParams =
            findViewById<ImageView>(R.id.iv_bg_poster).layoutParams
        val params = layoutParams as RelativeLayout.LayoutParams
        // post defers this until after the next layout pass, when rl_all_poster has a measured
        // height; read any earlier, that height would still be 0.
        findViewById<RelativeLayout>(R.id.rl_all_poster).post(Runnable {
            // Stretches the background to the full container height so the blurred image covers
            // the whole poster.
            params.height =
                findViewById<RelativeLayout>(R.id.rl_all_poster).height
            findViewById<ImageView>(R.id.iv_bg_poster)
                .setLayoutParams(params)
            // Loads the same dailyImg again, this time through loadBlurImage with 20 as its last
            // argument, into the resized background.
            ImageUtil.getInstance().loadBlurImage(
                context,
                findViewById<ImageView>(R.id.iv_bg_poster),
                data.getString("dailyImg"),
                20
            )
        })
        // Reveals the scroll view and ll_all 400 ms after setData on the main looper, after the
        // layout-dependent work above has been queued.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<NestedScrollView>(R.id.nestedScrollView_poster).visibility =
                View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_all).visibility =
                View.VISIBLE
        }, 400)
    }

    /**
     * Share forwards the clicked view and the poster's NestedScrollView to the callback and leaves
     * the dialog open; close only dismisses.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_share_bottom -> {
                onClick?.click(
                    v,
                    findViewById<NestedScrollView>(R.id.nestedScrollView_poster)
                )
            }
            com.huantansheng.easyphotos.R.id.iv_close -> {
                dismiss()
            }
        }

    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * Receives the share click together with the poster's NestedScrollView.
     */
    interface OnClick {
        fun click(view: View?, scrollView: NestedScrollView?)
    }

    /**
     * @param content              内容
     * @param width                图片宽度，单位为像素
     * @param height               图片高度，单位为像素
     * @param characterSet         字符集
     * @param errorCorrectionLevel 容错率级别，分别有L、M、Q、H
     * @param margin               边框空白区域宽度
     * @param colorBlack           自定义二维码颜色
     * @param colorWhite           自定义二维码背景色
     * @return 二维码位图，宽高为负或生成失败时返回null
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int,
        characterSet: String?, errorCorrectionLevel: String?, margin: String?,
        colorBlack: Int, colorWhite: Int
    ): Bitmap? {
        // 宽和高>=0
        if (width < 0 || height < 0) {
            // Negative sizes return null before any encoding; the 80 x 80 call from setData gets
            // past this check.
            return null
        }
        // Only WriterException is caught below. In that case it prints its stack trace and the
        // method falls through to return null.
        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象  */
            val hints = Hashtable<EncodeHintType, String?>()
            // 字符转码格式设置
            if (!TextUtils.isEmpty(characterSet)) {
                // Null or empty hint strings are skipped, so ZXing uses its own defaults for them;
                // setData passes UTF-8, level L and margin 1.
                hints[EncodeHintType.CHARACTER_SET] = characterSet
            }
            // 容错率设置
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints[EncodeHintType.ERROR_CORRECTION] = errorCorrectionLevel
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hints[EncodeHintType.MARGIN] = margin
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象  */
            val bitMatrix =
                QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值  */
            val pixels = IntArray(width * height)
            // Fills pixels row by row: pixel (x, y) goes to index y * width + x. For example, x =
            // 3, y = 2 at width 80 gives index 163.
            for (y in 0 until height) {
                for (x in 0 until width) {
                    //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (bitMatrix[x, y]) {
                        pixels[y * width + x] = colorBlack //设置自定义二维码颜色
                    } else {
                        pixels[y * width + x] = colorWhite //设置自定义二维码背景色
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象  */
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals width because pixels holds the rows back to back with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }


}
