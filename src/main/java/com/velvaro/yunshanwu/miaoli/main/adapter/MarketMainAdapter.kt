/*
 * Labels each row with an ordinal taken from its position, so row 0 reads as item 1. The JSON
 * content is never read, and no child views get click listeners.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class MarketMainAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_market_main) {
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_num,"第"+(position+1)+"个")
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}
}
