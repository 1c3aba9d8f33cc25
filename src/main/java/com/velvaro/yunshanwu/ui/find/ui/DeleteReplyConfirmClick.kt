/*
 * Confirm handler for deleting a reply; it sets only the reply id, so position and childPosition
 * on the activity must already point at that reply.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class DeleteReplyConfirmClick(
    private val activity: FindDetailImageAct,
    private val item: JSONObject
) : TipsDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                activity.commentId = item.getInt("id")
                activity.deleteCommend(1)
            }
        }
    }
}
