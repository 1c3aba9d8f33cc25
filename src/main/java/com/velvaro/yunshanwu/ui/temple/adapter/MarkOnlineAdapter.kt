/*
 * Displays saved online project cards from JSON objects with logo, title and price, reporting taps
 * on the whole card as item child clicks.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**收藏线上项目适配器*/
class MarkOnlineAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_mark_online) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_online_logo), model.getString("logoImg"))

        val textName = helper.getTextView(R.id.tv_title)
        textName.setText(model.getString("title"))

        val price = helper.getTextView(R.id.tv_price)
        // The price is prefixed with the yuan sign and shown as the raw string from the JSON, with
        // no number formatting.
        price.setText("￥" + model.getString("price"))

        val linear_all = helper.getView(R.id.ll_all) as LinearLayout

        // A status of 0 gives the plain filled background; any other status value gives the
        // outlined one.
        if (model.getInt("status") == 0) {
            linear_all.setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
        } else {
            linear_all.setBackgroundResource(R.drawable.base_radius_frame_d2ad78_6)
        }

    }

}
