/*
 * Handles the server reply to liking or unliking a nested reply. On code 200 it flips the reply's
 * isLike flag in the shared commentList, adjusts its likeNum, writes the list back into the parent
 * row of the activity's adapter and redraws that row. Other codes change nothing.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import org.json.JSONObject

class ChildLikeCallback(
    private val item: JSONObject, private val commentList: ArrayList<JSONObject>,
    private val child: Int, private val activity: FindDetailVideoAct, private val parent: Int
) : BaseCallback() {
    override fun onSuccess(response: Response<String>) {
        val jsonObject = JSONObject(response.body().toString())
        if (jsonObject.optInt("code") == 200) {
            // The count comes from item, not from commentList[child], and both branches derive
            // from it: with item likeNum 5, a like stores 6 and an unlike stores 4.
            val likeNum = item.getInt("likeNum")
            if (commentList[child].getInt("isLike") == 0) {
                commentList[child].put("isLike", 1)
                commentList[child].put("likeNum", likeNum + 1)
                activity.showToast("点赞成功")
            } else {
                commentList[child].put("likeNum", likeNum - 1)
                commentList[child].put("isLike", 0)
                activity.showToast("取消点赞")
            }
            (activity.mAdapter!!.data[parent] as JSONObject).put("replyList", commentList)
            (activity.mAdapter!!.data[parent] as JSONObject).put("addReplyList", "[]")
            // Only the parent row at index parent is redrawn, after replyList is replaced and
            // addReplyList is reset to the string "[]".
            activity.mAdapter!!.notifyItemChanged(parent)
        }
    }

    override fun onError(response: Response<String>) {
        activity.showToast("网络连接失败！")
    }

    override fun onFinish() {

    }
}
