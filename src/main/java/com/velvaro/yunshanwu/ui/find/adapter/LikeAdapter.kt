/*
 * Binds each JSON user record to an item_like row: avatar, optional medal badge, name, identity
 * icon and signature text. Clicks on the fl_message_attention child are forwarded through the
 * library's child-click listener. When the avatar, medal or signature is missing, the row uses a
 * bundled drawable, hides the view or shows placeholder text.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class LikeAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_like) {

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.fl_message_attention)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // getString throws if head_icon is absent, so every record must carry the key; an empty
        // value shows the info_head drawable instead of loading a URL.
        if (model.getString("head_icon") != "") {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_message_head), model.getString("head_icon"))
        } else {
            helper.getImageView(R.id.iv_message_head).setImageResource(R.drawable.info_head)
        }
        val medalImage = helper.getImageView(R.id.iv_messaage_icon1)
        // The medal is hidden for an empty value and also for the text "null", which is what a
        // JSON null reads as through getString.
        if (model.getString("xunzhang") != "" && model.getString("xunzhang") != "null") {
            medalImage.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(mContext, medalImage, model.optString("xunzhang"))
        } else {
            medalImage.visibility = View.GONE
        }
        helper.setText(R.id.tv_message_name, model.optString("name"))
        val identityImage = helper.getImageView(R.id.iv_message_identity)
        // Only type 0 and type 1 set an icon; any other type leaves the image the recycled view
        // already held.
        if (model.getInt("type") == 0) {
            identityImage.setImageResource(R.drawable.home_identity_img1)
        } else if (model.getInt("type") == 1) {
            identityImage.setImageResource(R.drawable.home_identity_img)
        }
        val autograph = model.getString("content")
        // An empty content value shows a fixed placeholder signature, so the text view is never
        // left blank.
        if (autograph == "") {
            helper.setText(R.id.tv_message_autograph, "暂无个性签名")
        } else {
            helper.setText(R.id.tv_message_autograph, autograph)
        }
    }
}
