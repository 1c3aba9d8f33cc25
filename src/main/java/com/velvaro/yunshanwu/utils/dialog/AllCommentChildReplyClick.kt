/*
 * Receives the send action from SendCommentDialog for an answer to a child reply, and loads the
 * dialog's reply fields before calling sendCommend.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.view.View

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class AllCommentChildReplyClick(
    private val allCommentDialog: AllCommentDialog,
    private val item: JSONObject,
    private val parentItem: JSONObject,
    private val child: Int
) : SendCommentDialog.OnClick {
    override fun click(view: View?, content: String) {
        when (view!!.id) {
            R.id.tv_send -> {
                // All five fields are set before sendCommend, which runs last. Here replay holds
                // the child index, where AllCommentSendClick uses -1.
                allCommentDialog.comment = content
                allCommentDialog.replyId = item.getInt("id")
                allCommentDialog.commentId = parentItem.getInt("id")
                allCommentDialog.replyNickName = item.getString("nickName")
                allCommentDialog.replay = child//进行评论！
                allCommentDialog.sendCommend()
            }
        }
    }

}
