/*
 * Binds each JSON prayer record to an item_prayer_record row, filling the temple logo and text
 * fields from fixed keys and showing the feedback link only when the record has a feedback status.
 * Clicks on three child views are registered so that an item-child listener set on this adapter
 * receives them.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class PrayerRecordAdapter(recyclerView: RecyclerView?): BGARecyclerViewAdapter<JSONObject>(recyclerView,
    R.layout.item_prayer_record
) {
    /**
     * Only these three child ids are reported to the adapter's item-child click listener. Taps
     * elsewhere in the row do not reach it.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_complain)
        helper.setItemChildClickListener(R.id.tv_poster)
        helper.setItemChildClickListener(R.id.tv_see_feedback)
    }

    /**
     * getString and getInt throw JSONException when a key is absent, so every record must carry
     * all of these keys.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_switch_temple), model.getString("logoImg"))
        helper.setText(R.id.tv_temple_title, model.getString("templeName"))
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_amount, model.getString("amount"))
        helper.setText(R.id.tv_time, model.getString("createDt"))
        helper.setText(R.id.tv_to_prayer, model.getString("toPrayer"))
        helper.setText(R.id.tv_content, model.getString("content"))

        // A status of 0 hides both the divider and the see-feedback link. Any other value, for
        // example 1, shows both. Both branches set visibility explicitly because recycled rows
        // keep their previous state.
        if (model.getInt("prayerFeedbackStatus") == 0) {    //未回复
            helper.setVisibility(R.id.view_line, View.GONE)
            helper.setVisibility(R.id.tv_see_feedback, View.GONE)
        } else {
            helper.setVisibility(R.id.view_line, View.VISIBLE)
            helper.setVisibility(R.id.tv_see_feedback, View.VISIBLE)
        }
    }
}
