package com.velvaro.yunshanwu.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

/**
 * Watermarking pictures.
 */
object WaterMaskUtil {

    /** A copy of src with watermark drawn over its centre; null when src is null. */
    @JvmStatic fun createWaterMaskCenter(src: Bitmap?, watermark: Bitmap?): Bitmap? {
        if (src == null) return null
        val out = src.copy(Bitmap.Config.ARGB_8888, true)
        if (watermark != null) {
            Canvas(out).drawBitmap(
                watermark, (src.width - watermark.width) / 2f, (src.height - watermark.height) / 2f, null
            )
        }
        return out
    }

    /** bitmap scaled to fit inside width x height, keeping its aspect ratio. */
    @JvmStatic fun scaleWithWH(bitmap: Bitmap?, width: Float, height: Float): Bitmap? {
        if (bitmap == null || bitmap.width == 0 || bitmap.height == 0 || width <= 0 || height <= 0) return bitmap
        val scale = minOf(width / bitmap.width, height / bitmap.height)
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
