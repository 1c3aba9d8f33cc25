/*
 * Binds Music beans into the same item_play_list layout as the music list. It registers only the
 * play and start icons for clicks and drives only iv_start_play from the bean.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.utils.ImageUtil

class PlayListAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<Music>(
    recyclerView,
    R.layout.item_play_list
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.root_play_img)
        helper.setItemChildClickListener(R.id.iv_start_play)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: Music) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_cover_img), model.coverPath)
        helper.setText(R.id.tv_audio_name, model.title)
        helper.setText(R.id.tv_audio_writer, model.artist)

        // iv_start_play is made visible on every bind. getType() 1 shows play_start and any other
        // value shows start_gray, so recycled rows never keep an earlier icon.
        helper.setVisibility(R.id.iv_start_play, View.VISIBLE)
        if (model.getType() == 1){
            helper.getImageView(R.id.iv_start_play).setImageResource(R.drawable.play_start)
        }else{
            helper.getImageView(R.id.iv_start_play).setImageResource(R.drawable.start_gray)
        }
    }
}
