/*
 * Binds each JSONObject row of the year layout, showing the "title" value followed by 年度. The
 * "status" value sets the colours, and taps on tv_title go to the item-child click listener.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class ListYearAdapter(recyclerView: RecyclerView?) :
  BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_year) {
  
  
  override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
    helper.setItemChildClickListener(R.id.tv_title)
  }
  
  override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
    helper.setText(R.id.tv_title,model.getString("title")+"年度")
    var tv_title = helper.getTextView(R.id.tv_title)
    // Only a status of exactly 1 is highlighted; 0 and any other value, such as 2, get grey text
    // on white.
    if (model.getInt("status") ==1){
      tv_title.setTextColor(Color.parseColor("#000000"))
      tv_title.setBackgroundColor(Color.parseColor("#F2F2F2"))
    }else{
      tv_title.setTextColor(Color.parseColor("#666666"))
      tv_title.setBackgroundColor(Color.parseColor("#ffffff"))
    }
  }
}
