/*
 * Binds a list of image path strings into photo items. An empty string is the add-image slot, and
 * it gets no delete button. Child clicks on iv_delete and ll_talk are registered through the BGA
 * helper, so the host's item-child click listener receives them.
 */
package com.velvaro.yunshanwu.miaoli.release.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.bumptech.glide.Glide
import com.velvaro.yunshanwu.R

class ChoosePhotoAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_choose_photo) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_delete)
        helper.setItemChildClickListener(R.id.ll_talk)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        // An empty entry is the "add image" placeholder
        if (model == "") {
            helper.setVisibility(R.id.iv_delete, View.GONE)
            helper.getImageView(R.id.iv_photo).setImageResource(R.drawable.add_image)
        } else {
            helper.setVisibility(R.id.iv_delete, View.VISIBLE)
            // Any non-empty string is handed to Glide unchanged as the image source, and the
            // delete button is shown for it.
            Glide.with(mContext).load(model).into(helper.getImageView(R.id.iv_photo))
        }
    }
}
