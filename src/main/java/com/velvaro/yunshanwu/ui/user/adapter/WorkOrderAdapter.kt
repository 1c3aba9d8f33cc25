/*
 * Binds JSON order records to order cards with the same status, image and text rules as the
 * online-order adapter, then fills a list of form entries under each card. The record's
 * "orderFormList" text is parsed as a JSON array of objects with "itemName" and "itemValue", each
 * turned into an inflated label/value row in the f1 container. The nested list view is shown only
 * when that array has entries.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONArray
import org.json.JSONObject

public class WorkOrderAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_work_order) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.tv_detail)
        helper.setItemChildClickListener(R.id.iv_handle)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val status = model.getInt("status")

        val tvState: TextView = helper.getTextView(R.id.tv_state)

        helper.setText(R.id.tv_state, model.getString("statusLabel"))

        // Status 1 shows the handle button and hides the detail link and processing time; other
        // statuses get the success styling and the detail link.
        if (status == 1) {
            tvState.setTextColor(Color.parseColor("#AC4B3B"))
            helper.getImageView(R.id.iv_state).setImageResource(R.drawable.work_todo)
            helper.setVisibility(R.id.tv_updateTime, View.GONE)
            helper.setVisibility(R.id.iv_handle, View.VISIBLE)
            helper.setVisibility(R.id.tv_detail, View.GONE)
        } else {
            tvState.setTextColor(Color.parseColor("#6ACF74"))
            helper.getImageView(R.id.iv_state).setImageResource(R.drawable.success_green)
            // A JSON null reads back as "null"; both it and "" hide the processing time.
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
        helper.setText(R.id.tv_price, "￥" + model.getString("price"))
        helper.setText(R.id.tv_number, "x" + model.getString("num"))
        helper.setText(R.id.tv_payTime, "下单时间：" + model.getString("createTime"))
        helper.setText(R.id.tv_updateTime, "处理时间：" + model.getString("updateTime"))

        //填充表单
        var orderFormList = model.getString("orderFormList")
        // Throws JSONException if the field is missing or its text is not a JSON array, and the
        // exception propagates out of fillData.
        val formList = JSONArray(orderFormList)

        var f1: LinearLayout = helper.getView(R.id.f1)
        // Rows are recycled, so form rows added on an earlier bind are removed before this
        // record's are added.
        f1.removeAllViews()
        val count = formList.length()

        // The do-while runs its body before testing, so this check keeps an empty array from
        // reading index 0; with count 2 it adds rows for indexes 0 and 1, then temp reaches 2 and
        // it stops.
        if (count != 0) {
            var index = 0
            do {
                var temp = index + 1

                var formName = formList.getJSONObject(index).getString("itemName")
                var formUserName = formList.getJSONObject(index).getString("itemValue")

                var view = LayoutInflater.from(mContext).inflate(R.layout.item_detail_form1, null)

            // A label with neither an ASCII nor a full-width colon gets ":" appended, e.g. "Name"
            // becomes "Name:" while "Name：" stays as is.
            if (!formName.contains(":") && !formName.contains("：")) {
                formName += ":"
            }
                view.findViewById<TextView>(R.id.formName).setText(formName)
                view.findViewById<TextView>(R.id.formUserName).setText(formUserName)

                f1.addView(view)
                index = temp
            } while (temp < count)
        }

        // Uses the same array length as the loop, so the view is visible exactly when at least one
        // form row was added.
        if (formList.length() == 0) {
            helper.setVisibility(R.id.managerRecyclerView, View.GONE)
        } else {
            helper.setVisibility(R.id.managerRecyclerView, View.VISIBLE)
        }
    }

}
