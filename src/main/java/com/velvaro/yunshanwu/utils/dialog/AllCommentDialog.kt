/*
 * Shows a bottom-anchored dialog that lists the comments and replies for one item, identified by
 * userCommentFromId, and lets the user post, reply, like, expand and delete. Comments are fetched
 * page by page from the comment list endpoint. A caller may seed pre-fetched comments with
 * setAnswerComment and pick a row for an automatic reply with etPosition, then calls setId, which
 * stores the token and uid and starts getApply. setComment turns each response into flat
 * JSONObject rows for AllCommentAdapter. Tap handlers record the target row in the shared position
 * field, and the reply ids in replyId, commentId and replay, before sending a request; the
 * row-level like, send and delete callbacks read those fields when the response arrives and patch
 * that row in place. The number of replies posted here is handed back through OnClick when the
 * close button is pressed.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.HttpUtils
import com.valtavia.library.base.BaseCallback
import com.valtavia.library.utils.log.HHLog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.ui.find.adapter.AllCommentAdapter
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.TimeUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * The three top-level row builders (setAnswerComment, setComment and sendCommend1) write the same
 * keys: id, head_icon, uid, nickName, type, xunzhang, content, time, likeNum, commentNum, isZhan,
 * replyNickName, pageNumReply, isLike, userId, addReplyList and replyList. Because of this the
 * adapter can read a row the same way whichever path created it.
 */
class AllCommentDialog : ProDialog {
    /**
     * Receives close and avatar taps. It stays null with the one-argument constructor until
     * setOnClickListener is called; while it is null, close only dismisses and avatar taps do
     * nothing.
     */
    private var onClick: OnClick? = null
    /**
     * Built in initRecyclerView. setComment and every success callback dereference it with !!, so
     * initData must have run before any response arrives.
     */
    var mAdapter: AllCommentAdapter? = null
    /**
     * Set by setId. A row whose author id equals this value gets userId 1, and the delete
     * long-press on a top-level row is offered only to that author.
     */
    var uid = 0
    /**
     * An empty token sends the user to LoginActivity instead of opening a reply dialog, liking, or
     * deleting a reply. It is sent as the raw Authorization header on every request.
     */
    var token: String = ""
    /**
     * Together with userCommentFromType, identifies what the comments belong to; both go with
     * every list request and every new comment.
     */
    var userCommentFromId = 0
    var userCommentFromType = 2
    /**
     * Page of top-level comments at 10 per page. 1 makes setComment replace the adapter data; any
     * higher value appends.
     */
    var pageNum = 1
    /**
     * Holds the expanded row's pageNumReply plus one, which is then written back into that row.
     */
    var pageNumReply = 1
    /**
     * Rows seeded by setAnswerComment. They are placed ahead of the server rows on every page-1
     * load until a refresh clears the list.
     */
    var listRpl = ArrayList<JSONObject>()
    /**
     * Scratch list that setComment and sendCommend1 rebuild for the rows they hand to the adapter.
     */
    var list = ArrayList<JSONObject>()
    /**
     * Comma-separated ids that the top-level page request asks the server to leave out: the seeded
     * comments plus every comment or reply posted from this dialog. Example: seeding 12 and 15 and
     * then posting 40 gives "12,15,40".
     */
    var notInIds = ""
    /**
     * Sent as parentId with every top-level page request. This class never assigns it, so it stays
     * 0 unless a caller changes it.
     */
    var parentId = 0
    /**
     * Id of the comment whose replies getMoreApply fetches; set when tv_more_comment is tapped.
     */
    var parentIdReply = 0
    var comment = ""
    /**
     * 0 means the send request carries no replyId key at all. Otherwise it is the comment or reply
     * being answered.
     */
    var replyId = 0
    /**
     * Parent comment id for a reply, 0 for a new top-level comment, and the id of the item to
     * remove in deleteCommend.
     */
    var commentId = 0
    /**
     * Adapter index of the row the last action targeted. Callbacks read it when the response
     * arrives, not when the request is sent, so a tap on another row in the meantime moves the
     * update to that row.
     */
    var position = 0
    /**
     * Index into the parent row's replyList of the reply chosen for deletion.
     */
    var childPosition = 0
    /**
     * Counts replies posted successfully through sendCommend; sendCommend1 does not add to it. It
     * is passed to onClick when the dialog is closed.
     */
    var commentNum = 0
    /**
     * Copied into the row's replayPosition key for the adapter: -1 for a reply to a top-level
     * comment (also from the automatic reply dialog), child for a reply to a child reply.
     * getMoreApply writes -2.
     */
    var replay = 0
    var notiIds = ""
    /**
     * -1 means no automatic reply. Any other value is the row whose reply dialog setComment opens
     * after the list loads.
     */
    var positionIndex = -1
    var likeFromId = 0
    /**
     * Sent as likeFromType with like requests. Both like paths set it to 4 before sending.
     */
    var likeFromType = 4
    /**
     * Nickname stored on the locally built reply as its reply target. It is cleared when answering
     * the top-level comment and set to the reply author's name when answering a reply.
     */
    var replyNickName = ""

    constructor(context: Context) : super(context)

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    fun setOnClickListener(click: OnClick) {
        onClick = click
    }

    /**
     * Sizes the window to Apps.pingmuWidth at wrap-content height and pins it to the bottom.
     * ADJUST_RESIZE shrinks the window while the keyboard is open rather than covering the input
     * row.
     */
    override fun initWindow() {
        val attributes = window!!.attributes
        attributes.width = Apps.pingmuWidth //设置宽度
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
        window!!.setGravity(Gravity.BOTTOM) //dialog显示在底部
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)    //键盘自动弹出上移
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
    }

    /**
     * Registers the close and refresh views with the base class so their taps reach onViewClick.
     * It also wires the bottom input: tv_send posts a top-level comment, and the watcher switches
     * the send button's background by whether the text has content.
     */
    override fun initView() {
            setOnClickListener(R.id.ll_close)
            setOnClickListener(R.id.image_refresh)
          findViewById<TextView>(R.id.tv_send).setOnClickListener{
              comment = findViewById<EditText>(R.id.et_content).text.toString()
              // trim() makes text of only spaces or newlines count as empty, so it is rejected
              // with a toast instead of being sent.
              if(comment.trim() == ""){
                  showToast("评论内容不能为空")
              }else{
                  // Zeroing both ids is what makes sendCommend1 post a top-level comment: the
                  // request gets commentId 0 and no replyId key.
                  replyId = 0
                  commentId = 0
                  sendCommend1()
              }
          }
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Reads the EditText again rather than p0. One drawable is used for non-blank text and
            // the other for blank text, matching the check in the tv_send handler.
            override fun afterTextChanged(p0: Editable?) {
               val comment = findViewById<EditText>(R.id.et_content).text.toString()
                if(comment.trim() != ""){
                    findViewById<TextView>(R.id.tv_send).setBackgroundResource(R.drawable.base_circle_d12820_fill)
                }else{
                    findViewById<TextView>(R.id.tv_send).setBackgroundResource(R.drawable.base_circle_cccccc_fill)
                }
            }


        })
    }

    /**
     * This call starts loading by firing getApply at once. Ids that setAnswerComment adds to
     * notInIds reach the first request only if it ran before this call, and etPosition must also
     * come first for the automatic reply dialog to open. Rows seeded earlier were compared with
     * the uid held at that time, not with the uid set here.
     */
    fun setId(userDynamicId: Int, token: String, uid: Int) {
        userCommentFromId = userDynamicId
        this.token = token
        this.uid = uid
        getApply()
    }

    /**
     * Sets both fields so that the automatic reply dialog in setComment reads the row at
     * positionIndex and its send writes the new reply into the same row through position.
     */
    fun etPosition(position: Int) {
        positionIndex = position
        this.position = position
    }

    /**
     * Focuses the input and asks for the soft keyboard, for callers that want the dialog to open
     * ready for typing.
     */
    fun setAnswer() {
        Thread {
            // The 100 ms wait runs on a background thread so the main thread is not blocked. The
            // focus and keyboard calls are then handed to the UI thread, since views may only be
            // touched there.
            SystemClock.sleep(100)
            HttpUtils.runOnUiThread {
                findViewById<EditText>(R.id.et_content).setFocusable(true)
                findViewById<EditText>(R.id.et_content).setFocusableInTouchMode(true);
                findViewById<EditText>(R.id.et_content).requestFocus()
                val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT is a request the system may decline, so the keyboard is not
                // guaranteed to appear.
                inputManager.showSoftInput(findViewById<EditText>(R.id.et_content), InputMethodManager.SHOW_IMPLICIT)
            }
        }.start()
    }

    /**
     * Turns JSON array text of comments with embedded replies into rows in listRpl, replacing any
     * earlier seed, and appends each comment id to notInIds. An empty string or the text "null"
     * leaves listRpl empty. Any other text must be a JSON array whose elements carry every key
     * read below, or a JSONException escapes.
     */
    fun setAnswerComment(userQaAnswer: String) {
        listRpl = ArrayList()
        if (userQaAnswer != "" && userQaAnswer != "null") {
            val jsonArray = JSONArray(userQaAnswer)
            var i = 0
            val length = jsonArray.length()
            if (length > 0) {
                // Runs once per element: the length check above guards the empty case, and the
                // break below stops after the last index.
                while (true) {
                    val jsonObjectComment = JSONObject()
                    // notInIds is not cleared here, so a second call keeps the ids from the first
                    // and adds the new ones.
                    if (notInIds == "") {
                        notInIds = jsonArray.getJSONObject(i).getInt("id").toString()
                    } else {
                        notInIds += "," + jsonArray.getJSONObject(i).getInt("id")
                    }
                    jsonObjectComment.put("id", jsonArray.getJSONObject(i).getInt("id"))
                    jsonObjectComment.put("head_icon", jsonArray.getJSONObject(i).getString("avatar"))
                    jsonObjectComment.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
                    jsonObjectComment.put("nickName", jsonArray.getJSONObject(i).getString("nickName"))
                    jsonObjectComment.put("type", jsonArray.getJSONObject(i).getString("identity"))
                    jsonObjectComment.put("xunzhang", jsonArray.getJSONObject(i)?.getString("levelLogoImg"))
                    jsonObjectComment.put("content", jsonArray.getJSONObject(i).getString("comment"))
                    // org.json's getString returns the text "null" for a JSON null, so the city is
                    // added only when the server sent one. Example: a comment from three hours ago
                    // with a city gives the relative label from getTime, two spaces, then the
                    // city.
                    if (jsonArray.getJSONObject(i).getString("city") != "null") {
                        jsonObjectComment.put(
                            "time",
                            getTime(jsonArray.getJSONObject(i).getString("createDt")) + "  " + jsonArray.getJSONObject(i).getString("city")
                        )
                    } else {
                        jsonObjectComment.put("time", getTime(jsonArray.getJSONObject(i).getString("createDt")).toString())
                    }
                    jsonObjectComment.put("likeNum", jsonArray.getJSONObject(i).getInt("likesNum"))
                    jsonObjectComment.put("commentNum", jsonArray.getJSONObject(i).getInt("commentNum"))
                    // Each row starts collapsed, with isZhan 0, and with pageNumReply 0, so its
                    // first expansion stores 1.
                    jsonObjectComment.put("isZhan", 0)
                    jsonObjectComment.put("replyNickName", "")
                    jsonObjectComment.put("pageNumReply", 0)
                    jsonObjectComment.put("isLike", jsonArray.getJSONObject(i).getInt("isLikes"))
                    // Marks the current user's own comments with a flag computed against uid as it
                    // stands when this method runs.
                    if (jsonArray.getJSONObject(i).getInt("userId") == uid) {
                        jsonObjectComment.put("userId", 1)
                    } else {
                        jsonObjectComment.put("userId", 0)
                    }
                    //回复
                    val replyList = ArrayList<JSONObject>()
                    // A missing replies array arrives as JSON null, so the row keeps an empty
                    // replyList.
                    if (jsonArray.getJSONObject(i).getString("replyList") != "null") {
                        val reply = jsonArray.getJSONObject(i).getJSONArray("replyList")
                        var j = 0
                        val length1 = reply.length()
                        if (length1 > 0) {
                            // Every reply is given the same keys as the replies built in
                            // setComment and getMoreApply, so they can share one child layout.
                            do {
                                val jsonObjectReply = JSONObject()
                                jsonObjectReply.put("id", reply.getJSONObject(j).getInt("id"))
                                jsonObjectReply.put("head_icon", reply.getJSONObject(j).getString("avatar"))
                                jsonObjectReply.put("uid", reply.getJSONObject(j).getInt("userId"))
                                jsonObjectReply.put("nickName", reply.getJSONObject(j).getString("nickName"))
                                jsonObjectReply.put("type", reply.getJSONObject(j).getString("identity"))
                                jsonObjectReply.put("content", reply.getJSONObject(j).getString("comment"))
                                jsonObjectReply.put("xunzhang", reply.getJSONObject(j).getString("levelLogoImg"))
                                if (reply.getJSONObject(j).getString("city") != "null") {
                                    jsonObjectReply.put(
                                        "time",
                                        getTime(reply.getJSONObject(j).getString("createDt")) + "  " + reply.getJSONObject(j).getString("city")
                                    )
                                } else {
                                    jsonObjectReply.put("time", getTime(reply.getJSONObject(j).getString("createDt")).toString())
                                }
                                jsonObjectReply.put("likeNum", reply.getJSONObject(j).getInt("likesNum"))
                                jsonObjectReply.put("replyNickName", reply.getJSONObject(j).getString("replyNickName"))
                                jsonObjectReply.put("isLike", reply.getJSONObject(j).getInt("isLikes"))
                                if (reply.getJSONObject(j).getInt("userId") == uid) {
                                    jsonObjectReply.put("userId", 1)
                                } else {
                                    jsonObjectReply.put("userId", 0)
                                }
                                replyList.add(jsonObjectReply)
                                j++
                            } while (j < length1)
                        }
                    }

                    // addReplyList starts as the text "[]", while replyList holds an ArrayList of
                    // JSONObject. Readers call getString and parse the text back into a JSONArray,
                    // so both forms read the same.
                    jsonObjectComment.put("addReplyList", "[]")
                    jsonObjectComment.put("replyList", replyList)
                    listRpl.add(jsonObjectComment)
                    i++
                    if (i >= length) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Sets up the refresh layout before the recycler view; loading itself starts from setId, not
     * from here.
     */
    override fun initData() {
        initRefreshLayout()
        initRecyclerView()
    }


    /**
     * Load-more is enabled from the start, but pull-to-refresh stays off until the refresh icon
     * turns it on.
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // A full refresh drops the seed list and the exclusion ids, so the server lists seeded
            // and locally posted comments itself. It also clears positionIndex so that no reply
            // dialog opens.
            pageNum = 1
            listRpl = ArrayList()
            notInIds = ""
            positionIndex = -1
            getApply()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Only the page number advances. notInIds is kept, so items already shown or posted
            // here are still excluded from later pages.
            pageNum++
            positionIndex = -1
            getApply()
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.ll_close -> {
                // The close tap reports the number of replies sent before the dialog goes away.
                onClick?.click(v, commentNum)
                dismiss()
            }
            R.id.image_refresh -> {
                // Clearing positionIndex and resetting position to the first row stops the reload
                // from reopening a reply dialog.
                positionIndex = -1
                position = 0
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)/*仅刷新时才开启刷新*/
                // autoRefresh runs the refresh listener set in initRefreshLayout, which already
                // loads page 1. The delayed block loads page 1 once more after 1000 ms without
                // touching notInIds; both loads use page 1, so each replaces the adapter data.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                Handler().postDelayed({
                    pageNum = 1
                    listRpl = ArrayList()
                    getApply()
                },1000)
            }
        }
    }

    /**
     * Requests one page of top-level comments. The response goes to setComment, and the loading
     * indicator is hidden in onFinish whether the request succeeded or failed.
     */
    fun getApply() {
        val params = HttpParams()
        // The key is left out while the list is empty, so the first request of a fresh dialog
        // carries no exclusions.
        if (notInIds != ""){
            params.put("notInIds", notInIds)
        }
        params.put("parentId", parentId)
        // The page size of 10 matches the "fewer than 10" check in setComment that marks the end
        // of the list.
        params.put("pageSize", 10)
        params.put("pageNum", pageNum)
        params.put("userCommentFromId", userCommentFromId)
        params.put("userCommentFromType", userCommentFromType)
        // The request is tagged with the dialog itself, which is how OkGo groups requests for
        // cancelling by tag.
        OkGo.get<String>(HttpUrls.DYNAMIC_COMMENT_LIST_URL)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    // A body that is not JSON throws here. Any code other than 201, 500 or 501 is
                    // treated as success; a reply without a data object is ignored.
                    val jsonObject = JSONObject(response.body())
                    val code = jsonObject.optInt("code")
                    val s = jsonObject.optString("msg")
                    HHLog.e("onSuccess: $jsonObject")
                    when (code) {
                        201 -> showToast(s)
                        501 -> showToast(s)
                        500 -> showToast("服务器异常")
                        else -> {
                            val dataObject = jsonObject.optJSONObject("data")
                            if (dataObject != null) setComment(dataObject)
                        }
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                // Runs after both onSuccess and onError, so the loading indicator is cleared
                // either way.
                override fun onFinish() {
                    hideLoadings()
                }
            })
    }

    /**
     * Builds adapter rows from a page of records and decides whether more pages exist. It then
     * either replaces or extends the adapter data, and may open the automatic reply dialog.
     */
    fun setComment(dataObject: JSONObject) {
        // Resetting first means a full page after an earlier short one makes load-more usable
        // again. Example: 7 records marks the end; a later page-1 load with 10 records clears that
        // mark.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        list = ArrayList()
        val records = dataObject.getJSONArray("records")
        if (records.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        // Both finish calls run on every response, ending whichever of refresh or load-more
        // triggered this page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        // The seeded rows from setAnswerComment go ahead of the server rows, but only when page 1
        // is loaded.
        if(pageNum == 1){
            list.addAll(this.listRpl)
        }
        val length = records.length()
        if (length > 0) {
            var i = 0
            do {
                val jsonObjectComment = JSONObject()
                jsonObjectComment.put("id", records.getJSONObject(i).getInt("id"))
                jsonObjectComment.put("head_icon", records.getJSONObject(i).getString("avatar"))
                jsonObjectComment.put("uid", records.getJSONObject(i).getInt("userId"))
                jsonObjectComment.put("nickName", records.getJSONObject(i).getString("nickName"))
                jsonObjectComment.put("type", records.getJSONObject(i).getString("identity"))
                jsonObjectComment.put("content", records.getJSONObject(i).getString("comment"))
                // Same city rule as in setAnswerComment: a JSON null city reads as "null", and
                // only the time label is stored.
                if (records.getJSONObject(i).getString("city") != "null") {
                    jsonObjectComment.put(
                        "time",
                        getTime(records.getJSONObject(i).getString("createDt")) + "  " + records.getJSONObject(i).getString("city")
                    )
                } else {
                    jsonObjectComment.put("time", getTime(records.getJSONObject(i).getString("createDt")).toString())
                }
                jsonObjectComment.put("likeNum", records.getJSONObject(i).getInt("likesNum"))
                jsonObjectComment.put("commentNum", records.getJSONObject(i).getInt("commentNum"))
                // Server rows also start collapsed, with no local reply target and an expansion
                // count of 0.
                jsonObjectComment.put("isZhan", 0)
                jsonObjectComment.put("replyNickName", "")
                jsonObjectComment.put("pageNumReply", 0)
                jsonObjectComment.put("xunzhang", records.getJSONObject(i).getString("levelLogoImg"))
                jsonObjectComment.put("isLike", records.getJSONObject(i).getInt("isLikes"))
                if (records.getJSONObject(i).getInt("userId") == uid) {
                    jsonObjectComment.put("userId", 1)
                } else {
                    jsonObjectComment.put("userId", 0)
                }
                //回复
                val replyList = ArrayList<JSONObject>()
                // Rows without replies keep an empty replyList, which later parses to a
                // zero-length JSONArray.
                if (records.getJSONObject(i).getString("replyList") != "null") {
                    val reply = records.getJSONObject(i).getJSONArray("replyList")
                    var j = 0
                    val length1 = reply.length()
                    if (length1 > 0) {
                        do {
                            val jsonObjectReply = JSONObject()
                            jsonObjectReply.put("id", reply.getJSONObject(j).getInt("id"))
                            jsonObjectReply.put("head_icon", reply.getJSONObject(j).getString("avatar"))
                            jsonObjectReply.put("uid", reply.getJSONObject(j).getInt("userId"))
                            jsonObjectReply.put("nickName", reply.getJSONObject(j).getString("nickName"))
                            jsonObjectReply.put("type", reply.getJSONObject(j).getString("identity"))
                            jsonObjectReply.put("content", reply.getJSONObject(j).getString("comment"))
                            jsonObjectReply.put("xunzhang", reply.getJSONObject(j)?.getString("levelLogoImg"))
                            if (reply.getJSONObject(j).getString("city") != "null") {
                                jsonObjectReply.put(
                                    "time",
                                    getTime(reply.getJSONObject(j).getString("createDt")) + "  " + reply.getJSONObject(j).getString("city")
                                )
                            } else {
                                jsonObjectReply.put("time", getTime(reply.getJSONObject(j).getString("createDt")).toString())
                            }
                            jsonObjectReply.put("likeNum", reply.getJSONObject(j).getInt("likesNum"))
                            jsonObjectReply.put("replyNickName", reply.getJSONObject(j).getString("replyNickName"))
                            jsonObjectReply.put("isLike", reply.getJSONObject(j).getInt("isLikes"))
                            if (reply.getJSONObject(j).getInt("userId") == uid) {
                                jsonObjectReply.put("userId", 1)
                            } else {
                                jsonObjectReply.put("userId", 0)
                            }
                            replyList.add(jsonObjectReply)
                            j++
                        } while (j < length1)
                    }
                }
                // Like the seeded rows, addReplyList starts as the text "[]" and replyList holds
                // the converted replies.
                jsonObjectComment.put("addReplyList", "[]")
                jsonObjectComment.put("replyList", replyList)
                list.add(jsonObjectComment)
                i++
            } while (i < length)
        }
        // Page 1 replaces the data and switches between the list and the empty view. Later pages
        // only append and leave visibility as it is.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size > 0) {
                findViewById<LinearLayout>(R.id.ll_no_comment).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_no_comment).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.GONE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
        // positionIndex is not cleared after this, so any later load that leaves it set opens the
        // dialog again. The refresh, load-more and refresh-icon paths all set it to -1 before
        // loading.
        if (positionIndex != -1) {
            if (token == "") {
                onIntent(LoginActivity::class.java, null)
                return
            }
            // positionIndex must be a valid index into the adapter data that now includes this
            // page, or get throws.
            val jsonObject = mAdapter?.data?.get(positionIndex) as JSONObject
            val sendDialog = SendCommentDialog(context, object : SendCommentDialog.OnClick {
                override fun click(view: View?, content: String) {
                    when (view!!.id) {
                        R.id.tv_send -> {
                            comment = content
                            // The automatic reply answers the comment itself: replyId 0 keeps the
                            // replyId key out of the request, commentId is the row id, and replay
                            // -1 marks a reply to a top-level comment.
                            replyId = 0
                            commentId = jsonObject.getInt("id")
                            replay = -1
                            sendCommend()
                        }
                    }
                }
            })
            sendDialog.show()
            // The hint names the comment's author and is set after show().
            sendDialog.setHint("回复@" + jsonObject.getString("nickName") + ":")
        }
    }

    /**
     * Creates the adapter and wires every row and reply gesture. The tap handlers only record ids
     * and indexes and then call sendCommend, sendLike, getMoreApply or deleteCommend, which do the
     * network work.
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_recommend).setLayoutManager(LinearLayoutManager(context))
        mAdapter = AllCommentAdapter(findViewById<RecyclerView>(R.id.recycler_recommend))
        findViewById<RecyclerView>(R.id.recycler_recommend).setAdapter(mAdapter)

        // Row child-view clicks: ll_all replies, iv_head opens the author, tv_more_comment expands
        // replies, ll_comment_like toggles the like. position is stored first for the callbacks.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val jsonObject = mAdapter!!.data[position] as JSONObject
            // Stored before branching so that sendCommend and sendLike, which read position,
            // update the row that was tapped.
            this.position = position
            if (view.id == R.id.ll_all) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return@setOnItemChildClickListener
                }
                val sendDialog = SendCommentDialog(context, object : SendCommentDialog.OnClick {
                    override fun click(view: View?, content: String) {
                        when (view!!.id) {
                            R.id.tv_send -> {
                                comment = content
                                // Unlike the automatic reply dialog, a reply from the row sends
                                // replyId equal to the comment id as well as commentId.
                                replyId = jsonObject.getInt("id")
                                commentId = jsonObject.getInt("id")
                                replyNickName = ""
                                replay = -1
                                sendCommend()
                            }
                        }
                    }
                })
                sendDialog.show()
                sendDialog.setHint("回复@" + jsonObject.getString("nickName") + ":")
            } else if(view.id == R.id.iv_head){
                //点击头像
                onClick?.click(view,jsonObject.getInt("uid"))
            }else if (view.id == R.id.tv_more_comment) {
                //展开更多评论
                parentIdReply = jsonObject.getInt("id")
                // replyList is read back as text and parsed, so the objects gathered here are new
                // copies and editing them would not change the row.
                val replys = ArrayList<JSONObject>()
                val reply = JSONArray(jsonObject.getString("replyList"))
                val length = reply.length()
                if (length > 0) {
                    var j = 0
                    do {
                        replys.add(reply.getJSONObject(j))
                        j++
                    } while (j < length)
                }
                // replyNotInIds is rebuilt from only the replies already shown inline, so the expansion
                // request skips them. Example: inline replies 31 and 33 give "31,33".
                replyNotInIds = ""
                var k = 0
                val length1 = replys.size - 1
                if (length1 >= 0) {
                    do {
                        if (replyNotInIds == "") {
                            replyNotInIds = replys[k].getInt("id").toString()
                        } else {
                            replyNotInIds += "," + replys[k].getInt("id")
                        }
                        k++
                    } while (k <= length1)
                }
                // The counter lives on the row, so each row keeps its own count. Example: the
                // first tap on a fresh row reads 0 and stores 1, and the second stores 2.
                pageNumReply = mAdapter!!.data[position].getInt("pageNumReply") + 1
                mAdapter!!.data[position].put("pageNumReply", pageNumReply)
                getMoreApply()
            } else if (view.id == R.id.ll_comment_like) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return@setOnItemChildClickListener
                }
                // sendLike toggles the row at position, which was set above to this row.
                likeFromId = jsonObject.getInt("id")
                likeFromType = 4
                sendLike()
            }
        }
        // parent is the adapter index of the row, and child is taken as an index into that row's
        // replyList.
        mAdapter!!.setChildclickListener(object : AllCommentAdapter.IChildClickListener {
            override fun onChildListener(childView: View, parent: Int, child: Int) {
                val jsonObject = mAdapter!!.data[parent] as JSONObject
                val reply = ArrayList<JSONObject>()
                // Parsing the stored text produces copies of the replies. Any change to them must
                // be written back into the row, as the like callback below does.
                val replyList = JSONArray(jsonObject.getString("replyList"))
                val length = replyList.length()
                if (length > 0) {
                    var j = 0
                    do {
                        reply.add(replyList.getJSONObject(j))
                        j++
                    } while (j < length)
                }
                // child must be below the length of replyList, or this index throws.
                val data = reply[child]
                // Sets position so that sendCommend writes the new reply into the parent row.
                position = parent
                when(childView.id){
                    R.id.ll_all ->{
                        if (token == "") {
                            onIntent(LoginActivity::class.java, null)
                            return
                        }
                        val sendDialog = SendCommentDialog(context, object : SendCommentDialog.OnClick {
                            override fun click(view: View?, content: String) {
                                when (view!!.id) {
                                    R.id.tv_send -> {
                                        comment = content
                                        replyId = data.getInt("id")
                                        replyNickName = data.getString("nickName")
                                        commentId = jsonObject.getInt("id")
                                        // commentId is the parent comment's id, replyId and
                                        // replay the reply answered.
                                        replay = child
                                        sendCommend()
                                    }
                                }
                            }
                        })
                        sendDialog.show()
                        sendDialog.setHint("回复@" + data.getString("nickName") + ":")
                    }
                    R.id.iv_head ->{
                        onClick?.click(childView,data.getInt("uid"))
                    }
                    R.id.ll_like ->{
                        if (token == "") {
                            onIntent(LoginActivity::class.java, null)
                            return
                        }
                        // Sends the like for the reply directly instead of going through sendLike,
                        // because sendLike only toggles top-level rows.
                        likeFromType = 4
                        val map1: MutableMap<String, Any> = HashMap()
                        map1["likeFromId"] = data.getInt("id")
                        map1["likeFromType"] = likeFromType
                        // Inside the object expression, this refers to the listener object, so
                        // this request is tagged with the listener rather than with the dialog.
                        OkGo.post<String>(HttpUrls.SET_LIKE_URL).tag(this)
                            .upJson(Gson().toJson(map1))
                            .headers("Authorization", token)
                            .execute(object : BaseCallback() {
                                override fun onSuccess(response: Response<String>) {
                                    val jsonObject = JSONObject(response.body())
                                    val code = jsonObject.getInt("code")
                                    if (code == 200) {
                                        val intent = Intent("refreshTiwenDetailView")

                                        // The toggle is based on the state cached in the row, not
                                        // on the server reply. Example: isLike 1 with likeNum 3
                                        // becomes isLike 0 with likeNum 2.
                                        val likeNum = data.getInt("likeNum")
                                        if (data.getInt("isLike") == 0) {
                                            reply[child].put("isLike", 1)
                                            reply[child].put("likeNum", likeNum + 1)
                                            intent.putExtra("isLike", 1)
                                            intent.putExtra("likeNum", likeNum + 1)
                                            showToast("已点赞")
                                        } else {
                                            reply[child].put("isLike", 0)
                                            reply[child].put("likeNum", likeNum - 1)
                                            intent.putExtra("isLike", 0)
                                            intent.putExtra("likeNum", likeNum - 1)
                                            showToast("取消点赞")
                                        }
                                        // Writes the edited copies back, since the parsed reply
                                        // objects are detached from the row.
                                        mAdapter!!.data[parent].put("replyList", reply)
                                        mAdapter!!.notifyItemChanged(parent)
                                        intent.putExtra("type", 3)
                                        intent.putExtra("id", data.getInt("id"))
                                        // Broadcast type 3 carries the new like state and the
                                        // reply id to whoever listens for refreshTiwenDetailView.
                                        context.sendBroadcast(intent)
                                    }
                                }

                                override fun onError(response: Response<String>) {
                                    showToast("网络连接失败！")
                                }

                                override fun onFinish() {
                                }
                            })
                    }
                }

            }
        })
        // Deletion of a top-level comment is offered only to its author, by comparing uid. No
        // token check is made on this path. Returning true consumes the long press for every view.
        mAdapter!!.setOnItemChildLongClickListener { adapter, view, position ->
            val jsonObject = mAdapter!!.data[position] as JSONObject
            if (view.id == R.id.ll_all && jsonObject.getInt("uid") == uid) {
                val deleteDialog = DeleteDialog(context, object : DeleteDialog.OnClick {
                    override fun click(view: View?) {
                        when (view!!.id) {
                            R.id.tv_delete -> {
                                // position is taken from the long-pressed row only when delete is
                                // confirmed, so deleteCommend removes that row.
                                this@AllCommentDialog.position = position
                                commentId = jsonObject.getInt("id")
                                deleteCommend(1)
                            }
                        }
                    }
                })
                deleteDialog.show()
            }
            true
        }
        // Before checking authorship, the reply long-press sends the user to log in if no token is
        // set.
        mAdapter!!.setChildLongClickListener(object : AllCommentAdapter.IChildLongClickListener {
            override fun onChildLongListener(childView: View, parent: Int, child: Int) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return
                }
                val jsonObject = mAdapter!!.data[parent] as JSONObject
                val reply = ArrayList<JSONObject>()
                val replyList = JSONArray(jsonObject.getString("replyList"))
                val length = replyList.length()
                var j = 0
                if (length > 0) {
                    do {
                        reply.add(replyList.getJSONObject(j))
                        j++
                    } while (j < length)
                }
                val data = reply[child]
                position = parent
                // Both indexes are stored at long-press time, and deleteCommend reads them when
                // the delete response arrives.
                childPosition = child
                when(childView.id){
                    R.id.ll_all ->{
                        if(data.getInt("uid") ==  uid){
                            val deleteDialog = DeleteDialog(context, object : DeleteDialog.OnClick {
                                override fun click(view: View?) {
                                    when (view!!.id) {
                                        R.id.tv_delete -> {
                                            // commentId is set to the reply's own id here, and
                                            // type 2 tells deleteCommend to remove it from the
                                            // parent row's replyList.
                                            commentId = data.getInt("id")
                                            deleteCommend(2)
                                        }
                                    }
                                }
                            })
                            deleteDialog.show()
                        }
                    }
                }

            }
        })
    }

    /**
     * Fetches up to 5 more replies under parentIdReply, leaving out the ids in replyNotInIds. The
     * result fills the row at position.
     */
    private var replyNotInIds = ""
    /**
     * The response is converted into reply rows and placed in the row at position. That row's
     * isZhan is set to 1, so it is shown expanded.
     */
    fun getMoreApply() {
        val params = HttpParams()
        if (replyNotInIds != ""){
            params.put("notInIds", replyNotInIds)
        }
        // Using parentIdReply makes the server return replies under that one comment instead of
        // top-level comments.
        params.put("parentId", parentIdReply)
        params.put("pageSize", 5)
        // Always page 1: replies already shown are left out through replyNotInIds instead of by page
        // number.
        params.put("pageNum", 1)
        params.put("userCommentFromId", userCommentFromId)
        params.put("userCommentFromType", userCommentFromType)
        OkGo.get<String>(HttpUrls.DYNAMIC_COMMENT_LIST_URL).tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val jsonObject = JSONObject(response.body())
                    val code = jsonObject.optInt("code")
                    val s = jsonObject.optString("msg")
                    when (code) {
                        201 -> showToast(s)
                        501 -> showToast(s)
                        500 -> showToast("服务器异常")
                        else -> {
                            // A success reply without a data object leaves the row unchanged.
                            val dataObject = jsonObject.optJSONObject("data") ?: return
                            val reply = dataObject.getJSONArray("records")
                            val list = ArrayList<JSONObject>()
                            val length = reply.length()
                            if (length > 0) {
                                var i = 0
                                do {
                                    val jsonObjectReply = JSONObject()
                                    jsonObjectReply.put("id", reply.getJSONObject(i).getInt("id"))
                                    jsonObjectReply.put("head_icon", reply.getJSONObject(i).getString("avatar"))
                                    jsonObjectReply.put("uid", reply.getJSONObject(i).getInt("userId"))
                                    jsonObjectReply.put("nickName", reply.getJSONObject(i).getString("nickName"))
                                    jsonObjectReply.put("type", reply.getJSONObject(i).getString("identity"))
                                    jsonObjectReply.put("xunzhang", reply.getJSONObject(i).getString("levelLogoImg"))
                                    jsonObjectReply.put("content", reply.getJSONObject(i).getString("comment"))
                                    if (reply.getJSONObject(i).getString("city") != "null") {
                                        jsonObjectReply.put(
                                            "time",
                                            getTime(reply.getJSONObject(i).getString("createDt")) + "  " + reply.getJSONObject(i).getString("city")
                                        )
                                    } else {
                                        jsonObjectReply.put("time", getTime(reply.getJSONObject(i).getString("createDt")).toString())
                                    }
                                    jsonObjectReply.put("likeNum", reply.getJSONObject(i).getInt("likesNum"))
                                    jsonObjectReply.put("replyNickName", reply.getJSONObject(i).getString("replyNickName"))
                                    jsonObjectReply.put("isLike", reply.getJSONObject(i).getInt("isLikes"))
                                    if (reply.getJSONObject(i).getInt("userId") == uid) {
                                        jsonObjectReply.put("userId", 1)
                                    } else {
                                        jsonObjectReply.put("userId", 0)
                                    }
                                    list.add(jsonObjectReply)
                                    i++
                                } while (i < length)
                            }
                            // The fetched replies replace the whole addReplyList of the row, and
                            // replayPosition -2 is written to mark that the replies came from an
                            // expansion.
                            mAdapter!!.data.get(position).put("isZhan", 1)
                            mAdapter!!.data.get(position).put("replayPosition", -2)
                            mAdapter!!.data.get(position).put("addReplyList", list)
                            mAdapter!!.notifyItemChanged(position)
                        }
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    hideLoadings()
                }
            })
    }

    /**
     * Sends a like request for likeFromId. On code 200 it flips isLike and adjusts likeNum on the
     * row at position. Example: isLike 0 with likeNum 4 becomes isLike 1 with likeNum 5. Any other
     * code changes nothing.
     */
    private fun sendLike() {
        val map1: MutableMap<String, Any> = HashMap()
        map1["likeFromId"] = likeFromId
        map1["likeFromType"] = likeFromType
        OkGo.post<String>(HttpUrls.SET_LIKE_URL).tag(this)
            .upJson(Gson().toJson(map1))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val jsonObject = JSONObject(response.body())
                    val code = jsonObject.getInt("code")
                    if (code == 200) {
                        val intent = Intent("refreshTiwenDetailView")
                        val likeNum = mAdapter!!.data[position].getInt("likeNum")
                        if (mAdapter!!.data[position].getInt("isLike") == 0) {
                            mAdapter!!.data[position].put("isLike", 1)
                            mAdapter!!.data[position].put("likeNum", likeNum + 1)
                            intent.putExtra("isLike", 1)
                            intent.putExtra("likeNum", likeNum + 1)
                            showToast("已点赞")
                        } else {
                            mAdapter!!.data[position].put("isLike", 0)
                            mAdapter!!.data[position].put("likeNum", likeNum - 1)
                            intent.putExtra("isLike", 0)
                            intent.putExtra("likeNum", likeNum - 1)
                            showToast("取消点赞")
                        }
                        mAdapter!!.notifyItemChanged(position)
                        intent.putExtra("type", 3)
                        intent.putExtra("id", mAdapter!!.data[position].getInt("id"))
                        // Broadcast type 3 tells listeners of refreshTiwenDetailView the row's id
                        // and its new like state.
                        context.sendBroadcast(intent)
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Deletes commentId on the server. Type 1 removes the whole row at position; any other type
     * removes the reply at childPosition from that row's replyList. A code other than 200 leaves
     * the list unchanged.
     */
    internal fun deleteCommend(type: Int) {
        val map1: MutableMap<String, Any> = HashMap()
        map1["commentId"] = commentId
        OkGo.post<String>(HttpUrls.DELETE_COMMENT_URL).tag(this)
            .upJson(Gson().toJson(map1))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val jsonObject = JSONObject(response.body())
                    if (jsonObject.optInt("code") == 200) {
                        if (type == 1) {
                            // 删除一级评论
                            mAdapter!!.data.removeAt(position)
                            // Removing a row shifts every later index, so the whole list is
                            // refreshed instead of one item.
                            mAdapter!!.notifyDataSetChanged()
                        } else {
                            // 删除回复
                            val replyList = JSONArray(mAdapter!!.data[position].getString("replyList"))
                            // JSONArray.remove works by index, so childPosition must still point
                            // at the same reply it did at the long press.
                            replyList.remove(childPosition)
                            // The row now holds a JSONArray rather than an ArrayList; getString
                            // still returns JSON text, so later parsing works the same.
                            mAdapter!!.data[position].put("replyList", replyList)
                            mAdapter!!.notifyItemChanged(position)
                        }
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                }
            })
    }

    /**
     * Posts a reply, then builds a local reply row from the response id, the submitted text and
     * the user fields in Apps.userInfo, and attaches it to the row at position. It also bumps both
     * commentNum counters and broadcasts type 5 with commentId.
     */
    internal fun sendCommend() {
        val map1: MutableMap<String, Any> = HashMap()
        map1["comment"] = comment
        map1["commentId"] = commentId
        // replyId 0 keeps the key out of the body, which is how a reply to the top-level comment
        // itself is sent.
        if (replyId != 0) {
            map1["replyId"] = replyId
        }
        map1["userCommentFromId"] = userCommentFromId
        map1["userCommentFromType"] = userCommentFromType
        OkGo.post<String>(HttpUrls.SEND_COMMENT_URL).tag(this)
            .upJson(Gson().toJson(map1))
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val jsonObject = JSONObject(response.body())
                    val code = jsonObject.optInt("code")
                    if (code == 200) {
                        val dateObject = jsonObject.getJSONObject("data")
                        // The new id is also added to notInIds, so top-level pages loaded later
                        // skip it.
                        if (notInIds == ""){
                            notInIds = dateObject.getString("id")
                        }else{
                            notInIds += "," + dateObject.getString("id")
                        }
                        val replyList = ArrayList<JSONObject>()
                        val jsonObjectReply = JSONObject()
                        jsonObjectReply.put("id", dateObject.getInt("id"))
                        jsonObjectReply.put("head_icon", Apps.userInfo.getString("avatar"))
                        jsonObjectReply.put("uid", uid)
                        jsonObjectReply.put("nickName", Apps.userInfo.getString("nickName"))
                        jsonObjectReply.put("type", Apps.userInfo.getString("identity"))
                        jsonObjectReply.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                        jsonObjectReply.put("content", dateObject.getString("comment"))
                        // A new reply gets the fixed just-now label, followed by loginCity when
                        // the user record has one.
                        if (Apps.userInfo.getString("loginCity") != "null") {
                            jsonObjectReply.put("time", "刚刚" + "  " + Apps.userInfo.getString("loginCity"))
                        } else {
                            jsonObjectReply.put("time", "刚刚")
                        }
                        jsonObjectReply.put("likeNum", 0)
                        jsonObjectReply.put("replyNickName", replyNickName)
                        jsonObjectReply.put("isLike", 0)
                        jsonObjectReply.put("userId", 1)
                        replyList.add(jsonObjectReply)
                        // The dialog-wide count goes to onClick on close, while the row's own
                        // commentNum is updated for display.
                        commentNum += 1
                        val num = mAdapter!!.data[position].getInt("commentNum") + 1
                        mAdapter!!.data[position].put("commentNum", num)
                        mAdapter!!.data[position].put("replayPosition", replay)
                        // Overwrites addReplyList with text holding only this one reply, replacing
                        // replies added earlier, including those loaded by getMoreApply.
                        mAdapter!!.data[position].put("addReplyList", replyList.toString())
                        mAdapter!!.notifyItemChanged(position)
                        val intent = Intent("refreshTiwenDetailView")
                        intent.putExtra("type", 5)
                        intent.putExtra("commentId", commentId)
                        context.sendBroadcast(intent)
                        findViewById<LinearLayout>(R.id.ll_no_comment).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                }
            })
    }
    /**
     * Posts a top-level comment from the bottom input. On success it clears and hides the input,
     * inserts a new row at index 0, scrolls to it, and broadcasts type 5 without a commentId.
     * Unlike sendCommend, it leaves the commentNum counter unchanged.
     */
    private fun sendCommend1() {
        val map1: MutableMap<String, Any> = HashMap()
        map1["comment"] = comment
        map1["commentId"] = commentId
        if (replyId != 0) {
            map1["replyId"] = replyId
        }
        map1["userCommentFromId"] = userCommentFromId
        map1["userCommentFromType"] = userCommentFromType
        OkGo.post<String>(HttpUrls.SEND_COMMENT_URL).tag(this)
            .upJson(Gson().toJson(map1))
            .headers("Authorization",token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val jsonObject = JSONObject(response.body())
                    val code = jsonObject.optInt("code")
                    if(code == 200){
                        val dateObject = jsonObject.getJSONObject("data")
                        if (notInIds == ""){
                            notInIds = dateObject.getString("id")
                        }else{
                            notInIds += "," + dateObject.getString("id")
                        }
                        findViewById<EditText>(R.id.et_content).setText("")
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_content).windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
                        // list is rebuilt to hold only the new row.
                        list = ArrayList()
                        val jsonObjectComment = JSONObject()
                        jsonObjectComment.put("id", dateObject.getInt("id"))
                        jsonObjectComment.put("head_icon", Apps.userInfo.getString("avatar"))
                        jsonObjectComment.put("uid", uid)
                        jsonObjectComment.put("nickName", Apps.userInfo.getString("nickName"))
                        jsonObjectComment.put("type", Apps.userInfo.getString("identity"))
                        jsonObjectComment.put("content", dateObject.getString("comment"))
                        jsonObjectComment.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                        if (Apps.userInfo.getString("loginCity") != "null") {
                            jsonObjectComment.put("time", "刚刚" + "  " + Apps.userInfo.getString("loginCity"))
                        } else {
                            jsonObjectComment.put("time", "刚刚")
                        }
                        jsonObjectComment.put("likeNum", 0)
                        // A new comment starts with no replies and is marked as the user's own
                        // with userId 1.
                        jsonObjectComment.put("commentNum", 0)
                        jsonObjectComment.put("isZhan", 0)
                        jsonObjectComment.put("replyNickName", "")
                        jsonObjectComment.put("pageNumReply", 0)
                        jsonObjectComment.put("isLike", 0)
                        jsonObjectComment.put("userId", 1)
                        jsonObjectComment.put("addReplyList", "[]")
                        jsonObjectComment.put("replyList", "[]")
                        list.add(jsonObjectComment)
                        // Inserting at 0 shifts every index, so the whole adapter is refreshed and
                        // the view scrolls to the top.
                        mAdapter!!.addItem(0, jsonObjectComment)
                        mAdapter!!.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycler_recommend).scrollToPosition(0)
                        val intent = Intent("refreshTiwenDetailView")
                        intent.putExtra("type", 5)
                        context.sendBroadcast(intent)
                        findViewById<LinearLayout>(R.id.ll_no_comment).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recycler_recommend).visibility = View.VISIBLE
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                }
            })
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a display label, using the gap between now and
     * that time. Any other format makes parse throw ParseException.
     */
    fun getTime(shijian: String): String? {
        val myFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The current time is formatted and parsed with the same pattern, so both values are whole
        // seconds in the same time zone before they are subtracted.
        val str = TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss")
        val date1 = myFormatter.parse(str)
        val date2 = myFormatter.parse(shijian)
        val diff = date1.time - date2.time
        // Example: a gap of 26 h 10 min gives day 1, hour 2 and min 10. A gap of 3 h 47 min gives
        // day 0, hour 3 and min 47.
        val day = (diff / (24 * 60 * 60 * 1000)).toInt()
        val hour = (diff / (60 * 60 * 1000) - day * 24).toInt()
        val min = (diff / (60 * 1000) - day * 24 * 60 - 60 * hour).toInt()
        val ms = (diff / 1000).toInt()
        // The year comes from the first four characters of the input, not from the parsed date,
        // and is compared with the device's current year.
        val year = shijian.substring(0, 4)
        val shijianYear = year.toInt()
        val currtYear = getNowCurrentYear()
        return if (shijianYear == currtYear) {
            // Within the same year: under 5 minutes gives the just-now label, under an hour gives
            // minutes, under a day gives hours, exactly one whole day gives the one-day label, and
            // anything older gives month, day and time. A createDt slightly in the future gives a
            // negative min, so it also shows as just now.
            if (day == 0 && hour == 0 && min < 5) {  //5分钟之内
                "刚刚"
            } else if (day == 0 && hour == 0) {
                "${min}分钟前"
            } else if (day == 0) {
                "${hour}小时前"
            } else if (day == 1) {
                "${day}天前"
            } else {
                TimeUtils.longTimeToString(TimeUtils.getStringToDate(shijian, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm").toString()
            }
        } else {
            // Dates from another year show year, month and day with no time.
            TimeUtils.longTimeToString(TimeUtils.getStringToDate(shijian, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日").toString()
        }
    }

    fun getNowCurrentYear(): Int {
        val calendar = Calendar.getInstance()
        return calendar[Calendar.YEAR]
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_all_comment
    }
    /**
     * The Int is commentNum when ll_close is tapped and the author's uid when an iv_head avatar is
     * tapped, on either a row or a reply. The listener tells the cases apart by the view id.
     */
    interface OnClick {
        fun click(view: View?, commentNum: Int)
    }
}
