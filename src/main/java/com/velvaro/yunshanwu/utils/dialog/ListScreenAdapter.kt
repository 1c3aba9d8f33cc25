/*
 * Binds each JSONObject to one list row. The row shows the object's templeName and is coloured by
 * its status, and the row's text view is registered for item-child clicks.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class ListScreenAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_dialog_list) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_tem_temple)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getString and getInt throw JSONException when a key is missing, so each model needs both
        // templeName and status.
        helper.setText(R.id.tv_tem_temple,model.getString("templeName"))
        val textView = helper.getTextView(R.id.tv_tem_temple)

        // Only status 0 is shown in grey; any other value, such as 1 or -1, is shown in the gold
        // colour.
        if (model.getInt("status") == 0){
            textView.setTextColor(Color.parseColor("#666666"))
        }else{
            textView.setTextColor(Color.parseColor("#D2AD78"))
        }
    }
}
