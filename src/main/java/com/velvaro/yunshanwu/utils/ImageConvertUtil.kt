package com.velvaro.yunshanwu.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/**
 * Conversions between images and their encodings.
 */
object ImageConvertUtil {

    /** Decodes a Base64 image (a "data:image/...;base64," prefix is allowed); null when it is not one. */
    @JvmStatic fun base64ToBitmap(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
