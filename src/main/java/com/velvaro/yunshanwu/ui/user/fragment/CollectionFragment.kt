/*
 * Switches among three collection-list child fragments inside one container, driven by three tab
 * TextViews that live outside this fragment's own view. initView reads the "type" argument into
 * status and builds the child list, initListener finds the tabs in either the parent
 * UserFragment's view or the hosting UserHomeAct and wires their clicks, and initData shows the
 * first child. Every switch goes through setCurrentItemIndex and showFragment, which keep
 * mCurrentIndex and mCurrentFragment in step. refreshTop and loadMore rely on that pairing to
 * forward calls to the visible child. Video playback is released when the fragment stops or is
 * destroyed.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.huantansheng.easyphotos.play.Jzvd
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct

class CollectionFragment : ProFragment() {
    /**
     * Chooses where the tab views are looked up: 0 means the parent UserFragment's view, and any
     * other value means the UserHomeAct activity.
     */
    var status = 0
    /**
     * Position in this list is the index used everywhere else: 0 is CollectionUserDynamicFragment,
     * 1 is CollectionDynamicFragment and 2 is CollectionTiwenFragment.
     */
    private val mFragments: ArrayList<ProFragment> = ArrayList<ProFragment>()
    /**
     * Filled lazily from childFragmentManager on the first showFragment call, so the children are
     * nested in this fragment.
     */
    private var mFragmentManager: FragmentManager? = null
    /**
     * Overwritten by initData's setCurrentItemIndex(0) before the first child is shown.
     */
    private var mCurrentIndex = 1
    /**
     * An empty Fragment that is never added to the container, so the first showFragment call has
     * something to hide.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * Copies mCurrentIndex after each switch; it is -1 until the first switch.
     */
    var checkPosition = -1

    override fun initView() {
        // A missing "type" key yields 0, which selects the UserFragment branch. A null arguments
        // Bundle makes the !! throw.
        status = arguments?.getInt("type")!!
        // This must run before initData, because showFragment indexes into mFragments.
        initAddFragment()
    }

    /**
     * This builds and returns a separate CollectionFragment and leaves the receiver untouched. For
     * example, newInstance(3) gives a fragment whose status becomes 3, so its tabs are looked up
     * in UserHomeAct.
     */
    fun newInstance(type: Int): CollectionFragment {
        val args = Bundle()
        args.putInt("type", type)
        val fragment = CollectionFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * Each click handler marks the tapped tab bold with #d12820 text and the f8e9e8 background. It
     * resets the other two tabs to the default typeface, #666666 text and the efefef background,
     * then switches the child.
     */
    override fun initListener() {
        // In this branch the parent must be a UserFragment whose view already exists, or the cast
        // or the !! fails.
        if(status==0){
            (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setOnClickListener {
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setTypeface(Typeface.DEFAULT_BOLD)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setTypeface(Typeface.DEFAULT)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setTypeface(Typeface.DEFAULT)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setTextColor(Color.parseColor("#d12820"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setTextColor(Color.parseColor("#666666"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setTextColor(Color.parseColor("#666666"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                // The news tab maps to index 1, which is CollectionDynamicFragment.
                setCurrentItemIndex(1)
            }
            (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setOnClickListener {
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setTypeface(Typeface.DEFAULT)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setTypeface(Typeface.DEFAULT_BOLD)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setTypeface(Typeface.DEFAULT)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setTextColor(Color.parseColor("#d12820"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setTextColor(Color.parseColor("#666666"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setTextColor(Color.parseColor("#666666"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                // The tiwen tab maps to index 2, which is CollectionTiwenFragment.
                setCurrentItemIndex(2)
            }
            (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setOnClickListener {
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setTypeface(Typeface.DEFAULT)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setTypeface(Typeface.DEFAULT)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setTypeface(Typeface.DEFAULT_BOLD)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setTextColor(Color.parseColor("#d12820"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_dynamic).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setTextColor(Color.parseColor("#666666"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_tiwen).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setTextColor(Color.parseColor("#666666"))
                (parentFragment as UserFragment).view!!.findViewById<TextView>(R.id.tv_collection_news).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                // The dynamic tab maps to index 0, which is CollectionUserDynamicFragment, even
                // though it is the third tab styled here.
                setCurrentItemIndex(0)
            }
        }else{
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setOnClickListener {
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setTypeface(Typeface.DEFAULT_BOLD)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setTypeface(Typeface.DEFAULT)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setTypeface(Typeface.DEFAULT)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setTextColor(Color.parseColor("#d12820"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setTextColor(Color.parseColor("#666666"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setTextColor(Color.parseColor("#666666"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                // Same tab-to-index mapping as the UserFragment branch, but the views are found
                // through the activity.
                setCurrentItemIndex(1)
            }
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setOnClickListener {
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setTypeface(Typeface.DEFAULT)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setTypeface(Typeface.DEFAULT_BOLD)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setTypeface(Typeface.DEFAULT)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setTextColor(Color.parseColor("#d12820"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setTextColor(Color.parseColor("#666666"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setTextColor(Color.parseColor("#666666"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                // Index 2, CollectionTiwenFragment.
                setCurrentItemIndex(2)
            }
            (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setOnClickListener {
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setTypeface(Typeface.DEFAULT)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setTypeface(Typeface.DEFAULT)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setTypeface(Typeface.DEFAULT_BOLD)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setTextColor(Color.parseColor("#d12820"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_dynamic).setBackgroundResource(R.drawable.base_radius_fill_f8e9e8_4)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setTextColor(Color.parseColor("#666666"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_tiwen).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setTextColor(Color.parseColor("#666666"))
                (activity as UserHomeAct).findViewById<TextView>(R.id.tv_collection_news).setBackgroundResource(R.drawable.base_radius_fill_efefef_4)
                // Index 0, CollectionUserDynamicFragment.
                setCurrentItemIndex(0)
            }
        }
    }

    /**
     * Shows CollectionUserDynamicFragment first. No tab styling is applied here, so the initial
     * highlight comes only from the layout.
     */
    override fun initData() {
        setCurrentItemIndex(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any Jzvd video that a child list may still be playing once this fragment goes
        // away.
        Jzvd.releaseAllVideos()
    }

    override fun onStop() {
        super.onStop()
        // Also releases videos when the fragment leaves the screen, so playback does not continue
        // in the background.
        Jzvd.releaseAllVideos()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int = R.layout.act_collection

    /**
     * The add order fixes the index meaning relied on by refreshTop, loadMore and the tab
     * handlers.
     */
    private fun initAddFragment() {
        mFragments.add(CollectionUserDynamicFragment())
        mFragments.add(CollectionDynamicFragment())
        mFragments.add(CollectionTiwenFragment())
    }


    /**
     * Casts mCurrentFragment to the class that matches mCurrentIndex. This holds because
     * showFragment assigns both together. An index outside 0 to 2 does nothing.
     */
    fun refreshTop() {
        if (mCurrentIndex == 0) {
            (mCurrentFragment as CollectionUserDynamicFragment).refreshTop()
        } else if (mCurrentIndex == 1) {
            (mCurrentFragment as CollectionDynamicFragment).refreshTop()
        } else if (mCurrentIndex == 2) {
            (mCurrentFragment as CollectionTiwenFragment).refreshTop()
        }
    }


    /**
     * Forwards a load-more request to the visible child, using the same index-to-class mapping as
     * refreshTop.
     */
    fun loadMore() {
        if (mCurrentIndex == 0) {
            (mCurrentFragment as CollectionUserDynamicFragment).loadMore()
        } else if (mCurrentIndex == 1) {
            (mCurrentFragment as CollectionDynamicFragment).loadMore()
        } else if (mCurrentIndex == 2) {
            (mCurrentFragment as CollectionTiwenFragment).loadMore()
        }
    }


    /**
     * The index has to be set before showFragment, because showFragment reads mCurrentIndex to
     * pick the target. Tapping the active tab again re-runs the transaction, which just hides and
     * shows the same child.
     */
    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    /**
     * Keeps one instance per child: each is added to the container once and then toggled with hide
     * and show, so children keep their state between tab switches.
     */
    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = childFragmentManager
        }
        val transaction = mFragmentManager?.beginTransaction()
        // An index outside 0 to 2 throws IndexOutOfBoundsException here.
        val toFragment = mFragments[mCurrentIndex]
        if (!toFragment.isAdded) {
            // On first display the child is added with its index as the tag. For example, tapping
            // tiwen adds CollectionTiwenFragment tagged "2".
            transaction!!.hide(mCurrentFragment)
                .add(R.id.fl_mute_bottom, toFragment, mCurrentIndex.toString() + "")
        } else {
            transaction!!.hide(mCurrentFragment)
                .show(toFragment)
        }
        // Updated before the commit, so refreshTop and loadMore already target the new child even
        // though the transaction runs asynchronously.
        mCurrentFragment = toFragment
        // This lets the switch commit even after state has been saved, at the cost that the change
        // may not survive a state restore.
        transaction.commitAllowingStateLoss()
    }
}
