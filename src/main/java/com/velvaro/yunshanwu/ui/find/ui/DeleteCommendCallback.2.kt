/*
 * Applies a successful comment deletion to the activity's list and counter. Type 1 removes one
 * reply, at childPosition, from the replyList of the row at positionChild and lowers both counts
 * by one. Any other type removes the whole row and subtracts its commentNum plus one from the
 * activity total. Both paths rewrite the tv_video_comment header, and a non-200 code changes
 * nothing.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import org.json.JSONArray
import org.json.JSONObject

class DeleteCommendCallback(
    private val type: Int, private val activity: FindDetailVideoAct
) : BaseCallback() {
    override fun onSuccess(response: Response<String>) {
        val jsonObject = JSONObject(response.body())
        if (jsonObject.getInt("code") == 200) {
            if (type == 1) {
                activity.commentNum -= 1
                val commentListTmp: ArrayList<JSONObject> = ArrayList()
                // replyList is read as a string and parsed into a JSONArray, then copied into a
                // list so one entry can be removed by index; childPosition must lie inside that
                // list or removeAt throws.
                val commentListStr: String =
                    (activity.mAdapter!!.data[activity.positionChild] as JSONObject).getString("replyList")
                val jsonArray = JSONArray(commentListStr)
                for (i in 0 until jsonArray.length()) {
                    commentListTmp.add(jsonArray.getJSONObject(i))
                }
                commentListTmp.removeAt(activity.childPosition)
                (activity.mAdapter!!.data[activity.positionChild] as JSONObject).put(
                    "replyList",
                    commentListTmp.toString()
                )
                val commentNum = (activity.mAdapter!!.data[activity.positionChild] as JSONObject).getInt("commentNum")
                (activity.mAdapter!!.data[activity.positionChild] as JSONObject).put("commentNum", commentNum - 1)
                (activity.mAdapter!!.data[activity.positionChild] as JSONObject).put("addReplyList", "[]")
                activity.mAdapter!!.notifyItemChanged(activity.positionChild, "notify")
                // Either branch builds the header from commentNum, so a total of 0 shows as 共0条评论.
                if (activity.commentNum != 0) {
                    activity.tv_video_comment!!.text = "共${activity.commentNum}条评论"
                } else {
                    activity.tv_video_comment!!.text = "共${activity.commentNum}条评论"
                }
            } else {
                // The row's commentNum counts its replies, so deleting a top comment with 3
                // replies lowers a total of 10 by 4, to 6.
                activity.commentNum -=
                    (activity.mAdapter!!.data[activity.positionChild] as JSONObject).getInt("commentNum") + 1
                if (activity.commentNum != 0) {
                    activity.tv_video_comment!!.text = "共${activity.commentNum}条评论"
                } else {
                    activity.tv_video_comment!!.text = "共${activity.commentNum}条评论"
                }
                (activity.mAdapter!!.data[activity.positionChild] as JSONObject).put("commentNum", activity.commentNum)
                // removeItem drops the row at positionChild, and the notify that follows uses the
                // same index, which now holds the next row, if there is one.
                activity.mAdapter!!.removeItem(activity.positionChild)
                activity.mAdapter!!.notifyItemChanged(activity.positionChild, "notify")
            }
        }
    }

    override fun onError(response: Response<String>) {
        activity.showToast("网络连接失败！")
    }

    override fun onFinish() {

    }
}
