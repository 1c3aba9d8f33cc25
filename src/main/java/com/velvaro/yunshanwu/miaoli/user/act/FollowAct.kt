/*
 * Hosts three tabs, labelled each, follow and fans, that swap fragments inside the single
 * fl_content container. On creation, initData builds the fragment list and opens the tab whose
 * index comes from the intent's "type" extra. Each header click goes through refreshView, which
 * restyles the headers and stops the outgoing fragment. setCurrentItemIndex and showFragment then
 * hide, add or show fragments in one transaction. mCurrentIndex and mCurrentFragment record the
 * visible tab between calls, so the old index must still be in place when refreshView reads it.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.user.fragment.EachFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.FansFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.FollowFragment
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment

class FollowAct : ProAct(){

    /**
     * Starts at -1 and is set to the new tab index after every switch; nothing in this class reads
     * it.
     */
    var checkPosition = -1
    var mCurrentIndex : Int = 0
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Starts as a bare placeholder that is never added, so the first transaction hides a fragment
     * the manager does not hold.
     */
    private var mCurrentFragment: Fragment = Fragment()
    private var mFragmentManager: FragmentManager? = null

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.ll_each).setOnClickListener {
            refreshView(0)
        }
        findViewById<RelativeLayout>(R.id.rl_follow).setOnClickListener {
            refreshView(1)
        }
        findViewById<RelativeLayout>(R.id.rl_fans).setOnClickListener {
            refreshView(2)
        }
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
    }

    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_new_follow
    }

    /**
     * Needs intent extras to be present, or the !! throws; if they lack "type", getInt returns 0.
     * Values outside 0..2 later fail at mFragments[mCurrentIndex].
     */
    fun getType():Int{
        return intent.extras!!.getInt("type")
    }

    override fun initData() {
        initAddFragment()
    }

    /**
     * Every header is reset to grey with its underline hidden, and then only the chosen one is
     * highlighted. The when block reads mCurrentIndex before setCurrentItemIndex overwrites it, so
     * the outgoing fragment gets onStop. For example, clicking tab 1 while on tab 2 stops
     * FansFragment. Leaving tab 0 stops nothing, and reselecting the current tab skips onStop.
     */
    fun refreshView(type:Int){
        findViewById<TextView>(R.id.tv_each).setTextColor(Color.parseColor("#666666"))
        findViewById<View>(R.id.view_each).visibility = View.GONE
        findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#666666"))
        findViewById<View>(R.id.view_follow).visibility = View.GONE
        findViewById<TextView>(R.id.tv_fans).setTextColor(Color.parseColor("#666666"))
        findViewById<View>(R.id.view_fans).visibility = View.GONE
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_each).setTextColor(Color.parseColor("#000000"))
                findViewById<View>(R.id.view_each).visibility = View.VISIBLE
                when (mCurrentIndex) {
                    // These casts assume mCurrentFragment matches mCurrentIndex. On the first call
                    // the index is 0, so the placeholder is never cast.
                    1 -> (mCurrentFragment as FollowFragment).onStop()
                    2 -> (mCurrentFragment as FansFragment).onStop()
                }
            }
            1 -> {
                findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#000000"))
                findViewById<View>(R.id.view_follow).visibility = View.VISIBLE
                if(mCurrentIndex==2) {
                    (mCurrentFragment as FansFragment).onStop()
                }
            }
            2->{
                findViewById<TextView>(R.id.tv_fans).setTextColor(Color.parseColor("#000000"))
                findViewById<View>(R.id.view_fans).visibility = View.VISIBLE
                if(mCurrentIndex==1) {
                    (mCurrentFragment as FollowFragment).onStop()
                }
            }
        }
        // This call must come after the onStop branches, because it replaces mCurrentIndex with
        // the new tab.
        setCurrentItemIndex(type)
    }

    private fun initAddFragment() {
        // Order must match tab indices 0, 1, 2 used by refreshView and the casts in showFragment.
        // Fragments restored by the fragment manager after recreation are reused, found by their
        // index tag, and hidden until their tab is shown.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? EachFragment ?: EachFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? FollowFragment ?: FollowFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as? FansFragment ?: FansFragment())
        refreshView(getType())
    }


    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    private fun showFragment(){
        // The manager is cached lazily on the first switch and reused afterwards.
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val fragmentTransaction = mFragmentManager!!.beginTransaction()
        val targetFragment = mFragments[mCurrentIndex]
        // This loop also hides restored fragments that mCurrentFragment does not reference,
        // leaving only the target visible.
        for (f in mFragments) if (f !== targetFragment && f.isAdded) fragmentTransaction.hide(f)
        // On first display the fragment is added with its index as the tag, which is the tag
        // initAddFragment looks up after recreation.
        if (!targetFragment.isAdded) {
            fragmentTransaction.hide(mCurrentFragment)
                .add(R.id.fl_content, targetFragment, mCurrentIndex.toString() + "")
        } else {
            fragmentTransaction.hide(mCurrentFragment).show(targetFragment)
            when (mCurrentIndex){
                // Hide and show do not move a fragment's lifecycle, so onResume is called by hand
                // when follow or fans is shown again. Reselecting the same tab calls it again
                // without a preceding onStop.
                1->(targetFragment as FollowFragment).onResume()
                2->(targetFragment as FansFragment).onResume()
            }
        }
        mCurrentFragment = targetFragment
        // Unlike commit, this does not throw after state has been saved, but the switch may then
        // be lost.
        fragmentTransaction.commitAllowingStateLoss()
    }

}
