/*
 * Lists temples from JSON objects, each row showing a logo, the title and the address, with taps
 * on the reply view reported as item child clicks.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**宫观适配器*/
class TempleAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_temple) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_reply)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // Each of logoImg, title and address is read with getString, which throws a JSONException
        // if the key is absent.
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_out), model.getString("logoImg"))
        helper.setText(R.id.text_temple, model.getString("title"))
        helper.setText(R.id.text_address, model.getString("address"))
    }

}
