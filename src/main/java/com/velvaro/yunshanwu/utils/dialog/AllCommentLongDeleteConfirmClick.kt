/*
 * On confirmation, stores the reply's id as commentId and requests deletion with type 1, which the
 * delete callback treats as removing one child reply.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.view.View

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class AllCommentLongDeleteConfirmClick(
    private val allCommentDialog: AllCommentDialog,
    private val item: JSONObject
) : TipsDialog.OnClick {


    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                // No position is set here, so the dialog's current position and childPosition are
                // used as they stand.
                allCommentDialog.commentId = item.getInt("id")
                allCommentDialog.deleteCommend(1)
            }
        }
    }

}
