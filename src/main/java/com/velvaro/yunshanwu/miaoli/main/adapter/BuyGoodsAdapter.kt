/*
 * Binds each purchase record, held as a JSONObject, to one item_buy row: the avatar or a default
 * head image, a masked nickname, the item name, the unit price after a yen sign, and the pay time.
 * Each field is read with getString, so a record missing any of these keys makes org.json throw
 * JSONException while the row is bound.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class BuyGoodsAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_buy) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // An empty avatar string falls back to the bundled default_head1 drawable; any other value
        // goes to ImageUtil to load.
        if((model.getString("avatar")) == "") {
            helper.getImageView(R.id.iv_head).setImageResource(R.drawable.default_head1)
        } else {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_head), (model.getString("avatar")))
        }
        // take(1) also copes with an empty nickname: "Lee" becomes "L*", while "" becomes just
        // "*".
        val nickName: String =(model.getString("nickName"))
        // Mask the nickname: keep only the first character
        val str = nickName.take(1) + "*"
        helper.setText(R.id.tv_nick_name, str)
        helper.setText(R.id.tv_title, (model.getString("goodsItemName")))
        helper.setText(R.id.tv_price, "￥" + (model.getString("unitPrice")))
        helper.setText(R.id.tv_time, (model.getString("payDt")))
    }


}
