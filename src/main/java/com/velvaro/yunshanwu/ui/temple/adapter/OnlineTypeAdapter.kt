package com.velvaro.yunshanwu.ui.temple.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velvaro.yunshanwu.ui.temple.OnlineFragment

import org.json.JSONObject

/**
 * One OnlineFragment page per ritual type. Rows hold name (tab title), id (ritual type) and templeId; ad is the
 * JSON text of the type list's ad, or "null" for none.
 */
class OnlineTypeAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    private var typeList: List<JSONObject> = ArrayList()
    private var ad = "null"

    fun setData(typeList: List<JSONObject>, ad: String) {
        this.typeList = typeList
        this.ad = ad
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment =
        OnlineFragment.newInstance(typeList[position].getInt("templeId"), typeList[position].getInt("id"), ad)

    override fun getCount(): Int = typeList.size

    override fun getPageTitle(position: Int): CharSequence = typeList[position].getString("name")
}
