/*
 * Binds JSONObject rows into the item_choose_list layout for a RecyclerView, showing each row's
 * "templeName". The "status" value switches both the check image and the text colour. Taps on
 * linear_all are reported as item-child clicks to the adapter's child-click listener.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class ListAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_choose_list) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getString and getInt throw JSONException if the key is missing.
        helper.setText(R.id.tv_msg, model.getString("templeName"))
        val img: ImageView = helper.getImageView(R.id.img1)
        // Status 0 hides the image and uses black text; any other value shows it with red text.
        // Both branches set both properties, so recycled rows carry no stale state.
        if (model.getInt("status") == 0) {
            img.visibility = View.GONE
            helper.setTextColor(R.id.tv_msg, Color.parseColor("#000000"))
        } else {
            img.visibility = View.VISIBLE
            helper.setTextColor(R.id.tv_msg, Color.parseColor("#d12820"))
        }
    }
}
