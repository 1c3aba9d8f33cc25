/*
 * Binds each JSONObject row of the choose-list layout. The "name" field fills the text, and the
 * "status" field picks the look: 0 hides the check image and greys the text, while any other value
 * shows the red_gou check and red text. Taps on linear_all go to the item-child click listener
 * that ListPopupWindow1 sets.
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
 * 弹出样式二级列表
 */
class ListCityAdapter1(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_choose_list) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }


    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.text_name, model.getString("name"))
        val imageView = helper.getImageView(R.id.image_s)
        val text_name = helper.getTextView(R.id.text_name)
        val status = model.getInt("status")
        val lineal_all = helper.getView(R.id.linear_all) as RelativeLayout
        // Set on every bind, so recycled rows always start from the same white background whatever
        // status they showed before.
        lineal_all.setBackgroundColor(Color.parseColor("#ffffff"))
        if (status == 0) {
            imageView.setVisibility(View.GONE)
            text_name.setTextColor(Color.parseColor("#999999"))
        } else {
            imageView.setVisibility(View.VISIBLE)
            imageView.setImageResource(R.drawable.red_gou)
            text_name.setTextColor(Color.parseColor("#d12820"))
        }
        // The red filter is applied in both branches, so it stays on the image even while it is
        // hidden.
        imageView.setColorFilter(Color.parseColor("#d12820"))
        helper.setVisibility(R.id.view_line, View.GONE)

    }

}
