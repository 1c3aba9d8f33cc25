/*
 * Binds Music beans into item_cripture_hot rows with cover, title, artist and a compact count that
 * format builds from the bean's type value. iv_delete is the tappable child.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.utils.ImageUtil

class ScriptureHotAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<Music>(
    recyclerView,
    R.layout.item_cripture_hot
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_delete)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: Music) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_cover), model.coverPath)
        helper.setText(R.id.tv_count, format(model.type))
        helper.setText(R.id.tv_title, model.title)
        helper.setText(R.id.tv_artist, model.artist)
    }

    /**
     * Values 1 to 9999 print as they are, and zero and negatives print "0". Values of 10000 and up
     * print the ten-thousands, then the truncated thousands and hundreds digits: 12345 gives wan
     * 1, qian 2 and bai 3, so "1.23万".
     */
    fun format(num: Int): String {
        if (num in 1..9999) {
            return num.toString()
        } else if (num >= 10000) {
            val wan = num / 10000
            val qian = (num - wan * 10000) / 1000
            val bai = (num - wan * 10000 - qian * 1000) / 100
            return "$wan.$qian${bai}万"
        } else {
            return "0"
        }
    }
}
