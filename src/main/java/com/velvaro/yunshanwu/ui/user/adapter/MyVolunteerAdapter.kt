/*
 * Binds volunteer-listing rows from JSONObject data: a logo, a name, a temple name and a validity
 * time. Taps on tv_sign_up and iv_see go to the owner's item-child click listener. All fields are
 * read with getString or getInt, so each key must be present.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class MyVolunteerAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_my_volunteer) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_sign_up)
        helper.setItemChildClickListener(R.id.iv_see)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance()
            .loadImage(mContext, helper.getImageView(R.id.iv_image), model.getString("logoImg"))
        helper.setText(R.id.tv_name, model.getString("name"))
        helper.setText(R.id.tv_temple_name, model.getString("templeName"))
        // isLongterm 1 shows a fixed long-term-valid label; otherwise the time is shown with "
        // 00:00:00" removed, so a midnight timestamp shows only its date part and any other time
        // of day is shown unchanged.
        if (model.getInt("isLongterm") == 1) {
            helper.setText(R.id.tv_time, "长期有效")
        } else {
            val time = model.getString("time")
            helper.setText(R.id.tv_time, time.replace(" 00:00:00", ""))
        }
    }
}
