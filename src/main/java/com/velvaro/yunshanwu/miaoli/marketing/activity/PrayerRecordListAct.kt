/*
 * Shows the participation record page with two tabs, completed and awaiting feedback, each backed
 * by a PrayerRecordFragment in one container. initView sets the title and starts loadInfo, which
 * fetches both counts and writes them into the tab labels when the reply arrives. initData builds
 * the two fragments, reusing any held under tag "0" or "1", and selects tab 0. A tab tap goes
 * through refreshView, which restyles the labels, to setCurrentItemIndex and then showFragment,
 * which hides the other fragment and adds or shows the chosen one.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerRecordFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import org.json.JSONObject

/**
 * 祈愿带记录页面
 */
class PrayerRecordListAct : ProAct() {

    /**
     * Index into mFragments and tag of the fragment showFragment adds.
     */
    var mCurrentIndex: Int = 0//当前Fragment下标
    private  var mFragmentManager : FragmentManager? = null
    private val mFragments = java.util.ArrayList<ProFragment>()
    /**
     * Bare placeholder until the first switch, then the fragment last shown.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * -1 until a tab has been selected.
     */
    var checkPosition = -1

    override fun initView() {
        setTitle("参与记录")
        loadInfo()
    }

    override fun initListener() {
        this.iv_refresh_view.setOnClickListener {
        }

        this.findViewById<RelativeLayout>(R.id.rl_success).setOnClickListener {
            refreshView(0)
        }

        this.findViewById<RelativeLayout>(R.id.rl_wait).setOnClickListener {
            refreshView(1)
        }
    }

    override fun initData() {
        initAddFragment()
    }

    private fun initAddFragment() {
        // Tab 0 (completed, tag "0") is built with newInstance(1) and tab 1 (awaiting, tag "1")
        // with newInstance(0); any restored ProFragment under the tag is reused as is.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? ProFragment ?: PrayerRecordFragment().newInstance(1))
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? ProFragment ?: PrayerRecordFragment().newInstance(0))
        refreshView(0)
    }

    /**
     * Only 0 and 1 are valid; another value leaves both tabs plain and then fails when
     * showFragment indexes mFragments.
     */
    fun refreshView(type: Int) {
        this.findViewById<TextView>(R.id.tv_success).setTextColor(Color.parseColor("#666666"))
        this.findViewById<TextView>(R.id.tv_success).setTypeface(Typeface.DEFAULT)
        this.findViewById<View>(R.id.view_success).visibility = View.GONE

        this.findViewById<TextView>(R.id.tv_wait).setTextColor(Color.parseColor("#666666"))
        this.findViewById<TextView>(R.id.tv_wait).setTypeface(Typeface.DEFAULT)
        this.findViewById<View>(R.id.view_wait).visibility = View.GONE

        when(type){
            0 -> {
                this.findViewById<TextView>(R.id.tv_success).setTextColor(Color.parseColor("#000000"))
                this.findViewById<TextView>(R.id.tv_success).setTypeface(Typeface.DEFAULT_BOLD)
                this.findViewById<View>(R.id.view_success).visibility = View.VISIBLE
            }

            1 -> {
                this.findViewById<TextView>(R.id.tv_wait).setTextColor(Color.parseColor("#000000"))
                this.findViewById<TextView>(R.id.tv_wait).setTypeface(Typeface.DEFAULT_BOLD)
                this.findViewById<View>(R.id.view_wait).visibility = View.VISIBLE
            }
        }

        setCurrentItemIndex(type)
    }

    /**
     * Sends an empty GET and, on a reply with code 200, reads data.completeCnt and
     * data.unFeedbackCnt as strings; any other code leaves the labels as they are.
     */
    fun loadInfo(){
        val params = HttpParams()
        onGetRequestAction(HttpUrls.PRAYER_JOIN_STAT_URL, params, object : IRequestCallback{
            override fun onRequestFinish() {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj is unwrapped with !!, and getJSONObject and getString throw JSONException
                // if a key is absent, so the reply must carry data with both counts.
                if(resObj!!.optInt("code") == 200){
                    val data = resObj.getJSONObject("data")
                    val completeCnt = data.getString("completeCnt")
                    val unFeedbackCnt = data.getString("unFeedbackCnt")
                    // A count is appended in full-width brackets only when its text is not exactly
                    // "0", e.g. "3" gives "待反馈（3）" while "0" gives plain "待反馈".
                    if(unFeedbackCnt != "0"){
                        this@PrayerRecordListAct.findViewById<TextView>(R.id.tv_wait).text = "待反馈（" + unFeedbackCnt + "）"
                    }else{
                        this@PrayerRecordListAct.findViewById<TextView>(R.id.tv_wait).text = "待反馈"
                    }

                    if(completeCnt != "0"){
                        this@PrayerRecordListAct.findViewById<TextView>(R.id.tv_success).text = "祈愿完成（" + completeCnt + "）"
                    }else{
                        this@PrayerRecordListAct.findViewById<TextView>(R.id.tv_success).text = "祈愿完成"
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

        })
    }

    fun setCurrentItemIndex(position: Int) {
        mCurrentIndex = position
        showFragment()
        checkPosition = position
    }

    /**
     * Same switching as on the wish list page: hide every other added fragment, add the chosen one
     * under its index tag on first use or show it afterwards, then commit allowing state loss.
     */
    private fun showFragment() {
        if(mFragmentManager == null){
            mFragmentManager = supportFragmentManager
        }
        val fragmentTransaction: FragmentTransaction = mFragmentManager!!.beginTransaction()

        val baseFragment = mFragments[mCurrentIndex]
        for (f in mFragments) if (f !== baseFragment && f.isAdded) fragmentTransaction.hide(f)

        if (!baseFragment.isAdded) {
            fragmentTransaction.hide(mCurrentFragment).add(R.id.fgmt, baseFragment, "" + mCurrentIndex)
        } else {
            fragmentTransaction.hide(mCurrentFragment).show(baseFragment)
        }
        mCurrentFragment = baseFragment
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_prayer_record
    }
}
