/*
 * Binds prayer-event rows from JSONObjects into item_operate_prayer, filling image, title,
 * enrollment range, prayer time, temple, participant count and price, and registers tv_detail for
 * child clicks.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class OperatePrayerAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_operate_prayer) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_detail)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_goods), model.getString("logoImg"))
        helper.setText(R.id.tv_title, model.getString("title"))
        // The begin and end strings are joined with 至 between them and shown as stored, with no
        // date parsing.
        helper.setText(R.id.tv_time, model.getString("enrollBeginDt") + "至" + model.getString("enrollEndDt"))
        helper.setText(R.id.tv_prayer_time, model.getString("prayerDt"))
        helper.setText(R.id.tv_temple, model.getString("templeName"))
        helper.setText(R.id.tv_people, model.getString("prayerNum"))
        // Amount is read as a number only for this test. A zero such as "0.00" is shown as "0",
        // while any other amount keeps its original string form, e.g. "12.50".
        if (model.getDouble("amount") == 0.0) {
            helper.setText(R.id.tv_price, 0.toString() + "")
        } else {
            helper.setText(R.id.tv_price, model.getString("amount"))
        }
    }
}
