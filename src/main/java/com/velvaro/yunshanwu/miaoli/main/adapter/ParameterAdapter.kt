/*
 * Lists title and content pairs as a table, with a divider under every row except the last one.
 * Taps on ll_clcik go to the item-child click listener.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class ParameterAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_parameter) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_clcik)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // The position is compared with mData's size at bind time, so a row's divider reflects the
        // list length as it was when that row was last bound.
        if (position == mData.size - 1) {
            helper.setVisibility(R.id.view_line, View.GONE)
        } else {
            helper.setVisibility(R.id.view_line, View.VISIBLE)
        }
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_content, model.getString("content"))
    }
}
