/*
 * Renders each JSON record as one row of a vertical timeline: the connector lines depend on the
 * row's position, and the text and image come from fixed keys of the record.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class DeedsEvolveAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_evolve) {
    /**
     * Taps on the delete button and on the whole row layout are sent to the item-child-click
     * listener that the owning screen sets on this adapter.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.tvDelete)
        helper.setItemChildClickListener(R.id.itemLayout1)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // Timeline connectors: no top line on the first item, no bottom line on the last one
        if (position == 0) {
            helper.setVisibility(R.id.linTop,View.INVISIBLE)
            helper.setVisibility(R.id.bottom_line,View.VISIBLE)
        } else if (position == mData.size-1){
            helper.setVisibility(R.id.bottom_line,View.INVISIBLE)
            helper.setVisibility(R.id.linTop,View.VISIBLE)
        }else{
            helper.setVisibility(R.id.bottom_line,View.VISIBLE)
            helper.setVisibility(R.id.linTop,View.VISIBLE)
        }
        // JSONObject.getString throws JSONException when a key is absent, so every record must
        // carry all four keys.
        helper.setText(R.id.tv_time,model.getString("createDt"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_content,model.getString("content"))
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image),model.getString("logoImg"))
    }
}
