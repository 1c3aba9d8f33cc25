/*
 * A booking form for one ritual time slot. initView reads the item JSON, ritmakeId, timesType and
 * day from the intent extras, then shows the title, logo, price and a morning or afternoon label.
 * A tap on submit is accepted at most once per 2000 ms. It also needs non-empty name, phone and
 * head-count fields before POSTing them with the slot data to ADD_MARK_ORDER_URL. On code 200, the
 * returned data is used as the order id, OnlineOrderDetailAct is opened with it, and this screen
 * finishes.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.os.Bundle

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.ui.OnlineOrderDetailAct
import com.velvaro.yunshanwu.utils.ImageUtil
import kotlinx.android.synthetic.main.act_submit_online.*

import org.json.JSONObject

class SubmitOnlineAct : ProAct() {

    /**
     * day is set in initView; userName, phone and num are captured from the inputs each time
     * submit is tapped.
     */
    var day = ""
    var userName = ""
    var phone = ""
    var num = ""
    var amount = ""
    var pray = ""

    override fun getLayoutId(): Int {
        return R.layout.act_submit_online
    }

    override fun initView() {
        setTitle("个人法事预约")

        // The item extra must be a JSON object string: !! throws when it is absent, and JSONObject
        // throws JSONException when it is malformed.
        var item: JSONObject = JSONObject(intent.extras!!.getString("item")!!)
        ritmakeId = intent.extras!!.getInt("ritmakeId")
        timesType = intent.extras!!.getInt("timesType")
        day = "${intent.extras!!.getString("day")}"

        tv_title.setText("${item.getString("title")}")
        ImageUtil.getInstance()
            .loadImage(this, iv_icon, "${item.getString("logoImg")}")
        tv_price.setText("￥${item.getString("price")}")

        // timesType 1 shows the morning slot; any other value, including 0 from a missing extra,
        // shows the afternoon slot.
        if(timesType==1) {
            tv_time.setText("${day.toString()}\n上午（08:00-12:00）")
        }else{
            tv_time.setText("${day.toString()}\n下午（14:00-18:00）")
        }
    }



    override fun initData() {

    }

    private var lastClickTime: Long = 0
    private val MIN_DELAY_TIME = 2000

    /**
     * A getter with a side effect: an accepted tap returns false and stamps the time, and a
     * rejected tap leaves the stamp alone. Accepted at 10000 ms, a tap at 11500 is rejected, while
     * one at 12000 passes.
     */
    val isFastClick: Boolean
        get() {
            var flag = true
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - lastClickTime >= MIN_DELAY_TIME) {
                lastClickTime = currentClickTime
                flag = false
            }
            return flag
        }

    override fun initListener() {

        tv_submit.setOnClickListener {
            if(!isFastClick) {
                // The throttle has already used this tap, so retrying within 2 s after a
                // validation toast is ignored. The checks reject only empty text, so
                // whitespace-only input passes.
                userName = "${et_userName.text}"
                phone = "${et_phone.text}"
                num = "${et_num.text}"

                if (userName == "") {
                    showToast("请输入姓名")
                    return@setOnClickListener
                }

                if (phone == "") {
                    showToast("请输入联系方式")
                    return@setOnClickListener
                }

                if (num == "") {
                    showToast("请输入参加人数")
                    return@setOnClickListener
                }

                loadSubmitInfoAction()
            }

        }
    }

    /**
     * These accessors re-read the extras on every call; the Int ones give 0 and the String ones
     * the text "null" when the key is missing.
     */
    fun getId(): Int {
        return intent.extras!!.getInt("id")
    }

    fun getFormId(): String {
        return "${intent.extras!!.getString("formId")}"
    }

    fun getRitualId(): Int {
        return intent.extras!!.getInt("ritualId")
    }

    fun getName(): String {
        return "${intent.extras!!.getString("name")}"
    }

    private fun getNum_2(): Int {
        return intent.extras!!.getInt("num")
    }

    fun getPrice(): String {
        return "${intent.extras!!.getString("price")}"
    }

    var ritmakeId = 0
    var timesType = 0

    private fun loadSubmitInfoAction() {
        // num goes out as the raw input string, while ritmakeId and timesType go out as Ints.
        val httpParams = HashMap<String, Any>()
        httpParams.put("day", day)
        httpParams.put("num", num)
        httpParams.put("phone", phone)
        httpParams.put("ritmakeId", ritmakeId)
        httpParams.put("timesType", timesType)
        httpParams.put("userName", userName)
        onPostRequest2JsonAction(HttpUrls.ADD_MARK_ORDER_URL, httpParams, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                var code = resObj!!.optInt("code")
                if (code == 200) {
                    // optInt yields 0 when data is missing or not numeric, and that 0 is still
                    // passed on as the order id.
                    var orderId = resObj.optInt("data")

                    var bundle = Bundle()
                    bundle.putInt("id", orderId)
                    onIntent(OnlineOrderDetailAct::class.java, bundle)
                    // Finishing here means Back from the detail screen does not return to the
                    // filled form.
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }

}
