/*
 * Shows three tabs (past, recommend, preview) that share one fragment container and swaps the
 * visible fragment when a tab row is tapped. initData fills mFragments in tab order, reusing any
 * fragment the FragmentManager already holds under tag "0", "1" or "2", then selects tab 1.
 * refreshView restyles the tab labels and hands the index to setCurrentItemIndex, which calls
 * showFragment to hide the other fragments and add or show the chosen one. showFragment indexes
 * mFragments directly, so the list must be filled before refreshView runs.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerPastFragment
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerPreviewFragment
import com.velvaro.yunshanwu.miaoli.marketing.fragment.PrayerRecommendFragment
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment

/**
 * 随喜祈愿带页面
 */
class PrayerListAct : ProAct() {

    /**
     * Index into mFragments; showFragment also uses it as the tag of the fragment it adds.
     */
    var mCurrentIndex: Int = 0//当前Fragment下标
    private  var mFragmentManager : FragmentManager? = null
    private val mFragments = java.util.ArrayList<ProFragment>()
    /**
     * Starts as a bare Fragment so the first showFragment has a value to pass to hide; afterwards
     * it holds the fragment shown last.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * Stays -1 until the first selection and is set only after showFragment returns.
     */
    var checkPosition = -1

    override fun initView() {
        setTitle("随喜祈愿带")
    }

    override fun initListener() {
        this.iv_refresh_view.setOnClickListener {
        }

        this.findViewById<ImageView>(R.id.iv_rule).setOnClickListener {
            onIntent(PrayerRuleAct::class.java)
        }

        this.findViewById<ImageView>(R.id.iv_record).setOnClickListener {
            onIntent(PrayerRecordListAct::class.java)
        }

        this.findViewById<RelativeLayout>(R.id.rl_past).setOnClickListener {
            refreshView(0)
        }

        this.findViewById<RelativeLayout>(R.id.rl_recommend).setOnClickListener {
            refreshView(1)
        }

        this.findViewById<RelativeLayout>(R.id.rl_preview).setOnClickListener {
            refreshView(2)
        }
    }

    override fun initData() {
        initAddFragment()
    }

    /**
     * Fragments restored after the activity is recreated keep the tags given by showFragment, so
     * looking them up first avoids adding a second copy to the container.
     */
    private fun initAddFragment() {
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? PrayerPastFragment ?: PrayerPastFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? PrayerRecommendFragment ?: PrayerRecommendFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as? PrayerPreviewFragment ?: PrayerPreviewFragment())
        // The recommend tab is the one selected on entry.
        refreshView(1)
    }

    /**
     * Every label is first reset to grey regular text with its underline hidden, so exactly one
     * tab is highlighted for 0, 1 or 2.
     */
    fun refreshView(type: Int) {
        this.findViewById<TextView>(R.id.tv_past).setTextColor(Color.parseColor("#666666"))
        this.findViewById<TextView>(R.id.tv_past).setTypeface(Typeface.DEFAULT)
        this.findViewById<View>(R.id.view_past).visibility = View.GONE

        this.findViewById<TextView>(R.id.tv_recommend).setTextColor(Color.parseColor("#666666"))
        this.findViewById<TextView>(R.id.tv_recommend).setTypeface(Typeface.DEFAULT)
        this.findViewById<View>(R.id.view_recommend).visibility = View.GONE

        this.findViewById<TextView>(R.id.tv_preview).setTextColor(Color.parseColor("#666666"))
        this.findViewById<TextView>(R.id.tv_preview).setTypeface(Typeface.DEFAULT)
        this.findViewById<View>(R.id.view_preview).visibility = View.GONE

        // Any other value highlights no tab but still reaches setCurrentItemIndex, where
        // mFragments[type] throws IndexOutOfBoundsException.
        when(type){
            0 -> {
                this.findViewById<TextView>(R.id.tv_past).setTextColor(Color.parseColor("#000000"))
                this.findViewById<TextView>(R.id.tv_past).setTypeface(Typeface.DEFAULT_BOLD)
                this.findViewById<View>(R.id.view_past).visibility = View.VISIBLE
            }

            1 -> {
                this.findViewById<TextView>(R.id.tv_recommend).setTextColor(Color.parseColor("#000000"))
                this.findViewById<TextView>(R.id.tv_recommend).setTypeface(Typeface.DEFAULT_BOLD)
                this.findViewById<View>(R.id.view_recommend).visibility = View.VISIBLE
            }

            2 -> {
                this.findViewById<TextView>(R.id.tv_preview).setTextColor(Color.parseColor("#000000"))
                this.findViewById<TextView>(R.id.tv_preview).setTypeface(Typeface.DEFAULT_BOLD)
                this.findViewById<View>(R.id.view_preview).visibility = View.VISIBLE
            }
        }

        setCurrentItemIndex(type)
    }

    fun setCurrentItemIndex(position: Int) {
        mCurrentIndex = position
        showFragment()
        checkPosition = position
    }

    /**
     * Done in one transaction so the old fragment is hidden and the new one appears together.
     */
    private fun showFragment() {
        if(mFragmentManager == null){
            mFragmentManager = supportFragmentManager
        }
        val fragmentTransaction: FragmentTransaction = mFragmentManager!!.beginTransaction()

        val baseFragment = mFragments[mCurrentIndex]
        // Hides every other fragment already added, not only mCurrentFragment, which also covers
        // fragments restored as visible after recreation.
        for (f in mFragments) if (f !== baseFragment && f.isAdded) fragmentTransaction.hide(f)

        // A fragment is added only on its first selection, e.g. tapping past after start adds
        // fragment 0 with tag "0" and hides fragment 1; later taps just show and hide.
        if (!baseFragment.isAdded) {
            fragmentTransaction.hide(mCurrentFragment).add(R.id.fgmt, baseFragment, "" + mCurrentIndex)
        } else {
            fragmentTransaction.hide(mCurrentFragment).show(baseFragment)
        }
        mCurrentFragment = baseFragment
        // commitAllowingStateLoss lets the switch go through even after the state is saved, but
        // then the change may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_prayer_list
    }
}
