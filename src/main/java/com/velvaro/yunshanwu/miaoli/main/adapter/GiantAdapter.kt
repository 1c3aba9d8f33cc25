/*
 * Binds ImgResp records to fixed-width item_giant tiles that show an image and a name. The click
 * target is ll_merchant, registered as a child click, so the host gets the tap through the base
 * adapter's child-click listener.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.utils.ImageUtil

/**
 * Description : 主界面热门商家商家适配器
 */
class GiantAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ImgResp>(recyclerView, R.layout.item_giant) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_merchant)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ImgResp) {
        val layout = helper.getView(R.id.ll_merchant) as LinearLayout
        // The cast assumes ll_merchant is the row's root view, since only a direct child of a
        // RecyclerView carries RecyclerView.LayoutParams.
        val layoutParams = layout.layoutParams as RecyclerView.LayoutParams
        // Five items share the screen width minus the horizontal margins
        layoutParams.width = (Apps.pingmuWidth - mContext.getResources().getDimension(R.dimen.qb_px_48).toInt()) / 5
        layout.setLayoutParams(layoutParams)
        // The image URL is passed to ImageUtil as given, and the name fills tv_title.
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_merchant), model.imgurl)
        helper.setText(R.id.tv_title, model.name)
    }


}
