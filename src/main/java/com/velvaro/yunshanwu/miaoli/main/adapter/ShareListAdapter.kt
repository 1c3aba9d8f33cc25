/*
 * Lists share targets with an avatar, nickName and a status icon, and reports taps on ll_clcik
 * through the adapter's item-child click listener.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class ShareListAdapter (recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_share_list) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_clcik)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // Every Apps.imgIP occurrence is stripped from headIcon. An empty result, from an empty
        // field or one holding only the prefix, selects default_head1; otherwise the stripped path
        // goes to the loader. A missing key throws JSONException.
        if (model.getString("headIcon").replace(Apps.imgIP, "") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.ivHead), model.getString("headIcon").replace(Apps.imgIP, ""))
        }else{
            helper.getImageView(R.id.ivHead).setImageResource(R.drawable.default_head1)
        }
        helper.setText(R.id.tv_name, model.getString("nickName"))
        // A status of 1 shows address_yes and any other value shows address_not. Both branches set
        // the drawable, so a recycled row never keeps a stale icon.
        if (model.getInt("status") == 1) {
            helper.getImageView(R.id.iv_status).setImageResource(R.drawable.address_yes)
        } else {
            helper.getImageView(R.id.iv_status).setImageResource(R.drawable.address_not)
        }

    }
}
