/*
 * Toggles a child comment's like once the like request answers with code 200. It flips isLike and
 * moves likeNum by one, then stores the list back in the adapter's parent row and refreshes that
 * row.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.velvaro.yunshanwu.pro.IRequestCallback

import org.json.JSONObject

class CommentLikeCallback internal constructor(private val item: JSONObject,
                                             private val commentList: ArrayList<JSONObject>,
                                             private val child: Int,
                                             private val act: TiwenDetailAct,
                                             private val parent: Int) : IRequestCallback {

    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
        if (resObj!!.optInt("code") == 200) {
            val likeNum = item.getInt("likeNum")
            // With likeNum 4 in item, isLike 0 becomes 1 with likeNum 5, while isLike 1 becomes 0
            // with likeNum 3.
            if (commentList[child].getInt("isLike") == 0) {
                commentList[child].put("isLike", 1)
                commentList[child].put("likeNum", likeNum + 1)
                act.showToast("点赞成功")
            } else {
                commentList[child].put("likeNum", likeNum - 1)
                commentList[child].put("isLike", 0)
                act.showToast("取消点赞")
            }
            act.mAdapter!!.data[parent].put("commentList", commentList)
            // The non-null payload lets the row update in place instead of being fully rebound.
            act.mAdapter!!.notifyItemChanged(parent, "notify")
        }
    }

    override fun onRequestError(resObj: JSONObject?) {

    }

    override fun onRequestFinish() {

    }
}
