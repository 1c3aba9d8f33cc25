/*
 * Shows a list of image addresses, one per row, each loaded into iv_image through ImageUtil; a tap
 * on that image is passed to the owner's item-child click listener.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

class ImageAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_image) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_image)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image), model)
    }
}
