package com.velvaro.yunshanwu.ui.user.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class UserRankAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_user_rank) {
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(2131362561)
    }

    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(2131364195, model.getString("rank"))
        // Only an empty headIcon gets the bundled default head. A JSON null arrives as the text
        // "null" and goes to the image loader. A missing key throws.
        if (model.getString("headIcon") == ""){
            helper.getImageView(2131362561).setImageResource(R.drawable.info_head)
        }else{
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(2131362561), model.getString("headIcon"))
        }
        helper.setText(2131364121, model.getString("nickName"))
        helper.setText(2131364217, model.getString("score"))
    }
}
