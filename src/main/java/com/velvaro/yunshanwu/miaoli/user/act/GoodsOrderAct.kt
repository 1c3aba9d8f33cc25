/*
 * Shows the user's orders in a five-tab pager and reports to the server how long the page was
 * viewed. initData links TabLayout and ViewPager so each follows the other, then hands the tab
 * names to GoodsOrderTypeAdapter. On start, a browse-begin request sends pageNo and a fixed source
 * name, and the returned id is kept in pageID. On stop, that id goes to browse-end and is then
 * cleared. If the begin reply arrives after the activity has already stopped, the end call is sent
 * right away.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.adapter.GoodsOrderTypeAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import kotlinx.android.synthetic.main.act_goods_order.*
import org.json.JSONObject

/**
 * @description: 我的订单列表
 * 0: 全部
 * 1: 待结缘
 * 2: 待发货
 * 3: 待收货
 * 4: 待评价
 */
class GoodsOrderAct: ProAct() {
    private val tabsName = arrayListOf("全部", "待结缘", "待发货", "待收货", "待评价")

    var pageNo:String = "0107"
    /**
     * An empty value means no browse record is open, and stopPageNum sends nothing in that case.
     */
    var pageID:String = ""

    override fun getLayoutId(): Int {
        return R.layout.act_goods_order
    }

    override fun initView() {
        setTitle("我的订单")
        setLineVisible(View.GONE)
    }

    /**
     * Each start sends a browse-begin call and each stop sends a browse-end call, so one visit is
     * timed from becoming visible until no longer visible.
     */
    override fun onStart() {
        super.onStart()
        startPageNum()
    }
    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    fun getId():Int{
        // This throws if the intent has no extras, and getInt gives 0 when the key is absent.
        return intent.extras!!.getInt("id")
    }

    override fun initData() {
        //去掉水波
        tabLayout.setTabRippleColor(null)
        tabLayout.setupWithViewPager(viewPager)
        //增加viewPager监听事件，切换页面时自动切换tab
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        //增加tablayout监听事件，切换tab时自动切换页面
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // With this behavior, only the visible page's fragment reaches RESUMED; the other pages
        // stay at STARTED.
        val fragmentStatePagerAdapter = GoodsOrderTypeAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewPager.adapter = fragmentStatePagerAdapter
        fragmentStatePagerAdapter.setData(tabsName)
    }

    private fun startPageNum() {
          val param = HttpParams()
          param.put("pageNo", pageNo)
          param.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, param, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only a code of 200 stores an id; any other code leaves pageID empty, so no end
                // call follows.
                if (resObj!!.optInt("code")==200){
                    pageID = resObj.getString("data")
                    // onStop may already have run while pageID was still empty, so the record is
                    // closed here instead of being left open.
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) stopPageNum()
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })
    }

    private fun stopPageNum() {
        if (pageID!=""){
            val param = HttpParams()
            param.put("id", pageID)
            // The id is cleared before the request, so a repeated stop cannot send the same id
            // twice.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, param, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }
                override fun onRequestError(resObj: JSONObject?) {
                }
                override fun onRequestFinish() {
                }
            })
        }
    }

    override fun initListener() {

    }
}
