package com.velvaro.yunshanwu.miaoli.message.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**
 * Recent one-to-one chats of the message centre. Rows hold nickName, headIcon and phone (the chat id).
 */
class ChatAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_message_chat) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_chat)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // A peer without a nickname is shown by its chat id.
        helper.setText(R.id.tv_chat_name, model.getString("nickName").ifEmpty { model.getString("phone") })
        if (model.getString("headIcon") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_chat_head), model.getString("headIcon"))
        } else {
            helper.getImageView(R.id.iv_chat_head).setImageResource(R.drawable.default_head1)
        }
    }
}
