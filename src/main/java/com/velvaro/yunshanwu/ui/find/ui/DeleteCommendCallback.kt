/*
 * Handles the server response to a delete request in FindDetailImageAct, keeping the adapter rows
 * and both comment-count labels in step with it. Type 1 removes one reply, found by the activity's
 * position and childPosition, from its parent comment; any other type removes a whole comment row.
 * Nothing changes unless the response code is 200, and the activity's position fields must still
 * point at the targeted row when the response arrives.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.widget.TextView
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.velvaro.yunshanwu.R
import org.json.JSONArray
import org.json.JSONObject

class DeleteCommendCallback(
    private val type: Int,
    private val activity: FindDetailImageAct
) : BaseCallback() {

    override fun onFinish() {

    }

    override fun onSuccess(response: Response<String>) {
        val json= JSONObject(response.body())
        val code=json.getInt("code")
        if(code==200){
            if(type==1){//删除某条评论下的回复
                        activity.commentNum=activity.commentNum-1
                        val replyList= arrayListOf<JSONObject>()
                        // replyList is held as a JSON string, so it is parsed into a list to
                        // remove by index and then written back as a string; childPosition must be
                        // inside that list or removeAt throws.
                        val array= JSONArray((activity.mAdapter!!.data[activity.position] as JSONObject).getString("replyList"))
                        for(i in 0 until array.length()) {
                            replyList.add(array.getJSONObject(i))
                        }
                        replyList.removeAt(activity.childPosition)
                        (activity.mAdapter!!.data[activity.position] as JSONObject).put("replyList",replyList.toString())
                        // The parent's own reply count drops by one alongside the activity total,
                        // e.g. 5 replies become 4.
                        val commentNum=(activity.mAdapter!!.data[activity.position] as JSONObject).getInt("commentNum")
                        (activity.mAdapter!!.data[activity.position] as JSONObject).put("commentNum",commentNum-1)
                        (activity.mAdapter!!.data[activity.position] as JSONObject).put("addReplyList","[]")
                        activity.mAdapter!!.notifyItemChanged(activity.position,"notify")
                        if(activity.commentNum!=0){
                            activity.findViewById<TextView>(R.id.tv_commentNum).text="共"+activity.format(activity.commentNum)+"条评论"
                        }else{
                            activity.findViewById<TextView>(R.id.tv_commentNum).text="共"+activity.format(activity.commentNum)+"条评论"
                        }
                        activity.findViewById<TextView>(R.id.tv_comment_num).text=activity.format(activity.commentNum)
            }else{
                        // A comment's removal takes its replies with it: a total of 10 with a
                        // comment holding 3 replies leaves 6.
                        activity.commentNum=activity.commentNum-(activity.mAdapter!!.data[activity.position] as JSONObject).getInt("commentNum")-1
                        if(activity.commentNum!=0){
                            activity.findViewById<TextView>(R.id.tv_commentNum).text="共"+activity.format(activity.commentNum)+"条评论"
                        }else{
                            activity.findViewById<TextView>(R.id.tv_commentNum).text="共"+activity.format(activity.commentNum)+"条评论"
                        }
                        activity.findViewById<TextView>(R.id.tv_comment_num).text=activity.format(activity.commentNum)
                        (activity.mAdapter!!.data[activity.position] as JSONObject).put("commentNum",activity.commentNum)
                        activity.mAdapter!!.removeItem(activity.position)
                        activity.mAdapter!!.notifyItemChanged(activity.position,"notify")
            }
        }
    }

    override fun onError(response: Response<String>) {
        activity.showToast("网络连接失败！")
    }

}
