/*
 * Runs the first step of sign-up: it collects a name, ID number, phone, SMS code, birthday with
 * solar or lunar type, sex and zodiac, and checks the SMS code with the server before moving on.
 * Tapping "get code" sends a request, and on a 200 reply it starts a 60-second countdown that
 * TimingThread drives through onLoading. Tapping next validates the fields, builds a JSON object
 * from them and calls the code-check request. Only a 200 reply passes that JSON as a string to
 * RegisterTwoAct and closes this screen. The birthday picker is built on first use and kept in a
 * field, and its layout buttons switch birthType and the lunar mode.
 */
package com.velvaro.yunshanwu.ui.login

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.log.HHLog
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.ListDialog
import com.velvaro.yunshanwu.weight.NoEmojiEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * Acts as the TimingThread listener so that the countdown ticks arrive in onLoading.
 */
class RegisterOneAct : ProAct(), TimingThread.ITimingThreadListener {

    private var timingThread: TimingThread? = null
    /**
     * Seconds left in the resend countdown; onStartLoading sets it to 60 before each run.
     */
    private var mEndTime = 60

    /**
     * 0 labels the birthday as solar (阳历) and 1 as lunar (阴历); it is sent to the next step as
     * birthType.
     */
    var birthType = 0
    var mBirthdayDialog :TimePickerView? = null
    /**
     * Rebuilt on each valid next-tap and forwarded only after the code check succeeds.
     */
    var json :JSONObject = JSONObject()

    var phone = ""
    var idcNo = ""
    val sexList = ArrayList<TypeBean>()
    val zodiacList = ArrayList<TypeBean>()
    /**
     * Defaults to 1, the id of the first sex entry, so sex needs no "not chosen" check.
     */
    var sex = 1
    /**
     * Zodiac ids run from 1 to 12, so 0 means none has been picked yet.
     */
    var zodiac = 0
    /**
     * Stays empty until the picker callback fills it as yyyy-MM-dd, which is what the birthday
     * check tests.
     */
    var mBirthday = ""
    var code = ""

    override fun initView() {
        setTitle("")
        setToolBarVisible(false)
        statusLan()
    }

    override fun initListener() {
        findViewById<AppCompatTextView>(R.id.bt_next).setOnClickListener {
            val userName = findViewById<NoEmojiEditText>(R.id.et_real_name).text.toString()
            idcNo = findViewById<NoEmojiEditText>(R.id.et_idCard).text.toString()
            phone = findViewById<NoEmojiEditText>(R.id.et_mobile).text.toString()
            code = findViewById<NoEmojiEditText>(R.id.et_sms_code).text.toString()

            // Checks run in order (birthday, zodiac, phone, code), and the first failure shows a
            // toast and stops the click.
            if (mBirthday == ""){
                showToast("请选择出生年月")
                return@setOnClickListener
            }
            if (zodiac ==0){
                showToast("请选择生肖")
                return@setOnClickListener
            }
            if (phone ==""){
                showToast("请输入您的电话号码")
                return@setOnClickListener
            }
            if (code ==""){
                showToast("请输入验证码")
                return@setOnClickListener
            }

            // A fresh object is made each time so that values from an earlier tap do not linger.
            json = JSONObject()
            json.put("code", code)
            json.put("phone", phone)
            json.put("idcNo", idcNo)
            json.put("zodiac", zodiac)
            json.put("sex", sex)
            json.put("birthType", birthType)
            json.put("birthDt", mBirthday)
            json.put("userName", userName)

            // The collected values are posted only on a later tap; this request sends just code
            // and phone.
            loadCheckCodeAction()
        }

        // The first tap builds the picker, and initLunarPicker shows it itself; later taps reopen
        // the same instance, which keeps the last calendar type.
        findViewById<NoEmojiEditText>(R.id.et_birthday).setOnClickListener {
            if (mBirthdayDialog ==null){
                initLunarPicker()
            }else{
                mBirthdayDialog!!.show()
            }
        }

        findViewById<NoEmojiEditText>(R.id.et_sex).setOnClickListener {
            val dialog = ListDialog(mContext, object : ListDialog.OnClick {
                override fun click(position: Int, type: TypeBean) {
                    findViewById<NoEmojiEditText>(R.id.et_sex).setText(type.title)
                    // The position the dialog reports indexes sexList, so the id comes from the
                    // list and not from the title text.
                    sex = sexList[position].id
                }
            })
            dialog.show()
            dialog.setTipsTitle("性别")
            dialog.setCurrentPosition(0)
            dialog.setDataList(sexList)
        }

        findViewById<NoEmojiEditText>(R.id.et_zodiac).setOnClickListener {
            val dialog = ListDialog(mContext, object : ListDialog.OnClick {
                override fun click(position: Int, type: TypeBean) {
                    findViewById<NoEmojiEditText>(R.id.et_zodiac).setText(type.title)
                    zodiac = zodiacList[position].id
                }
            })
            dialog.show()
            dialog.setTipsTitle("生肖")
            // Opens with position 3 (兔) highlighted; no zodiac is stored until the user actually
            // picks one.
            dialog.setCurrentPosition(3)
            dialog.setDataList(zodiacList)
        }

        //获取验证码
        findViewById<AppCompatTextView>(R.id.tv_get_code).setOnClickListener {
            // Reads the phone again here, because this tap can come before any next-tap.
            phone = findViewById<NoEmojiEditText>(R.id.et_mobile).text.toString()
            if (phone ==""){
                showToast("请输入手机号")
                return@setOnClickListener
            }
            loadCodeAction()
        }
    }

    override fun initData() {
        sexList.add(TypeBean().apply {
            this.id = 1
            this.title = "男"
        })
        sexList.add(TypeBean().apply {
            this.id = 2
            this.title = "女"
        })

        // Builds 12 entries whose ids run from b + 1, so b = 0 gives id 1 (鼠) and b = 11 gives id
        // 12 (猪).
        for (b in 0..11) {
            zodiacList.add(TypeBean().apply {
                id = b + 1
                when (b) {
                    0 -> title = "鼠"
                    1 -> title = "牛"
                    2 -> title = "虎"
                    3 -> title = "兔"
                    4 -> title = "龙"
                    5 -> title = "蛇"
                    6 -> title = "马"
                    7 -> title = "羊"
                    8 -> title = "猴"
                    9 -> title = "鸡"
                    10 -> title = "狗"
                    11 -> title = "猪"
                }
            })
        }
    }

    /**
     * Formats with SimpleDateFormat and the default locale; initLunarPicker passes "yyyy-MM-dd".
     */
    fun getTime(date: Date,key: String): String {
        return SimpleDateFormat(key).format(date)
    }

    /**
     * 启动定时器
     */
    private fun onStartLoading() {
        // The thread is created once and reused, and each later send restarts it.
        if (null == timingThread) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        mEndTime = 60
        timingThread!!.startThread()
        findViewById<AppCompatTextView>(R.id.tv_get_code).text = String.format(getString(R.string.login_code_endtime), "00:60")
        findViewById<AppCompatTextView>(R.id.tv_get_code).setTextColor(Color.parseColor("#999999"))
        // Stays unclickable until onLoading reaches zero, so a second send cannot start while the
        // countdown runs.
        findViewById<AppCompatTextView>(R.id.tv_get_code).setClickable(false)
    }

    /**
     * 定时器回调方法
     */
    override fun onLoading() {
        HHLog.w("倒计时："+mEndTime)
        var endTimeShow = "00:$mEndTime"
        // Pads single digits, so 7 shows as "00:07" while 60 stays "00:60".
        if (mEndTime < 10) {
            endTimeShow = "00:0$mEndTime"
        }
        findViewById<AppCompatTextView>(R.id.tv_get_code).text = String.format(getString(R.string.login_code_endtime), endTimeShow)
        // When the label has shown "00:00", the button is enabled again and relabeled "重新发送".
        if (mEndTime <= 0) {
            mEndTime = 60
            // The decrement below still runs after this reset and leaves 59, but the next
            // onStartLoading sets 60 again.
            timingThread!!.stopThread() //停止倒计时
            findViewById<AppCompatTextView>(R.id.tv_get_code).setClickable(true)
            findViewById<AppCompatTextView>(R.id.tv_get_code).text = "重新发送"
            findViewById<AppCompatTextView>(R.id.tv_get_code).setTextColor(Color.parseColor("#D2AD78"))
        }
        mEndTime--
    }

    /**
     * Success handling reads jsonObject with !!, so a null body throws; any code other than 200
     * leaves the user on this screen.
     */
    private fun loadCheckCodeAction() {
        val data = HttpParams()
        data.put("code", code)
        data.put("phone", phone)
        onGetRequestAction(HttpUrls.CODE_CHECK_URL, data, object : IRequestCallback {
            override fun onRequestError(response: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                val resCode = jsonObject!!.optInt("code")
                if (resCode == 200) {
                    val bundle = Bundle()
                    bundle.putString("json",json.toString())
                    // The JSON travels as a string under the key "json" and is read by the next
                    // step.
                    onIntent(RegisterTwoAct::class.java,bundle)
                    finish()
                }
            }

        })
    }

    private fun loadCodeAction() {
        // 获取验证码
        val data = HttpParams()
        data.put("smsType", 33)
        data.put("phone", phone)
        onGetRequestAction(HttpUrls.CODE_SEND_URL, data, object : IRequestCallback {
            override fun onRequestError(response: JSONObject?) {

            }

            override fun onRequestFinish() { }

            override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                val code = jsonObject!!.optInt("code")
                // The countdown starts only after the server returns 200, so a failed send leaves
                // the button clickable.
                if (code == 200) {
                    showToast(msg)
                    onStartLoading()

                }
            }

        })
    }

    private fun initLunarPicker() {

        // Opens on today's date.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1900, 1, 23)
        val endDate = Calendar.getInstance()
        endDate[2099, 12] = 31
        //时间选择器
        mBirthdayDialog = TimePickerBuilder(this) { date, v ->
            mBirthday = getTime(date,"yyyy-MM-dd")
            // Chooses the label prefix from birthType at the moment the date is confirmed.
            if (birthType == 0) {
                findViewById<NoEmojiEditText>(R.id.et_birthday).setText("阳历 $mBirthday")
            } else {
                findViewById<NoEmojiEditText>(R.id.et_birthday).setText("阴历 $mBirthday")
            }
        }
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.pickerview_custom_birthday) { v ->
                val tv_finish: TextView = v.findViewById(R.id.tv_finish)
                val iv_cancel: TextView = v.findViewById(R.id.iv_cancel)
                // Sets the label from the current mBirthday first; returnData then passes the
                // chosen date to the builder's callback, which rewrites mBirthday and the label.
                tv_finish.setOnClickListener {
                    if (birthType == 0) {
                        findViewById<NoEmojiEditText>(R.id.et_birthday).setText("阳历 $mBirthday")
                    } else {
                        findViewById<NoEmojiEditText>(R.id.et_birthday).setText("阴历 $mBirthday")
                    }
                    mBirthdayDialog!!.returnData()
                    mBirthdayDialog!!.dismiss()
                }
                // Cancel only dismisses, so mBirthday and the label keep their earlier values.
                iv_cancel.setOnClickListener { mBirthdayDialog!!.dismiss() }
                val text_calendar = v.findViewById<TextView>(R.id.text_calendar)
                val text_lunar_calendar = v.findViewById<TextView>(R.id.text_lunar_calendar)

                // Switching back to solar gives every wheel an equal weight of 1.
                text_calendar.setOnClickListener {
                    birthType = 0
                    text_calendar.setBackgroundResource(R.drawable.base_circle_button_theme)
                    text_lunar_calendar.setBackgroundResource(R.drawable.base_circle_dc_fill)
                    mBirthdayDialog!!.isLunarCalendar = false
                    setTimePickerChildWeight(v, 1f, 1f)
                }
                text_lunar_calendar.setOnClickListener {
                    birthType = 1
                    text_calendar.setBackgroundResource(R.drawable.base_circle_dc_fill)
                    text_lunar_calendar.setBackgroundResource(R.drawable.base_circle_button_theme)
                    mBirthdayDialog!!.isLunarCalendar = true
                    // In lunar mode the month and day wheels shrink to weight 0.6 while the year
                    // stays at 1, which leaves the year wheel more width.
                    setTimePickerChildWeight(v, 1f, 0.6f)
                }
            }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isCenterLabel(false)
            .setDividerColor(ContextCompat.getColor(mContext!!, R.color.line))
            .build()

        // Shows the picker right after building it, so the first tap opens it with no second tap.
        mBirthdayDialog!!.show()
    }



   /**
    * Sets the year wheel's weight and then one shared weight on every later child; each child must
    * use LinearLayout.LayoutParams or the cast throws.
    */
   private fun setTimePickerChildWeight(
        v: View,
        yearWeight: Float,
        weight: Float
    ) {
        val timePicker = v.findViewById<View>(R.id.timepicker) as ViewGroup
        // Relies on the year wheel being the first child of the timepicker view.
        val year = timePicker.getChildAt(0)
        var mLayoutParams = year.layoutParams as LinearLayout.LayoutParams
        mLayoutParams.weight = yearWeight
        year.layoutParams = mLayoutParams
        val childCount = timePicker.childCount
        var i = 1
        // Starts at 1 because index 0, the year wheel, already received yearWeight.
        while (i < childCount) {
            val mChildView = timePicker.getChildAt(i)
            mLayoutParams = mChildView.layoutParams as LinearLayout.LayoutParams
            mLayoutParams.weight = weight
            mChildView.layoutParams = mLayoutParams
            i++
        }
    }

    override fun getLayoutId(): Int = R.layout.login_fragment_register_one

    /**
     * Stops any running countdown before the activity goes away, so no more ticks reach onLoading.
     */
    override fun onDestroy() {
        timingThread?.stopThread()
        super.onDestroy()
    }
}
