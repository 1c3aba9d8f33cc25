/*
 * Turns the delete choice of a DeleteDialog opened for a single reply into a confirmation
 * TipsDialog that asks about deleting the reply and passes the same item on.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.view.View

import com.velvaro.yunshanwu.R

import org.json.JSONObject

class AllCommentLongDeleteClick(
    private val allCommentDialog: AllCommentDialog,
    private val item: JSONObject
) : DeleteDialog.OnClick {


    override fun click(view: View?) {
        // The view is force-unwrapped, so a null view throws; other ids are ignored.
        when (view!!.id) {
            R.id.tv_delete -> {
                val dialog = TipsDialog(
                    allCommentDialog.context,
                    AllCommentLongDeleteConfirmClick(allCommentDialog, item)
                )
                dialog.show()
                dialog.setTipsTitle("提示")
                dialog.setTips("你确定要删除该回复吗？")
                dialog.setConfirmText("确定")
            }
        }
    }

}
