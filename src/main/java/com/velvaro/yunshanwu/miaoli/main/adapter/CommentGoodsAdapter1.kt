/*
 * Binds each goods review, held as a JSONObject, to one item_comment_goods row: the avatar or a
 * default head image, the nickname, the review text, which is hidden when empty, and one to five
 * stars. It covers the same fields as CommentGoodsAdapter but has no photo strip, so nothing in a
 * row responds to clicks.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**
 * Description : 商品评论适配器
 */
class CommentGoodsAdapter1(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_comment_goods) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}
    /**
     * Each visibility is set on every bind because RecyclerView reuses rows, and a reused row
     * would otherwise keep its previous state.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        if((model.getString("avatar")) == "") {
            helper.getImageView(R.id.iv_head).setImageResource(R.drawable.default_head1)
        } else {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head), (model.getString("avatar")))
        }
        helper.setText(R.id.tv_nick_name, (model.getString("nickName")))
        helper.setText(R.id.tv_content, (model.getString("content")))
        // Hiding empty text avoids a blank gap; the VISIBLE branch restores views that a previous
        // row hid.
        if (model.getString("content") == "") {
            helper.setVisibility(R.id.tv_content, View.GONE)
        } else {
            helper.setVisibility(R.id.tv_content, View.VISIBLE)
        }

        // Clearing all five stars first lets each grade branch below switch on only the stars it
        // needs.
        helper.setVisibility(R.id.iv_start1,View.GONE)
        helper.setVisibility(R.id.iv_start2,View.GONE)
        helper.setVisibility(R.id.iv_start3,View.GONE)
        helper.setVisibility(R.id.iv_start4,View.GONE)
        helper.setVisibility(R.id.iv_start5,View.GONE)
        // For a grade of 3, stars 1 to 3 are shown and 4 and 5 stay hidden. Any grade outside 1 to
        // 5 leaves every star hidden.
        if ((model.getInt("grade")) == 1) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
        } else if ((model.getInt("grade")) == 2) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
        } else if ((model.getInt("grade")) == 3) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
            helper.setVisibility(R.id.iv_start3,View.VISIBLE)
        } else if ((model.getInt("grade")) == 4) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
            helper.setVisibility(R.id.iv_start3,View.VISIBLE)
            helper.setVisibility(R.id.iv_start4,View.VISIBLE)
        } else if ((model.getInt("grade")) == 5) {
            helper.setVisibility(R.id.iv_start1,View.VISIBLE)
            helper.setVisibility(R.id.iv_start2,View.VISIBLE)
            helper.setVisibility(R.id.iv_start3,View.VISIBLE)
            helper.setVisibility(R.id.iv_start4,View.VISIBLE)
            helper.setVisibility(R.id.iv_start5,View.VISIBLE)
        }

    }
}
