/*
 * Hosts two switchable fragment panes, one for online and one for offline bookings, behind a pair
 * of tab labels. Tapping a label calls refreshView, which restyles both labels and passes an index
 * to setCurrentItemIndex; showFragment then hides the other pane and adds or shows the chosen one
 * in project_container. Panes are added with tags "0" and "1", the same tags initAddFragment looks
 * up, so fragments the FragmentManager already holds are reused. initAddFragment must fill
 * mFragments before the first refreshView call.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.fragment.MarkOfflineFragment
import com.velvaro.yunshanwu.ui.user.fragment.MarkOnlineFragment

/**
 * 我的预约
 */
class MyMarkAct : ProAct() {
    private var mFragmentManager: FragmentManager? = null
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Index into mFragments; the starting 1 is overwritten when initView calls refreshView(1),
     * which selects index 0.
     */
    private var mCurrentIndex = 1
    /**
     * Placeholder until the first showFragment call; afterwards it is the pane last shown.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * Last selected index, -1 until a tab is first chosen.
     */
    var checkPosition = -1

    override fun initData() {

    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_online).setOnClickListener {
            refreshView(1)
        }

        findViewById<TextView>(R.id.tv_offline).setOnClickListener {
            refreshView(2)
        }
    }

    /**
     * Type 1 selects the online pane (index 0); any other value selects the offline pane (index
     * 1). Both labels are reset to a transparent background and grey text first, so only the
     * chosen one keeps the highlight.
     */
    fun refreshView(type:Int){
        findViewById<TextView>(R.id.tv_online).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(R.id.tv_online).setTextColor(Color.parseColor("#999999"))
        findViewById<TextView>(R.id.tv_offline).setBackgroundColor(Color.parseColor("#00000000"))
        findViewById<TextView>(R.id.tv_offline).setTextColor(Color.parseColor("#999999"))

        if (type == 1) {
            findViewById<TextView>(R.id.tv_online).setBackgroundResource(R.drawable.base_radius_fill_f8f2e8_30)
            findViewById<TextView>(R.id.tv_online).setTextColor(Color.parseColor("#ffd2ad78"))
            setCurrentItemIndex(0)
        } else {
            findViewById<TextView>(R.id.tv_offline).setBackgroundResource(R.drawable.base_radius_fill_f8f2e8_30)
            findViewById<TextView>(R.id.tv_offline).setTextColor(Color.parseColor("#ffd2ad78"))
            setCurrentItemIndex(1)
        }
    }

    override fun initView() {
        setTitle("我的预约")
        initAddFragment()//初始化Fragment切换
        refreshView(1)
        setLineVisible(View.GONE)
    }

    private fun initAddFragment() {
        // List position must match the tag, because showFragment adds each pane with its index as
        // the tag.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? ProFragment ?: MarkOnlineFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? ProFragment ?: MarkOfflineFragment())
    }

    fun setCurrentItemIndex(position: Int) {
        mCurrentIndex = position
        showFragment()

        checkPosition = position
    }

    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val fragmentManager = mFragmentManager
        val ft = fragmentManager!!.beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        // Hides every other attached pane, so at most one pane is visible.
        for (f in mFragments) if (f !== fragment && f.isAdded) ft.hide(f)
        if (!fragment.isAdded) {
            ft.hide(mCurrentFragment)
            ft.add(R.id.project_container, fragment, "" + mCurrentIndex)
        } else {
            ft.hide(mCurrentFragment)
            ft.show(fragment)
        }
        mCurrentFragment = fragment
        // Commits even after state has been saved; such a switch can be lost if the activity is
        // restored.
        ft.commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_my_mark
    }

}
