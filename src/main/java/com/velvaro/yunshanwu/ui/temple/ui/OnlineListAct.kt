/*
 * Builds a tabbed screen of ritual types for the id in the intent extras. loadInfoAction sends a
 * GET to RITUAL_TYPE_URL with that id. On code 200, setType maps each ritualTypeList entry to a
 * JSONObject holding name, id and templeId, and picks the starting tab. setTypeList then rewires
 * the TabLayout and ViewPager, installs a new OnlineTypeAdapter with one page per type, and
 * selects that tab. The refresh icon repeats the whole chain.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.adapter.OnlineTypeAdapter
import kotlinx.android.synthetic.main.act_online.*

import org.json.JSONArray
import org.json.JSONObject

class OnlineListAct : ProAct() {

    /**
     * Rebuilt by setType and passed to the adapter as its page list.
     */
    var typeList: ArrayList<JSONObject> = ArrayList();

    public val id: Int
        get() {
            return intent.extras!!.getInt("id")
        }

    /**
     * A value of 0, which is also what getInt returns for a missing key, disables preselection.
     */
    public val onlineId: Int
        get() {
            return intent.extras!!.getInt("online_id")
        }

    override fun getLayoutId(): Int {
        return R.layout.act_online
    }

    override fun initView() {
        loadInfoAction()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }

    override fun initData() {
        setTitle("法事登记")
    }

    private fun loadInfoAction() {

        val httpParams = HttpParams()
        httpParams.put("id", id)
        onGetRequestAction(HttpUrls.RITUAL_TYPE_URL, httpParams, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                var code = resObj!!.optInt("code")
                if (code == 200) {
                    // The !! throws when the response lacks a data object, and getJSONArray throws
                    // when ritualTypeList is missing.
                    var data = resObj.optJSONObject("data")!!
                    var jsonArray: JSONArray = data.getJSONArray("ritualTypeList")
                    setType(jsonArray)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {


            }

            override fun onRequestFinish() {

            }

        })

    }

    /**
     * A field, so it keeps its value across loads: a reload with no matching id reuses the
     * previous index.
     */
    var position = 0

    fun setType(data: JSONArray) {

        typeList = ArrayList()
        var count = data.length()
        // An empty array skips the loop, but setTypeList still runs with an empty typeList.
        if (count > 0) {
            var i = 0;
            while (true) {

                var info: JSONObject = JSONObject()
                info.put("name", data.optJSONObject(i).getString("typeName"))
                // Example: onlineId 7 with entry ids [3, 7, 9] sets position to 1.
                if (onlineId != 0) {
                    if (onlineId == data.optJSONObject(i).getInt("id")) {
                        position = i
                    }
                }
                info.put("id", data.optJSONObject(i).getInt("id"))
                // The same extras id is stored on every entry.
                info.put("templeId", id)

                typeList.add(info)

                if (i + 1 >= count) {
                    break
                } else {
                    i = i + 1
                }

            }

        }

        setTypeList(position)
    }

    fun setTypeList(position: Int) {

        // Removing the old listeners first keeps repeated loads from stacking duplicate tab and
        // page callbacks.
        viewPager.clearOnPageChangeListeners()
        tabLayout.clearOnTabSelectedListeners()
        tabLayout .setTabRippleColor(null);
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.getPosition()) //此方法执行后，会执行ViewPager的addOnPageChangeListener中的方法
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // With this behaviour, only the visible fragment is resumed; the other pages stop at
        // STARTED.
        var newslFragmentPagerAdapter = OnlineTypeAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        viewPager.adapter = newslFragmentPagerAdapter
        newslFragmentPagerAdapter.setData(typeList, "null")

        // With no tab at that index, ?. skips select, and the pager keeps whatever position it can
        // reach.
        tabLayout.getTabAt(position)?.select()
        viewPager.currentItem = position
    }

}
