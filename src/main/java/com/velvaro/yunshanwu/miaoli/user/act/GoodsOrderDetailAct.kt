/*
 * Shows one goods order, loaded by the "id" extra, and switches the screen by goodsOrderStatus: 0
 * unpaid, 1 paid, 2 shipped, 3 received. The unpaid state offers a payment choice and a countdown
 * to closing, the shipped state counts down to automatic confirmation, and the received state
 * offers comment, share and delete. On each onResume, loadInfo calls initStep to reset the status
 * views, fetches the detail and passes it to setInfo. setInfo fills the fields, picks the status
 * branch and may start the shared TimingThread, whose onLoading ticks mPayEndTime down once per
 * second. Payment opens a WeChat or Alipay mini program with the order id and closing time. An
 * address change comes back through onActivityResult, and the editAddress flag stops the next
 * onResume from reloading over it. A browse record is opened on resume and closed on stop.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.newyear.act.MarketingDetailAct
import com.velvaro.yunshanwu.miaoli.newyear.act.MarketingListAct
import com.velvaro.yunshanwu.miaoli.newyear.dialog.MarketSuccessDialog
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.KefuDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONObject

/**
 * Implements the TimingThread listener so that onLoading receives the one-second countdown ticks
 * that setInfo starts.
 */
class GoodsOrderDetailAct : ProAct(), TimingThread.ITimingThreadListener {
    /**
     * Legacy storage permissions, checked by the customer-service click on HarmonyOS and on
     * Android versions below 13.
     */
    private val permissionsGroups1 = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    /**
     * Media-image permission, checked instead of the storage pair on Android 13 (TIRAMISU) and
     * above.
     */
    private val permissionsGroups2 = arrayOf("android.permission.READ_MEDIA_IMAGES")

    override fun getLayoutId(): Int {
        return R.layout.act_goods_order_detail
    }

    override fun initData() {
    }

    override fun initView() {
        // Cleared on open, so only a "yes" set after this point can make setInfo show the
        // marketing success dialog.
        Apps.payIsTrue = ""
        setTitle("订单详情")
        initRefreshLayout()
        // A caller that passes a nonzero payType gets that method preselected and payment launched
        // at once, using the endTime extra as the closing time until setInfo recomputes it.
        if (getTypePay() != 0) {
            payType = getTypePay()
            refreshView()
            endTime = getTimeEnd()
            pay()
        }
    }

    override fun onResume() {
        super.onResume()
        // onActivityResult runs before onResume, so a returning address picker has already set
        // editAddress; this skips the reload that would replace the new address, and clears the
        // flag so the next resume reloads normally.
        if (!editAddress) {
            loadInfo()
        } else editAddress = false
        // A resume opens a browse record unless one is still open, and every stop closes it.
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()

        // Closes the browse record opened in onResume, if its id has arrived.
        stopPageNum()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so onLoading no longer writes to this screen's views after
        // destruction.
        timingThread?.stopThread()
    }

    /**
     * Requires the launching intent to carry extras; a missing key gives 0, meaning no payment
     * method was preset.
     */
    fun getTypePay(): Int {
        val bundle = intent.extras
        return bundle!!.getInt("payType", 0)
    }

    /**
     * Closing time in milliseconds, as later passed to the mini program as closeTime; 0 when the
     * caller sent none.
     */
    fun getTimeEnd(): Long {
        val bundle = intent.extras
        return bundle!!.getLong("endTime", 0)
    }


    /**
     * Wires every button. Most handlers read fields that setInfo filled, so they act on empty
     * defaults until the first load succeeds.
     */
    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfo() }
        findViewById<RelativeLayout>(R.id.rl_address_yes).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            // The picker's reply is recognised in onActivityResult by resultCode 7777, not by this
            // request code.
            onIntentForResult(AddressAct::class.java, bundle, 7777)
        }
        findViewById<RelativeLayout>(R.id.rl_wei).setOnClickListener {
            // payType 1 is WeChat and 2 is Alipay; refreshView moves the check mark to the chosen
            // one.
            payType = 1
            refreshView()
        }
        findViewById<RelativeLayout>(R.id.rl_ali).setOnClickListener {
            payType = 2
            refreshView()
        }
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            //得到剪贴板管理器
            val cm = (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
            // Copies the tracking number stored by setInfo; before a load it is the empty string.
            cm.setPrimaryClip(ClipData.newPlainText("text", logisticsNum))
            showToast("复制成功")
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val dialog = TipsDialog(contexts, object : TipsDialog.OnClick {
                override fun click(v: View?) {
                    when (v!!.id) {
                        // Only the confirm button acts; any other tap on the dialog does nothing.
                        R.id.tv_confirm -> loadSure()
                    }
                }
            })
            dialog.show()
            dialog.setTipsTitle("")
            dialog.setTips("确认收到货了吗？")
            dialog.setConfirmText("确定", Color.parseColor("#D12820"))
            dialog.setCancelText("取消", Color.parseColor("#000000"))
        }
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            // Blocks payment until a method is picked, because pay treats any value other than 1
            // as Alipay.
            if (payType == 0) {
                showToast("请选择支付方式")
                return@setOnClickListener
            }
            pay()
        }
        // The comment screen receives the name, spec and price read back from the views that
        // setInfo filled, plus the image URL kept in icon.
        findViewById<TextView>(R.id.tv_comment).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", id)
            bundle.putString(
                "goodsName",
                findViewById<TextView>(R.id.tv_title).text.toString()
            )
            bundle.putString("spec", findViewById<TextView>(R.id.tv_spec).text.toString())
            bundle.putString("price", findViewById<TextView>(R.id.tv_unit_price).text.toString())
            bundle.putString("icon", icon)
            onIntent(GoodsOrderCommentAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            // A chatStatus of 1 blocks sharing with a notice dialog and never opens the share
            // screen.
            if (Apps.userInfo.getInt("chatStatus") == 1) {
                val dialog = TipsDanDialog(this, object : TipsDanDialog.OnClick {
                    override fun click(v: View?) {
                    }
                })
                dialog.show()
                dialog.setTipsTitle("提示")
                dialog.setTips("你的账号被举报违规，无法进行当前操作")
                dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("id", id)
            onIntent(AddFindAct::class.java, bundle)
        }
        findViewById<RelativeLayout>(R.id.rl_goods).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", goodsId)
            onIntent(GoodsDetailAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            val dialog = TipsDialog(this, object : TipsDialog.OnClick {
                override fun click(v: View?) {
                    when (v!!.id) {
                        R.id.tv_confirm -> deleteOrderAction()
                    }
                }
            })
            dialog.show()
            dialog.setTipsTitle("确认删除订单？")
            dialog.setTips("订单删除后将无法恢复，请确认是否删除此订单？")
            dialog.setConfirmText("确定", Color.parseColor("#D12820"))
            dialog.setCancelText("取消", Color.parseColor("#000000"))
        }
        // All three branches follow the same pattern and differ only in which permission set they
        // check. When the permission is missing, this click shows an explanation and requests it
        // but does not open the customer-service dialog, so the user must tap again once it is
        // granted.
        findViewById<LinearLayout>(R.id.ll_kefu).setOnClickListener {
            if (isHarmonyOs()) {
                if (!isHasPermissions(permissionsGroups1)) {
                    authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
                        override fun click(v: View?) {
                        }
                    })
                    authtipsDialog!!.show()
                    authtipsDialog!!.setTips("当您使用APP时，会在保存二维码时访问文件存储权限。不授权上述权限，不影响APP其他功能使用。")
                    hasRequestPermissions(permissionsGroups1)
                } else {
                    showDialog()
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!isHasPermissions(permissionsGroups2)) {
                        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
                            override fun click(v: View?) {
                            }
                        })
                        authtipsDialog!!.show()
                        authtipsDialog!!.setTips("当您使用APP时，会在保存二维码时访问文件存储权限。不授权上述权限，不影响APP其他功能使用。")
                        hasRequestPermissions(permissionsGroups2)
                    } else {
                        showDialog()
                    }
                } else {
                    if (!isHasPermissions(permissionsGroups1)) {
                        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
                            override fun click(v: View?) {
                            }
                        })
                        authtipsDialog!!.show()
                        authtipsDialog!!.setTips("当您使用APP时，会在保存二维码时访问文件存储权限。不授权上述权限，不影响APP其他功能使用。")
                        hasRequestPermissions(permissionsGroups1)
                    } else {
                        showDialog()
                    }
                }
            }
        }
    }

    /**
     * Shows the customer-service QR dialog with kefuCode, the image that setInfo takes from
     * customerQrcodeImg; it is empty until the first load.
     */
    fun showDialog() {
        val dialog = KefuDialog(this, object : KefuDialog.OnClick {
            override fun click(v: View?) {
            }
        })
        dialog.show()
        dialog.setCode(kefuCode)
    }

    /**
     * Both branches build the same query: orderId, closeTime (endTime in milliseconds), payType=3,
     * and isTest=1 only in debug builds. The result of the payment is not handled here, because
     * onResume reloads the order when the user comes back.
     */
    fun pay() {
        if (payType == 1) {
            if (!isWeixinAvilible()) {
                showToast("请先安装微信")
                return
            }
            val payStr: String
            // The WeChat path puts the query straight into the mini-program page path, so it needs
            // no encoding.
            if (HttpUrls.isDebug) payStr =
                "pages/pay/pay?orderId=" + id + "&closeTime=" + endTime + "&payType=3&isTest=1" else payStr =
                "pages/pay/pay?orderId=" + id + "&closeTime=" + endTime + "&payType=3&isTest=0"
            val api = WXAPIFactory.createWXAPI(contexts, "YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_MINI_PROGRAM_ID" //替换为原始id
            req.path = payStr
            req.miniprogramType =
                WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            api.sendReq(req)
        } else {
            if (!isAliPayInstalled()) {
                showToast("请先安装支付宝")
                return
            }
            val str: String
            if (HttpUrls.isDebug) str =
                "orderId=" + id + "&closeTime=" + endTime + "&payType=3&isTest=1" else str =
                "orderId=" + id + "&closeTime=" + endTime + "&payType=3&isTest=0"

            // The whole query is encoded into one page parameter so that its '&' and '=' are not
            // read as parameters of the alipays URL; for example "orderId=12&payType=3" becomes
            // "orderId%3D12%26payType%3D3".
            val test = URLEncoder.encode(str, "UTF-8") //传递给目标小程序的路径
            val launchMiniproUrl =
                "alipays://platformapi/startapp?appId=" + "YOUR_ALIPAY_APP_ID" + "&page=pages/pay/pay?" + test
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(launchMiniproUrl))
            startActivity(intent)
        }

    }

    /**
     * Resets both icons first so that only one method ever shows as chosen; payType 0 leaves both
     * unchosen.
     */
    fun refreshView() {
        findViewById<ImageView>(R.id.iv_wei).setImageResource(R.drawable.pay_no)
        findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.pay_no)
        if (payType == 1) {
            findViewById<ImageView>(R.id.iv_wei).setImageResource(R.drawable.pay_choose)
        } else if (payType == 2) {
            findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.pay_choose)
        }
    }

    /**
     * 初始化刷新控件配置
     */
    private fun initRefreshLayout() {
        // Pull-to-refresh only: a pull calls loadInfo, which ends the animation in every callback,
        // and load-more stays off.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadInfo()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { }
    }

    /**
     * True from the moment an address comes back from the picker until the next onResume or a
     * failed save clears it. While it is true, setInfo leaves the shipping fields as they are.
     */
    var editAddress = false

    /**
     * Read from the intent on every access; it is 0 if the extra is missing. The same id is used
     * by every request, every payment link and every share link.
     */
    val id: Int
        get() = intent.getIntExtra("id", 0)

    /**
     * Closes the screen only when the server answers code 200; any other answer or a transport
     * error leaves it open with no message.
     */
    private fun deleteOrderAction() {
        val params: MutableMap<String, Any> = HashMap()
        params["id"] = id
        onPostRequest2JsonAction(HttpUrls.GOODS_ORDER_DELETE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Confirms receipt of the goods; on code 200 the reload brings the screen to status 3.
     */
    private fun loadSure() {
        val params: MutableMap<String, Any> = HashMap()
        params["id"] = id
        onPostRequest2JsonAction(HttpUrls.GOODS_ORED_SURE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    loadInfo()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * initStep must run first: each status branch in setInfo only turns views on, so without the
     * reset a status change would leave the previous branch's views showing.
     */
    private fun loadInfo() {
        initStep()
        Log.e("eeee", "loadInfo: "+Apps.payIsTrue )
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.GOODS_ORDER_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (resObj!!.optInt("code") == 200) {
                    // The "data" field is read as a string and parsed again into the order object.
                    val json = JSONObject(resObj.getString("data"))
                    setInfo(json)

                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

            }

            override fun onRequestFinish() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

        })
    }

    var tipsDialog2: MarketSuccessDialog? = null
    /**
     * Share builds a share page link with jumpType=14 and this order id. Cancelling the dialog
     * finishes the whole screen.
     */
    fun showDialog2() {
        tipsDialog2 = MarketSuccessDialog(this, object : MarketSuccessDialog.OnClick {
            override fun click(v: View?) {
                when (v!!.id) {
                    // 分享按钮
                    R.id.tv_share -> {
                        help_url =
                            HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=14&orderId=" + id
                        shareTitle = "来寺里，积功德，结善缘，请好物"
                        content = "寺院开光好物，随喜恭请！积功德、结善缘，福运亨通好运连！快来寺里结缘吧！"
                        shareWei()
                    }
                }
            }
        })
        tipsDialog2!!.show()
        tipsDialog2!!.setOnCancelListener { finish() }
    }


    /**
     * help_url, content and shareTitle are filled by the success dialog just before shareWei reads
     * them.
     */
    var help_url = ""
    var content = ""
    var shareTitle = ""
    var goodsId = 0
    /**
     * Sends a type-1 link share with no picture, using the fields that showDialog2 set; without
     * WeChat it only shows a toast.
     */
    fun shareWei() {
        if (isWeixinAvilible()) {
            val content = ShareContent()
            content.title = shareTitle// 标题
            content.content = this.content
            content.picUrl = ""
            content.url = help_url
            content.type = 1
            Share.share1(this, content, 1)

        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * Every key is read with getString or getInt, so a missing key throws. A JSON null becomes the
     * text "null", which is why the remark is compared with "null".
     */
    fun setInfo(data: JSONObject) {
        // Stops any running countdown before the branch below decides whether a new one should
        // start, so a reload cannot leave a countdown for the old status running.
        if (timingThread != null) timingThread!!.stopThread()
        shippingName = data.getString("shippingName")
        goodsId = data.getInt("goodsId")
        // Skips the server copy of the address while a picker result is shown, so it cannot
        // overwrite the user's new choice.
        if (!editAddress) {
            val shippingProvince = data.getString("shippingProvince")
            shippingProvinceId = data.getString("shippingProvinceId")
            shippingCityId = data.getString("shippingCityId")
            val shippingCity = data.getString("shippingCity")
            shippingAreaId = data.getString("shippingAreaId")
            val shippingArea = data.getString("shippingArea")
            shippingAddress = data.getString("shippingAddress")
            shippingMobile = data.getString("shippingMobile")
            findViewById<TextView>(R.id.tv_nickName).text = shippingName
            findViewById<TextView>(R.id.tv_mobile).text = shippingMobile
            findViewById<TextView>(R.id.tv_address).text =
                "$shippingProvince $shippingCity $shippingArea $shippingAddress"
        }
        ImageUtil.getInstance()
            .loadImage(this, findViewById<BGAImageView>(R.id.iv_icon), data.getString("goodsItemImg"))
        icon = data.getString("goodsItemImg")
        findViewById<TextView>(R.id.tv_title).text = data.getString("goodsName") // 商品名称
        findViewById<TextView>(R.id.tv_unit_price).text = data.getString("unitPrice")
        findViewById<TextView>(R.id.tv_spec).text = data.getString("goodsItemName") // 规格名称
        findViewById<TextView>(R.id.tv_num).text = "x" + data.getString("qty") // 购买数量
        findViewById<TextView>(R.id.tv_goods_price).text = data.getString("amount") // 商品价格
        findViewById<TextView>(R.id.tv_price).text = data.getString("amount") // 售价
        findViewById<TextView>(R.id.tv_all_price).text = data.getString("amount") // 总价
        findViewById<TextView>(R.id.tv_order_num).text = data.getString("orderNum") // 订单编号
        findViewById<TextView>(R.id.tv_create_time).text = data.getString("createDt") // 下单时间
        logisticsNum = data.getString("logisticsNum")
        // The closing time is 30 minutes after the order was created. If createDt parses to S
        // seconds, endTime becomes (S + 1800) × 1000 ms, the form that pay sends as closeTime.
        var thirtyTime = dateToStamp(data.getString("createDt")) + (60 * 30)
        endTime = thirtyTime * 1000
        // Keeps only the date part of "yyyy-MM-dd HH:mm:ss"; a null payDt shows as "null".
        findViewById<TextView>(R.id.tv_step_time1).text =
            data.getString("payDt").split(" ").get(0) // 下单时间
        findViewById<TextView>(R.id.tv_pay_time).text = data.getString("payDt") // 支付时间
        findViewById<TextView>(R.id.tv_company).text = data.getString("logisticsName")  // 快递公司
        findViewById<TextView>(R.id.tv_track_num).text = data.getString("logisticsNum")  // 物流单号
        findViewById<TextView>(R.id.tv_step_time2).text =
            data.getString("logisticsHandleDt").split(" ").get(0)  // 物流更新时间
        findViewById<TextView>(R.id.tv_step_time3).text =
            data.getString("shippingDt").split(" ").get(0)  // 预计收货时间
        goodsOrderStatus = data.getInt("goodsOrderStatus")
        kefuCode = data.getString("customerQrcodeImg")
        // goodsOrderStatus 0未付款 1已付款 2已发货 3已收货
        findViewById<LinearLayout>(R.id.ll_nopay).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_pay_yes).visibility = View.GONE
        findViewById<TextView>(R.id.tv_new_tips).visibility = View.GONE
        val tips = data.getString("platformRemark")
        // A null remark leaves the tip text unset. The tip is made visible only in statuses 1 and
        // 2.
        if (tips != "null") {
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#D12820"))
            val spannableStringBuilder = SpannableStringBuilder(tips)
            // Colors up to the first two characters red. An empty remark gets no span.
            if (tips.isNotEmpty()) spannableStringBuilder.setSpan(foregroundColorSpan, 0, minOf(2, tips.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_new_tips).setText(spannableStringBuilder)
        }
        // Unpaid: payment choice, an editable address and a countdown to automatic closing.
        if (goodsOrderStatus == 0) {
            findViewById<LinearLayout>(R.id.ll_nopay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_pay_choose).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_address).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_address_yes).isEnabled = true
            findViewById<TextView>(R.id.tv_step1).text = "等待下单"
            findViewById<TextView>(R.id.tv_step2).text = "等待发货"
            findViewById<TextView>(R.id.tv_step3).text = "确认收货"

            // The remaining time in seconds is the deadline minus the current time, which is
            // formatted in GMT+08 and converted back by TimeUtils.getStringToDate. For example,
            // 1800 seconds left shows "30分00秒后自动关闭".
            var thirtyTime = dateToStamp(data.getString("createDt")) + (60 * 30)  // 30分钟后时间
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"))
            val times = Date()
            mPayEndTime = thirtyTime - TimeUtils.getStringToDate(
                sdf.format(times),
                "yyyy-MM-dd HH:mm:ss"
            );
            if (mPayEndTime > 0) {
                var payTime = getTimeFormat(mPayEndTime)
                findViewById<TextView>(R.id.tv_content).text = "${payTime}后自动关闭"
                // One TimingThread is created on first need and reused, ticking every 1000 ms;
                // later loads only restart it.
                if (timingThread == null) {
                    timingThread = TimingThread()
                    timingThread!!.setThreadDelayMillis(1000)
                    timingThread!!.setLoadListener(this)
                }
                timingThread!!.startThread()
            } else findViewById<TextView>(R.id.tv_content).text = "订单已关闭".also {
                findViewById<TextView>(R.id.tv_pay).isEnabled = false
                findViewById<TextView>(R.id.tv_pay).setBackgroundColor(Color.parseColor("#cccccc"))
            }

            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_bottom_all).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        } else if (goodsOrderStatus == 1) {
            findViewById<LinearLayout>(R.id.llKefu).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step1).text = "用户下单"
            findViewById<TextView>(R.id.tv_step2).text = "等待发货"
            findViewById<TextView>(R.id.tv_step3).text = "确认收货"
            findViewById<LinearLayout>(R.id.ll_pay_yes).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_step1).setImageResource(R.drawable.green_yes)
            findViewById<TextView>(R.id.tv_step_time1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_pay_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_company).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_track_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_company).text = "等待上传"
            findViewById<TextView>(R.id.tv_track_num).text = "等待上传"
            if (tips != "null") findViewById<TextView>(R.id.tv_new_tips).visibility = View.VISIBLE
            // A marketing order (goodsOrderFromType 2) that has just been paid ("yes") shows the
            // success dialog and closes the marketing list and detail screens behind it.
            if (data.getInt("goodsOrderFromType") == 2 && Apps.payIsTrue == "yes") {
                showDialog2()
                closeActivity(MarketingListAct::class.java)
                closeActivity(MarketingDetailAct::class.java)
            }
        } else if (goodsOrderStatus == 2) {
            findViewById<LinearLayout>(R.id.llKefu).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step1).text = "用户下单"
            findViewById<TextView>(R.id.tv_step2).text = "已发货"
            findViewById<TextView>(R.id.tv_step3).text = "确认收货"
            findViewById<LinearLayout>(R.id.ll_pay_yes).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_step1).setImageResource(R.drawable.green_yes)
            findViewById<ImageView>(R.id.iv_step2).setImageResource(R.drawable.green_yes)
            findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step_time1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step_time2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_pay_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_company).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_track_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_sure).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step_time3).visibility = View.VISIBLE
            if (tips != "null") findViewById<TextView>(R.id.tv_new_tips).visibility = View.VISIBLE
            // 剩余时间
            mPayEndTime = dateToStamp(data.getString("countdownShippingDt")) - System.currentTimeMillis() / 1000
            if (mPayEndTime > 0) {
                // getTimeFormat1 takes milliseconds, so the seconds are scaled by 1000 here and in
                // onLoading.
                var payTime = getTimeFormat1(1000 * mPayEndTime)
                findViewById<TextView>(R.id.tv_step_time3).text = "还剩${payTime}\n自动确认"
                if (timingThread == null) {
                    timingThread = TimingThread()
                    timingThread!!.setThreadDelayMillis(1000)
                    timingThread!!.setLoadListener(this)
                }
                timingThread!!.startThread()
            } else findViewById<TextView>(R.id.tv_step_time3).text = "订单已收货"
        } else if (goodsOrderStatus == 3) {
            findViewById<LinearLayout>(R.id.llKefu).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step1).text = "用户下单"
            findViewById<TextView>(R.id.tv_step2).text = "已发货"
            findViewById<TextView>(R.id.tv_step3).text = "确认收货"
            findViewById<LinearLayout>(R.id.ll_pay_yes).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_step1).setImageResource(R.drawable.green_yes)
            findViewById<ImageView>(R.id.iv_step2).setImageResource(R.drawable.green_yes)
            findViewById<ImageView>(R.id.iv_step3).setImageResource(R.drawable.green_yes)
            findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step_time1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step_time2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_pay_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_company).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_track_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_step_time3).visibility = View.VISIBLE
            if (data.getInt("goodsEvaluateId") == 0) findViewById<TextView>(R.id.tv_comment).visibility =
                View.VISIBLE
            if (data.getInt("userDynamicId") == 0) findViewById<TextView>(R.id.tv_share).visibility =
                View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rl_bottom_all).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
        }
        // Cleared after every load, so a later refresh or resume cannot show the success dialog a
        // second time.
        Apps.payIsTrue = ""
    }

    /**
     * Parses in the device's default time zone and returns epoch seconds; text that does not match
     * the pattern, "null" included, makes parse throw.
     */
    fun dateToStamp(s: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = simpleDateFormat.parse(s)
        return date.time / 1000
    }

    /**
     * Returns every status-dependent view to its hidden or unchecked state; setInfo then turns on
     * only what the current status needs.
     */
    fun initStep() {
        findViewById<LinearLayout>(R.id.llKefu).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_bottom_all).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_address_yes).isEnabled = false
        findViewById<ImageView>(R.id.iv_address).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_pay_choose).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_step1).setImageResource(R.drawable.green_not)
        findViewById<ImageView>(R.id.iv_step2).setImageResource(R.drawable.green_not)
        findViewById<ImageView>(R.id.iv_step3).setImageResource(R.drawable.green_not)
        findViewById<TextView>(R.id.tv_step_time1).visibility = View.GONE
        findViewById<TextView>(R.id.tv_step_time2).visibility = View.GONE
        findViewById<TextView>(R.id.tv_step_time3).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_pay_time).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_company).visibility = View.GONE
        findViewById<LinearLayout>(R.id.rl_track_num).visibility = View.GONE
        findViewById<TextView>(R.id.tv_copy).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sure).visibility = View.GONE
        findViewById<TextView>(R.id.tv_comment).visibility = View.GONE
        findViewById<TextView>(R.id.tv_share).visibility = View.GONE
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches on resultCode alone. The "address" extra must be a JSON string that holds every
        // key read below, or the call throws.
        if (resultCode == 7777) {
            // Set before the fields change so that the onResume that follows skips the reload.
            editAddress = true
            val json = JSONObject(data!!.getStringExtra("address")!!)
            shippingAddress = json.getString("address")
            shippingProvinceId = json.getString("provinceId")
            shippingCityId = json.getString("cityId")
            shippingAreaId = json.getString("areaId")
            shippingMobile = json.getString("mobile")
            shippingName = json.getString("nickname")
            findViewById<TextView>(R.id.tv_nickName).text = shippingName
            findViewById<TextView>(R.id.tv_mobile).text = shippingMobile
            findViewById<TextView>(R.id.tv_address).text = json.getString("province") + " " +
                    json.getString("city") + " " + json.getString("area") + " " +
                    json.getString("address")
            // The new address is shown before the request is sent. If the request fails, the
            // order is reloaded from the server.
            editAddress()
        }
    }

    /**
     * Customer-service QR image from the last load, shown by showDialog.
     */
    var kefuCode = ""
    /**
     * Sends the full set of shipping fields at once, taken from the values the picker result just
     * stored.
     */
    private fun editAddress() {
        var params: MutableMap<String, Any> = HashMap()
        params["id"] = id
        params["shippingAddress"] = shippingAddress
        params["shippingAreaId"] = shippingAreaId
        params["shippingCityId"] = shippingCityId
        params["shippingMobile"] = shippingMobile
        params["shippingName"] = shippingName
        params["shippingProvinceId"] = shippingProvinceId
        // Captured by the callback; it stays false unless the success callback sees code 200.
        var saved = false
        onPostRequest2JsonAction(
            HttpUrls.ORDER_ADDRESS_EDIT_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(
                    msg: String?,
                    resObj: JSONObject?
                ) {
                    // Only code 200 counts as saved; any other code leaves saved false, so
                    // onRequestFinish reloads the order.
                    saved = resObj!!.optInt("code") == 200
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                // A 201 refusal, a 500 and a transport error reach only this callback.
                override fun onRequestFinish() {
                    if (!saved) {
                        // Clears the flag so that setInfo in this reload replaces the unsaved
                        // address with the server's copy.
                        editAddress = false
                        loadInfo()
                    }
                }
            })
    }


    /**
     * The shipping fields come from setInfo or from the picker result, and editAddress sends them
     * to the server.
     */
    var shippingName = ""
    var shippingProvinceId = ""
    var shippingCityId = ""
    var shippingAreaId = ""
    var shippingAddress = ""
    var shippingMobile = ""
    var logisticsNum = ""
    var icon = ""
    var payType = 0  // 支付方式 1微信 2支付宝
    var endTime = 0L

    var goodsOrderStatus = 0
    var chooseType = 0

    /**
     * Seconds left on whichever countdown the current status runs: time to closing for status 0,
     * or time to automatic receipt for status 2. setInfo sets it and onLoading decrements it.
     */
    var mPayEndTime = 0L
    private var timingThread: TimingThread? = null
    /**
     * Shows the current value, then decrements it. Starting from 3, the ticks show 3, 2 and 1, and
     * the tick that finds 0 stops the thread and shows the final text.
     */
    override fun onLoading() {
        if (mPayEndTime <= 0) {
            timingThread!!.stopThread()
            // Status 0 ends in the closed state with payment disabled; any other status ends with
            // the received text.
            if (goodsOrderStatus == 0) {
                findViewById<TextView>(R.id.tv_content).text = "订单已关闭".also {
                    findViewById<TextView>(R.id.tv_pay).isEnabled = false
                    findViewById<TextView>(R.id.tv_pay).setBackgroundColor(Color.parseColor("#cccccc"))
                }
            } else findViewById<TextView>(R.id.tv_step_time3).text = "订单已收货"
            return
        }
        if (goodsOrderStatus == 0) {
            val time = getTimeFormat(mPayEndTime)
            findViewById<TextView>(R.id.tv_content).text = "${time}后自动关闭"
        } else {
            val time1 = getTimeFormat1(1000 * mPayEndTime)
            findViewById<TextView>(R.id.tv_step_time3).text = "还剩${time1}\n自动确认"
        }
        mPayEndTime -= 1
    }

    /**
     * Turns seconds into "MM分SS秒" using only the minutes within the hour, so hours are not shown;
     * 1805 gives "30分05秒".
     */
    fun getTimeFormat(time: Long): String {
        val hour: Long = time / 3600
        val minute: Long = time % 3600 / 60
        val second: Long = time % 60
        return "${if (minute < 10) "0$minute" else minute}分${if (second < 10) "0$second" else second}秒"
    }

    /**
     * Turns milliseconds into days and hours, for example 90061000 gives "1天01时". Minutes and
     * seconds appear only when both days and hours are zero, so 125000 gives "02分05秒".
     */
    fun getTimeFormat1(time: Long): String {
        var time2 = ""
        val dd = time / (1000 * 60 * 60 * 24)
        val hh = time / (1000 * 60 * 60) - (dd * 24)
        val mm = (time / (1000 * 60)) - (dd * 24 * 60) - (hh * 60)
        val ss = time / 1000 - (dd * 24 * 60 * 60) - (hh * 60 * 60) - (60 * mm)
        if (dd > 0) {
            time2 += "${dd}天"
        }
        if (hh > 0) {
            if (hh < 10) {
                time2 += "0${hh}时"
            } else {
                time2 += "${hh}时"
            }
        }
        // Replaces the result rather than appending to it, which is safe only because the day and
        // hour parts are empty here.
        if (dd <= 0 && hh <= 0) {
            time2 = "${if (mm < 10) "0$mm" else mm}分" + "${if (ss < 10) "0$ss" else ss}秒"
        }
        return time2
    }

    // 页面浏览统计
    var pageNo = "0108"
    /**
     * Id of the open browse record, or empty when none is open; onResume and stopPageNum use it to
     * keep at most one record open.
     */
    var pageID = ""
    /**
     * Opens a browse record for this page number and order; the returned id is stored only on code
     * 200, so a failed start leaves the next resume free to try again.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("pageId", id)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            // Cleared before the request is sent, so a second stop does not resend the record, and
            // the next resume opens a new one whatever this request returns.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }

            })
        }
    }
}
