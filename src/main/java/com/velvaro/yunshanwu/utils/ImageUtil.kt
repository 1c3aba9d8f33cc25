/*
 * Wraps Glide so that callers pass a context, a view and a server path and get the image loaded,
 * optionally cropped or blurred. Every load goes through glide(), which drops the request when the
 * context is null or is an activity that is finishing or destroyed. Every load except loadImage1
 * also goes through fullUrl, which turns empty or "null" paths into null and puts Apps.imgIP in
 * front of relative ones. The single instance holds no state. BlurTransformation does the blur for
 * loadBlurImage.
 */
package com.velvaro.yunshanwu.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velvaro.yunshanwu.app.Apps
import java.security.MessageDigest

/**
 * Image loading through Glide. A path the server gave (relative) is joined to Apps.imgIP; a full
 * address (http…, a local file, file:/content: URIs) is loaded as it is. Loads for a destroyed
 * activity are skipped.
 */
class ImageUtil private constructor() {

    /** Receives the bitmap of loadByBitmap, or the error drawable when the load fails. */
    interface OnGetBitmap {
        fun getBitmap(bitmap: Bitmap?)
        fun getDrawable(errorDrawable: Drawable?)
    }

    fun loadImage(context: Context?, imageView: ImageView?, url: String?) {
        if (imageView == null) return
        // A null context falls back to the view's own context. If glide() then returns null,
        // nothing is loaded and the view keeps its current image.
        glide(context ?: imageView.context)?.load(fullUrl(url))?.into(imageView)
    }

    /** Loads the path exactly as given, with no Apps.imgIP prefix. */
    fun loadImage1(context: Context?, imageView: ImageView?, path: String?) {
        if (imageView == null) return
        glide(context ?: imageView.context)?.load(path)?.into(imageView)
    }

    /** Centre-cropped with rounded corners (banners). */
    fun loadCustRoundCircleImage(context: Context?, imageView: ImageView?, url: String?) =
        loadRounded(context, imageView, url, 10f)

    /** Centre-cropped with smaller rounded corners (goods banners). */
    fun loadCustRoundCircleImage1(context: Context?, imageView: ImageView?, url: String?) =
        loadRounded(context, imageView, url, 6f)

    /** Cropped to a circle (avatars). */
    fun loadCustRoundCircleImage2(context: Context?, imageView: ImageView?, url: String?) {
        if (imageView == null) return
        glide(context ?: imageView.context)?.load(fullUrl(url))?.transform(CircleCrop())?.into(imageView)
    }

    private fun loadRounded(context: Context?, imageView: ImageView?, url: String?, radiusDp: Float) {
        if (imageView == null) return
        // Converts dp to pixels and truncates the result: 10 dp at density 2.625 is 26.25, which
        // becomes 26 px.
        val radius = (radiusDp * imageView.resources.displayMetrics.density).toInt()
        glide(context ?: imageView.context)?.load(fullUrl(url))
            ?.transform(CenterCrop(), RoundedCorners(radius))?.into(imageView)
    }

    /** Blurred background image; radius is the blur strength in pixels of the reduced image. */
    fun loadBlurImage(context: Context?, imageView: ImageView?, url: String?, radius: Int) {
        if (imageView == null) return
        // CenterCrop runs first, so the blur works on the already-cropped bitmap.
        glide(context ?: imageView.context)?.load(fullUrl(url))
            ?.transform(CenterCrop(), BlurTransformation(radius))?.into(imageView)
    }

    fun loadByBitmap(context: Context?, url: String?, callback: OnGetBitmap) =
        loadByBitmap(context, url, CustomTarget.SIZE_ORIGINAL, CustomTarget.SIZE_ORIGINAL, callback)

    /** Loads the image as a bitmap of at most width x height and hands it to callback. */
    fun loadByBitmap(context: Context?, url: String?, width: Int, height: Int, callback: OnGetBitmap) {
        // There is no view to fall back on, so with a null context or a dead activity neither
        // callback method is ever called.
        glide(context)?.asBitmap()?.load(fullUrl(url))?.into(object : CustomTarget<Bitmap>(width, height) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback.getBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback.getDrawable(errorDrawable)
            }

            // Nothing is released here, and the callback keeps whatever bitmap it was given.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    private fun glide(context: Context?): RequestManager? {
        if (context == null) return null
        // A finishing activity is skipped as well as a destroyed one.
        if (context is Activity && (context.isDestroyed || context.isFinishing)) return null
        return Glide.with(context)
    }

    private fun fullUrl(url: String?): String? {
        // "null" is the text a JSON null gives through optString, so it is treated like an empty
        // path.
        if (url.isNullOrEmpty() || url == "null") return null
        val lower = url.lowercase()
        // The test is case-insensitive, but the path is returned with its own case. "http" also
        // matches https. For example, "upload/a.jpg" becomes Apps.imgIP + "upload/a.jpg", while
        // "/storage/x.jpg" stays as it is.
        return if (lower.startsWith("http") || lower.startsWith("/") || lower.startsWith("file:")
            || lower.startsWith("content:") || lower.startsWith("android.resource:")
        ) url else Apps.imgIP + url
    }

    /** Box blur (three passes approximate a Gaussian) on a copy reduced to a quarter of the size. */
    private class BlurTransformation(private val radius: Int) : BitmapTransformation() {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // For example, 800×600 becomes 200×150. Images smaller than 4 px on a side would give
            // 0, so they are kept at 1.
            val w = (toTransform.width / 4).coerceAtLeast(1)
            val h = (toTransform.height / 4).coerceAtLeast(1)
            // When the size does not change, as with a 1×1 source, this can return the source
            // bitmap itself.
            val small = Bitmap.createScaledBitmap(toTransform, w, h, true)
            val pixels = IntArray(w * h)
            small.getPixels(pixels, 0, w, 0, 0, w, h)
            // Out-of-range radii are clamped, so 0 acts as 1 and 100 acts as 25.
            val r = radius.coerceIn(1, 25)
            // Each pass blurs all rows and then all columns.
            repeat(3) {
                boxBlur(pixels, w, h, r, true)
                boxBlur(pixels, w, h, r, false)
            }
            // The result stays at the reduced size, whatever outWidth and outHeight ask for.
            val out = pool.get(w, h, Bitmap.Config.ARGB_8888)
            out.setPixels(pixels, 0, w, 0, 0, w, h)
            // Only a separate scaled copy is recycled. The source belongs to Glide.
            if (small != toTransform) small.recycle()
            return out
        }

        /**
         * Blurs px in place, one row or column at a time. Copying each one into line first lets
         * the averages read unblurred values while px is being overwritten.
         */
        private fun boxBlur(px: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
            val lines = if (horizontal) h else w
            val len = if (horizontal) w else h
            val line = IntArray(len)
            for (l in 0 until lines) {
                for (i in 0 until len) line[i] = px[if (horizontal) l * w + i else i * w + l]
                for (i in 0 until len) {
                    var a = 0; var red = 0; var g = 0; var b = 0
                    // The window is clipped at the ends: with r = 2 at i = 0 it spans 0..2, so n
                    // is 3 instead of 5.
                    val from = (i - r).coerceAtLeast(0)
                    val to = (i + r).coerceAtMost(len - 1)
                    for (j in from..to) {
                        val c = line[j]
                        // ushr reads alpha as unsigned. Each channel sum is at most 255 × 51,
                        // which fits easily in an Int.
                        a += c ushr 24; red += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                    }
                    val n = to - from + 1
                    // Each channel average is truncated by integer division and packed back into
                    // ARGB.
                    px[if (horizontal) l * w + i else i * w + l] =
                        ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
                }
            }
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            // The radius is part of the cache key, so different blur strengths are stored
            // separately.
            messageDigest.update("ImageUtil.Blur$radius".toByteArray())
        }

        /**
         * Equality and hashCode both depend only on the radius, so two blurs with the same radius
         * count as the same transformation.
         */
        override fun equals(other: Any?) = other is BlurTransformation && other.radius == radius

        override fun hashCode() = 31 * radius + 7
    }

    companion object {
        /**
         * getInstance returns this same object.
         */
        @JvmField val instance = ImageUtil()

        @JvmStatic fun getInstance() = instance
    }
}
