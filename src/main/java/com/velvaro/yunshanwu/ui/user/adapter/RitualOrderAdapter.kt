/*
 * Gives the pager one RitualOrderFragment per title passed to setData, so the tab count always
 * equals the length of the title list. Until setData is called there are no tabs.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velvaro.yunshanwu.ui.user.fragment.RitualOrderFragment

/**
 * Ritual order tabs 全部/待结缘/处理中/已完成. Tab n shows orderStatus n - 1; -1 lists every order.
 */
class RitualOrderAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    private var tabsName: List<String> = ArrayList()

    /**
     * notifyDataSetChanged makes the pager read the count and titles again.
     */
    fun setData(tabsName: List<String>) {
        this.tabsName = tabsName
        notifyDataSetChanged()
    }

    /**
     * Position 0 gives -1 (all orders) and position 3 gives 2.
     */
    override fun getItem(position: Int): Fragment = RitualOrderFragment.newInstance(position - 1)

    override fun getCount(): Int = tabsName.size

    override fun getPageTitle(position: Int): CharSequence = tabsName[position]
}
