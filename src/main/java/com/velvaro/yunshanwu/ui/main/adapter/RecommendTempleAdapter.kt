/*
 * Binds recommended-temple JSON objects into item_search_recommend_temple rows. Each bind sends
 * the logoImg value to ImageUtil for the cover and copies title and content into two text views,
 * and taps on the bga_reward container are reported as item-child clicks.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class RecommendTempleAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_search_recommend_temple) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.bga_reward)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getString throws JSONException when a key is absent, so every object must carry logoImg,
        // title and content.
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_temple_cover), model.getString("logoImg"))
        helper.setText(R.id.tv_temple_name, model.getString("title"))
        helper.setText(R.id.tv_content, model.getString("content"))
    }
}
