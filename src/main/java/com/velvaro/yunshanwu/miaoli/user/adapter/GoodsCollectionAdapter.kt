/*
 * Binds collected-goods JSON objects to item_goods_collection rows with image, title, spec and
 * price; only the row root reports child clicks.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class GoodsCollectionAdapter(recyclerView: RecyclerView?):BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_goods_collection) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {

        helper.setItemChildClickListener(R.id.ll_root);
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_goods), model.getString("icon"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_spec,model.getString("spec"))
        // The price string is shown as received after the ￥ sign, with no rounding or formatting;
        // "price" 12.5 shows ￥12.5.
        helper.setText(R.id.tv_price,"￥"+model.getString("price"))

    }
}
