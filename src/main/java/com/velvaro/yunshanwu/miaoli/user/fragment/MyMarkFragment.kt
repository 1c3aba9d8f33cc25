/*
 * Switches between two child fragments, MarkOnlineFragment and MarkOfflineFragment, from two tab
 * TextViews. A tab tap calls refreshView, which restyles both tabs and passes an index to
 * showFragment through setCurrentItemIndex. Children are looked up by tags "0" and "1" before new
 * ones are made, so existing instances are reused rather than added again. initAddFragment has to
 * run before any refreshView call, because showFragment indexes mFragments.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.fragment.MarkOfflineFragment
import com.velvaro.yunshanwu.ui.user.fragment.MarkOnlineFragment

class MyMarkFragment : ProFragment() {
    private var mFragmentManager: FragmentManager? = null
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Starts at 1 but is overwritten by the refreshView(1) call in initView before showFragment
     * reads it.
     */
    private var mCurrentIndex = 1
    /**
     * Starts as a new Fragment the manager does not hold; from the first showFragment on it refers
     * to the visible child.
     */
    private var mCurrentFragment: Fragment = Fragment()
    var checkPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.act_my_mark
    }

    override fun initView() {
        initAddFragment()
        refreshView(1)
        setLineVisible(View.GONE)
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_online).setOnClickListener {
            refreshView(1)
        }
        requireView().findViewById<TextView>(R.id.tv_offline).setOnClickListener {
            refreshView(2)
        }
    }

    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Both tabs are first reset to the grey style, then one is highlighted; type 1 selects index 0
     * and any other value selects index 1.
     */
    fun refreshView(type: Int) {
        requireView().findViewById<TextView>(R.id.tv_online).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
        requireView().findViewById<TextView>(R.id.tv_online).setTextColor(Color.parseColor("#666666"))
        requireView().findViewById<TextView>(R.id.tv_offline).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
        requireView().findViewById<TextView>(R.id.tv_offline).setTextColor(Color.parseColor("#666666"))
        if (type == 1) {
            requireView().findViewById<TextView>(R.id.tv_online).setBackgroundResource(R.drawable.base_radius_frame_fbe9e8_4)
            requireView().findViewById<TextView>(R.id.tv_online).setTextColor(Color.parseColor("#d12820"))
            setCurrentItemIndex(0)
        } else {
            requireView().findViewById<TextView>(R.id.tv_offline).setBackgroundResource(R.drawable.base_radius_frame_fbe9e8_4)
            requireView().findViewById<TextView>(R.id.tv_offline).setTextColor(Color.parseColor("#d12820"))

            setCurrentItemIndex(1)

        }
    }

    private fun initAddFragment() {
        // The tags match the "" + mCurrentIndex tag that showFragment uses when adding, so when
        // the manager already holds a child it is reused here.
        mFragments.add(childFragmentManager.findFragmentByTag("0") as? ProFragment ?: MarkOnlineFragment())
        mFragments.add(childFragmentManager.findFragmentByTag("1") as? ProFragment ?: MarkOfflineFragment())
    }

    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index

    }

    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = childFragmentManager
        }
        val ft = mFragmentManager!!.beginTransaction()
        val fragment = mFragments.get(mCurrentIndex)
        // Hides every other added child, not only mCurrentFragment, so just one child stays
        // visible.
        for (f in mFragments) if (f !== fragment && f.isAdded) ft.hide(f)
        if (!fragment.isAdded) {
            ft.hide(mCurrentFragment).add(R.id.contentLayout, fragment, "" + mCurrentIndex)
        } else {
            ft.hide(mCurrentFragment).show(fragment)
        }
        mCurrentFragment = fragment
        // commitAllowingStateLoss lets the switch go through after state has been saved, but that
        // switch may then be missing when state is restored.
        ft.commitAllowingStateLoss()
    }

}
