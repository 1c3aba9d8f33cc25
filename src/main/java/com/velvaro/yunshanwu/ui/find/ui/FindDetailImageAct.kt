/*
 * Shows one image post, fetched by the id in the launching intent, and lets the user like,
 * favourite, follow, share, report, hide or delete it, and read, write, like and delete comments
 * and replies. Data flows from initView to loadUserInfoAction, then setDetail and setDynamic,
 * which fill the header and banner and finally call loadCommentAction, whose setComment turns each
 * page of records into JSONObject rows for AllCommentAdapter. Click handlers do not pass arguments
 * to the network methods. They write shared fields first (position, likeFromId/likeFromType,
 * comment, commentId, replyId, replyNickName), and sendCommend, setLikeDynamic and getMoreApply
 * read those fields, so the fields must be set before each call. Counters for likes, favourites
 * and comments are kept locally, changed only after a 200 response, and sent as broadcasts so
 * other list screens can update.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.tencent.connect.share.QQShare
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.ui.find.adapter.AllCommentAdapter
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.weight.MyClickableSpan

import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity for one post. Much of its state is held in mutable fields that act as a hand-off
 * between click listeners and asynchronous request callbacks. Every row in the comment adapter is
 * a JSONObject built in one of four places: setComment, setDynamic, sendCommend or getMoreApply.
 */
class FindDetailImageAct : ProAct() {
    /**
     * Starts as the commentId extra and is cleared by pull-to-refresh. While it is nonzero, the
     * detail request asks for that comment, setDynamic pins it at the head of page 1, and the
     * comment list request excludes its id.
     */
    var UsercommentId = 0

    /**
     * Reads the extras again on each access. The !! throws if the activity was started without any
     * extras.
     */
    val userCommentId: Int
        get() = intent.extras!!.getInt("commentId", 0)

    /**
     * Post id from the "id" extra. It is 0 when the extra is absent. It is sent by the detail,
     * comment, like, favourite, share, visibility, delete and browse requests.
     */
    val findId: Int
        get() = intent.extras!!.getInt("id")

    /**
     * Uid of the user whose screen opened this one. When the post author equals it, tapping the
     * author header finishes this activity instead of pushing another user home page.
     */
    val topUid: Int
        get() = intent.extras!!.getInt("topUid", 0)

    var dynamicId = 0

    /**
     * Created empty in initBanner and refilled by setDynamic. The !! uses require initBanner to
     * have run first, which initView ensures by calling it before the detail request is sent.
     */
    var mBannerList: ArrayList<ImgResp>? = null
    override fun getLayoutId(): Int {
        return R.layout.act_user_dynamic_detail_image
    }

    override fun initData() {}
    /**
     * Order matters here. The refresh layout, banner and recycler view are set up before
     * loadUserInfoAction because its response callback reaches mBannerList and mAdapter through
     * !!. The callback arrives later, but the fields must already exist by then.
     */
    override fun initView() {
        UsercommentId = userCommentId
        initRefreshLayout()
        initBanner()
        initRecyclerView()
        loadUserInfoAction()
        // Every comment request in this class sends the post id with userCommentFromType 1. This
        // sets that pair before any comment action can run.
        userCommentFromId = findId
        // mTencent is read through !! by showQQ and showZone, so this instance must exist before
        // either share option is used.
        mTencent = Tencent.createInstance(
            "YOUR_QQ_APP_ID", applicationContext, "com.velvaro.yunshanwu.fileprovider");
        userCommentFromType = 1
        dynamicId = findId!!
        if (dynamicId == 0) {
            dynamicId = intent.getIntExtra("id", 0)
        }
    }

    /**
     * Wires the fixed controls. Actions that change server state send a user with an empty token
     * to LoginActivity and stop there. The like and follow handlers write the target fields that
     * the request methods read.
     */
    override fun initListener() {
        // The refresh icon reloads the whole detail, which also restarts the comment list at page
        // 1.
        iv_refresh_view.setOnClickListener { loadUserInfoAction() }
        findViewById<ImageView>(R.id.image_back).setOnClickListener { finish() }
        // Only gaining focus is checked. For an account with chatStatus 1 this shows a notice but
        // leaves the field usable, and sendCommend performs the same check again before anything
        // is sent.
        findViewById<EditText>(R.id.et_comment).setOnFocusChangeListener { view, b ->
            if (b) {
                if (Apps.userInfo.getInt("chatStatus") == 1) {
                    val dialog = TipsDanDialog(this, object : TipsDanDialog.OnClick {
                        override fun click(view: View?) {}
                    })
                    dialog.show()
                    dialog.setTipsTitle("提示")
                    dialog.setTips("你的账号被举报违规，无法进行当前操作")
                    dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                }
            }
        }

        // Sends a top-level comment when Enter is released. The listener returns false in every
        // case, so the key event is never consumed here.
        findViewById<EditText>(R.id.et_comment).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                // Hides the keyboard before validation, so it closes even when the text turns out
                // to be empty.
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                comment = findViewById<EditText>(R.id.et_comment).text.toString()
                // Text that is exactly empty is rejected with a toast. Text made only of spaces is
                // not empty and is sent.
                if (comment == "") {
                    showToast("请输入评论内容")
                    return@setOnKeyListener false
                }
                // Zeroing replyId and commentId keeps both out of the request body, because
                // sendCommend adds them only when they are nonzero. That makes this a top-level
                // comment, and item 0 inserts it at row 0.
                replyId = 0
                commentId = replyId
                replyNickName = ""
                userCommentFromId = findId
                userCommentFromType = 1
                sendCommend(0)
            }
            false
        }
        // The bottom comment bar always opens the compose dialog.
        findViewById<LinearLayout>(R.id.linear_comment).setOnClickListener { setComment() }
        // The comment-count entry opens the compose dialog only when the list is already on
        // screen. Otherwise it scrolls the list into view and does not open the dialog.
        findViewById<LinearLayout>(R.id.linear_comment_list).setOnClickListener {
            Log.e("eeee", "initListener: " + isViewVisible(findViewById<RecyclerView>(R.id.recyclerComment)))
            if (isViewVisible(findViewById<RecyclerView>(R.id.recyclerComment))) {
                setComment()
            } else {
                // post delays the scroll until the current layout pass has finished, so the list's
                // top value is final when it is read.
                findViewById<NestedScrollView>(R.id.scroll).post {
                    findViewById<NestedScrollView>(R.id.scroll).scrollTo(
                        0, findViewById<RecyclerView>(R.id.recyclerComment).top)
                }
            }
        }
        findViewById<TextView>(R.id.tv_follow).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            setFollow()
        }
        // Type 1 marks the post itself as the like target. setLikeDynamic then updates the header
        // icon and count and broadcasts the change, rather than touching a comment row.
        findViewById<LinearLayout>(R.id.linear_zan).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            likeFromId = findId
            likeFromType = 1
            setLikeDynamic()
        }
        // Sets the global Apps.uid before deciding, so it is updated even when the activity only
        // finishes.
        findViewById<LinearLayout>(R.id.ll_user).setOnClickListener {
            Apps.uid = userIds
            if (topUid != 0 && userIds == topUid) {
                finish()
            } else {
                jumpUserHome(userIds)
            }
        }
        // Share is gated on login, although several entries inside the dialog check the token
        // again.
        findViewById<ImageView>(R.id.iv_share_dynamic).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            showShare()
        }
        findViewById<ImageView>(R.id.iv_collection).setOnClickListener { sendCollection() }
        // The goods bar is visible only when setDynamic received a goodsId. The goodsId field
        // keeps its last value, or 0 if none was ever set.
        findViewById<RelativeLayout>(R.id.linear_goods).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", goodsId)
            onIntent(GoodsDetailAct::class.java, bundle)
        }
    }

    /**
     * See the existing note below. pageID is empty until startPageNum gets a 200 response and is
     * cleared again by stopPageNum.
     */
    override fun onResume() {
        super.onResume()
        // A resume opens a browse record for this dynamic unless one is still open, and onStop
        // closes it.
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * Pull-to-refresh clears UsercommentId, so a refreshed page no longer pins the linked comment.
     * It then reloads the whole detail, which resets pageNum and notInIds. Load-more instead asks
     * for the next comment page.
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            UsercommentId = 0
            pageNum = 1
            loadUserInfoAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page number is raised before the request. loadCommentFailed lowers it again when
            // the request does not succeed, so the same page is asked for next time.
            pageNum++
            userCommentFromId = findId
            userCommentFromType = 1
            loadCommentAction()
        }
    }

    /**
     * Compose dialog for a top-level comment. A send is acted on only when the clicked view is
     * tv_send. The fields are reset exactly as in the Enter-key path, so the body carries no
     * commentId or replyId.
     */
    fun setComment() {
        if (token == "") {
            onIntent(LoginActivity::class.java)
            return
        }
        SendCommentDialog(this, object : SendCommentDialog.OnClick{
            override fun click(view: View?, content: String) {
                if (view!!.id == R.id.tv_send) {
                    comment = content
                    replyId = 0
                    commentId = 0
                    replyNickName = ""
                    userCommentFromId = findId
                    userCommentFromType = 1
                    sendCommend(0)
                }
            }
        }).show()
    }

    /**
     * Comment list adapter. Its data is a list of JSONObject rows that this class reads and edits
     * in place by index, then refreshes with notifyItemChanged.
     */
    var mAdapter: AllCommentAdapter? = null
    /**
     * Sets up the comment list and its four listeners. Row-level clicks and long clicks act on
     * top-level comments. The child listeners get a parent row index and a child index into that
     * row's replyList. Every handler that leads to a later callback stores the row index in
     * position first.
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerComment).setLayoutManager(LinearLayoutManager(this))
        mAdapter = AllCommentAdapter(findViewById<RecyclerView>(R.id.recyclerComment))
        findViewById<RecyclerView>(R.id.recyclerComment).setAdapter(mAdapter)
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val `object` = mAdapter!!.data[position] as JSONObject
            // Row-based callbacks read this field after the request returns: sendCommend with a
            // nonzero item, the type-4 branch of setLikeDynamic, and getMoreApply.
            this@FindDetailImageAct.position = position
            if (view.id == R.id.ll_all) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                // ReplyCommentClick receives the tapped comment object. The dialog hint is set
                // after show().
                val dialog = SendCommentDialog(this@FindDetailImageAct, ReplyCommentClick(this@FindDetailImageAct, `object`))
                dialog.show()
                dialog.setHint("回复" + `object`.getString("nickName") + ":")
            } else if (view.id == R.id.iv_head) {
                jumpUserHome(`object`.getInt("uid"))
            } else if (view.id == R.id.tv_more_comment) {
                // parentIdReply names the comment whose replies getMoreApply will fetch.
                parentIdReply = `object`.getInt("id")
                val list: MutableList<JSONObject> = ArrayList()
                // replyList can hold a List of JSONObject, put there by setComment or setDynamic,
                // or the text "[]". getString turns either form into JSON text, because a List
                // prints its JSONObject elements as JSON, and JSONArray then parses that text back
                // into new objects.
                val jsonArray = JSONArray(`object`.getString("replyList"))
                var i = 0
                // The do-while runs only when pk > 0, so an empty array yields an empty list and
                // the loop never reads index 0 of an empty array.
                val pk: Int = jsonArray.length()
                if (pk > 0) {
                    do {
                        list.add(jsonArray.getJSONObject(i))
                        i++
                    } while (i < pk)
                }
                // Replies already shown are excluded from the next page
                replyNotInIds = ""
                // This joins the shown reply ids: ids 12 and 15 give "12,15". Only getMoreApply
                // reads this field.
                for (j in list.indices) {
                    if (replyNotInIds == "") {
                        replyNotInIds = list[j].getInt("id").toString()
                    } else {
                        replyNotInIds = replyNotInIds + "," + list[j].getInt("id")
                    }
                }
                // The per-row counter goes up by one and is written back to the row. A fresh row
                // with 0 becomes 1. getMoreApply itself does not send this counter.
                pageNumReply = mAdapter!!.data[position].getInt("pageNumReply") + 1
                mAdapter!!.data[position].put("pageNumReply", pageNumReply)
                getMoreApply()
            } else if (view.id == R.id.ll_comment_like) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return@setOnItemChildClickListener
                }
                // Type 4 marks a comment as the like target. The id goes into likeFromId, and
                // setLikeDynamic's non-type-1 branch toggles isLike and likeNum on row position.
                likeFromId = `object`.getInt("id")
                likeFromType = 4
                setLikeDynamic()
            }
        }
        // Child taps concern a single reply. The reply is taken from a freshly parsed copy of the
        // parent's replyList, so changes to reply or list do not reach the adapter row unless they
        // are written back.
        mAdapter!!.setChildclickListener(object : AllCommentAdapter.IChildClickListener {
            override fun onChildListener(childView: View, parent: Int, child: Int) {
                val list: MutableList<JSONObject> = ArrayList()
                val `object` = mAdapter!!.data[parent] as JSONObject
                val jsonArray = JSONArray(`object`.getString("replyList"))
                var i = 0
                val pk: Int = jsonArray.length()
                if (pk > 0) {
                    do {
                        list.add(jsonArray.getJSONObject(i))
                        i++
                    } while (i < pk)
                }
                val reply = list[child]
                // Stored so that callbacks started from this reply, such as ChildCommentClick, can
                // locate the parent row.
                position = parent
                if (childView.id == R.id.ll_all) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java, null)
                        return
                    }
                    val dialog = SendCommentDialog(this@FindDetailImageAct, ChildCommentClick(this@FindDetailImageAct, reply, `object`, child))
                    dialog.show()
                    dialog.setHint("回复@" + reply.getString("nickName") + ":")
                } else if (childView.id == R.id.iv_head) {
                    jumpUserHome(reply.getInt("uid"))
                } else if (childView.id == R.id.ll_like) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java, null)
                        return
                    }
                    // This also leaves the shared likeFromType field at 4 after the request is
                    // sent.
                    likeFromType = 4
                    val map: HashMap<String, Any> = HashMap<String, Any>()
                    map["likeFromId"] = reply.getInt("id")
                    map["likeFromType"] = likeFromType
                    OkGo.post<String>(HttpUrls.SET_LIKE_URL)
                        .tag(this)
                        .upJson(Gson().toJson(map))
                        .headers("Authorization", token)
                        .execute(ChildLikeCallback(reply, list, child, this@FindDetailImageAct, parent))
                }
            }
        })
        // Long-pressing a top-level comment offers deletion only when its uid equals the current
        // user's uid. Returning true consumes the long press, so no click follows it.
        mAdapter!!.setOnItemChildLongClickListener { parent, view, position ->
            val `object` = mAdapter!!.data[position] as JSONObject
            if (view.id == R.id.ll_all) {
                if (`object`.getInt("uid") == Integer.parseInt(userUid)) {
                    DeleteDialog(this, DeleteCommentClick(this, `object`, position)).show()
                }
            }
            true
        }
        // Long-pressing a reply requires login, then offers deletion only for the user's own
        // reply. The parent and child indices are saved in position and childPosition before the
        // dialog opens.
        mAdapter!!.setChildLongClickListener(object : AllCommentAdapter.IChildLongClickListener {
            override fun onChildLongListener(childView: View, parent: Int, child: Int) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return
                }
                val list: MutableList<JSONObject> = ArrayList()
                val `object` = mAdapter!!.data[parent] as JSONObject
                val jsonArray = JSONArray(`object`.getString("replyList"))
                var i = 0
                val pk: Int = jsonArray.length()
                if (pk > 0) {
                    do {
                        list.add(jsonArray.getJSONObject(i))
                        i++
                    } while (i < pk)
                }
                val reply = list[child]
                position = parent
                childPosition = child
                if (childView.id == R.id.ll_all) {
                    if (reply.getInt("uid") == Integer.parseInt(userUid)) {
                        DeleteDialog(this@FindDetailImageAct, ChildDeleteClick(this@FindDetailImageAct, reply)).show()
                    }
                }
            }
        })
    }

    /**
     * Row index and reply index from the latest tap, read later by the asynchronous callbacks and
     * dialogs that were started from it.
     */
    var position = 0
    var childPosition = 0
    /**
     * Writes the global Apps.uid and also passes the uid as an extra, so UserHomeAct can read it
     * either way.
     */
    fun jumpUserHome(uid: Int) {
        Apps.uid = uid
        var intent = Intent(this, UserHomeAct::class.java)
        intent.putExtra("uid", uid)
        startActivity(intent)
    }

    /**
     * True only when some part of the view is on screen. getGlobalVisibleRect returns false when
     * the view is fully clipped, and the size checks reject a zero-area rectangle.
     */
    fun isViewVisible(view: View): Boolean {
        val rect = Rect()
        return view.getGlobalVisibleRect(rect) && rect.height() > 0 && rect.width() > 0
    }

    /**
     * Copied into a row's replayPosition when a reply is added through sendCommend.
     */
    var replay = 0
    /**
     * Posts the text in comment. item 0 inserts a new top-level row at the top of the list. Any
     * other item treats the comment as a reply and updates row position. commentId and replyId go
     * into the body only when nonzero. With both at 0, the body holds only comment,
     * userCommentFromId and userCommentFromType.
     */
    fun sendCommend(item: Int) {
        // Accounts with chatStatus 1 get the notice dialog and nothing is sent.
        if (Apps.userInfo.getInt("chatStatus") == 1) {
            val dialog = TipsDanDialog(this, TipsDanConfirmClick())
            dialog.show()
            dialog.setTipsTitle("提示")
            dialog.setTips("你的账号被举报违规，无法进行当前操作")
            dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
            return
        }
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["comment"] = comment
        if (commentId != 0) {
            map["commentId"] = commentId
        }
        if (replyId != 0) {
            map["replyId"] = replyId
        }
        map["userCommentFromId"] = userCommentFromId
        map["userCommentFromType"] = userCommentFromType
        onPostRequest2JsonAction(HttpUrls.SEND_COMMENT_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 changes the screen. Other codes, and the error callback, leave the
                // input text and the counters as they were.
                if (resObj!!.optInt("code") == 200) {
                    showToast("评论成功")
                    findViewById<EditText>(R.id.et_comment).setText("")
                    val obj = resObj.getJSONObject("data")
                    // The new id is added to the exclusion list so the next comment page does not
                    // show this comment again. With notInIds "7" and a new id of 31, it becomes
                    // "7,31".
                    if (item == 0) {
                        commentNum++
                        if (notInIds == "") {
                            notInIds = obj.getString("id")
                        } else {
                            notInIds = notInIds + "," + obj.getString("id")
                        }
                        val list: MutableList<JSONObject> = ArrayList()
                        // The row is built from Apps.userInfo instead of being fetched again. It
                        // uses the same keys as the rows from setComment, userId 1 marks it as the
                        // user's own, and both reply lists start as "[]".
                        val `object` = JSONObject()
                        `object`.put("id", obj.getInt("id"))
                        `object`.put("head_icon", Apps.userInfo.getString("avatar"))
                        `object`.put("uid", Integer.parseInt(userUid))
                        `object`.put("nickName", Apps.userInfo.getString("nickName"))
                        `object`.put("type", Apps.userInfo.getString("identity"))
                        `object`.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                        `object`.put("content", obj.getString("comment"))
                        // The text "null" is what the stored profile yields when no login city is
                        // known. It is tested as text, not as a null reference.
                        if (Apps.userInfo.getString("loginCity") != "null") {
                            `object`.put("time", "刚刚  " + Apps.userInfo.getString("loginCity"))
                        } else {
                            `object`.put("time", "刚刚")
                        }
                        `object`.put("likeNum", 0)
                        `object`.put("commentNum", 0)
                        `object`.put("replyNickName", replyNickName)
                        `object`.put("isZhan", 0)
                        `object`.put("pageNumReply", 0)
                        `object`.put("isLike", 0)
                        `object`.put("userId", 1)
                        `object`.put("addReplyList", "[]")
                        `object`.put("replyList", "[]")
                        list.add(`object`)
                        // The new row goes in at index 0. Both the list and the outer scroll view
                        // return to the top, and the empty-state layout is hidden in case this is
                        // the first comment.
                        mAdapter!!.addItem(0, `object`)
                        mAdapter!!.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recyclerComment).scrollToPosition(0)
                        findViewById<NestedScrollView>(R.id.scroll).scrollTo(0, 0)
                        findViewById<RecyclerView>(R.id.recyclerComment).setVisibility(View.VISIBLE)
                        findViewById<LinearLayout>(R.id.base_empty_layout).setVisibility(
                            View.GONE)
                    } else {
                        // Reply path: the parent row's commentNum goes up by one, and addReplyList
                        // is replaced by a one-element list holding only this reply. Any reply
                        // that was there before is dropped from that field.
                        commentNum++
                        val list: MutableList<JSONObject> = ArrayList()
                        val `object` = JSONObject()
                        `object`.put("replyNickName", replyNickName)
                        `object`.put("id", obj.getInt("id"))
                        `object`.put("head_icon", Apps.userInfo.getString("avatar"))
                        `object`.put("uid", Integer.parseInt(userUid))
                        `object`.put("nickName", Apps.userInfo.getString("nickName"))
                        `object`.put("type", Apps.userInfo.getString("identity"))
                        `object`.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                        `object`.put("content", obj.getString("comment"))
                        if (Apps.userInfo.getString("loginCity") != "null") {
                            `object`.put("time", "刚刚  " + Apps.userInfo.getString("loginCity"))
                        } else {
                            `object`.put("time", "刚刚")
                        }
                        `object`.put("likeNum", 0)
                        `object`.put("isLike", 0)
                        `object`.put("userId", 1)
                        list.add(`object`)
                        // Row position must still point at the comment being replied to. It was
                        // set by the tap that opened the reply dialog.
                        val shu: Int = mAdapter!!.data[position].getInt("commentNum") + 1
                        mAdapter!!.data[position].put("commentNum", shu)
                        mAdapter!!.data[position].put("replayPosition", replay)
                        mAdapter!!.data[position].put("addReplyList", list.toString())
                        mAdapter!!.notifyItemChanged(position)
                    }
                    if (commentNum != 0) {
                        findViewById<TextView>(R.id.tv_commentNum).setText("共" + format(commentNum) + "条评论")
                    } else {
                        findViewById<TextView>(R.id.tv_commentNum).setText("共" + format(commentNum) + "条评论")
                    }
                    // The header total and the bottom bar count both show the local commentNum,
                    // which counts comments and replies alike.
                    findViewById<TextView>(R.id.tv_comment_num).setText(format(commentNum))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * Deletes the comment whose id is currently in commentId, so the caller must set that field
     * first. type is passed on to DeleteCommendCallback along with this activity.
     */
    fun deleteCommend(type: Int) {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["commentId"] = commentId
        OkGo.post<String>(HttpUrls.DELETE_COMMENT_URL)
            .tag(this)
            .upJson(com.google.gson.Gson().toJson(map))
            .headers("Authorization", token)
            .execute(DeleteCommendCallback(type, this))
    }

    /**
     * Fetches the post detail and hands it to setDetail. UsercommentId is added only when nonzero,
     * so the server returns the linked comment alongside the post. A non-200 response shows the
     * server message and closes the activity.
     */
    private fun loadUserInfoAction() {
        val params: HttpParams = HttpParams()
        params.put("id", findId)
        if (UsercommentId != 0) {
            params.put("commentId", UsercommentId)
        }
        onGetRequestAction(HttpUrls.DYNAMIC_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONObject("data")!!
                    setDetail(data)
                } else {
                    showToast(resObj.getString("msg"))
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {
            }
        })
    }

    var pageNum = 1

    // Comma-separated ids of comments already shown, excluded from the list request
    var notInIds = ""
    /**
     * Requests one page of 10 top-level comments, skipping every id in notInIds. setComment treats
     * a page with fewer than 10 records as the last page.
     */
    private fun loadCommentAction() {
        val params: HttpParams = HttpParams()
        params.put("pageNum",pageNum)
        params.put("pageSize", 10)
        params.put("userCommentFromId", userCommentFromId)
        params.put("userCommentFromType", userCommentFromType)
        if (notInIds != "") {
            params.put("notInIds", notInIds)
        }
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.DYNAMIC_COMMENT_LIST_URL, params, object :
            IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    loaded = true
                    val data = resObj.optJSONObject("data")!!
                    setComment(data)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {
                if (!loaded) {
                    loadCommentFailed()
                }
            }
        })
    }

    /**
     * Rolls back the increment made by load-more so the same page is requested again, never going
     * below 1. If page 3 fails, pageNum returns to 2 and the next load-more asks for 3 again. Both
     * spinner states are ended either way.
     */
    private fun loadCommentFailed() {
        if (pageNum > 1) {
            pageNum--
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * Rebuilt on every call to setComment, so it holds only the rows for the latest page, plus the
     * pinned rows when that page is page 1.
     */
    var list: ArrayList<JSONObject> = ArrayList()
    /**
     * Converts one page of server records into adapter rows. The load-more state is reset first,
     * then marked as finished when fewer than 10 records came back, so 7 records end paging and 10
     * leave it open. Page 1 replaces the adapter data with the pinned listComment followed by the
     * new rows. Later pages are appended.
     */
    fun setComment(data: JSONObject) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        if (jsonArray.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        list = ArrayList()
        if (pageNum == 1) {
            list.addAll(listComment)
        }
        var i = 0
        val pk: Int = jsonArray.length()
        if (pk > 0) {
            do {
                val `object` = JSONObject()
                `object`.put("id", jsonArray.getJSONObject(i).getInt("id"))
                `object`.put("head_icon", jsonArray.getJSONObject(i).getString("avatar"))
                `object`.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
                `object`.put("nickName", jsonArray.getJSONObject(i).getString("nickName"))
                `object`.put("type", jsonArray.getJSONObject(i).getString("identity"))
                `object`.put("content", jsonArray.getJSONObject(i).getString("comment"))
                // With Android's org.json, getString on a JSON null returns the text "null". That
                // is why absent cities and reply lists are compared with "null" throughout this
                // class.
                if (jsonArray.getJSONObject(i).getString("city") != "null") {
                    `object`.put("time", getTime(jsonArray.getJSONObject(i).getString("createDt")) + "  " + jsonArray.getJSONObject(i).getString("city"))
                } else {
                    `object`.put("time", getTime(jsonArray.getJSONObject(i).getString("createDt")).toString())
                }
                `object`.put("likeNum", jsonArray.getJSONObject(i).getInt("likesNum"))
                `object`.put("commentNum", jsonArray.getJSONObject(i).getInt("commentNum"))
                `object`.put("isZhan", 0)
                `object`.put("replyNickName", "")
                `object`.put("pageNumReply", 0)
                `object`.put("xunzhang", jsonArray.getJSONObject(i).getString("levelLogoImg"))
                `object`.put("isLike", jsonArray.getJSONObject(i).getInt("isLikes"))
                // userId is overwritten with a 1/0 flag telling whether the row belongs to the
                // current user. The commenter's real id is kept under uid.
                if (jsonArray.getJSONObject(i).getInt("userId") == Integer.parseInt(userUid)) {
                    `object`.put("userId", 1)
                } else {
                    `object`.put("userId", 0)
                }
                val replyList: MutableList<JSONObject> = ArrayList()
                // A null replyList leaves the row with an empty list, so the adapter always gets a
                // List under replyList.
                if (jsonArray.getJSONObject(i).getString("replyList") != "null") {
                    val jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("replyList")
                    var i2 = 0
                    val pk2: Int = jsonArray2.length()
                    if (pk2 > 0) {
                        do {
                            val `object2` = JSONObject()
                            `object2`.put("id", jsonArray2.getJSONObject(i2).getInt("id"))
                            `object2`.put("head_icon", jsonArray2.getJSONObject(i2).getString("avatar"))
                            `object2`.put("uid", jsonArray2.getJSONObject(i2).getInt("userId"))
                            `object2`.put("nickName", jsonArray2.getJSONObject(i2).getString("nickName"))
                            `object2`.put("replyNickName", jsonArray2.getJSONObject(i2).getString("replyNickName"))
                            `object2`.put("type", jsonArray2.getJSONObject(i2).getString("identity"))
                            `object2`.put("content", jsonArray2.getJSONObject(i2).getString("comment"))
                            `object2`.put("xunzhang", jsonArray2.getJSONObject(i2).getString("levelLogoImg"))
                            if (jsonArray2.getJSONObject(i2).getString("city") != "null") {
                                `object2`.put("time", getTime(jsonArray2.getJSONObject(i2).getString("createDt")) + "  " + jsonArray2.getJSONObject(i2).getString("city"))
                            } else {
                                `object2`.put("time", getTime(jsonArray2.getJSONObject(i2).getString("createDt")).toString())
                            }
                            `object2`.put("likeNum", jsonArray2.getJSONObject(i2).getInt("likesNum"))
                            `object2`.put("isLike", jsonArray2.getJSONObject(i2).getInt("isLikes"))
                            if (jsonArray2.getJSONObject(i2).getInt("userId") == Integer.parseInt(userUid)) {
                                `object2`.put("userId", 1)
                            } else {
                                `object2`.put("userId", 0)
                            }
                            replyList.add(`object2`)
                            i2++
                        } while (i2 < pk2)
                    }
                }
                // addReplyList starts as "[]" and is filled later by sendCommend or getMoreApply.
                `object`.put("addReplyList", "[]")
                `object`.put("replyList", replyList)
                this.list.add(`object`)
                i++
            } while (i < pk)
        }
        // On page 1, empty means neither a pinned comment nor any record came back. The list is
        // then swapped for the no-comment image and text.
        if (pageNum == 1) {
            mAdapter!!.setData(this.list)
            if (this.list.size == 0) {
                findViewById<RecyclerView>(R.id.recyclerComment).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_no_data).setText("暂无评论~")
                findViewById<LinearLayout>(R.id.base_empty_layout).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.base_empty_img).setImageResource(R.drawable.no_comment)
            } else {
                findViewById<RecyclerView>(R.id.recyclerComment).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.base_empty_layout).setVisibility(View.GONE)
            }
        } else {
            mAdapter!!.addMoreData(this.list)
        }
    }

    /**
     * Fields taken from the detail response. userIds is the author's id, isSelf compares it with
     * the current user, and commentNum is the running total shown in two labels.
     */
    var dynamicVisibility = 0
    var account = ""
    var userIds = 0
    var isSelf = false
    var commentNum = 0
    var goodsId = 0
    /**
     * Decides what the page shows. A post with dynamicVisibility 0 is shown to everyone. Any other
     * value shows it only to its author, and other users see only ll_no_dynamic. Only the visible
     * path calls setDynamic, which loads comments, so a hidden post never requests its comment
     * list.
     */
    fun setDetail(data: JSONObject) {
        dynamicVisibility = data.getInt("dynamicVisibility")
        account = data.getString("account")
        userIds = data.getInt("userId")
        // The follow button is hidden on the user's own post.
        if ((userIds == Integer.parseInt(userUid))) {
            findViewById<TextView>(R.id.tv_follow).setVisibility(View.GONE)
            isSelf = true
        } else {
            findViewById<TextView>(R.id.tv_follow).setVisibility(View.VISIBLE)
            isSelf = false
        }
        // All four sections are hidden first, so a reload that changes the outcome does not leave
        // a section from the previous result showing.
        findViewById<LinearLayout>(R.id.ll_follow_user).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_dynamic_bottom).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_dynamic_detail).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_no_dynamic).setVisibility(View.GONE)
        if (dynamicVisibility == 0) {
            setDynamic(data)
            findViewById<LinearLayout>(R.id.ll_follow_user).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_dynamic_bottom).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_dynamic_detail).setVisibility(View.VISIBLE)
        } else {
            if (isSelf) {
                setDynamic(data)
                findViewById<LinearLayout>(R.id.ll_follow_user).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_dynamic_bottom).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_dynamic_detail).setVisibility(View.VISIBLE)
            } else {
                findViewById<LinearLayout>(R.id.ll_no_dynamic).setVisibility(View.VISIBLE)
            }
        }
    }

    var userName = ""
    var headIcon = ""
    /**
     * Fills every part of the visible post, in this order: author header, counters, cleaned text
     * with topic links, banner height and images, the pinned comment, the goods bar, then comment
     * page 1. It always ends by calling loadCommentAction, so each detail load restarts the
     * comment list.
     */
    fun setDynamic(data: JSONObject) {
        // headIcon and userName are kept for the share dialog and for ShareListAct.
        headIcon = (data.getString("avatar"))
        if (data.getString("avatar") != "") {
            ImageUtil.getInstance().loadImage(
                this,
                findViewById<BGAImageView>(R.id.image_head), data.getString("avatar")
            )
        } else {
            findViewById<BGAImageView>(R.id.image_head).setImageResource(R.drawable.default_head1)
        }
        // A level badge is shown only when levelLogoImg is neither empty nor the text "null".
        if (data.getString("levelLogoImg") != "" && data.getString("levelLogoImg") != "null") {
            findViewById<ImageView>(R.id.iv_xunzhang).setVisibility(View.VISIBLE)
            ImageUtil.getInstance().loadImage(
                this, findViewById<ImageView>(R.id.iv_xunzhang),
                data.getString("levelLogoImg")
            )
        } else {
            findViewById<ImageView>(R.id.iv_xunzhang).setVisibility(View.GONE)
        }
        findViewById<TextView>(R.id.tv_nickName).setText(data.getString("nickName"))
        dynamicFromType = data.getInt("dynamicFromType")
        if (data.getInt("identity") == 0) {
            findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img1)
        } else {
            findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img)
        }
        isFavorites = data.getInt("isFavorites")
        if (isFavorites == 0) {
            findViewById<ImageView>(R.id.iv_collection).setImageResource(R.drawable.dynamic_collection_black)
        } else {
            findViewById<ImageView>(R.id.iv_collection).setImageResource(R.drawable.dynamic_collection_orange1)
        }
        favoriteNum = data.getInt("favoriteNum")
        findViewById<TextView>(R.id.tv_collection_num).setText(format(favoriteNum))
        // Share link used by every share channel. It is built from HttpUrls.IP_IMG and the post
        // id.
        help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=5&id=" + findId
        title = (data.getString("title"))
        if (title == "") {
            findViewById<TextView>(R.id.tv_title_dynamic).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.tv_title_dynamic).setVisibility(View.VISIBLE)
        }
        findViewById<TextView>(R.id.tv_title_dynamic).setText(title)
        userName = (data.getString("nickName"))
        val p: Pattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE)
        var dynamicDes = data.getString("dynamicDes")
        // Paragraph markup becomes line breaks before the general tag strip. "<p>a</p><p>b</p>"
        // turns into "a\nb\n". The regex then removes every other tag, such as <span>, in a single
        // pass.
        dynamicDes = dynamicDes.replace("<p>", "").replace("</p>", "\n").replace("<br>", "")
        val m: Matcher = p.matcher(dynamicDes)
        val found = m.find()
        Log.e("eeee", "setDynamic: " + found)
        if (found) {
            content = m.replaceAll("")
        } else {
            content = dynamicDes
        }
        if (data.getString("city") != "null") {
            findViewById<TextView>(R.id.tv_time).setText(
                getTime(data.getString("createDt")) + "  " + data.getString("city"))
        } else {
            findViewById<TextView>(R.id.tv_time).setText(getTime(data.getString("createDt")))
        }
        isInterest = data.getInt("isInterest")
        likesNum = data.getInt("likesNum")
        if (isInterest == 0) {
            findViewById<TextView>(R.id.tv_follow).setText("关注")
            findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#d12820"))
            findViewById<TextView>(R.id.tv_follow).setBackgroundResource(R.drawable.base_circle_frame_d12820)
        } else {
            findViewById<TextView>(R.id.tv_follow).setText("已关注")
            findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#000000"))
            findViewById<TextView>(R.id.tv_follow).setBackgroundResource(R.drawable.base_circle_frame_cccccc)
        }
        isReport = data.getInt("isReport")
        isLikes = data.getInt("isLikes")
        if (isLikes == 0) {
            findViewById<ImageView>(R.id.iv_zan).setImageResource(R.drawable.collection_black1);
        } else {
            findViewById<ImageView>(R.id.iv_zan).setImageResource(R.drawable.collection_red)
        }

        // Each topic is highlighted wherever its tagName occurs in the cleaned text. Spans are
        // added to s, which is a copy of content, so content stays plain for the share methods.
        val jsonArray = data.getJSONArray("topicList")
        val s: SpannableString = SpannableString(content)
        var i = 0
        val pk: Int = jsonArray.length()
        if (pk > 0) {
            do {
                // A topic without tagName raises a JSONException, which is rethrown as an
                // unchecked exception. Nothing in this method catches it.
                try {
                    val name = jsonArray.getJSONObject(i).getString("tagName")
                    // The tag name is matched as literal text. Every match in content
                    // gets its own span, not just the first one.
                    val pa = Pattern.compile(Pattern.quote(name))
                    val matv = pa.matcher(content)
                    while (matv.find()) {
                        val index = matv.start()
                        // Each match gets its own span object, built from the topic array and the
                        // topic's index.
                        val span: MyClickableSpan =
                            TopicClickableSpan(jsonArray, i, this)
                        // LinkMovementMethod is what sends taps on a TextView to its
                        // ClickableSpans. Without it the topic spans are coloured but do not
                        // respond.
                        findViewById<TextView>(R.id.tv_content).movementMethod =
                            LinkMovementMethod.getInstance()
                        // Both spans start one character before the match, so the character ahead
                        // of the tag name is coloured and clickable too. With a match at index 5
                        // and a four-letter tag name, the span covers [4, 9). A match at the
                        // very start begins at 0.
                        s.setSpan(
                            span,
                            maxOf(index - 1, 0),
                            index + name.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        s.setSpan(
                            ForegroundColorSpan(Color.parseColor("#446286")),
                            maxOf(index - 1, 0),
                            index + name.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } catch (e: JSONException) {
                    throw java.lang.RuntimeException(e)
                }
                i++
            } while (i < pk)
        }
        // The text view is hidden when the cleaned text is empty, which includes a description
        // that held nothing but tags.
        if (s.toString() == "") {
            findViewById<TextView>(R.id.tv_content).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.tv_content).setVisibility(View.VISIBLE)
        }
        findViewById<TextView>(R.id.tv_content).setText(s)
        commentNum = (data.getInt("commentNum"))
        if (commentNum != 0) {
            findViewById<TextView>(R.id.tv_commentNum).setText("共" + format(commentNum) + "条评论")
        } else {
            findViewById<TextView>(R.id.tv_commentNum).setText("共" + format(commentNum) + "条评论")
        }
        findViewById<TextView>(R.id.tv_zan).setText(format(likesNum))
        findViewById<TextView>(R.id.tv_comment_num).setText(format(commentNum))
        // dynamicImgs is a comma-separated list of relative paths. "a.jpg,b.jpg" adds Apps.imgIP +
        // "a.jpg" and Apps.imgIP + "b.jpg" to array. imageUrl always ends as the first full URL,
        // which is what sharing uses. An empty value leaves imageUrl empty.
        val str: String = data.getString("dynamicImgs")
        val array = JSONArray()
        if (str == "") {
            imageUrl = ("")
        } else {
            if (str.contains(",")) {
                val split = str.split(",").toTypedArray()
                var i = 0
                // pk is the last index. The loop body runs for indices 0 through pk and stops
                // after pk, so every entry from the split is visited.
                val pk: Int = split.size - 1
                while (true) {
                    array.put(Apps.imgIP + split[i])
                    imageUrl = (Apps.imgIP + split[0])
                    if (i >= pk) break
                    i++
                }
            } else {
                imageUrl = (Apps.imgIP + str)
                array.put(Apps.imgIP + str)
            }
        }
        var imgHeight = 0
        // Only the first image is measured, and every banner page shares that height. The scroll
        // view is made visible once that bitmap has loaded, or once its load fails.
        Glide.with(this).asBitmap().load(imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                val width = resource.width
                val height = resource.height
                Log.d("eeee", "width $width")
                Log.d("eeee", "height $height")
                val params =
                    findViewById<XBanner>(R.id.xbanner).layoutParams as LinearLayout.LayoutParams
                // The height is scaled to the screen width with integer division. A screen 1080 px
                // wide and an 800×600 image give 1080×600/800 = 810. That value is then limited to
                // the range between the qb_px_376 and qb_px_1000 dimensions.
                imgHeight = Apps.pingmuWidth * height / width
                if (imgHeight > resources.getDimension(R.dimen.qb_px_1000)) {
                    params.height = resources.getDimension(R.dimen.qb_px_1000).toInt()
                } else if (imgHeight < resources.getDimension(R.dimen.qb_px_376)) {
                    params.height = resources.getDimension(R.dimen.qb_px_376).toInt()
                } else {
                    params.height = imgHeight
                }
                findViewById<XBanner>(R.id.xbanner).setLayoutParams(params)
                findViewById<NestedScrollView>(R.id.scroll).setVisibility(View.VISIBLE)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                findViewById<NestedScrollView>(R.id.scroll).setVisibility(View.VISIBLE)
            }
        })
        // The pinned list is rebuilt on every detail load. It is filled only when a linked comment
        // was requested and validComment is true. An invalid linked comment shows a toast and
        // leaves the list empty.
        listComment = ArrayList()
        if (UsercommentId != 0) {
            if (data.optBoolean("validComment")) {
                val jsonArray0 = data.getJSONArray("userCommentList")
                var i = 0
                val pk: Int = jsonArray0.length()
                if (pk > 0) {
                    do {
                        notInIds = jsonArray0.getJSONObject(i).getInt("id").toString()
                        val object2 = JSONObject()
                        object2.put("id", jsonArray0.getJSONObject(i).getInt("id"))
                        object2.put("head_icon", jsonArray0.getJSONObject(i).getString("avatar"))
                        object2.put("uid", jsonArray0.getJSONObject(i).getInt("userId"))
                        object2.put("nickName", jsonArray0.getJSONObject(i).getString("nickName"))
                        object2.put("type", jsonArray0.getJSONObject(i).getString("identity"))
                        object2.put("content", jsonArray0.getJSONObject(i).getString("comment"))
                        if (jsonArray0.getJSONObject(i).getString("city") != "null") {
                            object2.put(
                                "time",
                                getTime(jsonArray0.getJSONObject(i).getString("createDt")) + "  " + jsonArray0.getJSONObject(
                                    i
                                ).getString("city")
                            )
                        } else {
                            object2.put(
                                "time",
                                getTime(jsonArray0.getJSONObject(i).getString("createDt")).toString()
                            )
                        }
                        object2.put("likeNum", jsonArray0.getJSONObject(i).getInt("likesNum"))
                        object2.put("commentNum", jsonArray0.getJSONObject(i).getInt("commentNum"))
                        object2.put("xunzhang", jsonArray0.getJSONObject(i).getString("levelLogoImg"))
                        object2.put("isZhan", 0)
                        object2.put("replyNickName", "")
                        object2.put("pageNumReply", 0)
                        object2.put("isLike", jsonArray0.getJSONObject(i).getInt("isLikes"))
                        if (jsonArray0.getJSONObject(i).getInt("userId") == Integer.parseInt(userUid)) {
                            object2.put("userId", 1)
                        } else {
                            object2.put("userId", 0)
                        }
                        val lists: MutableList<JSONObject> = ArrayList()
                        if (jsonArray0.getJSONObject(i).getString("replyList") != "null") {
                            val jsonArray = jsonArray0.getJSONObject(i).getJSONArray("replyList")
                            var i2 = 0
                            val pk2: Int = jsonArray.length()
                            if (pk2 > 0) {
                                do {
                                    val `object` = JSONObject()
                                    `object`.put("id", jsonArray.getJSONObject(i2).getInt("id"))
                                    `object`.put(
                                        "head_icon",
                                        jsonArray.getJSONObject(i2).getString("avatar")
                                    )
                                    `object`.put("uid", jsonArray.getJSONObject(i2).getInt("userId"))
                                    `object`.put(
                                        "nickName",
                                        jsonArray.getJSONObject(i2).getString("nickName")
                                    )
                                    `object`.put(
                                        "replyNickName",
                                        jsonArray.getJSONObject(i2).getString("replyNickName")
                                    )
                                    `object`.put(
                                        "type",
                                        jsonArray.getJSONObject(i2).getString("identity")
                                    )
                                    `object`.put(
                                        "xunzhang",
                                        jsonArray.getJSONObject(i2).getString("levelLogoImg")
                                    )
                                    `object`.put(
                                        "content",
                                        jsonArray.getJSONObject(i2).getString("comment")
                                    )
                                    if (jsonArray.getJSONObject(i2).getString("city") != "null") {
                                        `object`.put(
                                            "time",
                                            getTime(jsonArray.getJSONObject(i2).getString("createDt")) + "  " + jsonArray.getJSONObject(
                                                i2
                                            ).getString("city")
                                        )
                                    } else {
                                        `object`.put(
                                            "time",
                                            getTime(jsonArray.getJSONObject(i2).getString("createDt")) + "   "
                                        )
                                    }
                                    `object`.put(
                                        "likeNum",
                                        jsonArray.getJSONObject(i2).getInt("likesNum")
                                    )
                                    `object`.put(
                                        "isLike",
                                        jsonArray.getJSONObject(i2).getInt("isLikes")
                                    )
                                    if (jsonArray.getJSONObject(i2).getInt("userId") == Integer.parseInt(
                                            userUid
                                        )
                                    ) {
                                        `object`.put("userId", 1)
                                    } else {
                                        `object`.put("userId", 0)
                                    }
                                    lists.add(`object`)
                                    i2++
                                } while (i2 < pk2)
                            }
                        }
                        object2.put("addReplyList", "[]")
                        // Pinned rows use the same shape as the rows in setComment, so page 1 can
                        // simply put them in front of the fetched records.
                        object2.put("replyList", lists)
                        listComment.add(object2)
                        i++
                    } while (i < pk)
                }
            } else {
                showToast("评论已删除")
            }
        }
        // With a goods link, the bottom comment bar is swapped for the goods bar showing the price
        // with a ￥ prefix. Without one, the comment bar returns and the goods bar is hidden.
        if (data.getString("goodsId") != "null") {
            goodsId = data.getInt("goodsId")
            findViewById<LinearLayout>(R.id.linear_comment).setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.linear_goods).setVisibility(View.VISIBLE)
            ImageUtil.getInstance().loadImage(
                this,
                findViewById<BGAImageView>(R.id.iv_goods_icon), data.getString("goodsLogoImg")
            )
            findViewById<TextView>(R.id.tv_goods_price).setText("￥"+data.getString("goodsPrice"))
        } else {
            findViewById<LinearLayout>(R.id.linear_comment).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.linear_goods).setVisibility(View.GONE)
        }
        // Banner items keep the relative path. The banner adapter loads that path through
        // ImageUtil, while the click handler adds Apps.imgIP before opening the preview.
        mBannerList!!.clear()
        if (str.contains(",")) {
            val split =
                str.split(",").toTypedArray()
            var i = 0
            val pk: Int = split.size - 1
            while (true) {
                val imgResp = ImgResp()
                imgResp.setImgurl(split[i])
                imgResp.setImg_id("")
                imgResp.setType("")
                imgResp.setLinkUrl("")
                imgResp.setLinkWay("")
                imgResp.setName("")
                mBannerList!!.add(imgResp)
                if (i >= pk) break
                i++
            }
        } else {
            val imgResp = ImgResp()
            imgResp.setImgurl(str)
            imgResp.setImg_id("")
            imgResp.setType("")
            imgResp.setLinkUrl("")
            imgResp.setLinkWay("")
            imgResp.setName("")
            mBannerList!!.add(imgResp)
        }
        if (mBannerList!!.size > 0) {
            findViewById<XBanner>(R.id.xbanner).setVisibility(View.VISIBLE)
        } else {
            findViewById<XBanner>(R.id.xbanner).setVisibility(View.GONE)
        }
        // setBannerData receives the refilled list, so a reload replaces the old pages.
        findViewById<XBanner>(R.id.xbanner).setBannerData(mBannerList!!)
        // Each detail load resets the exclusion list. It becomes the pinned comment's id when one
        // is pinned, so 57 gives "57", and otherwise it is empty.
        if (UsercommentId != 0) {
            notInIds = UsercommentId.toString()
        } else {
            notInIds = ""
        }
        // Paging starts again from page 1 with the post id and type 1, so setComment replaces the
        // adapter data instead of appending to it.
        pageNum = 1
        userCommentFromId = findId
        userCommentFromType = 1
        loadCommentAction()
    }

    /**
     * Configures the image banner once. Items are ImgResp objects from setDynamic. Tapping an item
     * opens a photo preview of all banner images with the tapped index selected. A preview with a
     * single image goes through previewPhoto instead.
     */
    fun initBanner() {
        mBannerList = ArrayList()
        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000) //切换动画的时间，也可以不设置
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(4000) //设置轮播之间的时间间隔
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1) //设置轮播垂直滚动或者水平滚动
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true) //设置是否允许用户滚动
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true) //设置是否自动轮播
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true) //设置是否显示指示点
        findViewById<XBanner>(R.id.xbanner).setPointPosition(2) //设置指示点的位置
        findViewById<XBanner>(R.id.xbanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?,
                                    model: Any?,
                                    view: View?,
                                    position: Int) {
                // The model is always an ImgResp because setDynamic passes only ImgResp items to
                // setBannerData.
                val item = model as ImgResp
                val itemView: ImageView = view as ImageView
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setAdjustViewBounds(true);
                ImageUtil.getInstance().loadImage(this@FindDetailImageAct, itemView, item.getImgurl())
            }
        })
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                val urls: ArrayList<String> = ArrayList()
                var i = 0
                val pk: Int = mBannerList!!.size - 1
                // pk is the last index, and the pk >= 0 guard skips the loop when the list is
                // empty. The loop then adds every item's full URL in order.
                if (pk >= 0) {
                    while (true) {
                        urls.add(Apps.imgIP + mBannerList!!.get(i).getImgurl())
                        if (i >= pk) break
                        i++
                    }
                }
                // The preview activity gets a save folder and the author's account string through
                // shanwuhao.
                val photoPreviewIntentBuilder: SaveBGAPhotoPreviewActivity.IntentBuilder =
                    SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                        .saveImgDir(File(BaseSDPath.BASE_ALBUM_IMG_PATH))
                if (urls.size == 1) {
                    photoPreviewIntentBuilder.previewPhoto(urls.get(0))
                } else if (urls.size > 1) {
                    photoPreviewIntentBuilder.previewPhotos(urls).currentPosition(position)
                }
                photoPreviewIntentBuilder.shanwuhao(account)
                startActivity(photoPreviewIntentBuilder.build())
            }
        })
    }

    /**
     * Follow and unfollow use the same request, which carries only the author id. The local
     * isInterest decides which toast and button style appear after a 200 response, and it is
     * flipped only then.
     */
    private fun setFollow() {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["userId"] = userIds
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if (isInterest == 0) {
                        isInterest = 1
                        showToast("关注成功")
                        findViewById<TextView>(R.id.tv_follow).setText("已关注")
                        findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#000000"))
                        findViewById<TextView>(R.id.tv_follow).setBackgroundResource(R.drawable.base_circle_frame_cccccc)
                    } else {
                        isInterest = 0
                        showToast("取消关注成功")
                        findViewById<TextView>(R.id.tv_follow).setText("关注")
                        findViewById<TextView>(R.id.tv_follow).setTextColor(Color.parseColor("#d12820"))
                        findViewById<TextView>(R.id.tv_follow).setBackgroundResource(R.drawable.base_circle_frame_d12820)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * Sends the dynamicVisibility value that the share dialog handler has already flipped. On
     * success it broadcasts "refreshDynamicUser" with type 55 and the new value, so other screens
     * can update.
     */
    private fun postVisible() {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["dynamicVisibility"] = dynamicVisibility
        map["id"] = findId
        onPostRequest2JsonAction(HttpUrls.SET_VISIBLE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToast("设置成功")
                    val intent = Intent("refreshDynamicUser")
                    intent.putExtra("id", findId)
                    intent.putExtra("type", 55)
                    intent.putExtra("dynamicVisibility", dynamicVisibility)
                    sendBroadcast(intent)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * isLikes and likesNum describe the post itself. likeFromId and likeFromType pick the target
     * of the next setLikeDynamic call. favoriteFromType is sent as the favourite type. listComment
     * holds the pinned comment rows for page 1.
     */
    var isLikes = 0
    var likesNum = 0
    var likeNum = -1
    var likeFromId = 0
    var likeFromType = 4
    var favoriteFromType = 5
    var listComment = ArrayList<JSONObject>()
    /**
     * Like and unlike share one request, and the result depends on likeFromType. Type 1 flips the
     * post's liked state and count, updates the header and broadcasts the new values. Any other
     * type flips row position, so a row with isLike 0 and likeNum 3 becomes isLike 1 and likeNum
     * 4.
     */
    private fun setLikeDynamic() {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["likeFromId"] = likeFromId
        map["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if (likeFromType == 1) {
                        if (isLikes == 0) {
                            isLikes = 1
                            findViewById<ImageView>(R.id.iv_zan)
                                .setImageResource(R.drawable.collection_red)
                            if (likeNum != -1) {
                                val listBean: MutableList<JSONObject> = ArrayList()
                                val userBean = JSONObject()
                                userBean.put("uid", Integer.parseInt(userUid))
                                userBean.put("type", Apps.userInfo.getString("identity"))
                                userBean.put("name", Apps.userInfo.getString("nickName"))
                                userBean.put("content", Apps.userInfo.getString("signName"))
                                userBean.put("head_icon", Apps.userInfo.getString("avatar"))
                                userBean.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                                listBean.add(userBean)
                            }
                            likesNum++
                        } else {
                            isLikes = 0
                            findViewById<ImageView>(R.id.iv_zan)
                                .setImageResource(R.drawable.collection_black1)
                            likesNum--
                        }
                        // The same update, carrying type 2 with id, likesNum and isLikes, is sent
                        // to five broadcast actions, one for each list screen that may be showing
                        // this post.
                        val intent = Intent("refreshDynamicListView")
                        intent.putExtra("id", findId)
                        intent.putExtra("type", 2)
                        intent.putExtra("likesNum", likesNum)
                        intent.putExtra("isLikes", isLikes)
                        sendBroadcast(intent)
                        val intent5 = Intent("refreshCollectionDynamicListView")
                        intent5.putExtra("id", findId)
                        intent5.putExtra("type", 2)
                        intent5.putExtra("likesNum", likesNum)
                        intent5.putExtra("isLikes", isLikes)
                        sendBroadcast(intent5)
                        val intent10 = Intent("refreshFollowDynamicListView")
                        intent10.putExtra("id", findId)
                        intent10.putExtra("type", 2)
                        intent10.putExtra("likesNum", likesNum)
                        intent10.putExtra("isLikes", isLikes)
                        sendBroadcast(intent10)
                        val intent15 = Intent("refreshDynamicUser")
                        intent15.putExtra("id", findId)
                        intent15.putExtra("type", 2)
                        intent15.putExtra("likesNum", likesNum)
                        intent15.putExtra("isLikes", isLikes)
                        sendBroadcast(intent15)
                        val intent20 = Intent("refreshUserDynamicListView")
                        intent20.putExtra("type", 2)
                        intent20.putExtra("id", findId)
                        intent20.putExtra("likesNum", likesNum)
                        intent20.putExtra("isLikes", isLikes)
                        sendBroadcast(intent20)
                        findViewById<TextView>(R.id.tv_zan).setText(format(likesNum))
                    } else {
                        val shu: Int =
                            mAdapter!!.data[position].getInt("likeNum")
                        if (mAdapter!!.data[position].getInt("isLike") == 0) {
                            mAdapter!!.data[position].put("isLike", 1)
                            mAdapter!!.data[position].put("likeNum", shu + 1)
                        } else {
                            mAdapter!!.data[position].put("isLike", 0)
                            mAdapter!!.data[position].put("likeNum", shu - 1)
                        }
                        mAdapter!!.notifyItemChanged(position)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * isReport is set from the detail response and by onActivityResult. isFavorites and
     * favoriteNum drive the favourite icon and count. isInterest drives the follow button.
     */
    var isReport = 0

    var isFavorites = 0
    var favoriteNum = 0

    var isInterest = 0
    var dynamicFromType = 0

    /**
     * Inputs for sendCommend. A top-level comment has commentId and replyId at 0, and
     * replyNickName is copied into the new row.
     */
    var comment = ""
    var replyNickName = ""
    var commentId = 0
    var replyId = 0

    /**
     * Favourite and unfavourite use the same request. The local isFavorites decides which
     * direction the icon and count move after a 200 response. Only the favourites list screen is
     * told, through a type 12 broadcast.
     */
    private fun sendCollection() {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["favoriteFromId"] = findId
        map["favoriteFromType"] = favoriteFromType
        onPostRequest2JsonAction(HttpUrls.SET_COLLECTION_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if (isFavorites == 0) {
                        isFavorites = 1
                        findViewById<ImageView>(R.id.iv_collection)
                            .setImageResource(R.drawable.dynamic_collection_orange1)
                        favoriteNum++
                        findViewById<TextView>(R.id.tv_collection_num)
                            .setText(format(favoriteNum))
                    } else {
                        isFavorites = 0
                        findViewById<ImageView>(R.id.iv_collection)
                            .setImageResource(R.drawable.dynamic_collection_black)
                        favoriteNum--
                        findViewById<TextView>(R.id.tv_collection_num)
                            .setText(format(favoriteNum))
                    }
                    val intent = Intent("refreshCollectionDynamicListView")
                    intent.putExtra("id", findId)
                    intent.putExtra("type", 12)
                    intent.putExtra("isFavorites", isFavorites)
                    sendBroadcast(intent)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * Reply paging state. parentIdReply is the comment being expanded, replyNotInIds lists the
     * replies already shown, and pageNumReply mirrors the counter stored on the row.
     */
    var pageNumReply = 1
    var parentIdReply = 0
    private var replyNotInIds = ""
    /**
     * Fetches up to 5 more replies under parentIdReply. Codes 201 and 501 show the server message,
     * 500 shows a fixed toast, and any other code is read as data. The parsed replies go into row
     * position as addReplyList, together with isZhan 1 and replayPosition -2, and only that row is
     * redrawn.
     */
    fun getMoreApply() {
        val params: HttpParams = HttpParams()
        if (replyNotInIds != "") {
            params.put("notInIds", replyNotInIds)
        }
        params.put("parentId", parentIdReply)
        params.put("pageSize", 5)
        // Reply paging works by exclusion. AllCommentAdapter merges fetched replies into
        // replyList, which fills replyNotInIds, so page 1 of the remainder is the next batch.
        params.put("pageNum", 1)
        params.put("userCommentFromId", userCommentFromId)
        params.put("userCommentFromType", userCommentFromType)
        OkGo.get<String>(HttpUrls.DYNAMIC_COMMENT_LIST_URL)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val json = JSONObject(response.body())
                    val code = json.optInt("code")
                    val msg = json.optString("msg")
                    if (code == 201) {
                        showToast(msg)
                    } else if (code == 501) {
                        showToast(msg)
                    } else if (code == 500) {
                        showToast("服务器异常")
                    } else {
                        val payload = json.optJSONObject("data")!!
                        val jsonArray = payload.getJSONArray("records")
                        val list: MutableList<JSONObject> = ArrayList()
                        var i = 0
                        val pk: Int = jsonArray.length()
                        if (pk > 0) {
                            do {
                                val `object` = JSONObject()
                                `object`.put("id", jsonArray.getJSONObject(i).getInt("id"))
                                `object`.put(
                                    "head_icon",
                                    jsonArray.getJSONObject(i).getString("avatar")
                                )
                                `object`.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
                                `object`.put(
                                    "nickName",
                                    jsonArray.getJSONObject(i).getString("nickName")
                                )
                                `object`.put(
                                    "type",
                                    jsonArray.getJSONObject(i).getString("identity")
                                )
                                `object`.put(
                                    "content",
                                    jsonArray.getJSONObject(i).getString("comment")
                                )
                                `object`.put(
                                    "xunzhang",
                                    jsonArray.getJSONObject(i).getString("levelLogoImg")
                                )
                                if (jsonArray.getJSONObject(i).getString("city") != "null") {
                                    `object`.put(
                                        "time",
                                        getTime(jsonArray.getJSONObject(i).getString("createDt")) + "  " + jsonArray.getJSONObject(
                                            i
                                        ).getString("city")
                                    )
                                } else {
                                    `object`.put(
                                        "time",
                                        getTime(jsonArray.getJSONObject(i).getString("createDt")) + " "
                                    )
                                }
                                `object`.put(
                                    "likeNum",
                                    jsonArray.getJSONObject(i).getInt("likesNum")
                                )
                                `object`.put(
                                    "replyNickName",
                                    jsonArray.getJSONObject(i).getString("replyNickName")
                                )
                                `object`.put(
                                    "isLike",
                                    jsonArray.getJSONObject(i).getInt("isLikes")
                                )
                                if (jsonArray.getJSONObject(i).getInt("userId") == Integer.parseInt(
                                        userUid
                                    )
                                ) {
                                    `object`.put("userId", 1)
                                } else {
                                    `object`.put("userId", 0)
                                }
                                list.add(`object`)
                                i++
                            } while (i < pk)
                        }
                        mAdapter!!.data[position].put("isZhan", 1)
                        mAdapter!!.data[position].put("replayPosition", -2)
                        // This stores a List object, while sendCommend stores the text of a list.
                        // Readers of addReplyList therefore meet both forms.
                        mAdapter!!.data[position].put("addReplyList", list)
                        mAdapter!!.notifyItemChanged(position)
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
     * Deletes the post. On success it sends five broadcasts carrying type 1 and the post id so
     * list screens can drop it, then closes this activity.
     */
    fun postDelete() {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["dynamicId"] = findId
        onPostRequest2JsonAction(HttpUrls.DELETE_DYNAMIC_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToast("删除成功")
                    val intent = Intent("refreshDynamicListView")
                    intent.putExtra("id", findId)
                    intent.putExtra("type", 1)
                    sendBroadcast(intent)
                    val intent3 = Intent("refreshCollectionDynamicListView")
                    intent3.putExtra("id", findId)
                    intent3.putExtra("type", 1)
                    sendBroadcast(intent3)
                    val intent6 = Intent("refreshFollowDynamicListView")
                    intent6.putExtra("id", findId)
                    intent6.putExtra("type", 1)
                    sendBroadcast(intent6)
                    val intent9 = Intent("refreshDynamicUser")
                    intent9.putExtra("id", findId)
                    intent9.putExtra("type", 1)
                    sendBroadcast(intent9)
                    val intent12 = Intent("refreshUserDynamicListView")
                    intent12.putExtra("type", 1)
                    intent12.putExtra("id", findId)
                    sendBroadcast(intent12)
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * Activity already has getTitle(), which returns a CharSequence. A String property named title
     * would produce a clashing getTitle() on the JVM, so its getter is renamed. Inside this class,
     * title refers to this property.
     */
    @get:JvmName("getTitle_2")
    var title = ""
    /**
     * content is the cleaned post text without spans. The share methods use it as the summary.
     */
    var content = ""
    var imageUrl = ""
    var dynamicVod = ""
    var help_url = ""
    var mTencent: Tencent? = null
    var shareFromType = 42;
    var shareFromId = 0;
    var pageNo = "0303"
    var pageID = ""
    /**
     * WeChat share. An empty title or text is replaced with fixed defaults in the share payload
     * only, and the fields are left unchanged. Share.share1 gets 1 here and 2 in showPyq, which is
     * the only difference between the two. The share is recorded right after it is launched,
     * whatever the user then does.
     */
    fun showWeixin() {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.setTitle(title)
            shareContent.setContent(this.content)
            if (title == "") {
                shareContent.setTitle("我发布了一条动态")
            }
            if (this.content == "") {
                shareContent.setContent("快来为我点赞吧！")
            }
            shareContent.setPicUrl(imageUrl)
            shareContent.setUrl(help_url)
            shareContent.setType(1)
            Share.share1(this, shareContent, 1)
            sendShare()
        } else {
            showToast("请先安装微信")
        }
    }

    fun showPyq() {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.setTitle(title)
            shareContent.setContent(this.content)
            if (title == "") {
                shareContent.setTitle("我发布了一条动态")
            }
            if (this.content == "") {
                shareContent.setContent("快来为我点赞吧！")
            }
            shareContent.setPicUrl(imageUrl)
            shareContent.setUrl(help_url)
            shareContent.setType(1)
            Share.share1(this, shareContent, 2)
            sendShare()
        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * QQ share. The SDK permission flag is set before any use. The payload gets the same defaults
     * as WeChat, and the QZone entry is hidden in the QQ share sheet.
     */
    fun showQQ() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val params = Bundle()
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            if (title == "") {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, "我发布了一条动态")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, this.title)
            }
            if (content == "") {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "快来为我点赞吧！")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, this.content)
            }
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url)
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务")
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            mTencent!!.shareToQQ(this, params, BaseUIListener(this))
            sendShare()
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * QZone share, with the same payload as showQQ apart from the flag. When there is no post
     * image, Apps.share_img is written into imageUrl, so later shares from this screen use it as
     * well.
     */
    fun showZone() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val params = Bundle()
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            if (title == "") {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, "我发布了一条动态")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, this.title)
            }
            if (content == "") {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "快来为我点赞吧！")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, this.content)
            }
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url)
            if (imageUrl == "") {
                imageUrl = Apps.share_img
            }
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务")
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
            mTencent!!.shareToQQ(this, params, BaseUIListener(this))
            sendShare()
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * Records a share with shareFromType and the post id. The response goes to ShareCallback.
     */
    private fun sendShare() {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["shareFromType"] = shareFromType
        map["shareFromId"] = findId
        onPostRequest2JsonAction(HttpUrls.USER_SHARE_URL, map, ShareCallback())
    }

    /**
     * Opens the share sheet and sends each tapped option to its handler. The dialog is shown first
     * and then given the post details and the token. Which options it shows is up to
     * GoodsShareDialog, based on isSelf and dynamicVisibility.
     */
    fun showShare() {
        val dialog = GoodsShareDialog(getContexts(), object : GoodsShareDialog.OnClick {
            override fun click(view: View?) {
                when (view!!.id) {
                    R.id.ll_share_friends -> {
                        if (token == "") {
                            onIntent(LoginActivity::class.java)
                            return
                        }
                        val bundle = Bundle()
                        bundle.putString("nickName", userName)
                        bundle.putString("headIcon", headIcon)
                        bundle.putString("dynamicIcon", imageUrl)
                        bundle.putString("dynamicTitle", title)
                        bundle.putString("dynamicVideo", "")
                        bundle.putInt("type", 2)
                        bundle.putInt("dynamicId", findId!!)
                        onIntent(ShareListAct::class.java, bundle)
                    }
                    R.id.ll_share_wx -> {
                        Log.e("eeee", "click: 分享到微信")
                        showWeixin()
                    }
                    R.id.ll_share_pyq -> {
                        showPyq()
                    }
                    R.id.ll_share_qq -> {
                        showQQ();
                    }
                    R.id.ll_share_zone -> {
                        showZone()
                    }
                    // A post already reported in this session, or reported according to the detail
                    // response, only shows a toast. Otherwise ReportAct opens with request code
                    // 7777.
                    R.id.ll_share_report -> {
                        if (token == "") {
                            onIntent(LoginActivity::class.java)
                            return
                        }
                        if (isReport == 1) {
                            showToast("已举报")
                            return
                        }
                        val bundle = Bundle()
                        bundle.putInt("id", findId!!)
                        onIntentForResult(ReportAct::class.java, bundle, 7777)
                    }
                    R.id.ll_dynamic_simi -> {
                        if (token == "") {
                            onIntent(LoginActivity::class.java)
                            return
                        }
                        // Flips between 0 and any other value. Both 1 and 2 become 0, and 0
                        // becomes 1. The new value is stored before postVisible sends it.
                        if (dynamicVisibility == 0) {
                            dynamicVisibility = 1
                        } else {
                            dynamicVisibility = 0
                        }
                        postVisible()
                    }
                    R.id.ll_dynamic_delete -> {
                        if (token == "") {
                            onIntent(LoginActivity::class.java)
                            return
                        }
                        // DeleteDynamicClick handles the confirmation. The dialog text and button
                        // are set after show().
                        val dialog = TipsDialog(this@FindDetailImageAct, DeleteDynamicClick(this@FindDetailImageAct))
                        dialog.show()
                        dialog.setTipsTitle("提示")
                        dialog.setTips("你确定要删除该动态吗？")
                        dialog.setConfirmText("确定", Color.parseColor("#d12820"))
                    }
                }
            }

        })
        dialog.show()
        dialog.setInfo(
            isSelf, dynamicVisibility, imageUrl, title, userName, headIcon, findId!!, "")
        dialog.setToken(token)
    }

    /**
     * Checks the result code, not the request code. ReportAct must finish with result code 7777
     * for the post to count as reported, and isReport then blocks any further report.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 7777) {
            isReport = 1
        }
    }

    /**
     * Opens a browse record for this post. pageID is set only from a 200 response, and until then
     * stopPageNum has nothing to close.
     */
    private fun startPageNum() {
        val params: HttpParams = HttpParams()
        params.put("pageNo", pageNo)
        params.put("pageId", findId)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {
            }
        })
    }

    private fun stopPageNum() {
        // Nothing is closed if the begin request has not answered yet. pageID is cleared once
        // the end request is sent, so a later stop does not end the same record again.
        if (pageID != "") {
            val params: HttpParams = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, StopPageCallback())
        }
    }
}
