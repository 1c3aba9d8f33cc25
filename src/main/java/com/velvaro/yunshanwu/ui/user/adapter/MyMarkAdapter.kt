/*
 * Binds rows for the user's own marks from JSONObject data: an avatar, a name and a colored status
 * label. Taps on linear_all go to the owner's item-child click listener.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class MyMarkAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_my_mark) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // head_icon and statusLabel are read with optString, so a missing key gives an empty
        // string, while name and status must be present or getString and getInt throw.
        ImageUtil.getInstance()
            .loadImage(mContext, helper.getImageView(R.id.iv_head_temple), model.optString("head_icon"))
        helper.setText(R.id.tv_name, model.getString("name"))

        val tv_status:TextView = helper.getTextView(R.id.tv_status)
        // Status 1 gets one highlight color, and any other value gets a second color.
        if (model.getInt("status") == 1) {
            tv_status.setTextColor(Color.parseColor("#FFB16D"))
        } else {
            tv_status.setTextColor(Color.parseColor("#999999"))
        }
        tv_status.text = model.optString("statusLabel")
    }
}
