/*
 * Turns the delete entry of a reply's long-press dialog into a confirmation step. tv_delete opens
 * a TipsDialog whose clicks go to DeleteReplyConfirmClick with the same activity and item, and
 * other view ids do nothing.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class ChildDeleteClick(
    private val activity: FindDetailImageAct,
    private val item: JSONObject
) : DeleteDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_delete -> {
                TipsDialog(activity, DeleteReplyConfirmClick(activity, item)).apply {
                    show()
                    setTipsTitle("提示")
                    setTips("你确定要删除该回复吗？")
                    setConfirmText("确定")
                }
            }
        }
    }
}
