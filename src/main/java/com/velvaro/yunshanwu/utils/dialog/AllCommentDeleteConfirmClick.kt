/*
 * Handles confirmation of deleting a top-level comment: it stores the comment id and row position
 * on the dialog, then requests deletion with type 2.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.view.View

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class AllCommentDeleteConfirmClick(
    private val allCommentDialog: AllCommentDialog,
    private val item: JSONObject,
    private val position: Int
) : TipsDialog.OnClick {


    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                allCommentDialog.commentId = item.getInt("id")
                // Must be set before deleteCommend(2), because the delete callback reads position
                // to find the row.
                allCommentDialog.position = position
                allCommentDialog.deleteCommend(2)
            }
        }
    }

}
