/*
 * Lists popular temples from JSON objects, each with a logo, a title and a short description from
 * des, and reports taps on the whole row as item child clicks.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class TempleHotAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_temple_hot) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // An empty logoImg is not replaced by a placeholder here; it is passed to ImageUtil as is.
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_logo1), model.getString("logoImg"))
        helper.setText(R.id.text_temple, model.getString("title"))
        helper.setText(R.id.tv_des, model.getString("des"))
    }

}
