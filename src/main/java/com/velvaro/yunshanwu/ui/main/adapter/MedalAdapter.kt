/*
 * Binds one medal JSON object per row: title, minimum score and picture. "isHave" selects the
 * locked or unlocked artwork, the title background colour, and whether the 已佩戴 badge shows.
 * iv_item is registered for child clicks so the owner can act on a tapped medal.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class MedalAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_medal) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_item)
    }

    // isHave  0：未解锁，1：未佩戴，2：已佩戴
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {

        helper.setText(R.id.tv_title, model?.getString("title"))
        val tvTitle = helper.getTextView(R.id.tv_title)
        val tvStatus = helper.getTextView(R.id.tv_status)
        // For example, a minScore of "100" reads "100分以上".
        helper.setText(R.id.tv_score,""+model?.getString("minScore")+"分以上")

        // isHave is compared as text. Locked medals use the separate "unlogoImg" picture and a
        // grey title background.
        if(model.getString("isHave").equals("0")){
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_pic), model?.getString("unlogoImg"))
            // INVISIBLE hides the badge but keeps its space, so the row layout does not shift
            // between states.
            tvStatus.visibility = View.INVISIBLE
            tvTitle.setBackgroundResource(R.drawable.base_circle_cccccc_fill)
        }else if(model.getString("isHave").equals("1")){
            ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_pic), model?.getString("logoImg"))
            tvStatus.visibility = View.INVISIBLE
            tvTitle.setBackgroundResource(R.drawable.base_circle_d12820_fill)
        }else if(model.getString("isHave").equals("2")){
            ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_pic), model?.getString("logoImg"))
            tvStatus.visibility = View.VISIBLE
            tvStatus.setText("已佩戴")
            tvTitle.setBackgroundResource(R.drawable.base_circle_d12820_fill)
        }

    }
}
