/*
 * Binds a list of plain strings to item_search_history rows, writing each string into tvTitle and
 * registering itemLayout as a clickable child so taps reach the adapter's item-child click
 * listener.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R

class SearchHistoryAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_search_history) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        helper.setText(R.id.tvTitle, model)

    }

}
