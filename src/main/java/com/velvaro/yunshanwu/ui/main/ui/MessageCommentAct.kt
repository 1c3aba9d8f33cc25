/*
 * Shows the comments the current user has received as a paged list and lets the user act on each
 * one. Pages of ten come from the message-comment endpoint, and setInfo flattens each record into
 * a JSONObject that the adapter shows and the click handler later reads back. A row click fills
 * shared fields (commentId, replyId, the source id and type) that the existence check, the reply
 * request and the like request then read, so each click sets them before its request goes out. A
 * browse record is opened on resume and closed on stop, with pageID linking the two calls.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.adapter.MessageCommentAdapter
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

import kotlinx.android.synthetic.main.act_message_list.*

import org.json.JSONObject

class MessageCommentAct : ProAct() {
    /**
     * Created in initRecyclerView. The load, like and click callbacks dereference it with !!, so
     * it must exist before the first request is sent.
     */
    var mAdapter: MessageCommentAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_message_list;
    }

    /**
     * The refresh layout and the adapter are set up before the first load because the load
     * callback calls finishRefresh and hands its rows to mAdapter.
     */
    override fun initView() {
        rl_top.visibility = View.GONE
        setTitle("收到的评论")

        initRefreshLayout()
        initRecyclerView()

        pageNum = 1
        loadInfoAction()
    }
    override fun initListener() {
        // This reloads from page 1, so the response replaces the adapter data.
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }
    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        //上拉加载
        refreshLayout.setOnLoadMoreListener {
            // Load-more asks for the next page. If that request fails, onRequestError steps
            // pageNum back so the same page is asked for again.
            pageNum += 1
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = MessageCommentAdapter(recyclerView);
        recyclerView.adapter = mAdapter;
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val data: JSONObject = mAdapter!!.data!![position] as JSONObject
            if (view.id == R.id.iv_item) {
                //跳转
                userMsgFromType = data.getString("userMsgFromType")
                userMsgFromId = data.getInt("userMsgFromId")
                // commentParentId is 0 for a top-level comment, because setInfo maps a null parent
                // to 0. For a reply the thread is the parent: reply 57 under comment 12 gives
                // commentId 12 and replyId 57.
                if(data.getInt("commentParentId") == 0){
                    //一级评论
                    commentId = data.getInt("commentId")
                    replyId = 0
                }else{
                    //2级回复
                    commentId = data.getInt("commentParentId")
                    replyId = data.getInt("commentId")
                }
                msgVod = data.getString("msgVod")
                // The detail screen opens only after the server confirms that the item still
                // exists. The fields set above are read when that response arrives, not when the
                // request is sent.
                loadYanAction(data.getInt("id"))
            } else if (view.id == R.id.iv_replay) {
                //评论
                userCommentFromType = data.getInt("userMsgFromType")

                // The message type is remapped before it is sent as the comment's source type: 3
                // becomes 2, 4 becomes 3, and any other value is sent as read. A row of type "4"
                // therefore posts userCommentFromType 3.
                if(userCommentFromType == 3){
                    userCommentFromType = 2
                }else if(userCommentFromType == 4){
                    userCommentFromType = 3
                }

                userCommentFromId = data.getInt("userMsgFromId")

                // This is the same split as for iv_item, but here it feeds the reply request
                // rather than the detail screen.
                if(data.getInt("commentParentId") == 0){
                    //一级评论
                    commentId = data.getInt("commentId")
                    replyId = 0
                }else{
                    //2级回复
                    commentId = data.getInt("commentParentId")
                    replyId = data.getInt("commentId")
                }
                // A chatStatus of 1 blocks replying. A tips dialog is shown instead, and its click
                // callback does nothing.
                if(Apps.userInfo.getInt("chatStatus") == 1){
                    val dialog = TipsDanDialog(
                        this@MessageCommentAct,
                        object : TipsDanDialog.OnClick {
                            override fun click(v: View?) {}
                        })
                    dialog.show()
                    dialog.setTipsTitle("提示")
                    dialog.setTips("你的账号被举报违规，无法进行当前操作")
                    dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                }else{
                    setComment()
                }
            } else if (view.id == R.id.iv_like) {
                //点赞
                likeFromId = data.getInt("commentId")
                // setLikeDynamic takes the row at this index when the request is sent, and its
                // response toggles that row.
                this@MessageCommentAct.position = position
                // Every like sent from this screen uses the fixed type 4, with the row's commentId
                // as likeFromId.
                likeFromType = 4
                setLikeDynamic()
            } else if (view.id == R.id.iv_avatar) {
                val intent = Intent(this, UserHomeAct::class.java)
                // The profile screen receives the row's userId under the key uid.
                intent.putExtra("uid", data.getInt("userId"))
                startActivity(intent)
            }

        }
    }

    //检查动态/回答是否存在
    var userMsgFromId = 0
    var commentId = 0
    var msgVod = ""
    var userMsgFromType = ""
    /**
     * Holds the id of the latest existence check. A response whose id differs belongs to an
     * earlier click and is ignored, so only the last tapped row opens a screen.
     */
    private var yanRequestId = 0
    private fun loadYanAction(id:Int) {
        yanRequestId = id
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.MESSAGE_CHECK_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh indicator is stopped before the stale-response check, so even an
                // ignored response ends it.
                refreshLayout!!.finishRefresh()
                if (id != yanRequestId) {
                    return
                }
                if (code == 200) {
                    val flag = resObj.optBoolean("data")
                    // When the item is gone, nothing opens. Types "1" and "4" report a deleted
                    // post, "3" reports a deleted answer, and any other type shows no toast.
                    if (!flag) {
                        if(userMsgFromType == "1"){
                            showToast("该动态已删除")
                        }else if(userMsgFromType == "3"){
                            showToast("该回答已删除")
                        }else if(userMsgFromType == "4"){
                            showToast("该动态已删除")
                        }
                      return
                    }
                    // Type "1" opens the image or video detail for result with request code 8888.
                    // Type "3" opens the answer detail with id 0 and the answer in answerId. Type
                    // "4" opens the dynamic detail with isMai 1. Any other type opens nothing.
                    if(userMsgFromType == "1"){
                        if(msgVod == ""){
                            val bundles = Bundle()
                            bundles.putInt("id", userMsgFromId)
                            bundles.putInt("commentId", commentId)
                            onIntentForResult(FindDetailImageAct::class.java, bundles, 8888)
                        }else{
                            val bundles = Bundle()
                            bundles.putInt("id", userMsgFromId)
                            bundles.putInt("commentId", commentId)
                            bundles.putInt("type", -1)
                            bundles.putInt("topicId", 0)
                            bundles.putInt("userId", 0)
                            bundles.putInt("dynamicFromType", 0)
                            bundles.putInt("dynamicFromId", 0)
                            bundles.putString("keyword", "")
                            onIntentForResult(FindDetailVideoAct::class.java, bundles, 8888)
                        }
                    }else if(userMsgFromType == "3"){
                        val bundles = Bundle()
                        bundles.putInt("id", 0)
                        bundles.putInt("answerId", userMsgFromId)
                        bundles.putInt("commentId", commentId)
                        onIntent(TiwenDetailAct::class.java, bundles)
                    }else if(userMsgFromType == "4"){
                        val bundles = Bundle()
                        bundles.putInt("id", userMsgFromId)
                        bundles.putInt("commentId", commentId)
                        bundles.putInt("isMai", 1)
                        onIntent(DynamicDetailAct::class.java, bundles)
                    }
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })
    }


    //评论******************************************************
    var comment: String = ""
    var replyId: Int = 0
    fun setComment() {
        val token = this.token
        // Without a login token, the user is sent to login and no dialog opens, so nothing is
        // posted.
        if (token == "") {
            onIntent(LoginActivity::class.java)
        } else {
            SendCommentDialog(
                this@MessageCommentAct,
                object : SendCommentDialog.OnClick {
                    override fun click(v: View?, mess: String) {
                        when (v!!.id) {
                            // Only the send button posts. The typed text is kept in comment for
                            // sendCommend to read.
                            R.id.tv_send -> {
                                comment = mess
                                sendCommend()
                            }
                        }
                    }
                }).show()
        }
    }

    private fun sendCommend() {
        val map: MutableMap<String, Any> = HashMap()
        map["comment"] = comment
        // commentId and replyId are shared with the iv_item path. The iv_replay handler sets both
        // before calling setComment, and a value of 0 is left out of the request.
        if (commentId != 0) {
            map["commentId"] = commentId
        }
        if (replyId != 0) {
            map["replyId"] = replyId
        }
        // userCommentFromId and userCommentFromType come from the last iv_replay click, with the
        // type already remapped there.
        map["userCommentFromId"] = userCommentFromId
        map["userCommentFromType"] = userCommentFromType

        onPostRequest2JsonAction(HttpUrls.SEND_COMMENT_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Success only shows a toast. The list is not reloaded, so the new reply does not
                // appear on this screen.
                if (code == 200) {
                    showToast("评论成功")
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })
    }

    var likeFromId = 0
    var likeFromType = 4
    var position = 0

    //点赞*******************************************************
    private fun setLikeDynamic() {
        val map: MutableMap<String, Any> = HashMap()
        map["likeFromId"] = likeFromId
        map["likeFromType"] = likeFromType
        val likedPosition = position
        val likedData: JSONObject = mAdapter!!.data!![likedPosition] as JSONObject
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    // After a successful request the local flag is flipped, 0 to 1 or 1 to 0. The
                    // "notify" payload lets the adapter rebind just that row.
                    if (likedData.getInt("isLikes") == 0) {//未点赞
                        likedData.put("isLikes", 1)
                        mAdapter!!.notifyItemChanged(likedPosition, "notify");
                    } else {
                        likedData.put("isLikes", 0)
                        mAdapter!!.notifyItemChanged(likedPosition, "notify");
                    }
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })
    }


    //数据*******************************************************
    var pageNum = 1
    /**
     * Rebuilt by setInfo on every page, so it holds only the latest page and not the whole list.
     */
    var list: ArrayList<JSONObject>  = java.util.ArrayList<JSONObject>()
    private fun loadInfoAction() {
        val ps = HttpParams()
        ps.put("pageNum", pageNum)
        // The page size of 10 must match the threshold in setInfo that decides whether more pages
        // exist.
        ps.put("pageSize", 10)
        onGetRequestAction(HttpUrls.MESSAGE_COMMENT_URL, ps, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // On success only finishRefresh runs here. The load-more footer is finished inside
                // setInfo.
                refreshLayout!!.finishRefresh()
                if (code == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout!!.finishRefresh()
                refreshLayout!!.finishLoadMore()
                // Stepping back keeps pageNum on the last page that loaded. A failed request for
                // page 3 leaves pageNum at 2, so the next load-more asks for page 3 again.
                if (pageNum > 1) {
                    pageNum -= 1
                }
            }
            override fun onRequestFinish() {
            }
        })
    }

    fun setInfo(data: JSONObject){
        // The no-more-data state is cleared first, so a refresh after the last page turns
        // load-more back on.
        refreshLayout!!.resetNoMoreData()
        val recordsArray = data.getJSONArray("records")
        // A short page marks the end. Seven records set the footer to no more data, while exactly
        // 10 leave load-more enabled, and the next page may then come back empty.
        if (recordsArray.length() < 10) {
            //设置 Footer 为 没有更多数据
            refreshLayout!!.finishLoadMoreWithNoMoreData()
        }
        refreshLayout!!.finishLoadMore()
        list = ArrayList()
        val length = recordsArray.length()
        if (length > 0) {
            for (i in 0 until length) {
                val data = JSONObject()
                // getInt and getString throw when a key is missing. The optString reads of text
                // fields fall back to an empty string instead.
                data.put("id", recordsArray.getJSONObject(i).getInt("id"))
                data.put("commentId", recordsArray.getJSONObject(i).getInt("commentId"))
                data.put("userId", recordsArray.getJSONObject(i).getInt("userId"))
                data.put(
                    "userMsgFromId",
                    recordsArray.optJSONObject(i).getInt("userMsgFromId")
                )
                data.put(
                    "userMsgFromType",
                    recordsArray.optJSONObject(i).optString("userMsgFromType")
                )
                data.put("name", recordsArray.optJSONObject(i).optString("nickName"))
                data.put("content", recordsArray.optJSONObject(i).optString("des"))

                val remark = recordsArray.optJSONObject(i).getString("remark")
                val time = recordsArray.optJSONObject(i).optString("createDt")
                // The time shown is the record's remark, a space, then createDt as formatted by
                // getTime.
                data.put("time", remark + " " + getTime(time))
                data.put("head_icon", recordsArray.optJSONObject(i).optString("avatar"))
                data.put("image_url", recordsArray.optJSONObject(i).optString("msgImg"))
                data.put("msgVod", recordsArray.getJSONObject(i).getString("msgVod"))
                data.put("des", recordsArray.getJSONObject(i).getString("des"))
                data.put("parentDes", recordsArray.getJSONObject(i).getString("parentDes"))

                // org.json returns a JSON null from getString as the text "null". It is stored as
                // 0, the value the click handler treats as a top-level comment.
                if(recordsArray.getJSONObject(i).getString("commentParentId") == "null"){
                    //一级评论
                    data.put("commentParentId", 0)
                }else {
                    data.put("commentParentId", recordsArray.getJSONObject(i).getInt("commentParentId"))
                }
                data.put("isLikes", recordsArray.getJSONObject(i).getInt("isLikes"))

                list.add(data)
            }
        }
        // Page 1 replaces the adapter data and toggles the empty view. Later pages are appended
        // and leave that visibility unchanged.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }



    //浏览*******************************************************
    var pageNo = "0503"
    var pageID = ""
    /**
     * A browse record starts on resume unless one is still open. The returned id is kept so that
     * onStop can close the same record.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    pageID = resObj.getString("data")
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {
            }
        })
    }

    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            // pageID is cleared before the end request is sent, so a resume that follows opens a
            // new record without waiting for this request's reply.
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }
                override fun onRequestError(resObj: JSONObject?) {
                }
                override fun onRequestFinish() {
                }
            })
        }
    }
}
