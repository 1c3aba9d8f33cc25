/*
 * Shows one of two child fragments in R.id.home_framelayout: UserTiwenFragment at index 0 and
 * UserAnswerFragment at index 1. The two tab TextViews call refreshView, which restyles the tabs
 * and then calls setCurrentItemIndex, which runs the showFragment transaction. mCurrentIndex and
 * mCurrentFragment together record the visible child, and refreshTop and loadMore forward to that
 * child. initView needs the "type" argument set by newInstance, and it must fill mFragments before
 * the first switch.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProFragment

class UserDoubtsFragment : ProFragment() {
    private val mFragments: MutableList<ProFragment> = ArrayList()
    private var mFragmentManager: FragmentManager? = null
    /**
     * Index into mFragments, where 0 is the question list and 1 is the answer list; refreshTop and
     * loadMore choose their cast by it.
     */
    private var mCurrentIndex = 1

    /**
     * An empty Fragment until the first showFragment replaces it with a real child.
     */
    private var mCurrentFragment: Fragment = Fragment()

    private var type = 0
    private var status = 0
    private var checkPosition = -1

    fun getStatus(): Int {
        return status
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_doubts
    }

    override fun initView() {
        // The "type" argument goes into status, not type; arguments!! throws if the fragment was
        // not built with newInstance.
        status = arguments!!.getInt("type")
        // Must come before refreshView, because showFragment indexes mFragments.
        initAddFragment()
        refreshView(0)
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    override fun initData() {}

    /**
     * Builds a separate fragment carrying the bundle, so it needs an existing instance to call it
     * on.
     */
    fun newInstance(
        type: Int
    ): UserDoubtsFragment {
        val bundle = Bundle()
        bundle.putInt("type", type)
        val fragment = UserDoubtsFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.tv_tiwen).setOnClickListener {
            refreshView(0)
        }
        view!!.findViewById<TextView>(R.id.tv_answer).setOnClickListener {
            refreshView(1)
        }
    }

    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    /**
     * Resets both tabs to the grey style, then highlights only the chosen one. Only 0 or 1 is
     * valid, because any other value makes showFragment index past the end of mFragments.
     */
    fun refreshView(typeFlag: Int) {
        type = typeFlag
        view!!.findViewById<TextView>(R.id.tv_tiwen).typeface = Typeface.DEFAULT
        view!!.findViewById<TextView>(R.id.tv_tiwen).setTextColor(Color.parseColor("#666666"))
        view!!.findViewById<TextView>(R.id.tv_tiwen).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
        view!!.findViewById<TextView>(R.id.tv_answer).typeface = Typeface.DEFAULT
        view!!.findViewById<TextView>(R.id.tv_answer).setTextColor(Color.parseColor("#666666"))
        view!!.findViewById<TextView>(R.id.tv_answer).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
        when (typeFlag) {
            0 -> {
                view!!.findViewById<TextView>(R.id.tv_tiwen).typeface = Typeface.DEFAULT_BOLD
                view!!.findViewById<TextView>(R.id.tv_tiwen).setTextColor(Color.parseColor("#d12820"))
                view!!.findViewById<TextView>(R.id.tv_tiwen).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
            }
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_answer).typeface = Typeface.DEFAULT_BOLD
                view!!.findViewById<TextView>(R.id.tv_answer).setTextColor(Color.parseColor("#d12820"))
                view!!.findViewById<TextView>(R.id.tv_answer).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
            }
        }
        setCurrentItemIndex(typeFlag)
    }


    private fun initAddFragment() {

        // Reuses children already attached under tags "0" and "1", the tags showFragment adds them
        // with, so a recreated host does not stack duplicates.
        mFragments.add(childFragmentManager.findFragmentByTag("0") as? UserTiwenFragment ?: UserTiwenFragment())
        mFragments.add(childFragmentManager.findFragmentByTag("1") as? UserAnswerFragment ?: UserAnswerFragment())
    }


    /**
     * 下拉刷新完成
     */
    fun refreshTop() {
        // The cast holds because setCurrentItemIndex updates mCurrentIndex and showFragment then
        // sets mCurrentFragment to the matching child.
        if (mCurrentIndex == 0) {
            (mCurrentFragment as UserTiwenFragment).refreshTop()
        } else if (mCurrentIndex == 1) {
            (mCurrentFragment as UserAnswerFragment).refreshTop()
        }

    }

    /**
     * 上拉加载更多完成
     */
    fun loadMore() {
        if (mCurrentIndex == 0) {
            (mCurrentFragment as UserTiwenFragment).loadMore()
        } else if (mCurrentIndex == 1) {
            (mCurrentFragment as UserAnswerFragment).loadMore()
        }
    }

    fun getCheckPosition(): Int {
        return checkPosition
    }

    fun setCheckPosition(checkPosition: Int) {
        this.checkPosition = checkPosition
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
        val to = mFragments[mCurrentIndex]
        // Hides every other added child, so only the target stays visible.
        for (f in mFragments) {
            if (f !== to && f.isAdded) ft.hide(f)
        }
        // The first visit adds the child under its index as tag; later visits only show it, so its
        // state is kept.
        if (!to.isAdded) {
            ft.hide(mCurrentFragment).add(R.id.home_framelayout, to, "" + mCurrentIndex)
        } else {
            ft.hide(mCurrentFragment).show(to)
        }
        // Set before the commit, so later calls see the new child even while the transaction is
        // still pending.
        mCurrentFragment = to
        ft.commitAllowingStateLoss()
    }


}
