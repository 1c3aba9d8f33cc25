/*
 * Binds a recommended-question row from a JSONObject, showing only its title via optString, so a
 * missing title shows as empty text instead of throwing; ll_talk taps reach whatever item child
 * click listener the owner sets.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class TiwenRecommendAdapter (recyclerView: RecyclerView): BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_tiwen_recommend){
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Registers the same view id that TiwenAdapter also registers.
        helper.setItemChildClickListener(R.id.ll_talk)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title,model.optString("title"))
    }


}
