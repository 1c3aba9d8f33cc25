/*
 * Shows a row of avatars from plain URL strings. Every occurrence of Apps.imgIP is removed from
 * each string before use. If nothing remains, as with an empty string or one equal to the prefix,
 * the bundled default_head1 is set instead. Rows register no child click listeners.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.utils.ImageUtil

class ShareChooseAdapter (recyclerView: RecyclerView) : BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_choose) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        if (model.replace(Apps.imgIP, "") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.ivHead), model.replace(Apps.imgIP, ""))
        }else{
            helper.getImageView(R.id.ivHead).setImageResource(R.drawable.default_head1)
        }
    }
}
