/*
 * Binds ranking entries to item_finance rows that show name, count and price, and the row's
 * position decides how its rank is drawn: the first three positions get badge and row drawables,
 * and later positions get a plain number and a divider.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class FinanceAdapter(recyclerView: androidx.recyclerview.widget.RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_finance) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {

    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {

        var paiming = helper!!.getTextView(R.id.tv_no)


        var layout_item = helper.getView<LinearLayout>(R.id.layout_item)

        // The text, divider and backgrounds are reset or set on each bind because rows are reused;
        // without the clear, a top-three badge could show a number left over from a lower row.
        paiming.text = ""

        helper!!.setVisibility(R.id.ViewLine,View.GONE)

        when (position) {
            0 -> {
                paiming.setBackgroundResource(R.drawable.data_rank1)
                layout_item.setBackgroundResource(R.drawable.btn_data_rank3)
            }

            1 -> {
                paiming.setBackgroundResource(R.drawable.data_rank2)
                layout_item.setBackgroundResource(R.drawable.btn_data_rank2)
            }
            2 -> {
                paiming.setBackgroundResource(R.drawable.data_rank3)
                layout_item.setBackgroundResource(R.drawable.btn_data_rank1)
            }
            else -> {
                helper!!.setVisibility(R.id.ViewLine,View.VISIBLE)
                // Transparent backgrounds replace any badge or row drawable that a reused
                // top-three row may still carry.
                paiming.setBackgroundColor(Color.parseColor("#00000000"))

                // Positions start at zero, so position 3 shows "4", the first number after the
                // three badges.
                var index = position + 1
                paiming.text = "${index}"

                layout_item.setBackgroundColor(Color.parseColor("#00000000"))

            }
        }

        helper!!.setText(R.id.tv_name, model!!.getString("name"))
        helper!!.setText(R.id.tv_num, model!!.getString("num"))
        helper!!.setText(R.id.tv_price, "￥" + model!!.getString("price"))
    }
}
