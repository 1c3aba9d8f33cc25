/*
 * Binds JSONObject rows into item_change_identity, showing each row's title and marking it as
 * chosen or not by its status value. Taps on ll_item are reported as item-child clicks for the
 * owning dialog to handle.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class ChangeIdentityAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(
        recyclerView,
        R.layout.item_change_identity
    ) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_item)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val tvTitle = helper.getTextView(R.id.tv_title)
        tvTitle.text = model.getString("title")
        val ivImg = helper.getImageView(R.id.iv_img)
        // Only status 1 shows black text and the pay_choose icon; any other value, such as 0,
        // shows grey. getInt throws a JSONException if status is missing.
        if (model.getInt("status") == 1) {
            tvTitle.setTextColor(Color.parseColor("#000000"))
            ivImg.setImageResource(R.drawable.pay_choose)
        } else {
            tvTitle.setTextColor(Color.parseColor("#999999"))
            ivImg.setImageResource(R.drawable.address_not_black)
        }
    }
}
