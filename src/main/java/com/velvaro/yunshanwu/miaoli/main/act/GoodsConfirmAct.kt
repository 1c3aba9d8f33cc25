/*
 * Shows an order confirmation screen for one goods item. The quantity comes from the launching
 * intent, while item details, price and the default shipping address come from a GET request. The
 * user picks a pay method and an address before submitting. initView and initListener set up the
 * quantity state, loadInfo fills price and address through setInfo, and onActivityResult later
 * updates the shipping fields when the address screens return. Tapping pay checks the address and
 * pay type, disables the button, and postInfo posts the order, then opens the order detail screen
 * with a deadline 30 minutes ahead.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.AddressAct
import com.velvaro.yunshanwu.miaoli.user.act.AddressAddAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderDetailAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONObject

/**
 * Holds the order draft as mutable fields shared by the click handlers, the network callbacks and
 * the address result handler.
 */
class GoodsConfirmAct : ProAct() {

    /**
     * Kept as the server's string and empty until setInfo runs; the quantity buttons only
     * recompute totals once it is set.
     */
    var price = "" //单价

    var num = 0 //数量

    var stock = 0 //总库存

    /**
     * 0 means no choice yet and blocks submission; the two pay rows set 1 and 2.
     */
    var payType = 0 //支付方式

    /**
     * Stays -1 until an address is loaded or picked; it is passed to the address list under the
     * key "type".
     */
    var addressId = -1
    private var shippingAddress = "" //详细地址
    /**
     * The pay button treats an empty province id as no address chosen.
     */
    var shippingProvinceId = "" //省份id
    var shippingAreaId = "" //区Id
    var shippingCityId = ""  //城市id
    var shippingMobile = "" //手机号
    var shippingName = "" //收货人姓名

    /**
     * Deadline in milliseconds handed to the order detail screen.
     */
    var endTime: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.act_goods_confirm
    }

    override fun initView() {
        setTitle("确认订单")
        // tv_num shows the intent quantity before the from-type check below may force it to 1.
        findViewById<TextView>(R.id.tv_num).setText(getNumber().toString())
        num = getNumber()
        stock = getStockNum()
        // At the one-item minimum, the minus icon is shown in its disabled style.
        if (num == 1) {
            findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian)
        } else {
            findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian_black)
        }

        // Type 2 orders are fixed at one item, and both buttons are disabled so num cannot change.
        if (getFromType() == 2) {
            num = 1
            findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian)
            findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_gray)
            findViewById<ImageView>(R.id.iv_jian).isEnabled = false
            findViewById<ImageView>(R.id.iv_jia).isEnabled = false

            findViewById<TextView>(R.id.tv_num).setText("1")
        }
    }

    fun getFromType(): Int {
        // Extras are required; the !! throws if the activity was started without any.
        return intent.extras!!.getInt("goodsOrderFromType", 0)
    }

    fun getFromId(): Int {
        return intent.extras!!.getInt("goodsOrderFromId", 0)
    }

    override fun initListener() {
        // Lets the user retry the confirm request, since loadInfo ignores errors.
        iv_refresh_view.setOnClickListener {
            loadInfo()
        }
        findViewById<ImageView>(R.id.iv_jian).setOnClickListener {
            // Enforces a minimum of one item; the toast is shown instead of any change.
            if (num == 1) {
                showToast("低于最少购买件数")
                return@setOnClickListener
            }
            if (num > 1) {
                num -= 1
            }
            if (num == 1) {
                findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian)
            }
            findViewById<TextView>(R.id.tv_num).setText(num.toString())
            findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_black)
            // Totals are recomputed from the unit price, so price "12.5" and num 3 give "37.50".
            // This is skipped until setInfo has stored a price.
            if (price != "") {
                val df = DecimalFormat("#0.00")
                findViewById<TextView>(R.id.tv_all_price).setText(df.format(price.toDouble() * num))
                findViewById<TextView>(R.id.tv_price).setText(df.format(price.toDouble() * num))
            }
        }
        findViewById<ImageView>(R.id.iv_jia).setOnClickListener {
            // The upper bound is the chooseStock extra, and the check is for equality, so num
            // stops exactly at stock.
            if (num == stock) {
                showToast("商品库存不足")
                return@setOnClickListener
            }
            num += 1
            if (num == stock) {
                findViewById<ImageView>(R.id.iv_jia).setImageResource(R.drawable.goods_jia_gray)
            }
            findViewById<ImageView>(R.id.iv_jian).setImageResource(R.drawable.goods_jian_black)
            findViewById<TextView>(R.id.tv_num).setText(num.toString())
            if (price != "") {
                val df = DecimalFormat("#0.00")
                findViewById<TextView>(R.id.tv_all_price).setText(df.format(price.toDouble() * num))
                findViewById<TextView>(R.id.tv_price).setText(df.format(price.toDouble() * num))
            }
        }

        // Selecting a row only changes payType; refreshView redraws both radio icons from it.
        findViewById<RelativeLayout>(R.id.rl_wei).setOnClickListener {
            payType = 1
            refreshView()
        }
        findViewById<RelativeLayout>(R.id.rl_ali).setOnClickListener {
            payType = 2
            refreshView()
        }

        // Both address rows use request code 7777, but onActivityResult checks the result code
        // instead.
        findViewById<RelativeLayout>(R.id.rl_address_no).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("address", "")
            bundle.putInt("type", 1)
            onIntentForResult(AddressAddAct::class.java, bundle, 7777)
        }

        findViewById<RelativeLayout>(R.id.rl_address_yes).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", addressId)
            onIntentForResult(AddressAct::class.java, bundle, 7777)
        }

        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            if (shippingProvinceId == "") {
                showToast("请选择收货地址")
                return@setOnClickListener
            }
            if (payType == 0) {
                showToast("请选择支付方式")
                return@setOnClickListener
            }
            // Disabled to stop duplicate orders while the post runs; the request callbacks
            // re-enable it.
            findViewById<TextView>(R.id.tv_pay).isEnabled = false
            postInfo()
        }
    }

    fun refreshView() {
        // Both icons are reset first so only the selected one ends up checked; payType 0 leaves
        // both unchecked.
        findViewById<ImageView>(R.id.iv_wei).setImageResource(R.drawable.pay_no)
        findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.pay_no)
        if (payType == 1)
            findViewById<ImageView>(R.id.iv_wei).setImageResource(R.drawable.pay_choose)
        else if (payType == 2)
            findViewById<ImageView>(R.id.iv_ali).setImageResource(R.drawable.pay_choose)
    }

    fun getId(): Int {
        return intent.extras!!.getInt("id")
    }

    private fun getNumber(): Int {
        return intent.extras!!.getInt("num")
    }

    private fun getStockNum(): Int {
        return intent.extras!!.getInt("chooseStock")
    }

    override fun initData() {
        loadInfo()
    }

    private fun loadInfo() {
        val params = HttpParams()
        params.put("id", getId())
        // The from-type and from-id are only sent for type 2, matching postInfo.
        if (getFromType() == 2) {
            params.put("goodsOrderFromType", getFromType())
            params.put("goodsOrderFromId", getFromId())
        }
        onGetRequestAction(HttpUrls.GOODS_CONFIRM_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only a code of 200 fills the screen; other codes and errors leave it as it is.
                if (resObj!!.optInt("code") == 200) {
                    val dataObj = JSONObject(resObj.getString("data"))
                    setInfo(dataObj)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    private fun postInfo() {
        // The body is sent as JSON, and the shipping values come either from setInfo or from
        // onActivityResult.
        val map = HashMap<String, Any>()
        map["goodsItemId"] = getId()
        map["payType"] = payType
        map["qty"] = num
        map["shippingAddress"] = shippingAddress
        map["shippingAreaId"] = shippingAreaId
        map["shippingCityId"] = shippingCityId
        map["shippingMobile"] = shippingMobile
        map["shippingName"] = shippingName
        map["shippingProvinceId"] = shippingProvinceId
        if (getFromType() == 2) {
            map["goodsOrderFromType"] = getFromType()
            map["goodsOrderFromId"] = getFromId()
        }

        onPostRequest2JsonAction(HttpUrls.GOODS_ORDER_ADD_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The server returns the new order id as data.
                if (resObj!!.optInt("code") == 200) {
                    val id = resObj.getInt("data")

                    // The current time is formatted as wall-clock time in GMT+08 and then parsed
                    // back by TimeUtils. The code adds 30*60 and multiplies by 1000, so if the
                    // parse yields seconds, e.g. 1000, endTime becomes (1000 + 1800) * 1000 =
                    // 2800000 ms, half an hour later.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    format.setTimeZone(TimeZone.getTimeZone("GMT+08"))
                    val time = format.format(Date())
                    endTime =
                        (TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm:ss") + 30 * 60) * 1000
                    val bundle = Bundle()
                    bundle.putInt("id", id)
                    bundle.putInt("payType", payType)
                    bundle.putLong("endTime", endTime)
                    onIntent(GoodsOrderDetailAct::class.java, bundle)
                    finish()
                }
                // Re-enabled here as well, even after a non-200 code.
                findViewById<TextView>(R.id.tv_pay).isEnabled = true
            }

            override fun onRequestError(resObj: JSONObject?) {
                findViewById<TextView>(R.id.tv_pay).isEnabled = true
            }

            override fun onRequestFinish() {
                findViewById<TextView>(R.id.tv_pay).isEnabled = true
            }
        })
    }

    fun setInfo(data: JSONObject) {
        // getString throws JSONException if any of these keys is missing.
        val spec = data.getString("name")
        val goodName = data.getString("goodsName")
        val iconUrl = data.getString("itemImg")
        price = data.getString("price")

        ImageUtil.getInstance().loadImage(this, findViewById<BGAImageView>(R.id.iv_icon), iconUrl)
        findViewById<TextView>(R.id.tv_title).setText(goodName)
        findViewById<TextView>(R.id.tv_unit_price).setText(price)
        findViewById<TextView>(R.id.tv_spec).setText(spec)

        findViewById<TextView>(R.id.tv_price).setText(price)
        val df = DecimalFormat("#0.00")
        // Uses num as set by initView, so a type 2 order always totals one unit.
        findViewById<TextView>(R.id.tv_all_price).setText(df.format(price.toDouble() * num))
        findViewById<TextView>(R.id.tv_price).setText(df.format(price.toDouble() * num))

        val userShippingStr = data.getString("userShipping")
        // For a JSON null, org.json's getString returns the text "null", which is how a missing
        // default address is detected.
        if (userShippingStr == "null") {
            findViewById<RelativeLayout>(R.id.rl_address_yes).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_address_no).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_address_yes).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_address_no).visibility = View.GONE

            val userShipping = data.getJSONObject("userShipping")
            shippingAddress = userShipping.getString("address")
            shippingAreaId = userShipping.getString("areaId")
            shippingCityId = userShipping.getString("cityId")
            shippingProvinceId = userShipping.getString("provinceId")
            // All shipping fields are overwritten together so the posted order matches the address
            // shown.
            addressId = userShipping.getInt("id")
            shippingName = userShipping.getString("name")
            shippingMobile = userShipping.getString("mobile")
            findViewById<TextView>(R.id.tv_nickName).setText(userShipping.getString("name"))
            findViewById<TextView>(R.id.tv_mobile).setText(userShipping.getString("mobile"))
            findViewById<TextView>(R.id.tv_address).setText(
                userShipping.getString("province") + " " +
                        userShipping.getString("city") + " " +
                        userShipping.getString("area") + " " + shippingAddress
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checks the result code rather than the request code, so any screen returning 7777 lands
        // here; data!! throws if no intent came back.
        if (resultCode == 7777) {
            // An empty address string means the choice must be reloaded from the server, so the
            // confirm request is sent again.
            if (data!!.getStringExtra("address") == "") {
                loadInfo()
            } else {
                val text = data.getStringExtra("address")!!
                val jsonObj = JSONObject(text)

                shippingAddress = jsonObj.getString("address")
                shippingProvinceId = jsonObj.getString("provinceId")
                shippingCityId = jsonObj.getString("cityId")
                shippingAreaId = jsonObj.getString("areaId")
                shippingMobile = jsonObj.getString("mobile")
                // Here the receiver name is read from "nickname", while setInfo reads "name".
                shippingName = jsonObj.getString("nickname")
                addressId = jsonObj.getInt("id")

                findViewById<TextView>(R.id.tv_nickName).setText(shippingName)
                findViewById<TextView>(R.id.tv_mobile).setText(shippingMobile)
                findViewById<TextView>(R.id.tv_address).setText(
                    jsonObj.getString("province") + " " +
                            jsonObj.getString("city") + " " +
                            jsonObj.getString("area") + " " + jsonObj.getString("address")
                )
                // Swaps the placeholder row for the filled address row, as setInfo does when an
                // address exists.
                findViewById<RelativeLayout>(R.id.rl_address_no).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_address_yes).visibility = View.VISIBLE
            }
        }
    }
}
