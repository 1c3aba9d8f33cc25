/*
 * Binds JSON records to feedback rows drawn as a vertical timeline, each with a date, an image or
 * placeholder, an optional user name and an editable remark. fillData picks the line and dot
 * drawables from the row's position in mData, then chooses which remark panel to show from the
 * icon, status and remark. Edits in the text box are written back into the same JSONObject under
 * "remark", so mData holds what the user typed.
 */
package com.velvaro.yunshanwu.ui.user.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

class WorkFeedAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_feedback) {

    /**
     * Sends taps on the image to the adapter's item-child click listener rather than the row
     * listener.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.imageView3)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {

        // getString throws if the key is missing, and a JSON null reads back as the text "null",
        // which is shown as blank.
        val time = model.getString("time")
        helper.setText(
            R.id.text_date,
            if (time == "null") {
                ""
            } else {
                time
            }
        )

        //拿到图片那数据，加载
        val icon = model.getString("icon")
        val imageView = helper.getImageView(R.id.imageView3)

        // An empty icon shows the local placeholder; the same empty check later turns the timeline
        // dot gray and shows the not-filled panel.
        if (icon == "") {
            imageView.setImageResource(R.drawable.add_image1)
        } else {
            ImageUtil.getInstance()
                .loadImage(mContext, imageView, icon)
        }


        //用户名
        val userName = model.getString("userName")
        // Clearing the text as well as hiding the row keeps a recycled row from showing an earlier
        // name.
        if (userName == "null") {
            helper.setVisibility(R.id.ll_userName, View.GONE)
            helper.setText(R.id.text_user, "")
        } else {
            helper.setVisibility(R.id.ll_userName, View.VISIBLE)
            helper.setText(R.id.text_user, userName)
        }

        //未填写
        val ll_remark_not: LinearLayout = helper.getView(R.id.ll_remark_not)

        //填写过
        val ll_remark_yes: LinearLayout = helper.getView(R.id.ll_remark_yes)
        val remark = model.getString("remark")
        helper.setText(R.id.text_ly, remark)
        // Both remark panels start hidden on every bind so nothing left from a recycled row
        // survives; the branches below only turn one on.
        ll_remark_not.visibility = View.GONE
        ll_remark_yes.visibility = View.GONE

        val top_line: ImageView = helper.getView(R.id.top_line)
        val point: ImageView = helper.getView(R.id.point)
        val bottom_line: ImageView = helper.getView(R.id.bottom_line)


        if (position == 0) {
            top_line.setVisibility(View.INVISIBLE)
            if (icon == "") {
                point.setImageResource(R.drawable.wuliu_gray)
                bottom_line.setImageResource(R.drawable.wuliu_xuxian_gray)
                ll_remark_not.visibility = View.VISIBLE
            } else {
                point.setImageResource(R.drawable.wuliu_orange)
                bottom_line.setImageResource(R.drawable.wuliu_xuxian_orange)
                // With an image, status 1 shows the filled panel only for a non-empty remark; any
                // other status shows the not-filled panel.
                if (model.getInt("status") == 1) {
                    if (remark != "") {
                        ll_remark_yes.visibility = View.VISIBLE
                    } else {
                        ll_remark_yes.visibility = View.GONE
                    }
                } else {
                    ll_remark_yes.visibility = View.GONE
                    ll_remark_not.visibility = View.VISIBLE
                }
            }
            bottom_line.setVisibility(View.VISIBLE)
        } else if (position == mData.size - 1) {
            top_line.setVisibility(View.VISIBLE)

            point.setImageResource(R.drawable.wuliu_orange)
            top_line.setImageResource(R.drawable.wuliu_xuxian_orange)
            bottom_line.setVisibility(View.INVISIBLE)

            if (icon == "") {
                point.setImageResource(R.drawable.wuliu_gray)
                bottom_line.setImageResource(R.drawable.wuliu_xuxian_gray)
                ll_remark_not.visibility = View.VISIBLE
            } else {
                point.setImageResource(R.drawable.wuliu_orange)
                bottom_line.setImageResource(R.drawable.wuliu_xuxian_orange)
                if (model.getInt("status") == 1) {
                    if (remark != "") {
                        ll_remark_yes.visibility = View.VISIBLE
                    } else {
                        ll_remark_yes.visibility = View.GONE
                    }
                } else {
                    ll_remark_yes.visibility = View.GONE
                    ll_remark_not.visibility = View.VISIBLE
                }
            }

        } else {
            // Middle rows always get orange lines on both sides and show no remark panel.
            top_line.setVisibility(View.VISIBLE)
            point.setImageResource(R.drawable.wuliu_orange)
            top_line.setImageResource(R.drawable.wuliu_xuxian_orange)
            bottom_line.setImageResource(R.drawable.wuliu_xuxian_orange)
            bottom_line.setVisibility(View.VISIBLE)
        }
        // A single row has already taken the position-0 branch; this also hides the line below the
        // dot and reapplies the panel rules.
        if (mData.size == 1) {
            bottom_line.visibility = View.GONE
            if (icon == "") {
                point.setImageResource(R.drawable.wuliu_gray)
                ll_remark_not.visibility = View.VISIBLE
            } else {
                point.setImageResource(R.drawable.wuliu_orange)
                if (model.getInt("status") == 1) {
                    if (remark != "") {
                        ll_remark_yes.visibility = View.VISIBLE
                    } else {
                        ll_remark_yes.visibility = View.GONE
                    }
                } else {
                    ll_remark_yes.visibility = View.GONE
                    ll_remark_not.visibility = View.VISIBLE
                }
            }
        }

        val editText: EditText = helper.getView(R.id.editText)
        val remarkCountView: TextView = helper.getTextView(R.id.text_remark)
        (editText.getTag(R.id.editText) as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        // Filling the box before the new watcher is added keeps binding from writing back into the
        // model.
        editText.setText(remark)
        editText.setSelection(editText.text.length)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit stores the full text in model and shows its length, e.g. "abc" gives
            // "3/50".
            override fun afterTextChanged(s: Editable?) {
                model.put("remark", editText.text.toString())
                remarkCountView.text = editText.text.toString().length.toString() + "/50"
            }
        }
        editText.addTextChangedListener(watcher)
        // Keyed by the EditText's own id so the next bind of this view can find and remove it.
        editText.setTag(R.id.editText, watcher)
    }

}
