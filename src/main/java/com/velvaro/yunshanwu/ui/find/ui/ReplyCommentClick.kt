/*
 * Sends a reply to a top-level comment from the send-comment dialog. The text goes to
 * FindDetailImageAct with this comment's id as commentId, then sendCommend(1) runs.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import org.json.JSONObject

class ReplyCommentClick(
    private val activity: FindDetailImageAct,
    private val item: JSONObject
) : SendCommentDialog.OnClick {

    override fun click(view: View?, content: String) {
        when (view!!.id) {
            R.id.tv_send -> {
                activity.comment = content
                // There is no reply target: replyId 0, an empty nickname and replay -1.
                activity.replyId = 0
                activity.commentId = item.getInt("id")
                activity.replyNickName = ""
                activity.replay = -1
                activity.sendCommend(1)
            }
        }
    }
}
