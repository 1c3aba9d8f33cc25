/*
 * Applies a successful delete response to the comment dialog's local list, branching on type. Type
 * 1 removes one child reply from the row at allCommentDialog.position; any other value removes the
 * whole row. Both branches send a refreshTiwenDetailView broadcast describing the change, and
 * after either branch an empty adapter swaps the list for the no-comment view. The dialog's
 * position and childPosition fields must already be set when the response arrives, because this
 * callback reads them instead of holding its own indices.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.velvaro.yunshanwu.R

import org.json.JSONArray
import org.json.JSONObject

class AllCommentDeleteCommendCallback(
    private val type: Int,
    private val allCommentDialog: AllCommentDialog
) : BaseCallback() {


    override fun onSuccess(response: Response<String>) {
        val result = response.body()
        val json = JSONObject(result)
        // getInt throws when code is missing, unlike the optInt used in the like callback.
        val code = json.getInt("code")
        if (code == 200) {
            if (type == 1) {
                allCommentDialog.commentNum = allCommentDialog.commentNum - 1
                // replyList is stored as a string, so it is parsed into a fresh list, the entry at
                // childPosition is dropped, and the list is written back as a string.
                val replay = ArrayList<JSONObject>()
                val replyListStr =
                    allCommentDialog.mAdapter!!.data[allCommentDialog.position].getString("replyList")
                val arr = JSONArray(replyListStr)
                for (j in 0 until arr.length()) {
                    val reply = arr.getJSONObject(j)
                    replay.add(reply)
                }
                // Throws IndexOutOfBoundsException if childPosition lies outside the parsed list.
                replay.removeAt(allCommentDialog.childPosition)
                allCommentDialog.mAdapter!!.data[allCommentDialog.position].put(
                    "replyList",
                    replay.toString()
                )
                val replayNumm =
                    allCommentDialog.mAdapter!!.data[allCommentDialog.position].getInt("commentNum")
                allCommentDialog.mAdapter!!.data[allCommentDialog.position]
                    .put("commentNum", replayNumm - 1)
                allCommentDialog.mAdapter!!.data[allCommentDialog.position]
                    .put("addReplyList", "[]")
                allCommentDialog.mAdapter!!.notifyItemChanged(allCommentDialog.position, "notify")

                // Type 4 with deleteNum 1 reports a single removed reply.
                val intent = Intent("refreshTiwenDetailView")
                intent.putExtra("type", 4)
                intent.putExtra("deleteNum", 1)
                allCommentDialog.context.sendBroadcast(intent)

            } else {
                // The stored count is the negated reply count minus one: a comment with 3 replies
                // gives -3 - 1 = -4, counting the comment plus its replies, and this value goes
                // out as deleteNum.
                allCommentDialog.commentNum = -allCommentDialog.mAdapter!!.data[allCommentDialog.position].getInt("commentNum") - 1

                // 刷新：评论数
                val intent = Intent("refreshTiwenDetailView")
                intent.putExtra("type", 6)
                intent.putExtra("deleteNum", allCommentDialog.commentNum)
                intent.putExtra("id", allCommentDialog.mAdapter!!.data[allCommentDialog.position].getInt("id"))
                // listSize is read before removeItem, so it still counts the row being deleted.
                intent.putExtra("listSize", allCommentDialog.mAdapter!!.data.size)
                allCommentDialog.context.sendBroadcast(intent)

                // 修改本地数据
                allCommentDialog.mAdapter!!.data[allCommentDialog.position].put("commentNum", allCommentDialog.commentNum)
                // The count is written into the row just before the row is removed, and then that
                // position is refreshed with the "notify" payload.
                allCommentDialog.mAdapter!!.removeItem(allCommentDialog.position)
                allCommentDialog.mAdapter!!.notifyItemChanged(allCommentDialog.position, "notify")
            }
            // Runs after either branch; the reply branch keeps its row, so only a row removal can
            // empty the list here.
            if (allCommentDialog.mAdapter!!.data.size == 0) {
                allCommentDialog.findViewById<LinearLayout>(R.id.ll_no_comment)
                    .visibility = View.VISIBLE
                allCommentDialog.findViewById<RecyclerView>(R.id.recycler_recommend)
                    .visibility = View.GONE
            }
        }
    }

    override fun onError(response: Response<String>) {
        allCommentDialog.showToast("网络连接失败！")
    }

    override fun onFinish() {
    }
}
