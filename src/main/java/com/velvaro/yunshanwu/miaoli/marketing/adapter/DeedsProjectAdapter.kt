/*
 * Binds each project record to a card and fills a FlexboxLayout with one sub-row per entry of its
 * itemList array. A "see" tap on a sub-row asks the hosting DeedsHelpListAct to show that entry's
 * certificate, so the adapter must be given that activity as its context.
 */
package com.velvaro.yunshanwu.miaoli.marketing.adapter

import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.android.flexbox.FlexboxLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsHelpListAct
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class DeedsProjectAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_deeds_help_project) {
    /**
     * No child views are registered, so the "see" buttons use their own click listeners set in
     * fillData.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        val flexboxLayout = helper.getView(R.id.flexboxLayout) as FlexboxLayout
        // Holders are recycled, so the previous record's sub-rows must be cleared first, or they
        // would pile up.
        flexboxLayout.removeAllViews()
        val itemList = model.getJSONArray("itemList")
        val size = itemList.length()
        if (size > 0){
            for (i in 0 until size) {
                // Inflating with a null parent drops the root layout params in the item XML, so
                // FlexboxLayout uses its default params.
                val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_deeds_help_second, null)
                val textView1 = inflate.findViewById<TextView>(R.id.tv_score1)
                textView1.text = itemList.getJSONObject(i).getString("score")
                val textView2 = inflate.findViewById<TextView>(R.id.tv_time)
                textView2.text = itemList.getJSONObject(i).getString("createDt")
                val tvSee = inflate.findViewById<TextView>(R.id.tv_see)
                tvSee.setOnClickListener {
                    // The cast fails with ClassCastException when the adapter was created under
                    // any other context.
                    val activity = mContext as DeedsHelpListAct
                    // The entry id is read when the button is tapped, from the itemList captured
                    // for this binding.
                    activity.showCertificate(itemList.getJSONObject(i).getInt("id"))
                }
                flexboxLayout.addView(inflate)
            }
        }
        ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.iv_image),model.getString("logoImg"))
        helper.setText(R.id.tv_title,model.getString("title"))
        helper.setText(R.id.tv_executor,model.getString("actuator"))
        helper.setText(R.id.tv_score,model.getString("score"))
        // The donation count gets the "次" suffix appended.
        helper.setText(R.id.tv_donate_count,model.getString("donateNum")+"次")
    }

}
