/*
 * Shows a date-range filter as a popup below an anchor view: the user taps a three-, seven- or
 * thirty-day preset or picks start and end days on wheel pickers, and the range is handed to a
 * listener as a JSONObject. show builds the popup on first use through showViewDown, which
 * inflates the layout and wires every button in initViews; later calls only show it again. The
 * range is held twice, as yyyy-MM-dd strings that form the payload and as Date objects that only
 * the confirm check reads. setRefreshView moves between preset and manual modes by restyling the
 * preset buttons, filling the strings and clearing the Dates, and isChoose tells confirm whether
 * to validate.
 */
package com.velvaro.yunshanwu.utils.popupwindow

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
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.zyyoona7.popup.EasyPopup
import com.zyyoona7.popup.VerticalGravity
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * @Describe 处理点击、关闭事件等
 */
class DatePopupWindow1(private val mContext: Context) {
    /**
     * Created once in showViewDown and reused, so the views and listeners wired in initViews
     * survive between shows.
     */
    private var mEasyPopup: EasyPopup? = null
    private var mView: View? = null
    /**
     * Receives the confirm payload and every dismiss of the popup.
     */
    private var mItemListener: IItemClickListener? = null

    var mTextStartDate: TextView? = null
    var mTextEndDate: TextView? = null
    /**
     * Set only by a picker selection or by setTime, and read only by the confirm check; the
     * payload uses startDate and endDate instead.
     */
    var mStartDate: Date? = null
    var mEndDate: Date? = null
    var tv_nearly_three_day: TextView? = null
    var tv_nearly_seven_day: TextView? = null
    var tv_nearly_one_month: TextView? = null
    var tv_refresh: TextView? = null
    /**
     * True only after a start or end field is tapped, and false again after any setRefreshView
     * call; when false, confirm sends the strings without checking them, so after a refresh it
     * sends two empty strings.
     */
    var isChoose = false

    var startDate = ""
    var endDate = ""
    /**
     * Built lazily on the first tap of its field; later taps call show() on the same instance.
     */
    var pvStartDateView: TimePickerView? = null
    var pvEndDateView: TimePickerView? = null
    var tv_next:TextView?=null

    /**
     * dimView is only used when the popup is first built; later calls ignore it.
     */
    fun show(view: View,dimView:ViewGroup) {
        if (mView != null && mEasyPopup != null) {
            mEasyPopup!!.showAtAnchorView(view, VerticalGravity.BELOW, 0, 0, 0)
        } else {
            showViewDown(view,dimView)
        }
    }



    fun setSelectItemListener(listener: IItemClickListener?) {
        mItemListener = listener
    }

    /**
     * @Describe 用anchor view来定位PopupWindow的位置
     * @param anchorView anchorView
     * @param dimView 背景变暗的View
     */
    private fun showViewDown(anchorView: View,dimView:ViewGroup) {
        // Width comes from Apps.pingmuWidth, and outside touches dismiss the popup while a 0.4
        // black dim covers dimView.
        mEasyPopup = EasyPopup(mContext)
            .setContentView(R.layout.popup_date)
            .setWidth(Apps.pingmuWidth)
            .setAnimationStyle(R.style.easy_popup_anim)
            .setFocusAndOutsideEnable(true)
            .setBackgroundDimEnable(true)
            .setDimValue(0.4f)
            .setDimColor(Color.BLACK)
            .setDimView(dimView)
        EasyPopup.create()
        mEasyPopup!!.showAtAnchorView(anchorView, VerticalGravity.BELOW, 0, 0, 0)
        // mView must be set before initViews, which looks up every view through it.
        mView = mEasyPopup!!.contentView
        initViews()
        // Also fires after the confirm dismiss at the end of the tv_next handler, so the listener
        // sees onConfirmAction first and then onDismissListener.
        mEasyPopup!!.setOnDismissListener {
            mItemListener?.onDismissListener()
        }
    }

    fun initViews() {
        mTextStartDate = mView!!.findViewById(R.id.tv_start_date)
        mTextEndDate = mView!!.findViewById(R.id.tv_end_date)
        tv_next=mView!!.findViewById(R.id.tv_next)
        tv_nearly_seven_day=mView!!.findViewById(R.id.tv_nearly_seven_day)
        tv_nearly_three_day=mView!!.findViewById(R.id.tv_nearly_three_day)
        tv_nearly_one_month=mView!!.findViewById(R.id.tv_nearly_one_month)
        tv_refresh=mView!!.findViewById(R.id.tv_refresh)
        // Clears the date strings, the text fields, and mStartDate and mEndDate.
        tv_refresh!!.setOnClickListener {
            isChoose  = false
            endDate=""
            startDate=""
            mStartDate = null
            mEndDate = null
            mTextStartDate!!.setText("")
            mTextEndDate!!.setText("")
            setRefreshView(0)
        }
        // setRefreshView has already filled the strings with the preset range; the fields are
        // blanked so they do not show an earlier manual pick next to the highlighted preset.
        tv_nearly_three_day!!.setOnClickListener {
            setRefreshView(1)
            mTextStartDate!!.setText("")
            mTextEndDate!!.setText("")
        }
        tv_nearly_seven_day!!.setOnClickListener {
            setRefreshView(2)
            mTextStartDate!!.setText("")
            mTextEndDate!!.setText("")
        }
        tv_nearly_one_month!!.setOnClickListener {
            setRefreshView(3)
            mTextStartDate!!.setText("")
            mTextEndDate!!.setText("")
        }
        // setRefreshView(0) removes any preset highlight and sets isChoose to false, so isChoose
        // is set to true after it to turn on validation at confirm.
        mTextStartDate!!.setOnClickListener {
            setRefreshView(0)
            isChoose = true
            if(pvStartDateView == null) {
                showStartDateDialog2()
            } else {
                pvStartDateView!!.show();
            }
        }
        mTextEndDate!!.setOnClickListener {
            setRefreshView(0)
            isChoose=true
            if(pvEndDateView == null) {
                showEndDateDialog2()
            } else {
                pvEndDateView!!.show();
            }
        }
        tv_next!!.setBackgroundResource(R.drawable.base_circle_d12820_fill)
        tv_next!!.setOnClickListener {
            if (isChoose){
                // Both Dates are required in manual mode, so a range typed through one picker
                // alone is rejected with a toast.
                if (mStartDate==null){
                    Toast.makeText(mContext,"请选择开始时间",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (mEndDate==null){
                    Toast.makeText(mContext,"请选择结束时间",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Date equality compares milliseconds, so the same picked day passes. The ordering
                // check compares the Date objects' days while the payload uses the strings.
                if (mStartDate != mEndDate){
                    // The zero-padded yyyy-MM-dd strings sort the same way as the days they stand
                    // for, since month 09 sorts before 10, so a string comparison gives the day
                    // order and ignores the time of day.
                    if (getTime(mStartDate!!,"yyyy-MM-dd") > getTime(mEndDate!!,"yyyy-MM-dd")){
                        Toast.makeText(mContext,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }

            }
            // Keys are startDate and endDate, holding yyyy-MM-dd strings, or empty strings when
            // nothing was chosen.
            val mDataObj = JSONObject()
            mDataObj.put("startDate", startDate)
            mDataObj.put("endDate", endDate)
            mItemListener?.onConfirmAction(mDataObj)
            mEasyPopup!!.dismiss()
        }
    }


    /**
     * Needs initViews to have run, since it writes to the text fields; an unparsable string leaves
     * its Date null but still goes into the payload.
     */
    fun setTime(startTime: String,endTime: String) {
        mStartDate = parseServerTime(startTime)
        mEndDate = parseServerTime(endTime)
        startDate = startTime
        endDate = endTime
        mTextStartDate!!.setText(startTime)
        mTextEndDate!!.setText(endTime)
    }

    /**
     * Parses a yyyy-MM-dd string as midnight in GMT+8 and returns null if parsing throws.
     */
    fun parseServerTime(serverTime: String): Date? {
        var date: Date? = null
        val GMT_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
        GMT_FORMAT.timeZone = TimeZone.getTimeZone("GMT+8:00")
        try {
            date = GMT_FORMAT.parse(serverTime)
            return date
        } catch (ignored: Exception) { }
        return date
    }


    /**
     * 1 = three days, 2 = seven days, 3 = thirty days, each ending today, and each clears the
     * picked Dates. Any other value only resets the button styles.
     */
    fun setRefreshView (type:Int) {
        // Every call leaves manual mode, and all three preset buttons go back to the plain grey
        // style before the selected one, if any, is highlighted in red.
        isChoose = false
        tv_nearly_three_day!!.setTextColor(Color.parseColor("#333333"))
        tv_nearly_three_day!!.setBackgroundResource(R.drawable.base_radius_fill_f6f6f6_5)
        tv_nearly_seven_day!!.setTextColor(Color.parseColor("#333333"))
        tv_nearly_seven_day!!.setBackgroundResource(R.drawable.base_radius_fill_f6f6f6_5)
        tv_nearly_one_month!!.setTextColor(Color.parseColor("#333333"))
        tv_nearly_one_month!!.setBackgroundResource(R.drawable.base_radius_fill_f6f6f6_5)
        if (type == 1) {
            // With type 1 the range runs from three days before today through today, so it spans
            // four calendar days.
            endDate = getTime(Date(),"yyyy-MM-dd")
            tv_nearly_three_day!!.setTextColor(Color.parseColor("#D12820"))
            tv_nearly_three_day!!.setBackgroundResource(R.drawable.base_radius_fill_f9d7d8_4)
            startDate = getTdate(Date(),3)
        } else if (type == 2) {
            endDate = getTime(Date(),"yyyy-MM-dd")
            tv_nearly_seven_day!!.setTextColor(Color.parseColor("#D12820"))
            tv_nearly_seven_day!!.setBackgroundResource(R.drawable.base_radius_fill_f9d7d8_4)
            startDate = getTdate(Date(),7)
        } else if (type == 3) {
            endDate = getTime(Date(),"yyyy-MM-dd")
            tv_nearly_one_month!!.setTextColor(Color.parseColor("#D12820"))
            tv_nearly_one_month!!.setBackgroundResource(R.drawable.base_radius_fill_f9d7d8_4)
            startDate = getTdate(Date(),30)
        }
        // Presets clear the picked Dates so a later switch to manual mode must pick both days
        // again.
        if (type in 1..3) {
            mStartDate = null
            mEndDate = null
        }
    }

    /**
     * Formats with the device's default time zone, unlike parseServerTime, which fixes GMT+8.
     */
    fun getTime(date: Date,key:String): String {//可根据需要自行截取数据显示
        val sdf = SimpleDateFormat(key)
        return sdf.format(date)
    }

    /*
 * 将日期前移几天
 * */
    fun getTdate(d: Date, days: Int): String {
        val dft: MutableList<String> = ArrayList()
        val dft2: SimpleDateFormat
        dft2 = SimpleDateFormat("yyyy-MM-dd")
        val dateTime = Calendar.getInstance()
        dateTime.time = d
        dateTime.add(Calendar.DAY_OF_MONTH, -days)
        val time = dft2.format(dateTime.time)
        dft.add(time)
        return time
    }


    /**
     * pvTIme dialog默认从底部中心弹出，此方法可以指定pvTIme从底部左右弹出
     */
    private fun showDateDialog(pvTime: BasePickerView) {
        // Makes the picker dialog full width at the bottom of the screen by giving its container
        // MATCH_PARENT width, zero side margins and bottom gravity, then a slide animation and a
        // 0.3 dim on its window.
        val dialog = pvTime.dialog
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        )
        lp.leftMargin = 0
        lp.rightMargin = 0
        pvTime.dialogContainerLayout.layoutParams = lp
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()
    }


    /**
     * Starts the wheels at now and limits them to the range from the first day of 1900 to now, so
     * no future day can be chosen; only the year, month and day wheels are shown.
     */
    private fun showStartDateDialog2() {
        // This local shadows the startDate property, which is why the select callback writes
        // this.startDate.
        val startDate = Calendar.getInstance()

        val selectedDate = Calendar.getInstance()

        val minDate = Calendar.getInstance()
        // Selectable dates run from the first day of 1900 up to now.
        minDate.set(1900, 0, 1)

        //时间选择器 ，自定义布局
        pvStartDateView = TimePickerBuilder(mContext, OnTimeSelectListener { date, v ->
            val startTime = getTime(date,"yyyy-MM-dd")
            // Stores both forms of the pick: the Date for the confirm check and the string for the
            // text field and payload.
            mStartDate = date
            this.startDate  = startTime
            mTextStartDate!!.setText(startTime)
        })
            .setDate(startDate)
            .setRangDate(minDate, Calendar.getInstance())
            .setLayoutRes(
                R.layout.pickerview_custom_date
            ) { v ->
                val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                // The custom layout's own tv_submit and iv_cancel views confirm and cancel, and
                // tv_finish is left blank.
                tvSubmit.setText("")
                val ivCancel = v.findViewById<TextView>(R.id.iv_cancel)
                ivCancel.setOnClickListener { pvStartDateView!!.dismiss() }
                val dateSubmit = v.findViewById<TextView>(R.id.tv_submit)
                dateSubmit.setOnClickListener {
                    // returnData hands the wheels' current value to the OnTimeSelectListener
                    // above, which is what updates mStartDate and the text field.
                    pvStartDateView!!.returnData();    //返回选中的时间；
                    pvStartDateView!!.dismiss()
                }
            }
            .isDialog(true)
            .setContentTextSize(16)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(ContextCompat.getColor(mContext,R.color.theme_color1))
            .isAlphaGradient(true)
            .setItemVisibleCount(7)
            .setDividerColor(ContextCompat.getColor(mContext,R.color.transparent))
            .build()
        showDateDialog(pvStartDateView!!)
    }


    /**
     * Mirrors showStartDateDialog2 but writes mEndDate, endDate and the end text field; the end
     * wheels also start at now.
     */
    private fun showEndDateDialog2() {
        val startDate = Calendar.getInstance()

        val minDate = Calendar.getInstance()

        // End dates are limited to the first day of 1900 through now.
        minDate.set(1900,0,1)

        //时间选择器 ，自定义布局
        pvEndDateView = TimePickerBuilder(mContext, OnTimeSelectListener { date, v ->
            val endTime = getTime(date,"yyyy-MM-dd")
            mEndDate = date
            this.endDate = endTime
            mTextEndDate!!.setText(endTime)
        })
            .setDate(startDate)
            .setRangDate(minDate, Calendar.getInstance())
            .setLayoutRes(
                R.layout.pickerview_custom_date
            ) { v ->
                val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                tvSubmit.setText("")
                val ivCancel = v.findViewById<TextView>(R.id.iv_cancel)
                ivCancel.setOnClickListener { pvEndDateView!!.dismiss() }
                val dateSubmit = v.findViewById<TextView>(R.id.tv_submit)
                dateSubmit.setOnClickListener {
                    // Without returnData the dialog would close and the end date would stay as it
                    // was.
                    pvEndDateView!!.returnData();    //返回选中的时间；
                    pvEndDateView!!.dismiss()
                }
            }
            .isDialog(true)
            .setContentTextSize(16)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(ContextCompat.getColor(mContext,R.color.theme_color1))
            .isAlphaGradient(true)
            .setItemVisibleCount(7)
            .setDividerColor(ContextCompat.getColor(mContext,R.color.transparent))
            .build()
        showDateDialog(pvEndDateView!!)
    }

    fun getString(stringId: Int): String {
        return mContext.getString(stringId)
    }

    /**
     * onConfirmAction receives the startDate and endDate payload and may throw JSONException;
     * onDismissListener runs on every dismiss, including the one after confirm.
     */
    interface IItemClickListener {
        @Throws(JSONException::class)
        fun onConfirmAction(dataObj: JSONObject)
        fun onDismissListener()

    }
}
