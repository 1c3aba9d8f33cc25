/*
 * Binds JSONObject rows into the same item_choose_list layout, showing each row's "name" against a
 * fixed light-grey row background. The "status" value switches the check image and greys out the
 * text when it is 0. Taps on linear_all are reported as item-child clicks, and each row's
 * view_line divider is hidden.
 */
package com.velvaro.yunshanwu.utils.popupwindow

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import org.json.JSONObject

class ListCityAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_choose_list) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.linear_all)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
        helper.setText(R.id.tv_msg, model.getString("name"))
        val img: ImageView = helper.getImageView(R.id.img1)
        val tv: TextView = helper.getTextView(R.id.tv_msg)
        // getInt throws JSONException if "status" is absent, as getString does for "name".
        val status = model.getInt("status")
        // The cast assumes linear_all is a RelativeLayout in this layout; any other type throws
        // ClassCastException.
        val layoutClear: RelativeLayout = helper.getView(R.id.linear_all) as RelativeLayout
        // The background is set on every bind, so a recycled row always gets this colour whatever
        // was applied to it before.
        layoutClear.setBackgroundColor(Color.parseColor("#f3f3f3"))
        // Status 0 hides the image and uses grey text; any other value shows it with black text.
        if (status == 0) {
            img.visibility = View.GONE
            tv.setTextColor(Color.parseColor("#999999"))
        } else {
            img.visibility = View.VISIBLE
            tv.setTextColor(Color.parseColor("#000000"))
        }
        // The id comes from the chat library's R class rather than the app's, so the divider is
        // hidden only if the inflated layout contains a view with that id.
        helper.setVisibility(com.tencent.qcloud.tuikit.tuichat.R.id.view_line,View.GONE)
    }
}
