/*
 * Hosts two browsing-history fragments in one container and switches between them with two tab
 * buttons. initView fills mFragments, with goods history at index 0 and the other fragment at 1,
 * and initData then selects index 0. The tab listeners recolor both buttons and call
 * setCurrentItemIndex. showFragment adds a fragment the first time it is chosen and afterwards
 * only hides and shows it, so each fragment is kept rather than recreated.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.user.fragment.HistoryGoodsFragment
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.fragment.HistoryTiwenFragment

/**
 * 个人中心-浏览记录
*/
class HistoryActivity: ProAct() {

    /*当前选中的fragment*/
    private var mCurrentIndex = 1//当前序号
    /**
     * Starts as a bare Fragment that is never added, giving the first hide call a target before
     * any real tab has been shown.
     */
    private var mCurrentFragment: Fragment = Fragment()//当前fragment实体
    private val mFragments = ArrayList<ProFragment>()//fragment数据源
    private var mFragmentManager: FragmentManager? = null//fragmentManager
    var checkPosition = -1//当前选中的option position

    override fun getLayoutId(): Int {
        return R.layout.act_history
    }

    override fun initView() {
        setTitle("浏览记录")
        setLineVisible(View.GONE)
        initAddFragment()//初始添加fragment
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_dynamic).setOnClickListener {
            // The tapped tab gets white text on the filled background and the other is reset to
            // grey, so only one looks selected.
            findViewById<TextView>(R.id.tv_dynamic).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_dynamic).setBackgroundResource(R.drawable.base_circle_d12820_fill)
            findViewById<TextView>(R.id.tv_tiwen).setTextColor(Color.parseColor("#666666"))
            findViewById<TextView>(R.id.tv_tiwen).setBackgroundResource(R.drawable.base_circle_efefef_fill)
            setCurrentItemIndex(0)
        }
        findViewById<TextView>(R.id.tv_tiwen).setOnClickListener {
            findViewById<TextView>(R.id.tv_tiwen).setTextColor(Color.parseColor("#ffffff"))
            findViewById<TextView>(R.id.tv_tiwen).setBackgroundResource(R.drawable.base_circle_d12820_fill)
            findViewById<TextView>(R.id.tv_dynamic).setTextColor(Color.parseColor("#666666"))
            findViewById<TextView>(R.id.tv_dynamic).setBackgroundResource(R.drawable.base_circle_efefef_fill)
            setCurrentItemIndex(1)
        }

    }

    override fun initData() {
        setCurrentItemIndex(0)
    }

    /**
     * 初始添加fragment
     */
    private fun initAddFragment() {
        mFragments.add(HistoryGoodsFragment())
        mFragments.add(HistoryTiwenFragment())
    }

    /**
     * 切换显示选中的fragment
     * @param index Int
     */
    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    /**
     * 显示当前选中的fragment
     */
    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val ft = mFragmentManager!!.beginTransaction()
        // mFragments must already hold both fragments; any index other than 0 or 1 throws here.
        val toFragment = mFragments[mCurrentIndex]
        if (!toFragment.isAdded) {
            // The tag is the index as text, "0" or "1".
            ft.hide(mCurrentFragment).add(R.id.base_content_layout, toFragment!!, mCurrentIndex.toString() + "")
        } else {

            ft.hide(mCurrentFragment).show(toFragment)
        }
        mCurrentFragment = toFragment
        // commitAllowingStateLoss does not throw if the tab is switched after the activity state
        // was saved, though that switch may be lost on restore.
        ft.commitAllowingStateLoss()

    }

}
