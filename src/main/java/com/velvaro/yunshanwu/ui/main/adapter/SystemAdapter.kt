/*
 * Binds system notices: content, time and title are copied from each JSON object, and the type
 * icon switches between the yidu and weidu drawables according to isRead.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class SystemAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_system) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.bga_reward)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_content,model.getString("content"))
        helper.setText(R.id.tv_time,model.getString("time"))
        helper.setText(R.id.tv_title,model.getString("title"))
        // Only an isRead value of 1 selects yidu; any other number selects weidu, and a missing
        // key throws JSONException.
        if (model.getInt("isRead") == 1){
            helper.getImageView(R.id.iv_type).setImageResource(R.drawable.yidu)
        }else{
            helper.getImageView(R.id.iv_type).setImageResource(R.drawable.weidu)
        }
    }
}
