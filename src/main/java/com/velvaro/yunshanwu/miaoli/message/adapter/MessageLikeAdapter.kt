/*
 * Binds one JSON like-notification record per row into item_message_like. Each row shows the
 * avatar or a default head, the nickname, a relation label chosen by interestStatus, a time line,
 * an optional quoted text block and an optional image or video thumbnail. BGARecyclerViewAdapter
 * calls setItemChildListener for each holder and fillData on each bind. Because rows are recycled,
 * visibilities are reset before or inside each branch. Every field is read with getString or
 * getInt, which throw JSONException when a key is missing.
 */
package com.velvaro.yunshanwu.miaoli.message.adapter

import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class MessageLikeAdapter(rc: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(rc, R.layout.item_message_like) {
    override fun setItemChildListener(
        helper: BGAViewHolderHelper,
        viewType: Int
    ) { // 设置item 的子 view 的点击监听
        // Clicks on the whole row and on the avatar both go through the adapter's item-child click
        // listener, so the host screen tells them apart by view id.
        helper.setItemChildClickListener(R.id.layout_item)
        helper.setItemChildClickListener(R.id.image_head)
    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: JSONObject
    ) { // 绑定数据到控件上
        // An empty avatar falls back to the bundled default head; without this branch a recycled
        // row would keep the previous user's picture.
        if (model.getString("avatar") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_head), model.getString("avatar"))
        } else {
            helper.getImageView(R.id.image_head).setImageResource(R.drawable.default_head1)
        }
        helper.setText(R.id.tv_name, model.getString("nickName"))
        var interestStatus = model.getInt("interestStatus")//0未关注 1关注 2粉丝 3好友
        val tvRelation = helper.getTextView(R.id.tv_relation)
        // Reset to visible first because status 0 on an earlier bind may have hidden it; a status
        // outside 0..3 keeps whatever text the view already held.
        tvRelation.visibility = View.VISIBLE
        when (interestStatus) {
            0 -> {
                tvRelation.visibility = View.GONE
            }

            1 -> {
                tvRelation.text = "你的关注"
            }

            2 -> {
                tvRelation.text = "你的粉丝"
            }

            3 -> {
                tvRelation.text = "你的好友"
            }
        }
        // The time line is the remark text, one space, then createDt.
        helper.setText(R.id.tv_time, model.getString("remark") + " " + model.getString("createDt"))

        var layoutContent = helper.getView(R.id.layout_content) as LinearLayout
        // A commentId of 0 hides the quoted block; any other id shows it filled with des.
        if (model.getInt("commentId") == 0) {
            layoutContent.visibility = View.GONE
        } else {
            layoutContent.visibility = View.VISIBLE
            helper.setText(R.id.tv_des, model.getString("des"))
        }

        // The play icon is hidden up front and shown again only on the video branch.
        helper.setVisibility(R.id.iv_play ,View.GONE)
        // msgImg takes priority over msgVod; both checks also reject the literal "null", which
        // getString returns for a JSON null value.
        if (model.getString("msgImg") != "" && model.getString("msgImg") != "null") {
            helper.setVisibility(R.id.image, View.VISIBLE)
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image), model.getString("msgImg"))
        } else if (model.getString("msgVod") != ""&&model.getString("msgVod")!="null") {
            helper.setVisibility(R.id.image, View.VISIBLE)
            helper.setVisibility(R.id.iv_play ,View.VISIBLE)
            Log.e("eeee","fillData: "+model.getString("msgVod"))
            // The msgVod value is passed to the same image loader as the thumbnail source, with
            // the play icon shown over it.
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image), model.getString("msgVod"))
        } else {
            helper.setVisibility(R.id.image, View.GONE)
        }

    }
}
