/*
 * Binds a single reply row inside the nested list of AllCommentAdapter, reading the same
 * JSONObject fields as a top-level comment plus replyNickName. When a reply target is present, the
 * content is built as HTML, and both the name and the content are escaped before they are placed
 * into the markup. Taps on the avatar, like area and row, and long presses on the row, go to
 * whatever item-child listeners the parent adapter attaches.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.graphics.Color
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class AllCommentAdapter1(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_all_comment1) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_head)
        helper.setItemChildClickListener(R.id.ll_like)
        helper.setItemChildClickListener(R.id.ll_all)
        helper.setItemChildLongClickListener(R.id.ll_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        //头像
        if (model.getString("head_icon") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head),model.getString("head_icon"))
        } else {
            (helper.getImageView(R.id.iv_head)).setImageResource(R.drawable.info_head)
        }
        val iv_honor =helper.getImageView(R.id.iv_honor)
        // The badge is hidden for an empty string or the literal "null" and shown otherwise. Both
        // branches set visibility because rows are recycled.
        if (model.getString("xunzhang") != "" && model.getString("xunzhang") != "null") {
            iv_honor.setVisibility(View.VISIBLE)
            ImageUtil.getInstance()
                .loadImage(mContext, iv_honor, model.optString("xunzhang"))
        } else {
            iv_honor.setVisibility(View.GONE)
        }
        //姓名
        helper.setText(R.id.tv_name, model.getString("nickName"))
        // A type of "0" selects home_identity_img1; every other value selects home_identity_img.
        if (model.getString("type") == "0") {
            (helper.getImageView(R.id.iv_identity)).setImageResource(R.drawable.home_identity_img1)
        } else {
            (helper.getImageView(R.id.iv_identity)).setImageResource(R.drawable.home_identity_img)
        }
        //内容
        if ((model.getString("replyNickName") == "") || model.getString("replyNickName") == "null") {
            // With no reply target, plain content is shown. Otherwise the escaped nickname and content
            // follow a 回复 prefix, with the name shown in grey.
            helper.setText(R.id.tv_content, model.getString("content"))
        } else {
            //@回复
            helper.setText(
                R.id.tv_content, Html.fromHtml(
                    "回复 <font color='#999999'>"
                            + Html.escapeHtml(model.getString("replyNickName")) + "</font> "
                            + Html.escapeHtml(model.getString("content"))
                )
            )
        }

        //时间
        helper.setText(R.id.tv_time, model.getString("time"))
        //点赞总数
        helper.setText(R.id.tv_num, format(model.getInt("likeNum")))
        // Liked replies use the filled icon with a red #D45641 count, and unliked ones the outline
        // icon with a grey #999999 count. Unlike the parent row, the count stays visible at zero
        // and shows 0.
        if (model.getInt("isLike") == 0) {
            (helper.getImageView(R.id.iv_like)).setImageResource(R.drawable.find_zan_not)
            helper.getTextView(R.id.tv_num).setTextColor(Color.parseColor("#999999"))
        } else {
            (helper.getImageView(R.id.iv_like)).setImageResource(R.drawable.find_zan_yes)
            helper.getTextView(R.id.tv_num).setTextColor(Color.parseColor("#D45641"))
        }


    }

    /**
     * Uses the same rounding as the parent adapter: 999 stays 999, 2350 becomes 2.3k and 25000
     * becomes 2.5w, while values below 1 give 0.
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
