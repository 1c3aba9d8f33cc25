/*
 * Bottom-anchored filter dialog that lets the user either tap one of four preset range chips or
 * pick a custom start and end day, then hands the choice to a callback. Chip taps and date-field
 * taps both go through setRefreshView, which repaints the chips and records dtType. The date
 * pickers are built on first tap and write the picked day into the Date fields, the yyyy-MM-dd
 * strings and the text views. Confirming with tv_next checks custom dates only while isChoose is
 * set, packs startDate, endDate and dtType into a JSONObject for OnClick, and dismisses. The view
 * fields are filled in initView, so setMonth and setRefreshView must not run before it.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProDialog

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * 筛选弹窗
 */

class ScreenDialog : ProDialog {
    var pvStartDateView: TimePickerView? = null // 自定义控件
    var pvEndDateView: TimePickerView? = null // 自定义控件
    var mTextStartDate: TextView? = null
    var mTextEndDate: TextView? = null
    var tv_nearly_three_day: TextView? = null
    var tv_nearly_seven_day: TextView? = null
    var tv_this_month: TextView? = null
    var tv_next_month: TextView? = null
    var tv_next: TextView? = null
    var tv_refresh: TextView? = null
    /**
     * Filled only by the start picker's callback as yyyy-MM-dd; a preset choice or tv_refresh sets
     * it back to empty, and it is sent unchanged in the confirm JSON.
     */
    var startDate = "" //开始日期
    var endDate = "" //结束日期
    /**
     * 0 means no preset (custom dates or nothing chosen), 1 to 4 are the chips as mapped in
     * setRefreshView; sent as dtType in the confirm JSON.
     */
    var dtType = 0
    /**
     * Set to true only after a date field is tapped; it switches on the start/end checks in
     * onViewClick, and every setRefreshView call turns it off again.
     */
    var isChoose = false //是否选择日期

    /**
     * Kept alongside the strings so the two picks can be checked on confirm; null until a picker's
     * finish button returns a date.
     */
    var mEndDate: Date? = null // Dialog中选择的
    var mStartDate: Date? = null // Dialog中选择的
    private var onClick: OnClick? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, click: OnClick?) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }

    /**
     * Selects the this-month chip from outside, the same as tapping it; needs initView to have
     * run, because it dereferences the views with !!.
     */
    fun setMonth() {
        setRefreshView(3)
        mTextStartDate!!.text = ""
        mTextEndDate!!.text = ""
    }

    /**
     * Makes the dialog window span the screen width, size to its content height and sit at the
     * bottom edge.
     */
    override fun initWindow() {
        val winParams = window!!.attributes
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT
        winParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = winParams
        window!!.setGravity(Gravity.BOTTOM)
    }

    /**
     * Re-declared public with no change in behaviour; it only calls super.
     */
    public override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        // The three action ids are wired through the inherited id-based setOnClickListener and
        // handled in onViewClick, while the chips and date fields below get their own lambdas.
        setOnClickListener(R.id.tv_refresh)
        setOnClickListener(R.id.tv_next)
        setOnClickListener(R.id.tv_cancel)
        mTextStartDate = findViewById<View>(R.id.mTextStartDate) as TextView
        mTextEndDate = findViewById<View>(R.id.mTextEndDate) as TextView
        tv_next = findViewById<View>(R.id.tv_next) as TextView
        tv_refresh = findViewById<View>(R.id.tv_refresh) as TextView
        tv_nearly_seven_day = findViewById<View>(R.id.tv_nearly_seven_day) as TextView
        tv_nearly_three_day = findViewById<View>(R.id.tv_nearly_three_day) as TextView
        tv_this_month = findViewById<View>(R.id.tv_this_month) as TextView
        tv_next_month = findViewById<View>(R.id.tv_next_month) as TextView
        // Each chip picks its preset and blanks both date fields, since setRefreshView has already
        // cleared the stored custom dates.
        tv_nearly_three_day!!.setOnClickListener {
            setRefreshView(1)
            mTextStartDate!!.text = ""
            mTextEndDate!!.text = ""
        }
        tv_nearly_seven_day!!.setOnClickListener {
            setRefreshView(2)
            mTextStartDate!!.text = ""
            mTextEndDate!!.text = ""
        }
        tv_this_month!!.setOnClickListener {
            setRefreshView(3)
            mTextStartDate!!.text = ""
            mTextEndDate!!.text = ""
        }
        tv_next_month!!.setOnClickListener {
            setRefreshView(4)
            mTextStartDate!!.text = ""
            mTextEndDate!!.text = ""
        }
        // 时间选择器
        // 开始时间
        mTextStartDate!!.setOnClickListener {
            // isChoose must be set after this call, because setRefreshView resets it to false.
            setRefreshView(0)
            isChoose = true
            // The picker is built on the first tap and reused after that.
            if (pvStartDateView == null) showStartDateDialog2() else pvStartDateView!!.show()
        }
        // 结束时间
        mTextEndDate!!.setOnClickListener {
            setRefreshView(0)
            isChoose = true
            if (pvEndDateView == null) showEndDateDialog2() else pvEndDateView!!.show()
        }
    }


    override fun onViewClick(v: View) {
        val id = v.id
        // Reset clears both dates, returns to dtType 0 and greys every chip, leaving nothing
        // selected; the dialog stays open.
        if (id == R.id.tv_refresh) {
            isChoose = false
            endDate = ""
            startDate = ""
            mStartDate = null
            mEndDate = null
            dtType = 0
            mTextStartDate!!.text = ""
            mTextEndDate!!.text = ""
            setRefreshView(0)
        } else if (id == R.id.tv_next) {
            // The checks run only in custom-date mode; with a preset or nothing chosen, the JSON
            // goes out with empty date strings.
            if (isChoose) {
                if (mStartDate == null) {
                    Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show()
                    return
                }
                if (mEndDate == null) {
                    Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show()
                    return
                }
                // The yyyy-MM-dd days are compared, so the same day passes whatever its time of
                // day; only an end day before the start day is rejected.
                if (mStartDate != mEndDate && getTime(mEndDate!!, "yyyy-MM-dd") < getTime(mStartDate!!, "yyyy-MM-dd")) {
                    Toast.makeText(context, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // The keys are startDate, endDate (yyyy-MM-dd or empty) and dtType (0 to 4); the
            // dialog closes even when no listener is set.
            val json = JSONObject()
            json.put("startDate", startDate)
            json.put("endDate", endDate)
            json.put("dtType", dtType)
            if (onClick != null) onClick!!.click(tv_next, json)
            dismiss()
        } else if (id == R.id.tv_cancel) {
            dismiss()
        }
    }

    /**
     * Resets all four preset chips to grey, then highlights the one for type (1 three days, 2 seven
     * days, 3 this month, 4 next month). Any other type, such as 0 for custom dates, leaves none
     * highlighted. Also stores type as dtType and clears isChoose, so callers that want custom-date
     * mode must set isChoose after calling this. A preset (type other than 0) also clears the
     * custom dates.
     */
    fun setRefreshView(type: Int) {
        isChoose = false
        tv_nearly_three_day!!.setTextColor(Color.parseColor("#666666"))
        tv_nearly_three_day!!.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        tv_nearly_seven_day!!.setTextColor(Color.parseColor("#666666"))
        tv_nearly_seven_day!!.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        tv_this_month!!.setTextColor(Color.parseColor("#666666"))
        tv_this_month!!.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        tv_next_month!!.setTextColor(Color.parseColor("#666666"))
        tv_next_month!!.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        dtType = type
        // Type 0 keeps any picked dates, so opening a picker does not wipe a date chosen earlier.
        if (type != 0) {
            startDate = ""
            endDate = ""
            mStartDate = null
            mEndDate = null
        }
        when (type) {
            1 -> {
                tv_nearly_three_day!!.setTextColor(Color.parseColor("#d12820"))
                tv_nearly_three_day!!.setBackgroundResource(R.drawable.base_radius_frame_date_4)
            }
            2 -> {
                tv_nearly_seven_day!!.setTextColor(Color.parseColor("#d12820"))
                tv_nearly_seven_day!!.setBackgroundResource(R.drawable.base_radius_frame_date_4)
            }
            3 -> {
                tv_this_month!!.setTextColor(Color.parseColor("#d12820"))
                tv_this_month!!.setBackgroundResource(R.drawable.base_radius_frame_date_4)
            }
            4 -> {
                tv_next_month!!.setTextColor(Color.parseColor("#d12820"))
                tv_next_month!!.setBackgroundResource(R.drawable.base_radius_frame_date_4)
            }
        }
    }


    /**
     * 格式化时间
     */
    fun getTime(date: Date, type: String): String {
        // A new SimpleDateFormat is made on each call, using the default locale and time zone, so
        // the pattern can differ between calls.
        val format: DateFormat = SimpleDateFormat(type)
        return format.format(date)
    }

    /**
     * 控制时间窗口位于屏幕底部
     */
    private fun showDateDialog(pvTime: BasePickerView) {
        // Stretches the picker's container to full width at the bottom and gives its dialog window
        // a slide animation and a 0.3 dim before showing it.
        val dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = params
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }

    /**
     * 选择开始时间
     */
    private fun showStartDateDialog2() {
        // The picker opens on today, and setRangDate ends at today, so future days cannot be
        // picked.
        val startDate = Calendar.getInstance()
        val minDate = Calendar.getInstance()
        val now = Calendar.getInstance()
        // Kotlin's two-index set calls Calendar.set(year, month, day); month 0 is January, so the
        // lower bound is the first day of 1900.
        minDate[1900, 0] = 1
        //时间选择器 ，自定义布局
        pvStartDateView = TimePickerBuilder(context) { date, v ->
            val mTime = getTime(date, "yyyy-MM-dd")
            // This select callback runs only when returnData is called from the finish button
            // below; it stores the Date and its day string, then shows the day.
            mStartDate = date
            this.startDate = mTime
            mTextStartDate!!.text = mTime
        }
            .setDate(startDate)
            .setRangDate(minDate, Calendar.getInstance())
            .setLayoutRes(R.layout.pickerview_custom_date) { v ->
                v.findViewById<TextView>(R.id.tvTitle).setText("")
                // Cancel closes the picker without calling returnData, so the previous start date
                // stays.
                v.findViewById<TextView>(R.id.tvCancel)
                    .setOnClickListener { view: View? -> pvStartDateView!!.dismiss() }
                v.findViewById<TextView>(R.id.tvFinish).setOnClickListener { view: View? ->
                    pvStartDateView!!.returnData()
                    pvStartDateView!!.dismiss()
                }
            }
            .isDialog(true) //是否显示为对话框样式
            .setContentTextSize(16)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.theme_color1))
            .isAlphaGradient(true)
            .setItemVisibleCount(7)
            .setDividerColor(ContextCompat.getColor(context, R.color.transparent))
            .build()
        showDateDialog(pvStartDateView!!)
    }

    /**
     * 选择结束时间
     */
    private fun showEndDateDialog2() {
        // Built the same way as the start picker, but it writes mEndDate, endDate and the end
        // text, and its lower bound is 1900 rather than the chosen start, so order is only checked
        // on confirm.
        val startDate = Calendar.getInstance()
        val minDate = Calendar.getInstance()
        minDate[1900, 0] = 1
        //时间选择器 ，自定义布局
        pvEndDateView = TimePickerBuilder(context) { date, v ->
            val mTime = getTime(date, "yyyy-MM-dd")
            mEndDate = date
            this.endDate = mTime
            mTextEndDate!!.text = mTime
        }
            .setDate(startDate)
            .setRangDate(minDate, Calendar.getInstance())
            .setLayoutRes(R.layout.pickerview_custom_date) { v ->
                v.findViewById<TextView>(R.id.tvTitle).setText("")
                v.findViewById<TextView>(R.id.tvCancel)
                    .setOnClickListener { view: View? -> pvEndDateView!!.dismiss() }
                v.findViewById<TextView>(R.id.tvFinish).setOnClickListener { view: View? ->
                    pvEndDateView!!.returnData()
                    pvEndDateView!!.dismiss()
                }
            }
            .isDialog(true) //是否显示为对话框样式
            .setContentTextSize(16)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(ContextCompat.getColor(context, R.color.theme_color1))
            .isAlphaGradient(true)
            .setItemVisibleCount(7)
            .setDividerColor(ContextCompat.getColor(context, R.color.transparent))
            .build()
        showDateDialog(pvEndDateView!!)
    }

    /**
     * Looks up a string resource through the dialog's context.
     */
    fun getString(i: Int): String {
        return context.getString(i)
    }

    /**
     * Re-declared public; it only delegates to super.
     */
    public override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }


    /**
     * Receives the tv_next view and the confirm JSON; the JSONException declaration does not force
     * Kotlin callers such as onViewClick to catch it.
     */
    interface OnClick {
        @Throws(JSONException::class)
        fun click(view: View?, data: JSONObject)
    }

    override fun initData() {}
    /**
     * Layout resource id handed to the ProDialog base.
     */
    override fun initLayoutId(): Int {
        return R.layout.dialog_screen
    }
}
