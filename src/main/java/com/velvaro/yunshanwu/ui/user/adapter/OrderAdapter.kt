/*
 * Binds order JSON objects into item_order rows and shows or hides each row's action buttons from
 * the status, removeEnable, urgeEnable and isFeedback fields. It also runs a TimingThread that
 * counts down every row's "djs" seconds. Each tick calls onLoading, which lowers djs in the shared
 * mData list and notifies every row with a payload. onBindViewHolder sees that payload and
 * rewrites only the countdown text instead of running fillData again. Callers start ticking with
 * onStartTimeThread and stop it with onDestroyTimeThread.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * Implements ITimingThreadListener so the timer it creates calls back into onLoading.
 */
class OrderAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_order), TimingThread.ITimingThreadListener {

    var mPayEndTime: Long = 0
    /**
     * Reassigned on every fillData call, so it always holds the countdown view of whichever row
     * was bound last.
     */
    var textTimeDjs: TextView? = null
    private var timingThread: TimingThread? = null

    /**
     * Registers nine child views, so clicks on them are reported through the adapter's item-child
     * click listener rather than handled here.
     */
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.tv_cancel_pay)
        helper.setItemChildClickListener(R.id.tv_pay)
        helper.setItemChildClickListener(R.id.tv_apply_refund)
        helper.setItemChildClickListener(R.id.tv_reply)
        helper.setItemChildClickListener(R.id.tv_user_remove)
        helper.setItemChildClickListener(R.id.tv_urge)
        helper.setItemChildClickListener(R.id.tv_top)
        helper.setItemChildClickListener(R.id.tv_receipts)
    }

    /**
     * Every getString, getInt and getLong call throws JSONException if its key is missing, so each
     * model must carry all of these fields.
     */
    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        //图片展示
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_order_logo), model.getString("logoImg"))
        helper.setText(R.id.tv_temple_name, model.getString("templeName"))

        helper.setText(R.id.tv_order_state, model.getString("statusLabel"))
        helper.setText(R.id.tv_goods_name, model.getString("hint"))
        helper.setText(R.id.tv_goods_hint, model.getString("name"))
        helper.setText(R.id.tv_goods_amount1, "￥"+model.getString("price"))
        helper.setText(R.id.tv_goods_num, "x"+model.getString("num"))
        helper.setText(R.id.tv_create_time, "下单时间:"+model.getString("createTime"))
        helper.setText(R.id.tv_goods_amount2, "￥"+model.getString("totalPrice"))

        val tvReply = helper.getTextView(R.id.tv_reply)
        val tvApplyRefund = helper.getTextView(R.id.tv_apply_refund)
        val tvCancelPay = helper.getTextView(R.id.tv_cancel_pay)
        val tvPay = helper.getTextView(R.id.tv_pay)
        textTimeDjs = helper.getTextView(R.id.textTimeDjs)
        val tvViewVoucher = helper.getTextView(R.id.tv_view_voucher)
        val tvOrderState = helper.getTextView(R.id.tv_order_state)
        val status = model.getInt("status")

        if (model.getInt("removeEnable")==0){
            helper.setVisibility(R.id.tv_user_remove, View.GONE)
        }else{
            helper.setVisibility(R.id.tv_user_remove, View.VISIBLE)
        }

        if (model.getInt("urgeEnable")==0){
            helper.setVisibility(R.id.tv_urge, View.GONE)
        }else{
            helper.setVisibility(R.id.tv_urge, View.VISIBLE)
        }

        // Rows are recycled, so every optional button is reset to GONE first; each status branch
        // then turns on only the views it needs.
        tvReply.visibility = View.GONE
        tvApplyRefund.visibility = View.GONE
        tvViewVoucher.visibility = View.GONE
        textTimeDjs!!.visibility = View.GONE
        tvPay.visibility = View.GONE
        tvCancelPay.visibility = View.GONE

        // Status 0 shows pay, cancel and the countdown, status 2 shows refund plus reply when
        // isFeedback is nonzero, and any other status shows only refund.
        when(status){
            //待付款
            0 ->{
                tvOrderState.setTextColor(Color.parseColor("#D12820"))
                tvPay.visibility = View.VISIBLE
                tvCancelPay.visibility = View.VISIBLE

                // With djs = 125 the text becomes "02分05秒后自动关闭". At 0 or below the closed text is
                // set, but the view stays GONE from the reset above.
                if (model.getLong("djs")>0){
                    textTimeDjs!!.visibility = View.VISIBLE
                    helper.setText(R.id.textTimeDjs, getTimeFormat(model.getLong("djs"))+"后自动关闭")
                }else{
                    helper.setText(R.id.textTimeDjs, "订单已关闭")
                }
            }
            2 ->{
                tvOrderState.setTextColor(Color.parseColor("#999999"))
                tvApplyRefund.visibility = View.VISIBLE

                if (model.getInt("isFeedback")!=0){
                    tvReply.visibility = View.VISIBLE
                }
            }
            else ->{
                tvOrderState.setTextColor(Color.parseColor("#F29423"))
                tvApplyRefund.visibility = View.VISIBLE
            }
        }
    }

    /**
     * An empty payload list means a normal bind through fillData. The "update-time" payload from
     * onLoading rewrites only the countdown text, so images and listeners are not rebound each
     * second. This happens for every row, including rows whose countdown view is hidden.
     */
    override fun onBindViewHolder(holder: BGARecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position)
            return
        }
        //只刷新倒计时文字
        holder.viewHolderHelper.setText(R.id.textTimeDjs, getTimeFormat(mData[position].getLong("djs"))+"后自动关闭")
    }

    /**
     * Stops and drops any running thread before creating a new one with a 1000 ms delay, so
     * repeated calls do not stack timers.
     */
    fun onStartTimeThread() {
        timingThread?.stopThread()
        timingThread = null
        if (timingThread == null){
            timingThread = TimingThread()
            timingThread!!.setLoadListener(this)
            timingThread!!.setThreadDelayMillis(1000)
        }
        timingThread!!.startThread()
    }

    /**
     * textTimeDjs is the view from the last bound row, not one per row. When no row has been
     * bound it is null and is skipped.
     */
    fun onDestroyTimeThread() {
        // Acts only when a thread exists, and clears the reference so a later onStartTimeThread
        // builds a fresh one.
        if (timingThread != null){
            timingThread!!.stopThread()
            textTimeDjs?.text = "订单已关闭"
            textTimeDjs?.visibility = View.GONE
            timingThread = null
        }
    }

    //倒计时，每次减一秒，最小为0
    override fun onLoading() {
        // Visits every row on each tick. Nonzero djs values drop by one, clamped at 0: 1 becomes
        // 0, and a 0 is then skipped. Every row is still notified with the payload.
        for (i in 0 until mData.size){
            val item = mData[i]
            if (item.getLong("djs") != 0L){
                item.put("djs", (item.getLong("djs") - 1).coerceAtLeast(0L))
            }
            notifyItemChanged(i, "update-time")
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch seconds; a
     * null or badly formed string throws.
     */
    fun dateToStamp(s: String?): Long {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s)
        return stamp.time / 1000
    }

    /**
     * Takes seconds and returns zero-padded minutes and seconds within the hour. For 3725, hours
     * is 1 and secondsInHour is 125, giving minutes 2 and seconds 5, so the result is "02分05秒".
     * The hour count does not appear in the result.
     */
    fun getTimeFormat(time :Long):String{
        //计算出剩余的小时
        val hours = time / (60 * 60)
        //去掉小时剩余的秒数
        val secondsInHour = time % (60 * 60)
        //计算出剩余的分钟
        val minutes = secondsInHour / 60
        //计算剩余的秒
        val seconds = secondsInHour % 60
        return "${if (minutes < 10) "0$minutes" else minutes}分${if (seconds < 10) "0$seconds" else seconds}秒"
    }
}
