/*
 * Binds Music items into item_cripture_search rows. The cover path goes to ImageUtil, title and
 * artist pass through FindUtil.findSearch with the album field as the term, and the play icon
 * reflects the item's type. Taps on the whole row and on the play button are registered
 * separately, so a listener can tell them apart by view id.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.utils.FindUtil
import com.velvaro.yunshanwu.utils.ImageUtil

class SearchSoundAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<Music>(recyclerView, R.layout.item_cripture_search) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.iv_start_play)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: Music) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_cover_img), model.coverPath)
        helper.setText(R.id.tv_audio_name, FindUtil.findSearch(Color.parseColor("#AC4B3B"), model.title, model.album))
        helper.setText(R.id.tv_audio_writer, FindUtil.findSearch(Color.parseColor("#AC4B3B"), model.artist, model.album))
        // Only type 1 gets the play_start icon; every other value, including 0 and negatives, gets
        // start_gray.
        if (model.type == 1) {
            helper.getImageView(R.id.iv_start_play).setImageResource(R.drawable.play_start)
        } else {
            helper.getImageView(R.id.iv_start_play).setImageResource(R.drawable.start_gray)
        }
    }
}
