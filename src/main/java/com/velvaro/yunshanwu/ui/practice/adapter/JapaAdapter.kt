/*
 * Lists JSON entries in item_japa rows with a name and a count, registers iv_delete as the
 * tappable child, and toggles two status views by type.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class JapaAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
    recyclerView,
    R.layout.item_japa
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_delete)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, model.getString("name"))
        helper.setText(R.id.tv_count, model.getString("num"))

        // Type 1 shows ll_yes and any other type hides it. tv_not is set to GONE in both branches,
        // so this binding never shows it.
        if (model.getInt("type") == 1){
            helper.setVisibility(R.id.tv_not, View.GONE)
            helper.setVisibility(R.id.ll_yes, View.VISIBLE)
        }else{
            helper.setVisibility(R.id.tv_not, View.GONE)
            helper.setVisibility(R.id.ll_yes, View.GONE)
        }
    }
}
