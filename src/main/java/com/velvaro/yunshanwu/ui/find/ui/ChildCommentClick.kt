/*
 * Handles the send button of a reply dialog opened on a child comment. It copies the typed text
 * and the reply target onto FindDetailImageAct, then calls sendCommend(2).
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import org.json.JSONObject

class ChildCommentClick(
    private val activity: FindDetailImageAct,
    private val item: JSONObject,
    private val parentItem: JSONObject,
    private val child: Int
) : SendCommentDialog.OnClick {

    override fun click(view: View?, content: String) {
        when (view!!.id) {
            R.id.tv_send -> {
                activity.comment = content
                // The reply targets the child item's id and nickname, while commentId is the
                // parent comment's id and the child index goes into replay.
                activity.replyId = item.getInt("id")
                activity.commentId = parentItem.getInt("id")
                activity.replyNickName = item.getString("nickName")
                activity.replay = child
                activity.sendCommend(2)
            }
        }
    }
}
