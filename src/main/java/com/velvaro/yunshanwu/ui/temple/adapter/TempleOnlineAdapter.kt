/*
 * Binds each JSONObject row to item_online, loading its logoImg into the type image and putting
 * its title in the type name. Taps on linear_all are registered as item-child clicks, so whoever
 * owns the adapter handles them through its item-child click listener.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class TempleOnlineAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_online){
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_type_img),model.getString("logoImg"))
        helper.setText(R.id.tv_type_name,model.getString("title"))
    }

}
