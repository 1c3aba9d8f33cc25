/*
 * Binds entries to item_fahui rows with time and title text, and paints the dot and the rounded
 * background by the entry's type: type 1 gets the red-named drawables and any other type gets the
 * theme-named ones.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class FahuiAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_fahui) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper!!.setText(R.id.tv_time,model!!.getString("time"))
        helper!!.setText(R.id.tv_title,model!!.getString("title"))

        var layout = helper.getView<RelativeLayout>(R.id.layout_bg)
        var point = helper.getView<View>(R.id.point)

        // Both branches set both backgrounds, so a reused row never keeps the look of the entry it
        // showed before; a missing or non-numeric type throws.
        if (model.getInt("type") == 1) {
            point.setBackgroundResource(R.drawable.base_point_red)
            layout.setBackgroundResource(R.drawable.base_radius_fill_ac4b3b_10)
        } else {
            point.setBackgroundResource(R.drawable.base_point_theme)
            layout.setBackgroundResource(R.drawable.base_radius_fill_c1985d_10)
        }
    }
}
