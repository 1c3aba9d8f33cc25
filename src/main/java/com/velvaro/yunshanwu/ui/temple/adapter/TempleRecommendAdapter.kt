/*
 * Binds temple JSON records to item_temple_recommend rows: logo, title, the number text, and a
 * status label whose background follows the numeric status. Up to three comma-separated tags go
 * into a FlexboxLayout. Taps on linear_all reach the owner's item-child click listener.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.android.flexbox.FlexboxLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class TempleRecommendAdapter (recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_temple_recommend){
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_temple_logo),model.getString("logoImg"))
        helper.setText(R.id.tv_temple_name,model.getString("title"))
        helper.setText(R.id.tv_join_person,model.getString("number"))
        helper.setText(R.id.tv_temple_type,model.getString("statusLabel"))
        val tv_temple_type:TextView = helper.getTextView(R.id.tv_temple_type)
        // Status 0 to 3 each pick a background; any other value sets none, so a reused row keeps
        // the background it had before.
        if(model.getInt("status")==0){
            tv_temple_type.setBackgroundResource(R.drawable.status_ffb16d)
        }else if(model.getInt("status")==1){
            tv_temple_type.setBackgroundResource(R.drawable.status_d45641)
        }else if(model.getInt("status")==2){
            tv_temple_type.setBackgroundResource(R.drawable.status_cccccc)
        }else if(model.getInt("status")==3){
            tv_temple_type.setBackgroundResource(R.drawable.status_d29f78)
        }
        val guiqil_view: FlexboxLayout = helper.getView(R.id.guiqil_view) as FlexboxLayout
        // Rows are recycled, so tag views from the previous item are cleared first; otherwise tags
        // would pile up across binds.
        guiqil_view.removeAllViews()
        if(model.getString("label") != ""){
            val labels =model.getString("label")
            val list_label = labels.split(",")
            // The label is cut to its first three entries: "a,b,c,d" shows a, b and c, while "a,b"
            // shows both; an empty label adds no tags.
            if(list_label.size>3){
                for (i in 0..2) {
                    // Each tag is inflated with no parent, so the root layout attributes of
                    // item_lable are dropped and the FlexboxLayout gives the tag default layout
                    // params on addView.
                    val child = LayoutInflater.from(mContext).inflate(com.velvaro.yunshanwu.R.layout.item_lable, null)
                    child.findViewById<TextView>(com.velvaro.yunshanwu.R.id.text_search_name).text = list_label[i]
                    guiqil_view.addView(child)
                }
            }else{
                for (item in list_label) {
                    val child = LayoutInflater.from(mContext).inflate(R.layout.item_lable, null)
                    child.findViewById<TextView>(R.id.text_search_name).text = item
                    guiqil_view.addView(child)
                }
            }
        }
    }

}
