/*
 * Lists level tiers from JSON, one row per level, showing its logo, its title and the score range
 * built as minScore-maxScore. The level number comes from the row position rather than the data,
 * so the list must arrive in level order.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class IntegerRuleAdapter (recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_leavel) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val iv_icon = helper.getImageView(R.id.ivIcon)
        ImageUtil.getInstance().loadImage(mContext, iv_icon, model.getString("logoImg"))
        // Position 0 shows LV.1 and position 4 shows LV.5.
        helper.setText(R.id.tvLavel, "LV." + (position + 1))
        helper.setText(R.id.tvLeavel, model.getString("minScore") + "-" + model.getString("maxScore") )
        helper.setText(R.id.tvTitle, model.getString("title"))
    }

}
