/*
 * Hosts a single MessageFragment inside fl_content and hides the top bar. initData builds the
 * fragment list and selects index 0. showFragment hides the current fragment, then adds the target
 * on its first use or shows it if it is already added, and keeps it as mCurrentFragment. The
 * fragment tag is the index as a string, which lets a recreated activity find its existing
 * fragment again.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.message.MessageFragment
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import kotlinx.android.synthetic.main.act_new_follow.*

class MessageAct : ProAct() {
    private var mCurrentIndex: Int = 0//当前页面索引
    private var mFragmentManager: FragmentManager? = null
    private val mFragments = ArrayList<ProFragment>()
    private var mCurrentFragment: Fragment
    // Stays -1 until setCurrentItemIndex runs, then holds the selected index.
    var checkPosition=-1
    override fun getLayoutId(): Int {
        return R.layout.act_new_follow
    }
    init {
        mCurrentFragment = Fragment()
    }

    override fun initView() {
        rl_top.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initData() {
        initAddFragment()
    }

    override fun initListener() {
    }
    private fun  initAddFragment(){
        // A fragment restored under tag "0" is reused, because that tag matches
        // mCurrentIndex.toString() used when it was added. Only a new MessageFragment is created
        // when none is found, which avoids a duplicate after recreation.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? ProFragment ?: MessageFragment().newInstance(1))
        setCurrentItemIndex(0)
    }
    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }
    private fun  showFragment(){
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction = mFragmentManager!!.beginTransaction()
        val targetFragment = mFragments[mCurrentIndex]
        // isAdded decides between adding the fragment with its index tag and showing it again.
        if (!targetFragment.isAdded) {
            transaction.hide(mCurrentFragment).add(R.id.fl_content, targetFragment, mCurrentIndex.toString())
        } else {
            transaction.hide(mCurrentFragment).show(targetFragment)
        }
        mCurrentFragment = targetFragment
        // Allowing state loss lets the commit go through even after the activity state is saved;
        // in that case the change can be lost on restore.
        transaction.commitAllowingStateLoss()
    }

}
