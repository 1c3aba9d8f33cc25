/*
 * Binds users to the same item_follow_user layout as FollowUserAdapter, but styles the label as a
 * follow button. Mutual follows get a grey, framed "互相关注", and everyone else gets an
 * accent-colored "+关注" prompt. Taps on the row and on the label reach the host as child clicks.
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

class FollowUserAdapter1(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_follow_user) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.tv_status)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // An empty head_icon shows the info_head drawable instead of loading an image.
        if(model!!.getString("head_icon") != ""){
            ImageUtil.getInstance()
                .loadImage(mContext, helper?.getImageView(R.id.iv_head), model!!.getString("head_icon"))
        }else{
            helper!!.getImageView(R.id.iv_head).setImageResource(R.drawable.info_head)
        }


        helper!!.setText(R.id.tv_name, model!!.getString("name"))
        helper!!.setText(R.id.tv_signName, model!!.getString("signName"))

        var textView = helper!!.getTextView(R.id.tv_status)

        // Text, color and frame are set together in both branches, so a reused label never mixes
        // the two looks.
        if(model!!.getInt("status") == 1){
            textView.setText("互相关注")
            textView.setTextColor(Color.parseColor("#999999"))
            textView.setBackgroundResource(R.drawable.base_circle_frame_999999)
        }else{
            textView.setText("+关注")
            textView.setTextColor(Color.parseColor("#CB938A"))
            textView.setBackgroundResource(R.drawable.base_circle_frame_cb93a8)
        }

    }
}
