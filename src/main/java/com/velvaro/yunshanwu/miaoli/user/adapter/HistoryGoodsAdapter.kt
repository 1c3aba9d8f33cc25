/*
 * Binds goods rows held as JSONObjects into item_history_goods through the BGA adapter's fillData.
 * Rows are expected in an order where equal "type" values sit next to each other, because a date
 * header is shown only when a row's type differs from the row above it. Each bind also rebuilds
 * the label chips from a comma-separated string. The delete icon is registered for child clicks.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.android.flexbox.FlexboxLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class HistoryGoodsAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_history_goods) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Registering the delete icon sends taps on it to the adapter's item-child click callback
        // instead of only the whole-row click.
        helper.setItemChildClickListener(R.id.iv_delete)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // Every row gets header text for its type: 1 and 2 have their own texts and any other
        // value falls into the last group. getInt throws JSONException if the key is missing or
        // not numeric.
        if (model.getInt("type") == 1) {
            helper.setText(R.id.tv_date, "今天")
        } else if (model.getInt("type") == 2) {
            helper.setText(R.id.tv_date, "昨天")
        } else {
            helper.setText(R.id.tv_date, "更早")
        }
        // The date header is shown only on the first item of each group
        if (position == 0) {
            helper.setVisibility(R.id.tv_date, View.VISIBLE)
        } else {
            // Comparing with the previous entry in mData forms the groups: for types 1, 1, 2 the
            // header shows on rows 0 and 2 and is hidden on row 1. GONE is set explicitly because
            // a recycled holder may still show the header.
            if (mData[position].getInt("type") != mData[position - 1].getInt("type")) {
                helper.setVisibility(R.id.tv_date, View.VISIBLE)
            } else {
                helper.setVisibility(R.id.tv_date, View.GONE)
            }
        }
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_goods), model.getString("icon"))
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_price, "￥" + model.getString("price"))
        val flexboxLayout = helper.getView(R.id.fl_goods) as FlexboxLayout
        // Clearing first stops chips left in a recycled row from piling up next to this row's
        // chips.
        flexboxLayout.removeAllViews()
        if (model.getString("label") != "") {
            val label = model.getString("label")
            // For example "a,b,c,d" splits into four parts, so only a, b and c are inflated, while
            // "a" gives a single chip.
            val split = label.split(",".toRegex()).toTypedArray()
            // At most three labels are shown
            if (split.size > 3) {
                for (i in 0..2) {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_lable, null)
                    val tv_label: TextView = view.findViewById<TextView>(R.id.tv_label)
                    tv_label.setText(split[i])
                    flexboxLayout.addView(view)
                }
            } else {
                for (i in split.indices) {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_lable, null)
                    val tv_label: TextView = view.findViewById<TextView>(R.id.tv_label)
                    tv_label.setText(split[i])
                    flexboxLayout.addView(view)
                }
            }
        }
    }
}
