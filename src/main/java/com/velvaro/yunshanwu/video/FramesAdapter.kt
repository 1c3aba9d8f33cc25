/*
 * Feeds a strip of video frames, one thumbnail per second. updateList fixes how many slots there
 * are, and updateItem later fills a single slot with a shrunk frame. itemWidth sizes new cells
 * when they are created and recycled cells when they are bound, so a width change after cells
 * exist still applies.
 */
package com.velvaro.yunshanwu.video

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velvaro.yunshanwu.utils.Utils

/**
 * 视频裁剪的帧条：每秒一张缩略图，宽度由 setItemWidth 给出。
 */
class FramesAdapter : RecyclerView.Adapter<FramesAdapter.FrameHolder>() {
    private val frames = ArrayList<Bitmap>()
    /**
     * The default is 35 dp converted to pixels, used until setItemWidth is called.
     */
    private var itemWidth = Utils.dp2px(35f)

    @SuppressLint("NotifyDataSetChanged")
    fun setItemWidth(width: Int) {
        itemWidth = width
        notifyDataSetChanged()
    }

    /** Replaces all frames with a copy of [list]. */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: List<Bitmap>) {
        frames.clear()
        // Bitmaps from this list are stored without shrinking; only updateItem scales frames.
        frames.addAll(list)
        notifyDataSetChanged()
    }

    /** Puts the frame of second [position] in its slot; a missing frame keeps the placeholder. */
    fun updateItem(position: Int, bitmap: Bitmap?) {
        // Slots exist only after updateList, so a frame for a position outside them is ignored,
        // not appended.
        if (bitmap == null || position !in frames.indices) return
        frames[position] = toThumb(bitmap)
        notifyItemChanged(position)
    }

    // Full-size video frames are shrunk so the shorter side is twice the item width.
    private fun toThumb(bitmap: Bitmap): Bitmap {
        // Example: item width 50 and an 800x400 frame give target 100 and shorter side 400. The
        // scale is 0.25, so the thumbnail is 200x100.
        val target = itemWidth * 2
        val shorter = minOf(bitmap.width, bitmap.height)
        // Frames that are already small enough, or a non-positive width, keep the original bitmap;
        // nothing is enlarged.
        if (target <= 0 || shorter <= target) return bitmap
        val scale = target.toFloat() / shorter
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameHolder {
        val image = ImageView(parent.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.layoutParams = RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        return FrameHolder(image)
    }

    override fun onBindViewHolder(holder: FrameHolder, position: Int) {
        val lp = holder.image.layoutParams
        // Layout params are touched only when the width differs, so binding does not ask every
        // cell for a new layout.
        if (lp.width != itemWidth) {
            lp.width = itemWidth
            holder.image.layoutParams = lp
        }
        holder.image.setImageBitmap(frames[position])
    }

    override fun getItemCount(): Int = frames.size

    class FrameHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
