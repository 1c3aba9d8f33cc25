/*
 * Builds the daily sign-in strip. Each row shows its 1-based day label, the score with a plus sign
 * and the day field, then takes one of three looks from the object's flags. A signed day wins over
 * today, so isToday is read only when isSign is not 1, and only today's row swaps its label for
 * "今天". Every branch sets all three text colors, so recycled rows never keep another state's
 * colors.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class SignTimeAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(
        recyclerView,
        R.layout.item_sign_time
    ) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.bga_reward)
    }


    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // Position 0 reads "第1天". Setting the label on every bind also undoes any "今天" text a
        // recycled row may carry.
        helper.setText(R.id.tv_day2, "第" + (position + 1) + "天")
        helper.setText(R.id.tv_money, "+" + model.getString("score"))
        helper.setText(R.id.tv_time, model.getString("day"))
        val linearLayout = helper.getView(R.id.bga_reward) as LinearLayout
        val tvDay = helper.getView(R.id.tv_time) as TextView
        val tvMoney = helper.getView(R.id.tv_money) as TextView
        val tvDay2 = helper.getView(R.id.tv_day2) as TextView
        // getInt throws JSONException if isSign is missing or not numeric; any value other than 1
        // counts as not signed.
        if (model.getInt("isSign") == 1) {
            linearLayout.setBackgroundResource(R.drawable.btn_sign_yes)
            //date
            tvDay.setTextColor(Color.parseColor("#F8F2E8"))
            //money
            tvMoney.setTextColor(Color.parseColor("#ffffff"))
            tvDay2.setTextColor(Color.parseColor("#F8F2E8"))
        } else {
            if (model.getInt("isToday") == 1) {
                linearLayout.setBackgroundResource(R.drawable.base_circle_frame_d12820)
                tvDay.setTextColor(Color.parseColor("#999999"))
                //money
                tvMoney.setTextColor(Color.parseColor("#D12820"))
                tvDay2.setTextColor(Color.parseColor("#999999"))
                // Replaces the day-number label set above, but only on today's unsigned row.
                tvDay2.text = "今天"
            } else {
                linearLayout.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_20)
                tvDay.setTextColor(Color.parseColor("#999999"))
                //money
                tvMoney.setTextColor(Color.parseColor("#D12820"))
                tvDay2.setTextColor(Color.parseColor("#999999"))
            }
        }
    }
}
