/*
 * Binds goods-order rows from JSONObjects into item_work_goods_order. Each bind hides tv_handle
 * and tv_detail, then the status field sets the status text, its color and which button reappears.
 * The remaining fields fill the product, price, quantity and shipping-contact views. Four child
 * views are registered for clicks.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

/**
 * 工作台商品订单
 */
class WorkGoodsOrderAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_work_goods_order) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_handle)
        helper.setItemChildClickListener(R.id.tv_detail)
        helper.setItemChildClickListener(R.id.iv_delete)
        helper.setItemChildClickListener(R.id.iv_user)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_time, "下单时间：" + model.getString("time"))
        val status2: TextView = helper.getTextView(R.id.tv_status)
        // Resetting before the branches keeps a recycled row from showing a button left over from
        // its previous status.
        helper.setVisibility(R.id.tv_handle, View.GONE)
        helper.setVisibility(R.id.tv_detail, View.GONE)
        // Status 1 shows tv_handle, while 2 and 3 both show tv_detail and differ only in text and
        // color. Any other value leaves both buttons hidden and the status text unset.
        if (model.getInt("status") == 1) {
            status2.text = "待发货"
            status2.setTextColor(Color.parseColor("#D12820"))
            helper.setVisibility(R.id.tv_handle, View.VISIBLE)
        } else if (model.getInt("status") == 2) {
            status2.text = "已发货"
            helper.setVisibility(R.id.tv_detail, View.VISIBLE)
            status2.setTextColor(Color.parseColor("#D12820"))
        } else if (model.getInt("status") == 3) {
            status2.text = "已完成"
            helper.setVisibility(R.id.tv_detail, View.VISIBLE)
            status2.setTextColor(Color.parseColor("#999999"))
        }
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_goods), model.getString("goodsItemImg"))
        helper.setText(R.id.tv_title, model.getString("goodsName"))
        helper.setText(R.id.tv_price, model.getString("unitPrice"))
        helper.setText(R.id.tv_goods, model.getString("goodsItemName"))
        // Quantity gets an x prefix, so num 2 shows "x2". tv_all_price shows amount as stored, not
        // a total computed from unit price and quantity.
        helper.setText(R.id.tv_num, "x" + model.getString("num"))
        helper.setText(R.id.tv_all_price, model.getString("amount"))
        helper.setText(R.id.tv_user, model.getString("shippingName"))
        helper.setText(R.id.tv_phone, model.getString("shippingMobile"))
        helper.setText(R.id.tv_address, model.getString("address"))
    }
}
