/*
 * Shows a share screen with three tabbed pages of fragments and reads the item to share from the
 * launch intent. initView fills the fields that match type, and initData builds the three pages
 * and selects the first. Each tab tap goes through refreshView, which restyles the tabs and calls
 * setCurrentItemIndex. That method passes the search text to the page when its tab is tapped
 * again, then calls showFragment to swap pages. mCurrentFragment and checkPosition keep the
 * selection between taps.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.graphics.Color
import android.graphics.Typeface

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.user.fragment.FansFragment1
import com.velvaro.yunshanwu.miaoli.user.fragment.FollowFragment1
import com.velvaro.yunshanwu.miaoli.user.fragment.ShareListFragment
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import kotlinx.android.synthetic.main.act_share_list.*

class ShareListAct : ProAct() {
    var type = 0//1 商品分享  2 动态分享   3 用户名片分享
    var goodsId = 0
    var goodsName = ""
    var goodsIcon = ""
    var bref = ""
    var userName = ""
    var headIcon = ""
    var uid = 0
    var dynamicId = 0
    var dynamicIcon = ""
    var dynamicTitle = ""
    var dynamicVideo = ""
    var goodsPrice = ""
    override fun initView() {
        // The !! throws if the activity starts without extras; a missing string key becomes the
        // text "null", because toString() on a null String? gives that text.
        val b = intent.extras!!
        type = b.getInt("type")
        // Any type other than 1, 2 or 3 leaves every field at its default.
        if (type == 1) {
            goodsId = b.getInt("id")
            goodsName = b.getString("goodsName").toString()
            goodsIcon = b.getString("goodsIcon").toString()
            goodsPrice = b.getString("goodsPrice").toString()
        } else if (type == 3) {
            bref = b.getString("bref").toString()
            userName = b.getString("nickName").toString()
            headIcon = b.getString("headIcon").toString()
            uid = b.getInt("uid")
        } else if (type == 2) {
            dynamicId = b.getInt("dynamicId")
            userName = b.getString("nickName").toString()
            headIcon = b.getString("headIcon").toString()
            dynamicIcon = b.getString("dynamicIcon").toString()
            dynamicTitle = b.getString("dynamicTitle").toString()
            dynamicVideo = b.getString("dynamicVideo").toString()
        }
    }

    override fun initListener() {
        tv_contacted.setOnClickListener { refreshView(0) }
        tv_follow.setOnClickListener { refreshView(1) }
        tv_fans.setOnClickListener { refreshView(2) }
        tv_cancel.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_share_list
    }

    override fun initData() {
        initAddFragment()
    }

    // Only 0 to 2 are valid. Any other value fails in showFragment at mFragments[mCurrentIndex].
    fun refreshView(position: Int) {
        // All three tabs are reset to grey regular text first, so that only the chosen tab ends up
        // black and bold.
        tv_contacted.setTextColor(Color.parseColor("#666666"))
        tv_contacted.typeface = Typeface.DEFAULT;
        tv_follow.setTextColor(Color.parseColor("#666666"))
        tv_follow.typeface = Typeface.DEFAULT;
        tv_fans.setTextColor(Color.parseColor("#666666"))
        tv_fans.typeface = Typeface.DEFAULT;
        setCurrentItemIndex(position)
        when (position) {
            0 -> {
                tv_contacted.setTextColor(Color.parseColor("#000000"))
                tv_contacted.typeface = Typeface.DEFAULT_BOLD;
            }
            1 -> {
                tv_follow.setTextColor(Color.parseColor("#000000"))
                tv_follow.typeface = Typeface.DEFAULT_BOLD;
            }
            2 -> {
                tv_fans.setTextColor(Color.parseColor("#000000"))
                tv_fans.typeface = Typeface.DEFAULT_BOLD;
            }
        }
    }

    private var mFragmentManager: FragmentManager? = null// Fragment管理器
    private val mFragments = ArrayList<ProFragment>()// 选项卡页面集合
    // Starts as a placeholder that was never added, and the first showFragment replaces it with a
    // real page.
    private var mCurrentFragment: Fragment = Fragment()
    private var mCurrentIndex = 0

    /**
     * 初始化添加fragment
     */
    private fun initAddFragment() {
        // 初始化Fragment
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? ShareListFragment ?: ShareListFragment())
        // findFragmentByTag reuses pages that the manager already holds under tags "0" to "2", the
        // same tags that showFragment adds them with, so no duplicate pages are created; a missing
        // tag creates a new page.
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? FollowFragment1 ?: FollowFragment1())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as? FansFragment1 ?: FansFragment1())
        // checkPosition is still -1 here, so selecting page 0 only shows it and sends no keywords.
        refreshView(0)
    }
    // Holds the previously selected index, or -1 before any selection.
    var  checkPosition = -1
    // For example, tapping tab 1 while checkPosition is 1 sends the et_search text to
    // FollowFragment1, while moving from tab 0 to tab 1 only switches pages. The casts depend on
    // mCurrentFragment being the page at checkPosition.
    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        // 重复点击当前选项卡时，把搜索框内容交给当前页面
        if (checkPosition == 0 && index == 0) {
            (mCurrentFragment as ShareListFragment).setKeywords(et_search.text.toString())
        } else if (checkPosition == 1 && index == 1) {
            (mCurrentFragment as FollowFragment1).setKeywords(et_search.text.toString())
        } else if (checkPosition == 2 && index == 2) {
            (mCurrentFragment as FansFragment1).setKeywords(et_search.text.toString())
        }

        showFragment()
        // This is set after the comparison so that the comparison sees the old index.
        checkPosition = index
    }


    /**
     * 显示当前项
     */
    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction: FragmentTransaction =
            mFragmentManager!!.beginTransaction()
        val fragment: ProFragment = mFragments[mCurrentIndex]
        // Hides every other added page so that only the selected one stays visible.
        for (f in mFragments) if (f !== fragment && f.isAdded) transaction.hide(f)
        if (!fragment.isAdded) {
            // On the first visit the page is added under its index as the tag, so that
            // initAddFragment can find it later.
            transaction.hide(mCurrentFragment).add(R.id.content_view, fragment, "" + mCurrentIndex)
        } else {
            transaction.hide(mCurrentFragment).show(fragment)
        }
        mCurrentFragment = fragment
        // commitAllowingStateLoss lets the swap commit even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss()
    }

}
