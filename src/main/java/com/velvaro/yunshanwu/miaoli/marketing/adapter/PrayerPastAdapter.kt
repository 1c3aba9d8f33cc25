/*
 * Binds each past prayer event record to an item_prayer_past row, showing the temple, title,
 * enrollment range, participant count and prayer time.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class PrayerPastAdapter(recyclerView: RecyclerView?): BGARecyclerViewAdapter<JSONObject>(recyclerView,R.layout.item_prayer_past) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tvDelete)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image), model.getString("logoImg"))
        helper.setText(R.id.tv_name,model.getString("templeName"))
        helper.setText(R.id.tv_title,model.getString("title"))
        // The enrollment start and end values are joined with "至", e.g. "A至B".
        helper.setText(R.id.tv_date,model.getString("enrollBeginDt")+"至"+model.getString("enrollEndDt"))
        // The participant count is followed by the "人" unit.
        helper.setText(R.id.tv_num,model.getString("prayerNum")+"人")
        // The prayer time is shown after a fixed label prefix.
        helper.setText(R.id.tv_prayer_time,"祈愿时间："+model.getString("prayerDt"))
    }

}
