/*
 * Binds a participant row of a prayer event from a JSONObject into item_prayer_user. It fills the
 * text and image fields, then uses prayerFeedbackStatus to style the status text and to pick which
 * of two feedback actions is visible. Both tv_feedback and tv_see_feedback are registered for
 * child clicks, but after binding only one of them is visible.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class OperatePrayerDetailAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_prayer_user) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_feedback)
        helper.setItemChildClickListener(R.id.tv_see_feedback)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_goods), model.getString("logoImg"))
        helper.setText(R.id.tv_title, model.getString("title"))
        // The enrollment range reads begin, 至, end, with both values shown exactly as stored.
        helper.setText(R.id.tv_time, model.getString("enrollBeginDt") + "至" + model.getString("enrollEndDt"))
        helper.setText(R.id.tv_join_time, model.getString("createDt"))
        helper.setText(R.id.tv_temple, model.getString("templeName"))
        helper.setText(R.id.tv_prayer_name, model.getString("toPrayer"))
        helper.setText(R.id.tv_info, model.getString("content"))
        helper.setText(R.id.tv_price, model.getString("amount"))
        // Status 0 gets the first color, the 待反馈 text and the feedback action. Every other value,
        // not only 1, takes the else branch. Both colors and both visibilities are set on each
        // bind, so a recycled view never keeps the other state's look.
        val prayerFeedbackStatus: Int = model.getInt("prayerFeedbackStatus")
        val status: TextView = helper.getTextView(R.id.tv_status)
        if (prayerFeedbackStatus == 0) {
            status.setTextColor(Color.parseColor("#D12820"))
            helper.setText(R.id.tv_status, "待反馈")
            helper.setVisibility(R.id.tv_feedback, View.VISIBLE)
            helper.setVisibility(R.id.tv_see_feedback, View.GONE)
        } else {
            status.setTextColor(Color.parseColor("#999999"))
            helper.setText(R.id.tv_status, "已反馈")
            helper.setVisibility(R.id.tv_feedback, View.GONE)
            helper.setVisibility(R.id.tv_see_feedback, View.VISIBLE)
        }
    }
}
