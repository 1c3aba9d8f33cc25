/*
 * Collects a prayer order (recipient name, message, amount) plus a payment choice, submits it to
 * the server, and then sends the user to WeChat or Alipay to pay. initData fills a three-column
 * grid with preset amounts, and tapping one plays a sound and copies its price into the amount
 * field. The pay button validates the fields, stores them in the toPrayer, content and amount
 * properties, disables itself and calls setRemind. setRemind posts those properties, and on a 200
 * reply passes the returned order id to pay, which reads payType to pick the payment app.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.dialog.PrayerPriceAdapter

import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * 祈福信息填写
 */
class PrayerSubmitAct : ProAct() {

    /**
     * 1 selects WeChat and 2 selects Alipay; pay treats any value other than 1 as Alipay, and
     * refreshView highlights only 1 or 2.
     */
    var payType = 1

    var endTime = 0

    var amount = ""
    var content = ""
    var toPrayer = ""

    var player: MediaPlayer? = null

    override fun initView() {
        setTitle("确认订单")
    }

    /**
     * Read from the launching intent on each access; `!!` throws if the activity was started
     * without extras. It is sent as the "id" request field.
     */
    val id: Int
        get() = intent.extras!!.getInt("id")

    override fun initListener() {
        findViewById<TextView>(R.id.tv_pay).setOnClickListener { view: View? ->
            toPrayer = findViewById<EditText>(R.id.et_nickname).text.toString()
            content = findViewById<EditText>(R.id.et_content).text.toString()
            // The default message is applied before validation, so an empty message never blocks
            // submission; the name is then checked before the amount.
            if (content == "") {
                content = "平安喜乐 顺遂无忧"
            }
            amount = findViewById<EditText>(R.id.et_price).text.toString()
            if (toPrayer == "") {
                showToast("请填写被祈愿人名字")
                return@setOnClickListener
            }
            if (amount == "") {
                showToast("祈愿金额不能为空")
                return@setOnClickListener
            }
            // The button stays disabled while the request is in flight so repeat taps can't submit
            // twice; the request callbacks re-enable it.
            findViewById<TextView>(R.id.tv_pay).isEnabled = false
            setRemind()
        }
        findViewById<EditText>(R.id.et_price).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!HttpUrls.isDebug) {
                    // Outside debug builds, any entry starting with "0" is cleared, e.g. "05"
                    // becomes "". The setText re-runs this watcher with an empty string, which
                    // doesn't start with "0", so it doesn't loop. In debug builds amounts like
                    // "0.01" are kept.
                    if (s!!.startsWith("0")) findViewById<EditText>(R.id.et_price).setText("")
                }
                // The total label mirrors the field after the clearing step, so a cleared entry
                // shows just "￥".
                findViewById<TextView>(R.id.tv_pay_price).text = "￥" + findViewById<EditText>(R.id.et_price).text
            }
        })
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The counter is the current text length over 20, e.g. a 7-character message shows
                // "7/20".
                findViewById<TextView>(R.id.tv_number).text = "${findViewById<EditText>(R.id.et_content).text.toString().length}/20"
            }
        })
        findViewById<LinearLayout>(R.id.ll_wei).setOnClickListener { view: View? ->
            payType = 1
            refreshView()
        }
        findViewById<LinearLayout>(R.id.ll_ali).setOnClickListener { view: View? ->
            payType = 2
            refreshView()
        }
    }

    var mAdapter: PrayerPriceAdapter? = null

    override fun initData() {
        // The player is created before the grid so preset taps can start it; onDestroy releases
        // it.
        player = MediaPlayer.create(this, R.raw.muyu1)
        initAdapter()
    }

    fun initAdapter() {
        val mGridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mGridLayoutManager
        mAdapter = PrayerPriceAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { adapter: ViewGroup?, view: View, position: Int ->
            when (view.id) {
                R.id.tv_content2 -> {
                    // Mark only the tapped price as selected and copy it into the price field
                    for (i in 0..mAdapter!!.data.size - 1) {
                        if (position == i) {
                            player!!.start()
                            (mAdapter!!.data[i] as JSONObject).put("status", 1)
                            // Prices are stored as ints, and getString yields their text, e.g. 50
                            // gives "50". Setting the field fires the price watcher, which updates
                            // the total label.
                            findViewById<EditText>(R.id.et_price).setText((mAdapter!!.data[i] as JSONObject).getString("price"))
                        } else {
                            (mAdapter!!.data[i] as JSONObject).put("status", 0)
                        }
                    }
                    // A full refresh redraws both the newly selected row and the one that lost its
                    // selection.
                    mAdapter!!.notifyDataSetChanged()
                }
                else -> {
                }
            }
        }
        val list: MutableList<JSONObject> = ArrayList()
        // Builds six presets (1, 5, 10, 20, 50, 100), all starting with status 0 so none is
        // selected.
        for (i in 0..5) {
            val obj = JSONObject()
            when (i) {
                0 -> obj.put("price", 1)
                1 -> obj.put("price", 5)
                2 -> obj.put("price", 10)
                3 -> obj.put("price", 20)
                4 -> obj.put("price", 50)
                5 -> obj.put("price", 100)
            }
            obj.put("status", 0)
            list.add(obj)
        }
        mAdapter!!.setData(list)
    }

    fun refreshView() {
        // Both icons are reset first so only the current choice ends up highlighted.
        findViewById<ImageView>(R.id.iv_wei).setImageResource(R.drawable.pay_not)
        findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.pay_not)

        when (payType) {
            1 -> findViewById<ImageView>(R.id.iv_wei).setImageResource(R.drawable.pay_choose)
            2 -> findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.pay_choose)
        }
    }

    private fun setRemind() {
        val map: MutableMap<String, Any?> = HashMap()
        map["id"] = id
        map["amount"] = amount
        map["content"] = content
        map["toPrayer"] = toPrayer
        onPostRequest2JsonAction(HttpUrls.PRAYER_SUBMIT_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                findViewById<TextView>(R.id.tv_pay).isEnabled = true
                // Only code 200 leads to payment; "data" must be an int order id or getInt throws.
                if (resObj!!.optInt("code") == 200) {
                    pay(resObj.getInt("data"))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                findViewById<TextView>(R.id.tv_pay).isEnabled = true
            }

            override fun onRequestFinish() {
                // Re-enabling here as well as in success and error covers any outcome of the
                // request.
                findViewById<TextView>(R.id.tv_pay).isEnabled = true
            }
        })
    }

    fun pay(id: Int) {
        if (payType == 1) {
            if (!isWeixinAvilible()) {
                showToast("请先安装微信")
                return
            } else {
                // The debug flag selects isTest=1, otherwise 0, and payType is always 4; e.g.
                // order 123 in a release build gives
                // "pages/pay/pay?orderId=123&payType=4&isTest=0".
                val url: String = if (HttpUrls.isDebug) {
                    "pages/pay/pay?orderId=" + id + "&payType=" + 4 + "&isTest=" + 1
                } else {
                    "pages/pay/pay?orderId=" + id + "&payType=" + 4 + "&isTest=" + 0
                }
                val api = WXAPIFactory.createWXAPI(contexts, "YOUR_WECHAT_APP_ID")
                val launchMiniProReq = WXLaunchMiniProgram.Req()
                launchMiniProReq.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id
                launchMiniProReq.path = url
                launchMiniProReq.miniprogramType = 0
                api.sendReq(launchMiniProReq)
                // PrayerDetailAct and this screen close as soon as the mini-program request is
                // sent.
                closeActivity(PrayerDetailAct::class.java)
                finish()
            }
        } else {
            if (!isAliPayInstalled()) {
                showToast("请先安装支付宝")
                return
            } else {
                var url: String = if (HttpUrls.isDebug) {
                    // The whole query is encoded so it travels inside the page parameter, e.g.
                    // "orderId=123&payType=4&isTest=0" becomes
                    // "orderId%3D123%26payType%3D4%26isTest%3D0".
                    URLEncoder.encode("orderId=" + id + "&payType=" + 4 + "&isTest=" + 1, "UTF-8")
                } else {
                    URLEncoder.encode("orderId=" + id + "&payType=" + 4 + "&isTest=" + 0, "UTF-8")
                }
                url = "alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pages/pay/pay?" + url
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
                // Unlike the WeChat branch, the screens close 2000 ms after the Alipay intent
                // starts rather than at once.
                handler.postDelayed({
                    closeActivity(PrayerDetailAct::class.java)
                    finish()
                }, 2000)
            }
        }
    }

    override fun onDestroy() {
        // Frees the media player and clears the reference so it isn't used after release.
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_prayer_confirm
    }
}
