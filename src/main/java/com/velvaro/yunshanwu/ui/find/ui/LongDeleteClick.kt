/*
 * Handles the delete option shown for a reply by opening a TipsDialog that asks the user to
 * confirm deleting it. The same item is passed on to LongDeleteConfirmClick, and taps on other
 * views do nothing.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class LongDeleteClick(
    private val activity: FindDetailVideoAct,
    private val item: JSONObject
) : DeleteDialog.OnClick {
    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_delete -> {
                val tipsDialog = TipsDialog(activity, LongDeleteConfirmClick(activity, item))
                tipsDialog.show()
                tipsDialog.setTipsTitle("提示")
                tipsDialog.setTips("你确定要删除该回复吗？")
                tipsDialog.setConfirmText("确定")
            }
        }
    }
}
