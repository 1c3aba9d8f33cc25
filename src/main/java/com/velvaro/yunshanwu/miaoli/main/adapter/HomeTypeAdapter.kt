/*
 * Renders category tabs from JSON objects and styles each one by its integer "status". A status of
 * 1 shows the underline and bold text at sp_18, while any other value hides the line and uses
 * plain text at sp_16. Taps on ll_clcik go to the item-child click listener, and this adapter only
 * reflects status, never changes it.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class HomeTypeAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_home_type) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_clcik)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val tv_title: TextView = helper.getTextView(R.id.tv_type_name)
        val iv_line = helper.getView(R.id.view_line) as View
        if (model.getInt("status") == 1) {
            iv_line.setVisibility(View.VISIBLE)
            tv_title.setTypeface(Typeface.DEFAULT_BOLD)
            // getDimension returns a pixel value already scaled from the dimen resource, hence
            // COMPLEX_UNIT_PX; passing an sp unit here would scale it twice.
            tv_title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.sp_18)
            )
        } else {
            // Both branches set visibility, typeface and size, so a recycled row never keeps the
            // other tab's styling.
            iv_line.setVisibility(View.GONE)
            tv_title.setTypeface(Typeface.DEFAULT)
            tv_title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.sp_16)
            )
        }
        tv_title.setText(model.getString("title"))
    }
}
