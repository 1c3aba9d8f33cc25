/*
 * Shows a vertically paged feed of video posts from the server and plays the video on the current
 * page. The user can like, collect, follow, share, report, hide, delete and comment on each post.
 * onrefresh fetches the first page and builds the list through initRecyclerView. Its paging
 * callbacks move the shared position field, restart playback, report browse start and end, and
 * fetch more pages near the end. Comments and replies live in a bottom sheet built by
 * findCommentView and paged with a notInIds exclusion list. Most actions first store their inputs
 * in activity fields, then call a request method that reads those fields and patches list items
 * and counters on success.
 */
package com.velvaro.yunshanwu.ui.find.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.connect.share.QQShare
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.adapter.AllCommentAdapter
import com.velvaro.yunshanwu.ui.find.adapter.VideoListAdapter
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.dialog.BaseBottomSheetDialog
import com.velvaro.yunshanwu.utils.dialog.CommentBottomSheetDialog
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.weight.CustomGsyVideo
import com.velvaro.yunshanwu.weight.OnRecyViewListener
import com.velvaro.yunshanwu.weight.RecyViewLayoutManager

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.act_video_detail.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the whole screen's state in mutable fields. position picks the video item that likes,
 * shares, follows and comments act on. positionChild and childPosition pick the comment and reply
 * inside the sheet. Every handler must set these before calling the request method that reads
 * them, because the success callbacks index the adapters with whatever the fields hold when the
 * response arrives.
 */
class FindDetailVideoAct : ProAct() {
    /**
     * Stays null until the first successful onrefresh reaches initRecyclerView; onResume checks it
     * before restarting playback, while other handlers dereference it with !!.
     */
    var adapter: VideoListAdapter? = null

    companion object {
        /**
         * A single flag shared by every instance and exposed to Java as a static field. It is set
         * to false before jumpUserHome, the share-to-friends screen and the report screen are
         * opened, and set back to true in onResume.
         */
        @JvmField
        var isBack = true;
    }

    /**
     * Index into adapter.data of the video the user is acting on. It is written by onPageSelected
     * and by item clicks, and read by startVideo and by every success handler that patches the
     * video item.
     */
    var position = 0
    /**
     * Index of the reply being answered, or -1 when answering a top-level comment; sendCommend
     * copies it into the parent comment as replayPosition.
     */
    var replay = 0
    /**
     * Page whose video was last started; onPageRelease releases the players only when the page
     * leaving the screen is this one.
     */
    var mCurrentPosition = 0
    /**
     * Index of the comment in the sheet's adapter that the next like, reply, delete or "more
     * replies" result is applied to.
     */
    var positionChild = 0
    /**
     * Id of the comment whose further replies getMoreApply fetches; it is sent as parentId.
     */
    var parentIdReply=0;
    /**
     * Index of the reply inside its parent's replyList; deleteCommend(1) removes the reply at this
     * index.
     */
    var childPosition = 0
    /**
     * Assigned only in startVideo's delayed block. showComment, startAnimator and the sheet's back
     * button scale it, so they throw if no video has started yet.
     */
    lateinit var videoView: CustomGsyVideo
    /**
     * Replaced with a new instance on every initRecyclerView call; startVideo looks up the playing
     * item's view through whichever instance is current.
     */
    var recyViewLayoutManager = RecyViewLayoutManager(this, OrientationHelper.VERTICAL)
    /**
     * Holds only the most recently fetched page of mapped items; each successful response replaces
     * it with a new list.
     */
    var videos: java.util.ArrayList<JSONObject> = java.util.ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.act_video_detail
    }

    override fun initData() {
    }

    override fun initView() {
        // With ADJUST_NOTHING the window is neither resized nor panned when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // showQQ and showZone call shareToQQ on this instance through !!, so it must be created
        // before any share dialog can open.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.velvaro.yunshanwu.fileprovider")
        // pageNum is also the comment list's page counter, so it is reset here before the first
        // video page is requested with it.
        pageNum=1
        onrefresh()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
        }
    }
    /**
     * Fetches the next page of videos using videoPageNum and appends it through addMoreData. It
     * sends the same filters as onrefresh except that type 2 sends id 0 and no commentId is sent.
     * It is only called from onPageSelected, so the adapter already exists.
     */
    private fun loadUserInfoAction() {
        val params = HttpParams()
        // Example: opened with type 2 and id 57, this request sends id 0 and type 2; with type 3
        // it sends id 57 and type 3; with type -1 it sends id 57 and no type.
        if(type==2){
            params.put("id", 0)
            params.put("type", type)
        }else{
            params.put("id", findId)
            if(type!=-1){
                params.put("type", type)
            }
        }
        if(uid!=0){
            params.put("userId", uid)
        }
        if(fromType!=0){
            params.put("dynamicFromType",fromType)
        }
        // keywords is the extra's text with "" appended, and the parameter is added only when that
        // result is not empty.
        if(keywords!=""){
            params.put("keyword",keywords)
        }
        if(fromType!=0){
            params.put("dynamicFromId",fromId)
        }
        if(topId!=0){
            params.put("topicId",topId)
        }
        if(fromId!=0){
            params.put("dynamicFromId",fromId)
        }
        // The page size of 5 works with the trigger in onPageSelected. A new page is requested
        // when the user reaches the second-to-last loaded item.
        params.put("pageSize",5)
        params.put("pageNum",videoPageNum)

        onGetRequestAction(HttpUrls.DYNAMIC_VIDEO_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Any code other than 200 shows the server's msg and closes the screen, even when
                // only a later page failed.
                if (resObj!!.optInt("code") == 200) {
                    // optJSONArray gives null when data is missing, and storing that in this
                    // non-null JSONArray throws.
                    val array: JSONArray = resObj.optJSONArray("data")
                    // A new list is made so that addMoreData receives only this page's items.
                    videos = java.util.ArrayList()

                    val length = array.length()
                    if (length > 0) {
                        var i = 0
                        do {
                            // Each server item is flattened into a new JSONObject with the keys
                            // this class reads back later (id, isLikes, likesNum, commentNum,
                            // dynamicVodParam, userCommentList and others). Any getInt or
                            // getString on a missing key throws JSONException and drops the rest
                            // of the page.
                            val `object` = JSONObject()
                            `object`.put("userId", array.getJSONObject(i).getInt("userId"))
                            // userUid must be non-null and numeric, or parsing the item
                            // throws.
                            if(  array.getJSONObject(i).getInt("userId")==userUid!!.toInt()){
                                `object`.put("isSelf", true)
                            }else{
                                `object`.put("isSelf", false)
                            }
                            `object`.put("id", array.getJSONObject(i).getInt("id"))
                            `object`.put("avatar", array.getJSONObject(i).getString("avatar"))
                            `object`.put("nickName", array.getJSONObject(i).getString("nickName"))
                            `object`.put("levelLogoImg", array.getJSONObject(i).getString("levelLogoImg"))
                            `object`.put("identity", array.getJSONObject(i).getString("identity"))
                            `object`.put("title", array.getJSONObject(i).getString("title"))
                            `object`.put("dynamicVodParam", array.getJSONObject(i).getString("dynamicVodParam"))
                            val dynamicDes = array.getJSONObject(i).getString("dynamicDes")
                            // The pattern matches every tag from a < to the next >, so all markup
                            // is removed. Example: "<p>Hi</p><p>Yo</p>" becomes "HiYo" here, with
                            // no line break between paragraphs.
                            val str: Matcher = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE)
                                    .matcher(dynamicDes)
                            // content is the same field the share methods send as the summary; the
                            // share click overwrites it from the chosen item before sharing.
                            content= str.replaceAll("")
                            `object`.put("dynamicDes",content)
                            // The stored video URL is Apps.imgIP plus the server's path; showShare
                            // strips that prefix again to pass the relative path on.
                            `object`.put("video", Apps.imgIP+array.getJSONObject(i).getString("dynamicVod"))
                            `object`.put("likesNum", array.getJSONObject(i).getInt("likesNum"))
                            // A JSON null comes back from getString as the text "null", so both
                            // null and an empty value store a count of 0.
                            if (array.getJSONObject(i).getString("commentNum")!="null"&&array.getJSONObject(i).getString("commentNum")!=""){
                                `object`.put("commentNum", array.getJSONObject(i).getInt("commentNum"))
                            }else{
                                `object`.put("commentNum",0)
                            }
                            `object`.put("dynamicVisibility", array.getJSONObject(i).getInt("dynamicVisibility"))
                            `object`.put("goodsId", array.getJSONObject(i).getInt("goodsId"))
                            // Every item starts with status 0.
                            `object`.put("status", 0)
                            `object`.put("time", getTime(array.getJSONObject(i).getString("createDt")))
                            `object`.put("city", array.getJSONObject(i).getString("city"))
                            `object`.put("favoriteNum", array.getJSONObject(i).getInt("favoriteNum"))
                            `object`.put("goodsLogoImg", array.getJSONObject(i).getString("goodsLogoImg"))
                            `object`.put("goodsPrice", array.getJSONObject(i).getString("goodsPrice"))
                            `object`.put("isInterest", array.getJSONObject(i).getInt("isInterest"))
                            `object`.put("isLikes", array.getJSONObject(i).getInt("isLikes"))
                            `object`.put("isFavorites", array.getJSONObject(i).getInt("isFavorites"))
                            `object`.put("isReport", array.getJSONObject(i).getInt("isReport"))
                            // Stored here as text, whereas onrefresh stores the same key as a
                            // JSONArray.
                            `object`.put("topicList", array.getJSONObject(i).getString("topicList"))
                            `object`.put("userCommentList", array.getJSONObject(i).getString("userCommentList"))

                            videos.add( `object`)
                            i++
                        } while (i < length)
                    }
                    // The adapter must already exist; it does, because only onPageSelected calls
                    // this method after initRecyclerView has run.
                    adapter!!.addMoreData(videos)
                } else {
                    showToast(resObj.getString("msg"))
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
     * Read from the launch extras on each access. extras!! throws if the intent carries no extras.
     * Broadcasts, the report screen and the share list use this id even after the user has swiped
     * to another video.
     */
    val findId: Int
        get() {
            return intent.extras!!.getInt("id")
        }

    /**
     * Id of a comment to highlight; it is 0 when the extra is absent, and then no commentId is
     * sent and no notInIds seed is used.
     */
    val pingId: Int
        get() {
            return intent.extras!!.getInt("commentId", 0)
        }
    /**
     * Defaults to 0, which is still sent as a type; only -1 leaves the parameter out, and 2
     * changes the id sent by loadUserInfoAction.
     */
    val type: Int
        get() {
            return intent.extras!!.getInt("type", 0)
        }
    val uid: Int
        get() {
            return intent.extras!!.getInt("userId", 0)
        }
    val fromType: Int
        get() {
            return intent.extras!!.getInt("dynamicFromType", 0)
        }
    val fromId: Int
        get() {
            return intent.extras!!.getInt("dynamicFromId", 0)
        }
    val topId: Int
        get() {
            return intent.extras!!.getInt("topicId", 0)
        }
    /**
     * Compared against "" by both loaders to decide whether a keyword parameter is sent.
     */
    val keywords: String
        get() {
            return  intent.extras!!.getString("keyword")+ ""
        }
    /**
     * Loads the first page (pageNum 1) for the post the screen was opened with, then rebuilds the
     * whole list through initRecyclerView. When pingId is set it also sends commentId, and each
     * item must carry validComment.
     */
    fun onrefresh(){
        val params = HttpParams()
        params.put("id", findId)
        if(type!=-1){
            params.put("type", type)
        }
        if(uid!=0){
            params.put("userId", uid)
        }
        if(fromType!=0){
            params.put("dynamicFromType",fromType)
        }
        if(keywords!=""){
            params.put("keyword",keywords)
        }
        if(fromType!=0){
            params.put("dynamicFromId",fromId)
        }
        if(topId!=0){
            params.put("topicId",topId)
        }
        params.put("pageSize",5)
        params.put("pageNum",pageNum)
        // The comment id is only sent with this first-page request, never with the later pages
        // from loadUserInfoAction.
        if(pingId!=0){
            params.put("commentId",pingId)
        }

        onGetRequestAction(HttpUrls.DYNAMIC_VIDEO_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // On any other code the server's msg is shown and the screen closes, so a failed
                // first load never builds the list.
                if (resObj!!.optInt("code") == 200) {
                    val array: JSONArray = resObj.optJSONArray("data")
                    // Replaced by a fresh list; initRecyclerView hands this list to the new
                    // adapter.
                    videos = java.util.ArrayList()

                    val length = array.length()
                    if (length > 0) {
                        var i = 0
                        do {
                            val `object` = JSONObject()
                            `object`.put("userId", array.getJSONObject(i).getInt("userId"))
                            `object`.put("id", array.getJSONObject(i).getInt("id"))
                            `object`.put("avatar", array.getJSONObject(i).getString("avatar"))
                            if(  array.getJSONObject(i).getInt("userId")==userUid!!.toInt()){
                                `object`.put("isSelf", true)
                            }else{
                                `object`.put("isSelf", false)
                            }
                            `object`.put("nickName", array.getJSONObject(i).getString("nickName"))
                            `object`.put("levelLogoImg", array.getJSONObject(i).getString("levelLogoImg"))
                            `object`.put("identity", array.getJSONObject(i).getString("identity"))
                            `object`.put("title", array.getJSONObject(i).getString("title"))
                            `object`.put("status", 0)
                            // Before matching, <p> is removed, </p> becomes a newline and <br> is
                            // removed. Example: "<p>A</p><b>B</b>" becomes "A\n<b>B</b>", and the
                            // remaining <b> tags are then stripped to give "A\nB".
                            var dynamicDes=  array.getJSONObject(i).getString("dynamicDes")
                            val str: Matcher = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE).matcher(
                                dynamicDes.replace("<p>","").replace("</p>","\n").replace("<br>",""));
                            Log.e("eeee", "setDynamic: "+str.find() );
                            // The logged find() advanced the matcher; start over before testing again
                            str.reset()
                            // If nothing tag-like remains, the preprocessed text is used as is.
                            // Otherwise replaceAll, which resets the matcher itself, strips the
                            // remaining tags from the same preprocessed text.
                            if (!str.find()){
                                content=dynamicDes.replace("<p>","").replace("</p>","\n").replace("<br>","")
                            }else{
                                content= str.replaceAll("")

                            }
                            `object`.put("dynamicDes",content)
                            `object`.put("dynamicVodParam", array.getJSONObject(i).getString("dynamicVodParam"))
                            `object`.put("video", Apps.imgIP+array.getJSONObject(i).getString("dynamicVod"))
                            `object`.put("likesNum", array.getJSONObject(i).getInt("likesNum"))
                            if (array.getJSONObject(i).getString("commentNum")!="null"&&array.getJSONObject(i).getString("commentNum")!=""){
                                `object`.put("commentNum", array.getJSONObject(i).getInt("commentNum"))
                            }else{
                                `object`.put("commentNum",0)
                            }
                            `object`.put("favoriteNum", array.getJSONObject(i).getInt("favoriteNum"))
                            `object`.put("dynamicVisibility", array.getJSONObject(i).getInt("dynamicVisibility"))
                            `object`.put("goodsId", array.getJSONObject(i).getInt("goodsId"))
                            `object`.put("time", getTime(array.getJSONObject(i).getString("createDt")))
                            `object`.put("city", array.getJSONObject(i).getString("city"))
                            `object`.put("goodsLogoImg", array.getJSONObject(i).getString("goodsLogoImg"))
                            `object`.put("goodsPrice", array.getJSONObject(i).getString("goodsPrice"))
                            `object`.put("isInterest", array.getJSONObject(i).getInt("isInterest"))
                            `object`.put("isLikes", array.getJSONObject(i).getInt("isLikes"))
                            `object`.put("isFavorites", array.getJSONObject(i).getInt("isFavorites"))
                            `object`.put("isReport", array.getJSONObject(i).getInt("isReport"))
                            `object`.put("topicList", array.getJSONObject(i).getJSONArray("topicList"))
                            // getBoolean throws if the item lacks validComment, so every item in
                            // this response needs the key.
                            val validComment = array.getJSONObject(i).getBoolean("validComment")
                            // Only the first item is checked, and only when the screen was opened
                            // for a specific comment; a false validComment then shows a toast that
                            // the comment is deleted.
                            if(i==0){
                                if(!validComment&&pingId!=0){
                                    showToast("该评论已删除")
                                }
                            }
                            `object`.put("userCommentList", array.getJSONObject(i).getString("userCommentList"))

                            videos.add( `object`)
                            i++
                        } while (i < length)
                    }
                    // The list is rebuilt from scratch with a new adapter and layout manager on
                    // every successful first-page load.
                    initRecyclerView()
                } else {
                    showToast(resObj.getString("msg"))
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
     * Reply page counter for the comment opened with "more"; the value is also stored on that
     * comment item.
     */
    var pageNumReply: Int = 0
    /**
     * Installs a new layout manager and VideoListAdapter holding videos, and wires the paging
     * callbacks and all item-button handlers. After a share, like, collect, follow or comment
     * action, the handlers read their item through the position field.
     */
    fun initRecyclerView() {
        recyViewLayoutManager = RecyViewLayoutManager(this, OrientationHelper.VERTICAL)
        recy.layoutManager = recyViewLayoutManager
        adapter = VideoListAdapter(recy)
        recy.adapter = adapter
        adapter!!.data = videos
        recyViewLayoutManager.setOnViewPagerListener(object : OnRecyViewListener {
            // Uses videos at the current position field, which is 0 on first load, to start the
            // browse record and then play that page.
            override fun onInitComplete() {
                Log.e("eeee","position: --------初始化"+position)

                pageIdDymainc =videos.get(position)!!.getInt("id").toString()
                startPageNum()
                startVideo()
            }

            // Releases all players only when the page being released is the one started last, so
            // releasing a neighbouring page does not stop playback.
            override fun onPageRelease(isNext: Boolean, position: Int) {

                if (mCurrentPosition == position) {
                    GSYVideoManager.releaseAllVideos()
                }
            }

            override fun onPageSelected(position: Int, isBottom: Boolean) {

                // Example: after the first page of 5 items, reaching index 3 loads page 2; with 10
                // items, reaching index 8 loads page 3.
                if (position == adapter!!.data.size - 2) {
                    // videoPageNum is kept apart from pageNum, which the comment list pages with.
                    videoPageNum+=1
                    loadUserInfoAction()
                }
                // The previous browse record is closed before pageIdDymainc switches to the new
                // item, so the end report refers to the old record.
                stopPageNum();
                Log.e("eeee","position: --------"+position)

                Log.e("eeee"," adapter!!.data.size: --------"+adapter!!.data.size)
                pageIdDymainc =adapter!!.data.get(position)!!.getInt("id").toString()
                startPageNum()
                // position must be updated before startVideo, which reads the item at this field.
                this@FindDetailVideoAct.position = position
                startVideo()
                mCurrentPosition = position
            }
        })
        recy.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        });
        // Handles the buttons inside a video item. Each branch works on the clicked item's
        // JSONObject and sets position so that later success callbacks patch this item.
        adapter!!.setOnItemChildClickListener { group, view, position:Int  ->
            val `object` = adapter!!.data[position] as JSONObject
            this@FindDetailVideoAct.position = position
            if (view.id == R.id.ll_back) {
                finish()
            } else if (view.id == R.id.ll_share) {
                shareFromId = `object`.getInt("id")
                title = `object`.getString("title")
                content = `object`.getString("dynamicDes")
                // Example: for item id 42 the link is HttpUrls.IP_IMG followed by
                // "/#/pages/share/share?jumpType=5&id=42&isVideo=1".
                help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=5&id=" + shareFromId + "&isVideo=1"
                dynamicVisibility = `object`.getInt("dynamicVisibility")
                userName = `object`.getString("nickName")
                dynamicVideo = `object`.getString("video")


                // dynamicVodParam must be JSON text, or the constructor throws. Without an img key
                // imageUrl becomes "", which the QQ share methods later replace with
                // Apps.share_img.
                val jsonObject = JSONObject(`object`.getString("dynamicVodParam"))
                if (jsonObject.has("img")) {
                    val imgUrl = jsonObject.getString("img")
                    imageUrl = Apps.imgIP + imgUrl
                } else {
                    imageUrl = ""
                }


                isSelf=`object`.getBoolean("isSelf")
                headIcon = `object`.getString("avatar")

                // All share fields are filled before the login check, so without a token they are
                // kept but the share dialog does not open.
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                showShare()
            } else if (view.id == R.id.iv_find_head1) {

                jumpUserHome(`object`.getInt("userId"))
            } else if (view.id == R.id.ll_goods) {
                val bundle = Bundle()
                bundle.putInt("id", `object`.getInt("goodsId"))
                onIntent(GoodsDetailAct::class.java, bundle)
            } else if (view.id == R.id.tv_follow_user) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                userIds = `object`.getInt("userId")
                isInterest = (adapter!!.data[position] as JSONObject).getInt("isInterest")
                // 1 means the user already follows this author, so unfollowing asks for
                // confirmation first; following happens at once.
                if (isInterest == 1) {
                    val tipsDialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            if (view!!.id == R.id.tv_confirm) {
                                setFollow()
                            }
                        }
                    })
                    tipsDialog.show()
                    tipsDialog.setTipsTitle("")
                    tipsDialog.setTips("确认不再关注？")
                    tipsDialog.setConfirmText("确定", Color.parseColor("#D12820"))
                    tipsDialog.setCancelText("取消", Color.parseColor("#000000"))
                } else {
                    setFollow()
                }
            } else if (view.id == R.id.ll_video_like) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                this@FindDetailVideoAct.position = position
                likeFromId = `object`.getInt("id")
                isLikes = `object`.getInt("isLikes")
                likesNum = `object`.getInt("likesNum")
                // Type 1 sends setLikeDynamic down its video branch, which patches this item and
                // broadcasts the new counts.
                likeFromType = 1
                setLikeDynamic()
            } else if (view.id == R.id.ll_video_collection) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                this@FindDetailVideoAct.position = position
                // Fixed type sent to the favourite endpoint; favoriteNum and isFavorites are the
                // values sendCollection toggles.
                favoriteFromType = 5
                isFavorites = `object`.getInt("isFavorites")
                favoriteFromId = `object`.getInt("id")
                favoriteNum = `object`.getInt("favoriteNum")
                sendCollection()
            } else if (view.id == R.id.ll_video_comment) {
                commentNum = `object`.getInt("commentNum")
                // Reset for every comment button click, so a sheet opened from a post without
                // comments never reuses an older post's list.
                userCommentList="[]";
                // With no comments the composer opens directly (setComment(-1)) and the sheet is
                // skipped.
                if (commentNum == 0) {
                    this@FindDetailVideoAct.position = position
                    userCommentFromId = `object`.getInt("id")
                    userCommentFromType = 1
                    setComment(-1)
                } else {
                    userCommentList = `object`.getString("userCommentList")

                    // notInIds is seeded with the comment the screen was opened for, so the
                    // server's pages leave that comment out.
                    if (pingId !=0){
                        notInIds=pingId.toString()
                    }else{
                        notInIds=""
                    }
                    showComment()
                }
            } else if(view.id == R.id.ll_commend_send){
                commentNum = `object`.getInt("commentNum")
                this@FindDetailVideoAct.position = position
                userCommentFromId = `object`.getInt("id")
                userCommentFromType = 1
                setComment(-1)
            }
        }
    }

    var likeFromId: Int = 0
    /**
     * Selects the branch in setLikeDynamic: 1 patches the video item at position, and any other
     * value patches the comment at positionChild. The comment handlers set it to 4.
     */
    var likeFromType: Int = 4
    var isLikes: Int = 0
    var likesNum: Int = 0
    var replyId: Int = 0
    var commentId: Int = 0
    var favoriteFromId: Int = 0
    /**
     * Sent unchanged as favoriteFromType by sendCollection.
     */
    var favoriteFromType: Int = 5
    var favoriteNum: Int = 0
    var isFavorites: Int = 0
    var comment: String = ""
    var commentNum: Int = 0
    var title: String = ""
    var content: String = ""
    var imageUrl: String = ""
    var help_url: String = ""
    var shareFromId: Int = 0
    var isReport: Int = 0
    var dynamicVisibility = 0
    var mTencent: Tencent? = null
    /**
     * Sent unchanged as shareFromType by sendShare.
     */
    var shareFromType: Int = 42
    var dynamicVideo: String = ""
    var isSelf=false

    var userName: String = ""
    /**
     * JSON text of the comment list embedded in the post. setComment(data) parses its first
     * element whenever the text is not "null".
     */
    var userCommentList: String = ""

    var headIcon: String = ""
    var userIds: Int = 0
    var isInterest: Int = 0
    var replyNickName: String = ""
    /**
     * Replaced with a new dialog on every showComment call.
     */
    var mBottomCommentSheetDialog = CommentBottomSheetDialog()
    var mAdapter: AllCommentAdapter? = null
    var recyclerComment: RecyclerView? = null
    var tv_no_data: TextView? = null
    var refreshLayout: SmartRefreshLayout? = null
    var base_empty_layout: LinearLayout? = null
    var scroll: NestedScrollView? = null
    var tv_video_comment: TextView? = null
    /**
     * Comma-separated ids that loadCommentAction sends so the server skips comments already shown,
     * such as the one opened by commentId or ones just posted.
     */
    var notInIds: String = ""
    /**
     * Shared by the first video request and by comment paging: findCommentView resets it to 1, and
     * each load-more adds 1.
     */
    var pageNum: Int = 1
    private var videoPageNum: Int = 1
    var pageSize: Int = 10
    var id: Int = 0
    var list: ArrayList<JSONObject> = ArrayList()
    /**
     * Sent as pageNo with every browse-start report.
     */
    var pageNo: String = "0303"
    /**
     * Id of the video whose browse record is open; onInitComplete and onPageSelected set it before
     * startPageNum.
     */
    var pageIdDymainc: String = ""
    /**
     * Posts a like toggle for likeFromId and applies the change locally only after a 200 response.
     * Video likes patch the item at position and notify the other list screens; comment likes
     * patch the comment at positionChild.
     */
    private fun setLikeDynamic() {
        val map = HashMap<String, Any>()

        map["likeFromId"] = likeFromId
        map["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {

                    if (likeFromType == 1) {
                        // Example: isLikes 0 with likesNum 9 becomes 1 and 10; sending the like
                        // again turns them back into 0 and 9.
                        if (isLikes == 0) {
                            isLikes = 1
                            likesNum++
                        } else {
                            isLikes = 0
                            likesNum--
                        }
                        (adapter!!.data[position] as JSONObject).put("isLikes", isLikes)
                        (adapter!!.data[position] as JSONObject).put("likesNum", likesNum)
                        // The same counts go out under five broadcast actions so each list screen
                        // can update. Every broadcast carries findId with type 2.
                        var intent = Intent("refreshDynamicListView")
                        intent.putExtra("id", findId)
                        intent.putExtra("type", 2)
                        intent.putExtra("likesNum", likesNum)
                        intent.putExtra("isLikes", isLikes)
                        sendBroadcast(intent);
                        var intent1 = Intent("refreshCollectionDynamicListView")
                        intent1.putExtra("id", findId)
                        intent1.putExtra("type", 2)
                        intent1.putExtra("likesNum", likesNum)
                        intent1.putExtra("isLikes", isLikes)
                        sendBroadcast(intent1);
                        var intent2 = Intent("refreshFollowDynamicListView")
                        intent2.putExtra("id", findId)
                        intent2.putExtra("type", 2)
                        intent2.putExtra("likesNum", likesNum)
                        intent2.putExtra("isLikes", isLikes)
                        sendBroadcast(intent2);
                        val i = Intent("refreshDynamicUser")
                        i.putExtra("id", findId)
                        i.putExtra("type", 2)
                        i.putExtra("likesNum", likesNum)
                        i.putExtra("isLikes", isLikes)
                        sendBroadcast(i)
                        val intent4 = Intent("refreshUserDynamicListView")
                        intent4.putExtra("type", 2)
                        intent4.putExtra("id", findId)
                        intent4.putExtra("likesNum", likesNum)
                        intent4.putExtra("isLikes", isLikes)
                        sendBroadcast(intent4)
                        // The "notify" payload asks the adapter for a partial rebind of this one
                        // item.
                        adapter!!.notifyItemChanged(position, "notify")
                    } else {
                        // Comment-like branch: the new state is taken from the stored isLike.
                        // Example: isLike 0 with likeNum 3 becomes 1 and 4.
                        val likeNum = (mAdapter!!.data[positionChild] as JSONObject).getInt("likeNum")
                        if ((mAdapter!!.data[positionChild] as JSONObject).getInt("isLike") == 0) {
                            (mAdapter!!.data[positionChild] as JSONObject).put("isLike", 1)
                            (mAdapter!!.data[positionChild] as JSONObject).put("likeNum", likeNum + 1)

                        } else {
                            (mAdapter!!.data[positionChild] as JSONObject).put("isLike", 0)
                            (mAdapter!!.data[positionChild] as JSONObject).put("likeNum", likeNum - 1)


                        }
                        mAdapter!!.notifyItemChanged(positionChild)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Opens the composer for a top-level comment on userCommentFromId; item is passed through to
     * sendCommend (0 from the sheet's hint, -1 from the video item). A missing token redirects to
     * login, and a chatStatus of 1 shows a notice instead.
     */
    fun setComment(item: Int) {
        if (token == "") {
            onIntent(LoginActivity::class.java)
            return
        }

        // getInt throws if the cached user info lacks chatStatus.
        if (Apps.userInfo.getInt("chatStatus") == 1) {
            val tipsDanDialog = TipsDanDialog(this@FindDetailVideoAct, object : TipsDanDialog.OnClick {
                override fun click(view: View?) {
                }
            })
            tipsDanDialog.show()
            tipsDanDialog.setTipsTitle("提示")
            tipsDanDialog.setTips("你的账号被举报违规，无法进行当前操作")
            tipsDanDialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
        } else {
            val sendCommentDialog = SendCommentDialog(this@FindDetailVideoAct, object : SendCommentDialog.OnClick {

                override fun click(view: View?, content: String) {

                    if (view!!.id == R.id.tv_send) {
                        comment = content
                        userCommentFromType = 1
                        // commentId and replyId are cleared so that sendCommend posts a new
                        // top-level comment instead of a reply to an earlier target.
                        commentId = 0
                        replyId = 0
                        sendCommend(item)
                    }
                }
            })
            sendCommentDialog.show()
        }
    }

    /**
     * Posts comment to userCommentFromId, adding commentId and replyId only when they are
     * non-zero. On success it raises the video's count and patches the sheet according to item.
     * chatStatus is checked again because the reply dialogs in the sheet call this method
     * directly.
     */
    fun sendCommend(item :Int) {
        if(Apps.userInfo.getInt("chatStatus")==1){
            val tipsDanDialog = TipsDanDialog(this@FindDetailVideoAct, object : TipsDanDialog.OnClick {
                override fun click(view: View?) {
                }
            })
            tipsDanDialog.show()
            tipsDanDialog.setTipsTitle("提示")
            tipsDanDialog.setTips("你的账号被举报违规，无法进行当前操作")
            tipsDanDialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
        }else{
            userCommentFromType = 1
            val map = HashMap<String, Any>()
            map["comment"] = comment
            if (commentId!=0){
                map["commentId"] = commentId

            }
            if (replyId!=0){
                map["replyId"] = replyId
            }
            map["userCommentFromId"] = userCommentFromId


            map["userCommentFromType"] = userCommentFromType
            onPostRequest2JsonAction(HttpUrls.SEND_COMMENT_URL, map, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {



                        showToast("评论成功")
                        // commentNum holds the count read when the comment button was clicked, so
                        // the item gets that count plus the comments sent since.
                        commentNum++
                        (adapter!!.data[position] as JSONObject).put("commentNum", commentNum)
                        adapter!!.notifyItemChanged(position, "notify")
                        val jsonObject=resObj.getJSONObject("data")
                        // Item 0 is a new top-level comment written from the open sheet, so it is
                        // built locally and inserted at the top.
                        if(item==0){
                            // The new id joins the exclusion list so the next page does not return
                            // it again. Example: "15" becomes "15,20" after posting comment 20.
                            if (notInIds==""){
                                notInIds=jsonObject.getString("id")
                            }else{
                                notInIds += ","+jsonObject.getString("id")
                            }

                            var listReplyFirst = ArrayList<JSONObject>()
                            var obejctReplyFirst = JSONObject()
                            obejctReplyFirst.put("id", jsonObject.getInt("id"))
                            obejctReplyFirst.put("head_icon", Apps.userInfo.getString("avatar"))
                            obejctReplyFirst.put("uid", userUid!!.toInt())
                            obejctReplyFirst.put("nickName",Apps.userInfo.getString("nickName"))
                            obejctReplyFirst.put("type", Apps.userInfo.getString("identity"))
                            obejctReplyFirst.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                            obejctReplyFirst.put("content",  jsonObject.getString("comment"))
                            if(Apps.userInfo.getString("loginCity")!="null"){
                                obejctReplyFirst.put("time", "刚刚" + "  " + Apps.userInfo.getString("loginCity"))
                            }else{
                                obejctReplyFirst.put("time", "刚刚" )
                            }
                            obejctReplyFirst.put("likeNum", 0)
                            obejctReplyFirst.put("commentNum",0)
                            obejctReplyFirst.put("replyNickName", "")
                            obejctReplyFirst.put("isZhan", 0)
                            obejctReplyFirst.put("pageNumReply", 0)
                            obejctReplyFirst.put("isLike", 0)
                            // userId 1 is the same flag setComment(data) gives to items written by
                            // the current user.
                            obejctReplyFirst.put(
                                "userId",
                                1
                            )
                            obejctReplyFirst.put(
                                "addReplyList",
                                "[]"
                            )
                            obejctReplyFirst.put(
                                "replyList","[]"
                            )
                            listReplyFirst.add(obejctReplyFirst)

                            // The sheet's adapter must already exist here, because this branch
                            // only runs for comments sent from the sheet.
                            mAdapter!!.addItem(0,obejctReplyFirst)
                            mAdapter!!.notifyDataSetChanged()
                            recyclerComment!!.scrollToPosition(0)
                            scroll!!.scrollTo(0,0)
                            recyclerComment!!.visibility = View.VISIBLE
                            base_empty_layout!!.visibility = View.GONE
                            tv_video_comment!!.setText("共 "+commentNum+" 条评论")
                        }else{

                            // Runs for every item other than 0, and touches the comment at
                            // positionChild only when the sheet's adapter exists.
                            var listReply = ArrayList<JSONObject>()
                            var obejctReply = JSONObject()
                            obejctReply.put("replyNickName", replyNickName)
                            obejctReply.put("id", jsonObject.getInt("id"))
                            obejctReply.put("head_icon", Apps.userInfo.getString("avatar"))
                            obejctReply.put("uid", userUid!!.toInt())
                            obejctReply.put("nickName",Apps.userInfo.getString("nickName"))
                            obejctReply.put("type", Apps.userInfo.getString("identity"))
                            obejctReply.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                            obejctReply.put("content",  jsonObject.getString("comment"))
                            if(Apps.userInfo.getString("loginCity")!="null"){
                                obejctReply.put("time", "刚刚" + "  " + Apps.userInfo.getString("loginCity"))
                            }else{
                                obejctReply.put("time", "刚刚" )
                            }
                            obejctReply.put("likeNum", 0)
                            obejctReply.put("isLike", 0)
                            obejctReply.put(
                                "userId",
                                1
                            )
                            listReply.add(obejctReply)
                            if (mAdapter != null) {
                                // The parent's reply count goes up by one. replayPosition records
                                // the index that was replied to (-1 for the parent itself), and
                                // addReplyList holds just the new reply as JSON text.
                                val commendNum = (mAdapter!!.data[positionChild] as JSONObject).getInt("commentNum")+1
                                (mAdapter!!.data[positionChild] as JSONObject).put("commentNum", commendNum)
                                (mAdapter!!.data[positionChild] as JSONObject).put(
                                    "replayPosition",
                                    replay
                                );
                                (mAdapter!!.data[positionChild] as JSONObject).put(
                                    "addReplyList",
                                    listReply.toString()
                                );
                                mAdapter!!.notifyItemChanged(positionChild)
                                tv_video_comment!!.setText("共 "+commentNum+" 条评论")
                            }
                        }

                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }
            })
        }
    }

    /**
     * Toggles following userIds and, on a 200 response, flips the item's isInterest based on the
     * value captured at click time.
     */
    fun setFollow() {
        val map = HashMap<String, Any>()
        map["userId"] = userIds
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if (isInterest == 0) {
                        (adapter!!.data[position] as JSONObject).put("isInterest", 1)
                    } else {
                        (adapter!!.data[position] as JSONObject).put("isInterest", 0)
                    }
                    adapter!!.notifyItemChanged(position, "notify")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Toggles the favourite for favoriteFromId. On a 200 response it updates the local counters,
     * writes them to the item at position, and tells only the collection list through a type 12
     * broadcast.
     */
    private fun sendCollection() {
        val map = HashMap<String, Any>()
        map["favoriteFromId"] = favoriteFromId 
        map["favoriteFromType"] = favoriteFromType 
        onPostRequest2JsonAction(HttpUrls.SET_COLLECTION_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if (isFavorites == 0) {
                        isFavorites = 1
                        favoriteNum++
                    } else {
                        isFavorites = 0
                        favoriteNum--
                    }
                    (adapter!!.data[position] as JSONObject).put("isFavorites", isFavorites)
                    (adapter!!.data[position] as JSONObject).put("favoriteNum", favoriteNum)

                    var intent = Intent("refreshCollectionDynamicListView")
                    intent.putExtra("id", findId)
                    intent.putExtra("type", 12)
                    intent.putExtra("isFavorites", isFavorites)
                    sendBroadcast(intent);

                    adapter!!.notifyItemChanged(position, "notify")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Records the current item's id and visibility for sharing, stops every player, and starts
     * this page's player 100 ms later on the main thread. If no view is attached at position by
     * then, the !! throws.
     */
    fun startVideo() {
        shareFromId =(adapter!!.data[position] as JSONObject).getInt("id")
        dynamicVisibility = (adapter!!.data[position] as JSONObject).getInt("dynamicVisibility")
        GSYVideoManager.releaseAllVideos()
        Handler(Looper.getMainLooper()).postDelayed({
            val itemView = recyViewLayoutManager.findViewByPosition(position)!!
            videoView = itemView.findViewById(R.id.gsyVideo)
            // Looping keeps the current video repeating until the page changes or the activity
            // pauses.
            videoView.isLooping = true
            videoView.startPlayLogic()
            videoView.requestFocus()
        }, 100)
    }

    /**
     * Opens the profile of uid, storing it in Apps.uid and in the intent, and clears isBack first.
     */
    fun jumpUserHome(uid: Int) {
        isBack = false;
        Apps.uid = uid
        val intent = Intent(this@FindDetailVideoAct, UserHomeAct::class.java)
        intent.putExtra("uid", uid)
        startActivity(intent)
    }

    /**
     * Shares to WeChat using the title, summary, image and link filled in by the share click. An
     * empty title or summary falls back to a default text. Example: a post with no title is shared
     * under the default title while its description is kept.
     */
    fun showWeixin() {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = title
            shareContent.content = content
            if (title == "") {
                shareContent.title = "我发布了一条动态"
            }

            if (content == "") {
                shareContent.content = "快来为我点赞吧！"
            }
            shareContent.picUrl = imageUrl
            shareContent.url = help_url
            shareContent.type = 1
            // showPyq makes the same call with 2 as the last argument; the two methods differ in
            // nothing else.
            Share.share1(this@FindDetailVideoAct, shareContent, 1)
            // The share is recorded on the server right after launching the share, whether or not
            // the user completes it.
            sendShare()
        } else {
            showToast("请先安装微信")
        }
    }

    fun showPyq() {

        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = title
            shareContent.content = content
            if (title == "") {
                shareContent.title = "我发布了一条动态"
            }

            if (content == "") {
                shareContent.content = "快来为我点赞吧！"
            }
            shareContent.picUrl = imageUrl
            shareContent.url = help_url
            shareContent.type = 1
            Share.share1(this@FindDetailVideoAct, shareContent, 2)
            sendShare()
        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * Shares to QQ with the same text defaults as WeChat. An empty imageUrl is replaced by
     * Apps.share_img, and the replacement stays in the field for later shares.
     */
    fun showQQ() {
        Tencent.setIsPermissionGranted(true)

        if (isQQAvilible()) {
            val params = Bundle()
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1)
            if (title == "") {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, "我发布了一条动态")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
            }
            if (content == "") {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "快来为我点赞吧！")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content)
            }
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url)
            if (imageUrl == "") {
                imageUrl = Apps.share_img
            }
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务")
            // The only difference from showZone is this extra flag: ITEM_HIDE here, AUTO_OPEN
            // there.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            mTencent!!.shareToQQ(this@FindDetailVideoAct, params, BaseUIListener(this@FindDetailVideoAct))
            sendShare()
        } else {
            showToast("请先安装QQ")
        }
    }

    fun showZone() {
        Tencent.setIsPermissionGranted(true)

        if (isQQAvilible()) {
            val params = Bundle()
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1)
            if (title == "") {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, "我发布了一条动态")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
            }
            if (content == "") {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "快来为我点赞吧！")
            } else {
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content)
            }
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url)
            if (imageUrl == "") {
                imageUrl = Apps.share_img
            }
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务")
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
            mTencent!!.shareToQQ(this@FindDetailVideoAct, params, BaseUIListener(this@FindDetailVideoAct))
            sendShare()
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * Records a share of shareFromId with shareFromType. All callbacks are empty, so the result is
     * ignored.
     */
    private fun sendShare() {
        val map = HashMap<String, Any>()
        map["shareFromType"] = shareFromType
        map["shareFromId"] = shareFromId
        onPostRequest2JsonAction(HttpUrls.USER_SHARE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Opens the share dialog for the fields filled by the share click. Besides the share targets,
     * it handles the friend list, reporting, the visibility toggle and deletion, with a login
     * check before each account action.
     */
    fun showShare() {
        val shareDialog = GoodsShareDialog(getContexts(), object : GoodsShareDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.ll_share_friends) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return
                    }

                    isBack = false
                    val bundle = Bundle()
                    bundle.putString("nickName", userName)
                    bundle.putString("headIcon", headIcon)
                    bundle.putString("dynamicIcon", "")
                    bundle.putString("dynamicTitle", title)
                    // The friend list receives the video path without the Apps.imgIP prefix added
                    // when the item was mapped.
                    bundle.putString("dynamicVideo",dynamicVideo.replace(Apps.imgIP, ""))
                    bundle.putInt("type", 2)
                    bundle.putInt("dynamicId", findId)
                    onIntent(ShareListAct::class.java, bundle)
                } else if (view.id == R.id.ll_share_wx) {
                    Log.e("eeee", "click: 分享到微信")
                    showWeixin()
                } else if (view.id == R.id.ll_share_pyq) {
                    showPyq()
                } else if (view.id == R.id.ll_share_qq) {
                    showQQ()
                } else if (view.id == R.id.ll_share_zone) {
                    showZone()
                } else if (view.id == R.id.ll_share_report) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return
                    }
                     // isReport becomes 1 only when the report screen returns result code 7777, so
                     // at most one report per screen instance gets through.
                     if (isReport == 1) {
                        showToast("已举报")
                        return
                    }
                    isBack = false
                    val bundle = Bundle()
                    bundle.putInt("id", findId)
                    onIntentForResult(ReportAct::class.java, bundle, 7777)
                }  else if (view.id == R.id.ll_dynamic_simi) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return
                    }
                    // The local flag is flipped before the request, and postVisible sends the
                    // flipped value.
                    if (dynamicVisibility == 0) {
                        dynamicVisibility = 1
                    } else {
                        dynamicVisibility = 0
                    }
                    postVisible()
                } else if (view.id == R.id.ll_dynamic_delete) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return
                    }
                    val tipsDialog = TipsDialog(this@FindDetailVideoAct, object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            if (view!!.id == R.id.tv_confirm) {
                                postDelete()
                            }
                        }
                    })
                    tipsDialog.show()
                    tipsDialog.setTipsTitle("提示")
                    tipsDialog.setTips("你确定要删除该动态吗？")
                    tipsDialog.setConfirmText("确定", Color.parseColor("#d12820"))
                }
            }
        })
        shareDialog.show()
        // The dialog's info is set after show().
        shareDialog.setInfo(isSelf,
            dynamicVisibility,
            imageUrl,
            title,
            userName,
            headIcon,
            findId,
            dynamicVideo.replace(Apps.imgIP, "")
        )
        shareDialog.setToken(token)
    }

    /**
     * Deletes the post shareFromId (set by the share click and by startVideo). On success it tells
     * the five list screens with type 1 and closes this screen.
     */
    fun postDelete() {
        val map = HashMap<String, Any>()
        map["dynamicId"] = shareFromId 
        onPostRequest2JsonAction(HttpUrls.DELETE_DYNAMIC_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {

                    showToast("删除成功")
                    var intent = Intent("refreshDynamicListView")
                    intent.putExtra("id", shareFromId)
                    intent.putExtra("type", 1)
                    sendBroadcast(intent);

                    var intent1 = Intent("refreshCollectionDynamicListView")
                    intent1.putExtra("id", shareFromId)
                    intent1.putExtra("type", 1)
                    sendBroadcast(intent1);

                    var intent2 = Intent("refreshFollowDynamicListView")
                    intent2.putExtra("id", shareFromId)
                    intent2.putExtra("type", 1)
                    sendBroadcast(intent2);

                    val i = Intent("refreshDynamicUser")
                    i.putExtra("id", shareFromId)
                    i.putExtra("type", 1)
                    sendBroadcast(i)

                    val intent4 = Intent("refreshUserDynamicListView")
                    intent4.putExtra("type", 1)
                    intent4.putExtra("id", shareFromId)
                    sendBroadcast(intent4)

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
     * Sends the new visibility for shareFromId. On success it stores the value on the item at
     * position and broadcasts type 55 to the user page only.
     */
    private fun postVisible() {
        val map = HashMap<String, Any>()
        map["dynamicVisibility"] = dynamicVisibility 
        map["id"] = shareFromId 
        onPostRequest2JsonAction(HttpUrls.SET_VISIBLE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    (adapter!!.data[position] as JSONObject).put("dynamicVisibility", dynamicVisibility)
                    showToast("设置成功")
                    var intent = Intent("refreshDynamicUser")
                    intent.putExtra("id", findId)
                    intent.putExtra("type", 55)
                    intent.putExtra("dynamicVisibility", dynamicVisibility)

                    sendBroadcast(intent);
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Builds a new comment bottom sheet whose content comes from findCommentView, then scales the
     * video to fit above the sheet as the sheet moves.
     */
    fun showComment() {
        // One-slot holder so the behavior callback can reach the content view that the view
        // listener captures.
        val views = arrayOfNulls<View>(1)
            mBottomCommentSheetDialog = CommentBottomSheetDialog()
            mBottomCommentSheetDialog.setFragmentManager(supportFragmentManager)
                .setLayoutRes(R.layout.dialog_video_comment)
                .setCancelOutside(true)
                .setViewListener { contentView ->
                    views[0] = findCommentView(contentView)
                }
                .show();
        mBottomCommentSheetDialog.setBehaviorChanged(object : BaseBottomSheetDialog.IBehaviorChanged {
            override fun changedState(bottomSheet: View?, state: Int) {
                val screenWidth = screenWidth.toFloat()
                val screenHeight = screenHeight.toFloat()
                when (state) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        val finalViews = views
                        val finalScreenWidth = screenWidth
                        val finalScreenHeight = screenHeight

                        // Shrink the video to the space left above the expanded sheet
                        views[0]!!.post {
                            // Example: on a 2400 px tall screen the sheet is 1600 px (2400/1.5),
                            // so 800 px remain and the video scales to 800/2400 ≈ 0.33, pinned at
                            // the top centre.
                            val height = finalViews[0]!!.height
                            var Y = finalScreenHeight - height.toFloat()
                            val scale = Y / finalScreenHeight
                            videoView.setScaleX(scale)
                            videoView.setScaleY(scale)
                            videoView.pivotX = finalScreenWidth / 2
                            videoView.pivotY = 0f
                        }
                    }
                    // Collapsing restores full size and resets both pivots.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        videoView.scaleX = 1f
                        videoView.scaleY = 1f
                        videoView.pivotX = 0f
                        videoView.pivotY = 0f
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    }
                }
            }

            // While the sheet slides, the scale follows the sheet's current top edge through
            // startAnimator.
            override fun changedOffset(bottomSheet: View?, slideOffset: Float) {
                startAnimator(bottomSheet!!)
            }
        })
    }

    /**
     * getRealSize gives the full display size, including any system bar areas.
     */
    val screenWidth: Int
        get() {
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            val point = Point()
            wm.defaultDisplay.getRealSize(point)
            return point.x
        }

    val screenHeight: Int
        get() {
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            val point = Point()
            wm.defaultDisplay.getRealSize(point)
            return point.y
        }

    /**
     * Scales the video to the fraction of the screen above the sheet's top. Example: a sheet top
     * at y 1200 on a 2400 px screen gives a scale of 0.5, pivoted at the horizontal centre and
     * top.
     */
    private fun startAnimator(parent: View) {
        val screenWidth = screenWidth.toFloat()
        val screenHeight = screenHeight.toFloat()

        val height = parent.y
        var Y = height
        val scale = Y / screenHeight
        videoView.setScaleX(scale)
        videoView.setScaleY(scale)
        videoView.pivotX = screenWidth / 2
        videoView.pivotY = 0f
    }

    /**
     * Sets up the sheet's views, comment adapter, paging and all comment handlers, then loads page
     * 1 for the video at position. It returns the layout whose height showComment measures.
     */
    fun findCommentView(contentView: View): View {


        val dialog_comments_layout = contentView.findViewById(R.id.dialog_comments_layout) as RelativeLayout
        // The sheet is fixed at two thirds of the screen height, for example 1600 px on a 2400 px
        // screen.
        dialog_comments_layout.setLayoutParams(RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight / 1.5).toInt()))
        dialog_comments_layout.setBackgroundResource(R.drawable.base_radius_fill_white_top_20)

        // item 0 makes a successful send insert the new comment at the top of this sheet.
        contentView.findViewById<TextView>(R.id.tv_hint).setOnClickListener(View.OnClickListener { v -> setComment(0) })
        recyclerComment = contentView.findViewById(R.id.recycler_comment)
        tv_no_data = contentView.findViewById(R.id.tv_no_data)
        refreshLayout = contentView.findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout
        base_empty_layout = contentView.findViewById(R.id.base_empty_layout)
        scroll = contentView.findViewById(R.id.scroll)
        tv_video_comment = contentView.findViewById(R.id.tv_video_comment)

        contentView.findViewById<ImageView>(R.id.iv_top_back).setOnClickListener(View.OnClickListener {

            mBottomCommentSheetDialog.dismiss()
            videoView.scaleX = 1f
            videoView.scaleY = 1f
            videoView.setPivotX(0f)
            videoView.setPivotY(0f)

        })
        // Pull-to-refresh restarts at page 1; load-more adds 1 to the same pageNum before
        // requesting.
        refreshLayout!!.setOnRefreshListener {
            pageNum = 1
            loadCommentAction()
        }
        refreshLayout!!.setOnLoadMoreListener {
            pageNum++
            loadCommentAction()
        }
        recyclerComment!!.setLayoutManager(LinearLayoutManager(this@FindDetailVideoAct))
        mAdapter = AllCommentAdapter(recyclerComment!!)

        recyclerComment!!.setAdapter(mAdapter)
        // Handles taps on a top-level comment. positionChild is set first so the like, reply and
        // "more" results land on this comment.
        mAdapter!!.setOnItemChildClickListener { group, view, positions ->
            val data: JSONObject = mAdapter!!.data[positions] as JSONObject
            positionChild = positions
            if (view.id == R.id.ll_all) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                val sendCommentDialog = SendCommentDialog(this@FindDetailVideoAct, object : SendCommentDialog.OnClick {
                    override fun click(view: View?, content: String) {
                        if (view!!.id == R.id.tv_send) {
                            comment = content
                            // A reply to the comment itself: replyId stays 0 and replay is -1, and
                            // sendCommend(1) attaches the new reply to this comment.
                            commentId = data.getInt("id")
                            replyId = 0
                            replyNickName = ""
                            replay = -1
                            sendCommend(1)
                        }
                    }
                })
                sendCommentDialog.show()
                sendCommentDialog.setHint("回复" + data.getString("nickName") + ":")
            } else if (view.id == R.id.iv_head) {
                jumpUserHome(data.getInt("uid"))
            } else if (view.id == R.id.tv_more_comment) {
                // Loads further replies under this comment, leaving out the ones already in its
                // replyList.
                parentIdReply = data.getInt("id")
                var listReply = ArrayList<JSONObject>()

                val replyList = JSONArray(data.getString("replyList"))
                val length = replyList.length()
                if (length > 0) {
                    var i = 0
                    do {
                        listReply.add(replyList.getJSONObject(i))
                        i++
                    } while (i < length)
                }
                // Replies already shown are excluded from the next page
                replyNotInIds=""
                // replyNotInIds becomes a comma-separated id list. Example: replies 3 and 7 give "3,7".
                for (i in 0..listReply.size - 1) {
                    if (replyNotInIds==""){
                        replyNotInIds=listReply.get(i).getInt("id").toString()
                    }else{
                        replyNotInIds += ","+listReply.get(i).getInt("id")
                    }
                }
                // The incremented counter is stored on the comment, but getMoreApply always asks
                // for page 1 and relies on the exclusion list.
                pageNumReply=mAdapter!!.data[positions].getInt("pageNumReply")+1
                mAdapter!!.data[positions].put("pageNumReply",pageNumReply)
                getMoreApply()
            } else if (view.id == R.id.ll_comment_like) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return@setOnItemChildClickListener
                }
                // Type 4 sends setLikeDynamic down the comment branch, which toggles the comment
                // at positionChild.
                likeFromId = data.getInt("id")
                likeFromType = 4
                setLikeDynamic()
            }
        }
        // Handle click events of single or multiple child controls
        mAdapter!!.setChildclickListener(object : AllCommentAdapter.IChildClickListener {
            override fun onChildListener(childView: View, parent: Int, child: Int) {
                // replyList is read as text and parsed again, so childReply is a new copy of the
                // reply.
                val data: JSONObject = mAdapter!!.data[parent] as JSONObject
                var listReply = ArrayList<JSONObject>()

                val replyList = JSONArray(data.getString("replyList"))
                val length = replyList.length()
                if (length > 0) {
                    var i = 0
                    do {
                        listReply.add(replyList.getJSONObject(i))
                        i++
                    } while (i < length)
                }
                val childReply = listReply[child]
                positionChild = parent
                if (childView.id == R.id.ll_all) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java, null)
                        return
                    }
                    val sendCommentDialog = SendCommentDialog(this@FindDetailVideoAct, object : SendCommentDialog.OnClick {
                        override fun click(view: View?, content: String) {
                            if (view!!.id == R.id.tv_send) {
                                comment = content
                                // commentId is the parent comment and replyId the reply being
                                // answered; replay stores the reply's index for the added-reply
                                // display.
                                commentId = data.getInt("id")
                                replyId = childReply.getInt("id")
                                replyNickName = childReply.getString("nickName")
                                replay = child
                                sendCommend(1)
                            }
                        }
                    })
                    sendCommentDialog.show()
                    sendCommentDialog.setHint("回复@" + childReply.getString("nickName") + ":")

                } else if (childView.id == R.id.iv_head) {
                    jumpUserHome(childReply.getInt("uid"))
                } else if (childView.id == R.id.ll_like) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java, null)
                        return
                    }
                    // Reply likes post straight to the like endpoint and patch the reply here
                    // instead of using setLikeDynamic.
                    likeFromType = 4
                    val map = HashMap<String, Any>()
                    map["likeFromId"] = childReply.getInt("id")
                    map["likeFromType"] = likeFromType
                    OkGo.post<String>(HttpUrls.SET_LIKE_URL)
                        .tag(this)
                        .upJson(Gson().toJson(map))
                        .headers("Authorization", token)
                        .execute(object : StringCallback() {
                            override fun onError(response: Response<String>) {
                                super.onError(response)
                                showToast("网络连接失败！")
                            }

                            override fun onFinish() {}
                            override fun onSuccess(response: Response<String>) {
                                val obObject = JSONObject(response.body())
                                val code = obObject.optInt("code")
                                if (code == 200) {
                                    // Example: isLike 1 with likeNum 5 becomes 0 and 4.
                                    if (childReply.getInt("isLike") == 1) {
                                        childReply.put("isLike", 0)
                                        childReply.put("likeNum", childReply.getInt("likeNum") - 1)
                                    } else {
                                        childReply.put("isLike", 1)
                                        childReply.put("likeNum", childReply.getInt("likeNum") + 1)
                                    }
                                    // The edited copy must be written back into replyList,
                                    // otherwise the parent item would keep the old like state.
                                    listReply[child] = childReply
                                    mAdapter!!.data[parent].put("replyList",JSONArray(listReply.toString()))

                                    mAdapter!!.notifyItemChanged(parent)
                                } else {
                                    showToast(obObject.optString("msg"))
                                }
                            }
                        })
                }
            }
        })



        // Only the author of a top-level comment (uid equals userUid) gets the delete dialog.
        // Returning true consumes the long press.
        mAdapter!!.setOnItemChildLongClickListener { group, v, position ->
            val data = mAdapter!!.data[position] as JSONObject
            if (v.id == R.id.ll_all && data.getInt("uid") == userUid!!.toInt()) {

                val dialog = DeleteDialog(this@FindDetailVideoAct, object : DeleteDialog.OnClick {
                    override fun click(view: View?) {
                        positionChild = position
                        commentId = data.getInt("id")
                        deleteCommend(0)
                    }
                })
                dialog.show()
            }
            true
        }

        // Long press on a reply offers deletion only to its author. childPosition records which
        // entry deleteCommend(1) removes.
        mAdapter!!.setChildLongClickListener(object : AllCommentAdapter.IChildLongClickListener{
            override fun onChildLongListener( childView:  View,parent:Int, child:Int) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return
                }
                val data: JSONObject = mAdapter!!.data[parent] as JSONObject
                var listReply = ArrayList<JSONObject>()

                val replyList = JSONArray(data.getString("replyList"))
                val length = replyList.length()
                if (length > 0) {
                    var i = 0
                    do {
                        listReply.add(replyList.getJSONObject(i))
                        i++
                    } while (i < length)
                }
                val childReply = listReply[child]
                positionChild = parent
                childPosition = child
                if (childView.id == R.id.ll_all && childReply.getInt("uid") == userUid!!.toInt()) {
                    val dialog = DeleteDialog(this@FindDetailVideoAct, object : DeleteDialog.OnClick {
                        override fun click(view: View?) {
                            commentId = childReply.getInt("id")
                            deleteCommend(1)
                        }
                    })
                    dialog.show()
                }

            }

        })






        // Comments are loaded for the video currently at position, starting from page 1.
        val data = adapter!!.data[position] as JSONObject
        userCommentFromId = data.getInt("id")
        pageNum=1
        loadCommentAction()
        return dialog_comments_layout
    }
    /**
     * Comma-separated ids of the replies already shown under the comment being expanded; built in
     * the "more" handler and sent by getMoreApply.
     */
    private var replyNotInIds = ""
    /**
     * Fetches up to 5 more replies under parentIdReply. On success it replaces the comment's
     * addReplyList with them and marks it expanded. Codes 201 and 501 show the server's msg, and
     * 500 shows a server-error toast.
     */
    fun getMoreApply() {
        val params = HttpParams()
        if (replyNotInIds!=""){
            params.put("notInIds",replyNotInIds);
        }
        params.put("parentId",parentIdReply)
        params.put("pageSize",5)
        params.put("pageNum",1)
        params.put("userCommentFromId",userCommentFromId
        )
        params.put("userCommentFromType",userCommentFromType
        )
        OkGo.get<String>(HttpUrls.DYNAMIC_COMMENT_LIST_URL)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    hideLoadings()
                }

                override fun onSuccess(response: Response<String>) {
                    val obObject = JSONObject(response.body())
                    val code = obObject.optInt("code")
                    val msg = obObject.optString("msg")
                    if (code == 201) {
                        showToast(msg)
                        return
                    } else if (code == 501) {
                        showToast(msg)
                        return
                    } else if (code == 500) {
                        showToast("服务器异常")
                        return
                    }
                    // Codes not handled above are parsed as a success. data!! throws when the body
                    // has no data object.
                    val data = obObject.optJSONObject("data")
                    val jsonArray = data!!.getJSONArray("records")
                    var listReply = ArrayList<JSONObject>()

                    val length = jsonArray.length()
                    if (length > 0) {
                        var i = 0
                        do {
                            val obejct = JSONObject()
                            obejct.put("id", jsonArray.getJSONObject(i).getInt("id"))
                            obejct.put("head_icon", jsonArray.getJSONObject(i).getString("avatar"))
                            obejct.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
                            obejct.put("nickName", jsonArray.getJSONObject(i).getString("nickName"))
                            obejct.put("type", jsonArray.getJSONObject(i).getString("identity"))
                            obejct.put("content", jsonArray.getJSONObject(i).getString("comment"))
                            obejct.put("xunzhang", jsonArray.getJSONObject(i).getString("levelLogoImg"))
                            if (jsonArray.getJSONObject(i).getString("city") != "null") {
                                obejct.put("time", getTime(jsonArray.getJSONObject(i).getString("createDt")) + "  " + jsonArray.getJSONObject(i).getString("city"))
                            } else {
                                obejct.put("time", getTime(jsonArray.getJSONObject(i).getString("createDt")) +" "  )
                            }
                            obejct.put("likeNum", jsonArray.getJSONObject(i).getInt("likesNum"))
                            obejct.put("replyNickName", jsonArray.getJSONObject(i).getString("replyNickName"))
                            obejct.put("isLike", jsonArray.getJSONObject(i).getInt("isLikes"))
                            if (jsonArray.getJSONObject(i).getInt("userId")==userUid!!.toInt()){
                                obejct.put("userId", 1)
                            }else{
                                obejct.put("userId", 0)
                            }
                            listReply.add(obejct)
                            i++
                        } while (i < length)
                    }

                    // isZhan 1 marks the comment as expanded. replayPosition -2 tells it apart
                    // from the -1 or index set after posting a reply.
                    mAdapter!!.data[positionChild].put("isZhan",1)
                    mAdapter!!.data[positionChild].put("replayPosition",-2);
                    mAdapter!!.data[positionChild].put("addReplyList",listReply);
                    mAdapter!!.notifyItemChanged(positionChild)
                }
        })
    }
    /**
     * Turns one page of comment records into adapter items. Page 1 replaces the list, with the
     * embedded comment from userCommentList first when it is not "null"; later pages are appended.
     */
    fun setComment(data: JSONObject) {
        refreshLayout!!.finishLoadMore()
        refreshLayout!!.resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        // The page size is 10, so a short page ends paging. Example: 7 records disable further
        // load-more.
        if (jsonArray.length() < 10) refreshLayout!!.finishLoadMoreWithNoMoreData()
        tv_video_comment!!.setText("共 "+commentNum+" 条评论")
        refreshLayout!!.finishRefresh()
        list = java.util.ArrayList<JSONObject>()
        // The embedded comment is built on every page but kept only when pageNum is 1.
        if (userCommentList!="null"){
            val jsonArray=JSONArray(userCommentList)
            val jsonObject=jsonArray.getJSONObject(0)
            val obejct = JSONObject()
            obejct.put("id", jsonObject.getInt("id"))
            obejct.put("head_icon", jsonObject.getString("avatar"))
            obejct.put("uid", jsonObject.getInt("userId"))
            obejct.put("nickName", jsonObject.getString("nickName"))
            obejct.put("type", jsonObject.getString("identity"))
            obejct.put("content", jsonObject.getString("comment"))
            if (jsonObject.getString("city") != "null") {
                obejct.put("time", getTime(jsonObject.getString("createDt")) + "  " + jsonObject.getString("city"))
            } else {
                obejct.put("time", getTime(jsonObject.getString("createDt"))+"" )
            }
            obejct.put("likeNum", jsonObject.getInt("likesNum"))
            obejct.put("commentNum", jsonObject.getInt("commentNum"))
            obejct.put("isZhan", 0)
            obejct.put("replyNickName", "")
            obejct.put("pageNumReply", 0)
            obejct.put("xunzhang", jsonObject.getString("levelLogoImg"))
            obejct.put("isLike", jsonObject.getInt("isLikes"))
            if (jsonObject.getInt("userId") == userUid!!.toInt()) {
                obejct.put("userId", 1)
            } else {
                obejct.put("userId", 0)
            }

            var listReply = ArrayList<JSONObject>()

            if (jsonObject.getString("replyList")!="null"){
                val replyList= jsonObject.getJSONArray("replyList")
                val lengthReply = replyList.length()
                if (lengthReply > 0) {
                    var j = 0
                    do {
                        val obejctReply = JSONObject()
                        obejctReply.put("id", replyList.getJSONObject(j).getInt("id"))
                        obejctReply.put("head_icon", replyList.getJSONObject(j).getString("avatar"))
                        obejctReply.put("uid", replyList.getJSONObject(j).getInt("userId"))
                        obejctReply.put("nickName", replyList.getJSONObject(j).getString("nickName"))
                        obejctReply.put(
                            "replyNickName",
                            replyList.getJSONObject(j).getString("replyNickName")
                        )
                        obejctReply.put("type", replyList.getJSONObject(j).getString("identity"))
                        obejctReply.put("content", replyList.getJSONObject(j).getString("comment"))
                        obejctReply.put("xunzhang", replyList.getJSONObject(j).getString("levelLogoImg"))
                        if (replyList.getJSONObject(j).getString("city") != "null") {
                            obejctReply.put(
                                "time",
                                getTime(replyList.getJSONObject(j).getString("createDt")) + "  " + replyList.getJSONObject(j).getString("city")
                            )
                        } else {
                            obejctReply.put(
                                "time",
                                getTime(replyList.getJSONObject(j).getString("createDt"))
                            )
                        }
                        obejctReply.put("likeNum", replyList.getJSONObject(j).getInt("likesNum"))
                        obejctReply.put("isLike", replyList.getJSONObject(j).getInt("isLikes"))
                        // The 0/1 "userId" flag on replies is taken from the reply's own author.
                        if (replyList.getJSONObject(j).getInt("userId") == userUid!!.toInt()) {
                            obejctReply.put("userId", 1)
                        }else{
                            obejctReply.put("userId",  0)
                        }
                        listReply.add(obejctReply)
                        j++
                    } while (j < lengthReply)
                }
            }
            obejct.put("addReplyList","[]")
            obejct.put("replyList", listReply)
            // Keeps the embedded comment from being added again on later pages.
            if (pageNum==1){
                list.add(obejct)

            }
        }
        val length = jsonArray.length()
        if (length > 0) {
            var i = 0
            do {
                val jsonObejct = JSONObject()
                jsonObejct.put("id", jsonArray.getJSONObject(i).getInt("id"))
                jsonObejct.put("head_icon", jsonArray.getJSONObject(i).getString("avatar"))
                jsonObejct.put("uid", jsonArray.getJSONObject(i).getInt("userId"))
                jsonObejct.put("nickName", jsonArray.getJSONObject(i).getString("nickName"))
                jsonObejct.put("type", jsonArray.getJSONObject(i).getString("identity"))
                jsonObejct.put("content", jsonArray.getJSONObject(i).getString("comment"))
                if (jsonArray.getJSONObject(i).getString("city") != "null") {
                    jsonObejct.put("time", getTime(jsonArray.getJSONObject(i).getString("createDt")) + "  " + jsonArray.getJSONObject(i).getString("city"))
                } else {
                    jsonObejct.put("time", getTime(jsonArray.getJSONObject(i).getString("createDt"))+"" )
                }
                jsonObejct.put("likeNum", jsonArray.getJSONObject(i).getInt("likesNum"))
                jsonObejct.put("commentNum", jsonArray.getJSONObject(i).getInt("commentNum"))
                jsonObejct.put("isZhan", 0)
                jsonObejct.put("replyNickName", "")
                jsonObejct.put("pageNumReply", 0)
                jsonObejct.put("xunzhang", jsonArray.getJSONObject(i).getString("levelLogoImg"))
                jsonObejct.put("isLike", jsonArray.getJSONObject(i).getInt("isLikes"))
                if (jsonArray.getJSONObject(i).getInt("userId") == userUid!!.toInt()) {
                    jsonObejct.put("userId", 1)
                } else {
                    jsonObejct.put("userId", 0)
                }
                var listReply = ArrayList<JSONObject>()


                if (jsonArray.getJSONObject(i).getString("replyList")!="null"){
                    val replyList= jsonArray.getJSONObject(i).getJSONArray("replyList")
                    val lengthReply = replyList.length()
                    if (lengthReply > 0) {
                        var j = 0
                        do {
                            val obejctReply = JSONObject()
                            obejctReply.put("id", replyList.getJSONObject(j).getInt("id"))
                            obejctReply.put("head_icon", replyList.getJSONObject(j).getString("avatar"))
                            obejctReply.put("uid", replyList.getJSONObject(j).getInt("userId"))
                            obejctReply.put("nickName", replyList.getJSONObject(j).getString("nickName"))
                            obejctReply.put(
                                "replyNickName",
                                replyList.getJSONObject(j).getString("replyNickName")
                            )
                            obejctReply.put("type", replyList.getJSONObject(j).getString("identity"))
                            obejctReply.put("content", replyList.getJSONObject(j).getString("comment"))
                            obejctReply.put("xunzhang", replyList.getJSONObject(j).getString("levelLogoImg"))
                            if (replyList.getJSONObject(j).getString("city") != "null") {
                                obejctReply.put(
                                    "time",
                                    getTime(replyList.getJSONObject(j).getString("createDt")) + "  " + replyList.getJSONObject(j).getString("city")
                                )
                            } else {
                                obejctReply.put(
                                    "time",
                                    getTime(replyList.getJSONObject(j).getString("createDt"))
                                )
                            }
                            obejctReply.put("likeNum", replyList.getJSONObject(j).getInt("likesNum"))
                            obejctReply.put("isLike", replyList.getJSONObject(j).getInt("isLikes"))
                            if (replyList.getJSONObject(j).getInt("userId") == userUid!!.toInt()) {
                                obejctReply.put("userId", 1)
                            }else{
                                obejctReply.put("userId", 0)
                            }
                            listReply.add(obejctReply)
                            j++
                        } while (j < lengthReply)
                    }
                }

                jsonObejct.put("addReplyList","[]")
                jsonObejct.put("replyList", listReply)
                list.add(jsonObejct)
                i++
            } while (i < length)
        }
        if (pageNum == 1) {
            mAdapter!!.data = list
            // The empty view counts the embedded comment too, so it shows only when both the
            // embedded comment and the records are absent.
            if (list.size == 0) {
                recyclerComment!!.visibility = View.GONE
                tv_no_data!!.text = "暂无数据"
                base_empty_layout!!.visibility = View.VISIBLE
            } else {
                recyclerComment!!.visibility = View.VISIBLE
                base_empty_layout!!.visibility = View.GONE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }
    /**
     * Deletes commentId. Type 0 removes the top-level comment at positionChild; any other type
     * removes the reply at childPosition from that comment's replyList. Non-200 codes show the
     * server's msg.
     */
    fun deleteCommend(type : Int) {
        val map = HashMap<String, Any>()
        map["commentId"] = commentId 
        OkGo.post<String>(HttpUrls.DELETE_COMMENT_URL)
            .tag(this)
            .upJson(Gson().toJson(map))
            .headers("Authorization",token)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    val obObject = JSONObject(response.body())
                    if (obObject.optInt("code") == 200) {
                        if (type == 0) {
                            mAdapter!!.removeItem(positionChild)
                        } else {
                            val parentData = mAdapter!!.data[positionChild] as JSONObject
                            // The reply list is parsed from text, trimmed, and stored back before
                            // the row is redrawn.
                            val replyList = JSONArray(parentData.getString("replyList"))
                            replyList.remove(childPosition)
                            parentData.put("replyList", replyList)
                            mAdapter!!.notifyItemChanged(positionChild)
                        }
                    } else {
                        showToast(obObject.optString("msg"))
                    }
                }
            })
    }
    /**
     * Requests page pageNum (10 per page) of top-level comments for userCommentFromId, excluding
     * notInIds, and hands data to setComment(data). Non-200 responses are ignored.
     */
    private fun loadCommentAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        params.put("userCommentFromId",userCommentFromId)
        params.put("userCommentFromType",1)
        if (notInIds!=""){
            params.put("notInIds",notInIds);
        }


        onGetRequestAction(HttpUrls.DYNAMIC_COMMENT_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val dataObj: JSONObject = resObj.optJSONObject("data")
                    setComment(dataObj)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }
    /**
     * Id of the open browse record returned by startPageNum; empty when no record is open.
     */
    var pageID: String=""
    // Reports the start of browsing a dynamic; the returned id is used to close it in stopPageNum
    private fun startPageNum(){
        val params = HttpParams()
        params.put("pageNo",pageNo)
        params.put("pageId", pageIdDymainc)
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
     * Closes the open browse record, if any. pageID is cleared before the request, so repeated
     * calls close it only once.
     */
    private fun stopPageNum(){
        if(pageID!=""){
            val params = HttpParams()
            params.put("id",pageID)
            pageID=""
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



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The check uses resultCode, not requestCode, so the report screen must finish with result
        // 7777.
        if (resultCode == 7777) {
            isReport = 1
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused in the player manager.
        GSYVideoManager.onPause()

    }
    override fun onResume() {
        super.onResume()
        isBack = true
        if (adapter!=null){
            // Once the list exists, returning to the screen restarts the current page's video,
            // which onStop had released.
            startVideo()
        }

    }

    override fun onStop() {
        super.onStop()
        // All players are released when the screen is no longer visible; onResume starts the
        // current one again.
        GSYVideoManager.releaseAllVideos()
    }
}
