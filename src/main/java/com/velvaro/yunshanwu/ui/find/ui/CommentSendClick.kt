/*
 * Dialog click handler that turns text sent from SendCommentDialog into a reply to item: it loads
 * the activity's reply fields, clearing any earlier reply target, then calls sendCommend(2).
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import org.json.JSONObject

class CommentSendClick(
    private val activity: FindDetailVideoAct,
    private val item: JSONObject
) : SendCommentDialog.OnClick {
    override fun click(view: View?, content: String) {
        when (view!!.id) {
            R.id.tv_send -> {
                activity.comment = content
                activity.replyId = 0
                activity.commentId = item.getInt("id")
                activity.replyNickName = ""
                activity.replay = -1
                activity.sendCommend(2)
            }
        }
    }
}
