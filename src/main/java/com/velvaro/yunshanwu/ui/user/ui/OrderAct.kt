/*
 * Hosts three tab fragments in one activity and reports page-view start and end to the server.
 * Clicks on the three tab labels call refresh, which restyles the labels and hands the index to
 * setCurrentItemIndex; showFragment then hides the other fragments and adds or shows the chosen
 * one in a single transaction. initAddFragment must fill mFragments before the first refresh,
 * because showFragment indexes that list. onResume sends a begin request that stores the returned
 * id in pageID, and onStop sends that id in an end request and clears it, so each visible period
 * is reported as one pair.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.fragment.MyMarkFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.MyVolunteerFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.OrderFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment

import kotlinx.android.synthetic.main.act_shanyuan.*

import org.json.JSONObject

class OrderAct : ProAct() {

    /**
     * Position in this list is the tab index and also, as a string, the fragment tag used when the
     * fragment is added.
     */
    private val mFragments = ArrayList<ProFragment>()
    private var mCurrentIndex: Int = 0
    /**
     * Starts as a bare Fragment so the first showFragment has something to pass to hide;
     * afterwards it holds the fragment last shown.
     */
    private var mCurrentFragment: Fragment = Fragment()
    private var mFragmentManager: FragmentManager? = null

    /**
     * Set after the transaction is committed; stays -1 until the first tab selection.
     */
    var checkPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.act_shanyuan
    }

    override fun initView() {
        setTitle("善缘")
        setLineVisible(View.GONE)
    }

    override fun initListener() {
        tv_ritual.setOnClickListener {
            refresh(0)
        }
        tv_make.setOnClickListener {
            refresh(1)

        }
        tv_activity.setOnClickListener {
            refresh(2)

        }
    }

    override fun onResume() {
        super.onResume()
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    override fun initData() {
        initAddFragment()
    }

    fun refresh(type: Int) {
        // All three labels are reset to the unselected style first, so only the label chosen below
        // ends up highlighted; setCurrentItemIndex indexes mFragments with type, so only 0, 1 and
        // 2 are valid.
        tv_ritual.setBackgroundColor(Color.parseColor("#00000000"))
        tv_ritual.setTextColor(Color.parseColor("#666666"))
        tv_ritual.setTypeface(Typeface.DEFAULT)

        tv_make.setBackgroundColor(Color.parseColor("#00000000"))
        tv_make.setTextColor(Color.parseColor("#666666"))
        tv_make.setTypeface(Typeface.DEFAULT)

        tv_activity.setBackgroundColor(Color.parseColor("#00000000"))
        tv_activity.setTextColor(Color.parseColor("#666666"))
        tv_activity.setTypeface(Typeface.DEFAULT)
        when (type) {
            0 -> {
                tv_ritual.setBackgroundResource(R.drawable.base_circle_d12820_fill)
                tv_ritual.setTextColor(Color.parseColor("#ffffff"))
                tv_ritual.setTypeface(Typeface.DEFAULT_BOLD)

            }
            1 -> {
                tv_make.setBackgroundResource(R.drawable.base_circle_d12820_fill)
                tv_make.setTextColor(Color.parseColor("#ffffff"))
                tv_make.setTypeface(Typeface.DEFAULT_BOLD)
            }
            2 -> {
                tv_activity.setBackgroundResource(R.drawable.base_circle_d12820_fill)
                tv_activity.setTextColor(Color.parseColor("#ffffff"))
                tv_activity.setTypeface(Typeface.DEFAULT_BOLD)
            }

        }
        setCurrentItemIndex(type)
    }

    private fun initAddFragment() {
        // Tags "0", "1" and "2" match the tags given in showFragment, so fragments the
        // FragmentManager kept after recreation are reused instead of being added a second time.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? ProFragment ?: OrderFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? ProFragment ?: MyMarkFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as? ProFragment ?: MyVolunteerFragment())
        // Selecting tab 0 also performs the first fragment transaction.
        refresh(0)
    }

    var pageNo = "0002"
    /**
     * An empty string means no page view is open.
     */
    var pageID = ""


    // Reports the start of a page view; the returned id is used to close it in stopPageNum
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 stores an id; otherwise pageID stays empty and stopPageNum sends
                // nothing.
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }


        })
    }

    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            // Cleared before the request goes out, so a later stop cannot send the same id again
            // whatever the result.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {

                }


            })
        }
    }

    fun setCurrentItemIndex(index: Int) {
        // mCurrentIndex must be set before showFragment, which reads it to pick the fragment.
        this.mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction = mFragmentManager!!.beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        // Hides every other added fragment, not only mCurrentFragment, which covers reused
        // fragments when mCurrentFragment is still the placeholder.
        for (f in mFragments) if (f !== fragment && f.isAdded) transaction.hide(f)
        if (!fragment.isAdded) {
            // The tag is the index as a string, for example index 2 gives "2", matching the lookup
            // in initAddFragment.
            transaction.hide(mCurrentFragment).add(R.id.frameLayout, fragment, mCurrentIndex.toString() + "")
        } else {
            transaction.hide(mCurrentFragment).show(fragment)
        }
        mCurrentFragment = fragment
        // Lets the tab switch go through even after the activity state has been saved, at the cost
        // that this change may not be restored.
        transaction.commitAllowingStateLoss()
    }

}
