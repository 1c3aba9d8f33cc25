/*
 * Fills each row with only the "logoImg" picture of a JSON item. The same image view is the child
 * click target, so a tap on the picture is reported together with its row position.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class GongListAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_gongpin) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_image)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image), model?.getString("logoImg"))
    }

}
