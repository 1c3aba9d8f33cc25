/*
 * Binds JSON items into selectable choice cards, each with a logo, name, count, optional price and
 * remaining-stock label, and styles each card by status, stock limit and type. fillData first
 * resets the price colour, the hidden choose container and the card border. It then overrides them
 * case by case, so a recycled row never keeps an earlier item's look. Taps on the minus, plus and
 * whole-card views are reported through the item child click listener. A bind that carries
 * payloads only rewrites the count text.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**选择类型适配器*/
class ChooseTypeAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_choose_type) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_jian)
        helper.setItemChildClickListener(R.id.text_jia)
        helper.setItemChildClickListener(R.id.relative_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val image = helper.getImageView(R.id.image_logo)
        //加载图片
        ImageUtil.getInstance().loadImage(mContext, image, model.getString("logoImg"))
        //项目名称
        helper.setText(R.id.text_name, model.getString("name"))

        //数量
        helper.setText(R.id.text_num, model.getInt("num").toString());

        val textPrice = helper.getTextView(R.id.text_price)
        textPrice.setText("￥" + model.getString("minPrice"))

        // The price is shown only when type is the string "0"; any other value, including "1",
        // hides it.
        val type = model.getString("type")
        if (type == "0") {
            textPrice.setVisibility(View.VISIBLE)
        } else {
            textPrice.setVisibility(View.GONE)
        }

        textPrice.setTextColor(Color.parseColor("#D2AD78"))
        val linear_choose = helper.getView(R.id.linear_choose) as LinearLayout
        val relative_all = helper.getView(R.id.relative_all) as RelativeLayout
        linear_choose.setVisibility(View.GONE)
        relative_all.setBackgroundResource(R.drawable.base_radius_frame_d4d4d4_6)

        // An unlimited item (isLimitNum 0) hides the stock label and gets the highlighted border
        // when status is 1. A limited item shows "余：" plus kcnum, and with kcnum 0 or less it is
        // greyed out whatever its status. For example, isLimitNum 1, kcnum 0 and status 1 give the
        // grey fill and grey price.
        val status = model.getInt("status")
        val isLimitNum = model.getInt("isLimitNum")
        val kcnum = model.getInt("kcnum")
        val tv_kcnum = helper.getTextView(R.id.tv_kcnum)
        if (isLimitNum == 0) {
            //不限量
            tv_kcnum.setVisibility(View.GONE)
            if (status == 1) {
                if (type == "0") {//收费
                    textPrice.setTextColor(Color.parseColor("#ac4b3b"))
                }
                relative_all.setBackgroundResource(R.drawable.base_radius_frame_ac4b3b_6)
            }
        } else {
            tv_kcnum.setText("余：" + kcnum)
            tv_kcnum.setVisibility(View.VISIBLE)

            if (kcnum <= 0) {
                //剩余数量小于等于0，置灰
                relative_all.setBackgroundResource(R.drawable.base_radius_fill_d4d4d4_6)
                textPrice.setTextColor(Color.parseColor("#999999"))
            } else if (status == 1) {
                if (type == "0") {//收费
                    textPrice.setTextColor(Color.parseColor("#ac4b3b"))
                }
                relative_all.setBackgroundResource(R.drawable.base_radius_frame_ac4b3b_6)
            }


        }
    }

    override fun onBindViewHolder(holder: BGARecyclerViewHolder, position: Int, payloads: List<Any>) {
        // An empty payload list means a full rebind through fillData; any payload only refreshes
        // the count from mData, leaving the image and styling untouched.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val helper: BGAViewHolderHelper = holder.viewHolderHelper
            // 刷新数量展示
            helper.setText(R.id.text_num, mData[position].getInt("num").toString());
        }
    }

}
