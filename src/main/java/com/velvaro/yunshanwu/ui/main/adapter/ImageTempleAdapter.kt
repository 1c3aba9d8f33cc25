/*
 * Binds a list of image path strings into item_image1 rows. Each path is loaded into iv_image
 * through ImageUtil, and iv_image is registered as a child click target so the owner's item-child
 * listener gets the taps.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

class ImageTempleAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_image1) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_image)
    }



    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        // The string goes to ImageUtil as given; MainListAdapter2 passes the paths without the
        // Apps.imgIP prefix.
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_image),model)
    }






}
