/*
 * Fills item_book_type rows from JSON category objects, showing each title and coloring it by
 * status. The linear_all container is registered so that taps on the row reach the adapter's child
 * click listener.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class BookTypeAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
    recyclerView,
    R.layout.item_book_type
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, model.getString("title"))
        val tvTitle = helper.getView(R.id.tv_title) as TextView

        // Status 0 takes the first color and every other value takes the second. Both branches set
        // a color, so a recycled row never keeps the previous item's color.
        if (model.getInt("status") == 0) {
            tvTitle.setTextColor(Color.parseColor("#000000"))
        } else {
            tvTitle.setTextColor(Color.parseColor("#D2AD78"))
        }
    }
}
