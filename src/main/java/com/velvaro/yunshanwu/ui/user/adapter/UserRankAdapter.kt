/*
 * Binds ranking rows showing rank, avatar, nickname and score from JSON objects; clicks on the
 * avatar are reported as item-child clicks.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class UserRankAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_user_rank) {
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_rank_head)
    }

    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_rank, model.getString("rank"))
        // An empty headIcon sets the local info_head drawable explicitly, which also replaces any
        // image left from a recycled row. Any other value is loaded through ImageUtil.
        if (model.getString("headIcon") == ""){
            helper.getImageView(R.id.iv_rank_head).setImageResource(R.drawable.info_head)
        }else{
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_rank_head), model.getString("headIcon"))
        }
        helper.setText(R.id.tv_nickname, model.getString("nickName"))
        helper.setText(R.id.tv_score, model.getString("score"))
    }
}
