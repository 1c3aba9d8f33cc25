/*
 * Renders JSON entries into item_scripture_history rows with name, author, reader count, cover, an
 * optional status badge and a read-state label. Delete and badge taps go to the adapter's child
 * click listener, and each varying view is set in both branches.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class HistoryListAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
    recyclerView,
    R.layout.item_scripture_history
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_delete)
        helper.setItemChildClickListener(R.id.book_status)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_books_name, model.getString("name"))
        helper.setText(R.id.tv_writer, model.getString("user_name"))
        // The num field is read as a string and gets the reader suffix, so "12" shows as 12人阅读.
        // getString throws if a key is missing.
        helper.setText(R.id.tv_reader_num, model.getString("num") + "人阅读")
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_books), model.getString("logoImg"))

        val bookStatus = helper.getImageView(R.id.book_status)

        // The badge shows only for type 1, where status 1 picks book_yes and any other status
        // picks book_not. Other types set it to GONE, so it takes no space.
        if (model.getInt("type") == 1) {
            helper.setVisibility(R.id.book_status, View.VISIBLE)
            if (model.getInt("status") == 1) {
                bookStatus.setImageResource(R.drawable.book_yes)
            } else {
                bookStatus.setImageResource(R.drawable.book_not)
            }
        } else {
            helper.setVisibility(R.id.book_status, View.GONE)
        }

        //阅读状态
        val tvReadStatus = helper.getTextView(R.id.tv_read_status)
        // readBook 0 gets the unread label and color; any nonzero value gets the in-progress label
        // and color.
        if (model.getInt("readBook") == 0) {
            tvReadStatus.text = "未读"
            tvReadStatus.setTextColor(Color.parseColor("#999999"))
        } else {
            tvReadStatus.text = "正在阅读"
            tvReadStatus.setTextColor(Color.parseColor("#ac4b3b"))
        }

    }
}
