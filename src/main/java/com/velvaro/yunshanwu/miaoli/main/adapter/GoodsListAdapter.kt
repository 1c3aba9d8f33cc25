/*
 * Binds goods records, held as JSONObjects, to item_home_goods rows that show a logo, a title, a
 * sold count and a price. The row layout also holds an XBanner, which this adapter always hides in
 * favour of the goods layout. Taps come through as child clicks on ll_goods.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.stx.xhb.androidx.XBanner
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class GoodsListAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_home_goods) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_goods)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val banner: XBanner =helper.getView(R.id.banner) as XBanner
        val layout: LinearLayout = helper.getView(R.id.ll_goods) as LinearLayout
        // Both visibilities are set on each bind, so a recycled row always ends up with the banner
        // hidden and the goods shown.
        banner.setVisibility(View.GONE)
        layout.setVisibility(View.VISIBLE)
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_goods), (model.getString("logoImg")))
        helper.setText(R.id.tv_title, (model.getString("title")))
        // The sold count sits between two fixed strings; a sellNum of "12" gives 已结缘12件.
        helper.setText(R.id.tv_sale_num, "已结缘" + (model.getString("sellNum")) + "件")
        // The price is shown as received, with no currency sign added here.
        helper.setText(R.id.tv_price, (model.getString("price")))

    }


}
