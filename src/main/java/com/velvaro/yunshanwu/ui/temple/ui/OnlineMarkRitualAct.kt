/*
 * Books a personal ritual slot: a month calendar shows per-day availability from the server, the
 * user picks a day, a morning or afternoon slot and one ritual, then moves on to SubmitOnlineAct
 * with those choices. Each calendar change works out the visible date range and calls getType,
 * whose response goes through setType to rebuild the calendar labels and colors, the per-day slot
 * counts in monthList and the ritual list in the adapter. Day clicks read their counts from
 * monthList, so they rely on setType having run for that month. When the server sends isPositepay
 * 1, a location fix is requested, and the submit button compares the device position stored in
 * Apps with the server's coordinates and positepayRange, unless whiteTypes contains "0".
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.necer.calendar.Miui10Calendar
import com.necer.enumeration.CalendarType
import com.necer.enumeration.CheckModel
import com.necer.helper.CalendarHelper
import com.necer.painter.InnerPainter
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.adapter.MarkOnlineAdapter
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.DistanceTipsDialog
import com.velvaro.yunshanwu.weight.CoordinateTransformUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.joda.time.LocalDate
import org.json.JSONObject

class OnlineMarkRitualAct : ProAct() {

    /**
     * Sets up the calendar once the layout exists; initListener and setType both depend on what is
     * prepared here.
     */
    @SuppressLint("SimpleDateFormat")
    override fun initView() {
        // Keeps the painter so setType can later replace each date's text and color through the
        // two replace maps.
        innerPainter = findViewById<Miui10Calendar>(R.id.miui10Calendar).calendarPainter as InnerPainter
        // Starts with no date checked, so day stays "" until the user taps a date, and submit
        // rejects that state.
        findViewById<Miui10Calendar>(R.id.miui10Calendar).setCheckMode(CheckModel.SINGLE_DEFAULT_UNCHECKED)
        findViewById<Miui10Calendar>(R.id.miui10Calendar).setDefaultCheckedFirstDate(false)

    }

    /**
     * 判断是否具有拨号权限
     */
    fun checkPhonePremission(): Boolean {
        // Returns true only when CALL_PHONE is granted right now; it asks for nothing.
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.CALL_PHONE
        ) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * Wires the calendar, the two slot boxes and the submit button; all of them read and write the
     * shared fields declared further down.
     */
    @SuppressLint("SetTextI18n")
    override fun initListener() {
        // Fires for initialization, paging and clicks, and always refreshes the year/month header
        // before choosing a branch.
        findViewById<Miui10Calendar>(R.id.miui10Calendar).setOnCalendarChangedListener { baseCalendar, year, month, localDate, behaviorEnum ->
            findViewById<TextView>(R.id.tv_mouth).text = "$year" + "年" + "$month" + "月"
            // On INITIALIZE, fetches data for the month shown at start, using the dates
            // CalendarHelper lists for that month.
            if (behaviorEnum.toString() == "INITIALIZE") {
                val helper = CalendarHelper(
                    baseCalendar,
                    LocalDate(year, month, 1),
                    CalendarType.MONTH
                )
                val dateList = helper.dateList
                for (i in 0 until dateList.size) {
                    this@OnlineMarkRitualAct.dateList.add(dateList[i].toString())
                }
                // The request range runs from the first to the last entry of the helper's list,
                // which getType sends as beginDt and endDt.
                beginDt = dateList[0].toString()
                endDt = dateList[dateList.size - 1].toString()
                getType()
            }
            // With no selected date (as after paging without a tap), the month is rebuilt from day
            // 1 of year/month and fetched again.
            if (localDate == null) {
                val helper = CalendarHelper(
                    baseCalendar,
                    LocalDate(year, month, 1),
                    CalendarType.MONTH
                )
                val dateList = helper.dateList
                for (i in 0 until dateList.size) {
                    this@OnlineMarkRitualAct.dateList.add(dateList[i].toString())
                }
                beginDt = dateList[0].toString()
                endDt = dateList[dateList.size - 1].toString()
                getType()
            } else {
                // Only a date that has a monthList entry reacts; a date outside the loaded data
                // leaves the view unchanged.
                for (i in 0 until monthList.size) {
                    if (monthList[i].getString("day") == localDate.toString()) {
                        when (behaviorEnum.toString()) {
                            "CLICK" -> {
                                // A tap records the date and clears any earlier slot choice and
                                // highlight, so a slot has to be picked again for the new day.
                                day = localDate.toString()
                                timesType = 0
                                findViewById<RelativeLayout>(R.id.rl_morning).setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
                                findViewById<RelativeLayout>(R.id.rl_after).setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
                                findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                                // Counts are -1 for dates the server did not fill, including today
                                // and past days, so such a date shows "余号：-1", the 已约满 label, and
                                // neither slot box can be selected.
                                mornNum = monthList[i].getInt("mornNum")
                                afternNum = monthList[i].getInt("afternNum")
                                findViewById<TextView>(R.id.tv_mark_num).text =
                                    "余号：$mornNum"
                                findViewById<TextView>(R.id.tv_mark_num1).text =
                                    "余号：$afternNum"
                                // A slot reads 可预约 only for a count above zero; zero and -1 both
                                // give 已约满.
                                if (mornNum > 0) {
                                    findViewById<TextView>(R.id.tv_mark_type).text = "可预约"
                                    findViewById<TextView>(R.id.tv_mark_type)
                                        .setTextColor(Color.parseColor("#78D27B"))
                                } else {
                                    findViewById<TextView>(R.id.tv_mark_type).text = "已约满"
                                    findViewById<TextView>(R.id.tv_mark_type)
                                        .setTextColor(Color.parseColor("#D45641"))
                                }
                                if (afternNum > 0) {
                                    findViewById<TextView>(R.id.tv_mark_type1).text =
                                        "可预约"
                                    findViewById<TextView>(R.id.tv_mark_type1)
                                        .setTextColor(Color.parseColor("#78D27B"))
                                } else {
                                    findViewById<TextView>(R.id.tv_mark_type1).text =
                                        "已约满"
                                    findViewById<TextView>(R.id.tv_mark_type1)
                                        .setTextColor(Color.parseColor("#D45641"))
                                }
                            }
                            "CLICK_PAGE" -> {
                                // Same reset as CLICK, plus a fetch of the month that contains
                                // localDate, because this tap also moves the calendar to another
                                // page.
                                day = localDate.toString()
                                timesType = 0
                                findViewById<RelativeLayout>(R.id.rl_morning).setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
                                findViewById<RelativeLayout>(R.id.rl_after).setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
                                findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                                val helper = CalendarHelper(
                                    baseCalendar,
                                    localDate,
                                    CalendarType.MONTH
                                )
                                val dateList = helper.dateList
                                for (j in 0 until dateList.size) {
                                    this@OnlineMarkRitualAct.dateList.add(dateList[j].toString())
                                }
                                beginDt = dateList[0].toString()
                                endDt = dateList[dateList.size - 1].toString()
                                getType()
                                // Counts come from the matched monthList entry, just as in the
                                // CLICK branch.
                                mornNum = monthList[i].getInt("mornNum")
                                afternNum = monthList[i].getInt("afternNum")
                                findViewById<TextView>(R.id.tv_mark_num).text =
                                    "余号：$mornNum"
                                findViewById<TextView>(R.id.tv_mark_num1).text =
                                    "余号：$afternNum"
                                if (mornNum > 0) {
                                    findViewById<TextView>(R.id.tv_mark_type).text = "可预约"
                                    findViewById<TextView>(R.id.tv_mark_type)
                                        .setTextColor(Color.parseColor("#78D27B"))
                                } else {
                                    findViewById<TextView>(R.id.tv_mark_type).text = "已约满"
                                    findViewById<TextView>(R.id.tv_mark_type)
                                        .setTextColor(Color.parseColor("#D45641"))
                                }
                                if (afternNum > 0) {
                                    findViewById<TextView>(R.id.tv_mark_type1).text =
                                        "可预约"
                                    findViewById<TextView>(R.id.tv_mark_type1)
                                        .setTextColor(Color.parseColor("#78D27B"))
                                } else {
                                    findViewById<TextView>(R.id.tv_mark_type1).text =
                                        "已约满"
                                    findViewById<TextView>(R.id.tv_mark_type1)
                                        .setTextColor(Color.parseColor("#D45641"))
                                }
                            }
                            else -> {
                                // Any other behavior with a date only refetches that date's month
                                // and leaves the current selection alone.
                                val helper = CalendarHelper(
                                    baseCalendar,
                                    localDate,
                                    CalendarType.MONTH
                                )
                                val dateList = helper.dateList
                                for (j in 0 until dateList.size) {
                                    this@OnlineMarkRitualAct.dateList.add(dateList[j].toString())
                                }
                                beginDt = dateList[0].toString()
                                endDt = dateList[dateList.size - 1].toString()
                                getType()
                            }
                        }
                    }
                }
            }
        }
        // The morning box can be chosen only while mornNum is positive; timesType 1 marks it and
        // the afternoon highlight is cleared.
        findViewById<RelativeLayout>(R.id.rl_morning).setOnClickListener {
            //日历早号点击
            if (mornNum > 0) {
                timesType = 1
                findViewById<RelativeLayout>(R.id.rl_morning).setBackgroundResource(R.drawable.base_radius_frame_d2ad78_6)
                findViewById<RelativeLayout>(R.id.rl_after).setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
            }
        }
        // Mirrors the morning box: timesType 2, and it can be chosen only when afternNum is
        // positive.
        findViewById<RelativeLayout>(R.id.rl_after).setOnClickListener {
            //日历晚号点击
            if (afternNum > 0) {
                timesType = 2
                findViewById<RelativeLayout>(R.id.rl_morning).setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
                findViewById<RelativeLayout>(R.id.rl_after).setBackgroundResource(R.drawable.base_radius_frame_d2ad78_6)
            }
        }
        // isFastClick drops taps that come within 2000 ms of the last one it accepted, so a double
        // tap cannot open SubmitOnlineAct twice.
        findViewById<TextView>(R.id.tv_mark).setOnClickListener {
            if (isFastClick()) {

            } else {
                // This is a substring test, so "0", "0,1" and also "10" all skip the location
                // check.
                if (whiteTypes.contains("0")) {
                    submit()
                } else {
                    if (isPositepay == 1) {
                        // A latitude of 0.0 counts as no fix yet: the user is told to retry, a new
                        // fix is requested, and nothing is submitted.
                        if (Apps.latitude == 0.0) {
                            showToast("定位失败，正在重新定位，请稍后再试")
                            getLocation()
                        } else {
                            // The device coordinates go through wgs84tobd09 before the comparison;
                            // element 0 is passed as longitude and element 1 as latitude, the same
                            // order getDistance takes.
                            val doubles = CoordinateTransformUtil.wgs84tobd09(
                                Apps.longitude,
                                Apps.latitude
                            )
                            val distance =
                                getDistance(longitude, latitude, doubles[0], doubles[1])
                            // Both sides are in meters; the dialog appears only when the distance
                            // is strictly larger, so a distance equal to positepayRange still
                            // submits.
                            if (positepayRange < distance) {
                                val dialog = DistanceTipsDialog(getContexts(), TipsDialogClick(this))
                                dialog.show()
                                // The dialog gets customerPhone, which setType fills only when
                                // isPositepay is 1.
                                dialog.getMobile(customerPhone)
                            } else {
                                submit()
                            }
                        }
                    } else {
                        submit()
                    }
                }
            }
        }
    }

    /**
     * Starts at 0, so the first tap after launch is always far enough from it and is accepted.
     */
    private var lastClickTime: Long = 0
    private val MIN_DELAY_TIME = 2000

    /**
     * Returns false and records the time when at least MIN_DELAY_TIME ms have passed; for example,
     * accepted taps at t and t+2100 both pass, but a tap at t+1500 returns true and does not move
     * lastClickTime.
     */
    fun isFastClick(): Boolean {
        var flag = true
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastClickTime >= MIN_DELAY_TIME) {
            lastClickTime = currentClickTime
            flag = false
        }
        return flag
    }

    /**
     * Checks in order for a date, a slot and a ritual, shows the first message that applies, then
     * starts SubmitOnlineAct with all four values.
     */
    fun submit() {
        if (day == "") {
            showToast("请选择日期")
            return
        }
        if (timesType == 0) {
            showToast("请选择预约详细时间段")
            return
        }
        if (ritmakeId == 0) {
            showToast("请选择预约法事")
            return
        }
        val bundle = Bundle()
        bundle.putInt("timesType", timesType)
        bundle.putInt("ritmakeId", ritmakeId)
        bundle.putString("day", day)
        // item is assigned together with ritmakeId in the list click handler and is passed as its
        // JSON text.
        bundle.putString("item", item.toString())
        onIntent(SubmitOnlineAct::class.java, bundle)
    }

    /**
     * Only the title and the list are set up here; calendar data arrives when the calendar reports
     * INITIALIZE and getType runs.
     */
    override fun initData() {
        setTitle("个人法事预约")
        initRecyclerView()
    }

    /**
     * "" means no date has been chosen; set only by CLICK and CLICK_PAGE taps.
     */
    var day: String = ""

    /**
     * Read from the launching intent on every access; the !! throws NullPointerException if the
     * activity was started without extras.
     */
    val id: Int
        get() = intent.extras!!.getInt("id")

    /**
     * Created in initRecyclerView; setType calls it with !!, so it has to exist before the first
     * response comes back.
     */
    var mAdapter: MarkOnlineAdapter? = null

    /**
     * Builds a single-choice ritual list, where the "status" field of each row object marks the
     * chosen row.
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(getContexts())
        mAdapter = MarkOnlineAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Tapping a row's ll_all view sets status 1 on that row and 0 on every other row,
                // stores its object and id, then redraws the whole list.
                com.huantansheng.easyphotos.R.id.ll_all -> {
                    //点击选中的法事
                    for (i in 0 until mAdapter!!.data.size) {
                        if (i == position) {
                            item = mAdapter!!.data[i] as JSONObject
                            ritmakeId = (mAdapter!!.data[i] as JSONObject).getInt("id")
                            (mAdapter!!.data[i] as JSONObject).put("status", 1)
                        } else {
                            (mAdapter!!.data[i] as JSONObject).put("status", 0)
                        }
                    }
                    mAdapter!!.notifyDataSetChanged()

                }
            }
        }
    }

    /**
     * Every call to getType in initListener assigns both values first.
     */
    var beginDt = "2023-06-25"
    var endDt = "2023-08-05"

    //请求预约日历
    private fun getType() {
        // Requests the calendar and ritual data for beginDt..endDt and this temple id; only a
        // response with code 200 reaches setType, and the error and finish callbacks do nothing,
        // so a failed request leaves the calendar as it was.
        val params = HttpParams()
        params.put("beginDt", beginDt)
        params.put("endDt", endDt)
        params.put("id",id)
        onGetRequestAction(
            HttpUrls.RITUAL_ONLINE_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val obj = resObj.optJSONObject("data")
                        // The !! throws if a code-200 response has no data object.
                        setType(obj!!)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}
            })
    }

    /**
     * Nothing in this class clears it, so each fetch adds its month's dates again, and setType
     * builds a monthList entry for every string, duplicates included.
     */
    var dateList = ArrayList<String>()
    /**
     * Date string to the text the painter shows under that date.
     */
    var map = HashMap<String, String>()
    /**
     * Date string to the color of that text.
     */
    var colorMap: MutableMap<String, Int> = HashMap()
    var innerPainter: InnerPainter? = null
    /**
     * One object per dateList string holding day, mornNum and afternNum, with -1 where no server
     * count applies.
     */
    var monthList = ArrayList<JSONObject>()
    var mornNum = 0//早号
    var afternNum = 0//晚号
    var ritmakeId = 0
    var item: JSONObject? = null
    /**
     * 0 means no slot chosen, 1 morning, 2 afternoon.
     */
    var timesType = 0
    /**
     * Set to 1 by the server to turn on the distance check; latitude, longitude and positepayRange
     * are read only in that case.
     */
    var isPositepay = 0
    var latitude = 0.0
    var longitude = 0.0
    var positepayRange = 0.0
    var whiteTypes = ""//是否能跳过白名单判断
    /**
     * Works in two passes: first every known date gets a default label, gray color and -1 counts,
     * then server entries for future days overwrite them, and finally the ritual list and location
     * settings are loaded.
     */
    fun setType(data: JSONObject) {
        //清空之前的数据
        map = HashMap()
        colorMap = HashMap()
        monthList = ArrayList()
        val calList = data.getJSONArray("calList")
        //给全部日期赋值为未开放
        for (i in 0 until dateList.size) {
            val obj = JSONObject()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date1 = sdf.parse(dateList[i])
            // Today's date is formatted and parsed with the same pattern, so both sides are
            // day-precision Dates and the time of day does not matter.
            val date2 = sdf.parse(TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd"))
            // Today and earlier dates get an empty label, later dates get 未开放, and both use the
            // same gray.
            if (date1!!.before(date2) || date1 == date2) {
                map.putAll(hashMapOf(dateList[i] to ""))// 需要在当日期内更改文字
                colorMap[dateList[i]] = Color.parseColor("#cccccc")
            } else {
                map.putAll(hashMapOf(dateList[i] to "未开放"))// 需要在当日期内更改文字
                colorMap[dateList[i]] = Color.parseColor("#cccccc")
            }
            obj.put("day", dateList[i])
            obj.put("mornNum", -1)
            obj.put("afternNum", -1)
            monthList.add(obj)
        }
        //根据接口返回的数据给日历赋值
        for (i in 0 until calList.length()) {
            // The counts stay strings here, which is why the full check below compares with "0".
            val day = calList.getJSONObject(i).getString("day")
            val mornNum = calList.getJSONObject(i).getString("mornNum")
            val afternNum = calList.getJSONObject(i).getString("afternNum")
            //如果可预约数都为0即为日历显示已约满，红色字体显示
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date1 = sdf.parse(day)
            val date2 = sdf.parse(
                TimeUtils.longTimeToString(
                    System.currentTimeMillis() / 1000,
                    "yyyy-MM-dd"
                )
            )
            // Server entries for today or earlier are skipped, so those dates keep their empty
            // label and -1 counts.
            if (date1!!.before(date2) || date1 == date2) {

            } else {
                // 已约满 needs both counts at "0"; for example mornNum "0" with afternNum "3" gives
                // 可预约.
                if (mornNum == "0" && afternNum == "0") {
                    map.putAll(hashMapOf(day to "已约满"))// 需要在当日期内更改文字
                    colorMap[day] = Color.parseColor("#D45641")
                } else {
                    //否则显示可预约绿色字符
                    map.putAll(hashMapOf(day to "可预约"))// 需要在当日期内更改文字
                    colorMap[day] = Color.parseColor("#78D27B")
                }
                // Writes the counts into every monthList entry for that day, so duplicate entries
                // stay in step.
                for (s in 0 until monthList.size) {
                    if (monthList[s].getString("day") == day) {
                        // toInt throws NumberFormatException if the server sends a count that is
                        // not numeric.
                        monthList[s].put("mornNum", mornNum.toInt())
                        monthList[s].put("afternNum", afternNum.toInt())
                    }
                }
            }
        }
        // The maps are handed over only after both passes, so the painter gets the final labels.
        innerPainter!!.setReplaceLunarStrMap(map)
        innerPainter!!.setReplaceLunarColorMap(colorMap)
        // Server fields are renamed for the adapter (amount to price, name to title), and every
        // row starts with status 0.
        val ritmakeList = data.getJSONArray("ritmakeList")
        list = ArrayList()
        for (i in 0 until ritmakeList.length()) {
            val obj = JSONObject()
            obj.put("id", ritmakeList.getJSONObject(i).getInt("id"))
            obj.put("price", ritmakeList.getJSONObject(i).getString("amount"))
            obj.put("logoImg", ritmakeList.getJSONObject(i).getString("logoImg"))
            obj.put("title", ritmakeList.getJSONObject(i).getString("name"))
            obj.put("status", 0)
            list.add(obj)
        }
        mAdapter!!.setData(list)
        // getInt and getString throw if the server leaves out these keys.
        isPositepay = data.getInt("isPositepay")
        whiteTypes = data.getString("whiteTypes")
        // Location lookup begins before the server coordinates are stored, but the distance is
        // only computed later, on a submit tap.
        if (isPositepay == 1) {
            getLocation()
            latitude = data.getDouble("latitude")
            longitude = data.getDouble("longitude")
            customerPhone = data.getString("customerPhone")
            positepayRange = data.getDouble("positepayRange")
        }
    }

    /**
     * Rows handed to mAdapter; rebuilt by each setType call.
     */
    var list: ArrayList<JSONObject> = ArrayList()
    var customerPhone = ""
    //根据两个位置的经纬度，来计算两地的距离（单位为M）
    private val EARTH_RADIUS = 6378.137

    /**
     * Uses the spherical law of cosines with EARTH_RADIUS in kilometers and returns meters; for
     * two points 0.01° of latitude apart on one meridian, the angle is about 0.000174533 rad,
     * giving 1.11319 km, which is 1 or more, so it comes back as 1113.19.
     */
    fun getDistance(
        longitude1: Double,
        latitude1: Double,
        longitude2: Double,
        latitude2: Double
    ): Double {
        // 纬度
        val radLat1 = latitude1 * (Math.PI / 180)
        val radLat2 = latitude2 * (Math.PI / 180)
        // 经度差
        val b = longitude2 * (Math.PI / 180) - longitude1 * (Math.PI / 180)
        // Identical points give acos(1) = 0, so the distance is 0.
        var s = Math.acos(
            Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(b)
        ) * EARTH_RADIUS
        s = if (s < 1) {
            s * 1000
        } else {
            java.lang.String.format(Locale.US, "%.2f", s * 1000).toDouble()
        }
        return s
    }

    /**
     * 动态请求拨打电话权限
     */
    fun getCallPhone() {
        // Shows the explanation dialog and the system prompt together; the answer comes back with
        // request code 200, whose only handling is dismissing this dialog.
        authtipsDialog = AuthTipsDialog(this, CallPhoneClick())
        authtipsDialog!!.show()
        authtipsDialog!!.setTips(
            "当您使用APP时，会在联系寺院、联系客服时访问拨打电话和" +
                    "管理通话权限。不授权上述权限，不影响APP其他功能使用。"
        )
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.CALL_PHONE),
            200
        )
    }

    /**
     * 获取定位
     */
    //private object for getting the location
    var locationManager: LocationManager? = null
    /**
     * Request code that onRequestPermissionsResult uses to recognize the location answer.
     */
    var LOCATION_CODE = 301
    /**
     * Creates locationManager, then either asks for location permission or reads a fix right away
     * through getLocation1.
     */
    private fun getLocation() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Runtime permission prompts exist only from Android 6.0 on; below that the fix is read
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //ask for permission
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The dialog stays open during the system prompt and is dismissed in
                // onRequestPermissionsResult.
                authtipsDialog = AuthTipsDialog(this, LocationClick())
                authtipsDialog!!.show()
                authtipsDialog!!.setTips("当您使用APP时，会在法事详情、个人法事预约时访问设备的位置信息，用于判断您是否在该寺院的范围内。不授权上述权限，不影响APP其他功能使用。")
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_CODE
                )
            } else {
                //have permission
                getLocation1()
            }
        } else {
            //system is under Android 6.0
            getLocation1()
        }
    }

    /**
     * 根据可用的定位方式获取位置
     */
    var locationProvider: String = ""
    /**
     * Prefers GPS, then network; with neither enabled it returns, Apps keeps its old coordinates,
     * and the submit button keeps asking to retry.
     */
    private fun getLocation1() {
        val providers = locationManager!!.getProviders(true)
        locationProvider = if (providers.contains(LocationManager.GPS_PROVIDER)) {
            LocationManager.GPS_PROVIDER
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            LocationManager.NETWORK_PROVIDER
        } else {
            return
        }

        // A cached fix is used at once; without one, updates are requested and the listener
        // receives the fix.
        var location = locationManager!!.getLastKnownLocation(locationProvider)

        if (location != null) {
            getAddress(location)
        } else {
            // Updates every 3000 ms or 1 m until onDestroy removes the listener.
            locationManager!!.requestLocationUpdates(
                locationProvider,
                3000,
                1f,
                locationListener
            )
        }
    }

    /**
     * The same instance is passed to both requestLocationUpdates and removeUpdates, because
     * removal only stops updates registered with that exact listener.
     */
    var locationListener: LocationListener = MarkLocationListener()

    /**
     * Handles the location answer, and request code 200 from getCallPhone; the explanation dialog
     * is dismissed in every handled case.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_CODE) {
            // Both permissions were requested together, so both entries of the result are checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    val providers = locationManager!!.getProviders(true)
                    // This path prefers the network provider, the reverse of getLocation1; if
                    // neither is enabled, locationProvider keeps its earlier value.
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        locationProvider = LocationManager.NETWORK_PROVIDER
                    } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                        locationProvider = LocationManager.GPS_PROVIDER
                    }
                    // Any exception thrown by these location calls is caught and printed, and the
                    // dialog is still dismissed afterwards.
                    val location = locationManager!!.getLastKnownLocation(locationProvider)
                    if (location != null) {
                        Apps.longitude = location.longitude
                        Apps.latitude = location.latitude
                        // With a fix stored in Apps, further updates are no longer needed.
                        locationManager!!.removeUpdates(locationListener)
                        val geocoder =
                            Geocoder(this, Locale.getDefault())
                        geocoder.getFromLocation(
                            location.latitude, location.longitude, 1
                        )
                    } else {
                        // With no cached fix, asks for updates with no minimum time or distance.
                        locationManager!!.requestLocationUpdates(
                            locationProvider,
                            0,
                            0f,
                            locationListener
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // authtipsDialog was set in getLocation before this request was made.
                authtipsDialog!!.dismiss()
            } else {
                //  提示用户开启权限
                Toast.makeText(this, "缺少权限", Toast.LENGTH_LONG).show()
                authtipsDialog!!.dismiss()
            }
        } else if (requestCode == 200) {
            // Answer to the CALL_PHONE request from getCallPhone.
            authtipsDialog!!.dismiss()
        }
    }


    /**
     * Stores the fix in Apps, where the submit check reads it, stops updates, then looks up one
     * address; returns null when location is null or the lookup throws, and getLocation1 ignores
     * the returned list.
     */
    private fun getAddress(location: Location?): List<Address>? {
        var addressList: List<Address>? = null
        if (location != null) {
            try {
                val geocoder = Geocoder(this, Locale.getDefault())
                // Apps coordinates are stored and the listener removed before the address is
                // looked up.
                Apps.longitude = location.longitude
                Apps.latitude = location.latitude
                locationManager!!.removeUpdates(locationListener)
                addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return addressList
    }

    /**
     * The ?. is needed because locationManager stays null unless getLocation ran; removing the
     * listener here ends any updates that are still running.
     */
    override fun onDestroy() {
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    /**
     * Layout that holds every view id looked up in this class.
     */
    override fun getLayoutId(): Int = R.layout.act_online_mark
}
