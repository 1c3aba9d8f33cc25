/*
 * Binds one JSON goods record per row into item_market_list: the product image, the name, the
 * original price drawn with a strikethrough, and openName after a fixed prefix. Only the whole-row
 * view is registered for child clicks.
 */
package com.velvaro.yunshanwu.miaoli.newyear.adapter

import android.graphics.Paint

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class MarketListAdapter(rc: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(rc, R.layout.item_market_list) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {// 设置item 的子 view 的点击监听
        helper.setItemChildClickListener(R.id.layout_item)
    }
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) { // 绑定数据到控件上
        var tvOldPrice = helper.getTextView(R.id.tv_old_price)
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image), model.getString("itemImg"))
        helper.setText(R.id.tv_title, model.getString("goodsName"))

        tvOldPrice.text = model.getString("oriPrice")
        // Assigning flags replaces every paint flag instead of adding one, which is why
        // anti-aliasing has to be switched back on in the next line.
        tvOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG//设置删除线
        tvOldPrice.paint.isAntiAlias = true//抗锯齿
        helper.setText(R.id.tv_type, "加持寺院：" + model.getString("openName"))
    }
}
