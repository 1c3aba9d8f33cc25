package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The shop home's category pages (one SortFragment each). The old constructor keeps setUserVisibleHint, which
 * BaseFragment's lazy loading reads.
 */
@Suppress("DEPRECATION")
class MyPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
