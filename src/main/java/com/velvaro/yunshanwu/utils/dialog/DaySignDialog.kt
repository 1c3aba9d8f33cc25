/*
 * Shows a centered, screen-width daily sign dialog whose content comes from the server. signAction
 * posts to SIGN_TODAY_URL with the caller's token. On a 200 code it stores the data object in
 * json, fills the views, sizes a blurred background after layout and reveals the content 300 ms
 * later. Any other code shows the server's msg as a toast instead. Clicking iv_poster hands json
 * to the OnClick callback and dismisses the dialog, and the close view only dismisses. Because
 * json starts as an empty object, a poster click before a successful response passes an empty
 * object.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.toast.ToastManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils
import org.json.JSONObject
import java.util.HashMap
import java.util.Hashtable

class DaySignDialog : ProDialog {
    private var onClick: OnClick? = null
    /**
     * Holds the data object of the last successful signAction response. It is replaced as a whole,
     * never merged.
     */
    var   json: JSONObject = JSONObject()
      var shareUrl: String = ""
    constructor(context: Context?) : super(context)
    constructor(context: Context?, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    /**
     * Same sizing as the poster dialog: width from Apps.pingmuWidth, wrap-content height,
     * centered.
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
        return R.layout.dialog_day_sign
    }

    override fun initView() {
        // iv_poster and the easyphotos close id are the two ids handled in onViewClick.
        setOnClickListener(R.id.iv_poster)
        setOnClickListener(com.huantansheng.easyphotos.R.id.iv_close)
    }

    override fun initData() {

    }

    /**
     * The result arrives asynchronously in the callback, and findViewById there reads views from
     * this dialog's inflated layout.
     */
    public fun signAction(token: String) {

        // The body parameters are empty; the request carries only the Authorization header, with
        // token sent exactly as given and no prefix added.
        val params: MutableMap<String, String> = HashMap()
        // tag(this) marks the request with this dialog, which OkGo can use to cancel it by tag.
        OkGo.post<String>(HttpUrls.SIGN_TODAY_URL)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    Log.e("eeee", "查看日签: " + response.body())
                    // The body must be a JSON object with an integer code. The JSONObject
                    // constructor and getInt throw JSONException otherwise, and nothing in this
                    // callback catches it.
                    val json1 = JSONObject(response.body().toString())
                    // Only code 200 binds the views; every other code goes to the toast branch.
                    if (json1.getInt("code") == 200) {
                        val jSONObject = json1.getJSONObject("data")
                        // json is stored before any binding, so it is already updated even if a
                        // later getString throws on a missing key.
                        json = jSONObject
                        ImageUtil.getInstance().loadImage(
                            context, findViewById<ImageView>(R.id.ivIcon),
                            jSONObject.getString("dailyImg")
                        )
                        // score is read as a string and shown as it is.
                        findViewById<TextView>(R.id.tv_score).setText(
                            jSONObject.getString("score")
                        )
                        // fotoDate is converted by TimeUtils from the year/month/day pattern into
                        // yyyy.MM.dd.
                        val string = jSONObject.getString("fotoDate")
                        val s = TimeUtils.longTimeToString(
                            TimeUtils.getStringToDate(string, "yyyy年MM月dd日"),
                            "yyyy.MM.dd"
                        )

                        findViewById<TextView>(R.id.tv_time).setText(s)
                        findViewById<TextView>(R.id.tv_week).text =
                            jSONObject.getString("fotoWeek")
                        findViewById<TextView>(R.id.tvYear).text =
                            jSONObject.getString("fotoGanZhiExact")
                        findViewById<TextView>(R.id.tvDate).text =
                            jSONObject.getString("fotoMD")
                        findViewById<TextView>(R.id.tv_content).text =
                            jSONObject.getString("dailyQuotation")
                        //宜
                        findViewById<TextView>(R.id.tv_yi).text =
                            jSONObject.getString("almanacYI")

                        //忌
                        findViewById<TextView>(R.id.tv_ji).text =
                            jSONObject.getString("almanacJI")

                        val layoutParams =
                            findViewById<ImageView>(R.id.iv_bg).getLayoutParams()
                        // The cast throws ClassCastException if iv_bg's params are not
                        // RelativeLayout.LayoutParams.
                        val params: RelativeLayout.LayoutParams =
                            layoutParams as RelativeLayout.LayoutParams
                        // Posting waits until rl_all has been laid out, so the height copied to
                        // the background is its real height rather than 0.
                        findViewById<RelativeLayout>(R.id.rl_all).post(Runnable {//将背景图的高设置为父布局的高
                            params.height =
                                findViewById<RelativeLayout>(R.id.rl_all).height
                            //将修改好的宽高布局参数设置给可变的控件
                            findViewById<ImageView>(R.id.iv_bg).setLayoutParams(params)
                            // The blurred copy of dailyImg loads only after the resize, so it
                            // fills the full height.
                            ImageUtil.getInstance().loadBlurImage(
                                context,
                                findViewById<ImageView>(R.id.iv_bg),
                                jSONObject.getString("dailyImg"),
                                20
                            )
                        })
                        // 300 ms after the response, ll_all and the scroll view are set visible on
                        // the main looper.
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<LinearLayout>(R.id.ll_all).visibility = View.VISIBLE
                            findViewById<NestedScrollView>(R.id.nestedScrollView).visibility =
                                View.VISIBLE
                        }, 300)
                    } else {
                        // Error responses must also carry msg, since getString throws if it is
                        // absent.
                        ToastManager.makeToast(context, json1.getString("msg"))
                    }
                }

                // Request failures end here with no action, so the views and json keep their
                // previous state.
                override fun onError(response: Response<String>) {

                }

                override fun onFinish() {

                }
            })
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_poster -> {

                // The callback gets json as it stands at the moment of the click; the dialog then
                // dismisses whether or not a callback is set.
                onClick?.click(
                    v, json)
                dismiss()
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
     * Receives the clicked view and the stored data object.
     */
    interface OnClick {
        fun click(view: View?, json: JSONObject)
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
            // Negative sizes return null at once.
            return null
        }
        // Only WriterException is handled here; any other exception propagates to the caller.
        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象  */
            val hints = Hashtable<EncodeHintType, String?>()
            // 字符转码格式设置
            if (!TextUtils.isEmpty(characterSet)) {
                // Empty or null settings are left out, so ZXing falls back to its defaults for
                // them.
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
            // Each matrix cell maps to index y * width + x; at width 80, the cell x = 10, y = 1 is
            // index 90.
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
            // Offset 0 and a stride of width match the gap-free row layout of pixels.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        // Reached only after a WriterException has been caught.
        return null
    }


}
