/*
 * Binds JSONObject media entries (keys icon, duration, type, chooseIndex) into a picker grid. All
 * binding happens in the payload overload of onBindViewHolder, and fillData is left empty. A bind
 * with no payloads loads the thumbnail and the video duration. A bind with payloads only refreshes
 * the play icon and the selection number, so a selection change can be shown without reloading the
 * image.
 */
package com.velvaro.yunshanwu.miaoli.release.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.utils.media.DurationUtils
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class PhotoAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_photo) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_talk)
    }

    override fun onBindViewHolder(
        viewHolder: BGARecyclerViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(viewHolder, position, payloads)
        val helper = viewHolder.viewHolderHelper
        val item = mData[position]

        val ivPlay = helper.getImageView(R.id.iv_bf)
        val tvNum = helper.getTextView(R.id.tv_num)
        // A recycled holder may still show another item's markers, so all three start hidden (the
        // duration only on a full bind) and are re-shown below.
        ivPlay.visibility = View.GONE
        tvNum.visibility = View.GONE

        val tvTime = helper.getTextView(R.id.tv_time)
        if (payloads.isEmpty()) tvTime.visibility = View.GONE

        // Full bind only; payload updates just refresh the selection markers below
        if (payloads.size === 0) {
            // An entry with an empty icon gets the photo_snap image. The non-empty check further
            // down also keeps the play icon and count off it.
            if (item.getString("icon") == "") {
                helper.getImageView(R.id.iv_photo).setImageResource(R.drawable.photo_snap)
            } else {
                Glide.with(mContext).load(item.getString("icon"))
                    .into(helper.getImageView(R.id.iv_photo))
                val url = item.getString("icon")
                // The duration label is shown only for URLs ending in ".mp4". getLong throws a
                // JSONException if "duration" is missing.
                if (url.endsWith(".mp4")) {
                    tvTime.visibility = View.VISIBLE
                    tvTime.text = DurationUtils.format(item.getLong("duration"))
                }else{
                    tvTime.visibility = View.GONE
                }
            }

        }
        // Type 1 shows the play icon. A chooseIndex above 0 shows that number as the selection
        // order, for example 3 shows "3", while 0 leaves the count hidden. getInt throws if either
        // key is missing.
        if (item.getString("icon") != "") {
            if (item.getInt("type") === 1) {
                ivPlay.visibility = View.VISIBLE
            }
            if (item.getInt("chooseIndex") > 0) {
                tvNum.visibility = View.VISIBLE
                tvNum.text = item.getInt("chooseIndex").toString()
            }
        }

    }

    /**
     * Left empty because onBindViewHolder does all the binding.
     */
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
    }
}
