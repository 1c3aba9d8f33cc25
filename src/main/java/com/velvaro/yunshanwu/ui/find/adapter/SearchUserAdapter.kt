/*
 * Binds user search results from JSON objects to item_search_user rows: avatar, nickname, fan
 * count and a follow button whose label and style follow isInterest. Clicks on the row's attention
 * area and on the follow button reach the host through the library's child-click listener. The
 * button is hidden for entries whose isSelf is true.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class SearchUserAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_search_user) {
    /**
     * 设置item子控件的点击事件
     *
     * @param helper
     * @param viewType
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.fl_message_attention)
        helper.setItemChildClickListener(R.id.item_user_btn)
    }

    /**
     * 填充数据
     *
     * @param helper
     * @param position
     * @param model
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {

        // getString requires headIcon; an empty value shows default_head1 instead of loading a
        // URL.
        if (model.getString("headIcon") == "") {
            helper.getImageView(R.id.iv_item_user_head).setImageResource(R.drawable.default_head1)
        } else {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_item_user_head), model.getString("headIcon"))
        }
        helper.setText(R.id.item_user_name, model.getString("nickName"))
        // fansNum is appended as raw text after a fixed label, with no number formatting.
        helper.setText(R.id.item_user_fans_num, "粉丝" + model.getString("fansNum"))
        val textView = helper.getTextView(R.id.item_user_btn)
        // isInterest 0 shows the unfollowed label and style, and any other value shows the
        // followed one. Text, color and frame are all set in both branches, so recycled rows never
        // mix the two states.
        if (model.getInt("isInterest") == 0) {
            textView.text = "关注"
            textView.setTextColor(Color.parseColor("#d12820"))
            textView.setBackgroundResource(R.drawable.base_circle_frame_d12820)
        } else {
            textView.text = "已关注"
            textView.setTextColor(Color.parseColor("#666666"))
            textView.setBackgroundResource(R.drawable.base_circle_frame_e9e9e9)
        }
        // getBoolean throws if isSelf is missing or not readable as a boolean; otherwise the
        // button is hidden only when it is true.
        if (model.getBoolean("isSelf")) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
        }
    }
}
