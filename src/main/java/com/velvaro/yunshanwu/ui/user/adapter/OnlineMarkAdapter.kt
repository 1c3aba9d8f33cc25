/*
 * Binds online order rows from JSONObject data: temple logo and name, a status label with its
 * color, item name, price, order time, booker and phone. The status value decides which action
 * buttons appear. The five clickable ids are all reported to one item-child click listener, which
 * tells them apart by view id.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class OnlineMarkAdapter(recyclerView: RecyclerView?) :
        BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_online_order) {
    /**
     * Registered views include buttons that fillData may hide, and a hidden view cannot be tapped.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.right_btn_text)
        helper.setItemChildClickListener(R.id.tv_pay)
        helper.setItemChildClickListener(R.id.tv_cancel)
        helper.setItemChildClickListener(R.id.tv_cancel1)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance()
            .loadImage(mContext, helper.getImageView(R.id.iv_logo), model.optString("logoImg"))
        helper.setText(R.id.tv_temple_name, model.getString("templeName"))

        // Rows are recycled, so all four action buttons are hidden first and the status branch
        // re-shows only the ones it needs.
        helper.setVisibility(R.id.right_btn_text, View.GONE);
        helper.setVisibility(R.id.tv_pay, View.GONE);
        helper.setVisibility(R.id.tv_cancel, View.GONE);
        helper.setVisibility(R.id.tv_cancel1, View.GONE);

        val tv_status:TextView = helper.getTextView(R.id.tv_status)
        // Status 0 shows tv_cancel1; status 1 shows tv_pay; any other value shows both
        // right_btn_text and tv_pay. Each case also has its own label color.
        if (model.getInt("status") == 0) {
            tv_status.setTextColor(Color.parseColor("#D2AD78"))
            helper.setVisibility(R.id.tv_cancel1,View.VISIBLE);
        } else if (model.getInt("status") == 1) {
            tv_status.setTextColor(Color.parseColor("#FFB16D"))
            helper.setVisibility(R.id.tv_pay,View.VISIBLE);
        } else {
            tv_status.setTextColor(Color.parseColor("#6ACF74"))
            helper.setVisibility(R.id.right_btn_text,View.VISIBLE);
            helper.setVisibility(R.id.tv_pay,View.VISIBLE);
        }
        // statusLabel and logoImg use optString, which gives an empty string for a missing key;
        // the other fields use getString and throw when a key is absent.
        tv_status.text = model.optString("statusLabel")

        helper.setText(R.id.tv_goods_name, model.getString("name"))
        // The same price is written, with a yuan sign in front, into two separate amount views.
        helper.setText(R.id.tv_goods_amount2, "￥" + model.getString("price"))
        helper.setText(R.id.tv_goods_amount1, "￥" + model.getString("price"))
        helper.setText(R.id.tv_order_time, "下单时间:" + model.getString("time"))
        helper.setText(R.id.tv_user_name, "预约人：" + model.getString("userName"))
        helper.setText(R.id.tv_mobile, "手机号：" + model.getString("mobile"))
    }
}
