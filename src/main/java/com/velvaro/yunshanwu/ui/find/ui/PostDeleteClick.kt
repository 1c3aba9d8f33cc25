/*
 * Calls the activity's postDelete() when a TipsDialog's confirm button is tapped, and ignores taps
 * on any other view id.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

class PostDeleteClick(
    private val activity: FindDetailVideoAct
) : TipsDialog.OnClick {
    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                activity.postDelete()
            }
        }
    }
}
