/*
 * Handles the server reply to a like toggle on one child reply of a comment, flipping that reply's
 * isLike flag and adjusting its likeNum inside the shared reply list. On success it writes the
 * list back into the parent row of the dialog's adapter and refreshes only that row. On error it
 * shows a toast.
 */
package com.velvaro.yunshanwu.utils.dialog

import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback

import org.json.JSONObject

class AllCommentChildLikeCallback(
    private val item: JSONObject,
    private val commentList: ArrayList<JSONObject>,
    private val child: Int,
    private val allCommentDialog: AllCommentDialog,
    private val parent: Int
) : BaseCallback() {

    override fun onSuccess(response: Response<String>) {
        val body = response.body().toString()
        val jsonObject = JSONObject(body)
        val code = jsonObject.optInt("code")
        // Any code other than 200 leaves local data untouched and shows no message.
        if (code == 200) {
            // The new count is computed from item's likeNum: 5 becomes 6 on a like and 4 on an
            // unlike.
            val likeNum = item.getInt("likeNum")
            if (commentList[child].getInt("isLike") == 0) {
                commentList[child].put("isLike", 1)
                commentList[child].put("likeNum", likeNum + 1)
                allCommentDialog.showToast("点赞成功")
            } else {
                commentList[child].put("likeNum", likeNum - 1)
                commentList[child].put("isLike", 0)
                allCommentDialog.showToast("取消点赞")
            }
            //item 更新本地数据
            val adapter = allCommentDialog.mAdapter!!
            adapter.data[parent].put("replyList", commentList)
            // addReplyList is reset to the string "[]" before the parent row is redrawn.
            adapter.data[parent].put("addReplyList", "[]")
            adapter.notifyItemChanged(parent)
        }
    }

    override fun onError(response: Response<String>) {
        allCommentDialog.showToast("网络连接失败！")
    }

    override fun onFinish() {
    }


}
