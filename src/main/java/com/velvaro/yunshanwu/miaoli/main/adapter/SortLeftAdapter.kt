/*
 * Binds each category JSON object to a row of the left-hand sort list, showing its title and
 * marking the row as selected or not from its status. Taps on the row container go to whatever
 * item-child click listener the host sets on this adapter.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class SortLeftAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_sort_left) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.rl_item)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        var tv_title: TextView = helper.getView(R.id.tv_title)
        var view_line: View = helper.getView(R.id.view_line)

        tv_title.text = model.getString("title")
        var rl_item: RelativeLayout = helper.getView(R.id.rl_item)
        // Status 0 means unselected, so the indicator line is hidden and the title uses normal
        // weight. Any other status, such as 1, shows the line and bolds the title.
        if (model.getInt("status") == 0) {
            view_line.visibility = View.INVISIBLE
            tv_title.typeface = Typeface.DEFAULT
        } else {
            view_line.visibility = View.VISIBLE
            tv_title.typeface = Typeface.DEFAULT_BOLD
        }
    }
}
