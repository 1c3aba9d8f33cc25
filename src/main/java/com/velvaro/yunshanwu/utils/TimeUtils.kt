package com.velvaro.yunshanwu.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Date helpers. Times are whole seconds since the epoch, in the device's time zone.
 */
object TimeUtils {

    /** Formats seconds since the epoch with pattern, e.g. (0, "yyyy-MM-dd") in UTC+8 gives "1970-01-01". */
    @JvmStatic fun longTimeToString(seconds: Long, pattern: String): String =
        SimpleDateFormat(pattern).format(Date(seconds * 1000))

    /** Parses time with pattern into seconds since the epoch; 0 when it does not parse. */
    @JvmStatic fun getStringToDate(time: String?, pattern: String): Long {
        if (time == null) return 0
        return try {
            SimpleDateFormat(pattern).parse(time)!!.time / 1000
        } catch (e: ParseException) {
            0
        }
    }

    /** Whole calendar days from start to end, times of day ignored (yesterday → today is 1). */
    @JvmStatic fun getGapCount(start: Date?, end: Date?): Int {
        if (start == null || end == null) return 0
        return ((dayStart(end) - dayStart(start)) / (24 * 60 * 60 * 1000L)).toInt()
    }

    private fun dayStart(date: Date): Long {
        val c = Calendar.getInstance()
        c.time = date
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        // the offset keeps a daylight-saving change from cutting a day short
        return c.timeInMillis + c.get(Calendar.DST_OFFSET)
    }
}
