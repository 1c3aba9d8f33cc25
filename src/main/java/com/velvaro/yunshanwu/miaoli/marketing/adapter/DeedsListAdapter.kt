/*
 * Binds JSON records into item_deeds_list rows: an image plus five text fields, each copied
 * verbatim from the record.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class DeedsListAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_deeds_list) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Only the delete button is routed to the item-child-click listener; taps elsewhere fall
        // to the plain item-click handling.
        helper.setItemChildClickListener(R.id.tvDelete)
    }

    /**
     * Each key must be present, because getString throws JSONException when one is missing;
     * numeric values are shown as their string form.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image),model.getString("logoImg"))
        helper.setText(R.id.tv_honor_level,model.getString("projectType"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_actuator,model.getString("actuator"))
        helper.setText(R.id.tv_donateNum,model.getString("donateNum"))
        helper.setText(R.id.tv_score,model.getString("score"))
    }

}
