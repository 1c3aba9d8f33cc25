/*
 * Shows a paged list of marketing goods with pull-to-refresh and load-more, a scrolling strip of
 * recent participants, and a dialog picked from a status that is fetched again on every resume.
 * loadList requests one page by pageNum, and setInfo copies selected fields from each record into
 * the adapter, replacing the list on page 1 and appending on later pages. loadInfo fetches the
 * status, newcGoodsId and the join list. Status 0 with a goods id opens a dialog that either opens
 * the detail screen or closes this one; any other status opens the share dialog. The join list
 * fills recyclerUser, which onLoading moves forward one row at a time, and sharing fills help_url,
 * shareTitle and content before shareWei reads them.
 */
package com.velvaro.yunshanwu.miaoli.newyear.act

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.newyear.adapter.AutoMarketUserAdapter
import com.velvaro.yunshanwu.miaoli.newyear.adapter.MarketListAdapter
import com.velvaro.yunshanwu.miaoli.newyear.dialog.MarketDialog1
import com.velvaro.yunshanwu.miaoli.newyear.dialog.MarketDialog2
import com.velvaro.yunshanwu.miaoli.newyear.dialog.MarketRuleDialog
import com.velvaro.yunshanwu.miaoli.newyear.weight.CustomLinearLayoutManager
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.ImageUtil
import kotlinx.android.synthetic.main.act_marketing_list.*
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

/**
 * Gets onLoading callbacks as a TimingThread listener, and each callback moves the participant
 * list forward by one row.
 */
class MarketingListAct : ProAct(), TimingThread.ITimingThreadListener {
    /**
     * Index into joinList, set back to 0 whenever loadInfo rebuilds the list.
     */
    var position = 0
    var mAdapter: MarketListAdapter? = null
    private var timingThread: TimingThread? = null
    /**
     * help_url, shareTitle and content are set just before shareWei, which copies them into a
     * ShareContent. The share icon and the share dialog set the same three values.
     */
    var help_url = ""
    var content = ""
    var shareTitle = ""
    private var timer: Timer? = null
    var task: TimerTask? = null
    /**
     * Status from the last status request; only 0 can lead to MarketDialog2.
     */
    var status = 0
    /**
     * Read with getString, so a JSON null arrives as the text "null". showDialog2 parses this
     * value as an Int, so it must be numeric whenever it is not "null".
     */
    var newcGoodsId = ""


    /**
     * Row that the smooth scroller aims at; onLoading raises it by one and showJoinList sets it
     * back to 0.
     */
    var scrollPosition = 0
    /**
     * Replaced in showJoinList. scrollItemToTop drives whichever manager is current, so it must
     * stay the one attached to recyclerUser.
     */
    var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
    override fun initView() {
        initAdapter()
        initRefreshLayout()
    }

    override fun initListener() {
        image_close.setOnClickListener { finish() }
        ll_rule.setOnClickListener { showDialog1() }
        iv_share.setOnClickListener {
            help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=12"
            shareTitle = "来妙里，积功德，结善缘，请好物"
            content = "寺院开光好物，随喜恭请！积功德、结善缘，福运亨通好运连！快来妙里结缘吧！"
            shareWei()
        }
    }

    /**
     * True from onPause until the next onResume.
     */
    var isStop: Boolean = false
    fun shareWei() {
        // Shares only when the WeChat check passes; otherwise a toast asks the user to install it.
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = shareTitle
            shareContent.content = content
            shareContent.picUrl = ""
            shareContent.url = help_url
            shareContent.type = 1
            Share.share1(this, shareContent, 1)
        } else {
            showToast("请先安装微信")
        }

    }


    var tipsDialog: MarketRuleDialog? = null
    var tipsDialog2: MarketDialog2? = null
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        // A refresh sets pageNum back to 1, so setInfo replaces the list instead of appending to
        // it.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadList()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number goes up before the request, and onRequestError lowers it again, so a
            // failed page is asked for again on the next load-more.
            pageNum++
            loadList()
        }
    }

    fun initAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MarketListAdapter(recyclerView)
        recyclerView.adapter = mAdapter!!
        mAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            when (childView.id) {
                R.id.layout_item -> {
                    // Opening a row needs a token; with an empty token the user is sent to the
                    // login screen instead.
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    val bundle = Bundle()
                    // Passes the id of the tapped row and opens the detail screen with request
                    // code 9999.
                    bundle.putInt("id", mAdapter!!.data[position].getInt("id"))
                    onIntentForResult(MarketingDetailAct::class.java, bundle, 9999)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Shows the rule dialog; its click callback does nothing.
     */
    fun showDialog1() {
        tipsDialog =
            MarketRuleDialog(this, object : MarketRuleDialog.OnClick {
                override fun click(view: View?, price: String) {

                }

            })
        tipsDialog!!.show()
    }

    override fun initData() {
        loadList()

    }

    override fun onResume() {
        super.onResume()
        // Clears isStop and fetches the status each time the screen comes back to the front, so a
        // dialog can appear again after returning from the detail screen.
        isStop = false
        loadInfo()
    }

    fun showDialog2() {
        tipsDialog2 = MarketDialog2(this, object : MarketDialog2.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.iv_jixu) {
                    val bundle = Bundle()
                    // Throws NumberFormatException if newcGoodsId is not numeric; loadInfo calls
                    // this only when the value is not "null".
                    bundle.putInt("id", newcGoodsId.toInt())
                    onIntent(MarketingDetailAct::class.java, bundle)
                    finish()
                } else if (view.id == R.id.iv_jixu_no) {
                    finish()
                }
            }

        })
        tipsDialog2!!.show()
        // Both buttons and cancelling the dialog all close this screen.
        tipsDialog2!!.setOnCancelListener { finish() }
    }

    fun showDialog3() {
        var dialog = MarketDialog1(this, object : MarketDialog1.OnClick {
            override fun click(view: View?) {
                // Only the tv_ok button shares, using the same texts as the share icon.
                if (view!!.id == R.id.tv_ok) {
                    help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=12"
                    shareTitle = "来妙里，积功德，结善缘，请好物"
                    content = "寺院开光好物，随喜恭请！积功德、结善缘，福运亨通好运连！快来妙里结缘吧！"
                    shareWei()
                }
            }

        })
        dialog!!.show()
    }

    private fun loadInfo() {
        val httpParams = HttpParams()
        onGetRequestAction(
            HttpUrls.MARKETING_STATUS_URL,
            httpParams,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // Only code 200 is handled; any other response leaves status, newcGoodsId and
                    // joinList as they were.
                    if (resObj!!.optInt("code") == 200) {
                        val jsonObject = JSONObject(resObj.getString("data"))
                        status = jsonObject.getInt("status")
                        newcGoodsId = jsonObject.getString("newcGoodsId")
                        // Status 0 with a goods id opens showDialog2 and returns early, so the
                        // join list is not rebuilt. Status 0 with "null" opens no dialog and falls
                        // through. Any other status opens the share dialog and still rebuilds the
                        // list.
                        if (status == 0) {
                            if (newcGoodsId != "null") {
                                showDialog2()
                                return
                            }
                        } else {
                            showDialog3()
                        }
                        val newcJoinList = jsonObject.getJSONArray("newcJoinList")
                        // A new list is built each time and position starts again at 0.
                        joinList = ArrayList()
                        position = 0
                        if (newcJoinList.length() > 0) {
                            for (j in 0 until newcJoinList.length()) {
                                // Copies only nickName, itemImg and goodsName. A missing key makes
                                // getString throw, which stops the rebuild.
                                val jsonObjects = JSONObject()
                                jsonObjects.put(
                                    "nickName",
                                    newcJoinList.getJSONObject(j).getString("nickName")
                                )
                                jsonObjects.put(
                                    "itemImg",
                                    newcJoinList.getJSONObject(j).getString("itemImg")
                                )
                                jsonObjects.put(
                                    "goodsName",
                                    newcJoinList.getJSONObject(j).getString("goodsName")
                                )
                                joinList.add(jsonObjects)
                            }
                        }
                        showJoinList()
                    }

                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}
            })
    }

    fun showJoinList() {
        // A new layout manager on every call restarts the scroll at row 0. With an empty list, the
        // old adapter stays attached and start is not called.
        scrollPosition = 0
        linearLayoutManager = LinearLayoutManager(this)
        recyclerUser.layoutManager = linearLayoutManager
        if (joinList.size > 0) {
            val autoMarketUserAdapter = AutoMarketUserAdapter(this, joinList)
            recyclerUser.adapter = autoMarketUserAdapter
            recyclerUser.start()
        }
    }


    override fun onLoading() {
        // Each tick moves the target one row further; after three ticks it aims at row 3.
        ++scrollPosition
        scrollItemToTop(scrollPosition)
    }

    fun scrollItemToTop(position: Int) {
        Log.e("eeee", "scrollItemToTop: " + position.toString())
        // The scroller gets its target row and is started on the manager currently attached to
        // recyclerUser.
        val smoothScroller = CustomLinearLayoutManager(mContext, false)
        smoothScroller.targetPosition = position
        linearLayoutManager.startSmoothScroll(smoothScroller)
    }


    var joinList: ArrayList<JSONObject> = ArrayList()

    var pageNum = 1
    override fun onPause() {
        super.onPause()
        Log.e("eeee", "onStop: ")
        // Sets isStop, then cancels the timer and clears it, so any later schedule must build a
        // new Timer.
        isStop = true
        if (timer != null) {
            Log.e("eeee", "onStop:timertimertimer ")
            timer!!.cancel()
            timer = null
        }
    }

    fun showJoin() {
        if (joinList.size > 0) {
            ll_user.visibility = View.VISIBLE
            timer = Timer()
            task = object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        Log.e("eeee", "run: sdasdasdasdd")
                        val observer = ll_user.viewTreeObserver
                        observer.addOnGlobalLayoutListener(object :
                            ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                ll_user.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                val animator =
                                    ObjectAnimator.ofFloat(
                                        ll_user,
                                        "translationX",
                                        ll_user.width.toFloat(),
                                        0f
                                    ) // 初始位置为右边，可以根据需要调整
                                animator.duration = 700 // 动画持续时间，可以根据需要调整
                                animator.start()
                            }
                        })

                        if (!isDestroyed) {

                            ImageUtil.getInstance()
                                .loadImage(
                                    this@MarketingListAct,
                                    iv_user_head,
                                    joinList.get(position).getString("itemImg")
                                )
                            tv_nickname.text =
                                joinList.get(position).getString("nickName") + "正在恭请"
                            tv_goods_name.text = joinList.get(position).getString("goodsName")

                            if (position == joinList.size - 1) {
                                if (timer != null) {
                                    timer!!.cancel()
                                    timer = null
                                }
                                if (!isStop) {
                                    handler.postDelayed({
                                        loadInfo()
                                    }, 5000)
                                }
                            } else {
                                position++
                            }

                        } else {
                            if (timer != null) {
                                timer!!.cancel()
                                timer = null
                            }
                        }
                    }
                }
            }
            timer!!.schedule(task!!, 0, 6000)
        }
    }

    private fun loadList() {
        val httpParams = HttpParams()
        // Sends the current pageNum with a fixed pageSize of 20.
        httpParams.put("pageNum", pageNum)
        httpParams.put("pageSize", 20)
        onGetRequestAction(
            HttpUrls.MARKETING_LIST_URL,
            httpParams,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        // The data field is read as a string and parsed again into a JSONObject.
                        val jsonObject = JSONObject(resObj.getString("data"))
                        setInfo(jsonObject)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    // Stops both loading indicators, because setInfo, which normally does this, is
                    // not reached. pageNum is lowered only above 1; a failed page 3 leaves it at
                    // 2.
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                    if (pageNum > 1) {
                        pageNum--
                    }
                }
                override fun onRequestFinish() {}
            })
    }


    fun setInfo(data: JSONObject) {
        refreshLayout.finishLoadMore()
        refreshLayout.finishRefresh()
        // Clears the no-more-data flag first; the total check at the end sets it again when
        // needed.
        refreshLayout.resetNoMoreData()
        val records = data.getJSONArray("records")
        val list: MutableList<JSONObject> = ArrayList()
        for (i in 0 until records.length()) {
            val jsonObject = JSONObject()
            // Copies nine fields from each record. A missing key or wrong type throws
            // JSONException and stops the update, after the indicators have already stopped.
            jsonObject.put("id", records.getJSONObject(i).getInt("id"))
            jsonObject.put("itemImg", records.getJSONObject(i).getString("itemImg"))
            jsonObject.put("goodsName", records.getJSONObject(i).getString("goodsName"))
            jsonObject.put("openName", records.getJSONObject(i).getString("openName"))
            jsonObject.put("stocksNum", records.getJSONObject(i).getInt("stocksNum"))
            jsonObject.put("oriPrice", records.getJSONObject(i).getString("oriPrice"))
            jsonObject.put("resetNum", records.getJSONObject(i).getInt("resetNum"))
            jsonObject.put("minPrice", records.getJSONObject(i).getString("minPrice"))
            jsonObject.put("maxPrice", records.getJSONObject(i).getString("maxPrice"))
            list.add(jsonObject)
        }
        // Page 1 replaces the adapter data; any later page is appended.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
        val total = data.getInt("total")
        // With total 45, pages 1 and 2 give 40 rows, so load-more stays on; page 3 brings the
        // count to 45 and load-more ends.
        if (total <= mAdapter!!.data.size) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 9999) {
            scroll.scrollTo(0, 0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_marketing_list
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
