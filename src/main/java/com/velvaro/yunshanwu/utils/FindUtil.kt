package com.velvaro.yunshanwu.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Colouring parts of a text: search hits and markers.
 */
object FindUtil {

    /** text with every occurrence of keyword (case-insensitive) in color. */
    @JvmStatic fun findSearch(color: Int, text: String?, keyword: String?): SpannableString =
        fillColor(color, text, keyword, true)

    /** text with every occurrence of part in color, e.g. the leading "*" of a notice. */
    @JvmStatic fun fillColor(color: Int, text: String?, part: String?): SpannableString =
        fillColor(color, text, part, false)

    private fun fillColor(color: Int, text: String?, part: String?, ignoreCase: Boolean): SpannableString {
        val span = SpannableString(text ?: "")
        if (part.isNullOrEmpty()) return span
        var from = span.indexOf(part, 0, ignoreCase)
        while (from >= 0) {
            span.setSpan(ForegroundColorSpan(color), from, from + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            from = span.indexOf(part, from + part.length, ignoreCase)
        }
        return span
    }
}
