/*
 * Binds followed temples to item_temple_follow rows with a logo, title, address and an ID line
 * prefixed "ID：". Taps on the row body and on tv_go are both reported to the host, which tells
 * them apart by view id.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class FollowTempleAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_temple_follow) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.tv_go)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance()
            .loadImage(mContext, helper!!.getImageView(R.id.iv_img), model!!.getString("logoImg"))


        helper!!.setText(R.id.tv_title, model!!.getString("title"))
        helper!!.setText(R.id.tv_address, model!!.getString("address"))
        // idNum is read with getString, so a numeric ID is shown as its text form, e.g. 1024
        // becomes "ID：1024".
        helper!!.setText(R.id.text_idnum, "ID："+model!!.getString("idNum"))
    }
}
