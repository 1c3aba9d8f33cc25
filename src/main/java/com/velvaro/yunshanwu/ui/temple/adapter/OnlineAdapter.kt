/*
 * Binds online project rows from JSON objects: logo, title, count, a status badge and up to three
 * tag chips in a FlexboxLayout. The status integer picks the badge background, while the badge
 * text comes from statusLabel. Tag chips are built fresh on each bind by inflating item_lable
 * views. Taps on the whole row are reported as item child clicks.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.android.flexbox.FlexboxLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**线上项目适配器*/
class OnlineAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_online_list) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val image = helper.getImageView(R.id.image_logo)
        //加载图片
        ImageUtil.getInstance().loadImage(mContext, image, model.getString("logoImg"))
        //项目名称
        helper.setText(R.id.textTitle, model.getString("title"))
        //数量
        helper.setText(R.id.text_num, model.getString("num"))
        //项目状态
        val text_status = helper.getTextView(R.id.text_status)
        text_status.setText(model.getString("statusLabel"))
        val status_text = helper.getTextView(R.id.text_status)
        // Only statuses 0 to 3 set a background; any other value leaves whatever background the
        // recycled view last had.
        if (model.getInt("status") == 0) {
            status_text.setBackgroundResource(R.drawable.status_ffb16d)
        } else if (model.getInt("status") == 1) {
            status_text.setBackgroundResource(R.drawable.status_d45641)
        } else if (model.getInt("status") == 2) {
            status_text.setBackgroundResource(R.drawable.status_cccccc)
        } else if (model.getInt("status") == 3) {
            status_text.setBackgroundResource(R.drawable.status_d29f78)
        }


        val flexFirst = helper.getView(R.id.flexFirst) as FlexboxLayout
        //设置标签显示
        flexFirst.removeAllViews()

        //创建对应的标签列表
        val label = model.getString("label")
        if (label != "") {
            // label is a comma-separated string split without trimming, so "a, b" yields " b" with
            // a leading space; an empty label adds no chips.
            val split = label.split(",")
            if(split.size > 3){
                // 超过3个标签时只显示前3个
                var index = 0
                // The loop adds indexes 0, 1 and 2 and stops once index passes 2, so "a,b,c,d,e"
                // shows a, b and c.
                while (true) {
                    //加载对应的标签布局
                    val inflate =
                        LayoutInflater.from(mContext).inflate(R.layout.item_lable, null)
                    val textName = inflate.findViewById<TextView>(R.id.text_search_name)
                    //设置数据
                    textName.setText(split.get(index))

                    //将标签布局添加到FlexBox容器中
                    flexFirst.addView(inflate)
                    index++
                    if (index > 2){
                        break
                    }
                }
            }else {
                for (name in split) {
                    //加载对应的标签布局
                    val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_lable, null)
                    val textName = inflate.findViewById<TextView>(R.id.text_search_name)
                    //设置数据
                    textName.setText(name)

                    //将标签布局添加到FlexBox容器中
                    flexFirst.addView(inflate)
                }
            }
        }
    }

}
