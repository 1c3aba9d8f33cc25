/*
 * Shows each image URL string as one cell of the nested grid that TiwenAdapter builds, loading it
 * into iv_head through ImageUtil; taps on iv_head are registered here and handled by the listener
 * TiwenAdapter attaches.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

class TiwenImgAdapter (recyclerView: RecyclerView): BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_tiwen_img){
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.iv_head)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {

            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head),model)

    }


}
