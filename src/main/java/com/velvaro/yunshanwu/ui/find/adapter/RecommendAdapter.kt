/*
 * Binds recommended-feed posts held as JSON objects to item_find_recommend cards. Each card shows
 * a like count and status, a privacy mark, the author's avatar and name, a cover image or video
 * frame, and a title or tag-stripped content. The cover's height comes from media sizes stored in
 * dynamicVodParam. All binding runs in the three-argument onBindViewHolder after the library's own
 * pass, which is why fillData stays empty. format shortens like counts into k and w units.
 */
package com.velvaro.yunshanwu.ui.find.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.utils.ImageUtil

import java.util.regex.Pattern

import org.json.JSONObject

class RecommendAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<JSONObject>(recyclerView, R.layout.item_find_recommend) {

    /**
     * Registers three child views for click callbacks; the host tells them apart by view id.
     */
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.fl_message_attention)
        helper.setItemChildClickListener(R.id.ll_item1)
        helper.setItemChildClickListener(R.id.ll_zan)//点赞
    }
    override fun onBindViewHolder(viewHolder: BGARecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(viewHolder, position, payloads)
        val holder = viewHolder.viewHolderHelper
        val model = mData[position]

        val mTvLike = holder.getTextView(R.id.tv_zan_num)
        // zan_num is read as a string and parsed with toInt, so a missing or non-numeric value
        // throws.
        val likeNum = model.getString("zan_num")
        mTvLike.text = format(likeNum.toInt())
        val likeImage = holder.getImageView(R.id.iv_zan_status)
        if (model.getInt("zan_status") == 0) {
            likeImage.setImageResource(R.drawable.collection_black1)
        } else {
            likeImage.setImageResource(R.drawable.collection_red)
        }
        //隐私标签控制
        holder.setVisibility(R.id.iv_person_jin, View.GONE)
        // The privacy mark is reset to GONE first so that a recycled row never keeps it; it shows
        // only when dynamicVisibility exists and equals 1.
        if (model.has("dynamicVisibility")) {
            if (model.getInt("dynamicVisibility") == 1) {
                holder.setVisibility(R.id.iv_person_jin, View.VISIBLE)
            }
        }
        val headView = holder.getImageView(R.id.iv_message_head)
        // optString is used here, so a missing head_icon falls back to the default head instead of
        // throwing.
        if (model.optString("head_icon") != "") {
            ImageUtil.getInstance().loadImage(mContext, headView, model.optString("head_icon"))
        } else {
            headView.setImageResource(R.drawable.info_head)
        }
        holder.setText(R.id.tv_message_name, model.optString("name"))

        val playView = holder.getImageView(R.id.iv_play)
        val mainImage = holder.getImageView(R.id.iv_img)
        var imageUrl = model.optString("imgStr")
        // video and dynamicVodParam are read with getString, so both keys must be present on every
        // post.
        val videoUrl = model.getString("video")
        val vodParam = model.getString("dynamicVodParam")
        var mLayoutParams: ViewGroup.LayoutParams
        mLayoutParams = mainImage.layoutParams
        // dynamicVodParam is itself a JSON string of media sizes; when it is empty, the fixed
        // qb_px_414 height with center crop is used instead.
        if (vodParam != "") {
            val json = JSONObject(vodParam)
            // When image sizes exist, the height scales the image's aspect ratio to half the
            // screen width minus qb_px_20. An imageH of 0 means no usable image size, so the video
            // size is tried next. With no video size either, the fixed qb_px_414 height is used.
            if (json.has("imageW")) {
                val imageW = json.getInt("imageW")
                val imageH = json.getInt("imageH")
                if (imageH == 0) {
                    if (!json.has("videoW")) {
                        mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_414).toInt()
                        mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else {
                        val videoW = json.getInt("videoW")
                        val videoH = json.getInt("videoH")
                        // The same scaling is applied to the video size: for example, qian 500
                        // with a 1080 by 1920 video gives 500*1920/1080, about 888.
                        val qian = Apps.pingmuWidth / 2 - mContext.resources.getDimension(R.dimen.qb_px_20)
                        val imghei = qian * videoH / videoW
                        // A height under 300 is raised to qb_px_270 and one above qb_px_600 is
                        // capped there, both with center crop. Only a height in between uses
                        // FIT_XY, because the view then already matches the media's aspect ratio.
                        if (imghei < 300f) {
                            mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_270).toInt()
                            mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        } else if (imghei > mContext.resources.getDimension(R.dimen.qb_px_600)) {
                            mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_600).toInt()
                            mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        } else {
                            mLayoutParams.height = imghei.toInt()
                            mainImage.scaleType = ImageView.ScaleType.FIT_XY
                        }
                    }
                } else {
                    // Example: qian 500 and an 800 by 600 image give 500*600/800 = 375. If
                    // qb_px_600 exceeds 375, the view becomes 375 high with FIT_XY.
                    val qian = Apps.pingmuWidth / 2 - mContext.resources.getDimension(R.dimen.qb_px_20)
                    val imghei = qian * imageH / imageW
                    if (imghei < 300f) {
                        mLayoutParams.height = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_270)
                        mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else if (imghei > mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_600)) {
                        mLayoutParams.height = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_600)
                        mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else {
                        mLayoutParams.height = imghei.toInt()
                        mainImage.scaleType = ImageView.ScaleType.FIT_XY
                    }
                }
            } else {
                //没有图片  只有视频
                if (json.has("videoW")) {
                    // Without image sizes, the video size drives the height; because this branch
                    // has no imageW, a zero videoH ends at the fixed qb_px_414 height.
                    val videoW = json.getInt("videoW")
                    val videoH = json.getInt("videoH")
                    if (videoH == 0) {
                        //没有图片  没有视频
                        if (json.has("imageW")) {
                            val imageW = json.getInt("imageW")
                            val imageH = json.getInt("imageH")
                            val qian = Apps.pingmuWidth / 2 - mContext.resources.getDimension(R.dimen.qb_px_20)
                            val imghei = qian * imageH / imageW
                            if (imghei < 300f) {
                                mLayoutParams.height = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_270)
                                mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                            } else if (imghei > mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_600)) {
                                mLayoutParams.height = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_600)
                                mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                            } else {
                                mLayoutParams.height = imghei.toInt()
                                mainImage.scaleType = ImageView.ScaleType.FIT_XY
                            }
                        } else {
                            mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_414).toInt()
                            mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    } else {
                        //只有视频 ，没有图片
                        val qian = Apps.pingmuWidth / 2 - mContext.resources.getDimension(R.dimen.qb_px_20)
                        val imghei = qian * videoH / videoW
                        if (imghei < 300f) {
                            mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_270).toInt()
                            mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        } else if (imghei > mContext.resources.getDimension(R.dimen.qb_px_600)) {
                            mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_600).toInt()
                            mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                        } else {
                            mLayoutParams.height = imghei.toInt()
                            mainImage.scaleType = ImageView.ScaleType.FIT_XY
                        }
                    }
                } else {
                    //没有图片  没有视频
                    mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_414).toInt()
                    mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        } else {
            mainImage.scaleType = ImageView.ScaleType.CENTER_CROP
            mLayoutParams.height = mContext.resources.getDimension(R.dimen.qb_px_414).toInt()
        }
        // The layoutParams are assigned back so that the view requests a new layout; changing the
        // height field alone would not trigger one.
        mainImage.layoutParams = mLayoutParams
        // A video URL takes priority over imgStr: the play overlay shows and the video URL is
        // passed to ImageUtil as the cover. The text "null" counts as no video.
        if (videoUrl != "" && videoUrl != "null") {
            playView.visibility = View.VISIBLE
            holder.setVisibility(R.id.rl_img, View.VISIBLE)
            ImageUtil.getInstance().loadImage(mContext, mainImage, videoUrl)
        } else {
            playView.visibility = View.GONE
            // imgStr is trimmed before the test, so a whitespace-only value hides the whole rl_img
            // block.
            if (imageUrl.trim() != "") {
                ImageUtil.getInstance().loadImage(mContext, mainImage, imageUrl)
                holder.setVisibility(R.id.rl_img, View.VISIBLE)
            } else {
                holder.setVisibility(R.id.rl_img, View.GONE)
            }

        }
        val labelView = holder.getTextView(R.id.tv_message_autograph)
        var labelsString: String = ""
        // An empty title falls back to content with every <...> tag removed by the regex, so
        // "<p>Hi</p>" becomes "Hi"; getString requires both keys.
        if (model.getString("title") == "") {
            val content = model.getString("content")
            labelsString = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(content).replaceAll("")
            labelView.text = labelsString
        } else {
            labelsString = model.getString("title")
            labelView.text = labelsString
        }
        // The text view is hidden whenever the chosen text is empty, so a card with no text takes
        // no space for it.
        if (labelsString == "") {
            labelView.visibility = View.GONE
        } else {
            labelView.visibility = View.VISIBLE
        }

        // When a payload is passed, the privacy mark, like count and like icon are set again from
        // the model after the full bind above.
        if (payloads.size > 0) {
            //隐私标签控制
            if (model.has("dynamicVisibility")) {
                if (model.getInt("dynamicVisibility") == 1) {
                    holder.setVisibility(R.id.iv_person_jin, View.VISIBLE)
                }
            }

            val likeNum = model.getString("zan_num")
            mTvLike.text = format(likeNum.toInt())
            if (model.getInt("zan_status") == 0) {
                likeImage.setImageResource(R.drawable.collection_black1)
            } else {
                likeImage.setImageResource(R.drawable.collection_red)
            }
        }
    }

    /**
     * Shortens a count by truncating rather than rounding. Values 1 to 999 print as they are.
     * Values up to 9999 print in thousands with one decimal, so 1999 gives "1.9k". Values of 10000
     * and above print in units of ten thousand, so 12345 gives "1.2w". Zero and negative values
     * give "0".
     */
    fun format(num: Int): String {
        if (1 <= num && num <= 999) {
            return num.toString()
        }
        // 999 is already caught by the first test, so this branch in effect starts at 1000: 1234
        // gives k 1, k_last 234, k_last_new 2.
        if (999 <= num && num <= 9999) {
            val k = num / 1000
            val k_last = num - k * 1000
            val k_last_new = k_last / 100
            return k.toString() + "." + k_last_new + "k"

        }
        if (num >= 10000) {
            val w = num / 10000
            val w_last = num - w * 10000
            val w_last_new = w_last / 1000
            return w.toString() + "." + w_last_new + "w"
        }
        return "0"
    }

    // 数据绑定在 onBindViewHolder 中完成
    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: JSONObject) {
    }
}
