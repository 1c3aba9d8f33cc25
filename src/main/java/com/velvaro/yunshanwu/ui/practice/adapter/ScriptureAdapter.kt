/*
 * Shows book covers from JSON objects: each item_scripture row only loads the logoImg value into
 * iv_books, and that cover is the registered click target.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class ScriptureAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
    recyclerView,
    R.layout.item_scripture
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_books)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getString throws a JSONException when logoImg is absent, so every item must carry that
        // key.
        ImageUtil.getInstance()
            .loadImage(mContext, helper.getImageView(R.id.iv_books), model.getString("logoImg"))
    }
}
