/*
 * Fills item_scripture_recommend_list rows from JSON books with name, author, reader count and
 * cover. The add button always stays visible, and only its icon changes with the isFavorites flag.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class ScriptureRecommendListAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
    recyclerView,
    R.layout.item_scripture_recommend_list
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_delete)
        helper.setItemChildClickListener(R.id.ll_add_collection)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_books_name, model.getString("name"))
        helper.setText(R.id.tv_writer, model.getString("user_name"))
        helper.setText(R.id.tv_reader_num, model.getString("num") + "人阅读")
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_books), model.getString("logoImg"))

        val addCollect = helper.getImageView(R.id.iv_add_collection)

        // isFavorites 1 shows add_book_gray and any other value shows add_book. The
        // ll_add_collection click stays registered either way, so taps still reach the listener
        // for items already flagged.
        if (model.getInt("isFavorites") == 1){
            addCollect.setImageResource(R.drawable.add_book_gray)
        }else{
            addCollect.setImageResource(R.drawable.add_book)
        }


    }
}
