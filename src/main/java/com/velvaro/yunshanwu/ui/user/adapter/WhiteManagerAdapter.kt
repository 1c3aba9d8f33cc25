/*
 * Lists mobile numbers, each with a selection icon whose visibility and image follow the status
 * field; iv_choose clicks are reported as item-child clicks.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class WhiteManagerAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_white_manager) {
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_choose)
    }

    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_title, model.getString("mobile"))
        // Status 0 hides the icon, so it cannot be clicked. Status 1 shows icon_choose_not, and
        // any other value shows icon_choose_yes. Every branch sets visibility because rows are
        // recycled.
        when(model.getInt("status")){
            0->{
                helper.getImageView(R.id.iv_choose).visibility = View.GONE
            }
            1->{
                helper.getImageView(R.id.iv_choose).visibility = View.VISIBLE
                helper.getImageView(R.id.iv_choose).setImageResource(R.drawable.icon_choose_not)
            }
            else->{
                helper.getImageView(R.id.iv_choose).visibility = View.VISIBLE
                helper.getImageView(R.id.iv_choose).setImageResource(R.drawable.icon_choose_yes)
            }
        }
    }
}
