/*
 * Lists TopicBean topics, each showing "#" plus the topic name and a participant count. ll_talk is
 * registered as a clickable child.
 */
package com.velvaro.yunshanwu.miaoli.release.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.TopicBean

class HuatiAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<TopicBean>(recyclerView, R.layout.item_huati) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_talk)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: TopicBean) {
        helper.setText(R.id.tv_title, "#" + model.topic)
        // For example, useNum 12 is shown as "12人参与".
        helper.setText(R.id.tv_num, "${model.useNum}人参与")

    }
}
