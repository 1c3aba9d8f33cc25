/*
 * Binds user JSON objects to item_fans rows: avatar, nickname, a type badge, an optional medal
 * image and an action icon chosen from status and isFollow. Clicks on the action icon and on the
 * row go to the host's child-click listener. Because rows are recycled, each branch sets its image
 * or visibility explicitly instead of leaving the previous row's state.
 */
package com.velvaro.yunshanwu.miaoli.user.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class FansAdapter(recyclerView: RecyclerView?):BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_fans) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_operate)
        helper.setItemChildClickListener(R.id.ll_root)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // Both an empty string and the text "null" count as no avatar, since getString returns
        // "null" for a JSON null; the default image is then set so a recycled row does not keep an
        // earlier picture.
        if (model.getString("headIcon")!="" && model.getString("headIcon")!="null"){
            ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_headIcon),model.getString("headIcon"))
        }else{
            helper.getImageView(R.id.iv_headIcon).setImageResource(R.drawable.default_head1);

        }
        helper.setText(R.id.tv_nickName,model.getString("nickName"))

        // Only the string "0" selects the first badge; every other type value gets the second.
        if (model.getString("type")=="0"){
            helper.getImageView(R.id.iv_rank).setImageResource(R.drawable.home_identity_img1);

        }else{
            helper.getImageView(R.id.iv_rank).setImageResource(R.drawable.home_identity_img);
        }

        val iv_level = helper.getImageView(R.id.iv_level)
        // Same emptiness test as headIcon; with no medal the view is hidden rather than cleared.
        if (model.getString("xunzhang")!="" && model.getString("xunzhang")!="null"){
            iv_level.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(mContext,iv_level,model.optString("xunzhang"))
        }else{
            iv_level.visibility = View.GONE
        }
        val iv_operate = helper.getImageView(R.id.iv_operate)
        // For status 2 and 3, isFollow 1 shows the same mutual icon and any other value shows a
        // status-specific one; status 1 ignores isFollow, and other status values set no image
        // here.
        when(model.getInt("status")){
            1->{
                iv_operate.setImageResource(R.drawable.fans_chat)
            }
            2->{
                if (model.getInt("isFollow")==1){
                    iv_operate.setImageResource(R.drawable.fans_each)
                }else{
                    iv_operate.setImageResource(R.drawable.fans_yes)
                }
            }
            3->{
                if (model.getInt("isFollow")==1){
                    iv_operate.setImageResource(R.drawable.fans_each)
                }else{
                    iv_operate.setImageResource(R.drawable.fans_huiguan)
                }
            }
        }

    }
}
