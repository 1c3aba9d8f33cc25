/*
 * Lists participants from JSON objects with avatar, name, creation time and content, and reports
 * taps on the reply view as item child clicks.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.bumptech.glide.Glide
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**参与人员适配器*/
class JoinUserAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_join_list) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_reply)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        //头像
        if (model.getString("avatar") != "") {
            // An empty avatar string falls back to the bundled info_head drawable, loaded through
            // Glide.
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_head), model.getString("avatar"))
        } else {
            Glide.with(mContext).load(R.drawable.info_head).into(helper.getImageView(R.id.image_head));
        }
        //姓名
        helper.setText(R.id.text_join_name, model.getString("name"))
        //时间
        helper.setText(R.id.text_time, model.getString("createTime"))
        //内容
        if (model.getString("content") == "") {
            // The content view is hidden when the text is empty, but its text is still set
            // afterward, so a recycled row never keeps an earlier item's content.
            helper.setVisibility(R.id.text_content, View.GONE)
        } else {
            helper.setVisibility(R.id.text_content, View.VISIBLE)
        }
        helper.setText(R.id.text_content, model.getString("content"))
    }

}
