/*
 * Binds liked temple-dynamic rows from JSONObject data: a title, a logo, a view count, and the
 * posting temple's name and avatar. Every field is read with getString or getInt, which throw when
 * a key is absent. Taps on itemLayout1 go to the owner's item-child click listener.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.view.text.view.TagTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class LikeTempleDynamicAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_like_dynamic) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout1)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val html:TagTextView =  helper.getView(R.id.url_tv1) as TagTextView
        html.text = model.getString("title")

        // An empty logoImg falls back to the bundled login_logo drawable.
        if (model.getString("logoImg") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_dynamic_logo), model.getString("logoImg"))
        } else {
            helper.getImageView(R.id.iv_dynamic_logo).setImageResource(R.drawable.login_logo)
        }

        helper.setText(R.id.tv_see_num1, model.getString("readNum") + "浏览")
        // A templeId of 0 shows a fixed name label and the login_logo drawable; any other id shows
        // templeName and loads head_icon.
        if (model.getInt("templeId") == 0) {
            helper.setText(R.id.tv_temple_name1, "云善务")
            helper.getImageView(R.id.iv_head_temple).setImageResource(R.drawable.login_logo)
        } else {
            helper.setText(R.id.tv_temple_name1, model.getString("templeName"))
            ImageUtil.getInstance()
                .loadImage(mContext, helper.getImageView(R.id.iv_head_temple), model.getString("head_icon"))
        }
    }
}
