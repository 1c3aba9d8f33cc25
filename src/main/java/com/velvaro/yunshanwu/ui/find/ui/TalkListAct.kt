/*
 * Shows one talk topic's posts under two tabs, each a TalkListFragment built with a different
 * argument and swapped in a shared container. The header reads the topic title and participant
 * count from the launching intent. refresh highlights the chosen tab, then showFragment adds the
 * matching fragment the first time or shows it again, hiding the previous one. refresh indexes
 * into the fragment list, which initData fills.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.graphics.Color
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.fragment.TalkListFragment
import kotlinx.android.synthetic.main.act_talk_list.*

class TalkListAct : ProAct(){
    override fun initView() {
        title = " "
        tv_title.text = "#"+talkTitle
        text_num.text = userNum+"人参与"
    }
    // The string template turns a missing "useNum" entry into the text "null" instead of failing;
    // the same holds for "title" below.
    val userNum: String
        get() = "${intent.extras!!.getString("useNum")}"
    val talkTitle: String
        get() = "${intent.extras!!.getString("title")}"
    override fun initListener() {
        tv_hot.setOnClickListener { refresh(0) }
        tv_new.setOnClickListener { refresh(1) }

    }
    fun getId(): Int {
        return intent.extras!!.getInt("id")

    }

    private fun initAddFragment() {
        // Index 0, the hot tab, gets the fragment created with 6, and index 1, the new tab, gets
        // the one created with 5.
        mFragments.add(TalkListFragment().newInstance(6))
        mFragments.add(TalkListFragment().newInstance(5))
        refresh(0)
    }
    private var mCurrentIndex: Int = 0;
    private var mFragmentManager: FragmentManager? = null;
    private val mFragments: MutableList<ProFragment> = mutableListOf()
    private var mCurrentFragment: Fragment = Fragment();
    var checkPosition = -1
    // Any non-zero position picks the second tab's styling, while the raw value still indexes
    // mFragments, so only 0 and 1 work.
    fun refresh(position: Int) {
        tv_hot.typeface = Typeface.DEFAULT
        tv_hot.setTextColor(Color.parseColor("#666666"))
        tv_new.typeface = Typeface.DEFAULT
        tv_new.setTextColor(Color.parseColor("#666666"))
        if (position == 0) {
            tv_hot.typeface = Typeface.DEFAULT_BOLD
            tv_hot.setTextColor(Color.parseColor("#d12820"))
        } else {
            tv_new.typeface = Typeface.DEFAULT_BOLD
            tv_new.setTextColor(Color.parseColor("#d12820"))
        }


        setCurrentItemIndex(position)
    }
    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }
    private fun showFragment() {
        // 开启事务
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
        val index = mCurrentIndex
        val fragment = mFragments.get(index)
        // On the first switch, the hidden mCurrentFragment is the placeholder Fragment that was
        // never added. New fragments are tagged with their index as text.
        if (!fragment.isAdded()) {
            transaction.hide(mCurrentFragment)
                .add(R.id.container, fragment, "" + index)
        } else {
            transaction
                .hide(mCurrentFragment)
                .show(fragment)
        }
        mCurrentFragment = fragment
        transaction.commitAllowingStateLoss()

    }

    override fun getLayoutId(): Int {
        return R.layout.act_talk_list
    }

    override fun initData() {
        initAddFragment()
    }


}
