/*
 * Drives a finance screen that shows four totals, a line chart, an accrued amount and a ranked
 * list, all from one finance request. Listeners set the shared fields beginDt, endDt, dtType,
 * searchType, id1 and id2, then call loadInfoAction, which turns those fields into request
 * parameters. searchType picks which section of the response is applied: 1 redraws the chart
 * through refreshChat, 2 sets the accrued amount, 3 fills the ranking adapter, and 0 applies all
 * four. loadDianAction and loadFashiAction fill the option lists behind the two selection dialogs,
 * and loadFashiAction also seeds id2 with the first returned option. The two date pickers only
 * trigger a load once both a start and an end date are held.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.FinanceAdapter
import com.velvaro.yunshanwu.utils.dialog.ScreenDialog
import com.velvaro.yunshanwu.utils.dialog.ScreenTongDialog
import com.velvaro.yunshanwu.weight.XYMarkerView

import kotlinx.android.synthetic.main.act_finance.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * 说明：财务管理
 */
class FinanceAct : ProAct() {


    /**
     * The adapter is built here because the ranking branch of loadInfoAction dereferences mAdapter
     * with !! when it fills the list.
     */
    override fun initView() {
        statusLan()
        initRecyclerView()
    }

    /**
     * Each filter control first writes the shared query fields and then calls loadInfoAction,
     * which reads those fields when it builds the request.
     */
    override fun initListener() {

        // Refresh reloads both the finance data and the option list behind the second selection
        // dialog.
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
            loadFashiAction()
        }
        // Today mode clears every custom date, both held Date objects and both date labels, so a
        // later pick in only one picker cannot form a range with a stale date. The chart then
        // draws two series, because beginDt is empty and dtType is 0.
        linear_today.setOnClickListener {
            dtType = 0
            mStartDate = null
            mEndDate = null
            beginDt = ""
            endDt = ""
            searchType = 1
            text_start_date.text = ""
            text_end_date.text = ""
            image_today.setImageResource(R.drawable.xuan_red)
            image_seven.setImageResource(R.drawable.xuan_grey)
            loadInfoAction()
        }

        // Seven-day mode is the same reset with dtType 2, which makes the chart read the single
        // "y" value per point.
        linear_seven.setOnClickListener {
            dtType = 2
            beginDt = ""
            endDt = ""
            searchType = 1
            mStartDate = null
            mEndDate = null
            text_start_date.text = ""
            text_end_date.text = ""
            image_today.setImageResource(R.drawable.xuan_grey)
            image_seven.setImageResource(R.drawable.xuan_red)
            loadInfoAction()
        }

        // Each picker is built on its first tap and then reused, so the date it last showed stays
        // selected.
        text_start_date.setOnClickListener {
            if (pvStartDateView == null) {
                showStartDateDialog2()
            } else {
                pvStartDateView!!.show()
            }

        }
        text_end_date.setOnClickListener {
            if (pvEndDateView == null) {
                showEndDateDialog2()
            } else {
                pvEndDateView!!.show()
            }
        }

        image_back.setOnClickListener { finish() }

        // The dialog is kept after its first build and reused, so searchType 2 is set on every tap
        // even when the dialog is not recreated.
        ll_screen.setOnClickListener {
            searchType = 2

            if (screenDialog == null) {
                screenDialog = ScreenDialog(getContexts(), object : ScreenDialog.OnClick {
                    override fun click(view: View?, data: JSONObject) {
                        // Only a click on R.id.tv_next applies the dialog's startDate, endDate and
                        // dtType; other views in the dialog do nothing here.
                        if (view!!.id == R.id.tv_next) {
                            endDt = data.getString("endDate")
                            beginDt = data.getString("startDate")
                            dtType = data.getInt("dtType")
                            loadInfoAction()
                        }
                    }
                })
                screenDialog!!.show()
            } else {
                screenDialog!!.show()
            }

        }
        // Same flow as the filter above, but it uses its own dialog instance and searchType 3, so
        // the two filters keep separate dialogs.
        ll_screen1.setOnClickListener {
            searchType = 3
            if (screenDialog1 == null) {
                screenDialog1 = ScreenDialog(getContexts(), object : ScreenDialog.OnClick {
                    override fun click(view: View?, data: JSONObject) {
                        if (view!!.id == R.id.tv_next) {
                            endDt = data.getString("endDate")
                            beginDt = data.getString("startDate")
                            dtType = data.getInt("dtType")
                            loadInfoAction()
                        }
                    }
                })
                screenDialog1!!.show()
            } else {
                screenDialog1!!.show()
            }

        }

        // The first tap has no dialog yet, so it fetches the hall options and loadDianAction
        // builds and shows the dialog. If that request fails, or returns a code other than 200,
        // nothing is shown, and the next tap fetches again.
        tv_tongji.setOnClickListener {
            searchType = 2
            if (listDialog == null) {
                loadDianAction()
            } else {
                listDialog!!.show()
            }

        }
        // list1 is filled by loadFashiAction. If that request has not succeeded yet, the dialog is
        // built with an empty list.
        tv_tongji1.setOnClickListener {
            searchType = 3

            if (listDialog1 == null) {
                listDialog1 = ScreenTongDialog(getContexts(), object : ScreenTongDialog.OnClick {
                    override
                    fun click(view: View?, id: Int, name: String) {
                        if (view!!.id == R.id.tv_ok) {
                            tv_tongji1.text = name
                            id2 = id
                            loadInfoAction()
                        }
                    }
                })

                listDialog1!!.show()

                // The list is handed to the dialog only when it is built; later taps just show the
                // same dialog.
                listDialog1!!.setList(list1, "请选择法事")

            } else {
                listDialog1!!.show()
            }

        }

    }

    /**
     * Loading the option list here sets id2 and the tv_tongji1 label to the first returned option
     * before the user filters by searchType 3.
     */
    override fun initData() {
        loadFashiAction()

    }

    override fun getLayoutId(): Int {
        return R.layout.act_finance
    }

    /**
     * searchType starts at 0, so the first load here applies all four sections of the response.
     * Later resumes reuse whatever filter was last chosen.
     */
    override fun onResume() {
        super.onResume()
        loadInfoAction()
    }

    /**
     * Dialogs are created lazily and cached in these fields. A null value means the dialog is not
     * built yet, or, for listDialog, that its option fetch has not succeeded.
     */
    var screenDialog: ScreenDialog? = null
    private var screenDialog1: ScreenDialog? = null
    var listDialog: ScreenTongDialog? = null
    private var listDialog1: ScreenTongDialog? = null
    /**
     * Chart points and x labels are replaced with new lists on each chart response; refreshChat
     * and the marker read them.
     */
    var entries = ArrayList<Entry>()
    var entriestwo = ArrayList<Entry>()
    var week: ArrayList<String> = ArrayList()
    var dataSet: LineDataSet? = null
    var dataSettwo: LineDataSet? = null
    var endDt = ""
    var beginDt = ""
    /**
     * -1 marks a custom range taken from the two pickers.
     */
    var dtType = 0//0今日 2七日，-1日期

    var searchType = 0//1四个导航2顶部烧钱条3法事排行
    /**
     * loadInfoAction sends an id only when it is neither -1 nor 0, so both of these values mean no
     * id is sent.
     */
    var id1 = 0 //-1全部 0不传id
    var id2 = 0 //-1全部 0不传id

    /**
     * Picker views and the Date values picked in them. A null Date means that side of the range
     * has not been picked since the last today or seven-day reset.
     */
    var pvStartDateView: TimePickerView? = null
    var mStartDate: Date? = null

    var pvEndDateView: TimePickerView? = null
    var mEndDate: Date? = null
    var mAdapter: FinanceAdapter? = null

    var list = ArrayList<JSONObject>()
    var list1 = ArrayList<JSONObject>()

    /**
     * Vertical list of ranking rows with default item animations.
     */
    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(getContexts()))
        mAdapter = FinanceAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    //大殿
    private fun loadDianAction() {
        val p = HttpParams()
        onGetRequestAction(HttpUrls.WORK_DIAN_URL, p, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val info = resObj.optJSONArray("data")

                    // The list is rebuilt on each fetch. An "all" entry with id -1 comes first and
                    // is preselected through status 1; server options follow with status 0.
                    list = ArrayList()
                    val j = JSONObject()
                    j.put("templeName", "全部")
                    j.put("id", -1)
                    j.put("status", 1)
                    list.add(j)
                    // The size guard is needed because the do-while body runs before its test, and
                    // without it an empty array would be read at index 0.
                    val size = info!!.length()
                    if (size > 0) {
                        var i = 0
                        do {
                            val j1 = JSONObject()
                            j1.put("templeName", info.getJSONObject(i).getString("label"))
                            j1.put("id", info.getJSONObject(i).getInt("value"))
                            j1.put("status", 0)
                            list.add(j1)
                        } while (++i < size)

                    }

                    // Choosing an entry stores its id in id1. Choosing the "all" entry stores -1,
                    // which loadInfoAction leaves out of the request.
                    listDialog = ScreenTongDialog(getContexts(), object : ScreenTongDialog.OnClick {
                        override
                        fun click(view: View?, id: Int, name: String) {
                            if (view!!.id == R.id.tv_ok) {
                                tv_tongji.text = name
                                id1 = id
                                loadInfoAction()
                            }

                        }
                    })

                    listDialog!!.show()

                    // The list is set right after show; the dialog is only built once this fetch
                    // succeeds.
                    listDialog!!.setList(list, "请选择大殿")


                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })

    }

    //法事
    private fun loadFashiAction() {
        // Unlike the hall list, this one has no "all" entry. The first server option is
        // preselected instead.
        val p = HttpParams()
        onGetRequestAction(HttpUrls.WORK_FASHI_URL, p, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val info = resObj.optJSONArray("data")
                    list1 = ArrayList()
                    val size = info!!.length()
                    if (size > 0) {
                        var i = 0
                        do {
                            val j1 = JSONObject()
                            j1.put("templeName", info.getJSONObject(i).getString("label"))
                            j1.put("id", info.getJSONObject(i).getInt("value"))
                            j1.put("status", 0)
                            // The first option gets status 1 and becomes the current id2 and
                            // label. This runs on every successful fetch, so a refresh resets the
                            // selection to the first option.
                            if (i == 0) {
                                j1.put("status", 1)
                                id2 = info.getJSONObject(i).getInt("value")
                                tv_tongji1.text = info.getJSONObject(i).getString("label")
                            }
                            list1.add(j1)
                        } while (++i < size)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }


    internal fun loadInfoAction() {
        // All three date fields are always sent, even when empty. beginDt and endDt are empty in
        // today and seven-day modes.
        val p = HttpParams()
        p.put("beginDt", beginDt)
        p.put("dtType", dtType)
        p.put("endDt", endDt)
        // For searchType 1, no branch adds an id whatever id1 holds, since the later branches test
        // other searchType values. For 2 and 3, an id is sent only when the chosen value is a real
        // option and not -1 or 0.
        if (searchType == 1 && id1 != -1) {
            //此时不传id
        } else if (searchType == 2 && id1 != -1 && id1 != 0) {
            p.put("id", id1)
        } else if (searchType == 3 && id2 != -1 && id2 != 0) {
            p.put("id", id2)
        }
        p.put("searchType", searchType)
        // Captured here so the callback still uses the type that was sent, even if the user
        // changes filters while the request is pending.
        val reqType = searchType
        onGetRequestAction(HttpUrls.WORK_FINANCE_URL, p, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val info: JSONObject? = resObj.optJSONObject("data")
                    // Each searchType reads only its own section of data; 0 reads all four. The
                    // type is the one sent, so a filter switch while waiting does not reroute it.
                    if (reqType == 0) {
                        // The key is read exactly as "yaerOrderAmount". With org.json, getString
                        // throws JSONException when a key is absent, so every one of these keys
                        // must be present when reqType is 0.
                        val yearOrderAmount = info!!.getString("yaerOrderAmount")
                        tv_price1.text = yearOrderAmount
                        val monthOrderAmount = info.getString("monthOrderAmount")
                        tv_price2.text = monthOrderAmount
                        val yearCashAmount = info.getString("yearCashAmount")
                        tv_price3.text = yearCashAmount
                        val accountBalance = info.getString("accountBalance")
                        tv_price4.text = accountBalance
                    }
                    if (reqType == 0 || reqType == 1) {
                        // New lists are made before parsing, so points from an earlier response
                        // never mix with this one.
                        week = ArrayList()
                        entries = ArrayList()
                        entriestwo = ArrayList()
                        val billChartList = info!!.getJSONArray("billChartList")
                        val size = billChartList.length()
                        if (size > 0) {
                            var i = 0
                            do {
                                week.add(billChartList.optJSONObject(i).getString("x"))
                                // The series choice here must match the one in refreshChat. Two
                                // series (y1 and y2) are drawn when there is no custom start and
                                // dtType is 0 or -1, or when the custom range is a single day.
                                // Otherwise one series comes from y. Example: beginDt "" with
                                // dtType 2 reads only y; beginDt equal to endDt reads y1 and y2. X
                                // values start at 1, so the point at index i sits at x = i + 1.
                                if (beginDt == "") {
                                    if (dtType == 0 || dtType == -1) {
                                        entries.add(Entry((i + 1).toFloat(), billChartList.optJSONObject(i).getDouble("y1").toFloat()))
                                        entriestwo.add(Entry((i + 1).toFloat(), billChartList.optJSONObject(i).getDouble("y2").toFloat()))
                                    } else {
                                        entries.add(Entry((i + 1).toFloat(), billChartList.optJSONObject(i).getDouble("y").toFloat()))
                                    }
                                } else if (beginDt == endDt) {
                                    entries.add(Entry((i + 1).toFloat(), billChartList.optJSONObject(i).getDouble("y1").toFloat()))
                                    entriestwo.add(Entry((i + 1).toFloat(), billChartList.optJSONObject(i).getDouble("y2").toFloat()))
                                } else {
                                    entries.add(Entry((i + 1).toFloat(), billChartList.optJSONObject(i).getDouble("y").toFloat()))
                                }
                            } while (++i < size)
                        }
                        refreshChat()
                    }
                    if (reqType == 0 || reqType == 2) {
                        // The accrued amount is shown as the raw string from the response.
                        val accruedAmount = info!!.getString("accruedAmount")
                        tv_total_money.text = accruedAmount

                    }
                    if (reqType == 0 || reqType == 3) {
                        val orderTributeTopList = info!!.optJSONArray("orderTributeTopList")
                        // Each server row is mapped to the name, num and price keys before it is
                        // passed to the adapter.
                        val list = ArrayList<JSONObject>()
                        val size = orderTributeTopList!!.length()
                        if (size > 0) {
                            var i = 0
                            do {
                                val j = JSONObject()
                                j.put("name", orderTributeTopList.getJSONObject(i).getString("tributeName"))
                                j.put("num", orderTributeTopList.getJSONObject(i).getString("qtya"))
                                j.put("price", orderTributeTopList.getJSONObject(i).getString("amount"))
                                list.add(j)
                            } while (++i < size)
                        }


                        // The adapter gets the list even when it is empty, and the empty-state
                        // view is toggled to match.
                        mAdapter!!.setData(list)
                        if (list.size > 0) {
                            ll_no_data.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        } else {
                            ll_no_data.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE

                        }
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })


    }

    /**
     * The chart is rebuilt from the current entries, entriestwo and week, together with the
     * current beginDt, endDt and dtType. It must run after those lists are filled.
     */
    fun refreshChat() {
        chart.setNoDataText("暂无数据")//没有数据时候的状态，也可以设置字体颜色
        chart.isScaleEnabled = false; //启用/禁用缩放图表上的两个轴。
        chart.setPinchZoom(false); //如果设置为 true ，则启用对图表的两个轴的缩放和拖动。如果设置为 false ，则图表上的X轴和Y轴可以单独缩放。
        // In MPAndroidChart, zoom multiplies the current scale and then clamps it to the minimum.
        // Zooming by 0 first brings the X scale back to the minimum, so the next zoom does not
        // stack on the previous refresh.
        chart.zoom(0.0f, 1.0f, 0.0f, 0.0f); //缩放，第一个参数为X轴倍数
        // This uses integer division. Example: 30 points give 30 / 7 = 4, so about seven points
        // fit on one screen; 10 points give 1; 7 or fewer points take the no-zoom branch.
        val scale = entries.size / 7
        if (entries.size > 7) {
            chart.zoom(scale.toFloat(), 1.0f, 0.0f, 0.0f); //每7个点占一屏
        } else {
            chart.zoom(1.0f, 1.0f, 0.0f, 0.0f); //不缩放
        }
        chart.setDrawGridBackground(false); //是否在后面画一个矩形背景
        val xAxis = chart.getXAxis()
        xAxis.setDrawAxisLine(true); //坐标是用的线
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x的坐标在底部，默认在顶部
        xAxis.setTextColor(Color.BLACK); //设置坐标轴上字体的颜色

        xAxis.setTextSize(10f); //设置坐标轴上字体的大小
        xAxis.setGridColor(Color.parseColor("#3E466D"))
        xAxis.setCenterAxisLabels(false);//标签不居中

        xAxis.setGranularity(1f)// 最小间隔
        xAxis.setAxisLineColor(Color.parseColor("#3E466D"))  //坐标轴颜色
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setGridColor(resources!!.getColor(android.R.color.black))
        //获取左边的坐标轴
        val leftyAxis = chart.getAxisLeft()
        //获取右边的坐标轴
        val rightyAxis = chart.getAxisRight()
        leftyAxis.setTextColor(Color.BLACK); //设置字体颜色
        leftyAxis.setDrawLabels(true);
        leftyAxis.setAxisMinimum(0f); //设置左边最小值起点为0
        leftyAxis.setAxisLineColor(resources!!.getColor(android.R.color.black)); //设置原点到末端的颜色
        leftyAxis.setEnabled(true); //是否显示

        rightyAxis.setEnabled(false); //是否显示

        chart?.description?.setEnabled(false) //关闭左下角对该图表的描述

        // The legend label follows the same single-day or two-series rule as the parsing in
        // loadInfoAction.
        if (beginDt == "") {
            if (dtType == -1 || dtType == 0) {
                dataSet = LineDataSet(entries, "今日");
            } else {
                dataSet = LineDataSet(entries, "金额");
            }
        } else if (beginDt == endDt) {
            dataSet = LineDataSet(entries, "今日");
        } else {
            dataSet = LineDataSet(entries, "金额");
        }

        dataSet?.color = Color.parseColor("#5D78AE")
        //设置这条线上值的字体颜色
        dataSet?.valueTextColor = Color.parseColor("#5D78AE")
        //设置这条折线上值的大小
        dataSet?.valueTextSize = 12f
        //显示圆点
        dataSet?.setDrawCircles(true)

        //设置是否显示数据
        dataSet?.setDrawValues(false)

        dataSet?.setHighLightColor(Color.parseColor("#5D78AE"))

        // The second set is built every time, but it is added to the chart data only in the
        // two-series cases below.
        dataSettwo = LineDataSet(entriestwo, "昨日")

        dataSettwo?.color = Color.parseColor("#68CCAA")
        //设置这条线上值的字体颜色
        dataSettwo?.valueTextColor = Color.parseColor("#68CCAA")
        //设置这条折线上值的大小
        dataSettwo?.valueTextSize = 12f
        //显示圆点
        dataSettwo?.setDrawCircles(true)

        //设置是否显示数据
        dataSettwo?.setDrawValues(false)

        dataSettwo?.setHighLightColor(Color.parseColor("#68CCAA"))

        // LineData takes one set or two sets, matching whether entriestwo was filled for this
        // mode.
        var data: LineData? = null
        if (beginDt == "") {
            if (dtType == -1 || dtType == 0) {
                data = LineData(dataSet, dataSettwo);
            } else {
                data = LineData(dataSet);
            }
        } else if (beginDt == endDt) {
            data = LineData(dataSet, dataSettwo);
        } else {
            data = LineData(dataSet);
        }

        chart.data = data

        // The formatter maps x back to week[x - 1] because points start at x = 1. Values outside
        // 1..week.size, such as axis padding at 0, get an empty label.
        val xGraLabel = IAxisValueFormatter { xValue, axis -> //返回标签，x从1开始
            when (xValue.toInt()) {
                in 1..week.size -> {
                    week[xValue.toInt() - 1]
                }
                else -> {
                    ""
                }
            }
        }

        // The marker gets the same formatter and both point lists, so it is built again after each
        // data change.
        val markews = XYMarkerView(this, chart, xGraLabel, entries, entriestwo)

        //设置标记内容
        chart.marker = markews

        //支持最大化和最小化后x轴的状态，
        chart.setScaleMinima(1f, 1f);
        xAxis?.valueFormatter = xGraLabel
        chart.animateX(1000)
        //刷新
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    //获取时间
    fun getTime(date: Date, key: String): String {
        // A new formatter is created on each call, using the device's default locale.
        val format = SimpleDateFormat(key)
        return format.format(date)
    }

    //起始时间
    private fun showStartDateDialog2() {
        //系统当前时间
        val selectedDate = Calendar.getInstance()
        // The selectable range runs from 1 January 2022 to today. Calendar months count from 0, so
        // 2022, 0, 1 is 1 January and the current month is lowered by one before it is set.
        val  startDate = Calendar.getInstance()
        val  endDate = Calendar.getInstance()
        startDate.set(2022, 0,1)
        endDate.set(getNowCurrentYear(), getNowCurrentMonth() - 1, getNowCurrentDay())
        //时间选择器 ，自定义布局
        pvStartDateView = TimePickerBuilder(mContext, OnTimeSelectListener { date, v ->//选中事件回调
            val str = getTime(date, "yyyy-MM-dd")
            // The pick is stored and shown before the order check, so a rejected start still stays
            // in beginDt and on the label.
            mStartDate = date
            beginDt = str
            text_start_date.text = str
            // The order check and the load happen only once an end date is also held. A lone start
            // date just updates the label.
            if (mEndDate != null) {
                // The yyyy-MM-dd days are compared, so the same day passes this check and gives a
                // single-day range, which the chart draws as two series.
                if (mStartDate != mEndDate && getTime(mStartDate!!, "yyyy-MM-dd") > getTime(mEndDate!!, "yyyy-MM-dd")) {
                    showToast( "开始时间不能大于结束时间")
                    return@OnTimeSelectListener
                }
                // A valid range switches to custom mode: dtType -1, searchType 1, and both
                // quick-range icons grey.
                searchType = 1
                dtType=-1
                image_today.setImageResource(R.drawable.xuan_grey)
                image_seven.setImageResource(R.drawable.xuan_grey)
                loadInfoAction()
            }
        })
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setLayoutRes(R.layout.pickerview_custom_date) { v ->
                val pvTv_title = v!!.findViewById<TextView>(R.id.pvTv_title)
                pvTv_title.text = "起始时间"
                v.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { pvStartDateView!!.dismiss() }
                v.findViewById<TextView>(R.id.btn_submit).setOnClickListener {
                    // returnData hands the wheel's current value to the OnTimeSelectListener, and
                    // dismiss then closes the dialog.
                    pvStartDateView!!.returnData()
                    pvStartDateView!!.dismiss()
                }
            }
            .isDialog(true) //是否显示为对话框样式
            .setContentTextSize(16)//文字大小
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setTextColorCenter(ContextCompat.getColor(mContext, R.color.theme_color))
            .isAlphaGradient(true)
            .setItemVisibleCount(7)
            .setDividerColor(ContextCompat.getColor(mContext, R.color.transparent))
            .build()
        showDateDialog(pvStartDateView as BasePickerView)
    }


    /**
     * The picker library's dialog is restyled so the picker spans the full width and slides up
     * from the bottom over a light dim before it is shown.
     */
    private fun showDateDialog(pvTime: BasePickerView) {
        //底部弹出
        val mDialog: Dialog = pvTime.dialog
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM)
        params.leftMargin = 0
        params.rightMargin = 0
        // The container width is set to MATCH_PARENT with zero side margins, which removes the
        // library's default inset.
        pvTime.dialogContainerLayout.layoutParams = params

        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
            dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
            dialogWindow.setDimAmount(0.3f)
        }
        pvTime.show()//弹出时间选择器
    }

    //结束时间
    private fun showEndDateDialog2() {
        //系统当前时间
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(2022, 0,1)
        endDate.set(getNowCurrentYear(), getNowCurrentMonth() - 1, getNowCurrentDay())
        //时间选择器 ，自定义布局
        pvEndDateView = TimePickerBuilder(mContext, OnTimeSelectListener { date, v ->//选中事件回调
            val str = getTime(date, "yyyy-MM-dd")
            // The end side mirrors the start picker: the value is stored and shown first, and the
            // range is checked and loaded only when a start date is also held.
            mEndDate = date
            endDt = str
            text_end_date.text = str
            if (mStartDate != null) {
                // The dates compare as yyyy-MM-dd strings, where text order equals date order.
                // Example: "2023-05-02" > "2023-04-30" is true, so that start is rejected.
                if (mStartDate != mEndDate && getTime(mStartDate!!, "yyyy-MM-dd") > getTime(mEndDate!!, "yyyy-MM-dd")) {
                    showToast( "开始时间不能大于结束时间")
                    return@OnTimeSelectListener
                }
                // Only a valid range reaches this point. It clears the quick-range icons and loads
                // the chart section for the picked days.
                dtType = -1
                searchType = 1
                image_today.setImageResource(R.drawable.xuan_grey)
                image_seven.setImageResource(R.drawable.xuan_grey)
                loadInfoAction()
            }
        })
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setLayoutRes(R.layout.pickerview_custom_date) { v ->
                val pvTv_title = v!!.findViewById<TextView>(R.id.pvTv_title)
                pvTv_title.text = "结束时间"
                v.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { pvEndDateView!!.dismiss() }
                v.findViewById<TextView>(R.id.btn_submit).setOnClickListener {
                    pvEndDateView!!.returnData()
                    pvEndDateView!!.dismiss()
                }
            }
            .isDialog(true) //是否显示为对话框样式
            .setContentTextSize(16)//文字大小
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40, 40, 40, 40)
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setTextColorCenter(ContextCompat.getColor(mContext, R.color.theme_color))
            .isAlphaGradient(true)
            .setItemVisibleCount(7)
            .setDividerColor(ContextCompat.getColor(mContext, R.color.transparent))
            .build()
        showDateDialog(pvEndDateView as BasePickerView)
    }

}
