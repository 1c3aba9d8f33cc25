/*
 * Lists report reasons from JSON objects as tv_policy chips and forwards chip clicks through the
 * library's child-click listener. Each chip's text comes from name and its look from status.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class ReportAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_report) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_policy)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val textView = helper.getTextView(R.id.tv_policy)
        textView.text = model.getString("name")
        // Status 0 gets the first text color and the e9e9e9 frame, and any other status gets the
        // second color and the f9d7d8_4 frame. Both are set on every bind, so a recycled chip
        // never keeps the other look.
        if (model.getInt("status") == 0) {
            textView.setTextColor(Color.parseColor("#999999"))
            textView.setBackgroundResource(R.drawable.base_radius_frame_e9e9e9)
        } else {
            textView.setTextColor(Color.parseColor("#d12820"))
            textView.setBackgroundResource(R.drawable.base_radius_frame_f9d7d8_4)
        }
    }
}
