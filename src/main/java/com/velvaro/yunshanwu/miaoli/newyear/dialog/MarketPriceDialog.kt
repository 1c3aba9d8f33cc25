/*
 * Shows a bottom-anchored dialog with a three-column grid of priced JSONObject items, a selected
 * price, a count and a minute:second countdown. The base dialog's hooks build the adapter in
 * initData. The caller then passes items to setList, which sets button states from the list and
 * the count and ends in setInfo. When the count is 0, setInfo derives the seconds left from the
 * last item's updateDt and starts a TimingThread. Its onLoading ticks the value down and, at zero,
 * disables tv_jieyuan_now and opens a MarketDialog3. Every click the caller sees goes through
 * OnClick.
 */
package com.velvaro.yunshanwu.miaoli.newyear.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvaro.yunshanwu.R
import com.lzy.okgo.utils.HttpUtils
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.miaoli.newyear.adapter.MarketPriceAdapter
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.utils.TimeUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

import org.json.JSONObject

class MarketPriceDialog : ProDialog ,TimingThread.ITimingThreadListener {
    /**
     * Null until initAdapter runs; setList, setInfo and the click handlers all dereference it with
     * !!, so initData must come first.
     */
    var mAdapter: MarketPriceAdapter? = null
    /**
     * The dialog opened when time runs out; it is checked before opening another so that no second
     * one appears while it is showing.
     */
    var tipsDialog: MarketDialog3? = null
    /**
     * Seconds left in the countdown, lowered by one on each onLoading call.
     */
    var mPayEndTime:Long =0
    /**
     * The updateDt string of the last adapter item, set only when setInfo runs with num 0.
     */
    var createTime: String = ""
    private var mTimingThread: TimingThread? = null
    private var onClick: OnClick? = null
    constructor(context: Context?, click: OnClick?) : this(context){
        this.onClick = click
    }
    constructor(context: Context?) : super(context)

    fun setOnClickListener(click: OnClick?) {
        onClick = click
    }
    override fun initWindow() {
        // Full width from Apps.pingmuWidth, wrap-content height, anchored to the bottom of the
        // screen.
        val lp = window!!.attributes
        lp.width = Apps.pingmuWidth
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {
        // The five ids registered here are exactly the ones onViewClick handles.
        setOnClickListener(R.id.tv_buy)
        setOnClickListener(R.id.tv_refresh)
        setOnClickListener(R.id.tv_static)
        setOnClickListener(com.huantansheng.easyphotos.R.id.iv_close)
        setOnClickListener(R.id.tv_jieyuan_now)
    }

    /**
     * Only drops the reference to tipsDialog; a tips dialog that is already showing is not
     * dismissed here.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
        tipsDialog?.let {
            tipsDialog=null
        }

    }

    // Every way of closing (iv_close, tv_static, tv_jieyuan_now, back, the activity's onDestroy)
    // ends here. setInfo starts the countdown again when the dialog is shown again.
    override fun onStop() {
        super.onStop()
        mTimingThread?.stopThread()
    }
    fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 3)
        mAdapter = MarketPriceAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Tapping an item with a nonzero price gives it status 1 and every other item status 0,
        // and shows its price. For prices [5, 0, 8], tapping position 2 gives statuses [0, 0, 1].
        // Tapping a zero-price item changes nothing but still refreshes the grid.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.layout_item) {
                if(mAdapter!!.data.get(position).getDouble("price")!=0.0){
                    for (i in 0..mAdapter!!.data.size-1){
                        if(position==i){
                            mAdapter!!.data.get(i).put("status",1)
                            findViewById<TextView>(R.id.tv_show_price).text=mAdapter!!.data.get(position).getString("price")
                        }else{
                            mAdapter!!.data.get(i).put("status",0)
                        }
                    }
                }
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    fun setList(list:ArrayList<JSONObject>,price:String,num:Int){
        mAdapter!!.setData(list)
        var ishavePrice=false
        // Decided by the first item without a price
        for (i in 0..list.size-1){
            if(list[i].getDouble("price")==0.0){
                if(list[i].getInt("id")==0){
                    ishavePrice=true
                }
                break
            }
        }
        if(ishavePrice){
            findViewById<TextView>(R.id.tv_refresh).visibility=View.GONE
            findViewById<TextView>(R.id.tv_share).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_jieyuan_now).setBackgroundResource(R.drawable.base_radius_frame_d95343_30)
            findViewById<TextView>(R.id.tv_jieyuan_now).setTextColor(Color.parseColor("#D95343"))
        }else{
            findViewById<TextView>(R.id.tv_refresh).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_share).visibility=View.GONE
            findViewById<TextView>(R.id.tv_jieyuan_now).setBackgroundResource(R.drawable.base_circle_ec6432_fill)
            findViewById<TextView>(R.id.tv_jieyuan_now).setTextColor(Color.parseColor("#ffffff"))
        }
        // With num below 3 tv_change is hidden; at exactly 3 it is shown only if ishavePrice is
        // true; above 3 it is always shown.
        if(num<3){
            findViewById<TextView>(R.id.tv_change).visibility=View.GONE
        }else if(num==3){
            if(ishavePrice){
                findViewById<TextView>(R.id.tv_change).visibility=View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tv_change).visibility=View.GONE
            }
        }else{
            findViewById<TextView>(R.id.tv_change).visibility=View.VISIBLE
        }

        // Runs last, so that when num is 0 it hides tv_refresh even if the branch above showed it.
        setInfo(price,num)
    }

    fun setInfo(price:String,num:Int){
        findViewById<TextView>(R.id.tv_show_price).text=price
        findViewById<TextView>(R.id.tv_number).text=num.toString()
        // The countdown row stays hidden unless num is 0, in which case it is shown at the end of
        // this branch.
        findViewById<LinearLayout>(R.id.ll_daojishi).visibility=View.GONE

        if(num==0){
            findViewById<TextView>(R.id.tv_refresh).visibility=View.GONE
            // Reads the last item, so an empty list throws here.
            createTime= mAdapter!!.data[mAdapter!!.data.size-1].getString("updateDt")
            // Seconds left of the ten minutes after the last update, measured in GMT+08
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            format.timeZone = TimeZone.getTimeZone("GMT+08")
            // For an updateDt stamp T and a current time of T+100 s, this gives 600−100−2 = 498
            // seconds, displayed as 08：18.
            mPayEndTime = dateToStamp(createTime)+10*60-TimeUtils.getStringToDate(format.format(Date()), "yyyy-MM-dd HH:mm:ss")-2
            if(mPayEndTime>0){
                var timeFormat =getTimeFormat(mPayEndTime)
                findViewById<TextView>(R.id.tv_minute).text= timeFormat.split("：")[0]
                findViewById<TextView>(R.id.tv_second).text=timeFormat.split("：")[1]
                findViewById<TextView>(R.id.tv_jieyuan_now).setBackgroundResource(R.drawable.base_circle_ec6432_fill)
                findViewById<TextView>(R.id.tv_jieyuan_now).isEnabled=true
                // The thread and its 1000 ms delay are set up once and reused; each call with time
                // left starts it again.
                if (mTimingThread == null) {
                    mTimingThread = TimingThread()
                    mTimingThread!!.setThreadDelayMillis(1000)
                    mTimingThread!!.setLoadListener(this)
                }
                mTimingThread!!.startThread()
            }else{
                findViewById<TextView>(R.id.tv_minute).text="00"
                findViewById<TextView>(R.id.tv_second).text="00"
                findViewById<TextView>(R.id.tv_jieyuan_now).setBackgroundResource(R.drawable.base_circle_cccccc_fill)
                findViewById<TextView>(R.id.tv_jieyuan_now).isEnabled=false
                // Opens the tips dialog on the UI thread, creating a new one only when none exists
                // or the previous one is no longer showing.
                HttpUtils.runOnUiThread {
                    if(tipsDialog!=null){
                        if(!tipsDialog!!.isShowing){
                            showDialog1()
                        }
                    }else{
                        showDialog1()
                    }
                }
            }
            findViewById<LinearLayout>(R.id.ll_daojishi).visibility=View.VISIBLE
        }
    }
    /**
     * Replaces tipsDialog each time. Only a click on iv_know is forwarded, as id 0.
     */
    fun showDialog1(){
        tipsDialog= MarketDialog3(context, object : MarketDialog3.OnClick {
            override fun click(view: View?) {
                if(R.id.iv_know==view!!.id){
                    onClick?.click(view,0)
                }
            }
        })
        tipsDialog!!.show()
    }
    @Throws(ParseException::class)
    fun dateToStamp(s: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = simpleDateFormat.parse(s)
        return date.getTime() / 1000
    }

    /**
     * With the value at 1, a tick lowers it to 0 and shows 00：00 with the button still enabled.
     * The following tick takes the else branch.
     */
    override fun onLoading() {
        if(mPayEndTime>0){
            mPayEndTime-=1
            var timeFormat =getTimeFormat(mPayEndTime)
            findViewById<TextView>(R.id.tv_minute).text= timeFormat.split("：")[0]
            findViewById<TextView>(R.id.tv_second).text=timeFormat.split("：")[1]
            findViewById<TextView>(R.id.tv_jieyuan_now).setBackgroundResource(R.drawable.base_circle_ec6432_fill)
            findViewById<TextView>(R.id.tv_jieyuan_now).isEnabled=true
        }else{
            findViewById<TextView>(R.id.tv_minute).text="00"
            findViewById<TextView>(R.id.tv_second).text="00"
            findViewById<TextView>(R.id.tv_jieyuan_now).setBackgroundResource(R.drawable.base_circle_cccccc_fill)
            findViewById<TextView>(R.id.tv_jieyuan_now).isEnabled=false
            HttpUtils.runOnUiThread {
                if(tipsDialog!=null){
                    if(!tipsDialog!!.isShowing){
                        showDialog1()
                    }
                }else{
                    showDialog1()
                }
            }
            // Stopping here makes the expiry branch run once per start of the thread.
            mTimingThread!!.stopThread()
        }


    }
    /**
     * Gives two-digit minutes and seconds joined by the full-width colon that callers split on;
     * 498 gives "08：18". Whole hours are not included in the string.
     */
    fun getTimeFormat(time:Long):String{
        var hour=time/3600
        var minute=(time%3600)/60
        var second=(time%3600)%60
        var str1=if(minute<10){"0$minute"}else{minute.toString()}
        var str2=if(second<10){"0$second"}else{second.toString()}
        return "$str1：$str2"
    }
    override fun initData() {
        initAdapter()
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_buy -> {
                onClick?.click(v,0)
            }
            R.id.tv_refresh -> {
                onClick?.click(v,0)
            }
            com.huantansheng.easyphotos.R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_static -> {
                // Sends the id of the last item with status 1, or 0 when nothing is selected, then
                // closes.
                var id=0
                 for (i in 0..mAdapter!!.data.size-1){
                    if(mAdapter!!.data.get(i).getInt("status")==1){
                        id=mAdapter!!.data.get(i).getInt("id")
                    }
                 }
                onClick?.click(v,id)
                dismiss()
            }
            R.id.tv_jieyuan_now -> {
                // Forwards id 0 and then closes.
                onClick?.click(v,0)
                dismiss()
            }
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_market_buy
    }

    /**
     * A fun interface, so callers can pass a lambda. The id is the selected item's id for
     * tv_static and 0 for every other click.
     */
    fun interface OnClick {
        fun click(view: View?, id: Int)
    }

}
