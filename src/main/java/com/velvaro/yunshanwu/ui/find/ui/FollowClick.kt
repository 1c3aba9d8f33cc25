/*
 * Calls the activity's setFollow() when the confirm button of a TipsDialog is tapped, and ignores
 * taps on any other view id.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

class FollowClick(
    private val activity: FindDetailVideoAct
) : TipsDialog.OnClick {
    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                activity.setFollow()
            }
        }
    }
}
