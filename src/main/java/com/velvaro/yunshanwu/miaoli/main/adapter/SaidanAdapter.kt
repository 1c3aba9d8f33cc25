/*
 * Binds feed posts from JSON: an avatar with a fallback drawable, a name, a compact like count, a
 * like icon chosen by zan_status, an optional media thumbnail and one text line. The media area
 * shows a play marker over the video thumbnail when video is set. Otherwise it shows the imgStr
 * image, and it collapses when both are empty. format turns the raw like count into short text for
 * the label.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class SaidanAdapter (recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_saidan) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_clcik)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val iv_head = helper.getImageView(R.id.iv_head)
        // optString gives an empty string for a missing key, so both a missing and an empty
        // head_icon fall back to the bundled info_head avatar.
        if (model.optString("head_icon") != "") {
            ImageUtil.getInstance().loadImage(mContext, iv_head, model.optString("head_icon"))
        } else {
            iv_head.setImageResource(R.drawable.info_head)
        }
        helper.setText(R.id.tv_name, model.optString("name"))
        val tv_zan_num = helper.getTextView(R.id.tv_zan_num)
        val zan_num = model.getString("zan_num")
        // zan_num arrives as a string, and toInt throws NumberFormatException if it is not an
        // integer.
        tv_zan_num.text = format(zan_num.toInt())

        val iv_zan = helper.getImageView(R.id.iv_zan_status)
        // A zan_status of 0 shows the black icon, and any other value shows the red one.
        if (model.getInt("zan_status") == 0) {
            iv_zan.setImageResource(R.drawable.collection_black1)
        } else {
            iv_zan.setImageResource(R.drawable.collection_red)
        }

        val iv_play = helper.getImageView(R.id.iv_play)
        val iv_image = helper.getImageView(R.id.iv_img)
        val imgStr = model.optString("imgStr")
        val videoUrl = model.getString("video")
        // The literal "null" check covers a JSON null, which getString returns as that text.
        if (videoUrl != "" && videoUrl != "null") {
            iv_play.setVisibility(View.VISIBLE)
            helper.setVisibility(R.id.rl_img, View.VISIBLE)
            // The video URL itself is handed to the image loader as the thumbnail source.
            ImageUtil.getInstance().loadImage(mContext, iv_image, videoUrl)
        } else {
            iv_play.setVisibility(View.GONE)
            if (imgStr.trim() != "") {
                ImageUtil.getInstance().loadImage(mContext, iv_image, imgStr)
                helper.setVisibility(R.id.rl_img, View.VISIBLE)
            } else {
                helper.setVisibility(R.id.rl_img, View.GONE)
            }
        }
        val title = model.getString("title")
        // title takes priority, and content is shown only when title is empty.
        if (title == "") {
            helper.setText(R.id.tv_content, model.getString("content"))
        } else {
            helper.setText(R.id.tv_content, model.getString("title"))
        }
    }

    /**
     * 格式化数字
     */
    fun format(num: Int): String {
        // Counts from 1 to 999 print unchanged, and 999 itself is caught here before the k branch.
        if (1 <= num && num <= 999) {
            return num.toString()
        }
        if (999 <= num && num <= 9999) {
            // This truncates to one decimal: for 1234, wei is 1 and (1234-1000)/100 is 2, giving
            // "1.2k".
            val wei = num / 1000
            return "$wei.${(num - wei * 1000) / 100}k"
        }
        if (num >= 10000) {
            // This uses the same scheme in units of 10000: for 25678, wei is 2 and 5678/1000 is 5,
            // giving "2.5w".
            val wei = num / 10000
            return "$wei.${(num - wei * 10000) / 1000}w"
        }
        // Zero and negative counts end here as "0".
        return "0"
    }
}
