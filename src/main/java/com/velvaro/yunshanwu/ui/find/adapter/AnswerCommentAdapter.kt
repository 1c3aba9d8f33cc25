/*
 * Binds answer comments from JSONObject rows, showing the avatar, identity icon, badge, content,
 * time and like state. It has no nested replies and writes nothing back into the model, so each
 * bind only reads its row. Clicks on the avatar, like area and row, and long presses on the row,
 * are reported through the base adapter's item-child listeners.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**
 * 描述　: 回答评论adapter
 */
class AnswerCommentAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_tiwen_comment) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_head)
        helper.setItemChildClickListener(R.id.ll_like)
        helper.setItemChildClickListener(R.id.ll_all)
        helper.setItemChildLongClickListener(R.id.ll_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        //头像
        if (model.getString("head_icon") != "") {
            // An empty head_icon falls back to the default avatar drawable; any other string is
            // passed to ImageUtil as the image source.
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head),model.getString("head_icon"))
        } else {
            (helper.getImageView(R.id.iv_head)).setImageResource(R.drawable.info_head)
        }
        //姓名
        helper.setText(R.id.tv_name, model.getString("nickName"))

        if (model.getString("type") == "0") {
            (helper.getImageView(R.id.iv_identity)).setImageResource(R.drawable.home_identity_img1)
        } else {
            (helper.getImageView(R.id.iv_identity)).setImageResource(R.drawable.home_identity_img)
        }
        val iv_honor =helper.getImageView(R.id.iv_honor)
        // Both "" and the text "null" count as no badge, and each branch sets visibility
        // explicitly because rows are recycled.
        if (model.getString("xunzhang") != "" && model.getString("xunzhang") != "null") {
            iv_honor.setVisibility(View.VISIBLE)
            ImageUtil.getInstance()
                .loadImage(mContext, iv_honor, model.optString("xunzhang"))
        } else {
            iv_honor.setVisibility(View.GONE)
        }
        //内容
        helper.setText(R.id.tv_content, model.getString("content"))
        //时间
        helper.setText(R.id.tv_time, model.getString("time"))
        //第二条不显示底线
        if (position == 1) {
            helper.setVisibility(R.id.view_line, View.GONE)
        } else {
            helper.setVisibility(R.id.view_line, View.VISIBLE)
        }
        //点赞总数
        helper.setText(R.id.tv_num, format(model.getInt("likeNum")))

        // Only the icon reflects isLike here. The count's text colour stays as the layout sets it,
        // and a zero count shows as 0.
        if (model.getInt("isLike") == 0) {
            (helper.getImageView(R.id.iv_like)).setImageResource(R.drawable.find_zan_not)
        } else {
            (helper.getImageView(R.id.iv_like)).setImageResource(R.drawable.find_zan_yes)
        }

    }

    /**
     * Counts from 1000 to 9999 become k with one truncated decimal, so 4780 gives 4.7k. Counts of
     * 10000 and up become w, so 10500 gives 1.0w.
     */
    fun format(num: Int): String {
        return if (1 <= num && num <= 999) {
            num.toString()
        } else if (999 <= num && num <= 9999) {
            val i = num / 1000
            i.toString() + "." + (num - i * 1000) / 100 + "k"
        } else if (num >= 10000) {
            val i = num / 10000
            i.toString() + "." + (num - i * 10000) / 1000 + "w"
        } else {
            "0"
        }
    }
}
