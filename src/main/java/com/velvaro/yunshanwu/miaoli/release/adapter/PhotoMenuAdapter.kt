/*
 * Binds album entries held as JSONObjects. Glide loads coverImagePath into iv_photo, name and size
 * become text, and ll_talk is registered as a clickable child.
 */
package com.velvaro.yunshanwu.miaoli.release.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.bumptech.glide.Glide
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class PhotoMenuAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_photo_menu) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_talk)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        Glide.with(mContext).load(model.getString("coverImagePath"))
            .into(helper.getImageView(R.id.iv_photo))
        helper.setText(R.id.tv_title, model.getString("name"))
        // getString turns a numeric size into text. A missing key throws a JSONException.
        helper.setText(R.id.tv_count, model.getString("size"))
    }
}
