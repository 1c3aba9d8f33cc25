/*
 * Shows each JSONObject item as one image cell. It loads the "logoImg" URL into R.id.image through
 * ImageUtil, then makes the image square according to the "type" field. Type 1 gets the qb_px_216
 * dimension and every other type gets qb_px_134. Taps on the image are registered as item-child
 * clicks, so the screen that owns the adapter handles them. Every item must carry both keys,
 * because getString and getInt throw JSONException when a key is missing.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

/**
 * Describe: 图片适配器
 */
class PrayerImageAdapter : BGARecyclerViewAdapter<JSONObject> {

    constructor(view: RecyclerView) : super(view, R.layout.item_dialog_image)

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model:JSONObject) {
        // The image is loaded before the resize. Loading only needs the view reference, so this
        // order does not change the result.
        ImageUtil.getInstance().loadImage(mContext,helper.getImageView(R.id.image),model.getString("logoImg"))
        var imageView = helper.getImageView(R.id.image)
        // Every branch sets both width and height. Cells are recycled, so a cell that last showed
        // a type 1 item would otherwise keep the larger size.
        if (model.getInt("type") == 1) {
            // This cast needs the image's parent in item_dialog_image to be a LinearLayout. Any
            // other parent throws ClassCastException.
            var texturelayoutParams = imageView.layoutParams as LinearLayout.LayoutParams
            texturelayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_216).toInt()
            texturelayoutParams.width = mContext.resources.getDimension(R.dimen.qb_px_216).toInt()
            // The params are assigned back to the view so that it lays itself out again with the
            // new size.
            imageView.layoutParams = texturelayoutParams
        } else if (model.getInt("type") == 2) {
            var texturelayoutParams = imageView.layoutParams as LinearLayout.LayoutParams
            texturelayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_134).toInt()
            texturelayoutParams.width = mContext.resources.getDimension(R.dimen.qb_px_134).toInt()
            imageView.layoutParams = texturelayoutParams
        } else {
            var texturelayoutParams = imageView.layoutParams as LinearLayout.LayoutParams
            texturelayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_134).toInt()
            texturelayoutParams.width = mContext.resources.getDimension(R.dimen.qb_px_134).toInt()
            imageView.layoutParams = texturelayoutParams
        }
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // Registers R.id.image for child clicks, so a tap reaches the adapter's item-child click
        // listener instead of a whole-row click.
        helper.setItemChildClickListener(R.id.image)
    }
}
