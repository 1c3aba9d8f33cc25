/*
 * Renders a feed of JSON items where each row holds four alternative layouts and exactly one is
 * made visible. The layout is chosen from the row's position, not from any field of the model, so
 * the same item can look different if the list order changes. Child clicks on all four layout
 * containers go to the item child click listener.
 */
package com.velvaro.yunshanwu.ui.temple.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

/**动态适配器*/
class DynamicAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_dynamic) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout1)
        helper.setItemChildClickListener(R.id.itemLayout2)
        helper.setItemChildClickListener(R.id.itemLayout3)
        helper.setItemChildClickListener(R.id.itemLayout4)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // All four are hidden first because view holders are recycled; without this, a row could
        // show two layouts at once.
        helper.setVisibility(R.id.itemLayout1, View.GONE)
        helper.setVisibility(R.id.itemLayout2, View.GONE)
        helper.setVisibility(R.id.itemLayout3, View.GONE)
        helper.setVisibility(R.id.itemLayout4, View.GONE)

        // 按位置循环使用四种布局
        when (position % 7) {
            0 -> {
                //推文
                helper.setVisibility(R.id.itemLayout1, View.VISIBLE)
                helper.setText(R.id.tv_title1, model.getString("name"))
                // An empty logoImg shows the bundled login_logo drawable instead of loading a URL.
                if (model.getString("logoImg") != "") {
                    ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_logo5), model.getString("logoImg"))
                } else {
                    val image_logo5 = helper.getImageView(R.id.image_logo5)
                    image_logo5.setImageResource(R.drawable.login_logo)
                }

                helper.setText(R.id.tv_time, model.getString("time"))
                helper.setText(R.id.tv_comment_num1, model.getString("commentNum"))

            }
            1, 2, 3 -> {
                //文本+图片
                helper.setVisibility(R.id.itemLayout2, View.VISIBLE)
                helper.setText(R.id.tv_title2, model.getString("name"))
                ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_logo6), model.getString("logoImg"))
                helper.setText(R.id.tv_comment_num2, model.getString("commentNum"))
                helper.setText(R.id.tv_zan_num, model.getString("likesNum"))
                helper.setText(R.id.tv_see_num2, model.getString("readNum") + "浏览")
                // isLikes 0 shows the not-liked icon; any other value shows the liked one.
                if (model.getInt("isLikes") == 0) {
                    helper.getImageView(R.id.image_zan_rb).setImageResource(R.drawable.find_zan_not)
                }else{
                    helper.getImageView(R.id.image_zan_rb).setImageResource(R.drawable.find_zan_yes)
                }
            }
            4 -> {
                //文本+视频
                helper.setVisibility(R.id.itemLayout3, View.VISIBLE)
                helper.setText(R.id.tv_title3, model.getString("name"))
                ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.image_logo7), model.getString("logoImg"))
            }
            else -> {
                //活动
                helper.setVisibility(R.id.itemLayout4, View.VISIBLE)
                helper.setText(R.id.tv_title4, model.getString("name"))
            }
        }
    }

}
