/*
 * Binds volunteer-activity JSON records to item_temple_volunteer rows with logo, name, creation
 * time and the put_num count. It then sets a status badge's text and background from the numeric
 * status. Taps on linear_all reach the owner's item-child click listener.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class TempleVolunteerAdapter (recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_temple_volunteer){
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_logo_img), model.getString("logoImg"))
        helper.setText(R.id.tv_name,model.getString("name"))
        helper.setText(R.id.tv_temple_time,model.getString("createDt"))
        helper.setText(R.id.tv_in_num,model.getString("put_num"))
        val textView_status = helper.getTextView(R.id.textView_status)
        // Only statuses 0, 1, 2 and 9 are handled, with no case for 3 to 8. Any unmatched value
        // leaves the badge text and background that a reused row already had.
        when (model.getInt("status")) {
            0 -> {
                textView_status.text = "报名中"
                textView_status.setBackgroundResource(R.drawable.base_radius_fill_f8a275_4)
            }
            1 -> {
                textView_status.text = "进行中"
                textView_status.setBackgroundResource(R.drawable.status_d45641)
            }
            2 -> {
                textView_status.text = "已结束"
                textView_status.setBackgroundResource(R.drawable.status_cccccc)
            }
            9 -> {
                textView_status.text = "已报名"
                textView_status.setBackgroundResource(R.drawable.status_d2ad78)
            }
        }
    }
}
