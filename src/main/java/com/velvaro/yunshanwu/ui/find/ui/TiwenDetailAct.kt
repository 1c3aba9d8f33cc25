/*
 * Shows one question with its text, images and optional video, a strip of answerer avatars, a row
 * of recommended questions and a paged list of answers, each answer carrying its own comments.
 * initView copies the launch extras into fields and calls loadInfoAction, which fills the header
 * from the detail response. When called with type 0, loadInfoAction then calls loadAnswerAction,
 * whose page passes through setAnswer and setAnswerInfo into AnswerAdapter as flat JSONObject
 * rows. A click on a row stores its index in position (and childPosition for a comment) before
 * sending a follow, like, collect or delete request, and the callback edits that row's JSON and
 * rebinds it with the payload "notify". A receiver registered in initView applies answer and
 * comment changes sent from other screens to the same rows. onResume and onStop open and close a
 * browse record whose server id is held in pageID.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.huantansheng.easyphotos.play.JzvdStd
import com.huantansheng.easyphotos.utils.media.DurationUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.adapter.AnswerAdapter
import com.velvaro.yunshanwu.ui.find.adapter.QuestionImgAdapter
import com.velvaro.yunshanwu.ui.find.adapter.TiwenRecommendAdapter
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.AllCommentDialog
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.ShareDialog
import com.velvaro.yunshanwu.utils.dialog.ShareQuestionDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.popupwindow.AnswerPopupWindow
import com.velvaro.yunshanwu.weight.CustomLayoutManager

import kotlinx.android.synthetic.main.act_tiwen_detail.*

import org.json.JSONArray
import org.json.JSONObject

class TiwenDetailAct : ProAct() {
    /**
     * Question id taken from the "id" field of the detail response, not from the extras; it is 0
     * until the first detail response arrives. The answer list query, question deletion and the
     * outgoing refresh broadcasts all read it.
     */
    var tiwenId = 0
    /**
     * Comment id from the "commentId" extra. While it is non-zero, loadInfoAction sends it and
     * opens the answer-comment dialog after loading. Refresh, answer deletion and the type 1 and
     * 11 broadcasts reset it to 0 so that later reloads do not open that dialog again.
     */
    var usercommentId:Int = 0
    /**
     * Answer id from the "answerId" extra. While it is non-zero, a type 0 detail load empties the
     * list and pins the returned "userQaAnswer" into list1, which setAnswer puts at the top of
     * page 1. deleteAnswer resets it to 0.
     */
    var answerIds:Int = 0
    /**
     * 1 when the detail response says the current user has already answered. It switches both
     * answer buttons from opening WriteAnswerAct to scrolling to the user's own answer.
     */
    var isUserAnswer:Int = 0
    /**
     * Sent as "shareFromType" by sendShare. In this class it only receives its initial value.
     */
    var shareFromType = 1
    /**
     * Id of the current user's own answer, recorded by setAnswerInfo while isCheckMyAnswer is
     * true. loadAnswerAction sends it in notInIds so that later pages do not list that answer a
     * second time. A pull-to-refresh clears it.
     */
    var myAnswerId = ""
    /**
     * Like target sent by sendLike. The answer-row click sets it to 3, and the comment like path
     * sets it to 4 before building its own request.
     */
    var likeFromType = 2
    var likeFromId :Int = 0

    /**
     * Favorite target sent by sendCollection. The answer-row click sets it to 4 together with
     * favoriteFromId, which holds the answer id.
     */
    var favoriteFromType = 4
    var favoriteFromId:Int = 0
    /**
     * Index of the answer row that the last row action targeted. The setFollow, sendLike,
     * sendCollection and deleteCommend callbacks read this field when their response arrives, not
     * when the request is sent. Most receiver branches also edit the row at this index.
     */
    var position = 0
    /**
     * Index of the comment within the answer at position, set by a long press on a comment.
     * deleteCommend removes the comment at this index.
     */
    var childPosition = 0
    /**
     * Holds whichever id the next delete uses. The row's ll_status click sets it to the answer id
     * for deleteAnswer, and deleteCommend sends this same field as "commentId".
     */
    var commentId = 0

    /**
     * Full question text, with the JSON text "null" mapped to "". The header shows either all of
     * it or the first 65 characters, depending on isopen.
     */
    var contentTxt = ""
    /**
     * Full image URLs of the question, each built as Apps.imgIP plus one relative path. The
     * collapsed header shows none, the first or all of them, and the expanded header shows all.
     */
    var contentImg = ArrayList<String>()

    var imgAdapter: QuestionImgAdapter? = null
    var mAdapter: AnswerAdapter? = null
    var answerNum = 0
    var mTencent: Tencent? = null
    var mLayoutManager: CustomLayoutManager? = null

    /**
     * Stop flag for scrollItemToTop. While it is false, scrollItemToTop schedules another
     * adjustment 800 ms later. It becomes true once the target row lies in the visible range.
     * Callers reset it to false before each jump.
     */
    var isTop = false
    /**
     * True while the screen is jumping to the current user's answer. In that mode loadAnswerAction
     * asks for page 1 filtered by userId, setAnswer appends the result instead of replacing the
     * list, and the scroll listener leaves the bar alone until it clears the flag.
     */
    var isCheckMyAnswer = false

    /**
     * 开始显示item位置
     */
    private var firstVisibleItem = 0

    /**
     * 结束显示item位置
     */
    private var lastVisibleItem = 0

    /**
     * 共显示item数量
     */
    private var visibleCount = 0

    /**
     * setAnswer compares the size of each page with this value. A page shorter than pageSize ends
     * load-more.
     */
    var pageSize = 5// 默认每页显示的数量
    /**
     * The extras are copied into fields first because loadInfoAction reads usercommentId and
     * answerIds. The refresh layout and the adapters are built before the request because its
     * callback writes to them.
     */
    protected override fun initView() {
        usercommentId = userCommentId
        answerIds = answerId
        initRefreshLayout()
        initRecyclerView()
        // Type 0 loads the header and then the first answer page; type 1 reloads only the header.
        loadInfoAction(0)
        // Tencent SDK instance used by showQQ and showZone. The third argument is the FileProvider
        // authority the SDK is given.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext,
            "com.velvaro.yunshanwu.fileprovider")
        val intentFilter = IntentFilter("refreshTiwenDetailView")
        // RECEIVER_NOT_EXPORTED means only this app and the system can deliver
        // "refreshTiwenDetailView". onDestroy unregisters the receiver.
        registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }
    protected override fun initListener() {
        // Reloads the header with type 0, so the answer list is requested again as well.
        iv_refresh_view.setOnClickListener(View.OnClickListener { loadInfoAction(0) })
        // isClose stays true for the life of this activity, so later detail loads skip filling
        // ll_recommend and it stays hidden.
        image_close.setOnClickListener { view ->
            isClose = true
            ll_recommend.visibility = View.GONE
        }
        image_back.setOnClickListener { view ->
            finish()
        }
        // isopen 0 means collapsed and 1 means expanded. Expanding shows the full text, all images
        // and the video, if there is one, and starts the video after a delay of 1000 ms through
        // handler.
        ll_status.setOnClickListener { view ->
            if (isopen == 0) {
                isopen = 1
                tv_status.setText("收起全部")
                tv_status.setTextColor(Color.parseColor("#CCCCCC"))
                iv_status.setImageResource(R.drawable.tiwen_up)
                tv_content.setText(contentTxt)
                imgAdapter!!.setData(contentImg)
                if (dynamicVod != "") {
                    video_layout1.visibility = View.VISIBLE
                    handler.postDelayed({ videoPlayer.startVideo() }, 1000)
                }
            } else {
                isopen = 0
                tv_status.setText("查看全文")
                tv_status.setTextColor(Color.parseColor("#D2AD78"))
                iv_status.setImageResource(R.drawable.tiwen_down)
                // When collapsing a text longer than 66 characters, the text is cut to its first
                // 65 characters plus "....", and the images and the video are hidden. For a text
                // of 100 characters, characters 0 to 64 stay visible. A shorter text stays whole,
                // the video stays visible, and only the first image is kept when there are
                // several.
                if (contentTxt.length > 66) {
                    tv_content.setText(contentTxt.substring(0, 65) + "....")
                    imgAdapter!!.setData(ArrayList<String>())
                    video_layout1.visibility = View.GONE
                } else {
                    tv_content.setText(contentTxt)
                    if (dynamicVod != "") {
                        video_layout1.visibility = View.VISIBLE
                        handler.postDelayed({ videoPlayer.startVideo() }, 1000)
                    }
                    if (contentImg.size > 1) {
                        var img = ArrayList<String>()
                        img.add(contentImg[0])
                        imgAdapter!!.setData(img)
                    } else {
                        imgAdapter!!.setData(contentImg)
                    }
                }
                // Moves the answer list back to its first row after collapsing.
                recyclerAnswer.smoothScrollToPosition(0)
            }
        }
        // Without a token the button opens login. If the user has answered, it searches the loaded
        // rows for the user's own answer. If that answer is not loaded yet, it fetches it in
        // isCheckMyAnswer mode. Otherwise the button opens WriteAnswerAct with request code 7777,
        // unless the account is blocked.
        ll_answer.setOnClickListener { view ->
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                if (isUserAnswer == 1) {
                    var isCheck = -1
                    var k = 0
                    // Compares as strings because userUid is a String. The loop does not break, so
                    // each matching row triggers scrollItemToTop and the last match is left in
                    // isCheck.
                    while (k <= mAdapter!!.getData().size - 1) {
                        if (userUid == (mAdapter!!.getData().get(k) as JSONObject).getInt("uid").toString()) {
                            isTop = false
                            scrollItemToTop(k)
                            isCheck = k
                        }
                        k++
                    }
                    if (isCheck == -1) {
                        isCheckMyAnswer = true
                        loadAnswerAction()
                    }
                } else {
                    // A chatStatus of 1 only shows a notice; its text says the account was
                    // reported for a violation and cannot do this. No request is sent.
                    if (Apps.userInfo!!.getInt("chatStatus") == 1) {
                        val dialog = TipsDanDialog(this, object : TipsDanDialog.OnClick {
                            override fun click(view: View?) {

                            }

                        })
                        dialog.show()
                        dialog.setTipsTitle("提示")
                        dialog.setTips("你的账号被举报违规，无法进行当前操作")
                        dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                    } else {
                        val bundles = Bundle()
                        bundles.putString("json", question.toString())
                        onIntentForResult(WriteAnswerAct::class.java, bundles, 7777)
                    }
                }
            }
        }
        // The floating bar, shown once the page is scrolled down, repeats the logic of ll_answer,
        // so a change to one of them should be made to the other as well.
        ll_write_answer.setOnClickListener { view ->
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                if (isUserAnswer == 1) {
                    var isCheck = -1
                    var k = 0
                    while (k <= mAdapter!!.getData().size - 1) {
                        if (userUid == (mAdapter!!.getData().get(k) as JSONObject).getInt("uid").toString()) {
                            isTop = false
                            scrollItemToTop(k)
                            isCheck = k
                        }
                        k++
                    }
                    if (isCheck == -1) {
                        isCheckMyAnswer = true
                        loadAnswerAction()
                    }
                } else {
                    if (Apps.userInfo!!.getInt("chatStatus") == 1) {
                        val dialog = TipsDanDialog(this, object : TipsDanDialog.OnClick {
                            override fun click(view: View?) {

                            }

                        })
                        dialog.show()
                        dialog.setTipsTitle("提示")
                        dialog.setTips("你的账号被举报违规，无法进行当前操作")
                        dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                    } else {
                        val bundles = Bundle()
                        bundles.putString("json", question.toString())
                        onIntentForResult(WriteAnswerAct::class.java, bundles, 7777)
                    }
                }
            }
        }
        // help_url is set to the question link before the dialog opens, so a share started from
        // this menu sends the question rather than an answer. The second argument to setType is
        // true only when the question's author id equals the current user's id.
        iv_sandian.setOnClickListener { view ->
            help_url = help_url1
            val dialog =
                ShareQuestionDialog(this@TiwenDetailAct, ShareQuestionTipsListener(this))
            dialog.show()
            if (userIds == userUid) {
                dialog.setType(1, true, 0, 0)
            } else {
                dialog.setType(1, false, 0, 0)
            }
        }
    }

    /**
     * Sets up the answer list, the image list and the horizontal recommendation list, then adds
     * the scroll listeners and the row and comment click handlers.
     */
    fun initRecyclerView() {
        mLayoutManager = CustomLayoutManager(contexts)
        recyclerAnswer.setLayoutManager(mLayoutManager)
        mAdapter = AnswerAdapter(recyclerAnswer)
        recyclerAnswer.setAdapter(mAdapter)
        recyclerAnswer.setItemViewCacheSize(mAdapter!!.getData().size)

        recyclerImage.setLayoutManager(LinearLayoutManager(contexts))
        imgAdapter = QuestionImgAdapter(recyclerImage)
        recyclerImage.setAdapter(imgAdapter)

        recycler_recommend.setLayoutManager(LinearLayoutManager(contexts, LinearLayoutManager.HORIZONTAL, false))
        mAdapter1 = TiwenRecommendAdapter(recycler_recommend)
        recycler_recommend.setAdapter(mAdapter1)
        // A recommendation click calls closeActivity with this class and then starts a new
        // TiwenDetailAct with the chosen id. It passes answerId and commentId as 0, so the new
        // screen neither pins an answer nor opens a comment dialog.
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            closeActivity(TiwenDetailAct::class.java)
            val bundle = Bundle()
            bundle.putInt("id", (mAdapter1!!.getData().get(position) as JSONObject).getInt("id"))
            bundle.putInt("answerId", 0)
            bundle.putInt("commentId", 0)
            onIntent(TiwenDetailAct::class.java, bundle)
        }
        //监听滚动状态
        recyclerAnswer.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            /**
             * 将滚动状态改变回调
             *
             *  状态的值：
             *  1、SCROLL_STATE_IDLE：停止滚动
             *  2、SCROLL_STATE_DRAGGING：拖着滚动
             *  3、SCROLL_STATE_SETTLING：惯性滚动
             */
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Auto-play is only tried once scrolling has come to rest, using the window
                    // that onScrolled recorded.
                    autoPlayVideo(recyclerView,VideoTagEnum.TAG_AUTO_PLAY_VIDEO)
                }

            }

            /**
             * 滚动中连续回调
             */
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager
                if (manager is LinearLayoutManager) {
                    /**
                     * 获取第一个可见 item和最后一个可见item的位置
                     */
                    firstVisibleItem = manager.findFirstVisibleItemPosition() - 1
                    lastVisibleItem = manager.findLastVisibleItemPosition()
                    // Example: if the first visible position is 2 and the last is 4,
                    // firstVisibleItem becomes 1 and visibleCount becomes 3, and autoPlayVideo
                    // checks that many children.
                    visibleCount = lastVisibleItem - firstVisibleItem
                }

            }
        })

        // The outer scroll view decides whether the floating answer bar and the small title are
        // visible. Past 200 px they appear; at or above 200 px they are hidden.
        nestedScrollView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // During a jump to the user's own answer the visibility is left as scrollItemToTop
                // set it. The jump mode ends once scrollY passes 100.
                if (!isCheckMyAnswer) {
                    if (scrollY > 200) {
                        isCheckMyAnswer = false
                        ll_write_answer.visibility = View.VISIBLE
                        tv_tiwen_title.visibility = View.VISIBLE
                        tv_tiwen_title1.visibility = View.GONE
                    } else {
                        ll_write_answer.visibility = View.GONE
                        tv_tiwen_title.visibility = View.GONE
                        tv_tiwen_title1.visibility = View.VISIBLE
                    }
                } else {
                    if (scrollY > 100) {
                        isCheckMyAnswer = false
                    }
                }
            }
        })
        // Each branch below reads the row's own JSON through item. position is stored before any
        // request starts so that its callback edits this row.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item: JSONObject = (mAdapter!!.getData().get(position) as JSONObject)
            this.position = position

            when (view.id) {
                R.id.tv_follow -> {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        // isInterest is copied from the row before setFollow runs. It tells the
                        // callback whether the request followed or unfollowed the user.
                        isInterest = item.getInt("isFollow")
                        followUserId = item.getString("uid")
                        setFollow()
                    }
                }
                R.id.ll_like -> {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        likeFromId = item.getInt("id")
                        likeFromType = 3
                        sendLike()
                    }

                }
                R.id.ll_zan -> {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        favoriteFromId = item.getInt("id")
                        favoriteFromType = 4
                        sendCollection()
                    }
                }
                // Stores the answer id in commentId for deleteAnswer and opens the answer's menu
                // next to the tapped view.
                R.id.ll_status -> {
                    commentId = (mAdapter!!.getData().get(position) as JSONObject).getInt("id")
                    initStatusPop(view)
                }
                R.id.tv_more_comment -> {
                    // userUid.toInt() requires a numeric userUid; a non-numeric value throws
                    // before the dialog gets its id.
                    val dialog = AllCommentDialog(mContext, MoreCommentClickListener(this@TiwenDetailAct))
                    dialog.show()
                    dialog.setId(item.getInt("id"), token, userUid.toInt())
                }
                // Opens the comment dialog in write mode through setAnswer, for any logged-in
                // account that chatStatus does not block.
                R.id.ll_answer, R.id.ll_answer1 -> {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        if (Apps.userInfo!!.getInt("chatStatus") == 1) {
                            val dialog = TipsDanDialog(this, object : TipsDanDialog.OnClick {
                                override fun click(view: View?) {

                                }

                            })
                            dialog.show()
                            dialog.setTipsTitle("提示")
                            dialog.setTips("你的账号被举报违规，无法进行当前操作")
                            dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                        } else {
                            var dialog = AllCommentDialog(mContext, WriteAnswerClickListener(this@TiwenDetailAct))
                            dialog.show()
                            dialog.setId(item.getInt("id"), token, userUid.toInt())
                            dialog.setAnswer()
                        }
                    }
                }
                R.id.ll_share -> {
                    // The shared link carries the question id from the extras and this answer's
                    // id. content becomes the answer summary. title keeps the question text set by
                    // loadInfoAction.
                    help_url =
                        HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=10&qaid=" + id + "&answerid=" + item.getInt("id")
                    content = item.getString("summary")
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        showShare()
                    }
                }
                R.id.ll_user -> {
                    // Apps.uid is set before the user home opens, with request code 9999.
                    Apps.uid = item.getInt("uid")
                    val intent = Intent(this, UserHomeAct::class.java)
                    intent.putExtra("uid", item.getInt("uid"))
                    startActivityForResult(intent, 9999)
                }
            }
        }
        // Rows keep their comments as a JSON string under "commentList", so each comment action
        // parses the string into a list, reads or changes it and, when it writes, stores the list
        // back as a string.
        mAdapter!!.setChildclickListener(object : AnswerAdapter.IChildClickListener {
            override fun onChildListener(view: View, answerIndex: Int, commentIndex: Int) {
                val item: JSONObject = (mAdapter!!.getData()[answerIndex] as JSONObject)
                var comments = ArrayList<JSONObject>()
                val jsonArrays = JSONArray(item.getString("commentList"))
                if(jsonArrays.length()>0){
                    var k = 0
                    // The loop runs once per array entry while k walks from 0. With 3 comments,
                    // remaining takes the values 3, 2 and 1 while k takes 0, 1 and 2.
                    for (remaining in jsonArrays.length() downTo 1 step 1) {
                        comments.add( jsonArrays.getJSONObject(k))
                        k++
                    }
                }

                position = answerIndex
                // commentIndex comes from the adapter and has to be inside the parsed list, or get
                // throws.
                val comment = comments.get(commentIndex)
                if (view.getId() == R.id.iv_head) {
                    Apps.uid =  comment.getInt("uid")
                    val intent = Intent(mContext, UserHomeAct::class.java)
                    intent.putExtra("uid", comment.getInt("uid"))
                    mContext.startActivity(intent)
                } else if (view.getId() == R.id.ll_like) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        likeFromType = 4
                        val params = HashMap<String, Any>();
                        params["likeFromId"] =  comment.getInt("id")
                        params["likeFromType"] = likeFromType
                        // Comment likes do not go through sendLike. The parsed comment, the list
                        // and both indices go to CommentLikeCallback along with this activity.
                        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params, CommentLikeCallback(comment,comments,commentIndex,this@TiwenDetailAct, answerIndex));
                    }
                } else if (view.getId() == R.id.ll_all) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        val dialog = AllCommentDialog(
                            mContext,
                            AllCommentClickListener(this@TiwenDetailAct)
                        )
                        dialog.show()
                        dialog.etPosition(commentIndex)
                        dialog.setId(item.getInt("id"), token, userUid.toInt())
                    }
                }
            }
        })
        // A long press sets position and childPosition for deleteCommend. The delete dialog only
        // opens for a long press on ll_all when the comment's uid equals the current user's.
        mAdapter!!.setChildLongClickListener(object : AnswerAdapter.IChildLongClickListener {
            override fun onChildLongListener(view: View, answerIndex: Int, commentIndex: Int) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                } else {
                    val item: JSONObject = (mAdapter!!.getData()[answerIndex] as JSONObject)
                    var comments = ArrayList<JSONObject>()
                    val jsonArrays = JSONArray(item.getString("commentList"))
                    if(jsonArrays.length()>0){
                        var k = 0
                        for (remaining in jsonArrays.length() downTo 1 step 1) {
                            comments.add( jsonArrays.getJSONObject(k))
                            k++
                        }
                    }
                    val comment = comments.get(commentIndex)
                    position = answerIndex
                    childPosition = commentIndex
                    if (view.getId() ==  R.id.ll_all && comment.getInt("uid") == userUid.toInt()) {
                        val deleteDialog = DeleteDialog(this@TiwenDetailAct, DeleteCommentClickListener(this@TiwenDetailAct,comment))
                        deleteDialog.show()
                    }
                }
            }
        })
    }
    var mAdapter1: TiwenRecommendAdapter? = null
    var isInterest = 0
    /**
     * 0 while the question header is collapsed and 1 while it is expanded, toggled by ll_status.
     */
    var isopen = 0
    /**
     * Relative path of the question video from "qaVod"; "" means the question has no video.
     */
    var dynamicVod = ""
    /**
     * The same endpoint is called for both directions. The callback flips the row's isFollow based
     * on the isInterest read at click time. Example: isInterest 0 leads to "isFollow" 1 and a
     * toast saying the follow succeeded.
     */
    private fun setFollow() {
        var map = HashMap<String, Any>()
        map["userId"] = followUserId
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A code other than 200 leaves the row unchanged, and the error and finish
                // callbacks do nothing.
                if (resObj!!.optInt("code") == 200) {
                    if (isInterest == 0) {
                        isInterest = 1
                        showToast("关注成功")
                        (mAdapter!!.getData().get(position) as JSONObject).put("isFollow",1)
                    } else {
                        isInterest = 0
                        showToast("取消关注成功")
                        (mAdapter!!.getData().get(position) as JSONObject).put("isFollow",0)
                    }
                    mAdapter!!.notifyItemChanged(position,"notify")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * On code 200 the row's like state flips and its count moves by one. Example: zanNum 5 with
     * isZan 0 becomes zanNum 6 with isZan 1. setAnswerInfo stores zanNum as a string, and org.json
     * getInt converts numeric strings, so the read works either way.
     */
    private fun sendLike() {
        val params = HashMap<String, Any>()
        params["likeFromId"] = likeFromId
        params["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val zanNum = (mAdapter!!.getData().get(position) as JSONObject).getInt("zanNum")
                    if ((mAdapter!!.getData().get(position) as JSONObject).getInt("isZan") == 0) {
                        (mAdapter!!.getData().get(position) as JSONObject).put("isZan",1)
                        (mAdapter!!.getData().get(position) as JSONObject).put("zanNum",zanNum + 1)
                        showToast("已点赞")
                    } else {
                        (mAdapter!!.getData().get(position) as JSONObject).put("isZan",0)
                        (mAdapter!!.getData().get(position) as JSONObject).put("zanNum",zanNum - 1)
                        showToast("取消点赞")
                    }
                    mAdapter!!.notifyItemChanged(position,"notify")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with registerReceiver in initView; it runs after super.onDestroy().
        unregisterReceiver(broadcastReceiver)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_tiwen_detail
    }

    override fun initData() {}

    protected override fun onResume() {
        super.onResume()
        // A browse record is only opened when none is open, because stopPageNum clears pageID.
        if (pageID == "") startPageNum()
    }

    protected override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * Pull-to-refresh goes back to page 1 and clears usercommentId, the jump mode and myAnswerId
     * before a type 0 reload. Load-more advances pageNum before it asks for the next page.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener { refreshLayout ->
            pageNum = 1
            usercommentId = 0
            isCheckMyAnswer = false
            myAnswerId = ""
            loadInfoAction(0)
        }
        refreshLayout.setOnLoadMoreListener { refreshLayout ->
            pageNum++
            isCheckMyAnswer = false
            loadAnswerAction()
        }
    }

    /**
     * Reads the extras again on every access. The !! throws if the activity was started without
     * extras; a missing "id" key gives 0.
     */
    val id: Int
        get() {
            val b= intent.getExtras()!!
            return b.getInt("id")
        }

    /**
     * Returns 0 when the bundle lacks "commentId". The !! still throws when the intent has no
     * extras at all.
     */
    val userCommentId: Int
        get() {
            var b: Bundle? = intent.extras!!
            return b?.getInt("commentId") ?: 0
        }

    /**
     * Deletes a comment with a direct OkGo call that sends the token as the Authorization header,
     * instead of using the shared request helpers.
     */
    fun deleteCommend() {
        val params = HashMap<String, Any>()
        params["commentId"] = commentId
        var json = Gson().toJson(params)
        OkGo.post<String>(HttpUrls.DELETE_COMMENT_URL)
            .tag(this)
            .upJson(json)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    var jsonObj = JSONObject(response.body())
                    if (jsonObj.getInt("code") == 200) {
                        var comments = ArrayList<JSONObject>()
                        val jsonArrays = JSONArray((mAdapter!!.getData()[position] as JSONObject).getString("commentList"))
                        if(jsonArrays.length()>0){
                            var k = 0
                            for (remaining in jsonArrays.length() downTo 1 step 1) {
                                comments.add( jsonArrays.getJSONObject(k))
                                k++
                            }
                        }
                        // Removing a comment also removes its replies, so the count drops by the
                        // comment's own commentNum plus one. Example: an answer count of 10 and a
                        // comment with 2 replies gives 10 - 2 - 1 = 7.
                        var commentNums:Int = (mAdapter!!.getData()[position] as JSONObject).getInt("commentNum")
                        commentNums = commentNums - comments.get(childPosition).getInt("commentNum")
                        // The comment at childPosition is removed only after its reply count has
                        // been read.
                        comments.removeAt(childPosition)
                        (mAdapter!!.getData().get(position) as JSONObject).put("commentList",comments.toString())
                        (mAdapter!!.getData().get(position) as JSONObject).put("commentNum",commentNums - 1)
                        mAdapter!!.notifyItemChanged(position,"notify")
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {}
            })
    }

    /**
     * Launch extra "answerId", 0 when the key is missing. loadAnswerAction reads this getter
     * rather than answerIds, so it keeps excluding that answer after deleteAnswer has reset
     * answerIds.
     */
    val answerId: Int
        get() {
            var b = intent.extras!!
            return b.getInt("answerId", 0)
        }

    /**
     * Applies changes from other screens, chosen by the "type" extra; nothing happens before the
     * adapter exists. Type 11 reloads the header. Type 1 appends a new answer of the current user.
     * Type 2 updates an edited answer. Types 3 to 6 change comments of the row at position.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (mAdapter != null) {
                if (intent.getIntExtra("type", -1) == 11) {
                    usercommentId = 0
                    loadInfoAction(1)
                } else if (intent.getIntExtra("type", -1) == 1) {
                    val answers =    ArrayList<JSONObject>()
                    val answer =JSONObject()
                    // The new row is built from Apps.userInfo with the same keys setAnswerInfo
                    // produces, so the adapter can bind it like a loaded answer.
                    answer.put("name",Apps.userInfo.getString("nickName"))
                    answer.put("head_icon",Apps.userInfo.getString("avatar"))
                    answer.put("xunzhang",Apps.userInfo.getString("levelLogoImg"))
                    // A JSON null read with getString arrives as the text "null", so the city is
                    // only appended when it holds a real value.
                    if(Apps.userInfo.getString("loginCity")!="null"){
                        // The time is now, as epoch seconds, formatted as "yyyy-MM-dd HH:mm" after
                        // the prefix "发布于", which means "posted at".
                        answer.put("time","发布于"+TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm")+"     "+Apps.userInfo.getString("loginCity"))
                    }else{
                        answer.put("time","发布于"+TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm"))
                    }
                    answer.put("id",intent.getIntExtra("answerId",-1))
                    answer.put("content",intent.getStringExtra("content"))
                    answer.put("type",Apps.userInfo.getInt("identity"))
                    answer.put("xunzhang",Apps.userInfo.getString("levelLogoImg"))
                    answer.put("commentNum",0)
                    answer.put("zanNum",0)
                    answer.put("isCollection",0)
                    answer.put("video",intent.getStringExtra("video"))
                    answer.put("isFollow",0)
                    answer.put("isZan",0)
                    answer.put("uid",Apps.userInfo.getInt("id"))
                    answer.put("commentList","[]")
                    // A "userId" of 1 marks the row as written by the current user, the same
                    // convention setAnswerInfo uses.
                    answer.put("userId",1)
                    var summaryVodParam = intent.getStringExtra("summaryVodParam")
                    // Without video parameters the width, height and duration are stored as 0.
                    if(summaryVodParam!="" && summaryVodParam !="null"){
                        var summaryVodParamJson = JSONObject(summaryVodParam)
                        answer.put("videoW",summaryVodParamJson.getInt("videoW"))
                        answer.put("videoH",summaryVodParamJson.getInt("videoH"))
                        answer.put("videoTotalTime",summaryVodParamJson.getInt("videoTotalTime"))
                    }else{
                        answer.put("videoW",0)
                        answer.put("videoH",0)
                        answer.put("videoTotalTime",0)
                    }
                    // The new answer raises the local answer total by one, and that value is
                    // stored in the new row.
                    total = total + 1
                    answer.put("total",total)
                    answers.add(answer)
                    // An empty list means the empty view was showing, so the data is set and the
                    // list is made visible instead of being appended.
                    if (mAdapter!!.getData().size == 0) {
                        mAdapter!!.setData(answers)
                        base_empty_layout.visibility = View.GONE
                        recyclerAnswer.visibility = View.VISIBLE
                    } else {
                        mAdapter!!.addMoreData(answers)
                    }
                    // The jump mode keeps the scroll listener from hiding the bar while
                    // scrollItemToTop brings the new answer into view. The header then reloads
                    // without an answer list.
                    isCheckMyAnswer = true
                    isTop = false
                    scrollItemToTop(mAdapter!!.getData().size)
                    usercommentId = 0
                    loadInfoAction(1)
                } else if (intent.getIntExtra("type", -1) == 2) {
                    // The search for the edited answer by id does not break, so the last matching
                    // row is updated. When no row matches, nothing changes.
                    var isPosition:Int = -1
                    var k = 0
                    while (k <= mAdapter!!.getData().size - 1) {
                        if (intent.getIntExtra("answerId",-1) == (mAdapter!!.getData().get(k) as JSONObject).getInt("id")) {
                            isPosition = k
                        }
                        k++
                    }
                    if(isPosition!=-1){
                        (mAdapter!!.getData().get(isPosition) as JSONObject).put("content",intent.getStringExtra("content"))
                        (mAdapter!!.getData().get(isPosition) as JSONObject).put("video",intent.getStringExtra("video"))
                        var summaryVodParam = intent.getStringExtra("summaryVodParam")
                        if(summaryVodParam!="" && summaryVodParam !="null"){
                            var summaryVodParamJson = JSONObject(summaryVodParam)
                            (mAdapter!!.getData().get(isPosition) as JSONObject).put("videoW",summaryVodParamJson.getInt("videoW"))
                            (mAdapter!!.getData().get(isPosition) as JSONObject).put("videoH",summaryVodParamJson.getInt("videoH"))
                            (mAdapter!!.getData().get(isPosition) as JSONObject).put("videoTotalTime",summaryVodParamJson.getInt("videoTotalTime"))
                        }else{
                            (mAdapter!!.getData().get(isPosition) as JSONObject).put("videoW",0)
                            (mAdapter!!.getData().get(isPosition) as JSONObject).put("videoH",0)
                            (mAdapter!!.getData().get(isPosition) as JSONObject).put("videoTotalTime",0)
                        }
                        mAdapter!!.notifyItemChanged(isPosition,"notify")
                    }

                } else if (intent.getIntExtra("type", -1) == 3) {
                    // The comment whose like state changed is found by id in the row at position.
                    // It receives likeNum and isLike from the extras, default 0, and the list is
                    // written back even when no comment matches.
                    val id = if (intent.getIntExtra("id",0)!=null) intent.getIntExtra("id",0) else 0
                    var comments = ArrayList<JSONObject>()
                    val jsonArrays = JSONArray((mAdapter!!.getData()[position] as JSONObject).getString("commentList"))
                    if(jsonArrays.length()>0){
                        var k = 0
                        for (remaining in jsonArrays.length() downTo 1 step 1) {
                            comments.add( jsonArrays.getJSONObject(k))
                            k++
                        }
                    }
                    var isPosition:Int = -1
                    var k = 0
                    while (k <= comments.size - 1) {
                        if (id == comments.get(k).getInt("id")) {
                            isPosition = k
                        }
                        k++
                    }
                    if(isPosition!=-1){
                        comments.get(isPosition).put("likeNum",intent.getIntExtra("likeNum",0))
                        comments.get(isPosition).put("isLike",intent.getIntExtra("isLike",0))
                    }
                    (mAdapter!!.getData().get(position) as JSONObject).put("commentList",comments.toString())
                    mAdapter!!.notifyItemChanged(position,"notify")
                } else if (intent.getIntExtra("type", -1) == 4) {
                    // Type 4 lowers the row's comment count by one; type 5 raises it by one.
                    var commentNum = (mAdapter!!.getData().get(position) as JSONObject).optInt("commentNum")
                    commentNum = commentNum - 1
                    (mAdapter!!.getData().get(position) as JSONObject).put("commentNum",commentNum)
                    mAdapter!!.notifyItemChanged(position,"notify")
                } else if (intent.getIntExtra("type", -1) == 6) {
                    // Type 6 adds deleteNum to the row count as sent. With a "listSize" of 0 the
                    // comment list becomes "[]"; otherwise only the comment with the given id is
                    // removed.
                    val deleteNum = if (intent.getIntExtra("deleteNum",0)!=null) intent.getIntExtra("deleteNum", 0) else 0
                    var commentNumber = (mAdapter!!.getData().get(position) as JSONObject).optInt("commentNum")
                    commentNumber = commentNumber + deleteNum
                    (mAdapter!!.getData().get(position) as JSONObject).put("commentNum",commentNumber)
                    val id = if (intent.getIntExtra("id",0)!=null) intent.getIntExtra("id", 0) else 0
                    if(intent.getIntExtra("listSize",0) == 0){
                        (mAdapter!!.getData().get(position) as JSONObject).put("commentList","[]")
                    }else{
                        var comments = ArrayList<JSONObject>()
                        val jsonArrays = JSONArray((mAdapter!!.getData()[position] as JSONObject).getString("commentList"))
                        if(jsonArrays.length()>0){
                            var k = 0
                            for (remaining in jsonArrays.length() downTo 1 step 1) {
                                comments.add( jsonArrays.getJSONObject(k))
                                k++
                            }
                        }
                        var isPosition:Int = -1
                        var k = 0
                        while (k <= comments.size - 1) {
                            if (id == comments.get(k).getInt("id")) {
                                isPosition = k
                            }
                            k++
                        }
                        if(isPosition!=-1){
                            comments.removeAt(isPosition)
                        }
                        (mAdapter!!.getData().get(position) as JSONObject).put("commentList",comments.toString())
                    }

                    mAdapter!!.notifyItemChanged(position,"notify")
                }  else if (intent.getIntExtra("type", -1) == 5) {
                    var commentNum = (mAdapter!!.getData().get(position) as JSONObject).optInt("commentNum")
                    commentNum = commentNum + 1
                    (mAdapter!!.getData().get(position) as JSONObject).put("commentNum",commentNum)
                    val commentId = if (intent.getIntExtra("commentId",0)!=null) intent.getIntExtra("commentId", 0) else 0
                    var commentList = (mAdapter!!.getData().get(position) as JSONObject).getString("commentList")
                    var commentLists = JSONArray(commentList)
                    // A non-zero commentId marks a reply. The reply count of that comment rises by
                    // one in addition to the answer's own count.
                    if(commentId!=0){
                        var comments = ArrayList<JSONObject>()
                        if(commentLists.length()>0){
                            var k = 0
                            for (remaining in commentLists.length() downTo 1 step 1) {
                                comments.add( commentLists.getJSONObject(k))
                                k++
                            }
                        }
                        var k = 0
                        while (k <= comments.size - 1) {
                            if (commentId == comments.get(k).getInt("id")) {
                                var comment = comments.get(k)
                                comment.put("commentNum",comment.getInt("commentNum") + 1)
                            }
                            k++
                        }
                        (mAdapter!!.getData().get(position) as JSONObject).put("commentList",comments.toString())
                    }
                    mAdapter!!.notifyItemChanged(position,"notify")
                }
            }
        }
    }

    /**
     * Server total from the last answer page, copied into every row as "total"; the type 1
     * broadcast raises it by one.
     */
    var total = 0

    /**
     * Share link used by all four share targets. It is set to the question link (help_url1) from
     * the menu or to an answer link from a row.
     */
    var help_url = ""
    var help_url1 = ""

    /**
     * 前台ID
     */
    var pageID = ""

    /**
     * 页面编号
     */
    var pageNo = "0305"
    /**
     * Tells four other screens about this question through broadcasts, all carrying tiwenId;
     * "refreshAnswerUser" gets type 1 and the others type 0. It is only called after the question
     * is deleted.
     */
    fun sendViewBroadcast() {
        val intent = Intent("refreshTiwenListView")
        intent.putExtra("id", tiwenId)
        intent.putExtra("type", 0)
        this.sendBroadcast(intent)

        val userIntent = Intent("refreshTiwenUser")
        userIntent.putExtra("id", tiwenId)
        userIntent.putExtra("type", 0)
        this.sendBroadcast(userIntent)

        val answerUserIntent = Intent("refreshAnswerUser")
        answerUserIntent.putExtra("id", tiwenId)
        answerUserIntent.putExtra("type", 1)
        this.sendBroadcast(answerUserIntent)

        val historyIntent = Intent("refreshTiwenHistoryView")
        historyIntent.putExtra("id", tiwenId)
        historyIntent.putExtra("type", 0)
        this.sendBroadcast(historyIntent)
    }

    /**
     * Deletes the answer whose id is in commentId. It removes the row, then clears answerIds and
     * usercommentId so the header reload does not refocus the deleted answer.
     */
    fun deleteAnswer() {
        val params = HashMap<String, Any>()
        params["id"] = commentId
        onPostRequest2JsonAction(HttpUrls.ANSWER_DELETE_URL, params,object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // The row is removed from the adapter first, then position is rebound, and
                    // "refreshAnswerUser" is broadcast with type 1.
                    mAdapter!!.removeItem(position)
                    mAdapter!!.notifyItemChanged(position,"notify")
                    val intent = Intent("refreshAnswerUser")
                    intent.putExtra("id", tiwenId)
                    intent.putExtra("type", 1)
                    sendBroadcast(intent)
                    answerIds = 0
                    // Drops the deleted answer from the pinned list so that a later page 1 does
                    // not add it back.
                    list1.removeAll { it.optInt("id") == commentId }
                    usercommentId = 0
                    showToast("删除成功")
                    // Type 1 refreshes the header, such as the answer count and avatars, without
                    // reloading the list.
                    loadInfoAction(1)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * On success other screens are told through sendViewBroadcast before this screen finishes; any
     * other code leaves the screen open.
     */
    fun deleteQuestion() {
        val params = HashMap<String, Any>()
        params["id"] = tiwenId
        onPostRequest2JsonAction(HttpUrls.QUESTION_DELETE_URL, params,object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    sendViewBroadcast()
                    showToast("删除成功")
                    finish()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Builds the detail query from whichever of the question, answer and comment ids are non-zero.
     */
    private fun loadInfoAction(type: Int) {

        val params = HttpParams()
        if(id != 0){
            params.put("qaId", id)
        }
        if(answerIds != 0){
            params.put("answerId", answerIds)
        }
        if(usercommentId != 0){
            params.put("commentId", usercommentId)
        }

        onGetRequestAction(HttpUrls.QUESTION_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val item = resObj.optJSONObject("data")
                    tv_title.setText(item.getString("des"))
                    // Both answer buttons switch between the "my answer" icon and text and the
                    // "write answer" ones according to isUserAnswer.
                    isUserAnswer = item.getInt("isUserAnswer")
                    if (isUserAnswer == 1) {
                        iv_answer.setImageResource(R.drawable.my_answer)
                        tv_answer.setText("我的回答")
                        iv_answer1.setImageResource(R.drawable.my_answer1)
                        tv_answer1.setText("我的回答")
                    } else {
                        iv_answer.setImageResource(R.drawable.find_edit)
                        tv_answer.setText("写回答")
                        iv_answer1.setImageResource(R.drawable.find_edit)
                        tv_answer1.setText("写回答")
                    }
                    answerNum = item.optInt("answerNum")
                    tiwenId = item.getInt("id")
                    tv_answer_num.setText(answerNum.toString() + "人已回答")

                    // The share fields are reset to the question: title becomes its text, and
                    // content and imageUrl become "". A row share later overwrites content.
                    title = item.getString("des")
                    content = ""
                    imageUrl = ""
                    help_url1 = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=10&qaid=" + id

                    // userIds holds the author's id, which the menu compares with userUid.
                    // question collects the title, date and id that WriteAnswerAct receives as
                    // JSON.
                    userIds = item.getString("userId")
                    question.put("title", item.getString("des"))
                    question.put("createDt", item.getString("createDt"))
                    question.put("id", item.getInt("id"))
                    tv_tiwen_title.setText(item.getString("des"))
                    contentTxt = item.getString("content")
                    if (contentTxt == "null") {
                        contentTxt = ""
                    }
                    dynamicVod = item.getString("qaVod")
                    // qaImgs is a comma-separated list of relative paths. For example,
                    // "a.jpg,b.jpg" becomes two URLs, each prefixed with Apps.imgIP. An empty
                    // string gives no images.
                    val imgs = item.getString("qaImgs")
                    contentImg = ArrayList<String>()
                    if (imgs != "") {
                        if (imgs.contains(",")) {
                            val strs = imgs.split(",")
                            for (s in strs) {
                                contentImg.add(Apps.imgIP + s)
                            }
                        } else {
                            contentImg.add(Apps.imgIP + imgs)
                        }
                    }
                    if (dynamicVod == "") {
                        video_layout1.visibility = View.GONE
                    } else {
                        val vodParam = item.getString("qaVodParam")
                        var videoWidth = 0
                        var videoHeight = 0
                        // Without video parameters the player is not set up, and video_layout1
                        // keeps the visibility it already had.
                        if (vodParam == "" || vodParam == "null") {

                        } else {
                            val json = JSONObject(vodParam)
                            videoWidth = json.getInt("videoW")
                            videoHeight = json.getInt("videoH")
                            videoPlayer.setUp(Apps.imgIP + dynamicVod, "")
                            // The duration is in seconds, shown as minutes and seconds. For example 7
                            // shows "00:07" and 75 shows "01:15".
                            videoPlayer.videoCurrentTime.setText(DurationUtils.format(json.getInt("videoTotalTime") * 1000L))
                            videoPlayer.thumbImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            Glide.with(videoPlayer.getContext())
                                .load(Apps.imgIP + dynamicVod)
                                .into(videoPlayer.thumbImageView)
                            //横屏：宽是屏幕的宽 高根据比例算出来  宽高比例一致 等比例缩放
                            var videoW = 0
                            var videoH = 0
                            // A landscape video fills the screen width minus qb_px_148, with its
                            // height taken from the ratio; a portrait video gets the height
                            // qb_px_640, with its width taken from the ratio. Example: a 1920x1080
                            // video in 900 px gives 1080*900/1920 = 506 px of height, using
                            // integer division.
                            if (videoWidth > videoHeight) {
                                videoW =
                                    Apps.pingmuWidth - mContext.getResources()
                                        .getDimension(R.dimen.qb_px_148).toInt()
                                videoH = videoHeight * videoW / videoWidth
                            } else {
                                videoH =
                                    mContext.getResources().getDimension(R.dimen.qb_px_640).toInt()
                                videoW = videoWidth * videoH / videoHeight
                            }
                            var layoutParams = video_layout1.layoutParams

                            layoutParams.width = videoW

                            layoutParams.height = videoH
                            video_layout1.layoutParams = layoutParams //将属性赋值给容器框

                            if (dynamicVod != "") {
                                if (contentTxt == "") {
                                    video_layout1.visibility = View.VISIBLE
                                    handler.postDelayed({ videoPlayer.startVideo() }, 1000)
                                } else {
                                    // A text shorter than 66 characters shows the video at once
                                    // and hides the toggle. A longer one hides the video until the
                                    // header is expanded.
                                    if (contentTxt.length < 66) {
                                        ll_status.visibility = View.GONE
                                        video_layout1.visibility = View.VISIBLE
                                        handler.postDelayed({ videoPlayer.startVideo() }, 1000)
                                    } else {
                                        ll_status.visibility = View.VISIBLE
                                        video_layout1.visibility = View.GONE
                                    }
                                }
                            }
                        }

                    }
                    // The collapsed text uses the same cut as the toggle: more than 66 characters
                    // become the first 65 plus "....".
                    if (contentTxt.length > 66) {
                        tv_content.setText(contentTxt.substring(0, 65) + "....")
                    } else {
                        tv_content.setText(contentTxt)
                    }
                    // The toggle is shown only when collapsing would hide something. Each block
                    // below can override the one before it, and the video-plus-text check runs
                    // last, so it decides that case.
                    if (dynamicVod == "" && contentImg.size == 0 && contentTxt != "") {
                        if (contentTxt.length > 66) {
                            ll_status.visibility = View.VISIBLE
                        } else {
                            ll_status.visibility = View.GONE
                        }
                    } else if (dynamicVod == "" && contentImg.size != 0 && contentTxt == "") {
                        if (contentImg.size == 1) {
                            ll_status.visibility = View.GONE
                        } else {
                            ll_status.visibility = View.VISIBLE
                        }
                    } else if (dynamicVod != "" && contentImg.size == 0 && contentTxt == "") {
                        ll_status.visibility = View.GONE
                    }
                    if (contentImg.size != 0 && contentTxt != "") {
                        if (contentImg.size == 1) {
                            if (contentTxt.length > 66) {
                                ll_status.visibility = View.VISIBLE
                            } else {
                                ll_status.visibility = View.GONE
                            }
                        } else {
                            ll_status.visibility = View.VISIBLE
                        }
                    }
                    //视频加文字
                    if (dynamicVod != "" && contentTxt != "") {
                        if (contentTxt.length > 66) {
                            ll_status.visibility = View.VISIBLE
                        } else {
                            ll_status.visibility = View.GONE
                        }
                    }

                    // Images in the collapsed state: with several images, a long text hides all of
                    // them and a short text keeps only the first. One image or none is shown as
                    // is. Example: 3 images and 40 characters of text show one image.
                    if (contentImg.size > 1) {
                        if (contentTxt.length > 66) {
                            imgAdapter!!.setData(ArrayList<String>())
                        } else {
                            var img = ArrayList<String>()
                            img.add(contentImg[0])
                            imgAdapter!!.setData(img)
                        }
                    } else {
                        imgAdapter!!.setData(contentImg)
                    }

                    if (!isClose) {
                        // Each recommendation is reduced to its id and its "des" text stored as
                        // "title". The strip hides when the field is JSON null.
                        if (item.getString("userQaDetailRecomList") != "null") {
                            ll_recommend.visibility = View.VISIBLE
                            val recomList = item.getJSONArray("userQaDetailRecomList")
                            var list = ArrayList<JSONObject>()
                            if(recomList.length()>0){
                                var k = 0
                                for (remaining in recomList.length() downTo 1 step 1) {
                                    val recom = recomList.getJSONObject(k)
                                    var recomItem = JSONObject()
                                    recomItem.put("id",recom.getInt("id"))
                                    recomItem.put("title",recom.getString("des"))
                                    list.add(recomItem)
                                    k++
                                }
                            }
                            mAdapter1!!.setData(list)
                        } else {
                            ll_recommend.visibility = View.GONE
                        }
                    }

                    itemLayout.visibility = View.VISIBLE
                    // Sends the answer avatars and the answer count to the "refreshTiwenUser"
                    // listeners with type 2.
                    val intent = Intent("refreshTiwenUser")
                    intent.putExtra("id", id)
                    intent.putExtra("type", 2)
                    intent.putExtra("answerLogoImgs", item.getString("answerLogoImgs"))
                    intent.putExtra("num", answerNum)
                    sendBroadcast(intent)
                    // One avatar view is added per comma-separated URL, and every view except the
                    // last gets the end margin qb_px. Example: "a,b,c" gives three views with
                    // margins after the first two. Empty entries and a destroyed activity skip the
                    // image load.
                    hotSearch.removeAllViews()
                    if (answerNum > 0) {
                        var list = ArrayList<String>()
                        val image = item.getString("answerLogoImgs")
                        if (image.contains(",")) {
                            val imgs = image.split(",")
                            for (s in imgs) {
                                list.add(s)
                            }
                        } else {
                            list.add(image)
                        }
                        for (i in 0..list.size - 1) {
                            var view = LayoutInflater.from(mContext).inflate(R.layout.item_tiwen_head, null)
                            val params = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            if (i == list.size - 1) {
                                params.marginEnd = 0
                            } else {
                                params.marginEnd =
                                    mContext.getResources().getDimension(R.dimen.qb_px).toInt()
                            }
                            view.findViewById<LinearLayout>(R.id.ll_head).layoutParams = params
                            if (list[i] != "" && !isDestroyed) {
                                ImageUtil.getInstance().loadImage(
                                    this@TiwenDetailAct,
                                    view.findViewById(R.id.image_head) as ImageView,
                                    list[i]
                                )
                            }
                            hotSearch.addView(view)
                        }
                        tv_no_answer.visibility = View.GONE
                        ll_answer_yes.visibility = View.VISIBLE
                    } else {
                        ll_answer_yes.visibility = View.GONE
                        tv_no_answer.visibility = View.VISIBLE
                    }
                    // Only type 0 loads answers. With a target answer the list is emptied first,
                    // and the pinned answer, if the response holds one, goes into list1 before the
                    // page is requested.
                    if (type == 0) {
                        if (answerIds != 0) {
                            mAdapter!!.setData(ArrayList<JSONObject>())
                            userQaAnswer = item.getString("userQaAnswer")
                            if (userQaAnswer != "null" && userQaAnswer != "") {
                                list1 = ArrayList<JSONObject>()
                                val answerJson = JSONObject(userQaAnswer)
                                    list1.add(setAnswerInfo(answerJson))
                            }
                            loadAnswerAction()
                        } else {
                            loadAnswerAction()
                        }
                    }
                    if (usercommentId != 0) {
                        // validComment decides between opening the comment dialog for answerIds
                        // and showing a toast saying the comment was deleted.
                        if (item.getBoolean("validComment")) {
                            val dialog = AllCommentDialog(mContext, AnswerCommentClickListener(this@TiwenDetailAct))
                            dialog.show()
                            dialog.setAnswerComment("")
                            dialog.setId(answerIds, token, userUid.toInt())
                        } else {
                            showToast("评论已删除")
                        }
                    }
                    refreshLayout.finishRefresh()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                // finishRefresh is also called here, so the refresh indicator stops even when the
                // request fails or the code is not 200.
                refreshLayout.finishRefresh()
            }

        })

    }

    /**
     * Shared by every detail load; put overwrites the keys instead of creating a new object.
     */
    val question = JSONObject()
    var pageNum = 1// 默认请求页面为第1页
    var title = ""
    var content = ""
    var imageUrl = ""
    /**
     * The no-more-data state is reset for each page and decided again. Example: with a pageSize of
     * 5, a page of 3 records ends load-more, except in the jump mode.
     */
    fun setAnswer(obj: JSONObject) {
        refreshLayout.resetNoMoreData()
        list = ArrayList<JSONObject>()
        val json = obj.getJSONArray("records")
        total = obj.getInt("total")
        if (!isCheckMyAnswer) {
            if (json.length() < pageSize) {
                refreshLayout.finishLoadMoreWithNoMoreData()//将不会再次触发加载更多事件
            }
        }

        // Every pinned row gets the new total. The pinned rows go first only on normal page 1.
        if(list1.size-1 >= 0){
            for (k in list1.size - 1 downTo 0 step 1) {
                list1[k].put("total",total)
            }
        }

        if(pageNum == 1 && !isCheckMyAnswer){
            list.addAll(list1)
        }
        refreshLayout.finishLoadMore()

        if(json.length()>0){
            for (i in 0 until json.length() step 1) {
                val item = json.getJSONObject(i)
                list.add(setAnswerInfo(item))
            }
        }
        // In the jump mode the fetched rows are appended and the list scrolls to the index equal
        // to its size. Otherwise page 1 replaces the data and later pages append.
        if (isCheckMyAnswer) {
            mAdapter!!.addMoreData(list)
            isTop = false
            scrollItemToTop(mAdapter!!.getData().size)
        } else {
            if (pageNum == 1) {
                mAdapter!!.setData(list)
            } else {
                mAdapter!!.addMoreData(list)
            }
        }
    }

    var userIds = ""
    private var followUserId = ""
    /**
     * Maps one server answer to the row keys the adapter reads. For example, nickName becomes
     * name, avatar head_icon, likesNum zanNum, isLikes isZan, isInterest isFollow, isFavorites
     * isCollection and summaryVod video. Comments are mapped the same way and stored as a JSON
     * string.
     */
    fun setAnswerInfo(item: JSONObject): JSONObject {
        val answer =JSONObject()
        answer.put("name", item.getString("nickName"))
        answer.put("head_icon", item.getString("avatar"))
        // createDt is parsed as "yyyy-MM-dd HH:mm:ss" and shown without seconds.
        val date =TimeUtils.getStringToDate(item.getString("createDt"), "yyyy-MM-dd HH:mm:ss")
        if(item.getString("city")!="null"){
            answer.put("time","发布于"+ TimeUtils.longTimeToString(date, "yyyy-MM-dd HH:mm")+"     "+item.getString("city"))
        }else{
            answer.put("time","发布于"+ TimeUtils.longTimeToString(date, "yyyy-MM-dd HH:mm"))
        }
        answer.put("id",item.getInt("id"))
        answer.put("content",item.getString("content"))
        answer.put("type",item.getInt("identity"))
        answer.put("commentNum",item.getString("commentNum"))
        answer.put("zanNum",item.getString("likesNum"))
        answer.put("summary",item.getString("summary"))
        answer.put("video",item.getString("summaryVod"))
        answer.put("isCollection",item.getInt("isFavorites"))
        answer.put("isFollow",item.getInt("isInterest"))
        answer.put("xunzhang",item.getString("levelLogoImg"))
        answer.put("isZan",item.getInt("isLikes"))
        answer.put("uid",item.getInt("userId"))
        answer.put("total",total)
        val summaryVodParam = item.getString("summaryVodParam")
        if(summaryVodParam!="" && summaryVodParam !="null"){
            var summaryVodParamJson = JSONObject(summaryVodParam)
            answer.put("videoW",summaryVodParamJson.getInt("videoW"))
            answer.put("videoH",summaryVodParamJson.getInt("videoH"))
            answer.put("videoTotalTime",summaryVodParamJson.getInt("videoTotalTime"))
        }else{
            answer.put("videoW",0)
            answer.put("videoH",0)
            answer.put("videoTotalTime",0)
        }

        var comments = ArrayList<JSONObject>()
        if(item.getString("userCommentList") != "null"){
            val commentArray = item.getJSONArray("userCommentList")
            if(commentArray.length()>0){
                var k = 0
                for (remaining in commentArray.length() downTo 1 step 1) {
                    val commentJson = commentArray.getJSONObject(k)
                    var comment = JSONObject()
                    comment.put("id",commentJson.getInt("id"))
                    comment.put("head_icon",commentJson.getString("avatar"))
                    comment.put("uid",commentJson.getInt("userId"))
                    comment.put("nickName",commentJson.getString("nickName"))
                    comment.put("type",commentJson.getString("identity"))
                    comment.put("content",commentJson.getString("comment"))
                    comment.put("xunzhang",commentJson.getString("levelLogoImg"))
                    if(commentJson.getString("city")!="null"){
                        val createDt =commentJson.getString("createDt")
                        val time =getTime(createDt)
                        comment.put("time",time.toString()+"  "+commentJson.getString("city"))
                    }else{
                        val createDt =commentJson.getString("createDt")
                        val time =getTime(createDt)
                        comment.put("time",time.toString())
                    }
                    comment.put("likeNum",commentJson.getInt("likesNum"))
                    comment.put("commentNum",commentJson.getString("commentNum"))
                    comment.put("isLike",commentJson.getInt("isLikes"))
                    // Comments and answers get "userId" 1 when their author is the current user,
                    // and 0 otherwise. The comparison goes through userUid.toInt().
                    if(commentJson.getInt("userId") == userUid.toInt()){
                        comment.put("userId",1)
                    }else{
                        comment.put("userId",0)
                    }
                    comments.add(comment)
                    k++
                }
            }
        }
        answer.put("commentList",comments.toString())
        if(item.getInt("userId") == userUid.toInt()){
            answer.put("userId",1)
        }else{
            answer.put("userId",0)
        }
        // In the jump mode the id of the mapped answer is remembered as myAnswerId for the
        // notInIds filter.
        if(isCheckMyAnswer){
            myAnswerId = item.getString("id")
        }
        return answer
    }

    /**
     * On code 200 the row's isCollection flips between 0 and 1 and the row is rebound.
     */
    private fun sendCollection() {
        val params = HashMap<String, Any>()
        params["favoriteFromId"] = favoriteFromId
        params["favoriteFromType"] = favoriteFromType
        onPostRequest2JsonAction(HttpUrls.SET_COLLECTION_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if ((mAdapter!!.getData().get(position) as JSONObject).getInt("isCollection") == 0) {
                        (mAdapter!!.getData().get(position) as JSONObject).put("isCollection",1)
                        showToast("已收藏")
                    } else {
                        (mAdapter!!.getData().get(position) as JSONObject).put("isCollection",0)
                        showToast("取消收藏")
                    }
                    mAdapter!!.notifyItemChanged(position,"notify")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {

            }

        })
    }


    var isClose = false
    /**
     * Raw "userQaAnswer" text from the last type 0 load that had a target answer.
     */
    var userQaAnswer = ""
    /**
     * Answers pinned above page 1, holding at most the target answer. deleteAnswer removes entries
     * by id.
     */
    var list1 = ArrayList<JSONObject>()
    /**
     * Buffer rebuilt by each setAnswer call and then handed to the adapter.
     */
    var list = ArrayList<JSONObject>()

    /**
     * 加载回答列表
     */
    private fun loadAnswerAction() {
        val params = HttpParams()
        params.put("userQaId", tiwenId)
        params.put("pageSize", pageSize)
        // The jump mode ignores pageNum and asks for page 1 of the current user's answers only.
        if (isCheckMyAnswer) {
            params.put("pageNum", 1)
            params.put("userId", userUid)
        } else {
            params.put("pageNum", pageNum)
        }
        // notInIds excludes answers that are already shown. Example: answerId 12 with myAnswerId
        // "30" gives "12,30", and with myAnswerId "" it gives "12,".
        if (answerId != 0) {
            params.put("notInIds", answerId.toString() + "," + myAnswerId)
        } else if (myAnswerId != "") {
            params.put("notInIds", myAnswerId)
        }
        onGetRequestAction(HttpUrls.QUESTION_ANSWER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val item = resObj.optJSONObject("data")
                    setAnswer(item)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                refreshLayout.finishLoadMore()
            }

        })
    }

    /**
     * Scrolls the list to s; while isTop is false, it also schedules a runnable 800 ms later. The
     * runnable sums the heights of the children from the first visible one to s-1, scrolls the
     * outer view to that offset, sets isTop once s is 0 or s-1 is on screen, and calls this method
     * again. Example: heights of 400, 300 and 500 with s = 3 give an offset of 1200.
     */
    fun scrollItemToTop(s: Int) {
        recyclerAnswer!!.scrollToPosition(s)
        if (!isTop) {
            val moveToTop = Runnable {
                var top = 0
                var firstVisibleItem = mLayoutManager!!.findFirstVisibleItemPosition()
                val lastVisibleItem = mLayoutManager!!.findLastVisibleItemPosition()
                if (firstVisibleItem <= s - 1) {
                    for (i in firstVisibleItem..s - 1) {
                        val childView = recyclerAnswer!!.getChildAt(i)
                        top += mLayoutManager!!.getDecoratedMeasuredHeight(childView!!)
                    }
                } else {
                    top = 0
                }
                nestedScrollView.scrollTo(0, top)
                isTop = if (s == 0 || (firstVisibleItem <= s - 1 && s - 1 <= lastVisibleItem)) true else false
                scrollItemToTop(s)
            }
            handler.postDelayed(moveToTop, 800)
        }

        // The floating bar and the small title are shown on every call, which matches the state
        // past 200 px in the scroll listener.
        ll_write_answer.visibility = View.VISIBLE
        tv_tiwen_title.visibility = View.VISIBLE
        tv_tiwen_title1.visibility = View.GONE
    }

    /**
     * The popup is created on the first call and reused afterwards. Item type 0 asks for
     * confirmation to delete the answer; any other type opens WriteAnswerAct with request code
     * 7777. A chatStatus of 1 blocks both.
     */
    private fun initStatusPop(v: View) {
        if (mPopup == null) {
            mPopup = AnswerPopupWindow(this@TiwenDetailAct)
            mPopup!!.setSelectItemListener(object : AnswerPopupWindow.IItemClickListener {
                override fun onDismissListener() {}
                override fun onConfirmAction(selectItem: JSONObject) {
                    if (selectItem.getInt("type") == 0) {
                        if (Apps.userInfo!!.getInt("chatStatus") == 1) {
                            val dialog =
                                TipsDanDialog(this@TiwenDetailAct, TipsDanClickListener())
                            dialog.show()
                            dialog.setTipsTitle("提示")
                            dialog.setTips("你的账号被举报违规，无法进行当前操作")
                            dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                        } else {
                            val dialog =
                                TipsDialog(this@TiwenDetailAct, DeleteAnswerClickListener(this@TiwenDetailAct))
                            dialog.show()
                            dialog.setTipsTitle("删除答案")
                            dialog.setTips("你确定要删除该问题的回答吗？")
                            dialog.setConfirmText("确定")
                        }
                    } else {
                        if (Apps.userInfo!!.getInt("chatStatus") == 1) {
                            val dialog =
                                TipsDanDialog(this@TiwenDetailAct, TipsDanCloseListener())
                            dialog.show()
                            dialog.setTipsTitle("提示")
                            dialog.setTips("你的账号被举报违规，无法进行当前操作")
                            dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                        } else {
                            val bundles = Bundle()
                            bundles.putString("json", question.toString())
                            onIntentForResult(WriteAnswerAct::class.java, bundles, 7777)
                        }
                    }
                }

            })
        }
        mPopup!!.show(v, refreshLayout)
    }

    var mPopup: AnswerPopupWindow? = null

    /**
     * Each of the four targets first records the share through sendShare, then hands title,
     * content and help_url to its SDK.
     */
    fun showShare() {
        val dialog = ShareDialog(this, object : ShareDialog.OnClick {
            override fun click(view: View) {
                when (view.id) {
                    R.id.ll_friends -> {
                        showQQ()
                    }
                    R.id.ll_zone -> {
                        showZone()
                    }
                    R.id.ll_pyq -> {
                        showPyq()
                    }
                    R.id.ll_wechat -> {
                        showWei()
                    }
                }
            }
        })
        dialog.show()
        dialog.isTemple()
    }

    /**
     * Records a share of the question id; the response is not read.
     */
    private fun sendShare() {
        val params = HashMap<String, Any>()
        params["shareFromType"] = shareFromType
        params["shareFromId"] = id
        onPostRequest2JsonAction(HttpUrls.USER_SHARE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    fun showQQ() {
        // The permission flag is set before availability is checked and before the SDK shares.
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            sendShare()

            val bundle = Bundle()
            bundle.putInt("req_type", 1) // 分享的类型
            bundle.putString("title", title) // 标题
            bundle.putString("summary", content) // 摘要
            bundle.putString("targetUrl", help_url) // 分享跳转链接
            bundle.putString("imageUrl", Apps.share_img) // 分享图片
            bundle.putString("appName","云善务") // App名称
            // showQQ and showZone build the same bundle and differ only in "cflag", 2 here and 1
            // there.
            bundle.putInt("cflag", 2) // 分享的附加功能
            mTencent!!.shareToQQ(this@TiwenDetailAct, bundle, BaseUIListener(this@TiwenDetailAct))
        } else {
            showToast("请先安装QQ")
        }
    }

    fun showZone() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            sendShare()

            val bundle = Bundle()
            bundle.putInt("req_type", 1) // 分享的类型
            bundle.putString("title", title) // 标题
            bundle.putString("summary", content) // 摘要
            bundle.putString("targetUrl", help_url) // 分享跳转链接
            bundle.putString("imageUrl", Apps.share_img) // 分享图片
            bundle.putString("appName","云善务") // App名称
            bundle.putInt("cflag", 1) // 分享的附加功能
            mTencent!!.shareToQQ(this@TiwenDetailAct, bundle, BaseUIListener(this@TiwenDetailAct))
        } else {
            showToast("请先安装QQ")
        }
    }

    fun showWei() {
        if (isWeixinAvilible()) {
            sendShare()

            val share = ShareContent()
            share.setTitle(title)           // 标题
            share.setContent(content)     // 内容
            // imageUrl is "" after every detail load, so the WeChat share gets an empty picture
            // URL unless another code path sets it.
            share.setPicUrl(imageUrl)                           //网络图版的url
            share.setUrl(help_url)                          //网页的url
            share.setType(1)
            // showWei and showPyq differ only in the last argument of Share.share1, 1 here and 2
            // there.
            Share.share1(this, share, 1)
        } else {
            showToast("请先安装微信")
        }
    }

    fun showPyq() {
        if (isWeixinAvilible()) {
            sendShare()

            val share = ShareContent()
            share.setTitle(title)           // 标题
            share.setContent(content)     // 内容
            share.setPicUrl(imageUrl)                           //网络图版的url
            share.setUrl(help_url)                          //网页的url
            share.setType(1)
            Share.share1(this, share, 2)
        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * Plays the first of the first visibleCount children whose videoView is fully visible from the
     * top edge: local visible top at most 100 and bottom equal to the view height. Example: a 600
     * px player with the rect from 40 to 600 qualifies, but one with the rect ending at 550 does
     * not.
     */
    private fun autoPlayVideo(
        recyclerView: RecyclerView,
        handleVideoTag: VideoTagEnum
    ) {
        if (visibleCount <= 0) return
        for (i in 0 until visibleCount) {
            if (recyclerView.getChildAt(i) == null ||
                recyclerView.getChildAt(i)!!.findViewById<View>(R.id.videoView) == null
            ) {
                continue
            }
            val homeGSYVideoPlayer =
                recyclerView.getChildAt(i)!!.findViewById<View>(R.id.videoView) as JzvdStd
            val rect = Rect()
            homeGSYVideoPlayer.getLocalVisibleRect(rect)
            val vip = rect.top
            val vib = rect.bottom
            val videoHeight = homeGSYVideoPlayer.getHeight()
            if (vip <= 100 && vib == videoHeight && videoHeight != 0) {
                handleVideo(handleVideoTag, homeGSYVideoPlayer)
                break
            }
        }
    }


    /**
     * Toggles the player by clicking its start button. The auto-play click is skipped when state
     * is 4, and the pause click when state is 5.
     */
    private fun handleVideo(
        handleVideoTag: VideoTagEnum,
        jzvdStd: JzvdStd
    ) {
        when (handleVideoTag) {
            VideoTagEnum.TAG_AUTO_PLAY_VIDEO -> if (jzvdStd.state != 4) {
                jzvdStd.startButton.performClick()
            }
            VideoTagEnum.TAG_PAUSE_VIDEO -> if (jzvdStd.state != 5) {
                jzvdStd.startButton.performClick()
            }
        }
    }

    /**
     * Only TAG_AUTO_PLAY_VIDEO is passed to autoPlayVideo in this class.
     */
    private enum class VideoTagEnum {
        /**
         * 自动播放的视频
         */
        TAG_AUTO_PLAY_VIDEO,

        /**
         * 需要暂停播放的视频
         */
        TAG_PAUSE_VIDEO
    }

    /**
     * 开始页面编号
     */
    private fun startPageNum() {
        val params = HttpParams()
        // Opens a browse record for page code "0305" and this question's extra id. On code 200 the
        // returned id is kept in pageID.
        params.put("pageNo", pageNo)
        params.put("pageId", id)
        // Sent on onResume unless a visit is still open, so each return to the screen after a stop
        // starts a new visit that onStop ends.
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * 结束页面编号
     */
    private fun stopPageNum() {
        // pageID is cleared before the request is sent, so the next onResume opens a new record
        // whether or not the end request succeeds.
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, StopPageCallback())
        }
    }
}
