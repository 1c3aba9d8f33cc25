/*
 * Binds Music items into item_main_sound rows, loading the cover from coverPath through ImageUtil
 * and showing title and artist as text. Only tv_popu is registered as a child click target, so
 * taps elsewhere on the row do not reach the owner's item-child listener.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.utils.ImageUtil

class MainSoundAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<Music>(recyclerView, R.layout.item_main_sound) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tv_popu)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: Music) {
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_cover_img),model.coverPath)
        helper.setText(R.id.tv_audio_name,model.title)
        helper.setText(R.id.tv_audio_writer,model.artist)
    }







}
