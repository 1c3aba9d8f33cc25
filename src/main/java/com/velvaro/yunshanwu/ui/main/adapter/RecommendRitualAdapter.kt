/*
 * Binds a recommended-ritual row from a JSON object: picture from "logoImg", plus title and
 * templeName text. iv_item is the child click target.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class RecommendRitualAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_search_recommend_ritual) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_item)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getString throws a JSONException when "logoImg" is missing.
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_pic), model.getString("logoImg"))
        helper.setText(R.id.tv_temple, model?.getString("templeName"))
        helper.setText(R.id.tv_title, model?.getString("title"))
    }
}
