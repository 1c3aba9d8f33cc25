/*
 * Binds one daily-task JSON object per row: icon, title, score line and description. The
 * tv_receive button's text, text colour and background are chosen from "status". tv_receive is
 * registered as a child click target, so the owner of the adapter receives taps on it together
 * with the row position.
 */
package com.velvaro.yunshanwu.ui.main.adapter

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class DailyTaskAdapter(recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_daily_task) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Without this registration, taps on the button would not reach the adapter's item-child
        // click listener.
        helper.setItemChildClickListener(R.id.tv_receive)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val  tvReceive = helper.getTextView(R.id.tv_receive)
        // getString throws a JSONException if the key is missing, so every row needs logoImg,
        // title, score and content.
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_pic), model?.getString("logoImg"))
        helper.setText(R.id.tv_title, model?.getString("title"))
        // For example, a score of "5" is shown as "+5功德分".
        helper.setText(R.id.tv_score,"+"+model?.getString("score")+"功德分")
        helper.setText(R.id.tv_content,model?.getString("content"))

        val status = model?.getInt("status")
        // 0 shows a filled gold button and 1 shows a gold outline. Every other value shows the
        // grey 已完成 state.
        when(status){
            0 -> { // 去完成
                tvReceive.text = "去完成"
                tvReceive.setTextColor(Color.parseColor("#ffffff"))
                tvReceive.setBackgroundResource(R.drawable.base_circle_d2ad78_fill)

            }
            1 -> { // 领取
                tvReceive.text = "领取"
                tvReceive.setTextColor(Color.parseColor("#D2AD78"))
                tvReceive.setBackgroundResource(R.drawable.base_circle_frame_d2ad78)
            }
            else -> { // 完成
                tvReceive.text = "已完成"
                tvReceive.setTextColor(Color.parseColor("#ffffff"))
                tvReceive.setBackgroundResource(R.drawable.base_circle_dddddd_fill)
            }
        }



    }


}
