/*
 * Binds Music beans to recommended-sound rows: cover, title and artist. The tv_price text is built
 * by passing model.getType() through format, which abbreviates counts of ten thousand or more.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.utils.ImageUtil

class  RecommendSoundAdapter(recyclerView: RecyclerView) :
 BGARecyclerViewAdapter<Music>(recyclerView, R.layout.item_search_recommend_soud) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_item)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: Music) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_pic), model.getCoverPath())
        // The count is shortened by format before it is shown.
        helper.setText(R.id.tv_price, format(model.getType()))
        helper.setText(R.id.tv_title, model.getTitle())
        helper.setText(R.id.tv_name, model.getArtist())
    }

    //format()方法接受一个数量，满万时转换为以万为单位
    fun format(num: Int):String {
        //不满万显示数字本身，如785，显示785
        if (1 <= num && num <= 9999) {
            return num.toString();
        }
        //满万以后，显示以 万 为单位
        //显示两位小数（截断），如12006，显示1.20万
        else if (num >= 10000) {
            // For example, 25870 gives w = 2 and a remainder of 5870.
            val w = num/10000;//取出万的量
            val qian = num - w*10000;//取出不足一万的余数
            // The remainder 5870 gives 5 thousands, and 870 is left.
            val bai = qian/1000;//取出千位
            var  ge = qian - bai*1000;
            // 870 / 100 = 8 hundreds, so the result is "2.58万".
            ge = ge/100;//取出百位
            return "${w}.${bai}${ge}万";
        }
        else { return "0"; }
    }
}
