/*
 * Binds item_statis_order rows from JSON objects, showing time, a display name, title and price;
 * clicks on ll_talk are reported as item-child clicks.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class StatisOrderAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_statis_order) {
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_talk)
    }

    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_create_time, model.getString("time"))
        // meritName is shown unless it is empty or the literal "null", which org.json's getString
        // returns for a JSON null. Otherwise the row falls back to nickName.
        if (model.getString("meritName") != "" && model.getString("meritName") != "null"){
            helper.setText(R.id.tv_nickname, model.getString("meritName"))
        }else{
            helper.setText(R.id.tv_nickname, model.getString("nickName"))
        }
        helper.setText(R.id.tv_title, model.getString("title"))
        helper.setText(R.id.tv_price, model.getString("price"))
    }
}
