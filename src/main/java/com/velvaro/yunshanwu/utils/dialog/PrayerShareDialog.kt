/*
 * Shows one set of share content twice: as a visible card and as a second copy whose ids end in
 * _poster. setInfo fills both copies from one JSONObject. It builds the image list from a
 * comma-separated string, draws a QR code for a fixed share URL, and after 500 ms stretches each
 * background image to the height of its container. Tapping iv_poster hands the poster scroll view
 * to the OnClick callback, and iv_close dismisses the dialog. setInfo dereferences mAdapter and
 * mAdapter1 with !!, so initAdapter must already have run through initView.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import org.json.JSONObject
import java.util.Hashtable

/**
 * Describe:祈福分享弹窗
 */
class PrayerShareDialog : ProDialog {

    /**
     * Set again on every setInfo call to the same fixed path under HttpUrls.IP_IMG. Nothing from
     * the data goes into it.
     */
    var shareUrl = ""
    /**
     * Stays null unless set. Taps on iv_poster then do nothing.
     */
    private var onClick: OnClick? = null

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }


    override fun initLayoutId(): Int {
        return R.layout.dialog_prayer_share
    }

    override fun initWindow() {
        // Needs the dialog window to exist. The width is Apps.pingmuWidth, the height wraps the
        // content, and the window is centered.
        val ws = window!!.attributes
        ws.width = Apps.pingmuWidth
        ws.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = ws
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        initAdapter()
        // This is ProDialog's setOnClickListener(Int) overload, which routes clicks to
        // onViewClick. It is a different method from setOnClickListener(OnClick) in this class.
        setOnClickListener(R.id.iv_poster)
        // This id comes from the easyphotos library's R. The close view in the layout must use
        // that id, or onViewClick never matches it.
        setOnClickListener(com.huantansheng.easyphotos.R.id.iv_close)

    }

    override fun initData() {
    }


    var mAdapter: PrayerImageAdapter? = null
    var mAdapter1: PrayerImageAdapter? = null
    /**
     * Both grids have three columns. setInfo gives them the same list, so the card and the poster
     * show the same images.
     */
    fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 3)
        mAdapter = PrayerImageAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter!!

        findViewById<RecyclerView>(R.id.recyclerView_poster).layoutManager =
            GridLayoutManager(context, 3)
        mAdapter1 = PrayerImageAdapter(findViewById(R.id.recyclerView_poster))
        findViewById<RecyclerView>(R.id.recyclerView_poster).adapter = mAdapter1!!
    }

    fun setInfo(data: JSONObject) {
        shareUrl = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=15"

        var logoList = ArrayList<JSONObject>()
        // A comma-separated list. For example, "a.jpg,b.jpg" gives two items, and a string with no
        // comma gives one item. An empty string still gives one item, with an empty logoImg. A
        // trailing comma adds an item with an empty logoImg.
        var imgs = data.getString("prayerFeedbackImgs")
        if (imgs.contains(",")) {
            imgs.split(",").forEach {
                logoList.add(JSONObject().also { model ->
                    model.put("logoImg", it)
                    // Type 2 makes PrayerImageAdapter use its qb_px_134 cell size.
                    model.put("type", 2)
                })
            }
        } else {
            logoList.add(JSONObject().also { model ->
                model.put("logoImg", imgs)
                model.put("type", 2)
            })
        }
        // Draws an 80×80 pixel code with UTF-8, error level "L" and margin "1". A null result
        // makes setImageBitmap clear the image.
        val bitmap: Bitmap? = createQRCodeBitmap(
            shareUrl,
            80,
            80,
            "UTF-8",
            "L",
            "1",
            Color.BLACK,
            Color.WHITE
        )
        findViewById<ImageView>(R.id.image_code_poster).setImageBitmap(bitmap)
        // Both adapters receive the same list instance.
        mAdapter!!.data = logoList
        mAdapter1!!.data = logoList

        // getString throws JSONException if templeName, toPrayer or content is missing.
        findViewById<TextView>(R.id.tv_temple_name).text = data.getString("templeName")
        findViewById<TextView>(R.id.tv_temple_name_poster).text = data.getString("templeName")
        findViewById<TextView>(R.id.tv_nickname).text = data.getString("toPrayer")
        findViewById<TextView>(R.id.tv_nickname_poster).text = data.getString("toPrayer")
        findViewById<TextView>(R.id.tv_content).text = data.getString("content")
        findViewById<TextView>(R.id.tv_content_poster).text = data.getString("content")

        //动态计算背景高度
        var texturelayoutParams= findViewById<ImageView>(R.id.iv_bg12).layoutParams as RelativeLayout.LayoutParams
        // The 500 ms delay lets the filled text and images lay out first. Each post then reads its
        // container's height after the next layout pass. The NestedScrollView is made visible at
        // the end of this block, before the posted runnables run. Each background becomes visible
        // only once its height has been copied.
        Handler(Looper.getMainLooper()).postDelayed({
            // texturelayoutParams was read when setInfo was called. The lambda changes that same
            // object and then assigns it back.
            findViewById<RelativeLayout>(R.id.rl_all12).post {
                texturelayoutParams.height = findViewById<RelativeLayout>(R.id.rl_all12).height
                findViewById<ImageView>(R.id.iv_bg12).layoutParams =texturelayoutParams
                findViewById<ImageView>(R.id.iv_bg12).visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.rl_all).post {
                // Read inside the runnable. This shadows the outer texturelayoutParams.
                var texturelayoutParams= findViewById<ImageView>(R.id.iv_bg).layoutParams as RelativeLayout.LayoutParams
                texturelayoutParams.height = findViewById<RelativeLayout>(R.id.rl_all).height
                findViewById<ImageView>(R.id.iv_bg).layoutParams =texturelayoutParams
                findViewById<ImageView>(R.id.iv_bg).visibility = View.VISIBLE
            }

            var texturelayoutParams1= findViewById<ImageView>(R.id.iv_bg12_poster).layoutParams as RelativeLayout.LayoutParams
            findViewById<RelativeLayout>(R.id.rl_all12_poster).post {
                texturelayoutParams1.height = findViewById<RelativeLayout>(R.id.rl_all12_poster).height
                findViewById<ImageView>(R.id.iv_bg12_poster).layoutParams =texturelayoutParams1
                findViewById<ImageView>(R.id.iv_bg12_poster).visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.rl_all_poster).post {
                var texturelayoutParams2= findViewById<ImageView>(R.id.iv_bg_poster).layoutParams as RelativeLayout.LayoutParams
                texturelayoutParams2.height = findViewById<RelativeLayout>(R.id.rl_all_poster).height
                findViewById<ImageView>(R.id.iv_bg_poster).layoutParams =texturelayoutParams2
                findViewById<ImageView>(R.id.iv_bg_poster).visibility = View.VISIBLE
            }
            findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
        },500)

    }


    override  fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_poster -> {
                if (onClick != null)
                    // Passes the poster copy, nestedScrollView_poster, not the clicked view's own
                    // container. The caller gets the poster content to work with.
                    onClick!!.click(v, findViewById(R.id.nestedScrollView_poster))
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
     * Builds a QR bitmap in four steps: hints, bit matrix, pixel array, bitmap. Negative sizes
     * return null at once. A WriterException is logged and gives null. Any other exception thrown
     * here goes on to the caller.
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int,
        character_set: String?, error_correction: String?, margin: String?,
        color_black: Int, color_white: Int
    ): Bitmap? {
        /** 1.设置二维码相关配置  */
        var bitmap: Bitmap? = null
        if (width < 0 || height < 0) {
            return null
        }
        try {
            // A null or empty character set, error level or margin leaves that hint out, and zxing
            // falls back to its default for it.
            val hints = Hashtable<EncodeHintType, String>()
            if (!TextUtils.isEmpty(character_set)) {
                hints[EncodeHintType.CHARACTER_SET] = character_set.toString()
            }
            // 容错级别
            if (!TextUtils.isEmpty(error_correction)) {
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction.toString()
            }
            // 设置空白边距的宽度
            if (!TextUtils.isEmpty(margin)) {
                hints[EncodeHintType.MARGIN] = margin.toString()
            }

            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象  */
            val bitMatrix: BitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值  */
            val pixels = IntArray(width * height)
            // Pixels are stored row by row at y * width + x. With width 80, the point x=3, y=2
            // lands at index 163.
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix[x, y]) { //判断是否需要黑点
                        pixels[y * width + x] = color_black
                    } else {
                        pixels[y * width + x] = color_white
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象  */
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals width, so each row of the array fills one full bitmap row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return bitmap
    }
    interface OnClick {
        fun click(view: View?, v: NestedScrollView)
    }


}
