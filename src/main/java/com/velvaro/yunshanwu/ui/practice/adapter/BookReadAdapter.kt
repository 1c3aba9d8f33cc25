/*
 * Binds JSON records with "title" and "content" keys into item_read rows through the BGA adapter
 * base. The content is rendered as HTML, and the linear_all row container is registered for
 * item-child clicks so the owner's child-click listener receives taps.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.text.Html
import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class BookReadAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_read) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {

        // getString throws when a key is absent, so every model must carry both title and content.
        helper.setText(R.id.tv_title, model.getString("title"))
        Log.e("sam", "fillData: " + model.getString("title"))
        val tv_content = helper.getView(R.id.tv_content) as TextView
        tv_content.setText(Html.fromHtml(model.getString("content")))

    }
}
