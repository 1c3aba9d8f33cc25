/*
 * Binds topic rows from JSONObjects, showing the title after a # and the participant count from
 * useNum followed by 人参与; taps on the close icon and the subject title reach the base adapter's
 * item-child click listener.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class FindTalkAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_menu_talk) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_close)
        helper.setItemChildClickListener(R.id.tv_subject_title)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, "#" + model.getString("title"))
        helper.setText(R.id.tv_useNum, model.getString("useNum") + "人参与")
    }
}
