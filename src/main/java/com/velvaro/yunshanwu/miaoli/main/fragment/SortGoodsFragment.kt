/*
 * Shows a two-column grid of goods categories parsed from a JSON string held in the fragment
 * arguments, and opens the goods list for a tapped category. newInstance stores that string under
 * sortList. initView reads it back with a non-null assertion, so arguments must hold sortList.
 * Each category's label, value and logoImg become the title, id and logoImg fields that the grid
 * rows use.
 */
package com.velvaro.yunshanwu.miaoli.main.fragment

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.main.act.GoodsListAct
import com.velvaro.yunshanwu.miaoli.main.adapter.SortRightAdapter
import com.velvaro.yunshanwu.pro.ProFragment

import kotlinx.android.synthetic.main.fragment_goods_sort.*

import org.json.JSONArray
import org.json.JSONObject

class SortGoodsFragment : ProFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_sort

    }
    /**
     * This is a member function, so it is called on an existing instance and returns a separate
     * new fragment carrying the string.
     */
    fun newInstance(sortList : String): SortGoodsFragment {
        val bundle = Bundle()
        bundle.putString("sortList", sortList)
        val goodsListFragment = SortGoodsFragment()
        goodsListFragment.arguments = bundle
        return goodsListFragment
    }
    var mAdapterSort: SortRightAdapter? = null

    override fun initView() {
        list = ArrayList()
        // sortList must be read before initAdapter, which parses it.
        sortList = arguments!!.getString("sortList")!!
        initAdapter()
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    //分类内容
    var sortList = ""
    var list = ArrayList<JSONObject>()

    private fun initAdapter(){
        recyclerRight.layoutManager = GridLayoutManager(activity, 2)
        mAdapterSort = SortRightAdapter(recyclerRight)
        recyclerRight.adapter = mAdapterSort!!
        mAdapterSort!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Tapping a cell opens GoodsListAct for that category's id with empty keywords.
                R.id.center_panel -> {
                    val bundle = Bundle()
                    // id was stored as text from value, and getInt converts it, so value must be
                    // numeric text.
                    bundle.putInt("id", mAdapterSort!!.data[position].getInt("id"))
                    bundle.putString("keywords","")
                    onIntent(GoodsListAct::class.java,bundle)
                }
            }
        }
        /**************************分类内容 */
        val goodsSort = JSONArray(sortList)
        val arrayList = ArrayList<JSONObject>()
        val len: Int = goodsSort.length()
        // An empty array leaves the grid empty.
        if (len > 0) {
            for (i in 0 until len) {
                val jsonObject = JSONObject()
                jsonObject.put("title",goodsSort!!.getJSONObject(i).getString("label"))
                jsonObject.put("id",goodsSort!!.getJSONObject(i).getString("value"))
                jsonObject.put("logoImg",goodsSort!!.getJSONObject(i).getString("logoImg"))
                arrayList.add(jsonObject)
            }
        }
        mAdapterSort!!.setData(arrayList)
    }
}
