/*
 * Binds each option JSON object to a tile with an image, a name and a price prefixed by the yuan
 * sign. Rows with type 0 are styled as selectable specs from their stock and status. Any other
 * type instead shows a favorite icon chosen by isFavorites. Taps on the tile container go to the
 * host's item-child click listener.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class SpecAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_spec) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.rl_item)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_img), model.getString("itemImg"))

        helper.setText(R.id.tv_title, model.getString("name"))
        helper.setText(R.id.tv_price, "￥" + model.getString("price"))

        // Type 0 hides the favorite icon, and the tile's background and text colours then come
        // from stock and selection.
        if (model.getInt("type") == 0) {
            helper.setVisibility(R.id.iv_take, View.GONE)
            var ll_bg: LinearLayout = helper.getView(R.id.rl_item)
            // Stock is checked before status, so zero or negative stocksNum greys the tile out
            // whatever its status. For example, stocksNum 0 with status 1 still shows grey.
            if (model.getInt("stocksNum") <= 0) {
                ll_bg.setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_6)
                helper.setTextColor(R.id.tv_title, Color.parseColor("#CCCCCC"))
                helper.setTextColor(R.id.tv_price, Color.parseColor("#CCCCCC"))
            } else {
                // For an in-stock spec, status 0 gives black text on a light fill, and any other
                // status gives the red framed selected look.
                if (model.getInt("status") == 0) {
                    ll_bg.setBackgroundResource(R.drawable.base_radius_fill_f9f9f9_5)
                    helper.setTextColor(R.id.tv_title, Color.parseColor("#000000"))
                    helper.setTextColor(R.id.tv_price, Color.parseColor("#000000"))
                } else {
                    ll_bg.setBackgroundResource(R.drawable.base_circle_d12820_frame4)
                    helper.setTextColor(R.id.tv_title, Color.parseColor("#D12820"))
                    helper.setTextColor(R.id.tv_price, Color.parseColor("#D12820"))
                }
            }
        } else {
            helper.setVisibility(R.id.iv_take, View.VISIBLE)
            // An isFavorites value of 0 shows the take_no image, and any other value shows
            // take_yes.
            if (model.getInt("isFavorites") == 0) {
                helper.getImageView(R.id.iv_take).setImageResource(R.drawable.take_no)
            } else {
                helper.getImageView(R.id.iv_take).setImageResource(R.drawable.take_yes)
            }
        }
    }
}
