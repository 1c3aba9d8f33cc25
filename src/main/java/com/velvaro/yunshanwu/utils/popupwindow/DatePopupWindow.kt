/*
 * Shows a full-width popup under an anchor view for picking a date range, then reports the chosen
 * range to a listener as a JSONObject of two yyyy-MM-dd strings. The first show builds the popup
 * and wires its views, and later shows reuse the same popup, so the selection survives between
 * openings. The range comes from a reset button, three quick options (3, 7 or 30 days back to
 * today), or two lazily built wheel pickers for a manual start and end. Only the strings startDate
 * and endDate reach the listener. The Date fields and isChoose are used only to check a manual
 * pick before confirming.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.zyyoona7.popup.EasyPopup
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

class DatePopupWindow(private val mContext: Context) {
    private var mView: View? = null
    private var mEasyPopup: EasyPopup? = null
    private var mItemListener: IItemClickListener? = null

    /**
     * The popup is built only on the first call. Later calls show the same popup again, so the
     * wired click handlers, pickers and chosen dates are kept.
     */
    fun show(view: View, dimView: ViewGroup) {
        if (mView != null && mEasyPopup != null) {
            // 显示在锚点下方
            mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        } else {
            showViewDown(view, dimView)
        }
    }

    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }

    /**
     * The order matters here: the popup must be shown before contentView is read, and mView must
     * be set before initViews, which looks up every child view through mView.
     */
    private fun showViewDown(view: View, dimView: ViewGroup) {
        mEasyPopup = EasyPopup(mContext)
        mEasyPopup!!.setContentView(R.layout.popup_date)
        mEasyPopup!!.setWidth(Apps.getPingmuWidth())
        mEasyPopup!!.setAnimationStyle(R.style.easy_popup_anim)
        mEasyPopup!!.setFocusAndOutsideEnable(true)
        mEasyPopup!!.setBackgroundDimEnable(true) //背景变暗
        mEasyPopup!!.setDimValue(0.4f) //背景变暗 灰度值
        mEasyPopup!!.setDimColor(Color.BLACK) //背景变暗色值
        mEasyPopup!!.setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(view, 2, 0, 0, 0)
        mView = mEasyPopup!!.contentView
        initViews()
        // Forwards every dismissal of the popup to the listener, if one is set.
        mEasyPopup!!.setOnDismissListener { mItemListener?.onDismissListener() }
    }

    var mTextStartDate: TextView? = null
    var mTextEndDate: TextView? = null

    var tv_nearly_three_day: TextView? = null
    var tv_nearly_seven_day: TextView? = null
    var tv_nearly_one_month: TextView? = null
    var tv_next: TextView? = null
    var pvStartDateView: TimePickerView? = null
    var pvEndDateView: TimePickerView? = null
    /**
     * These hold the parsed days of a manual pick or of setTime. A quick option or a reset sets
     * them back to null.
     */
    var mStartDate: Date? = null
    var mEndDate: Date? = null
    /**
     * This is true only while the user is making a manual pick. It switches on the checks in the
     * confirm handler.
     */
    var isChoose = false
    /**
     * These strings are what the listener receives. They are empty after a reset, and they can
     * also stay empty when confirm is pressed before anything is chosen.
     */
    var startDate = ""
    var endDate = ""
    fun initViews() {
        mTextStartDate = mView!!.findViewById(R.id.text_select_up_station)
        mTextEndDate = mView!!.findViewById(R.id.text_select_down_station)
        tv_next = mView!!.findViewById(R.id.tv_next)
        tv_nearly_seven_day = mView!!.findViewById(R.id.tv_nearly_seven_day)
        tv_nearly_three_day = mView!!.findViewById(R.id.tv_nearly_three_day)
        tv_nearly_one_month = mView!!.findViewById(R.id.tv_nearly_one_month)
        tv_refresh = mView!!.findViewById(R.id.tv_refresh)
        // The reset clears every piece of selection state. Confirming right after a reset sends
        // two empty strings.
        tv_refresh!!.setOnClickListener {
            isChoose = false
            startDate = ""
            endDate = ""
            mStartDate = null
            mEndDate = null
            mTextStartDate!!.text = ""
            mTextEndDate!!.text = ""
            setRefreshView(0)
        }
        // The labels are cleared so that an earlier manual pick is not shown next to the quick
        // option that is now selected.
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
        tv_nearly_one_month!!.setOnClickListener {
            setRefreshView(3)
            mTextStartDate!!.text = ""
            mTextEndDate!!.text = ""
        }
        // setRefreshView(0) clears the quick-option styles and sets isChoose to false, so isChoose
        // must be set to true after it. The start and end date strings are not touched here; they
        // keep any quick-option value until a picker confirms.
        mTextStartDate!!.setOnClickListener {
            setRefreshView(0)
            isChoose = true
            // The picker is built on the first tap and then reused, so it reopens on the day
            // chosen last time.
            if (pvStartDateView == null) {
                showStartDateDialog2()
            } else {
                pvStartDateView!!.show()
            }
        }
        mTextEndDate!!.setOnClickListener {
            setRefreshView(0)
            isChoose = true
            if (pvEndDateView == null) {
                showEndDateDialog2()
            } else {
                pvEndDateView!!.show()
            }
        }
        tv_next!!.setOnClickListener {
            // The checks run only for a manual pick. Quick options always have both strings set,
            // so they skip the checks.
            if (isChoose) {
                if (mStartDate == null) {
                    Toast.makeText(mContext, "请选择开始时间", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                } else if (mEndDate == null) {
                    Toast.makeText(mContext, "请选择结束时间", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                } else if (getTime(mStartDate!!, "yyyy-MM-dd") > getTime(mEndDate!!, "yyyy-MM-dd")) {
                    Toast.makeText(mContext, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            val dataObj = JSONObject()
            dataObj.put("startDate", startDate)
            dataObj.put("endDate", endDate)
            if (mItemListener != null) {
                mItemListener!!.onConfirmAction(dataObj)
            }
            mEasyPopup!!.dismiss()
        }
    }

    /**
     * This must be called after show, because the text views are looked up only in initViews.
     * Before that they are null and the !! calls throw. An input that does not parse leaves the
     * matching Date null but still sets the string and the label.
     */
    fun setTime(startTime: String, endTime: String) {
        mStartDate = parseServerTime(startTime)
        mEndDate = parseServerTime(endTime)
        startDate = startTime
        endDate = endTime
        mTextStartDate!!.text = startTime
        mTextEndDate!!.text = endTime
    }

    /**
     * Returns null when the string does not match yyyy-MM-dd. The exception is swallowed, so the
     * caller sees null and nothing else.
     */
    fun parseServerTime(serverTime: String): Date? {
        var date: Date? = null
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
        format.timeZone = TimeZone.getTimeZone("GMT+8:00")
        try {
            date = format.parse(serverTime)
        } catch (e: Exception) {
        }
        return date
    }

    var tv_refresh: TextView? = null

    // 重置快捷选项样式，并按 type 选中近三天/近七天/近一个月
    fun setRefreshView(type: Int) {
        // Every call first resets isChoose and restyles all three quick options as unselected.
        // Type 0 stops there and leaves the date strings and Date fields unchanged.
        isChoose = false
        tv_nearly_three_day!!.setTextColor(Color.parseColor("#666666"))
        tv_nearly_three_day!!.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        tv_nearly_seven_day!!.setTextColor(Color.parseColor("#666666"))
        tv_nearly_seven_day!!.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        tv_nearly_one_month!!.setTextColor(Color.parseColor("#666666"))
        tv_nearly_one_month!!.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        when (type) {
            1 -> {
                // The end is today, formatted with the device's default time zone.
                endDate = getTime(Date(), "yyyy-MM-dd")
                tv_nearly_three_day!!.setTextColor(Color.parseColor("#d12820"))
                tv_nearly_three_day!!.setBackgroundResource(R.drawable.base_radius_frame_date_4)
                // This sets the strings. mStartDate/mEndDate are cleared after the when, so a later
                // manual pick must choose both dates again.
                startDate = getTdate(Date(), 3)
            }
            2 -> {
                endDate = getTime(Date(), "yyyy-MM-dd")
                tv_nearly_seven_day!!.setTextColor(Color.parseColor("#d12820"))
                tv_nearly_seven_day!!.setBackgroundResource(R.drawable.base_radius_frame_date_4)
                startDate = getTdate(Date(), 7)
            }
            3 -> {
                endDate = getTime(Date(), "yyyy-MM-dd")
                tv_nearly_one_month!!.setTextColor(Color.parseColor("#d12820"))
                tv_nearly_one_month!!.setBackgroundResource(R.drawable.base_radius_frame_date_4)
                startDate = getTdate(Date(), 30)
            }
            else -> {
            }
        }
        if (type in 1..3) {
            mStartDate = null
            mEndDate = null
        }
    }

    /**
     * The pattern is passed straight to SimpleDateFormat, which uses the default locale and time
     * zone. parseServerTime, by contrast, fixes GMT+8.
     */
    fun getTime(date: Date, key: String): String {
        val sdf = SimpleDateFormat(key)
        return sdf.format(date)
    }

    // 获取几天前的时间
    fun getTdate(d: Date?, days: Int): String {
        val dateArr = ArrayList<String>()
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd")//设置日期格式
        c.time = d
        c.add(Calendar.DAY_OF_MONTH, -days)
        val preDate = df.format(c.time)
        dateArr.add(preDate)
        return preDate
    }

    /**
     * Stretches the picker's content to full width and pins it to the bottom. The dialog window
     * also gets a slide animation and a 0.3 dim before the picker is shown.
     */
    private fun showDateDialog(pvTime: BasePickerView) {
        val dialog: Dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        params.leftMargin = 0
        params.rightMargin = 0
        pvTime.dialogContainerLayout.setLayoutParams(params)
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f) //设置昏暗度
        }
        pvTime.show()
    }

    private fun showStartDateDialog2() {
        // This local startDate shadows the field of the same name, so the callback below has to
        // write the field through this@DatePopupWindow.
        val startDate = Calendar.getInstance()
        val minDate = Calendar.getInstance()
        val nowendDate = Calendar.getInstance()
        // Selectable days run from 1 January 1900 to the current moment, so future days cannot be
        // picked.
        minDate[1900, 0] = 1
        // This callback runs when returnData is called from the custom submit button. It stores
        // the picked Date, its yyyy-MM-dd string and the label text together.
        pvStartDateView = TimePickerBuilder(mContext) { date, v ->
            val startTimes = getTime(date, "yyyy-MM-dd")
            mStartDate = date
            this@DatePopupWindow.startDate = startTimes
            mTextStartDate!!.text = startTimes
        }
                .setDate(startDate)
                .setRangDate(minDate, Calendar.getInstance())
                .setLayoutRes(R.layout.pickerview_custom_date, CustomListener { v ->
                    val tvTitle = v.findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = ""
                    val cancel = v.findViewById<TextView>(R.id.tv_cancel)
                    // Cancel only closes the picker, so the previous start value stays in place.
                    cancel.setOnClickListener { pvStartDateView!!.dismiss() }
                    val tv_submit = v.findViewById<TextView>(R.id.tv_submit)
                    tv_submit.setOnClickListener {
                        pvStartDateView!!.returnData()
                        pvStartDateView!!.dismiss()
                    }
                })
                .isDialog(true)
                .setContentTextSize(16)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(40, 40, 40, 40, 40, 40)
                .isCenterLabel(false)
                .setTextColorCenter(ContextCompat.getColor(mContext, R.color.theme_color1))
                .isAlphaGradient(true)
                .setItemVisibleCount(7)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.transparent))
                .build()
        showDateDialog(pvStartDateView!!)
    }

    /**
     * This mirrors the start picker but writes the end fields. The upper bound is also the current
     * moment, so the end cannot be a future day. The initial wheel position is today.
     */
    private fun showEndDateDialog2() {
        val startDate = Calendar.getInstance()
        val minDate = Calendar.getInstance()
        minDate[1900, 0] = 1
        pvEndDateView = TimePickerBuilder(mContext) { date, v ->
            val endTimes = getTime(date, "yyyy-MM-dd")
            mEndDate = date
            this@DatePopupWindow.endDate = endTimes
            mTextEndDate!!.text = endTimes
        }
                .setDate(startDate)
                .setRangDate(minDate, Calendar.getInstance())
                .setLayoutRes(R.layout.pickerview_custom_date, CustomListener { v ->
                    val tvTitle = v.findViewById<TextView>(R.id.tv_title)
                    tvTitle.text = ""
                    val cancel = v.findViewById<TextView>(R.id.tv_cancel)
                    // Cancel closes the picker without changing mEndDate or endDate.
                    cancel.setOnClickListener { pvEndDateView!!.dismiss() }
                    val tv_submit = v.findViewById<TextView>(R.id.tv_submit)
                    tv_submit.setOnClickListener {
                        // returnData fires the selection callback above before the picker is
                        // dismissed.
                        pvEndDateView!!.returnData()
                        pvEndDateView!!.dismiss()
                    }
                })
                .isDialog(true)
                .setContentTextSize(16)
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2.5f)
                .setTextXOffset(40, 40, 40, 40, 40, 40)
                .isCenterLabel(false)
                .setTextColorCenter(ContextCompat.getColor(mContext, R.color.theme_color1))
                .isAlphaGradient(true)
                .setItemVisibleCount(7)
                .setDividerColor(ContextCompat.getColor(mContext, R.color.transparent))
                .build()
        showDateDialog(pvEndDateView!!)
    }

    /**
     * Resolves a string resource through the context that was passed to the constructor.
     */
    fun getString(stringId: Int): String {
        return mContext.getString(stringId)
    }

    /**
     * onConfirmAction receives a JSONObject with the keys startDate and endDate. Each value is a
     * yyyy-MM-dd string or an empty string.
     */
    interface IItemClickListener {
        fun onConfirmAction(dataObj: JSONObject?)

        // 当popupWindow消失的时候回调
        fun onDismissListener()
    }
}
