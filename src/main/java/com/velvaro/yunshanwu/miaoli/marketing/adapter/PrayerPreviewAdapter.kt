/*
 * Binds each upcoming prayer event record to a row and shows its reminder button in one of two
 * states; the delete and remind taps go to the item-child-click listener.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class PrayerPreviewAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_prayer_preview) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tvDelete)
        helper.setItemChildClickListener(R.id.tv_remind)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image), model.getString("logoImg"))
        helper.setText(R.id.tv_name,model.getString("templeName"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_date,model.getString("enrollBeginDt")+"至"+model.getString("enrollEndDt"))
        helper.setText(R.id.tv_num,model.getString("prayerNum"))
        // Text and background are both set on every bind, because a recycled holder would
        // otherwise keep the previous row's state.
        val textView = helper.getTextView(R.id.tv_remind)
        // Only the value 1 counts as a reminder that is set, with grey fill and "已设置提醒"; any other
        // value shows the red "设置提醒" prompt.
        if (model.getInt("isRemind") == 1){
            helper.setText(R.id.tv_remind,"已设置提醒")
            textView.setBackgroundResource(R.drawable.base_circle_cccccc_fill)
        }else{
            helper.setText(R.id.tv_remind,"设置提醒")
            textView.setBackgroundResource(R.drawable.base_circle_d12820_fill)
        }
    }
}
