/*
 * Loads the ritual types for the temple whose id the host TempleDetailAct holds, and shows them as
 * tabs over a ViewPager with one page per type. loadInfoAction sends the request. On code 200 it
 * stores the "ad" string and passes the type array to setType. setType builds one name/id/templeId
 * object per type and notes which index matches the activity's onlineId. setTypeList then rewires
 * the tabs and pager and selects that index. The host activity must be a TempleDetailAct, and the
 * refresh view on it reruns the whole load.
 */
package com.velvaro.yunshanwu.ui.temple.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.temple.adapter.OnlineTypeAdapter
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import org.json.JSONArray
import org.json.JSONObject

class OnlineIndexFragment: ProFragment(){

    var ad = ""

    /**
     * Index of the tab to open after a load. It is reset to 0 at the start of each load.
     */
    var position = 0
    var typeList = arrayListOf<JSONObject>()
    override fun initView() {
        // setPadding takes pixels, so this is 80 px of top padding whatever the screen density.
        requireView().findViewById<LinearLayout>(R.id.ll_all).setPadding(0, 80, 0, 0)
    }

    override fun initListener() {
        (requireActivity() as ProAct).iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
        requireView().findViewById<ImageView>(R.id.iv_online_back).setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun initData() {
        loadInfoAction()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    fun loadInfoAction() {
        // This reset makes the first tab the default when no type matches onlineId, instead of
        // keeping an index from an earlier load.
        position = 0
        val params = HttpParams()
        params.put("id", (requireActivity() as TempleDetailAct).id)
        onGetRequestAction(HttpUrls.RITUAL_TYPE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Any other code leaves the current tabs unchanged. A null resObj throws here.
                if (resObj!!.optInt("code") == 200) {
                    val obj = resObj.optJSONObject("data")!!
                    // getString throws JSONException when "ad" is absent, so the tabs are then not
                    // rebuilt.
                    ad = obj.getString("ad")
                    setType(obj.getJSONArray("ritualTypeList"))
                }
            }

            override fun onRequestFinish() {

            }


            override fun onRequestError(resObj: JSONObject?) {}
        })
    }

    fun setType(data: JSONArray) {
        typeList = arrayListOf()
        val len = data.length()
        if (len > 0) {
            for (i in 0 until len) {
                val obj = JSONObject()
                obj.put("name", data.optJSONObject(i).getString("typeName"))
                // An onlineId of 0 means no preselection. For example, if onlineId is 7 and the
                // third entry has id 7, position becomes 2. If several entries match, the last one
                // wins.
                if ((requireActivity() as TempleDetailAct).onlineId != 0 &&
                    (requireActivity() as TempleDetailAct).onlineId == data.optJSONObject(i).getInt("id")
                ) {
                    position = i
                }
                obj.put("id", data.optJSONObject(i).getInt("id"))
                obj.put("templeId", (requireActivity() as TempleDetailAct).id)
                typeList.add(obj)
            }
        }
        // This runs even for an empty array. With no tabs, getTabAt returns null and no tab is
        // selected.
        setTypeList(position)
    }

    fun setTypeList(position: Int) {
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabRippleColor = null
        // Old listeners are cleared first so that repeated loads do not stack duplicate tab and
        // page listeners.
        requireView().findViewById<ViewPager>(R.id.viewPager).clearOnPageChangeListeners()
        requireView().findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        // Swiping the pager moves the tab indicator.
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tabLayout)))
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // 未选中Tab时回调
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // 复选Tab是被回调
            override fun onTabReselected(tab: TabLayout.Tab) {}

            // 选中的Tab被回调
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tapping a tab moves the pager, which keeps both directions in sync.
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
            }
        })

        // Only the visible page is resumed. Off-screen pages stay at a lower lifecycle state.
        val adapter = OnlineTypeAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        adapter.setData(typeList, ad)

        (requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(position))?.select()
        // The pager is set directly as well, because select() on a tab that is already selected
        // does not call onTabSelected.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position

    }

    override fun getLayoutId(): Int = R.layout.fragment_online
}
