/*
 * Shows each product parameter as a title and content pair read with getString. An object missing
 * either key throws JSONException during binding, and rows register no child click listeners.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class ParaGoodsAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_goods_para) {
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_content, model.getString("content"))
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}
}
