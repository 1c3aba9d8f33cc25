/*
 * Shows the sign-up details of one volunteer activity, identified by the "id" extra, and reuses
 * act_volunteer_add with its submit button and add row hidden. initView starts loadAnswerAction.
 * On code 200, it fills the title, time, address and head count. It also copies each registrant's
 * name and mobile into userList and calls addView to render one item_my_user row per entry.
 * checkView sets the submit button's enabled state and colour from userList.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct

import org.json.JSONObject

/**
 *活动报名信息
 */
class MyVolunteerDataAct : ProAct() {
    /**
     * Registrant entries filled only by loadAnswerAction; addView and checkView both read it.
     */
    val userList = ArrayList<JSONObject>()
    override fun initData() {
        // While userList is still empty, checkView disables the submit button and gives it the
        // grey background.
        checkView()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
        findViewById<TextView>(R.id.tv_data_tips).text = "报名信息"
        loadAnswerAction()
    }

    fun getId(): Int {
        // Expects the extras bundle set by the caller, e.g. MyVolunteerAct's view button passing
        // the record id.
        return intent.extras!!.getInt("id")
    }

    override fun initListener() {

    }

    private fun loadAnswerAction() {
        val params = HttpParams()
        params.put("id", getId())
        onGetRequestAction(HttpUrls.VOLUNTEER_USER_URL, params, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                var code = resObj!!.optInt("code")
                if (code == 200) {
                    val data = resObj.optJSONObject("data")!!
                    val title = data.getString("title")
                    val number = data.getString("num")
                    val address = data.getString("address")
                    val beginDt = data.getString("beginDt")
                    val endDt = data.getString("endDt")
                    val activityUserList = data.getJSONArray("activityUserList")
                    // The activity title replaces the screen title and also fills tv_title.
                    setTitle(title)
                    findViewById<TextView>(R.id.tv_title).setText(title)
                    // An isLongterm of 1 shows a fixed long-term label instead of the begin-end
                    // range.
                    if (data.getInt("isLongterm") == 1) {
                        findViewById<TextView>(R.id.tv_time).setText("长期有效")
                    } else {
                        findViewById<TextView>(R.id.tv_time).setText("$beginDt-$endDt")
                    }
                    findViewById<TextView>(R.id.tv_address).setText(address)
                    val joinNum = data.getString("joinNum")
                    // Counts are compared as strings. A joinNum of "0" hides the count row. A num
                    // of "0" means no cap, e.g. joinNum "3" shows "3/不限", while num "20" gives
                    // "3/20人".
                    if (joinNum == "0") {
                        findViewById<LinearLayout>(R.id.ll_num).visibility = View.GONE
                    } else {
                        if (number == "0") {
                            findViewById<TextView>(R.id.tv_number).setText(joinNum + "/不限")

                        } else {
                            findViewById<TextView>(R.id.tv_number).setText(joinNum + "/" + number +"人")

                        }
                    }
                    if (activityUserList.length() > 0) {
                        // The section heading shows only when there is at least one registrant.
                        findViewById<TextView>(R.id.tv_data_tips).visibility = View.VISIBLE
                        for (i in 0 until activityUserList.length()) {
                            val jsonObj = org.json.JSONObject()
                            jsonObj.put("name", activityUserList.getJSONObject(i).getString("userName"))
                            jsonObj.put("mobile", activityUserList.getJSONObject(i).getString("mobile"))
                            userList.add(jsonObj)
                        }
                        addView()

                    } else {
                        findViewById<TextView>(R.id.tv_data_tips).visibility = View.GONE

                    }
                }
            }

        })
    }

    fun addView() {
        // Cleared first, so calling addView again redraws the rows rather than duplicating them.
        findViewById<LinearLayout>(R.id.ll_addView).removeAllViews()
        // An empty userList gives the empty range 0..-1, so nothing is inflated.
        for (j in 0..userList.size - 1) {
            val view = View.inflate(this, R.layout.item_my_user, null)

            val tv_name = view.findViewById<TextView>(R.id.tv_name)
            val tv_mobile = view.findViewById<TextView>(R.id.tv_mobile)

            tv_name.setText(userList.get(j).getString("name"))
            tv_mobile.setText(userList.get(j).getString("mobile"))

            findViewById<LinearLayout>(R.id.ll_addView).addView(view)
        }
    }

    fun checkView() {

        var enableSubmit = false

        // Submit is enabled if at least one entry has both a non-empty name and a non-empty
        // mobile.
        for (j in 0..userList.size - 1) {
            var name = userList.get(j).getString("name")
            var mobile = userList.get(j).getString("mobile")
            if (!name.equals("") && !mobile.equals("")) {
                enableSubmit = true
            }
        }

        if (enableSubmit) {
            findViewById<TextView>(R.id.tv_submit).setEnabled(true)
            findViewById<TextView>(R.id.tv_submit).setBackgroundResource(R.drawable.base_radius_fill_d2ad78_6)
        } else {
            findViewById<TextView>(R.id.tv_submit).setEnabled(false)
            findViewById<TextView>(R.id.tv_submit).setBackgroundResource(R.drawable.base_radius_fill_cccccc_6)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_add
    }
}
