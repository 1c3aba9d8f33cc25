/*
 * On confirm, stores the reply's id as commentId and calls deleteCommend(1). It sets neither
 * positionChild nor childPosition, so both keep whatever values the activity already holds.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class LongDeleteConfirmClick(
    private val activity: FindDetailVideoAct,
    private val item: JSONObject
) : TipsDialog.OnClick {
    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                activity.commentId = item.getInt("id")
                activity.deleteCommend(1)
            }
        }
    }
}
