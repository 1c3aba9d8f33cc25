/*
 * Binds each recommended prayer event record to a row and colours its prayer button by whether
 * enrollment is still open at bind time.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils

import org.json.JSONObject

class PrayerRecommendAdapter(recyclerView: RecyclerView?): BGARecyclerViewAdapter<JSONObject>(recyclerView,R.layout.item_prayer_recommend) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Only the delete button is routed to the listener; the tv_prayer button is only styled
        // here.
        helper.setItemChildClickListener(R.id.tvDelete)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image), model.getString("logoImg"))
        helper.setText(R.id.tv_name,model.getString("templeName"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_date,model.getString("enrollBeginDt")+"至"+model.getString("enrollEndDt"))
        helper.setText(R.id.tv_num,model.getString("prayerNum"))
        val textView = helper.getTextView(R.id.tv_prayer)
        // Highlight while enrollment is still open (until the end of the last enrollment day)
        if (TimeUtils.getStringToDate(model.getString("enrollEndDt")+" 23:59:59", "yyyy-MM-dd HH:mm:ss") > (System.currentTimeMillis() / 1000)){
            textView.setBackgroundResource(R.drawable.base_circle_d12820_fill)
        }else{
            // Enrollment has closed, so the button shows the grey fill.
            textView.setBackgroundResource(R.drawable.base_circle_cccccc_fill)
        }
    }

}
