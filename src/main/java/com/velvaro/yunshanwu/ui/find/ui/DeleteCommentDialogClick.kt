/*
 * Handles the delete option of DeleteDialog by opening a TipsDialog that asks for confirmation;
 * the comment and its row go on to DeleteCommentConfirmClick, so nothing is deleted until that
 * dialog's confirm button is pressed.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class DeleteCommentDialogClick(
    private val activity: FindDetailImageAct,
    private val item: JSONObject,
    private val position: Int
) : DeleteDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_delete -> {
                TipsDialog(activity, DeleteCommentConfirmClick(activity, item, position)).apply {
                    show()
                    setTipsTitle("提示")
                    setTips("你确定要删除该评论吗？")
                    setConfirmText("确定")
                }
            }
        }
    }
}
