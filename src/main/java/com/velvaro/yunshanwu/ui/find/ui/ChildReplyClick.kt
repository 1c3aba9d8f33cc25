/*
 * Turns a tap on tv_send in the comment dialog into a reply to a nested reply. It copies the text,
 * the reply's id and nickName, the parent comment's id and the child index into activity fields
 * before calling sendCommend(2).
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.view.View
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import org.json.JSONObject

class ChildReplyClick(
    private val activity: FindDetailVideoAct,
    private val item: JSONObject,
    private val parentItem: JSONObject,
    private val child: Int
) : SendCommentDialog.OnClick {
    override fun click(view: View?, content: String) {
        // Taps on any view other than tv_send are ignored, leaving the activity fields untouched.
        when (view!!.id) {
            R.id.tv_send -> {
                activity.comment = content
                activity.replyId = item.getInt("id")
                activity.commentId = parentItem.getInt("id")
                activity.replyNickName = item.getString("nickName")
                activity.replay = child
                activity.sendCommend(2)
            }
        }
    }
}
