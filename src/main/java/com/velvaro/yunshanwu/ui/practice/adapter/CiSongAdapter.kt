/*
 * Shows JSON entries as tappable titles in item_cisong rows and swaps the title's rounded
 * background drawable by status. The title view itself is the registered click target.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class CiSongAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
    recyclerView,
    R.layout.item_cisong
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_title)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, model.getString("name"))
        val textView = helper.getTextView(R.id.tv_title)
        // Only status 1 gets the ecece3 background; any other value, including 0, falls back to
        // f5f5f5. Setting both cases resets recycled rows.
        if (model.getInt("status") == 1) {
            textView.setBackgroundResource(R.drawable.base_radius_fill_ecece3_6)
        } else {
            textView.setBackgroundResource(R.drawable.base_radius_fill_f5f5f5_6)
        }
    }
}
