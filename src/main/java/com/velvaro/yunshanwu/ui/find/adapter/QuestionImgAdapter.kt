/*
 * Shows a list of image URL strings, one per item_question_img row, each loaded by Glide into
 * image_logo.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.bumptech.glide.Glide
import com.velvaro.yunshanwu.R

class QuestionImgAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_question_img) {

    /**
     * 设置item子控件的点击事件
     *
     * @param helper
     * @param viewType
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
    }

    /**
     * 填充数据
     *
     * @param helper
     * @param position
     * @param model
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
        // Glide ties the request to mContext, so the load follows that context's lifecycle; the
        // bga_pp holder drawable appears only when loading fails.
        Glide.with(mContext)
                .load(model)
                .error(R.mipmap.bga_pp_ic_holder_light)
                .into(helper.getImageView(R.id.image_logo) )// error 占位图片
        helper.getImageView(R.id.image_logo).setOnClickListener {

        }
    }
}
