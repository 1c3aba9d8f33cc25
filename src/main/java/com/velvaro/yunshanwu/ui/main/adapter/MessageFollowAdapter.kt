/*
 * Binds a follow-notification row: name, time, avatar and a relationship icon chosen from
 * "status". The item and the status icon are registered as child click targets, so the owner can
 * react to a tap on the icon.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class MessageFollowAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_message_follow) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_item)
        helper.setItemChildClickListener(R.id.iv_status)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_name, model?.getString("name"))
        helper.setText(R.id.tv_time, model?.getString("time"))

        if(model.getString("head_icon")!= ""){
            ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_avatar), model?.getString("head_icon"))
        } else {
            // A null address makes Glide cancel this row's earlier load and clear the picture.
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_avatar), null)
        }
        // getInt throws if status is missing or not numeric.
        var status = model.getInt("status") //	0：未关注，1：已关注，2：互相关注，3：打招呼
        val imgIconView = helper.getImageView(R.id.iv_status)
        // Visibility is reset first because status 0 hides the icon, and the next binding must
        // show it again.
        imgIconView.visibility = View.VISIBLE
        // A status outside 0 to 3 leaves the icon visible with its image unchanged.
        when(status){
            0 ->{//     未关注
                imgIconView.visibility = View.GONE
            }
            1 ->{//     已关注
                imgIconView.setImageResource(R.drawable.fans_yes)
            }
            2 ->{//     互相关注
                imgIconView.setImageResource(R.drawable.follow_return)
            }
            3 ->{//     打招呼
                imgIconView.setImageResource(R.drawable.follow_hello)
            }
        }
    }
}
