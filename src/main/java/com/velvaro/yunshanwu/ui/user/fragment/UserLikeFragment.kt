/*
 * Hosts three child fragments (LikeUserDynamicFragment, LikeTempleFragment, LikeAnswerFragment)
 * and switches between them when one of three tab TextViews is tapped. The tabs are not in this
 * fragment's own layout: when status is 0 they are found in the parent UserFragment's view,
 * otherwise in the hosting UserHomeAct. initView reads status, builds the child list and selects
 * tab 0. After that, refreshView restyles the tabs and hands the index to setCurrentItemIndex,
 * which shows that child through the child fragment manager. refreshTop and loadMore forward to
 * whichever child is showing.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct

class UserLikeFragment: ProFragment() {

    /**
     * Read from the "type" argument in initView; 0 means the tabs live in the parent UserFragment,
     * any other value means they live in UserHomeAct.
     */
    var status = 0
    private var mFragmentManager: FragmentManager? = null
    /**
     * The list order gives the indices 0, 1 and 2 that refreshView, refreshTop, loadMore and
     * showFragment all rely on.
     */
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Starts at 1, but initView calls refreshView(0), which sets it to 0 before any child is
     * shown.
     */
    private var mCurrentIndex = 1
    /**
     * A plain placeholder until the first showFragment; that first transaction hides this
     * placeholder, and from then on it always holds one of the children.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * Last tab index passed to refreshView.
     */
    var type = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_like
    }

    /**
     * Mirrors mCurrentIndex after each switch; -1 until the first selection.
     */
    var checkPosition = -1

    override fun initView() {
        var bundle = arguments
        // The !! throws when no arguments were set, so the fragment has to be created through
        // newInstance.
        status = bundle!!.getInt("type",0)
        // The child list must be filled before refreshView, because refreshView ends in
        // showFragment, which indexes mFragments.
        initAddFragment()
        refreshView(0)
    }

    /**
     * Declared as a member, so it needs an existing instance; it returns a new fragment whose
     * arguments carry "type", which initView later reads into status.
     */
    fun newInstance(type: Int): UserLikeFragment {
        var bundle = Bundle()
        bundle.putInt("type",type)
        var fragment = UserLikeFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun initData() {

    }

    override fun initListener() {
        // Wires the three tabs to indices 0, 1 and 2. The casts throw when the parent or activity
        // is of another type, and the !! throws when the parent's view has not been created yet.
        if (status == 0){
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_dynamic)!!.setOnClickListener {
                refreshView(0)
            }
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_news)!!.setOnClickListener {
                refreshView(1)
            }
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_tiwen)!!.setOnClickListener {
                refreshView(2)
            }
        }else{
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_dynamic).setOnClickListener {
                refreshView(0)
            }
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_news).setOnClickListener {
                refreshView(1)
            }
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_tiwen).setOnClickListener {
                refreshView(2)
            }
        }

    }

    /**
     * Resets all three tabs to the grey, regular style first, then marks only the chosen one, so
     * exactly one tab looks selected. The tab styling is duplicated for the two hosts; only where
     * the views are looked up differs.
     */
    fun refreshView(type:Int){
        this.type = type
        if (status == 0){
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_dynamic)!!.setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_dynamic)!!.setTextColor(Color.parseColor("#666666"))
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_dynamic)!!.typeface =Typeface.DEFAULT

            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_news)!!.setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_news)!!.setTextColor(Color.parseColor("#666666"))
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_news)!!.typeface =Typeface.DEFAULT

            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_tiwen)!!.setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_tiwen)!!.setTextColor(Color.parseColor("#666666"))
            (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_tiwen)!!.typeface =Typeface.DEFAULT
            // For example, type 1 leaves the dynamic and tiwen tabs grey and gives the news tab
            // the f8e9e8 background, #d12820 text and bold type. Any value other than 0 or 1
            // highlights the tiwen tab.
            when(type){
                0 ->{
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_dynamic)!!.setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_dynamic)!!.setTextColor(Color.parseColor("#d12820"))
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_dynamic)!!.typeface =Typeface.DEFAULT_BOLD
                }
                1 ->{
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_news)!!.setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_news)!!.setTextColor(Color.parseColor("#d12820"))
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_news)!!.typeface =Typeface.DEFAULT_BOLD
                }
                else ->{
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_tiwen)!!.setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_tiwen)!!.setTextColor(Color.parseColor("#d12820"))
                    (parentFragment as UserFragment).view?.findViewById<TextView>(R.id.tv_click_tiwen)!!.typeface =Typeface.DEFAULT_BOLD
                }
            }
        }else{
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_dynamic).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_dynamic).setTextColor(Color.parseColor("#666666"))
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_dynamic).typeface =Typeface.DEFAULT

            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_news).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_news).setTextColor(Color.parseColor("#666666"))
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_news).typeface =Typeface.DEFAULT

            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_tiwen).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_tiwen).setTextColor(Color.parseColor("#666666"))
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_tiwen).typeface =Typeface.DEFAULT
            when(type){
                0 ->{
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_dynamic).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_dynamic).setTextColor(Color.parseColor("#d12820"))
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_dynamic).typeface =Typeface.DEFAULT_BOLD
                }
                1 ->{
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_news).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_news).setTextColor(Color.parseColor("#d12820"))
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_news).typeface =Typeface.DEFAULT_BOLD
                }
                else ->{
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_tiwen).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_tiwen).setTextColor(Color.parseColor("#d12820"))
                    (activity as UserHomeAct).findViewById<TextView>(R.id.tv_click_tiwen).typeface =Typeface.DEFAULT_BOLD
                }
            }
        }
        // The visible child is switched only after the tabs are styled, using the same index.
        setCurrentItemIndex(type)
    }

    /**
     * Called once from initView; calling it again would append a second set, and the indices would
     * no longer match one child each.
     */
    private fun initAddFragment(){
        mFragments.add(LikeUserDynamicFragment())
        mFragments.add(LikeTempleFragment())
        mFragments.add(LikeAnswerFragment())
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    fun refreshTop(){
        // The index decides which child type the current fragment is cast to; an index outside 0
        // to 2 does nothing.
        if (mCurrentIndex == 0){
            (mCurrentFragment as LikeUserDynamicFragment).refreshTop()
        } else if (mCurrentIndex == 1){
            (mCurrentFragment as LikeTempleFragment).refreshTop()
        }else if (mCurrentIndex == 2){
            (mCurrentFragment as LikeAnswerFragment).refreshTop()
        }
    }

    /**
     * Same dispatch as refreshTop, asking the visible child for its next page.
     */
    fun loadMore(){
        if (mCurrentIndex == 0){
            (mCurrentFragment as LikeUserDynamicFragment).loadMore()
        } else if (mCurrentIndex == 1){
            (mCurrentFragment as LikeTempleFragment).loadMore()
        }else if (mCurrentIndex == 2){
            (mCurrentFragment as LikeAnswerFragment).loadMore()
        }
    }

    fun setCurrentItemIndex(index:Int) {
        // Must be set before showFragment, which reads mCurrentIndex to pick the child.
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    private fun showFragment() {
        // Caches childFragmentManager on first use, so the children are nested under this
        // fragment.
        if (null == this.mFragmentManager) {
            this.mFragmentManager = childFragmentManager
        }
        val transaction = (this.mFragmentManager as FragmentManager).beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        // On the first visit the child is added to vp_container with its index as the tag, for
        // example "2". Later visits only show it again, so each child keeps its views and loaded
        // data between tab switches.
        if (!fragment.isAdded) {
            transaction.hide(mCurrentFragment).add(R.id.vp_container, fragment, "" + mCurrentIndex)
        } else {
            transaction.hide(mCurrentFragment).show(fragment)
        }
        // Updated after the transaction is built, so the hide above targets the previously shown
        // child and the next switch hides this one.
        mCurrentFragment = fragment
        // Commits even after the host has saved its state, at the cost of losing this change if
        // that state is later restored.
        transaction.commitAllowingStateLoss()
    }
}
