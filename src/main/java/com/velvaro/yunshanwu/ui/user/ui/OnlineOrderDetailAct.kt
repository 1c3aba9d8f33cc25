/*
 * Shows one online order's detail screen, fetched by the order id from the launching intent, and
 * lets the buyer pay for it through WeChat or Alipay. On each resume, setViewVisible hides the
 * status-specific sections, a fresh image adapter is attached, loadInfoAction sends a GET request,
 * and setInfo fills the views and reveals the sections that match orderStatus. For unpaid orders,
 * a TimingThread drives onLoading once per second to count mPayEndTime down to zero. The fields
 * templeId, endTime and mPayEndTime are all set in setInfo, then read by the click handlers and
 * the countdown.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.valtavia.library.utils.thread.TimingThread.ITimingThreadListener
import com.valtavia.library.weight.font.RegularTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity1
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.user.adapter.ImageAdapter
import com.velvaro.yunshanwu.utils.ImageUtil

import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat

import org.json.JSONObject

/**
 * Implements ITimingThreadListener so the activity itself receives the countdown ticks through
 * onLoading.
 */
class OnlineOrderDetailAct : ProAct(), ITimingThreadListener {
    /**
     * Taken from the order data in setInfo and passed on when the temple name is tapped; it stays
     * 0 until the first successful load.
     */
    var templeId = 0
    /**
     * Payment deadline in epoch milliseconds, sent to the payment pages as closeTime; it is 0
     * until setInfo runs.
     */
    var endTime = 0L
    /**
     * 1 selects WeChat and 2 selects Alipay; the pay button and setPayType branch on this value.
     */
    var payType = 1 //支付方式

    //倒计时相关
    private var timingThread : TimingThread? = null
    var mAdapter: ImageAdapter? = null
    /**
     * Seconds left before an unpaid order closes; setInfo sets it and onLoading decrements it once
     * per tick.
     */
    var mPayEndTime: Long = 0
    override fun getLayoutId(): Int {
        return R.layout.act_online_detail
    }

    override fun initData() {

    }

    override fun initView() {
        setTitle("订单详情")
        setLineVisible(View.GONE);
        initRefreshLayout()
    }

    /**
     * The order matters here: sections are hidden first and the adapter is created before loading,
     * because setInfo only turns views on and dereferences mAdapter for completed orders.
     */
    override fun onResume() {
        super.onResume()
        setViewVisible()
        initRecyclerView()
        loadInfoAction()
        setPayType()
    }

    override fun onDestroy() {
        // Stops the countdown before the views go away, so onLoading is not left writing to a
        // destroyed screen.
        timingThread?.stopThread()
        super.onDestroy()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }

        findViewById<RelativeLayout>(R.id.rl_pay_wei).setOnClickListener {
            payType = 1
            setPayType()
        }

        findViewById<RelativeLayout>(R.id.rl_pay_ali).setOnClickListener {
            payType = 2
            setPayType()
        }

        findViewById<TextView>(R.id.tv_temple_name).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", templeId)
            bundle.putInt("type",0)
            onIntent(TempleDetailAct::class.java, bundle)
        }

        // Routes the payment to an external app, using the payType selected by the two radio rows.
        findViewById<RegularTextView>(R.id.textSubmit).setOnClickListener {
            if (payType == 1) {
                if (!isWeixinAvilible()) {
                    showToast("请先安装微信")
                    return@setOnClickListener
                }
                // The mini program receives the order id and deadline; debug builds set isTest=1
                // instead of 0.
                var pagePath = "pages/pay/pay?orderId=" + id + "&closeTime=" + endTime + "&payType=2&isTest=0"
                if (HttpUrls.isDebug) {
                    pagePath = "pages/pay/pay?orderId=" + id + "&closeTime=" + endTime + "&payType=2&isTest=1"
                }
                val appID = "YOUR_WECHAT_APP_ID"
                val api = WXAPIFactory.createWXAPI(getContexts(), appID)
                val req = WXLaunchMiniProgram.Req()
                req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID" // 填小程序原始id
                req.path = pagePath
                req.miniprogramType = 0
                api.sendReq(req)


            } else {
                if (!isAliPayInstalled()) {
                    showToast("请先安装支付宝")
                    return@setOnClickListener
                }
                // The query is URL-encoded as a whole so its & and = characters stay inside the
                // page parameter instead of being read as separate parameters of the alipays URI.
                var pagePath = "orderId=" + id + "&closeTime=" + endTime + "&payType=2&isTest=0"
                if (HttpUrls.isDebug) {
                    pagePath = "orderId=" + id + "&closeTime=" + endTime + "&payType=2&isTest=1"
                }
                val encode = URLEncoder.encode(pagePath, "UTF-8")

                val uri = Uri.parse("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pages/pay/pay?" + encode)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
            // Opens the receipt screen for this order; the button is only made visible for
            // statuses 1 and 2.
            findViewById<TextView>(R.id.tv_receipt).setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("id", id)
                onIntent(ReceiptAct1::class.java, bundle)
            }
        }

        /**
         * Both icons are reset to unselected first, so exactly one of them ends up marked whatever
         * the previous choice was.
         */
        fun setPayType() {
            findViewById<ImageView>(R.id.image_pay_ali).setImageResource(R.drawable.pay_not)
            findViewById<ImageView>(R.id.image_pay_wei).setImageResource(R.drawable.pay_not)
            if (payType == 1) {
                findViewById<ImageView>(R.id.image_pay_wei).setImageResource(R.drawable.pay_yes)
            } else {
                findViewById<ImageView>(R.id.image_pay_ali).setImageResource(R.drawable.pay_yes)
            }
        }


        /**
         * Pull-to-refresh reloads the order; load-more is disabled because the screen shows a
         * single record.
         */
        private fun initRefreshLayout() {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
                loadInfoAction()
            }
        }


        /**
         * Called on every resume, so a new adapter replaces the previous one and its images until
         * setInfo supplies them again.
         */
        fun initRecyclerView() {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(getContexts(), 3)
            mAdapter = ImageAdapter(findViewById<RecyclerView>(R.id.recyclerView))
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
            findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
            mAdapter!!.setOnItemChildClickListener { group, view, position ->
                // 复制一份再拼接图片地址，避免改动适配器中的数据
                val data = ArrayList(mAdapter!!.data)
                for (i in data.indices) {
                    // Stored entries are relative paths; prefixing Apps.imgIP turns each one into
                    // a full URL for the preview screen.
                    data[i] = Apps.imgIP + data[i]
                }
                if (view.id == R.id.iv_image) {

                    val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH + "/velvaro/")
                    val builder: SaveBGAPhotoPreviewActivity1.IntentBuilder = SaveBGAPhotoPreviewActivity1.IntentBuilder(this)
                        .saveImgDir(file) // 保存图片的目录
                    // A single image uses the single-photo preview, while several images open the
                    // gallery at the tapped position.
                    if (data.size == 1) {
                        builder.previewPhoto(data[0]) // 当前预览的图片
                    } else if (data.size > 1) {
                        builder.previewPhotos(data) // 所有要预览的图片
                            .currentPosition(position) // 当前预览图片的索引
                    }
                    startActivity(builder.build())
                }
            }
        }

        /**
         * Reads the extras on each access; the !! means the activity must be started with a
         * bundle, and a missing "id" yields 0.
         */
        val id: Int
            get() = intent.extras!!.getInt("id", 0)

        /**
         * Fills the screen from one order object, with orderStatus 0 (unpaid), 1 (paid, in
         * progress) or 2 (handled) choosing which sections appear; any other value keeps the
         * default colour and hidden sections.
         */
        fun setInfo(data: JSONObject) {
            templeId = data.getInt("templeId")
            val orderStatus = data.getInt("orderStatus")
            val orderStatusLabel = data.getString("orderStatusLabel")
            findViewById<TextView>(R.id.tv_temple_name).text = data.getString("templeName")
            ImageUtil.getInstance().loadImage(this, findViewById<BGAImageView>(R.id.iv_goods), data.getString("ritmakeLogoImg"))
            findViewById<TextView>(R.id.tv_goods_name).text = data.getString("ritmakeName")
            findViewById<TextView>(R.id.tv_goods_price).text = "￥" + data.getString("amount")
            findViewById<RegularTextView>(R.id.textPrice).text = "￥" + data.getString("amount")
            findViewById<TextView>(R.id.tv_total_money).text = "￥" + data.getString("amount")
            findViewById<TextView>(R.id.tv_real_pay).text = "￥" + data.getString("amount")
            findViewById<TextView>(R.id.tv_order_num).text = data.getString("orderNum")
            findViewById<TextView>(R.id.tv_create_time).text = data.getString("createDt")
            findViewById<TextView>(R.id.tv_name).text = data.getString("userName")
            findViewById<TextView>(R.id.tv_mobile).text = data.getString("phone")
            findViewById<TextView>(R.id.tv_num).text = data.getString("num")
            findViewById<TextView>(R.id.tv_status).text = orderStatusLabel
            // createDt in seconds plus a 30-minute window, converted to milliseconds: a stamp S
            // gives (S + 1800) * 1000.
            endTime = (dateToStamp(data.getString("createDt")) + (30 * 60)) * 1000L
            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#AC4B3B"))
            // Hidden by default and re-shown only in the status 1 branch.
            findViewById<TextView>(R.id.tv_feedback_tips).setVisibility(View.GONE)
            if (orderStatus == 0) {
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#D2AD78"))
                findViewById<RelativeLayout>(R.id.rl_pay).setVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.image_status).setImageResource(R.drawable.order_tips)
                findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#333333"))
                findViewById<LinearLayout>(R.id.ll_pay_type).setVisibility(View.VISIBLE)
                // Seconds remaining in the same 30-minute window, measured against the current
                // clock so each reload resynchronises the countdown; an order created 25 minutes
                // ago gives 1800 - 1500 = 300, shown as 05分00秒.
                mPayEndTime = ((dateToStamp(data.getString("createDt")) + (30 * 60) - System.currentTimeMillis() / 1000))
                if (mPayEndTime > 0) {
                    val timeFormat = getTimeFormat(mPayEndTime)
                    findViewById<TextView>(R.id.tv_content).text = "$timeFormat"+"后自动关闭"
                    // The thread is created once and reused, so repeated loads restart the same
                    // ticker instead of stacking new ones.
                    if (timingThread == null) {
                        timingThread = TimingThread()
                        timingThread!!.setThreadDelayMillis(1000)
                        timingThread!!.setLoadListener(this)
                    }
                    timingThread!!.startThread()
                } else {
                    findViewById<TextView>(R.id.tv_content).text = "订单已关闭"
                    findViewById<RegularTextView>(R.id.textSubmit).setEnabled(false)
                    findViewById<RegularTextView>(R.id.textSubmit).setBackgroundColor(Color.parseColor("#cccccc"))
                }
            } else if (orderStatus == 1) {
                // A paid order no longer needs the countdown left over from an earlier unpaid
                // load.
                if (timingThread != null) {
                    timingThread!!.stopThread()
                }
                findViewById<ImageView>(R.id.image_status).setImageResource(R.drawable.work_todo)
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#D45641"))
                findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_content).text = "已安排师父尽快处理，请耐心等待"
                findViewById<LinearLayout>(R.id.linearButton).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_receipt).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_payTime).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_feedback_tips).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_pay_time).text = data.getString("payDt")
                findViewById<LinearLayout>(R.id.ll_opinion).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_cope_name).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_cope_time).setVisibility(View.GONE)
            } else if (orderStatus == 2) {
                if (timingThread != null) {
                    timingThread!!.stopThread()
                }
                findViewById<TextView>(R.id.tv_cope_name).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_cope_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#6ACF74"))
                findViewById<ImageView>(R.id.image_status).setImageResource(R.drawable.success_green)
                findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_content).text = "感谢善信对本寺的信赖，恭祝再结良缘！"
                findViewById<LinearLayout>(R.id.linearButton).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_receipt).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_payTime).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_pay_time).text = data.getString("payDt")
                findViewById<LinearLayout>(R.id.ll_opinion).setVisibility(View.VISIBLE)
                val imgs = data.getString("feedbackImgs")
                val split: List<String> = imgs.split(",")
                val images = ArrayList<String>()
                // Splitting an empty string yields one empty element, so the raw value is checked
                // first; "a.jpg,b.jpg" gives two entries, while an empty value gives none.
                if (data.getString("feedbackImgs") != "") {
                    if (!split.isEmpty()) {
                        for (i in split.indices) {
                            images.add(split[i])
                        }
                    }
                }
                mAdapter!!.setData(images)
                findViewById<TextView>(R.id.tv_cope_time).text = "处理时间:" + data.getString("feedbackDt")
                // A JSON null comes back from getString as the text "null", so the handler line is
                // hidden in that case; the text is still assigned below.
                if (data.getString("feedbackName") == "null") {
                    findViewById<TextView>(R.id.tv_cope_name).setVisibility(View.GONE)
                }
                findViewById<TextView>(R.id.tv_cope_name).text = "处理人：" + data.getString("feedbackName")
            }
        }

        /**
         * Resets every conditional section to hidden so that a status change between loads does
         * not leave stale sections visible.
         */
        fun setViewVisible() {
            findViewById<RelativeLayout>(R.id.rl_pay).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_order_time).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_feedback).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_receipt).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_next).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_payTime).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.linearButton).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_pay_type).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_opinion).setVisibility(View.GONE)
        }

        /**
         * Both the success path and onRequestFinish end the refresh animation, so the spinner
         * stops whether or not the request succeeds.
         */
        private fun loadInfoAction() {
            val params = HttpParams()
            params.put("id", id)
            onGetRequestAction(HttpUrls.ORDER_DETAIL_URL1, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    val code = resObj!!.optInt("code")
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // Only code 200 updates the screen; any other code leaves the current views
                    // unchanged.
                    if (code == 200) {
                        val data = resObj.optJSONObject("data")
                        setInfo(data!!)
                    }
                }

                // ProAct reports network errors and codes 201/500 only through onRequestFinish,
                // and already shows a toast for them.
                override fun onRequestFinish() {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
                override fun onRequestError(resObj: JSONObject?) {}
            })
        }

        /**
         * Called for each timer tick, set to 1000 ms in setInfo. It shows the current value first
         * and then decrements, so 300 displays 05分00秒 and the next tick displays 04分59秒.
         */
        override fun onLoading() {
            // At zero the ticker stops and the pay button is greyed out and disabled, matching the
            // closed-order state that setInfo shows on load.
            if (mPayEndTime <= 0) {
                timingThread!!.stopThread()
                findViewById<TextView>(R.id.tv_content).text = "订单已关闭"
                findViewById<RegularTextView>(R.id.textSubmit).setEnabled(false)
                findViewById<RegularTextView>(R.id.textSubmit).setBackgroundColor(Color.parseColor("#cccccc"))
                return
            }
            val timeFormat = getTimeFormat(mPayEndTime)
            findViewById<TextView>(R.id.tv_content).text = "$timeFormat"+"后自动关闭"
            mPayEndTime--
        }

        /**
         * Parses the server's "yyyy-MM-dd HH:mm:ss" text in the device's default time zone and
         * returns epoch seconds; text in another format makes parse throw ParseException.
         */
        fun dateToStamp(s: String?): Long {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = simpleDateFormat.parse(s)
            val res = date!!.time
            return res / 1000
        }

        /**
         * 时间格式化为03分55秒
         *
         * @param time 秒为单位
         */
        fun getTimeFormat(time: Long): String {
            // Minutes come only from the remainder after whole hours; for 235 seconds, minute =
            // 235 / 60 = 3 and second = 235 % 60 = 55, giving 03分55秒, with values below 10 padded
            // by a leading zero.
            val hour = time / 3600
            val minute = time % 3600 / 60
            val second = time % 3600 % 60
            return (if (minute < 10) "0$minute" else minute).toString() + "分" + (if (second < 10) "0$second" else second) + "秒"
        }
    }
