/*
 * Binds ritual search results. The cover goes to ImageUtil, and title, content and templeName each
 * pass through FindUtil.findSearch with the accent color and the object's keyword. Content first
 * goes through getReplaceStr, which uses countStr's count of '<' as an upper bound on passes and
 * replaces one whole tag with a space on each pass.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.FindUtil
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class SearchRitualAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_search_ritual) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.bga_reward)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_search_cover), model.getString("logoImg"))
        helper.setText(R.id.tv_title, FindUtil.findSearch(Color.parseColor("#AC4B3B"), model.getString("title"), model.getString("keyword")))
        helper.setText(R.id.tv_content,
            FindUtil.findSearch(Color.parseColor("#AC4B3B"), getReplaceStr(model.getString("content")), model.getString("keyword")))
        helper.setText(R.id.tv_temple_name, FindUtil.findSearch(Color.parseColor("#AC4B3B"), model.getString("templeName"), model.getString("keyword")))
        // tv_time is always cleared; no time value is read from the object.
        helper.setText(R.id.tv_time, "")
    }

    //去除标签
    private fun getReplaceStr(content: String): String {
        // countStr returns -1 when there is no '<', so the range 0 until -1 is empty and the text
        // comes back unchanged.
        val count = countStr(content, '<')
        var textResp = content
        for (i in 0 until count) {
            val s = textResp.indexOf("<")
            // If s is -1, indexOf treats the negative start as 0, and the check below skips the
            // pass either way; a '<' with no later '>' is left in place.
            val e = textResp.indexOf(">", s)
            if (s != -1 && e != -1) {
                val ns = textResp.substring(s, e + 1)
                // replace removes every copy of this tag at once, so later passes may find
                // nothing. For "<p>Hi</p>", pass one turns "<p>" into a space and pass two does
                // the same to "</p>", giving " Hi ".
                textResp = textResp.replace(ns, " ")
            }
        }
        return textResp
    }

    fun countStr(str: String, key: Char): Int {
        var count = 0
        val strLength = str.length
        for (i in 0 until strLength) {
            val char = str[i]
            if (char == key) {
                count++
            }
        }
        if(count==0) count = -1
        return count
    }
}
