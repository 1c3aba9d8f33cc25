/*
 * On confirm, records the comment's id and its row position in the activity and calls
 * deleteCommend(2). The positionChild it sets is the row index that DeleteCommendCallback reads
 * for types other than 1.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class DeleteCommentConfirmClick(
    private val activity: FindDetailVideoAct,
    private val item: JSONObject,
    private val position: Int
) : TipsDialog.OnClick {
    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                activity.commentId = item.getInt("id")
                activity.positionChild = position
                activity.deleteCommend(2)
            }
        }
    }
}
