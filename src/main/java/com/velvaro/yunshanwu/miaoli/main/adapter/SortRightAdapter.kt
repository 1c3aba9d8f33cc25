/*
 * Binds each top-level category to a titled block that holds its own three-column grid of
 * subcategories. Each bind builds a new SortRightAdapter1 on the nested list, gives it a click
 * handler, and fills it with the row's children reshaped into title, id and logoImg objects.
 * Tapping a subcategory sends its id to GoodsListAct through the hosting ProAct's onIntent, so the
 * adapter's context must be a ProAct.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.main.act.GoodsListAct
import com.velvaro.yunshanwu.pro.ProAct
import org.json.JSONArray
import org.json.JSONObject

class SortRightAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_sort_right) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {

    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, model.getString("title"))
        var rv_list: RecyclerView = helper.getView(R.id.rv_list)

        rv_list.layoutManager = GridLayoutManager(mContext, 3)
        var mAdapter = SortRightAdapter1(rv_list)
        rv_list.adapter = mAdapter

        // In this lambda, position is the index of the tapped cell in the nested grid, not the
        // index of the outer row.
        mAdapter.setOnItemChildClickListener { parent: ViewGroup, childView: View, position: Int ->
            when (childView.id) {
                R.id.rl_item -> {
                    var bundle = Bundle()
                    // The id was stored as a string when the list was built below, and getInt
                    // parses it back to an int.
                    bundle.putInt("id", mAdapter.data.get(position).getInt("id"))
                    bundle.putString("keywords", "")
                    (mContext as ProAct).onIntent(GoodsListAct::class.java, bundle)
                }
            }
        }

        // Here position is the outer row again, so this reads the same object as model.
        var jsonArray: JSONArray = mData[position].getJSONArray("children")
        var dataList: MutableList<JSONObject> = ArrayList()
        var num = jsonArray.length()
        // This guard stops the do-while from reading index 0 of an empty array. A category with no
        // children gets an empty grid.
        if (num > 0) {
            var i = 0
            do {
                var json = JSONObject()
                // Each child's label becomes title and its value becomes id, the keys that
                // SortRightAdapter1 and the click handler read.
                json.put("title", jsonArray.getJSONObject(i).getString("label"))
                json.put("id", jsonArray.getJSONObject(i).getString("value"))
                json.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
                dataList.add(json)
                i++
            } while(i < num)
        }
        mAdapter.setData(dataList)
    }
}
