/*
 * Shows each price item as text such as "30元", built from the item's "price" string. A "status" of
 * 0 gets black text on a grey rounded background. Any other status, negative values included, gets
 * red text on a red-outlined background. Taps on the text are passed on as item-child clicks.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import org.json.JSONObject

/**
 * Describe: 价格适配器
 */
class PrayerPriceAdapter : BGARecyclerViewAdapter<JSONObject> {

    constructor(view: RecyclerView) : super(view, R.layout.item_prayer_price)

    override fun fillData(helper: BGAViewHolderHelper,position: Int, model: JSONObject) {
        var text = helper.getTextView(R.id.tv_content2)
        text.text = "${model.getString("price")}元"
        // Both branches set the colour and the background. A recycled row therefore never keeps
        // the previous item's style.
        if (model.getInt("status") == 0) {
            text.setTextColor(Color.parseColor("#000000"))
            text.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
        }else {
            text.setTextColor(Color.parseColor("#D12820"))
            text.setBackgroundResource(R.drawable.base_circle_d12820_tou_fill)
        }
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_content2)
    }
}
