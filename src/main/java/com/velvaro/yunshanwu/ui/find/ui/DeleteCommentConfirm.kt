/*
 * Click handler for a tips dialog: only the confirm button acts, and it passes this item's "id" to
 * the activity.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View

import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.TipsDialog

import org.json.JSONObject

class DeleteCommentConfirm internal constructor(private val act: TiwenDetailAct, private val item: JSONObject) : TipsDialog.OnClick {

    override fun click(view: View?) {
        when (view!!.id) {
            R.id.tv_confirm -> {
                // This is set before deleteCommend, which takes no argument, so that the chosen
                // comment id is already on the activity.
                act.commentId = item.getInt("id")
                act.deleteCommend()
            }
        }
    }
}
