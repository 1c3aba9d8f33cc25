/*
 * Binds shared records, held as JSONObjects, to item_goods_share rows that show a head image, a
 * nickname, and an introduce icon switched by status. Taps on ll_merchant reach the host as child
 * clicks.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**
 * Description : 商品首页分享适配器
 */
class GoodsShareAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_goods_share) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_merchant)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // Apps.imgIP is removed from headIcon before the test and the load. A headIcon that is
        // exactly the prefix therefore counts as empty and gets the default image, and any other
        // value loads without that prefix.
        if ((model.getString("headIcon")).replace(Apps.imgIP,"") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head), (model.getString("headIcon")).replace(Apps.imgIP,""))
        } else {
            helper.getImageView(R.id.iv_head).setImageResource(R.drawable.default_head1)
        }
        helper.setText(R.id.tv_nick_name, (model.getString("nickName")))

        // Only status 1 shows the introduce icon; every other value, 0 included, hides it, which
        // also resets recycled rows.
        if ((model.getInt("status")) == 1) {
            helper.setVisibility(R.id.iv_introduce, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.iv_introduce, View.GONE)
        }
    }


}
