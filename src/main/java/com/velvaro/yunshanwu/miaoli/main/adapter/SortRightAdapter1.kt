/*
 * Fills each cell of a subcategory grid with its logoImg image, loaded through ImageUtil, and its
 * title. The cell container is registered for item-child clicks, which SortRightAdapter handles by
 * opening the goods list for that cell's id.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class SortRightAdapter1(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_sort_right1) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.rl_item)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_img), model.getString("logoImg"))
        helper.setText(R.id.tv_title, model.getString("title"))
    }
}
