/*
 * Shows a list of image path strings, one per row, loading each through ImageUtil.loadImage1.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

/**许愿图片适配器*/
class GrantImageAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_grant_image) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // The same image view that displays the picture is the registered click target, so tapping
        // the picture itself raises the item child click.
        helper.setItemChildClickListener(R.id.image_del)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        val image = helper.getImageView(R.id.image_del)
        ImageUtil.getInstance().loadImage1(mContext, image, model)
    }

}
