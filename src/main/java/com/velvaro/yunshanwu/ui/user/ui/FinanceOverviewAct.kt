/*
 * Shows four money totals from the finance overview endpoint: yearly and monthly order amounts,
 * yearly cash amount and account balance. Each value is prefixed with ￥ and placed in its own text
 * view. The request runs in onResume, so every return to this screen reloads the data, and the
 * refresh button calls the same loader.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.widget.ImageView
import android.widget.TextView
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import org.json.JSONObject

/**
 * 财务概览
 */
class FinanceOverviewAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_finance_overview
    }

    override fun initView() {
        statusLan()
    }

    override fun initListener() {

        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }

        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() { }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in initData picks up changes made on other screens when the
        // user comes back.
        loadInfoAction()
    }

    /***
     * 数据
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.WORK_FINANCE_OVERVIEW_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                //判断是否请求成功
                if (resObj!!.optInt("code") == 200) {
                    // A missing "data" object throws on the !! below, and getString throws
                    // JSONException for any missing key, so one absent field stops the labels
                    // after it from updating.
                    val mObject = resObj.optJSONObject("data")

                    // The key must match the response exactly, spelling included; values are shown
                    // as raw strings, so "12.5" appears as ￥12.5 with no formatting.
                    val yaerOrderAmount = mObject!!.getString("yaerOrderAmount")
                    findViewById<TextView>(R.id.tv_price1).setText("￥"+yaerOrderAmount)

                    val monthOrderAmount = mObject.getString("monthOrderAmount")
                    findViewById<TextView>(R.id.tv_price2).setText("￥"+monthOrderAmount)

                    val yearCashAmount = mObject.getString("yearCashAmount")
                    findViewById<TextView>(R.id.tv_price3).setText("￥"+yearCashAmount)

                    val accountBalance = mObject.getString("accountBalance")
                    findViewById<TextView>(R.id.tv_price4).setText("￥"+accountBalance)
                }
            }
            // Failures leave the previous amounts on screen.
            override fun onRequestError(resObj: JSONObject?) { }
            override fun onRequestFinish() { }
        })
    }

}
