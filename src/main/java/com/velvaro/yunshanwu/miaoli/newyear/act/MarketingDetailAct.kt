/*
 * Shows a marketing item whose price fills up slot by slot as people join, and lets the user share
 * it, pick a price or open an existing order. Each onResume calls loadInfo, which fills the title,
 * images, scrolling join list and button state. When there is no order and status is 0, it also
 * builds a six-slot price list through showPrice and opens or updates the price dialog. Click
 * handlers and network callbacks share the mutable fields declared near the end of the class,
 * above all priceList, price, number and tipsDialogPrice. isStop, set in onStop, stops further
 * detail loads and timer ticks.
 */
package com.velvaro.yunshanwu.miaoli.newyear.act

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsConfirmAct
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.newyear.adapter.AutoMarketUserAdapter
import com.velvaro.yunshanwu.miaoli.newyear.dialog.MarketDialog1
import com.velvaro.yunshanwu.miaoli.newyear.dialog.MarketPriceDialog
import com.velvaro.yunshanwu.miaoli.newyear.weight.AutoPollMarketUserRecyclerView
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderDetailAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.weight.ForcedTextView

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONObject

class MarketingDetailAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_market_detail
    }

    override fun initView() {

    }

    override fun initData() {

    }

    /**
     * The bottom button checks its cases in order: an existing order opens the order detail,
     * status 1 opens the share dialog, and otherwise the price dialog is built once and then
     * reused, getting the latest price and number each time it is reopened.
     */
    override fun initListener() {
        // 返回
        findViewById<ImageView>(R.id.image_close).setOnClickListener { finish() }
        // 商品详情
        findViewById<LinearLayout>(R.id.ll_goods_detail).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", goodsId)
            onIntent(GoodsDetailAct::class.java, bundle)
        }
        findViewById<TextView>(R.id.tv_jieyuan).setOnClickListener {
            if(orderId != 0) {
                val bundle = Bundle()
                bundle.putInt("id", orderId)
                onIntent(GoodsOrderDetailAct::class.java, bundle)
            }else if(status == 1){
                showDialog2()
            } else if(tipsDialogPrice == null){
                showDialogPrice()
            } else {
                tipsDialogPrice!!.show()
                tipsDialogPrice!!.setInfo(price, number)
            }
        }
    }

    /**
     * The callback dispatches on the clicked view's id; its second argument is used only by the
     * tv_static branch, as the price id sent to setPrice. The dialog is kept in tipsDialogPrice so
     * that showPrice and the bottom button can update or reshow it later.
     */
    fun showDialogPrice(){
        val dialog = MarketPriceDialog(
            this
        ) { view, id ->
            if (view!!.id == R.id.tv_refresh) {
                refreshPrice()
            }else if (view.id == R.id.root) {
                // The share link carries this screen's id from the intent extras, unlike the
                // status-1 share in showDialog2.
                help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=13&id=" + this@MarketingDetailAct.id
                shareTitle = "来寺里，积功德，结善缘，请好物"
                content = "寺院开光好物，随喜恭请！积功德、结善缘，福运亨通好运连！快来寺里结缘吧！"
                shareWei()
                // The share-price request goes through the inherited handler one second after
                // shareWei returns, and its list replaces priceList through showPrice with type 1.
                handler!!.postDelayed({ SharePrice() },1000)
            }else if(view.id == R.id.tv_static){
                setPrice(id)
            } else if(view.id == R.id.iv_know){
                finish()
            } else if(view.id == R.id.image){
                // Gives result code 9999 to the caller before closing.
                setResult(9999)
                finish()
            }
        }
        tipsDialogPrice = dialog;
        dialog.show()
        dialog.setList(priceList, price, number)
    }

    /**
     * Dismisses the stored price dialog if it is still showing when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(tipsDialogPrice != null && tipsDialogPrice!!.isShowing){
            tipsDialogPrice!!.dismiss()
        }
    }

    /**
     * Sends the chosen price id as a JSON body. On code 200 it opens the confirm screen with
     * source type 2, this screen's id as the source id, and the itemId from the last full detail
     * load, so loadInfo(0) must have completed first. Nothing happens on error.
     */
    private fun setPrice(id: Int){
        val params = HashMap<String, Any>()
        params["id"] = id
        onPostRequest2JsonAction(HttpUrls.MARKETING_SET_PRICE_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if(resObj!!.optInt("code") == 200){
                        val bundle = Bundle()
                        bundle.putInt("goodsOrderFromType", 2)
                        bundle.putInt("goodsOrderFromId", this@MarketingDetailAct.id)
                        bundle.putInt("id", itemId)
                        onIntent(GoodsConfirmAct::class.java, bundle)
                    }
                }
                override fun onRequestError(resObj: JSONObject?) {
                }
                override fun onRequestFinish() {
                }
            })
    }

    /**
     * Requests the current price list for this id and passes it to showPrice with type 1, which
     * pushes it into the dialog only while the dialog is showing.
     */
    private fun refreshPrice() {
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.MARKETING_PRICE_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        // data is read as a string and parsed again, so a response without a data
                        // key throws from getString.
                        val data = JSONObject(resObj.getString("data"))
                        val newcPriceList = data.getJSONArray("newcPriceList")
                        showPrice(newcPriceList, 1);
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            })
    }

    /**
     * Same flow as refreshPrice but against the share-price endpoint, called after the share
     * starts.
     */
    private fun SharePrice(){
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.MARKETING_SHARE_PRICE_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val data = JSONObject(resObj.getString("data"))
                        val newcPriceList = data.getJSONArray("newcPriceList")
                        showPrice(newcPriceList, 1);
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            })
    }

    /**
     * type 0 is the full load that also sets the title, itemId and both images; type 1 refreshes
     * only the order, goods id, join list, stock and prices. orderId is cleared before the isStop
     * check, so even a skipped call resets it.
     */
    private fun loadInfo(type : Int) {
        orderId = 0
        if(isStop){
            return
        }
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.MARKETING_DETAIL_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val data = JSONObject(resObj.getString("data"))
                        // orderId is kept only when the field's text is not empty, "null" or "0";
                        // for example "0" leaves it at 0, so the bottom button falls through to
                        // the status and price branches.
                        if(data.getString("orderId") != "" && data.getString("orderId") != "null" && data.getString("orderId") != "0"){
                            orderId = data.getInt("orderId")
                        }
                        if(type == 0){
                            findViewById<TextView>(R.id.tv_title).setText(data.getString("goodsName"))
                            itemId = data.getInt("itemId")
                            val itemImg = data.getString("itemImg")
                            ImageUtil.getInstance().loadImage(this@MarketingDetailAct, findViewById<BGAImageView>(R.id.iv_icon_item), itemImg)
                            val posterImg = data.getString("posterImg")
                            ImageUtil.getInstance().loadImage(this@MarketingDetailAct, findViewById(R.id.iv_icon), posterImg)
                        }
                        goodsId = data.getInt("goodsId")
                        val newcJoinList = data.getJSONArray("newcJoinList")
                        // The list is replaced and position reset to 0, so the rotating name
                        // ticker restarts from the first entry.
                        joinList = ArrayList()
                        position = 0
                        var size = newcJoinList.length()
                        if(size > 0) {
                            // Only nickName, itemImg and goodsName are copied from each entry; a
                            // missing key throws.
                            for(i in 0 .. size - 1){
                                val jo = JSONObject()
                                jo.put("nickName", newcJoinList.getJSONObject(i).getString("nickName"))
                                jo.put("itemImg", newcJoinList.getJSONObject(i).getString("itemImg"))
                                jo.put("goodsName", newcJoinList.getJSONObject(i).getString("goodsName"))
                                joinList.add(jo)
                            }
                        }
                        status = data.getInt("status")
                        stocksNum = data.getInt("stocksNum")
                        // The button is enabled and colored only while stock is above zero.
                        if(stocksNum > 0){
                            findViewById<TextView>(R.id.tv_jieyuan).setEnabled(true)
                            findViewById<TextView>(R.id.tv_jieyuan).setBackgroundResource(R.drawable.base_circle_ec6432_fill)
                        } else {
                            findViewById<TextView>(R.id.tv_jieyuan).setEnabled(false)
                            findViewById<TextView>(R.id.tv_jieyuan).setBackgroundResource(R.drawable.base_circle_cccccc_fill)
                        }
                        showJoinList()
                        // Prices are shown only with no order and status 0; with status 1 the
                        // button leads to the share dialog instead.
                        if(orderId == 0 && status == 0){
                            val newcPriceList = data.getJSONArray("newcPriceList")
                            showPrice(newcPriceList, 0)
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
     * Each call installs a new layout manager. Scrolling starts only when there are entries; with
     * an empty list no adapter is set, so any adapter set earlier stays attached.
     */
    fun showJoinList(){
        linearLayoutManager = LinearLayoutManager(this);
        findViewById<AutoPollMarketUserRecyclerView>(R.id.recyclerUser).setLayoutManager(linearLayoutManager);
        if(joinList.size > 0){
            val autoMarketUserAdapter = AutoMarketUserAdapter(this, joinList)
            findViewById<AutoPollMarketUserRecyclerView>(R.id.recyclerUser).setAdapter(autoMarketUserAdapter)
            // 开始滚动
            findViewById<AutoPollMarketUserRecyclerView>(R.id.recyclerUser).start();
        }
    }
    /**
     * Rebuilds priceList so it has at least six slots: real entries first, then zero-priced
     * placeholders. A longer list is not trimmed. It then marks exactly one slot with status 1 as
     * current, and sets price to that slot's value as text and number to the open places. type 0
     * comes from the detail load, type 1 from the dialog's refresh and share actions.
     */
    fun showPrice(newcPriceList : JSONArray, type : Int){
        priceList = ArrayList()
        var size = newcPriceList.length()
        if(size > 0) {
            for(i in 0 .. size - 1){
                val jo = JSONObject()
                jo.put("id", newcPriceList.getJSONObject(i).getInt("id"))
                jo.put("joinType", newcPriceList.getJSONObject(i).getInt("joinType"))
                jo.put(
                    "price",
                    newcPriceList.getJSONObject(i).getDouble("price"))
                jo.put("updateDt", newcPriceList.getJSONObject(i).getString("updateDt"))
                // Every copied slot starts unmarked; the loop below sets status 1 on a single
                // slot.
                jo.put("status", 0)
                priceList.add(jo)
            }
        }
        // For example, 2 real prices give 6 - 2 = 4 placeholders; 7 real prices give a negative
        // size and no padding.
        size = 6 - priceList.size
        if(size > 0){
            for(i in 0 .. size - 1){
                val jo = JSONObject()
                jo.put("id", 0)
                jo.put("price", 0.00)
                jo.put("joinType", 0)
                jo.put("status", 0)
                jo.put("updateDt", "")
                priceList.add(jo)
            }
        }
        isMan = true
        number = 0
        for(i in 0 .. priceList.size - 1){
            if(priceList.get(i).getDouble("price") == 0.00){
                // The slot before the first zero-priced one is the current price, or slot 0 when
                // that is the first. With 3 real
                // prices, i is 3: index 2 is marked, and number is 6 - 3 = 3 open places.
                price = priceList.get(maxOf(i - 1, 0)).getDouble("price").toString()
                priceList.get(maxOf(i - 1, 0)).put("status", 1)
                number = 6 - (i)
                isMan = false
                break
            }
        }
        // No zero price was found, so every slot is filled: the last slot is current and no places
        // remain. With 7 real prices, index 6 is marked.
        if(isMan){
            price = priceList.get(priceList.size - 1).getDouble("price").toString()
            priceList.get(priceList.size - 1).put("status", 1)
            number = 0
        }
        if(type == 0){
            // Opens the dialog by itself only while the screen is active, stock remains and slot 1
            // has a nonzero price. For example, with one real price, slot 1 is a 0.0 placeholder
            // and no dialog appears. An existing dialog that is hidden is left alone.
            if(!isStop && !isDestroyed && stocksNum > 0 && priceList.get(1).getDouble("price") > 0.00) {
                if(tipsDialogPrice == null){
                    showDialogPrice()
                } else if(tipsDialogPrice!!.isShowing){
                    tipsDialogPrice!!.setInfo(price, number)
                }
            }
        } else {
            // This path uses tipsDialogPrice with !!, relying on the dialog already existing; the
            // type 1 callers, refreshPrice and SharePrice, are started from that dialog.
            if(tipsDialogPrice!!.isShowing) {
                tipsDialogPrice!!.setList(priceList, price, number)
            }
        }
    }

    /**
     * Every return to the screen clears isStop and does a full reload, so coming back from the
     * confirm or order screens refreshes the order and prices.
     */
    override fun onResume() {
        super.onResume()
        isStop = false
        loadInfo(0);
    }

    /**
     * Setting isStop makes later loadInfo calls return early and the ticker stop; the timer is
     * also cancelled here.
     */
    override fun onStop() {
        super.onStop()
        isStop = true
        if(timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Read by loadInfo, showPrice and the ticker task.
     */
    var isStop = false; // 是否离开当前页面
    var goodsId = 0; // 商品id
    var itemId = 0;
    var stocksNum = 0 // 库存
    var tipsDialogPrice : MarketPriceDialog? = null
    var status = 0;
    /**
     * Replaced by showJoinList on every call.
     */
    var linearLayoutManager = LinearLayoutManager(this)
    var orderId = 0; // 订单id

    /**
     * Read again from the intent extras on each access; the !! throws if the activity was started
     * without extras, and a missing "id" key gives 0.
     */
    val id : Int
        get() = intent.extras!!.getInt("id")

    /**
     * The fields from here to number are written by showPrice and read by the button and the
     * dialog calls.
     */
    var isMan = true; // 是否是满员状态
    var price = ""; // 当前显示金额
    var priceList = ArrayList<JSONObject>()
    var number = 0; // 可合买人数

    /**
     * timer exists only while showJoin's ticker runs and is set back to null whenever it is
     * cancelled.
     */
    var taskUser: TimerTask? = null
    private var timer: Timer? = null
    var position = 0
    var joinList = ArrayList<JSONObject>()
    var content = ""
    var shareTitle = ""
    var picUrl = ""
    var help_url = ""

    /**
     * Dialog for status 1; on tv_ok it shares a link with jumpType 12 that carries no item id.
     */
    fun showDialog2() {
        val markDialog = MarketDialog1(this
        ) { view ->
            // 确认请赐分享
            if (view!!.id == R.id.tv_ok) {
                help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=12"
                shareTitle = "来寺里，积功德，结善缘，请好物"
                content = "寺院开光好物，随喜恭请！积功德、结善缘，福运亨通好运连！快来寺里结缘吧！"
                shareWei()
            }
        }
        markDialog.show()
    }
    /**
     * Reads shareTitle, content, picUrl and help_url from the fields, so callers set them first.
     * The share runs only when isWeixinAvilible returns true; otherwise a toast is shown.
     */
    fun shareWei() {
        val isWeiXin: Boolean = isWeixinAvilible()
        if (isWeiXin) {
            val share = ShareContent()
            share.title = shareTitle
            share.content = content
            share.picUrl = picUrl
            share.url = help_url
            share.type = 1
            Share.share1(this, share, 1)
        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * Ticker that every 7 seconds, on the UI thread, shows the next "name 正在恭请 goods" line and
     * slides ll_user in from the right. After the last entry it stops the timer and schedules
     * loadInfo(1) 7 seconds later, which rebuilds joinList and resets position.
     */
    fun showJoin(){
        if(joinList.size > 0) {
            findViewById<LinearLayout>(R.id.ll_user).setVisibility(View.VISIBLE)
            timer = Timer()
            taskUser = object : TimerTask() {
                override fun run() {
                    runOnUiThread{
                        if(!isStop) {
                            var vto = findViewById<LinearLayout>(R.id.ll_user).getViewTreeObserver()
                            // The listener removes itself on its first callback, so the 700 ms
                            // slide runs once per tick, starting from an offset equal to the
                            // view's width.
                            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    findViewById<LinearLayout>(R.id.ll_user).getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this)
                                    val animator = ObjectAnimator.ofFloat(
                                        findViewById<LinearLayout>(R.id.ll_user),
                                        "translationX",
                                        (findViewById<LinearLayout>(R.id.ll_user).getWidth()).toFloat(),
                                        0.toFloat()
                                    )
                                    animator.duration = 700
                                    animator.start()
                                }
                            })

                            findViewById<ForcedTextView>(R.id.tv_goods_name).setText(
                                joinList.get(position).getString("nickName") + "正在恭请" + joinList.get(
                                    position
                                ).getString("goodsName")
                            )
                            // With 3 entries, ticks at 0, 7 and 14 seconds show positions 0, 1 and
                            // 2; at position 2 the timer is cancelled instead of advancing.
                            if (position == joinList.size - 1) {
                                if (timer != null) {
                                    timer!!.cancel()
                                    timer = null
                                }
                                if (!isStop) {
                                    handler.postDelayed({
                                        // 刷新
                                        loadInfo(1)
                                    }, 7000)
                                }
                            } else {
                                position++
                            }
                        }else{
                            // A tick that arrives after onStop only cancels the timer.
                            if (timer != null) {
                                timer!!.cancel()
                                timer = null
                            }
                        }
                    }
                }
            }
            // The first tick runs at once, then every 7000 ms.
            timer!!.schedule(taskUser!!, 0, 7000)
        }
    }
}
