/*
 * Binds book search results to item_search_book rows. The cover goes to ImageUtil, and both name
 * and user_name pass through FindUtil.findSearch with the same accent color and the object's own
 * keyword value before they are shown.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.FindUtil
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class SearchBookAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_search_book) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.bga_reward)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_book_cover), model.getString("logoImg"))
        // The keyword is read from each object rather than held by the adapter, so every row
        // carries its own term; a missing name, user_name or keyword key throws JSONException.
        helper.setText(R.id.text_book_name, FindUtil.findSearch(Color.parseColor("#AC4B3B"), model.getString("name"), model.getString("keyword")))
        helper.setText(R.id.tv_writer, FindUtil.findSearch(Color.parseColor("#AC4B3B"), model.getString("user_name"), model.getString("keyword")))

    }

}
