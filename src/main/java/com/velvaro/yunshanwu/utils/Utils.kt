package com.velvaro.yunshanwu.utils

import android.content.res.Resources

/**
 * Unit helpers on the display density.
 */
object Utils {

    @JvmStatic fun dp2px(dp: Float): Int =
        (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
