/*
 * Binds score-record rows with title, time, signed score and running balance; iv_choose clicks are
 * reported as item-child clicks.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class UserScoreAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_score_record) {
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_choose)
    }

    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_time, model.getString("time"))
        // Type 1 gets a "+" prefix and one color; any other type shows the score as given in
        // another color. Both branches set the color because rows are recycled.
        if (model.getInt("type") == 1){
            helper.setText(R.id.tv_score, "+"+model.getString("score"))
            helper.getTextView(R.id.tv_score).setTextColor(Color.parseColor("#d12820"))
        }else{
            helper.setText(R.id.tv_score, model.getString("score"))
            helper.getTextView(R.id.tv_score).setTextColor(Color.parseColor("#000000"))
        }
        // The balance comes from the model's totalScore as given, prefixed with "余额：".
        helper.setText(R.id.tv_total_score, "余额："+model.getString("totalScore"))
    }
}
