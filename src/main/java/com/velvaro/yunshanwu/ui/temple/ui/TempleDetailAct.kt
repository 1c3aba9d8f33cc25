/*
 * Hosts a temple detail screen with a three-tab bottom bar (主页, 客堂, 动态) that switches between
 * three fragments in one container. initData builds one JSON model per tab, and
 * setCurrentItemIndex marks the chosen model as selected, redraws the bar and calls showFragment,
 * which hides the other fragments and adds or shows the chosen one. Fragments are tagged with
 * their tab index, so initAddFragment can pick them up again from the FragmentManager after
 * recreation. The selected index is saved in the state bundle and reapplied in onCreate.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.temple.fragment.DynamicFragment
import com.velvaro.yunshanwu.ui.temple.fragment.OnlineIndexFragment
import com.velvaro.yunshanwu.ui.temple.fragment.TempleHomeFragment
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 寺院详情
 */
class TempleDetailAct : ProAct() {
    // 底部Tab适配器
    private var mTabAdapter: TabAdapter? = null
    // Reset to 0 together with online_id1 whenever the first tab is tapped; read by other classes
    // through onlineId.
    var online_id: Int = 0
    var online_id1: Int = 0

    // 底部Tab标题数组
    private val mTabTitleArray = arrayListOf("主页", "客堂", "动态")

    // 底部Tab图标数组
    private val mTabResArray = arrayListOf(
        R.drawable.temple_home,
        R.drawable.temple_class_black,
        R.drawable.temple_dynamic_black
    )

    // 选择底部Tab图标数组
    private val mTabResArrayCheck = arrayListOf(
        R.drawable.temple_home,
        R.drawable.temple_class_orange,
        R.drawable.temple_dynamic_orange
    )

    // 当前显示的Fragment
    private val CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW"

    // 当前Fragment 的index
    private var mCurrentIndex = 1
    // Mirrors mCurrentIndex after each call to setCurrentItemIndex; stays -1 until the first
    // selection.
    var checkPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Falls back to mCurrentIndex when the key is absent. This goes through
            // setCurrentItemIndex, so it needs mTabAdapter to be set by then.
            setCurrentItemIndex(savedInstanceState.getInt(CURRENT_FRAGMENT, mCurrentIndex))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both save overloads write the same key, so the tab index survives with either form of
        // state saving.
        outState.putInt(CURRENT_FRAGMENT, mCurrentIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putInt(CURRENT_FRAGMENT, mCurrentIndex)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        statusLan()
        initAddFragment()
        initRecyclerView()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
        }
    }

    // Exposes online_id to callers as a read-only value.
    val onlineId: Int
        get() = online_id

    //刷新在线列表
    fun refreshOnline() {
        // After 100 ms, calls loadInfoAction on whichever fragment is shown at that moment, cast
        // to OnlineIndexFragment.
        handler.postDelayed(
            { (mCurrentFragment as OnlineIndexFragment).loadInfoAction() },
            100 //延迟100ms加载
        )
    }

    val id: Int
        get() {
            // Read from the intent extras on every access. The !! throws when the activity was
            // started with no extras, and getInt gives 0 when the key is missing.
            val bundle = intent.extras
            return bundle!!.getInt("id")
        }
    var logoImg: String = ""

    val type: Int//寺院类型
        get() {
            val bundle = intent.extras
            return bundle!!.getInt("type")
        }
    var data: JSONObject = JSONObject()
    var position = 0

    override fun initData() {
        // Defaults to 0 when the caller passed no position.
        position = intent.getIntExtra("position", 0)
        //集体赋值
        val mTabList =
            ArrayList<JSONObject>()
        val size = mTabTitleArray.size
        if (size > 0) {
            var i = 0
            do {
                val `object` = JSONObject()
                // tabId equals the array index (0, 1, 2). setCurrentItemIndex relies on this to
                // find the model for a given index.
                `object`.put("tabId", i)
                `object`.put("tabTitle", mTabTitleArray[i])
                `object`.put("tabResId", mTabResArray[i])
                `object`.put("tabResIdCheck", mTabResArrayCheck[i])
                `object`.put("isSelect", false)
                mTabList.add(`object`)
            } while (++i < size)
        }

        // Needs initRecyclerView to have created mTabAdapter already, otherwise the !! throws.
        mTabAdapter!!.setData(mTabList)
        // Every fresh setup starts on the home tab; any index restored earlier is overwritten
        // here.
        setCurrentItemIndex(0)
    }

    /**
     *  各个 Fragment
     */
    private val mFragments =
        arrayListOf<ProFragment>()

    private fun initAddFragment() {
        // The list order must match the tab order. A fragment the FragmentManager restored under
        // tag "0", "1" or "2" is reused; otherwise a new one is created.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? TempleHomeFragment ?: TempleHomeFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? OnlineIndexFragment ?: OnlineIndexFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as? DynamicFragment ?: DynamicFragment()) //资讯
    }


    /**
     * 初始化deRecyclerView
     */
    private fun initRecyclerView() {
        rvTab.setLayoutManager(GridLayoutManager(contexts, 3))
        mTabAdapter = TabAdapter(rvTab)
        rvTab.setAdapter(mTabAdapter)
        rvTab.setItemAnimator(DefaultItemAnimator())
        mTabAdapter!!.setOnItemChildClickListener { parent, childView, position ->
            if (childView.id == R.id.layoutTab) {
                if (position==0){
                    // Tapping the home tab clears both online ids before switching.
                    online_id =0
                    online_id1 =0
                }
                setCurrentItemIndex(position)
            }
        }
    }

    /**
     * 设置当前下标位置
     */
    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index

        // 更新底部Tab的选中状态
        for (`object` in mTabAdapter!!.data) {
            // For example, with index 2 only the model whose tabId is 2 gets isSelect true and the
            // other two get false. The full redraw that follows repaints all three cells.
            if (`object`.optInt("tabId") == index) {
                `object`.put("isSelect", true)
            } else {
                `object`.put("isSelect", false)
            }
        }
        mTabAdapter!!.notifyDataSetChanged()
        checkPosition = index

        showFragment() //显示Fragment

    }

    private var mFragmentManager: FragmentManager? = null
    private var mCurrentFragment: Fragment = Fragment()

    /**
     * 显示Fragment
     */
    private fun showFragment() {
        if (mFragmentManager == null) mFragmentManager = supportFragmentManager
        val transaction =
            mFragmentManager!!.beginTransaction()
        // The index must be 0 to 2, or the list lookup throws.
        val fg = mFragments[mCurrentIndex]
        // Hides every added fragment except the target, so only one is visible even after
        // restoration.
        for (f in mFragments) if (f !== fg && f.isAdded) transaction.hide(f)

        // 如果该Fragment未被添加则添加到FragmentTransaction
        if (!fg.isAdded) {
            // The tag is the index as a string ("0", "1" or "2"), which is the tag initAddFragment
            // looks up.
            transaction.hide(mCurrentFragment).add(R.id.layoutContainer, fg, "" + mCurrentIndex)
        } else {
            transaction.hide(mCurrentFragment).show(fg)
        }
        // Remembered so the next switch and refreshOnline act on the fragment now shown.
        mCurrentFragment = fg
        // Allows the commit to run even after the state has been saved, at the cost of that change
        // possibly not being kept in the saved state.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 恢复显示的Fragment
     */
    private fun restoreFragment() {
        // Shows the fragment at mCurrentIndex and hides every other one, then records it as
        // current.
        val transaction =
            mFragmentManager!!.beginTransaction()
        for (i in mFragments.indices) {
            if (i == mCurrentIndex) {
                transaction.show(mFragments[i])
            } else {
                transaction.hide(mFragments[i])
            }
        }
        transaction.commitAllowingStateLoss()
        mCurrentFragment = mFragments[mCurrentIndex]
    }

    class TabAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_tab) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.layoutTab)
        }

        /**
         * A selected first tab shows only the logo image loaded from the activity's logoImg. A
         * selected other tab shows its checked icon and title in #D2AD78. An unselected tab shows
         * its normal icon and title in #333333.
         */
        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
            helper.setText(R.id.text_tab, model.optString("tabTitle"))
            val imageView = helper.getImageView(R.id.img_tab)
            val textView = helper.getTextView(R.id.text_tab)
            val imgLogo = helper.getImageView(R.id.logo)
            if (model.optBoolean("isSelect", false)) {
                imageView.setImageResource(model.optInt("tabResIdCheck"))
                textView.setTextColor(Color.parseColor("#D2AD78"))
                if (position == 0) {  //隐藏
                    imgLogo.visibility = View.VISIBLE
                    textView.visibility = View.GONE
                    imageView.visibility = View.GONE
                    // The cast requires that the adapter's context is a TempleDetailAct.
                    ImageUtil.getInstance()
                        .loadImage(mContext, imgLogo, (mContext as TempleDetailAct).logoImg)
                } else {
                    imgLogo.visibility = View.GONE
                    textView.visibility = View.VISIBLE
                    imageView.visibility = View.VISIBLE
                }
            } else {
                imgLogo.visibility = View.GONE
                textView.visibility = View.VISIBLE
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(model.optInt("tabResId"))
                textView.setTextColor(Color.parseColor("#333333"))
            }
        }

    }

}
