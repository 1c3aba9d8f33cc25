/*
 * Confirm button handler for deleting a top-level comment: it records the comment's id and adapter
 * row on the activity, which DeleteCommendCallback later reads, then starts deleteCommend(2).
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class DeleteCommentConfirmClick(
    private val activity: FindDetailImageAct,
    private val item: JSONObject,
    private val position: Int
) : TipsDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                activity.commentId = item.getInt("id")
                activity.position = position
                activity.deleteCommend(2)
            }
        }
    }
}
