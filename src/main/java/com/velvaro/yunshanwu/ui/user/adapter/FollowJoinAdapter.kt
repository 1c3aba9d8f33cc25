/*
 * Binds join records to item_tempel_join rows with a logo, a title and a status label whose color
 * follows the numeric status. Taps on linear_all reach the host through the child click listener.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class FollowJoinAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_tempel_join) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {

        var logoImg = model!!.getString("logoImg")
        // An empty logoImg clears the image instead of loading one, so a reused row does not keep
        // another record's logo.
        if(logoImg != ""){
            ImageUtil.getInstance()
                .loadImage(mContext, helper!!.getImageView(R.id.iv_img), logoImg)
        }else{
            helper!!.getImageView(R.id.iv_img).setImageDrawable(null)
        }


        helper!!.setText(R.id.tv_title, model!!.getString("title"))
        helper!!.setText(R.id.text_status,model!!.getString("processStatusLabel"))

        var textView = helper!!.getTextView(R.id.text_status)

        // Statuses 0 and 2 get the grey color and status 1 gets the red one; only these three
        // values set a color.
        if(model.getInt("status") == 0){
            textView.setTextColor(Color.parseColor("#999999"))
        }else if(model.getInt("status") == 1){
            textView.setTextColor(Color.parseColor("#AC4B3B"))
        }else if(model.getInt("status") == 2){
            textView.setTextColor(Color.parseColor("#999999"))
        }
    }
}
