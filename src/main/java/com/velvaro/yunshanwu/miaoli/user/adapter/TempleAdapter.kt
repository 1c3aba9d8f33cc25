/*
 * Binds temple rows from JSONObjects into item_temple and registers the delete icon and tv_info
 * for child clicks. The row's id decides the tv_info text and whether the name carries a trailing
 * drawable.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class TempleAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_temple) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_delete)
        helper.setItemChildClickListener(R.id.tv_info)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_temple), model.getString("logoImg"))
        helper.setText(R.id.tv_temple, model.getString("name"))
        helper.setText(R.id.tv_address, model.getString("address"))
        val temple: TextView = helper.getTextView(R.id.tv_temple)
        // An id of 0 chooses between two tv_info texts using Apps.isTempleAdmin(); only a return
        // of exactly 1 gives 查看详情. The temple_no_join drawable is placed at the end of the name.
        if (model.getInt("id") == 0) {
            if (Apps.isTempleAdmin() == 1) {
                helper.setText(R.id.tv_info, "查看详情")
            } else {
                helper.setText(R.id.tv_info, "认领入驻")
            }
            temple.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.temple_no_join, null), null)
        } else {
            helper.setText(R.id.tv_info, "进入寺院")
            // Clearing the drawables is required because a recycled view bound earlier to an id-0
            // row would otherwise keep the icon.
            temple.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }
}
