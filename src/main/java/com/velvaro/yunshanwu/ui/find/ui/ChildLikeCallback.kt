/*
 * Network callback for toggling a like on one reply in the comment list: on code 200 it flips that
 * reply's isLike, sets its likeNum, stores the list back into the adapter row parent and redraws
 * that row.
 */
package com.velvaro.yunshanwu.ui.find.ui

import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import org.json.JSONObject

class ChildLikeCallback(
    private val item: JSONObject,
    private val commentList: MutableList<JSONObject>,
    private val child: Int,
    private val activity: FindDetailImageAct,
    private val parent: Int
) : BaseCallback() {

    override fun onFinish() {

    }

    override fun onSuccess(response: Response<String>) {
        val json= JSONObject(response.body().toString())
        val code=json.optInt("code")
        if(code==200){
            // The count is taken from item, so with item likeNum 4 and reply isLike 0 the reply
            // ends with isLike 1 and likeNum 5; unliking gives 3.
            val likeNum=item.getInt("likeNum")
            if(commentList[child].getInt("isLike")==0){
                commentList[child].put("isLike",1)
                commentList[child].put("likeNum",likeNum+1)
                activity.showToast("点赞成功")
            }else{
                commentList[child].put("likeNum",likeNum-1)
                commentList[child].put("isLike",0)
                activity.showToast("取消点赞")
            }
            (activity.mAdapter!!.data[parent] as JSONObject).put("replyList",commentList)
            (activity.mAdapter!!.data[parent] as JSONObject).put("addReplyList","[]")
            activity.mAdapter!!.notifyItemChanged(parent)
        }
    }

    override fun onError(response: Response<String>) {
        activity.showToast("网络连接失败！")
    }
}
