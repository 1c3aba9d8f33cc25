/*
 * Binds history posts to item_history_dynamic rows grouped under day headers by their type field.
 * Each row shows the title, cover, read count and publisher, and a templeId of 0 marks the app's
 * own posts, which use a fixed name and logo. Headers and dividers come from comparing a row's
 * type with its neighbours in mData, so rows of one type must sit next to each other for each
 * group to get one header.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.view.text.view.TagTextView
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class HistoryDynamicAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_history_dynamic) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout1)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {



        // The divider is shown again on each bind because it may have been hidden for the item
        // this reused row showed before.
        helper!!.setVisibility(R.id.itemLayout1,View.VISIBLE)
        helper!!.setVisibility(R.id.iv_head,View.VISIBLE)
        helper!!.setVisibility(R.id.view_line,View.VISIBLE)

        helper.getView<TagTextView>(R.id.url_tv1).text = model!!.getString("title")

        if(model!!.getString("logoImg") != ""){
            ImageUtil.getInstance()
                .loadImage(mContext, helper.getImageView(R.id.iv_img), model.getString("logoImg"))
        }else{
            helper.getImageView(R.id.iv_img).setImageResource(R.drawable.login_logo)
        }

        helper!!.setText(R.id.tv_see_num1,model.getString("readNum") + "浏览")


        if(model.getInt("templeId") == 0){
            //说明是云善务
            helper!!.setText(R.id.tv_temple_name1,"云善务")
            helper!!.getImageView(R.id.iv_head).setImageResource(R.drawable.login_logo)
        }else{
            //说明是寺庙
            helper!!.setText(R.id.tv_temple_name1,model.getString("templeName"))
            //设置头像
            ImageUtil.getInstance()
                .loadImage(mContext, helper.getImageView(R.id.iv_head), model.getString("head_icon"))
        }


        // Type 1 is labelled today, type 2 yesterday, and any other value earlier.
        if(model.getInt("type") == 1){
            helper.setText(R.id.tv_time,"今天")
        }else if(model.getInt("type") == 2){
            helper.setText(R.id.tv_time,"昨天")
        }else{
            helper.setText(R.id.tv_time,"更早")
        }

        // The header shows only on the first row of a run of equal type, e.g. types [1, 1, 2] show
        // "今天" at position 0 and "昨天" at position 2, and hide it at position 1.
        if(position == 0){
            helper.setVisibility(R.id.tv_time,View.VISIBLE)
        }else{
            if(mData.get(position).getInt("type") != mData.get(position - 1).getInt("type")){
                helper.setVisibility(R.id.tv_time,View.VISIBLE)
            }else{
                helper.setVisibility(R.id.tv_time,View.GONE)
            }
        }


        // The divider is hidden on the last row of each group and on the final row, so with types
        // [1, 1, 2] only position 0 keeps it.
        if(mData.size > position + 1){
            if(mData.get(position).getInt("type") != mData.get(position + 1).getInt("type")){
                helper.setVisibility(R.id.view_line,View.GONE)
            }
        }else{
            if(mData.size - 1 == position){
                helper.setVisibility(R.id.view_line,View.GONE)
            }
        }




    }
}
