/*
 * Binds a comment message row: name, time, text, avatar, an optional picture or video cover, an
 * optional quoted parent text, and the like state. Every optional view is set explicitly on both
 * branches. Four child views are registered as click targets for the owner's item-child listener:
 * item, reply, like and avatar.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class MessageCommentAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_message_comment) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.iv_item)
        helper.setItemChildClickListener(R.id.iv_replay)
        helper.setItemChildClickListener(R.id.iv_like)
        helper.setItemChildClickListener(R.id.iv_avatar)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_name, model?.getString("name"))
        helper.setText(R.id.tv_time, model?.getString("time"))
        helper.setText(R.id.tv_content, model?.getString("content"))

        // An empty head_icon falls back to the bundled info_head drawable instead of loading a
        // picture.
        if(model.getString("head_icon")!= ""){
            ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.iv_avatar), model?.getString("head_icon"))
        }else{
            helper.getImageView(R.id.iv_avatar).setImageResource(R.drawable.info_head)

        }
        // The play overlay is hidden first, so only the video branch below turns it on for this
        // row.
        helper.setVisibility(R.id.iv_play,View.GONE)
        // Both "" and the text "null" count as no picture.
        if(model.getString("image_url")!="" && model.getString("image_url")!="null"){
            helper.setVisibility(R.id.iv_image,View.VISIBLE)
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image), model?.getString("image_url"))
        }else if(model.getString("msgVod")!="" && model.getString("msgVod")!="null"){
            helper.setVisibility(R.id.iv_image,View.VISIBLE)
            helper.setVisibility(R.id.iv_play,View.VISIBLE)
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image), model?.getString("msgVod"))
        }else{
            helper.setVisibility(R.id.iv_image,View.GONE)
        }

        // parentDes, when present, shows in the rl_content box; otherwise the whole box is removed
        // from the layout.
        if(model.getString("parentDes")!="" && model.getString("parentDes")!="null"){
            helper.setVisibility(R.id.rl_content,View.VISIBLE)
            helper.setText(R.id.tv_des, model?.getString("parentDes"))
        }else{
            helper.setVisibility(R.id.rl_content,View.GONE)
        }

        // 0 shows the not-liked icon. Any other value shows the liked one.
        if(model.getInt("isLikes") == 0){
            helper.getImageView(R.id.iv_like).setImageResource(R.drawable.message_like_not)
        }else{
            helper.getImageView(R.id.iv_like).setImageResource(R.drawable.message_like_yes)
        }
    }
}
