/*
 * Shows procurement orders as three tabs over a ViewPager, with ProcureOrderTypeAdapter supplying
 * one page per tab name in tabsName's order.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.user.adapter.ProcureOrderTypeAdapter
import com.velvaro.yunshanwu.pro.ProAct

import kotlinx.android.synthetic.main.act_goods_order.*

class ProcureOrderAct : ProAct(){

    override fun initView() {
        setTitle("采购订单")
        setLineVisible(View.GONE)
    }

    override fun getLayoutId(): Int  =R.layout.act_goods_order

    override fun initData() {
        tabLayout.setTabRippleColor(null)
        // This call links tabs and pages, and the listeners added next keep swipes and tab taps in
        // step both ways.
        tabLayout.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        //注册TabLayout的事件监听器到ViewPager
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                //viewPager 点击事件
                viewPager.setCurrentItem(tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })

        //适配器
        val pagerAdapter = ProcureOrderTypeAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed.
        viewPager.adapter = pagerAdapter
        // Tab names are passed after the adapter is attached, and their order sets the page order.
        pagerAdapter.setData(tabsName)
    }

    override fun initListener() {
    }

    private val tabsName = arrayListOf(
        "待收货",
        "待加持",
        "已完成")
}
