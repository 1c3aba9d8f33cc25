/*
 * Shows hot-search labels as a ranked list. Each bind sets the label, hides both rank views, then
 * switches on the row's position: the top three rows get a medal image and the rest get a number,
 * each with a matching background on the row container.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

class SearchHotAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_search_history) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.bga_reward)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        helper.setText(R.id.tv_label, model)
        // Both rank views are hidden first because rows are recycled; without this, a row reused
        // from position 0 at position 5 would show the medal next to the number.
        helper.setVisibility(R.id.iv_rank, View.INVISIBLE)
        helper.setVisibility(R.id.tv_rank, View.INVISIBLE)
        // The cast assumes bga_reward is a LinearLayout in item_search_history; any other view
        // type throws ClassCastException.
        val view: LinearLayout = helper.getView(R.id.bga_reward) as LinearLayout
        // The first three entries get a rank badge, the rest a number
        when (position) {
            0 -> {
                helper.setVisibility(R.id.iv_rank, View.VISIBLE)
                helper.getImageView(R.id.iv_rank).setImageResource(R.drawable.rank1)
                view.setBackgroundResource(R.drawable.btn_search_bg1)
            }
            1 -> {
                helper.setVisibility(R.id.iv_rank, View.VISIBLE)
                helper.getImageView(R.id.iv_rank).setImageResource(R.drawable.rank2)
                view.setBackgroundResource(R.drawable.btn_search_bg1)
            }
            2 -> {
                helper.setVisibility(R.id.iv_rank, View.VISIBLE)
                helper.getImageView(R.id.iv_rank).setImageResource(R.drawable.rank3)
                view.setBackgroundResource(R.drawable.btn_search_bg1)
            }
            else -> {
                helper.setVisibility(R.id.tv_rank, View.VISIBLE)
                // Ranks are 1-based, so position 3 shows "4".
                helper.setText(R.id.tv_rank, (position + 1).toString())
                view.setBackgroundResource(R.drawable.btn_search_bg2)
            }
        }
    }

}
