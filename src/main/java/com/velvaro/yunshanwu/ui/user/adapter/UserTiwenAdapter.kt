/*
 * Binds question rows showing the title and answer count. When num is above 0 it fills a
 * FlexboxLayout with one answerer avatar per entry of the comma-separated answerLogoImgs field;
 * otherwise it shows the no-answer panel. Clicks on ll_talk and iv_delete are reported as
 * item-child clicks.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.android.flexbox.FlexboxLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class UserTiwenAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_user_tiwen) {
    protected override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.ll_talk)
        helper.setItemChildClickListener(R.id.iv_delete)
    }

    protected override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        // optString yields an empty string when title is missing, unlike the getInt and getString
        // calls below, which throw.
        helper.setText(R.id.tv_title, model.optString("title"))
        val relNo: RelativeLayout = helper.getView(R.id.rl_no_answer) as RelativeLayout
        val tiwenLin: LinearLayout = helper.getView(R.id.tiwen_lin) as LinearLayout
        val linFlow: FlexboxLayout = helper.getView(R.id.linear_flow) as FlexboxLayout
        helper.setText(R.id.tv_answer_count, "${model.getInt("num")}人已回答")
        // Recycled rows still hold the previous row's avatars, so the flex container is emptied
        // before any are added.
        linFlow.removeAllViews()
        if (model.getInt("num") > 0){
            relNo.visibility = View.GONE
            tiwenLin.visibility = View.VISIBLE
            val array = ArrayList<String>()
            val logoImgs = model.getString("answerLogoImgs")
            // "a.png,b.png" gives two entries. A string without a comma, even an empty one,
            // becomes a single entry, so one head view is still added.
            if (logoImgs.contains(",")){
                val split = logoImgs.split(",").toTypedArray()
                for(j in split.indices){
                    array.add((split[j]));
                }
            }else{
                array.add(logoImgs)
            }
            // Each entry inflates an item_tiwen_head. Every head except the last gets an end
            // margin of the qb_px dimension, so there are no gaps after the final avatar.
            for(i in array.indices){
                // Inflated without a parent, so its ll_head layout params are set by hand below.
                val inflate: View = LayoutInflater.from(mContext).inflate(R.layout.item_tiwen_head, null)
                val layout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                if (i == array.size-1){
                    layout.setMarginEnd(0)
                }else{
                    layout.setMarginEnd(mContext.resources.getDimension(R.dimen.qb_px).toInt())
                }
                val linlayout = inflate.findViewById(R.id.ll_head) as LinearLayout
                linlayout.layoutParams = layout
                // Empty entries, such as the middle of "a,,b", skip loading and leave the inflated
                // image view unchanged.
                if (array[i]!=""){
                    ImageUtil.getInstance().loadImage(mContext,
                        inflate.findViewById<BGAImageView>(R.id.image_head)
                    , array[i]);
                }
                linFlow.addView(inflate);
            }
        }else{
            relNo.visibility = View.VISIBLE
            tiwenLin.visibility = View.GONE
        }
    }
}
