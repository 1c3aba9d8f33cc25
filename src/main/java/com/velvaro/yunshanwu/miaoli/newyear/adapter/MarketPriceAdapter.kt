/*
 * Binds one JSON price record per row into item_market_price, setting the price text, a label and
 * either a highlighted or a plain style. A joinType of 1 gets the friend price label. Any other
 * joinType gets an ordinal label built from the row position: getChineseChar is used for the first
 * six rows and plain digits after that. A status of 1 selects the red frame and red text; any
 * other status uses a grey fill.
 */
package com.velvaro.yunshanwu.miaoli.newyear.adapter

import android.graphics.Color
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class MarketPriceAdapter(rc: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(rc, R.layout.item_market_price) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {// 设置item 的子 view 的点击监听
        helper.setItemChildClickListener(R.id.layout_item)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) { // 绑定数据到控件上
        // A price of zero or below shows "-" instead. The amount is read with getString, so it
        // shows the JSON text as given, e.g. 9.9 becomes "￥9.9".
        if (model.getDouble("price") > 0) {
            helper.getTextView(R.id.tv_price).text = "￥" + model.getString("price")
        } else {
            helper.getTextView(R.id.tv_price).text = "-"
        }

        if(model.getInt("joinType")==1){
            helper.getTextView(R.id.tv_tips).text = "好友结缘价"
        }else{
            // position is zero-based, so position 0 gives "第一次结缘价", position 5 gives "第六次结缘价" and
            // position 6 gives "第7次结缘价". The position < 6 guard keeps the argument to
            // getChineseChar within 1..6.
            helper.getTextView(R.id.tv_tips).text = "第${if (position < 6) getChineseChar(position + 1) else (position + 1).toString()}次结缘价"
        }

        // Both branches set the background and both text colours, so a recycled row does not keep
        // the previous row's highlight.
        if (model.getInt("status") == 1) {
            var layout =helper.getView(R.id.layout_item) as LinearLayout
            layout.setBackgroundResource(R.drawable.base_radius_frame_d12820_tou_4)
            helper.getTextView(R.id.tv_tips).setTextColor(Color.parseColor("#D12820"))
            helper.getTextView(R.id.tv_price).setTextColor(Color.parseColor("#D12820"))
        } else {
            var layout =helper.getView(R.id.layout_item) as LinearLayout
            layout.setBackgroundResource(R.drawable.base_radius_fill_f3f3f3_4)
            helper.getTextView(R.id.tv_tips).setTextColor(Color.parseColor("#666666"))
            // On a grey row, the "-" shown for a non-positive price stays grey instead of black.
            if (model.getDouble("price") > 0) {
                helper.getTextView(R.id.tv_price).setTextColor(Color.parseColor("#000000"))
            } else {
                helper.getTextView(R.id.tv_price).setTextColor(Color.parseColor("#666666"))
            }
        }
    }


    /**
     * Only 1 to 6 are mapped and any other number throws IllegalArgumentException, so the adapter
     * calls it only for the first six rows and uses digits after that.
     */
    fun getChineseChar(number: Int): String {
        return when (number) {
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            else -> throw IllegalArgumentException("-")
        }
    }
}
