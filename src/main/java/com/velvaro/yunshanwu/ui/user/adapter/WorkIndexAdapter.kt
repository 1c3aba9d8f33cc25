/*
 * Binds JSON menu entries to cells with a title and icon, grouped under section headings by
 * "type". A heading shows only on the first entry of each run of equal types, so entries of one
 * type must be adjacent in mData to get a single heading.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

public class WorkIndexAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_work_index) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        if (mData.get(position).getInt("type") == 1) {
            helper.setText(R.id.tb_title, "在线客堂")
        } else if (mData.get(position).getInt("type") == 2) {
            helper.setText(R.id.tb_title, "文创商城")
        }
        // Example: types [1, 1, 2] show headings at positions 0 and 2 only.
        if (position == 0) {
            helper.setVisibility(R.id.tb_title, View.VISIBLE)
        } else {
            if (mData.get(position).getInt("type") != mData.get(position - 1).getInt("type")) {
                helper.setVisibility(R.id.tb_title, View.VISIBLE)
            } else {
                helper.setVisibility(R.id.tb_title, View.GONE)
            }
        }
        // The entry whose id is 29006 gets a fixed label and a bundled drawable instead of its
        // server title and icon.
        if (29006 == model.getInt("id")) {
            helper.setText(R.id.text_work, "财务看板")
            //加载图片
            val image: ImageView = helper.getView(R.id.iv_icon)
            image.setImageResource(R.drawable.kanban)
        } else {
            helper.setText(R.id.text_work, model.getString("title"))
            //加载图片
            val image: ImageView = helper.getView(R.id.iv_icon)
            ImageUtil.getInstance()
                .loadImage(mContext, image, model.getString("icon"))
        }

    }

}
