/*
 * Shows a full-screen daily fortune dialog: load stores the token and uid, writes the month and
 * day labels, and starts a GET request for the user's fortune. A successful reply must carry a
 * data object holding all fourteen expected keys. That object is then kept in data, its values are
 * written into the views, and the scroll view is shown; any other reply shows a toast. Taps on
 * tv_close, ll_pyq, ll_friends, ll_zone and tv_look pass the tapped view and data to the optional
 * OnClick listener and then dismiss, while iv_back only dismisses. Those click branches read
 * data!!, so when a listener is set they need a successful request first.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.log.HHLog
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

//    今日运势弹窗
class FortuneDialog : ProDialog {
    /**
     * Optional listener; when it is null, taps only dismiss and data is never read.
     */
    private var onClick: OnClick? = null
    /**
     * Null until a reply passes hasFortuneFields; after that it holds the data object from the
     * most recent valid reply.
     */
    var data: JSONObject? = null
    /**
     * Sent unchanged as the Authorization header by getApply; load sets it before the request
     * starts.
     */
    var token = ""
    var uid = ""

    interface OnClick {
        /**
         * data is non-null whenever this runs, because each caller unwraps the field with !!
         * first.
         */
        fun click(view: View?, data: JSONObject)
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_today_fortune
    }

    override fun initWindow() {
        // window!! throws if there is no window; MATCH_PARENT on both sides fills the screen, and
        // CENTER gravity positions the content.
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setOnClickListener(R.id.tv_close)
        setOnClickListener(R.id.ll_pyq)
        setOnClickListener(R.id.ll_friends)
        setOnClickListener(R.id.ll_zone)
        setOnClickListener(R.id.tv_look)
        setOnClickListener(R.id.iv_back)
    }

    override fun initData() {}
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * The fields are set before getApply because the request reads token when it builds its
     * header; a month of "5" shows as "5月".
     */
    fun load(token: String, uid: String, month: String, day: String) {
        this.token = token
        this.uid = uid
        (findViewById<View>(R.id.tv_now_month) as TextView).text = month + "月"
        (findViewById<View>(R.id.tv_now_day) as TextView).text = day
        getApply()
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.iv_back -> dismiss()
            R.id.tv_close -> {
                if (onClick != null) {
                    // data!! throws NullPointerException if a listener is set and no request has
                    // succeeded yet.
                    onClick!!.click(v, data!!)
                }
                dismiss()
            }
            R.id.ll_pyq -> {
                if (onClick != null) {
                    onClick!!.click(v, data!!)
                }
                dismiss()
            }
            R.id.ll_friends -> {
                if (onClick != null) {
                    onClick!!.click(v, data!!)
                }
                dismiss()
            }
            R.id.ll_zone -> {
                if (onClick != null) {
                    onClick!!.click(v, data!!)
                }
                dismiss()
            }
            R.id.tv_look -> {
                if (onClick != null) {
                    onClick!!.click(v, data!!)
                }
                dismiss()
            }
        }
    }

    /**
     * True only when all fourteen keys exist; has() checks that each key is present, not what type
     * of value it holds.
     */
    private fun hasFortuneFields(json: JSONObject): Boolean {
        return listOf(
            "avatar", "nickName", "buddha", "solarCal", "lunarCal", "luckyJewelry",
            "luckyColor", "luckyNum", "luckyDirection", "zodiacImg", "zodiacLabel",
            "moneyTxt", "careerTxt", "loveTxt"
        ).all { json.has(it) }
    }

    /**
     * Can be called again on its own; each call sends the current token and refills the views when
     * the reply is valid.
     */
    fun getApply() {
        val params: HttpParams = HttpParams()
        // The request gets this dialog as its OkGo tag; params is empty, so the GET sends no query
        // parameters.
        OkGo.get<String>(HttpUrls.USER_FORTUNE_URL).tag(this).params(params)
            .headers("Authorization", token).execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    // A body that is not JSON makes this constructor throw JSONException before
                    // any code is checked.
                    val jsonObject: JSONObject = JSONObject(response.body())
                    val code = jsonObject.optInt("code")
                    val msg = jsonObject.optString("msg")
                    HHLog.e("onSuccess: $jsonObject")
                    // 201 and 501 show the server's msg, and 500 shows a fixed text. Any other
                    // code, including a missing one read as 0, is handled as success when data
                    // carries every field.
                    if (code == 201) {
                        showToast(msg)
                        return
                    }
                    if (code == 501) {
                        showToast(msg)
                        return
                    }
                    if (code == 500) {
                        showToast("服务器异常")
                        return
                    }
                    // getString throws when a key is absent, so a missing data object or field
                    // read below is shown as a server error.
                    val result = jsonObject.optJSONObject("data")
                    if (result == null || !hasFortuneFields(result)) {
                        showToast("服务器异常")
                        return
                    }
                    // data is replaced only after validation, so a rejected reply keeps the
                    // previous result, or null.
                    data = result

                    // An empty avatar shows the bundled default head image instead of loading a
                    // URL.
                    if (data!!.getString("avatar") != "") {
                        ImageUtil.getInstance().loadImage(
                            context, findViewById<View>(R.id.iv_user_head) as BGAImageView,
                            data!!.getString("avatar")
                        )
                    } else {
                        (findViewById<View>(R.id.iv_user_head) as BGAImageView).setImageResource(
                            R.drawable.default_head1
                        )
                    }
                    val tv_nickName: TextView = findViewById<View>(R.id.tv_nickName) as TextView
                    tv_nickName.setText(data!!.getString("nickName"))
                    val tv_buddha: TextView = findViewById<View>(R.id.tv_buddha) as TextView
                    // buddha, solarCal and lunarCal get fixed label prefixes, while the lucky-item
                    // fields below are shown with no prefix.
                    tv_buddha.setText("我的本命佛：" + data!!.getString("buddha"))
                    val tv_solar: TextView = findViewById<View>(R.id.tv_solar) as TextView
                    tv_solar.setText("阳历：" + data!!.getString("solarCal"))
                    val tv_lunar: TextView = findViewById<View>(R.id.tv_lunar) as TextView
                    tv_lunar.setText("农历：" + data!!.getString("lunarCal"))
                    val tv_jewelry: TextView = findViewById<View>(R.id.tv_jewelry) as TextView
                    tv_jewelry.setText(data!!.getString("luckyJewelry"))
                    val tv_color: TextView = findViewById<View>(R.id.tv_color) as TextView
                    tv_color.setText(data!!.getString("luckyColor"))
                    val tv_number: TextView = findViewById<View>(R.id.tv_number) as TextView
                    tv_number.setText(data!!.getString("luckyNum"))
                    val tv_direction: TextView = findViewById<View>(R.id.tv_direction) as TextView
                    tv_direction.setText(data!!.getString("luckyDirection"))

                    // zodiacImg is loaded without the empty check that avatar gets.
                    ImageUtil.getInstance().loadImage(
                        context, findViewById<View>(R.id.iv_zodiacImg) as BGAImageView,
                        data!!.getString("zodiacImg")
                    )
                    val tv_zodiac: TextView = findViewById<View>(R.id.tv_zodiac) as TextView
                    tv_zodiac.setText(data!!.getString("zodiacLabel"))

                    val tv_money: TextView = findViewById<View>(R.id.tv_money) as TextView
                    tv_money.setText(data!!.getString("moneyTxt"))
                    val tv_work: TextView = findViewById<View>(R.id.tv_work) as TextView
                    tv_work.setText(data!!.getString("careerTxt"))
                    val tv_love: TextView = findViewById<View>(R.id.tv_love) as TextView
                    tv_love.setText(data!!.getString("loveTxt"))
                    val scroll: NestedScrollView =
                        findViewById<View>(R.id.scroll) as NestedScrollView
                    // Visibility changes only here, at the end of the success path, so every early
                    // return above leaves the scroll view as it was.
                    scroll.visibility = View.VISIBLE
                }

                override fun onError(response: Response<String>) {
                    // Shown for any request that OkGo reports as failed, with no detail taken from
                    // the response.
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    // Runs after both success and error, so the loading indicator is hidden either
                    // way, including after the early returns in onSuccess.
                    hideLoadings()
                }
            })
    }
}
