/*
 * Binds JSON order records to cards in the item_work_order layout: status styling, product image,
 * name, price, quantity and times. Status 1 shows the handle button and hides the detail link and
 * processing time; any other status does the reverse, showing the processing time only when
 * present. Clicks on the card, detail link and handle button go to the adapter's item-child click
 * listener, and the nested list in the layout is always hidden here.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

public class WorkOnlineAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_work_order) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.tv_detail)
        helper.setItemChildClickListener(R.id.iv_handle)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getInt throws if "status" is missing or not numeric, so every record must carry it.
        val status = model.getInt("status")

        val tvState: TextView = helper.getTextView(R.id.tv_state)

        helper.setText(R.id.tv_state, model.getString("statusLabel"))

        if (status == 1) {
            tvState.setTextColor(Color.parseColor("#AC4B3B"))
            helper.getImageView(R.id.iv_state).setImageResource(R.drawable.work_todo)
            helper.setVisibility(R.id.tv_updateTime, View.GONE)
            helper.setVisibility(R.id.iv_handle, View.VISIBLE)
            helper.setVisibility(R.id.tv_detail, View.GONE)
        } else {
            tvState.setTextColor(Color.parseColor("#6ACF74"))
            helper.getImageView(R.id.iv_state).setImageResource(R.drawable.success_green)
            // A JSON null reads back as "null", so both that text and "" count as no processing
            // time.
            if (model.getString("updateTime") == "null" || model.getString("updateTime") == "") {
                helper.setVisibility(R.id.tv_updateTime, View.GONE)
            } else {
                helper.setVisibility(R.id.tv_updateTime, View.VISIBLE)

            }

            helper.setVisibility(R.id.iv_handle, View.GONE)
            helper.setVisibility(R.id.tv_detail, View.VISIBLE)
        }

        //加载图片
        val image: ImageView = helper.getImageView(R.id.iv_offering)
        ImageUtil.getInstance()
            .loadImage(mContext, image, model.getString("logoImg"))

        helper.setText(R.id.tv_hint, model.getString("hint"))
        helper.setText(R.id.tv_tributeName, model.getString("name"))
        // Values are shown as received with a prefix, e.g. price "12.5" and num "2" give "￥12.5"
        // and "x2".
        helper.setText(R.id.tv_price, "￥" + model.getString("price"))
        helper.setText(R.id.tv_number, "x" + model.getString("num"))
        helper.setText(R.id.tv_payTime, "下单时间：" + model.getString("createTime"))
        helper.setText(R.id.tv_updateTime, "处理时间：" + model.getString("updateTime"))
        helper.setVisibility(R.id.managerRecyclerView, View.GONE)
    }

}
