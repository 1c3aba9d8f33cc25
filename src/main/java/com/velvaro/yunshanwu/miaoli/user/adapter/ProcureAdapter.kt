/*
 * Binds purchase-order rows from JSONObjects into item_procure. fillData first hides the three
 * action buttons. The status value then picks the status text, its color and at most one button to
 * show again. Ship-time and tracking-number fields are trimmed to their text before the first
 * space.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class ProcureAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_procure) {
    /**
     * Five child views are registered, including three action buttons that fillData may hide.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_delete)
        helper.setItemChildClickListener(R.id.iv_user)
        helper.setItemChildClickListener(R.id.tv_handle)
        helper.setItemChildClickListener(R.id.tv_detail)
        helper.setItemChildClickListener(R.id.tv_voucher)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_procure_num, "采购订单编号：" + model.getString("orderNum"))
        val s: String = model.getString("logisticsHandleDt")
        // split keeps the part before the first space: "A B" shows "A", and a value with no space
        // is shown whole.
        val s2 = s.split(" ".toRegex()).toTypedArray()
        helper.setText(R.id.tv_procure_time, "发货时间：" + s2.get(0))
        helper.setText(R.id.tv_supplier, model.getString("supplierName"))
        helper.setText(R.id.tv_logo, model.getString("logisticsName"))
        val str: String = model.getString("logisticsNum")
        helper.setText(R.id.tv_logo_num, str.split(" ".toRegex()).toTypedArray().get(0))
        // Hiding all three first is needed because views are recycled. Without it, a button from a
        // row with another status would stay visible.
        helper.setVisibility(R.id.tv_handle, View.GONE)
        helper.setVisibility(R.id.tv_detail, View.GONE)
        helper.setVisibility(R.id.tv_voucher, View.GONE)
        val status: Int = model.getInt("status")
        val status2: TextView = helper.getTextView(R.id.tv_status)
        // Status 2 shows tv_handle, 3 shows tv_voucher and 4 shows tv_detail. Any other value
        // leaves all three hidden and does not set the status text.
        if (status == 2) {
            status2.text = "待收货"
            status2.setTextColor(Color.parseColor("#D12820"))
            helper.setVisibility(R.id.tv_handle, View.VISIBLE)
        } else if (status == 3) {
            status2.text = "待加持"
            status2.setTextColor(Color.parseColor("#F29423"))
            helper.setVisibility(R.id.tv_voucher, View.VISIBLE)
        } else if (status == 4) {
            status2.text = "已完成"
            status2.setTextColor(Color.parseColor("#999999"))
            helper.setVisibility(R.id.tv_detail, View.VISIBLE)
        }
    }
}
