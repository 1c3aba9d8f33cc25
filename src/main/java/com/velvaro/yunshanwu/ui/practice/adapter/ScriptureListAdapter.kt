/*
 * Renders JSON book entries into item_scripture_list rows with name, author, reader count and
 * cover, and switches between the ll_add_collection button and the tv_yes view. Delete and add
 * taps go to the adapter's child click listener.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class ScriptureListAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(
    recyclerView,
    R.layout.item_scripture_list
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

        // isFavorites 1 hides the add button and shows tv_yes; any other value does the reverse.
        // Only one of the two is ever visible, so the add tap can fire only for items whose flag
        // is not 1.
        if (model.getInt("isFavorites") == 1){
            helper.setVisibility(R.id.ll_add_collection, View.GONE)
            helper.setVisibility(R.id.tv_yes, View.VISIBLE)
        }else{
            helper.setVisibility(R.id.ll_add_collection, View.VISIBLE)
            helper.setVisibility(R.id.tv_yes, View.GONE)
        }
    }
}
