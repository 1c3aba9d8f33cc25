/*
 * Binds a feed of temple posts, where each JSONObject fills the first of four item layouts. Every
 * bind hides all four layouts and then shows only the first, so a reused row never keeps a layout
 * that a previous item showed. The publisher depends on templeId: 0 gives the app's own name and
 * logo, while any other value gives the temple's name and head_icon.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.view.text.view.TagTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**
 * 描述　:发现动态
 */
class FollowTempleDynamicAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_find_dynamic) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout1)
        helper.setItemChildClickListener(R.id.itemLayout2)
        helper.setItemChildClickListener(R.id.itemLayout3)
        helper.setItemChildClickListener(R.id.itemLayout4)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        //先隐藏
        helper.setVisibility(R.id.itemLayout1, View.GONE)
        helper.setVisibility(R.id.itemLayout2, View.GONE)
        helper.setVisibility(R.id.itemLayout3, View.GONE)
        helper.setVisibility(R.id.itemLayout4, View.GONE)
        helper.setVisibility(R.id.itemLayout1, View.VISIBLE)
        helper.setVisibility(R.id.iv_head_new, View.VISIBLE)
        // Only the last row in mData hides the divider.
        if (position == mData.size - 1) {
            helper.setVisibility(R.id.view_line, View.GONE)
        } else {
            helper.setVisibility(R.id.view_line, View.VISIBLE)
        }
        val text_url = helper.getView(R.id.url_tv1) as TagTextView
        text_url.text = model.getString("title")
        // An empty logoImg shows login_logo in the post image slot instead of loading a URL.
        if (model.getString("logoImg") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head1),model.getString("logoImg"))
        } else {
            (helper.getImageView(R.id.iv_head1)).setImageResource(R.drawable.login_logo)
        }
        helper.setText(R.id.tv_see_num1, model.getString("readNum") + "浏览")
        // A templeId of 0 gets the fixed name and logo, and templeName and head_icon are read only
        // for other ids.
        if (model.getInt("templeId") == 0) {
            helper.setText(R.id.tv_temple_name1, "云善务")
            (helper.getImageView(R.id.iv_head_new)).setImageResource(R.drawable.login_logo)
        } else {
            helper.setText(R.id.tv_temple_name1, model.getString("templeName"))
            //头像
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head_new),model.getString("head_icon"))
        }

    }
}
