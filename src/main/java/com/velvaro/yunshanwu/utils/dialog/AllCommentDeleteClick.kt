/*
 * Turns the delete choice of a DeleteDialog for a top-level comment into a confirmation
 * TipsDialog, whose confirm handler carries the same item and list position.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.view.View

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class AllCommentDeleteClick(
    private val allCommentDialog: AllCommentDialog,
    private val item: JSONObject,
    private val position: Int
) : DeleteDialog.OnClick {


    override fun click(view: View?) {
        // The view is force-unwrapped, so a null view throws; any other id is ignored.
        when (view!!.id) {
            R.id.tv_delete -> {
                val dialog = TipsDialog(
                    allCommentDialog.context,
                    AllCommentDeleteConfirmClick(allCommentDialog, item, position)
                )
                dialog.show()
                dialog.setTipsTitle("提示")
                dialog.setTips("你确定要删除该评论吗？")
                dialog.setConfirmText("确定")
            }
        }
    }

}
