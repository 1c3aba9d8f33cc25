/*
 * Fills the sign-in strip laid out by item_sign_time1. Rows get a 1-based day label, a "+score"
 * amount and the day field, then one of three styles chosen by isSign and isToday. Signed days
 * take precedence, so isToday matters only for unsigned rows, and only today's row replaces the
 * day label with "今天". The signed branch matches SignTimeAdapter, while the unsigned branches use
 * their own backgrounds and text colors.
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

class SignTimeAdapter1(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(
        recyclerView,
        R.layout.item_sign_time1
    ) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.bga_reward)
    }


    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // This is reset on every bind so a recycled row that showed "今天" gets its day number back;
        // position 4 reads "第5天".
        helper.setText(R.id.tv_day2, "第" + (position + 1) + "天")
        helper.setText(R.id.tv_money, "+" + model.getString("score"))
        helper.setText(R.id.tv_time, model.getString("day"))
        // These casts assume the ids are a LinearLayout and TextViews in item_sign_time1; a
        // different view type throws ClassCastException.
        val linearLayout = helper.getView(R.id.bga_reward) as LinearLayout
        val tvDay = helper.getView(R.id.tv_time) as TextView
        val tvMoney = helper.getView(R.id.tv_money) as TextView
        val tvDay2 = helper.getView(R.id.tv_day2) as TextView
        if (model.getInt("isSign") == 1) {
            linearLayout.setBackgroundResource(R.drawable.btn_sign_yes)
            //date
            tvDay.setTextColor(Color.parseColor("#F8F2E8"))
            //money
            tvMoney.setTextColor(Color.parseColor("#ffffff"))
            tvDay2.setTextColor(Color.parseColor("#F8F2E8"))
        } else {
            // This is checked only when the day is not signed, so a row with both flags at 1 is
            // drawn as signed.
            if (model.getInt("isToday") == 1) {
                linearLayout.setBackgroundResource(R.drawable.base_circle_frame_d2ad78)
                tvDay.setTextColor(Color.parseColor("#D2AD78"))
                //money
                tvMoney.setTextColor(Color.parseColor("#B28039"))
                tvDay2.setTextColor(Color.parseColor("#D2AD78"))
                tvDay2.text = "今天"
            } else {
                // Other unsigned days land here. Every text view's color is set again, so no
                // earlier state carries over.
                linearLayout.setBackgroundResource(R.drawable.btn_sign_not)
                tvDay.setTextColor(Color.parseColor("#E1CBAB"))
                tvMoney.setTextColor(Color.parseColor("#B28039"))
                tvDay2.setTextColor(Color.parseColor("#E1CBAB"))
            }
        }
    }
}
