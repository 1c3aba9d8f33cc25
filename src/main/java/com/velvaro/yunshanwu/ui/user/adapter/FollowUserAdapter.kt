/*
 * Binds followed users to item_follow_user rows with an avatar, name, signature and a follow-state
 * label. Taps on the row and on the label are reported to the host as child clicks.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class FollowUserAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_follow_user) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.tv_status)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // An empty head_icon falls back to the info_head drawable, so reused rows never show an
        // old avatar.
        if(model!!.getString("head_icon") != ""){
            ImageUtil.getInstance()
                .loadImage(mContext, helper?.getImageView(R.id.iv_head), model!!.getString("head_icon"))
        }else{
            helper!!.getImageView(R.id.iv_head).setImageResource(R.drawable.info_head)
        }


        helper!!.setText(R.id.tv_name, model!!.getString("name"))
        helper!!.setText(R.id.tv_signName, model!!.getString("signName"))

        var textView = helper!!.getTextView(R.id.tv_status)
        // Status 1 reads "互相关注" (mutual follow) and any other status reads "已关注" (following).
        if(model!!.getInt("status") == 1){
            textView.setText("互相关注")
        }else{
            textView.setText("已关注")
        }

    }
}
