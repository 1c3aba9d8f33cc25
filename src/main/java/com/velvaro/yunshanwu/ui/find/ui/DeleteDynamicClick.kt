/*
 * Confirm handler for deleting a post: tv_confirm calls postDelete on FindDetailImageAct, and any
 * other view id does nothing.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

class DeleteDynamicClick(
    private val activity: FindDetailImageAct
) : TipsDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                activity.postDelete()
            }
        }
    }
}
