/*
 * Shows a share tab (index 0) and a comment tab (index 1) for a goods item, each backed by its own
 * fragment. initView reads the starting tab and both counts from the extras, and initAddFragment
 * builds the fragment list and selects that tab through refresh. refresh restyles the two labels
 * and then calls setCurrentItemIndex, which stores the index and runs showFragment. showFragment
 * hides every other added fragment and adds or shows the chosen one in fl_contanier, tagged with
 * its index.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.graphics.Color
import android.graphics.Typeface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.main.fragment.GoodsCommentFragment
import com.velvaro.yunshanwu.miaoli.main.fragment.GoodsShareFragment
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import kotlinx.android.synthetic.main.act_goods_share.*

/**
 * 描述:商品分享或评论
 */
class GoodsCommentAct : ProAct() {
    // This starts as a fresh Fragment that is never added, and after each showFragment it holds
    // the visible fragment.
    private var mCurrentFragment: Fragment = Fragment()
    private var mCurrentIndex: Int = 0
    // checkPosition is -1 until the first tab is selected, then it mirrors mCurrentIndex.
    var checkPosition = -1
    var position = 0
    override fun getLayoutId(): Int {
        return R.layout.act_goods_share
    }

    override fun initData() {

    }

    override fun initView() {
        val bundle = intent.extras!!
        // Only 0 and 1 index mFragments, and any non-zero value highlights the comment tab.
        position = bundle.getInt("position", 0)
        // The count is wrapped in full-width parentheses, for example "（12）".
        tv_share_num.text = "（" + getShareNum() + "）"
        tv_comment_num.text = "（" + getCommentNum() + "）"
        initAddFragment()
    }

    fun getId(): Int {
        val bundle = intent.extras!!
        return bundle.getInt("id", 0)
    }

    fun getShareNum(): String {
        val bundle = intent.extras!!
        return bundle.getString("shareNum", "0")
    }

    fun getCommentNum(): String {
        val bundle = intent.extras!!
        // Unlike the share count, this defaults to an empty string, so the label shows "（）" when
        // the extra is missing.
        return bundle.getString("commentNum", "")
    }

    override fun initListener() {
        image_back.setOnClickListener {
            finish()
        }
        ll_share.setOnClickListener {
            refresh(0)
        }
        ll_comment.setOnClickListener {
            refresh(1)
        }
    }

    /**
     * 0=分享,1=评论
     */
    fun refresh(position: Int) {
        // Both tabs are reset to grey regular text first, so only the selected one ends up bold
        // and dark.
        tv_share.typeface = Typeface.DEFAULT
        tv_share.setTextColor(Color.parseColor("#999999"))
        tv_share_num.setTextColor(Color.parseColor("#999999"))
        tv_comment.typeface = Typeface.DEFAULT
        tv_comment.setTextColor(Color.parseColor("#999999"))
        tv_comment_num.setTextColor(Color.parseColor("#999999"))

        if (position == 0) {
            tv_share.typeface = Typeface.DEFAULT_BOLD
            tv_share.setTextColor(Color.parseColor("#000000"))
            // The colour string is in #AARRGGBB form, with an alpha that makes it slightly
            // translucent black.
            tv_share_num.setTextColor(Color.parseColor("#e6000000"))
        } else {
            tv_comment.typeface = Typeface.DEFAULT_BOLD
            tv_comment.setTextColor(Color.parseColor("#000000"))
            tv_comment_num.setTextColor(Color.parseColor("#e6000000"))
        }
        setCurrentItemIndex(position)
    }

    private val mFragments = ArrayList<ProFragment>()

    private var mFragmentManager: FragmentManager? = null

    private fun initAddFragment() {
        // Fragments the manager restored under tags "0" and "1" are reused. The list order must
        // match those tags, because showFragment adds each fragment with its index as the tag.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? GoodsShareFragment ?: GoodsShareFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? GoodsCommentFragment ?: GoodsCommentFragment())
        refresh(position)
    }

    fun setCurrentItemIndex(index: Int) {
        this.mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    /**
     * 展示fragment中的内容
     */
    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
        val fragment: ProFragment = mFragments[mCurrentIndex]
        // All other added fragments are hidden, not only mCurrentFragment, so exactly one stays
        // visible.
        for (f in mFragments) if (f !== fragment && f.isAdded) transaction.hide(f)
        // The first visit to a tab adds its fragment, and later visits just show it.
        if (!fragment.isAdded) {
            transaction.hide(mCurrentFragment)
                .add(R.id.fl_contanier, fragment, "" + mCurrentIndex)
        } else {
            transaction.hide(mCurrentFragment).show(fragment)
        }

        mCurrentFragment = fragment
        // commitAllowingStateLoss commits even after the activity state is saved, so the switch
        // may be lost on restore instead of throwing.
        transaction.commitAllowingStateLoss()
    }
}
