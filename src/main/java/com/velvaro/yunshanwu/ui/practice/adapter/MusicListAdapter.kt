/*
 * Binds Music beans into item_play_list rows with cover, title and artist, plus two icons driven
 * by the bean's flags. Taps on the row, the collection icon and the play icon are all registered,
 * so the owner's child click listener tells them apart by view id.
 */
package com.velvaro.yunshanwu.ui.practice.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.utils.ImageUtil

class MusicListAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<Music>(
    recyclerView,
    R.layout.item_play_list
) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
        helper.setItemChildClickListener(R.id.iv_start_play)
        helper.setItemChildClickListener(R.id.root_play_img)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: Music) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_cover_img), model.coverPath)
        helper.setText(R.id.tv_audio_name, model.title)
        helper.setText(R.id.tv_audio_writer, model.artist)

        // isCollection 1 draws collection_red on iv_start_play and other values draw
        // collection_gray. Both cases are set so reused rows stay correct.
        if (model.isCollection == 1){
            helper.getImageView(R.id.iv_start_play).setImageResource(R.drawable.collection_red)
        }else{
            helper.getImageView(R.id.iv_start_play).setImageResource(R.drawable.collection_gray)
        }

        // The play icon is forced visible on each bind. Then getType() 1 picks play_start and
        // anything else picks start_gray.
        helper.setVisibility(R.id.root_play_img, View.VISIBLE)

        if (model.getType() == 1){
            helper.getImageView(R.id.root_play_img).setImageResource(R.drawable.play_start)
        }else{
            helper.getImageView(R.id.root_play_img).setImageResource(R.drawable.start_gray)
        }
    }
}
