/*
 * Sets up a four-tab order screen. All the wiring happens in initData, which links the TabLayout
 * and ViewPager in both directions and then attaches a RitualOrderAdapter built on the child
 * fragment manager, passing it the tab titles. The other lifecycle hooks are empty. Every step
 * calls requireView(), so initData must run after the view has been created.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.adapter.RitualOrderAdapter

/**
 * 仪式订单页面
 */
class OrderFragment : ProFragment() {

    /**
     * The order of these titles fixes tab positions 0 to 3 as they are handed to the adapter.
     */
    private val tabsName = arrayListOf("全部", "待结缘", "处理中", "已完成")

    override fun initView() {}

    override fun getLayoutId(): Int {
        return R.layout.act_order
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
    }

    override fun initData() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabRippleColor = null;
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tabLayout)))
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        //初始化适配器
        val mAdapter = RitualOrderAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        // The titles are set after the adapter is attached to the ViewPager.
        mAdapter.setData(tabsName)
    }
}
