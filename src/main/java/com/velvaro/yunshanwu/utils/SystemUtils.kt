package com.velvaro.yunshanwu.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * System-level helpers.
 */
object SystemUtils {

    /** Formats a duration in milliseconds, e.g. ("mm:ss", 83000) gives "01:23". */
    @JvmStatic fun formatTime(pattern: String, milli: Long): String {
        val format = SimpleDateFormat(pattern)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(milli))
    }
}
