/*
 * Shows one order, picked by the "id" intent extra, and lets the user pay through a WeChat mini
 * program or Alipay, urge the feedback, open the temple or receipt, and preview feedback photos.
 * Each onResume hides the views that depend on status, rebuilds the feedback list, fetches the
 * order from ORDER_DETAIL_URL and redraws the payment choice. setInfo then fills the fields and
 * shows views by orderStatus. It also stores templeId, payDt, feedbackTimeoutDay and the close
 * time that the click handlers read, so those handlers see the field defaults until the first
 * response arrives. For an unpaid order a TimingThread drives onLoading, which counts down the
 * seconds left before the order closes; onDestroy stops it.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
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
import com.velvaro.yunshanwu.ui.user.adapter.WorkFeedAdapter
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the TimingThread listener so that the countdown thread, registered in setInfo, calls
 * onLoading once per tick.
 */
class OrderDetailAct : ProAct(), TimingThread.ITimingThreadListener {


    /**
     * Replaced with a new adapter on every onResume. Status 2 fills it with feedback rows whose
     * "icon" key holds the image path used for preview.
     */
    var mAdapter: WorkFeedAdapter? = null
    private var timingThread: TimingThread? = null
    /**
     * Seconds left before an unpaid order closes. setInfo sets it, and onLoading decrements it by
     * one per tick.
     */
    var mPayEndTime: Long = 0
    /**
     * 1 selects the WeChat mini program and 2 selects Alipay. setPayType draws the choice, and the
     * submit button branches on it.
     */
    var payType = 1
    /**
     * Close time in milliseconds since the epoch: createDt plus 30 minutes. Both payment branches
     * pass it as closeTime.
     */
    var endTime: Long = 0
    /**
     * Set from the order response. The temple-name click sends 0 if it fires before the first
     * load.
     */
    var templeId: Int = 0
    /**
     * Threshold compared against the gap from payDt to now before an urge request is allowed.
     */
    var feedbackTimeoutDay: Int = 0
    /**
     * Raw "yyyy-MM-dd HH:mm:ss" payment time kept for the urge check. While it is still empty,
     * parsing in the urge handler throws.
     */
    var payDt = ""


    override fun getLayoutId(): Int {
        return R.layout.act_order_detail
    }

    override fun initData() {


    }

    override fun initView() {
        // The title reads "Order details".
        setTitle("订单详情")
        setLineVisible(View.GONE)
        // Only sets up pull-to-refresh. Loading happens in onResume, so data is refetched whenever
        // the screen returns to the front.
        initRefreshLayout()
    }

    override fun onResume() {
        super.onResume()
        // Resets the status-dependent views to GONE before the reload, so views shown for an
        // earlier status do not linger after setInfo redraws for the new one.
        setViewVisible()
        initRecyclerView()
        loadInfoAction()
        setPayType()
    }

    override fun onDestroy() {
        // Stops the countdown before teardown so that onLoading no longer touches this activity's
        // views.
        timingThread?.stopThread()
        super.onDestroy()
    }


    override fun initListener() {
        // Manual reload button. It takes the same path as pull-to-refresh.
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
            // templeId comes from the last setInfo call, and type 0 is passed as is.
            bundle.putInt("id", this.templeId)
            bundle.putInt("type", 0)
            onIntent(TempleDetailAct::class.java, bundle)
        }

        findViewById<TextView>(R.id.tv_cui).setOnClickListener {
            // "Now" is formatted in GMT+08 but parsed back in the device's default zone, and payDt
            // is parsed in the default zone too. Both dates then go to TimeUtils.getGapCount.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("GMT+08")
            val currentTime = sdf.format(Date())
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(payDt)
            val currentDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentTime)
            val timeDif = TimeUtils.getGapCount(date, currentDate)
            // The urge request is sent only once the gap exceeds feedbackTimeoutDay. Otherwise a
            // dialog says the order is still inside its feedback period and asks the user to wait.
            if (timeDif > feedbackTimeoutDay) {
                loadCuiAction()
            } else {
                val tipsDialog = TipsDanDialog(getContexts(), object : TipsDanDialog.OnClick {
                    override fun click(view: View?) {
                    }
                })
                tipsDialog.show()
                tipsDialog.setTipsTitle("平台跟进反馈中")
                tipsDialog.setTips("您的订单还在反馈期内，请您耐心等待，师父会在反馈时间内尽快给您回复。")
                tipsDialog.setConfirmText("知道了")
            }

        }

        findViewById<RegularTextView>(R.id.textSubmit).setOnClickListener {
            // Each payment branch first checks that its app is installed and shows a toast instead
            // of launching when it is missing.
            if (payType == 1) {
                if (!isWeixinAvilible()) {
                    showToast("请先安装微信")
                    return@setOnClickListener
                }
                // The isTest flag follows HttpUrls.isDebug. The mini program page receives the
                // same orderId and closeTime as the Alipay branch.
                val url = if (HttpUrls.isDebug) "pages/pay/pay?orderId=" + id + "&closeTime=" + endTime + "&payType=1&isTest=1" else "pages/pay/pay?orderId=" + id + "&closeTime=" + endTime + "&payType=1&isTest=0"
                // Creates the WeChat API client and launches the release build of the mini program
                // at the pay page with the query built above.
                val mWxApi = WXAPIFactory.createWXAPI(getContexts(), "YOUR_WECHAT_APP_ID")  //申请的appid
                val req = WXLaunchMiniProgram.Req()
                req.userName = "YOUR_MINIPROGRAM_ID" // 填小程序原始id
                req.path = url //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                mWxApi.sendReq(req)
            } else {
                if (!isAliPayInstalled()) {
                    showToast("请先安装支付宝")
                    return@setOnClickListener

                }

                // Both query variants are built, and HttpUrls.isDebug picks the one sent.
                val debugPagePath = "orderId=" + id + "&closeTime=" + endTime + "&payType=1&isTest=1"
                val pagePath = "orderId=" + id + "&closeTime=" + endTime + "&payType=1&isTest=0"
                // Encoding turns the inner & and = into %26 and %3D, so the whole query stays
                // inside the page value of the alipays URL instead of splitting into its own
                // parameters.
                val codeStr = if (HttpUrls.isDebug) URLEncoder.encode(debugPagePath, "UTF-8") else URLEncoder.encode(pagePath, "UTF-8")
                val url = "alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pages/pay/pay?" + codeStr
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Opens the alipays scheme through ACTION_VIEW, which the Alipay app handles.
                startActivity(intent)
            }
        }
        findViewById<TextView>(R.id.tv_receipt).setOnClickListener {
            val bundle = Bundle()
            // Passes the order id, not the temple id, to ReceiptAct.
            bundle.putInt("id", id)
            onIntent(ReceiptAct::class.java, bundle)
        }

    }


    /**
     * Draws the payment choice by first marking both options unselected and then marking only the
     * one matching payType. Any value other than 1 highlights Alipay.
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

    private fun initRefreshLayout() {
        // Pull-up load-more is off and pull-down refresh is on; pulling down reloads the order
        // through loadInfoAction.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)//是否开启上拉加载功能
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)//是否开启下拉刷新功能
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadInfoAction()

        }
    }

    /**
     * Builds a fresh adapter and attaches it on each call. The preview handler below reads that
     * adapter's data.
     */
    fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContexts())
        mAdapter = WorkFeedAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // 点击反馈图片预览
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->

            val photoUrls = ArrayList<String>()

            // Collects every item's full image URL (Apps.imgIP plus "icon") in adapter order.
            // Status 2 adds only rows with a non-empty image, so a click position indexes this
            // list directly.
            for (i in 0..mAdapter!!.data.size - 1) {
                val item: JSONObject = mAdapter!!.data.get(i) as JSONObject
                photoUrls.add(Apps.imgIP + item.getString("icon"))
            }

            when (view.id) {
                R.id.imageView3 -> {

                    // Saved preview images go into a "velvaro" folder under BASE_ALBUM_IMG_PATH.
                    val file = File(BaseSDPath.BASE_ALBUM_IMG_PATH + "/velvaro/")
                    var intent = SaveBGAPhotoPreviewActivity1.IntentBuilder(mContext).saveImgDir(file) // 保存图片的目录，如果传 null，则没有保存图片功能
                    // A single photo opens a plain preview. Several photos open a pager that
                    // starts at the clicked position.
                    if (photoUrls.size == 1) {
                        intent.previewPhoto(photoUrls.get(0))
                    } else if (photoUrls.size > 1) {
                        intent.previewPhotos(photoUrls).currentPosition(position) // 当前预览图片的索引
                    }
                    startActivity(intent.build())
                }
            }

        }


    }

    /**
     * Read from the intent extras on every access, falling back to 0 when the "id" key is absent.
     * Extras that are missing altogether throw on the non-null assertion.
     */
    val id: Int
        get() {
            val bundle = intent.extras!!
            return  bundle.getInt("id", 0)
        }


    /**
     * Fills the screen from the order JSON. Its getString and getInt calls throw JSONException
     * when a key is absent. It also updates the state the click handlers and the countdown depend
     * on.
     */
    fun setInfo(data: JSONObject) {
        val status = data.getInt("orderStatus")
        this.feedbackTimeoutDay = data.getInt("feedbackTimeoutDay")
        payDt = data.getString("payDt")
        val orderStatusLabel = data.getString("orderStatusLabel")
        findViewById<TextView>(R.id.tv_temple_name).setText(data.getString("templeName"))
        ImageUtil.getInstance().loadImage(this, findViewById<BGAImageView>(R.id.iv_goods), data.getString("logoImg"))
        findViewById<TextView>(R.id.tv_goods_name).setText(data.getString("ritualName"))
        findViewById<TextView>(R.id.tv_pray).setText(data.getString("tributeName"))
        findViewById<TextView>(R.id.tv_goods_price).setText("￥" + data.getString("unitPrice"))
        findViewById<RegularTextView>(R.id.textPrice).setText("￥" + data.getString("amount"))
        findViewById<TextView>(R.id.tv_total_money).setText("￥" + data.getString("amount"))
        findViewById<TextView>(R.id.tv_goods_num).setText("x" + data.getString("qty"))
        findViewById<TextView>(R.id.tv_real_pay).setText("￥" + data.getString("amount"))
        this.templeId = data.getInt("templeId")
        findViewById<TextView>(R.id.tv_order_num).setText(data.getString("orderNum"))
        findViewById<TextView>(R.id.tv_create_time).setText(data.getString("createDt"))
        findViewById<TextView>(R.id.tv_hope).setText(data.getString("pray"))
        // The wish section is shown only when isPray is not "0" and the pray text is non-empty.
        if (data.getString("isPray") == "0") {
            findViewById<LinearLayout>(R.id.ll_fayuan).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_fayuan).visibility = View.VISIBLE
            if (data.getString("pray") == "") {
                findViewById<LinearLayout>(R.id.ll_fayuan).visibility = View.GONE
            }
        }
        // The urge button is visible only when urgeEnable is 1.
        if (data.getInt("urgeEnable") == 1) {
            findViewById<TextView>(R.id.tv_cui).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_cui).visibility = View.GONE
        }
        val feedbackStatus = data.getString("feedbackStatus")
        val form = data.getJSONArray("ritualOrderFormList")
        // The form block is hidden only when there is neither a pray text nor any form item.
        if (data.getString("pray") == "" && form.length() == 0) {
            findViewById<LinearLayout>(R.id.ll_form).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_form).visibility = View.VISIBLE
        }
        setForm(form)




        findViewById<TextView>(R.id.tv_status).setText(orderStatusLabel)
        // createDt is in seconds from dateToStamp. Adding 1800 seconds and multiplying by 1000
        // gives milliseconds: a createDt of 1,000,000 s gives 1,001,800,000 ms.
        endTime = (dateToStamp(data.getString("createDt")) + 30 * 60) * 1000

        // A default color for statuses not matched below. Those statuses show only the label.
        findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#AC4B3B"))
        when (status) {
            // Status 0 is awaiting payment: it shows the payment views and the countdown, or
            // closes the order once the window has passed.
            0 -> {
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#D2AD78"))
                findViewById<RelativeLayout>(R.id.rl_pay).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.image_status).setImageResource(R.drawable.order_tips)
                findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#333333"))
                findViewById<LinearLayout>(R.id.ll_pay_type).visibility = View.VISIBLE
                val payEndTime = dateToStamp(data.getString("createDt")) + 30 * 60
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                sdf.timeZone = TimeZone.getTimeZone("GMT+08")
                val currentTime = sdf.format(Date())
                // The current time, formatted in GMT+08, is converted by TimeUtils.getStringToDate
                // and subtracted from the close time in seconds. getTimeFormat and onLoading treat
                // the result as seconds.
                mPayEndTime = payEndTime - TimeUtils.getStringToDate(currentTime, "yyyy-MM-dd HH:mm:ss")
                if (mPayEndTime > 0) {
                    val content = getTimeFormat(mPayEndTime)
                    findViewById<TextView>(R.id.tv_content).setText("${content}后自动关闭")
                    // The thread is created and registered only once and then reused, so a refresh
                    // restarts the existing timer instead of adding another listener.
                    if (timingThread == null) {
                        timingThread = TimingThread()
                        timingThread!!.setThreadDelayMillis(1000)
                        timingThread!!.setLoadListener(this)

                    }
                    timingThread!!.startThread()
                } else {
                    // With no time left, the order shows "Order closed" and the submit button is
                    // disabled and greyed out.
                    findViewById<TextView>(R.id.tv_content).setText("订单已关闭")
                    findViewById<RegularTextView>(R.id.textSubmit).setEnabled(false)
                    findViewById<RegularTextView>(R.id.textSubmit).setBackgroundColor(Color.parseColor("#cccccc"))

                }
            }
            // Status 1 is paid and in progress: the countdown stops, and the payment time, receipt
            // link, feedback tip and feedback area appear.
            1 -> {
                if (timingThread != null) {
                    timingThread!!.stopThread()
                }

                findViewById<ImageView>(R.id.image_status).setImageResource(R.drawable.work_todo)
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#D45641"))
                findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_content).setText("已安排师父尽快处理，请耐心等待")
                findViewById<LinearLayout>(R.id.linearButton).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_receipt).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_payTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay_time).setText(data.getString("payDt"))
                findViewById<RelativeLayout>(R.id.tv_feedback_tips).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_opinion).visibility = View.VISIBLE


            }
            // Status 2 is completed. When feedbackStatus is not "0", the feedback entries are
            // loaded into the list.
            2 -> {

                findViewById<RelativeLayout>(R.id.tv_feedback_tips).visibility = View.GONE
                if (timingThread != null) {
                    timingThread!!.stopThread()
                }
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#6ACF74"))
                findViewById<ImageView>(R.id.image_status).setImageResource(R.drawable.success_green)
                findViewById<TextView>(R.id.tv_content).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_content).setText("感谢善信对本寺的信赖，恭祝再结良缘！")
                findViewById<LinearLayout>(R.id.linearButton).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_receipt).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_payTime).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay_time).setText(data.getString("payDt"))
                if (feedbackStatus != "0") {
                    findViewById<LinearLayout>(R.id.ll_opinion).visibility = View.VISIBLE
                    val json: JSONArray = data.getJSONArray("feedbackList")
                    val photos: MutableList<JSONObject> = ArrayList()
                    if (json.length() > 0) {
                        // Copies each feedback entry into the keys the adapter and preview handler
                        // read: time, icon, remark, status and userName.
                        for (item in 0..(json.length() - 1)) {
                            val mFeedback = JSONObject()
                            val feedBack = json.getJSONObject(item)
                            mFeedback.put("time", feedBack.getString("feedbackDt"))
                            mFeedback.put("icon", feedBack.getString("feedbackImgs"))
                            mFeedback.put("remark", feedBack.getString("remark"))
                            mFeedback.put("status", 1)
                            mFeedback.put("userName", feedBack.getString("feedbackName"))
                            // Entries without images are dropped, which keeps every row
                            // previewable and the click positions aligned with the photo list.
                            if (feedBack.getString("feedbackImgs") != "") {
                                photos.add(mFeedback)
                            }
                        }
                    }
                    mAdapter!!.setData(photos)
                }
            }

        }
    }

    // 显示订单表单项
    fun setForm(data: JSONArray) {
        // Clears the rows added earlier, so repeated loads do not stack duplicate form rows.
        findViewById<LinearLayout>(R.id.linearAddView).removeAllViews()
        if (data.length() > 0) {
            for (item in 0..(data.length() - 1)) {
                val itemName = data.getJSONObject(item).getString("itemName")
                val itemValue = data.getJSONObject(item).getString("itemValue")
                // Inflated without a parent, then added to linearAddView as one "name: value" row
                // per form entry.
                val view: View = LayoutInflater.from(this).inflate(R.layout.item_detail_form, null)
                view.findViewById<TextView>(R.id.formName).setText(itemName + ":")
                view.findViewById<TextView>(R.id.formUserName).setText(itemValue)
                findViewById<LinearLayout>(R.id.linearAddView).addView(view)

            }
        }

    }


    /**
     * Hides every view that some status branch in setInfo may show. onResume calls it before each
     * reload.
     */
    fun setViewVisible() {
        findViewById<RelativeLayout>(R.id.rl_pay).visibility = View.GONE
        findViewById<TextView>(R.id.tv_order_time).visibility = View.GONE
        findViewById<TextView>(R.id.tv_feedback).visibility = View.GONE
        findViewById<TextView>(R.id.tv_receipt).visibility = View.GONE
        findViewById<TextView>(R.id.tv_next).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_payTime).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_pay_type).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_opinion).visibility = View.GONE


    }

    // 催下批复去接口
    fun loadCuiAction() {
        val paramsMap: MutableMap<String, Any> = HashMap()
        // The only parameter sent is the order id from the intent.
        paramsMap["id"] = this.id
        onPostRequest2JsonAction(HttpUrls.ORDER_CUI_URL, paramsMap, object : IRequestCallback {
            override fun onRequestError(json: JSONObject?) {}
            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, json: JSONObject?) {
                val code = json!!.optInt("code")
                // Only code 200 shows the dialog thanking the user and saying the master has been
                // asked to reply soon. Other codes and errors show nothing.
                if (code == 200) {
                    val tipsDialog = TipsDanDialog(getContexts(), object : TipsDanDialog.OnClick {
                        override fun click(view: View?) {
                        }
                    })
                    tipsDialog.show()
                    tipsDialog.setTipsTitle("平台跟进反馈中")
                    tipsDialog.setTips("感谢您的提醒，我们已通知师父尽快给您反馈，请您耐心等待。")
                    tipsDialog.setConfirmText("知道了")
                }
            }
        })

    }


    private fun loadInfoAction() {
        val param = HttpParams()
        param.put("id", id)
        onGetRequestAction(HttpUrls.ORDER_DETAIL_URL, param, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, json: JSONObject?) {
                // The non-null assertion throws if a success callback delivers no JSON.
                val code = json!!.optInt("code")
                // Ends the refresh spinner on success as well as in onRequestFinish.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    // "data" is read as a string and parsed again into a JSONObject before being
                    // passed to setInfo.
                    val data = json.getString("data")
                    setInfo(JSONObject(data))

                }

            }

            override fun onRequestError(json: JSONObject?) {
            }

            // ProAct reports network errors and codes 201/500 only through onRequestFinish.
            override fun onRequestFinish() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })


    }

    /**
     * Runs each tick of the timer set to 1000 ms. It shows the remaining time and then counts down
     * by one. At zero it stops the thread and applies the same closed state as setInfo.
     */
    override fun onLoading() {
        if (mPayEndTime > 0) {
            val content = getTimeFormat(mPayEndTime)
            findViewById<TextView>(R.id.tv_content).setText("${content}后自动关闭")
            mPayEndTime--
        } else {
            timingThread!!.stopThread()
            findViewById<TextView>(R.id.tv_content).setText("订单已关闭")
            findViewById<RegularTextView>(R.id.textSubmit).setEnabled(false)
            findViewById<RegularTextView>(R.id.textSubmit).setBackgroundColor(Color.parseColor("#cccccc"))

        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns whole seconds
     * since the epoch. Text that does not match throws ParseException.
     */
    fun dateToStamp(s: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = simpleDateFormat.parse(s)
        return date.time / 1000
    }

    /**
     * Formats a number of seconds as zero-padded minutes and seconds. For example, 65 gives m = 1
     * and s = 5, so "01分05秒", and 605 gives "10分05秒". Minutes are taken modulo one hour.
     */
    fun getTimeFormat(time: Long): String {
        val h = time / 3600
        val m = (time % 3600) / 60
        val s = time % 60
        return if (m < 10) {
            if (s < 10) {
                "0${m}分0${s}秒"
            } else {
                "0${m}分${s}秒"
            }
        } else {
            if (s < 10) {
                "${m}分0${s}秒"
            } else {
                "${m}分${s}秒"
            }
        }
    }


}
