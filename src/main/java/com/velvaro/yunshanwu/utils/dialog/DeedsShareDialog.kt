/*
 * Shows a donation certificate in a centered dialog and, alongside it, a second copy of the same
 * certificate laid out as a poster with a QR code. signAction fetches the certificate by id, then
 * fills both copies from the response's data object, keeps that object in json and sets shareUrl.
 * The background image of each copy is sized to its container only after layout, and the on-screen
 * container is revealed on a short delay. Tapping iv_poster hands the poster's NestedScrollView to
 * the OnClick listener and closes the dialog, while iv_close only closes it.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.Log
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
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.toast.ToastManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils

import java.util.Hashtable

import org.json.JSONObject

class DeedsShareDialog : ProDialog {
    private var onClick: OnClick? = null
    /**
     * Holds the data object from the last successful response; until then it is an empty
     * JSONObject with no keys.
     */
    var json: JSONObject = JSONObject()
    /**
     * Empty until a response with code 200 arrives, then set to the share page path on
     * HttpUrls.IP_IMG, which is also the text encoded in the poster QR code.
     */
    var shareUrl = ""

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_deeds_share
    }

    override fun initWindow() {
        // The window spans Apps.pingmuWidth and wraps its content height; the edited attributes
        // are assigned back so the window applies them.
        val attributes = window!!.attributes
        attributes.width = Apps.pingmuWidth
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initData() {
    }

    override fun initView() {
        // Registers both views with ProDialog so their taps are routed to onViewClick.
        setOnClickListener(R.id.iv_poster)
        setOnClickListener(R.id.iv_close)
    }


    /**
     * Fetches the certificate for id with token as the Authorization header and writes every field
     * into both the on-screen and poster views.
     */
    fun signAction(token: String, id: Int) {
        val params = HttpParams()
        params.put("id", id.toString())
        params.let {
            // tag(this) groups the request under this dialog so OkGo can cancel it by that tag.
            OkGo.get<String>(HttpUrls.DEEDS_CREDENTIALS_URL)
                .tag(this)
                .params(it)
                .headers("Authorization", token)
                .execute(object : BaseCallback() {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: Response<String?>) {
                        // A code of 200 is the only success case; any other code shows the
                        // server's msg as a toast and leaves the views unchanged.
                        val jsonObject = JSONObject(response.body().toString())
                        Log.e("eeee", "捐赠证书: " + response.body().toString())
                        if (jsonObject.getInt("code") == 200) {
                            val data = jsonObject.getJSONObject("data")
                            json = data
                            val sealImg = data.getString("sealImg")
                            findViewById<TextView>(R.id.tv_number).text =
                                data.getString("certNum")
                            // These params are read now but only changed inside the post block
                            // below, once the container has a measured height.
                            val layoutParams =
                                findViewById<ImageView>(R.id.iv_bg).layoutParams as RelativeLayout.LayoutParams
                            val nickName = data.getString("nickName")
                            // The suffix is part of score, so the score span below also covers it.
                            val score = data.getString("score") + "功德分"
                            // The leading three tabs plus the three-character prefix put nickName
                            // at index 6, so for a nickName "Li" the name occupies indices 6 to 8.
                            val spanString = SpannableString("\t\t\t兹证明" + nickName + "通过本基金会捐赠" + score +
                                    "，以无私爱心温暖人心，传递正能量。您的善举将激励更多人参与公益，共建美好世界。感谢您的慷慨与奉献，愿爱心永驻，世界因您而更美好。")
                            // Black and bold are applied over the same range so the name stands
                            // out from the surrounding text's own color.
                            spanString.setSpan(
                                ForegroundColorSpan(Color.BLACK),
                                6,
                                6 + nickName.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spanString.setSpan(
                                TypefaceSpan(Typeface.DEFAULT_BOLD),
                                6,
                                6 + nickName.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // 8 is the length of the fixed text between the name and the score;
                            // with nickName "Li" and score "50功德分" the range runs from 16 to 21.
                            spanString.setSpan(
                                ForegroundColorSpan(Color.BLACK),
                                6 + nickName.length + 8,
                                6 + nickName.length + 8 + score.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spanString.setSpan(
                                TypefaceSpan(Typeface.DEFAULT_BOLD),
                                6 + nickName.length + 8,
                                6 + nickName.length + 8 + score.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            findViewById<TextView>(R.id.tv_content).text = spanString
                            ImageUtil.getInstance()
                                .loadImage(context, findViewById<ImageView>(R.id.iv_zhang), sealImg)
                            var actuator = data.getString("actuator")
                            // Only one break is inserted after the tenth character, so
                            // "ABCDEFGHIJKLM" becomes "ABCDEFGHIJ" and "KLM" on two lines, and
                            // anything of ten characters or fewer is left as is.
                            if (actuator.length > 10) {
                                val substring = actuator.substring(0, 10)
                                val substring2 = actuator.substring(10, actuator.length)
                                actuator = "$substring\n$substring2"
                            }
                            findViewById<TextView>(R.id.tv_jigou).text = actuator
                            var title = data.getString("title")
                            if (title.length > 10) {
                                val substring = title.substring(0, 10)
                                val substring2 = title.substring(10, title.length)
                                title = "$substring\n$substring2"
                            }
                            findViewById<TextView>(R.id.tv_project).text = title
                            findViewById<TextView>(R.id.tv_score).text = data.getString("score") + "分"
                            // createDt is parsed with the server's "yyyy-MM-dd HH:mm:ss" pattern
                            // and reformatted by TimeUtils into the year-month-day form.
                            findViewById<TextView>(R.id.tv_time).text =
                                TimeUtils.longTimeToString(
                                    TimeUtils.getStringToDate(
                                        data.getString("createDt"), "yyyy-MM-dd HH:mm:ss"
                                    ), "yyyy年MM月dd日"
                                )

                            shareUrl = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=15"

                            // The poster copy repeats the same values, including the same spanned
                            // text and the already-wrapped actuator and title, so both copies read
                            // alike.
                            findViewById<TextView>(R.id.tv_number_poster).text =
                                data.getString("certNum")
                            findViewById<TextView>(R.id.tv_content_poster).text = spanString
                            ImageUtil.getInstance()
                                .loadImage(
                                    context,
                                    findViewById<ImageView>(R.id.iv_zhang_poster),
                                    sealImg
                                )

                            findViewById<TextView>(R.id.tv_jigou_poster).text = actuator

                            findViewById<TextView>(R.id.tv_project_poster).text = title

                            findViewById<TextView>(R.id.tv_score_poster).text =
                                data.getString("score") + "分"

                            findViewById<TextView>(R.id.tv_time_poster).text =
                                TimeUtils.longTimeToString(
                                    TimeUtils.getStringToDate(
                                        data.getString("createDt"), "yyyy-MM-dd HH:mm:ss"
                                    ), "yyyy年MM月dd日"
                                )

                            // Encodes shareUrl as an 80 by 80 pixel image with UTF-8, level "L"
                            // and margin "1"; a null result leaves the ImageView without an image.
                            findViewById<ImageView>(R.id.image_code_poster).setImageBitmap(
                                createQRCodeBitmap(
                                    shareUrl, 80, 80, "UTF-8", "L",
                                    "1", Color.BLACK, Color.WHITE
                                )
                            )
                            // The post runs after layout, when rl_all has a real height, so iv_bg
                            // is stretched to cover the whole certificate before certImg loads
                            // into it.
                            findViewById<RelativeLayout>(R.id.rl_all)
                                .post {
                                    layoutParams.height =
                                        findViewById<RelativeLayout>(R.id.rl_all).height
                                    findViewById<ImageView>(R.id.iv_bg)
                                        .layoutParams = (layoutParams)
                                    ImageUtil.getInstance().loadImage(
                                        context,
                                        findViewById<ImageView>(R.id.iv_bg),
                                        data.getString("certImg")
                                    )
                                }
                            // rl_all_bg is made visible 300 ms after the response is handled.
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<RelativeLayout>(R.id.rl_all_bg).visibility = View.VISIBLE
                            }, 300)

                            val layoutParams1 =
                                findViewById<ImageView>(R.id.iv_bg1_poster).layoutParams as RelativeLayout.LayoutParams
                            // Same sizing step for the poster copy, measured against its own
                            // container.
                            findViewById<RelativeLayout>(R.id.rl_all1_poster)
                                .post {
                                    layoutParams1.height =
                                        findViewById<RelativeLayout>(R.id.rl_all1_poster).height
                                    findViewById<ImageView>(R.id.iv_bg1_poster)
                                        .layoutParams = (layoutParams1)
                                    ImageUtil.getInstance().loadImage(
                                        context,
                                        findViewById<ImageView>(R.id.iv_bg1_poster),
                                        data.getString("certImg")
                                    )
                                }

                        } else {
                            ToastManager.makeToast(context, jsonObject.getString("msg"))
                        }
                    }

                    // Failures and completion are ignored, so on error no message is shown and the
                    // views keep whatever they held before.
                    override fun onError(response: Response<String?>) {
                    }

                    override fun onFinish() {
                    }
                })
        }

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }

            R.id.iv_poster -> {
                onClick?.let {
                    // The poster's scroll view is passed, not the on-screen one; with no listener
                    // the callback is skipped but the dialog still closes.
                    val nestedScrollView = findViewById<NestedScrollView>(R.id.nestedScrollView_poster)
                    it.click(v, nestedScrollView)
                }
                dismiss()
            }

        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * Receives the tapped view and the poster's scroll view.
     */
    interface OnClick {
        fun click(view: View?, v: NestedScrollView)
    }

    /**
     * Builds a QR bitmap of widthPix by heightPix, painting set modules color_black and the rest
     * color_white.
     */
    fun createQRCodeBitmap(
        content: String,
        widthPix: Int,
        heightPix: Int,
        character_set: String,
        error_correction_level: String,
        margin: String,
        color_black: Int,
        color_white: Int
    ): Bitmap? {
        try {
            // Negative sizes return null without encoding.
            if (widthPix < 0 || heightPix < 0) {
                return null
            }
            /** 1.设置二维码相关配置  */
            val hst = Hashtable<EncodeHintType, Any?>()
            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                // Each hint is added only when its string is non-empty, so an empty argument
                // leaves ZXing's default in place; values are passed as the given strings.
                hst[EncodeHintType.CHARACTER_SET] = character_set
            }
            // 容错率设置
            if (!TextUtils.isEmpty(error_correction_level)) {
                hst[EncodeHintType.ERROR_CORRECTION] = error_correction_level
            }

            if (!TextUtils.isEmpty(margin)) {
                hst[EncodeHintType.MARGIN] = margin
            }

            /** 2.将配置参数传入到 QRCodeWriter 的encode方法生成 BitMatrix(位矩阵)对象  */
            val qrCodeWriter = QRCodeWriter()
            val matrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst)
            /** 3.创建像素数组,并根据 BitMatrix(位矩阵)对象为数组元素赋颜色值  */
            val pixels = IntArray(widthPix * heightPix)
            // Pixels are stored row-major, so for width 80 the point x=3, y=2 lands at index
            // 2*80+3 = 163.
            var y = 0
            while (y < heightPix) {
                for (x in 0 until widthPix) {
                    //bitMatrix.get(x,y)方法返回true是黑色色块，false是白色色块
                    if (matrix[x, y]) {
                        pixels[y * widthPix + x] = color_black //黑色色块像素设置
                    } else {
                        pixels[y * widthPix + x] = color_white
                    }
                }
                y++
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象  */
            val bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
            // The stride of widthPix matches the row-major layout filled above.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
            return bitmap
        } catch (e: WriterException) {
            // Encoding failure is logged and the method falls through to return null.
            e.printStackTrace()
        }
        return null
    }

}
