/*
 * A ritual booking screen for one temple. On start it loads that temple's ritual types and a tips
 * text. The user picks a type from a list dialog and a start date from a bottom date picker, and
 * the picker also fills in an end date six days later. Submit checks the form and posts the
 * booking as JSON. Text fields are copied into the string fields only on submit, while
 * ritualTypeId and startDate are set by the dialogs. The temple id comes from the intent extras
 * and is used by both requests.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.ListDialog
import com.velvaro.yunshanwu.utils.dialog.TipsSuccessDialog
import com.velvaro.yunshanwu.weight.NoEmojiEditText

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * 法事预约
 */
class MarkRitualAct : ProAct() {
    /**
     * Built on the first tap of the start time and reused after that. The layout callbacks below
     * dereference it; they only run once the picker is shown, which happens after build() has
     * assigned it.
     */
    private var pvStartDateView: TimePickerView? = null
    var startDate: String = ""
    var endDate: String = ""
    var name: String = ""
    var mobile: String = ""
    var num: String = ""
    var remark: String = ""
    /**
     * Zero means no type has been chosen, and submit refuses it. A server type whose id is 0 would
     * therefore never count as chosen.
     */
    var ritualTypeId: Int = 0
    /**
     * setType replaces this list wholesale. It stays empty until the type request succeeds, so
     * opening the dialog earlier shows no entries.
     */
    var typeList = ArrayList<TypeBean>()

    override fun getLayoutId(): Int {
        return R.layout.act_mark_ritual
    }

    override fun initView() {}

    override fun initListener() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            name = findViewById<NoEmojiEditText>(R.id.et_name).text.toString()
            mobile = findViewById<NoEmojiEditText>(R.id.et_mobile).text.toString()
            remark = findViewById<NoEmojiEditText>(R.id.et_remark).text.toString()
            num = findViewById<NoEmojiEditText>(R.id.et_num).text.toString()
            // The checks run in order and only the first failure shows a toast. The phone check
            // tests only a minimum length: 10 characters are rejected, while 11 or more pass.
            if (name == "") {
                showToast("请填写姓名")
            } else if (mobile == "") {
                showToast("请填写手机号")
            } else if (mobile.length < 11) {
                showToast("请填写正确的手机号")
            } else if (num == "") {
                showToast("请填写参加人数")
            } else if (ritualTypeId == 0) {
                showToast("请选择法事类型")
            } else if (startDate == "") {
                showToast("请选择开始时间")
            } else {
                loadInfoAction()
            }
        }
        //法事类型
        findViewById<TextView>(R.id.tv_ritual_type).setOnClickListener {
            val dialog = ListDialog(
                getContexts(), object : ListDialog.OnClick {
                    override fun click(current: Int, obj: TypeBean) {
                        findViewById<TextView>(R.id.tv_ritual_type).text = obj.title
                        // current indexes typeList, which is the same list handed to the dialog,
                        // so the positions match.
                        ritualTypeId = typeList[current].id
                    }
                })
            dialog.show()
            // Title, position and data are applied after show(), so the dialog is filled while it
            // is already open.
            dialog.setTipsTitle("请选择法事类型")
            dialog.setCurrentPosition(0)
            dialog.setDataList(typeList)
        }
        //起始日期
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            if (pvStartDateView == null) {
                showStartDateDialog()
            } else {
                pvStartDateView!!.show()
            }
        }
        findViewById<NoEmojiEditText>(R.id.et_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any count starting with "0" or "." is cleared, so "05" becomes empty. The
                // participant count therefore never has a leading zero or a leading dot.
                if (s!!.startsWith("0") || s.startsWith(".")) {
                    findViewById<NoEmojiEditText>(R.id.et_num).setText("")
                }
            }
        })
        findViewById<NoEmojiEditText>(R.id.et_remark).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val remark = findViewById<NoEmojiEditText>(R.id.et_remark).text.toString()
                val num = remark.length
                // Shows the current remark length against 20, so 7 characters read "7/20". Nothing
                // here stops longer input.
                findViewById<TextView>(R.id.tv_remark_num).text = "$num/20"
            }
        })
    }

    override fun initData() {
        setTitle("个人法事预约")
        getType()
    }

    /**
     * 寺庙id
     */
    fun getId(): Int {
        // extras!! throws if the screen was started without extras. If the "id" key is absent,
        // getInt yields 0.
        return intent.extras!!.getInt("id")
    }

    /**
     * 提交
     */
    private fun loadInfoAction() {
        val mapParams = HashMap<String?, Any?>()
        // Only the picked day is sent, with a fixed end-of-day time appended, giving "yyyy-MM-dd
        // 23:59:59". The computed endDate is not sent.
        mapParams["makeDt"] = "$startDate 23:59:59"
        mapParams["num"] = num
        mapParams["phone"] = mobile
        mapParams["remark"] = remark
        mapParams["userName"] = name
        mapParams["ritualTypeId"] = ritualTypeId
        mapParams["templeId"] = getId()
        onPostRequest2JsonAction(HttpUrls.RITUAL_MARK_URL, mapParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A success dialog appears only when the code is 200. Other codes and request
                // errors show nothing from this callback.
                if (resObj!!.optInt("code") == 200) {
                    val dialog = TipsSuccessDialog(getContexts(), object : TipsSuccessDialog.OnClick {
                            override fun click(v: View?) {
                                // Only the confirm button closes this screen.
                                if (v!!.id == R.id.tv_set_confirm) {
                                    finish()
                                }
                            }
                        })
                    dialog.show()
                    dialog.setTips("感谢师兄对本寺的信任！您的预约已提交成功，具体执行日期等待师父确认，确认后将会与您联系！")
                }
            }

            override fun onRequestError(ret: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * 获取法事类型1
     */
    private fun getType() {
        val mapParams = HttpParams()
        mapParams.put("id", getId())
        onGetRequestAction(HttpUrls.RITUAL_TYPE_URL1, mapParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val `object` = resObj.optJSONObject("data")
                    // The "data" object is required. A 200 response without it throws at this !!.
                    setType(`object`!!)
                }
            }

            override fun onRequestError(ret: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * 设置法事类型
     */
    fun setType(data: JSONObject) {
        // The remark text goes straight into the tips view above the form.
        val content = data.optString("ritualMakeRemark")
        findViewById<TextView>(R.id.tv_tips).text = content
        val array = data.optJSONArray("ritualTypeList")
        typeList = ArrayList()
        // A missing "ritualTypeList" throws here. An empty array leaves typeList empty.
        val size = array!!.length()
        if (size > 0) {
            for (i in 0 until size) {
                val bean = TypeBean()
                // getInt and getString throw JSONException when "id" or "typeName" is missing.
                bean.id = array.optJSONObject(i).getInt("id")
                bean.title = array.optJSONObject(i).getString("typeName")
                typeList.add(bean)
            }
        }
    }

    /**
     * 开始日期Dialog
     */
    private fun showStartDateDialog() {
        // The picker opens on today. Its range runs from today to December 31 of the year given by
        // getNowCurrentYear plus five, so past dates cannot be picked.
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate.set(getNowCurrentYear() + 5, Calendar.DECEMBER, 31)
        pvStartDateView = TimePickerBuilder(getContexts()) { date: Date, v: View? ->
            this.startDate = getTime(date, "yyyy-MM-dd")
            // The end date is derived from the chosen date, not typed by the user.
            this.endDate = getSevendate(date)
            findViewById<TextView>(R.id.tv_start_time).text = this.startDate
            findViewById<TextView>(R.id.tv_end_time).text = this.endDate
        }
            .setDate(startDate)
            .setRangDate(Calendar.getInstance(), endDate)
            .setLayoutRes(R.layout.pickerview_custom_date) { v: View? ->
                val title = v!!.findViewById<View>(R.id.tv_title) as TextView
                title.text = "起始时间"
                val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
                // This custom layout replaces the picker's own buttons, so cancel and confirm are
                // wired by hand.
                tvCancel.setOnClickListener { pvStartDateView!!.dismiss() }
                val tvSubmit = v.findViewById<View>(R.id.tv_submit) as TextView
                tvSubmit.setOnClickListener {
                    // returnData passes the current wheel date to the selection callback above,
                    // which fills both date fields. The picker is then dismissed.
                    pvStartDateView!!.returnData()
                    pvStartDateView!!.dismiss()
                }
            }
            .isDialog(true) //设置为对话框模式
            .setContentTextSize(16)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(ContextCompat.getColor(getContexts(), R.color.theme_color))
            .isAlphaGradient(true)
            .setItemVisibleCount(7)
            .setDividerColor(ContextCompat.getColor(getContexts(), R.color.transparent))
            .build()
        showDateDialog(pvStartDateView!!)
    }

    /**
     * 获取七天周期的结束日期（起始日后第6天）
     */
    fun getSevendate(d: Date?): String {
        val datelist: ArrayList<String> = ArrayList()
        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        calendar.time = d
        // Adding 6 days rolls over month and year. For example, the 28th of a 30-day month gives
        // the 4th of the next month. Start and end together cover seven days inclusive.
        calendar.add(Calendar.DATE, 6)
        val date = sdf.format(calendar.time)
        datelist.add(date)
        return date
    }

    /**
     * key is a SimpleDateFormat pattern. A new formatter is made on each call.
     */
    fun getTime(date: Date, key: String): String {
        val format = SimpleDateFormat(key)
        return format.format(date)
    }

    /**
     * 弹出日期Dialog
     */
    private fun showDateDialog(pvTime: BasePickerView) {
        val mDialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        // Stretches the picker content to full width and pins it to the bottom.
        // dialogContainerLayout!! throws if the picker was not built in dialog mode.
        pvTime.dialogContainerLayout!!.layoutParams = params
        val dialogWindow = mDialog.window
        // The window can be null, in which case the animation, bottom gravity and 0.3 background
        // dim are skipped, but the picker is still shown.
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }
}
