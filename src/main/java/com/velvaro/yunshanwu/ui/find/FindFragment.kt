/*
 * Runs the Find screen, which has three tab headers (follow, recommend, doubts) over one container
 * that shows one of three child fragments at a time. The click listeners and changePage call
 * refreshView or refreshView1. These restyle the headers and pass the one-based tab type to
 * setCurrentItemIndex, and showFragment then swaps the visible child through the child fragment
 * manager. mCurrentIndex and mCurrentFragment are shared by all of these methods and must stay in
 * step, because onResumeNum, onStopNum and refreshView cast mCurrentFragment according to
 * mCurrentIndex. The initial tab comes from Apps.findPosition.
 */
package com.velvaro.yunshanwu.ui.find

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.fragment.FollowUserFragment
import com.velvaro.yunshanwu.ui.find.fragment.RecommendFragment
import com.velvaro.yunshanwu.ui.find.fragment.TiwenFragment
import com.velvaro.yunshanwu.ui.find.ui.FindMenuAct
import com.velvaro.yunshanwu.ui.find.ui.FindSearchAct
import com.velvaro.yunshanwu.ui.login.LoginActivity

class FindFragment : ProFragment() {

    private var mFragmentManager: FragmentManager? = null
    /**
     * Filled by initAddFragment in a fixed order, so index 0 is FollowUserFragment, 1 is
     * RecommendFragment and 2 is TiwenFragment. Each cast on mCurrentIndex in this class relies on
     * that order.
     */
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Zero-based index into mFragments, so the tab type passed to refreshView equals this value
     * plus one.
     */
    var mCurrentIndex = 1 //默认热门
    /**
     * Holds a bare placeholder until the first showFragment call, and from then on holds
     * mFragments[mCurrentIndex].
     */
    private var mCurrentFragment: Fragment = Fragment()

    override fun getLayoutId(): Int {
        return R.layout.fragment_find
    }

    override fun initView() {
        initAddFragment()
    }

    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    // Looks up a view in this fragment's root view; the root view must exist
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.relative_follow).setOnClickListener(View.OnClickListener {
            // When token equals the empty string, the follow tab opens LoginActivity instead of
            // switching tabs.
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                refreshView(1)
            }
        })
        findViewById<RelativeLayout>(R.id.relative_recommend).setOnClickListener(View.OnClickListener {
            refreshView(2)
        })
        findViewById<RelativeLayout>(R.id.relative_doubts).setOnClickListener(View.OnClickListener {
            refreshView(3)
        })

        findViewById<ImageView>(R.id.image_search).setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            // Passes type 0 to FindSearchAct under the key "type".
            bundle.putInt("type",0)
            onIntent(FindSearchAct::class.java,bundle)
        })

      findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
          if (token == "") {
              onIntent(LoginActivity::class.java)
          } else {
              onIntent(FindMenuAct::class.java)
              (activity as ProAct).overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right)
          }
      }

    }

    fun authDiss(){
        // Asserts that the base class has created the auth tips dialog; a null value throws here.
        getAuthtipsDialog()!!.dismiss()
    }
    /**
     * Takes a tab type of 1, 2 or 3. Unlike refreshView1, it stops the outgoing child before
     * switching. Example: while on Recommend (index 1), tapping doubts (type 3) greys all headers,
     * highlights doubts, calls RecommendFragment.onStop and then selects index 2.
     */
    fun refreshView(type : Int){
        findViewById<ImageView>(R.id.iv_follow).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#999999"))
        findViewById<ImageView>(R.id.iv_recommend).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_recommend).setTextColor(Color.parseColor("#999999"))
        findViewById<ImageView>(R.id.iv_doubts).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_doubts).setTextColor(Color.parseColor("#999999"))
        when (type) {
            1 -> {
                findViewById<ImageView>(R.id.iv_follow).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#000000"))

                // Only a different current tab is stopped. Reselecting the same tab stops nothing,
                // and showFragment then calls onResume again on the already-added fragment.
                when(mCurrentIndex){
                    1->(mCurrentFragment as RecommendFragment).onStop()
                    2->(mCurrentFragment as TiwenFragment).onStop()
                }
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_recommend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_recommend).setTextColor(Color.parseColor("#000000"))

                when(mCurrentIndex){
                    0->(mCurrentFragment as FollowUserFragment).onStop()
                    2->(mCurrentFragment as TiwenFragment).onStop()
                }
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_doubts).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_doubts).setTextColor(Color.parseColor("#000000"))

                when(mCurrentIndex){
                    0->(mCurrentFragment as FollowUserFragment).onStop()
                    1->(mCurrentFragment as RecommendFragment).onStop()
                }
            }
        }
        setCurrentItemIndex(type - 1)
    }

    fun changePage() {
        // Re-selects the tab stored in Apps.findPosition without stopping the current child.
        refreshView1(Apps.findPosition)
    }

    fun onResumeNum(){
        // Forwards a resume to whichever child is current. This call, like onStopNum, lets this
        // fragment pass its own lifecycle changes to the visible tab.
        when(mCurrentIndex){
            0->(mCurrentFragment as FollowUserFragment).onResume()
            1->(mCurrentFragment as RecommendFragment).onResume()
            2->(mCurrentFragment as TiwenFragment).onResume()
        }
    }

    fun onStopNum(){
        when(mCurrentIndex){
            0->(mCurrentFragment as FollowUserFragment).onStop()
            1->(mCurrentFragment as RecommendFragment).onStop()
            2->(mCurrentFragment as TiwenFragment).onStop()
        }
    }

    /**
     * Creates the children before the first showFragment call, which indexes into mFragments.
     */
    private fun initAddFragment(){
        mFragments.add(FollowUserFragment())
        mFragments.add(RecommendFragment())
        mFragments.add(TiwenFragment())
        refreshView1(Apps.findPosition)
    }

    /**
     * Same header restyling as refreshView but without stopping any child. It is used for the
     * initial tab and for changePage. A type outside 1 to 3 gives an index outside mFragments.
     */
    fun refreshView1(type : Int){

        findViewById<ImageView>(R.id.iv_follow).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#999999"))
        findViewById<ImageView>(R.id.iv_recommend).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_recommend).setTextColor(Color.parseColor("#999999"))
        findViewById<ImageView>(R.id.iv_doubts).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_doubts).setTextColor(Color.parseColor("#999999"))
        when (type) {
            1 -> {
                findViewById<ImageView>(R.id.iv_follow).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#000000"))

            }
            2 -> {
                findViewById<ImageView>(R.id.iv_recommend).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_recommend).setTextColor(Color.parseColor("#000000"))

            }
            3 -> {
                findViewById<ImageView>(R.id.iv_doubts).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_doubts).setTextColor(Color.parseColor("#000000"))

            }
        }
        setCurrentItemIndex(type - 1)
    }

    fun setCurrentItemIndex(index: Int) {
        // The index is stored before showFragment runs, because showFragment reads it to pick the
        // fragment.
        mCurrentIndex = index
        showFragment()
    }

    private fun showFragment() {
        if (mFragmentManager == null) {
            // The child fragment manager is fetched lazily and then reused.
            mFragmentManager = childFragmentManager
        }
        val transaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        if (!fragment.isAdded) {
            // On first display the fragment is added with its index as a tag, and the child's own
            // lifecycle starts it.
            transaction.hide(mCurrentFragment).add(R.id.relative_fragment, fragment, "" + mCurrentIndex)
        } else {
            transaction.hide(mCurrentFragment).show(fragment)
            // A fragment that is only shown again gets no new lifecycle start, so its onResume is
            // called by hand.
            when(mCurrentIndex){
                0->(fragment as FollowUserFragment).onResume()
                1->(fragment as RecommendFragment).onResume()
                2->(fragment as TiwenFragment).onResume()
            }
        }
        mCurrentFragment = fragment
        // The transaction is committed even after state has been saved, so a tab switch at that
        // point is not kept for restore.
        transaction.commitAllowingStateLoss()
    }

}
