/*
 * Shows temple activity items from JSON objects as a logo with the name as its label, and reports
 * taps on the whole row as item child clicks.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**宫观动态适配器*/
class TempleDynamicAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_temple_dynamic) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.relative_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_logo), model.getString("logoImg"))
        // name fills the tv_label view; no other field of the item is shown.
        helper.setText(R.id.tv_label, model.getString("name"))

    }

}
