/*
 * Binds product rows from JSONObjects into item_procure_goods, showing the icon, the title and the
 * ordered quantity.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

/**
 * 供货商商品
 */
class ProcureGoodsAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_procure_goods) {
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_goods), model.getString("icon"))
        helper.setText(R.id.tv_title, model.getString("title"))
        // num is read with getString, so a numeric value appears in its JSON text form after the
        // 订购数 prefix.
        helper.setText(R.id.tv_desc, "订购数：" + model.getString("num"))
    }

    /**
     * No child views are registered, so this adapter raises no item-child click callbacks.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {}
}
