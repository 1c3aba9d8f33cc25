/*
 * Binds JSON records into item_deeds_help_time rows, showing an image, title, executor, score and
 * creation time.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class DeedsTimeAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_deeds_help_time) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Taps on the enroll button go to the item-child-click listener, which the caller uses to
        // tell which row was tapped.
        helper.setItemChildClickListener(R.id.tvEnroll)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image),model.getString("logoImg"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_executor,model.getString("actuator"))
        helper.setText(R.id.tv_score,model.getString("score"))
        helper.setText(R.id.tv_time,model.getString("createDt"))
    }
}
