/*
 * Receives the send action for a new top-level comment on item, and fills the dialog's reply
 * fields before calling sendCommend.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.view.View

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class AllCommentSendClick(
    private val allCommentDialog: AllCommentDialog,
    private val item: JSONObject
) : SendCommentDialog.OnClick {


    override fun click(view: View?, content: String) {
        when (view!!.id) {
            R.id.tv_send -> {
                allCommentDialog.comment = content
                // replyId 0, an empty nickname and replay -1 differ from
                // AllCommentChildReplyClick, which fills these fields from the reply being
                // answered.
                allCommentDialog.replyId = 0
                allCommentDialog.replyNickName = ""
                allCommentDialog.commentId = item.getInt("id")
                allCommentDialog.replay = -1//进行评论！
                allCommentDialog.sendCommend()
            }
        }
    }
}
