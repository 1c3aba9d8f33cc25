/*
 * Binds each JSONObject row of the choose-city layout: "name" fills the text, and "status" picks
 * between a hidden image with grey text on white and a visible image with black text on a light
 * grey background. Taps on linear_all go to the adapter's item-child click listener.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

/**
 * 弹出样式一级名称
 */
class ListProAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_choose_city) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }


    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.text_name,model.getString("name"))
        val imageView = helper.getView<View>(R.id.image_s)
        val text_name = helper.getTextView(R.id.text_name)
        val status = model.getInt("status")
        val lineal_all = helper.getView<View>(R.id.linear_all) as RelativeLayout
        // Only status 0 counts as unselected here; any other value, such as 2, gets the selected
        // look. Both branches set the background, so recycled rows never keep an old one.
        if (status == 0){
            imageView.visibility = View.GONE
            text_name.setTextColor(Color.parseColor("#999999"))
            lineal_all.setBackgroundColor(Color.parseColor("#ffffff"))
        }else{
            imageView.visibility = View.VISIBLE
            text_name.setTextColor(Color.parseColor("#000000"))
            lineal_all.setBackgroundColor(Color.parseColor("#F3F3F3"))
        }
    }

}
