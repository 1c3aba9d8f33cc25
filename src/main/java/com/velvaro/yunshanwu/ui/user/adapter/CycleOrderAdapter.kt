/*
 * Binds each order JSON object to an item_work_order row with a status icon, a colored status
 * label, the product image, name, price, quantity and times, plus nested rows built from the
 * order's orderFormList. Status 1 shows the handle button, and every other status shows the again
 * button and, when it exists, the update time. Every visibility is set on each bind because rows
 * are reused and keep the state of the order they showed before.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONArray
import org.json.JSONObject

class CycleOrderAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_work_order) {

    /**
     * Registers these three children for child clicks, so the host can tell the row body, the
     * again button and the handle button apart by view id.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.iv_again)
        helper.setItemChildClickListener(R.id.iv_handle)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val status = model.getInt("status")

        var textView = helper!!.getTextView(R.id.tv_state)
        helper!!.setText(R.id.tv_state, model.getString("statusLabel"))

        // Both buttons and the detail text are hidden first, and each branch below turns on only
        // what its status needs.
        helper.setVisibility(R.id.iv_again, View.GONE)
        helper.setVisibility(R.id.iv_handle, View.GONE)
        helper.setVisibility(R.id.tv_detail, View.GONE)

        if (status == 1) {
            textView.setTextColor(Color.parseColor("#AC4B3B"))
            helper.getImageView(R.id.iv_state).setImageResource(R.drawable.work_todo)
            helper.setVisibility(R.id.tv_updateTime, View.GONE)
            helper.setVisibility(R.id.iv_handle, View.VISIBLE)
            helper.setVisibility(R.id.tv_detail, View.GONE)
        } else {
            textView.setTextColor(Color.parseColor("#6ACF74"))
            helper.getImageView(R.id.iv_state).setImageResource(R.drawable.success_green)
            // org.json gives the text "null" for a JSON null, so both that and an empty string
            // count as no update time and hide the line.
            if (model.getString("updateTime") != "null" && model.getString("updateTime") != "") {
                helper.setVisibility(R.id.tv_updateTime, View.VISIBLE)
            } else {
                helper.setVisibility(R.id.tv_updateTime, View.GONE)
            }
            helper.setVisibility(R.id.iv_handle, View.GONE)
            helper.setVisibility(R.id.iv_again, View.VISIBLE)
            helper.setVisibility(R.id.tv_detail, View.GONE)
        }


        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_img), model.getString("logoImg"))

        helper.setText(R.id.tv_name, model.getString("hint"))
        helper.setText(R.id.tv_tributeName, model.getString("name"))

        helper.setText(R.id.tv_price, "￥" + model.getString("price"))

        helper.setText(R.id.tv_num, "x" + model.getString("num"))


        helper.setText(R.id.tv_createTime, "下单时间：" + model.getString("createTime"))
        helper.setText(R.id.tv_updateTime, "处理时间：" + model.getString("updateTime"))


        // orderFormList is read as text and parsed again, and each entry needs itemName and
        // itemValue or getString throws.
        var jsonArray = JSONArray(model.getString("orderFormList"))
        var formLayout = helper.getView<LinearLayout>(R.id.layout_form)
        // Clears the form rows left from the order this reused row showed before; without it, rows
        // would pile up on each bind.
        formLayout.removeAllViews()

        var len = jsonArray.length()
        if (len > 0) {
            for (i in 0 until len) {
                var name = jsonArray.getJSONObject(i).getString("itemName")
                var value = jsonArray.getJSONObject(i).getString("itemValue")


                var layout: View = LayoutInflater.from(mContext).inflate(R.layout.item_detail_form1, null)

                var formName = layout.findViewById<TextView>(R.id.formName)
                var formUserName = layout.findViewById<TextView>(R.id.formUserName)
                // A label gets a colon only if it has neither an ASCII nor a full-width one, e.g.
                // "Phone" becomes "Phone:" while "电话：" stays as it is.
                if (!name.contains(":") && !name.contains("：")) {
                    name += ":"
                }

                formName.text = name
                formUserName.text = value

                formLayout.addView(layout)
            }
        }

        // The whole info block is hidden when the order has no form entries.
        if(jsonArray.length() == 0){
            helper!!.setVisibility(R.id.layout_info, View.GONE)
        }else{
            helper!!.setVisibility(R.id.layout_info, View.VISIBLE)
        }



    }
}
