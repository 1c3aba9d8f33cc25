/*
 * Handles the delete option of a comment's action dialog by opening a confirmation TipsDialog. Its
 * confirm handler, DeleteCommentConfirmClick, receives the same comment item and row position, and
 * taps on any other view id are ignored.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class DeleteCommentClick(
    private val activity: FindDetailImageAct,
    private val item: JSONObject,
    private val position: Int
) : DeleteDialog.OnClick {
    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_delete -> {
                val tipsDialog = TipsDialog(
                    activity, DeleteCommentConfirmClick(activity, item, position)
                )
                // The title, message and confirm label are set only after show() is called.
                tipsDialog.show()
                tipsDialog.setTipsTitle("提示")
                tipsDialog.setTips("你确定要删除该评论吗？")
                tipsDialog.setConfirmText("确定")
            }
        }
    }
}
