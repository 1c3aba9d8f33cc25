/*
 * Shows one dynamic, chosen by the "id" extra, with its HTML body in a WebView, its like, favorite
 * and comment counts, and a paged comment list with nested replies. Loading runs loadInfoAction →
 * setInfo → loadCommentAction → setComment, and notInIds keeps comments already on screen out of
 * later pages. Click handlers first set shared fields such as position, commentId, replyId, replay
 * and likeFromType, and only then call sendCommend, setLikeDynamic, deleteCommend or getMoreApply,
 * which read those fields. Sharing goes to WeChat and QQ through their SDKs, or as a poster image
 * captured from a dialog view.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebViewClient

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.adapter.AllCommentAdapter
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.StringUtils
import com.velvaro.yunshanwu.utils.dialog.DeleteDialog
import com.velvaro.yunshanwu.utils.dialog.DynamicPosterDialog
import com.velvaro.yunshanwu.utils.dialog.SendCommentDialog
import com.velvaro.yunshanwu.utils.dialog.SettingSizeDialog
import com.warkiz.widget.IndicatorSeekBar
import com.velvaro.yunshanwu.utils.dialog.ShareDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

import java.io.ByteArrayOutputStream
import java.net.URLDecoder

import kotlinx.android.synthetic.main.act_dynamic.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each comment row in the adapter is a JSONObject built here from server records; its "replyList",
 * "addReplyList", "replayPosition", "isZhan" and "pageNumReply" keys carry reply state between
 * this class and AllCommentAdapter.
 */
class DynamicDetailAct : ProAct() {
    override fun initView() {
        setTitle("动态详情")
        // On Android 13 and later, unless isHarmonyOs() is true, poster saving and QQ image
        // sharing check READ_MEDIA_IMAGES in place of the two storage permissions set in the field
        // initializer.
        if (!isHarmonyOs() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsGroups1 = arrayOf<String>(
                Manifest.permission.READ_MEDIA_IMAGES
            )
        }
        // A nonzero UsercommentId makes loadInfoAction ask for that comment, and setInfo then pins
        // it at the top of the list; a pull-to-refresh clears both values.
        isMai = getIsMai()
        UsercommentId = getUserCommentId()
        setRightImagViewDrawable(R.drawable.sandian_black)
            initRefreshLayout()
        initRecyclerView()
        // loadCommentAction and sendCommend read these two fields, so they must be set before
        // loadInfoAction starts the chain that ends in loadCommentAction.
        userCommentFromId = id
            userCommentFromType = 3
            loadInfoAction()
    }

    /**
     * Falls back to 0 when the extra is absent; in loadInfoAction a nonzero value adds the "bt=1"
     * query.
     */
    fun getIsMai(): Int {
        return intent.getIntExtra("isMai", 0)
    }

    var isMai = 0
    var UsercommentId = 0

    fun getUserCommentId(): Int {
        // Throws if the activity was started with no extras at all; an extras bundle without
        // "commentId" yields 0, which means no comment is pinned.
        return intent.extras!!.getInt("commentId")
    }

    override fun getLayoutId(): Int {
        return R.layout.act_dynamic
    }

    override fun initListener() {
        // Reloads the whole page with the current UsercommentId, pageNum and notInIds; unlike
        // pull-to-refresh, it does not reset them.
        iv_refresh_view.setOnClickListener { v: View? -> loadInfoAction() }
        // An empty token means no signed-in user, so this goes to login instead of opening the
        // share sheet; the same guard protects the other actions below that need an account.
        toolbarRight.setOnClickListener { v: View ->
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            showShare()
        }
        image_share.setOnClickListener { v: View ->
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            showShare()
        }
        // Opens the temple page only for type 1 and only once setInfo has filled a nonzero
        // templeId.
        ll_temple.setOnClickListener { v: View? ->
            if (type == 1 && templeId != 0) {
                val bundle = Bundle()
                bundle.putInt("id", templeId)
                bundle.putInt("type", 0)
                onIntent(TempleDetailAct::class.java, bundle)
            }
        }
        linear_zan.setOnClickListener { v: View ->
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            // setLikeDynamic treats any likeFromType other than 4 as a like on the dynamic itself,
            // so 2 here updates the header counter and not a comment row.
            likeFromType = 2
            likeFromId = id
            setLikeDynamic()
        }
        linear_collection.setOnClickListener { v: View ->
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            // The favorite target is always the dynamic itself, with type 3; sendCollection flips
            // isCollection only after the server answers code 200.
            favoriteFromId = id
            favoriteFromType = 3
            sendCollection()
        }
        linear_comment.setOnClickListener { v: View -> showComment() }
        linear_comment_list.setOnClickListener { v: View -> showComment() }
        linear_poster.setOnClickListener { v: View -> showPoster() }
        ll_share_wei.setOnClickListener { v: View -> showWeixin() }
        ll_share_pyq.setOnClickListener { v: View -> showPyq() }
        ll_share_qq.setOnClickListener { v: View -> showQQ() }
    }

    /**
     * Filled by setInfo and read by the share, poster and copy-link actions; until the detail has
     * loaded they stay empty strings.
     */
    var templeId = 0
    var templeLogo = ""
    var templeName = ""
    var icon = ""
    var dynamicTitle = ""
    var content = ""
    var help_url = ""
    var showContent = ""
    var imageUrl = ""

    /**
     * Used as the share title and as the suffix of the poster download file name.
     */
    var title = ""
    var mIWXApi: IWXAPI? = null
    var mTencent: Tencent? = null
    var isCollection = 0

    /**
     * Read from the intent extras on every access, so it always matches the launch extras; it
     * throws if the intent has no extras bundle.
     */
    val id: Int
        get() = intent.extras!!.getInt("id")

    val type: Int
        get() = intent.extras!!.getInt("type", 0)

    /**
     * Holds only the pinned comments from setInfo; setComment puts them ahead of the first page.
     */
    var listComment = ArrayList<JSONObject>()
    var commentId = 0
    var comment = ""
    var replyId = 0
    var replyNickName = ""
    var likeFromId = 0
    /**
     * 4 means a comment like and anything else means the dynamic; each like handler sets it before
     * calling setLikeDynamic.
     */
    var likeFromType = 4
    /**
     * Page index for the top-level comment list: refresh sets it to 1, load-more adds 1, and
     * setComment uses 1 to decide between replacing and appending.
     */
    var pageNum = 1
    var commentNum = 0
    var likesNum = 0
    var isLikes = 0
    var favoriteFromId = 0
    var favoriteFromType = 4
    var dynamicId = 0
    var mAdapter: AllCommentAdapter? = null
    /**
     * Comma-joined ids of comments already on screen that the paged list must skip, for example
     * "57" and then "57,63".
     */
    var notInIds = ""
    /**
     * The WeChat and QQ API objects must exist before any share action; the share handlers use
     * mIWXApi!! and mTencent!!.
     */
    override fun initData() {
        regToWX()
        mTencent =
            Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.velvaro.yunshanwu.fileprovider")
        initWebView()
    }

    /**
     * Registering the app with WeChat lets sendReq calls from showPoster reach the WeChat client.
     */
    private fun regToWX() {
        mIWXApi = WXAPIFactory.createWXAPI(contexts, "YOUR_WX_APP_ID")
        mIWXApi?.registerApp("YOUR_WX_APP_ID")
    }

    /**
     * sendShare records the share on the server before the WeChat client opens. showWeixin and
     * showPyq build the same ShareContent and differ only in the last argument to Share.share1, 1
     * here and 2 there.
     */
    fun showWeixin() {
        if (isWeixinAvilible()) {
            sendShare()
            val content = ShareContent()
            content.setTitle(title)
            content.setContent(this.content)
            content.setPicUrl(imageUrl)
            content.setUrl(help_url)
            content.setType(1)
            Share.share1(this, content, 1)
        } else {
            showToast("请先安装微信")
        }
    }

    fun showPyq() {
        if (isWeixinAvilible()) {
            sendShare()
            val content = ShareContent()
            content.setTitle(title)
            content.setContent(this.content)
            content.setPicUrl(imageUrl)
            content.setUrl(help_url)
            content.setType(1)
            Share.share1(this, content, 2)
        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * Same parameters as the QQ-space branch in showShare, except cflag is 2 here and an empty
     * imageUrl is left as it is.
     */
    fun showQQ() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            sendShare()
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("title", title)
            params.putString("summary", content)
            params.putString("targetUrl", help_url)
            params.putString("imageUrl", imageUrl)
            params.putString("appName", "云善务")
            params.putInt("cflag", 2)
            mTencent!!.shareToQQ(this, params, BaseUIListener(this))
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * Sent with shareFromId = id in every share record posted by sendShare.
     */
    var shareFromType = 23
    /**
     * Checked before a poster image is written to storage; initView may replace it on newer
     * Android versions.
     */
    private var permissionsGroups1 = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Records the share on the server; SendShareCallback ignores the reply, so a failed record
     * never blocks the share itself.
     */
    private fun sendShare() {
        val params: MutableMap<String, Any> = java.util.HashMap()
        params["shareFromType"] = shareFromType
        params["shareFromId"] = id
        onPostRequest2JsonAction(HttpUrls.USER_SHARE_URL, params, SendShareCallback())
    }

    /**
     * Sends each tap in the share sheet to a share target by view id; the QQ-space branch is
     * written out inline rather than going through showQQ.
     */
    fun showShare() {
        val dialog = ShareDialog(this, object : ShareDialog.OnClick {
            override fun click(v: View) {
                if (v.id == R.id.ll_wechat) {
                    showWeixin()
                } else if (v.id == R.id.ll_pyq) { //朋友圈
                    showPyq()
                } else if (v.id == R.id.ll_friends
                ) { //QQ好友
                    showQQ()
                } else if (v.id == R.id.ll_zone
                ) { //QQ空间
                    Tencent.setIsPermissionGranted(true)
                    if (isQQAvilible()) {
                        sendShare()
                        val params = Bundle()
                        params.putInt("req_type", 1)
                        params.putString("title", title)
                        params.putString("summary", content)
                        params.putString("targetUrl", help_url)
                        // The fallback is written back into imageUrl, so later shares from this
                        // screen also use Apps.share_img until setInfo loads again.
                        if (imageUrl == "") {
                            imageUrl = Apps.share_img
                        }
                        params.putString("imageUrl", imageUrl)
                        params.putString("appName", "云善务")
                        params.putInt("cflag", 1)
                        mTencent!!.shareToQQ(this@DynamicDetailAct, params, BaseUIListener(this@DynamicDetailAct))
                    } else {
                        showToast("请先安装QQ")
                    }
                } else if (v.id == R.id.share_poster
                ) { //海报分享
                    showPoster()
                } else if (v.id == R.id.tv_copy_url
                ) { //复制链接
                    // Puts help_url on the clipboard as plain text labelled "text".
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText("text", help_url)
                    clipboard.setPrimaryClip(clipData)
                    showToast("复制成功")
                } else if (v.id == R.id.tv_set
                ) {
                    // The text-size dialog reports through ShowShareTipsListener, which reloads
                    // the WebView with a new font size.
                    val sizeDialog = SettingSizeDialog(this@DynamicDetailAct, ShowShareTipsListener(this@DynamicDetailAct))
                    sizeDialog.show()
                }
            }
        })
        dialog.show()
        // isTempleDynamic is called on the dialog only after show().
        dialog.isTempleDynamic()
    }

    /**
     * Each poster action turns the dialog's preview view into a bitmap, so the bitmap shows what
     * the dialog currently displays. setData is called after show(), so the dialog fills its views
     * once it is on screen.
     */
    fun showPoster() {
        val dialog = DynamicPosterDialog(this, object : DynamicPosterDialog.OnClick {
            override fun click(v: View, preview: View) {
                if (v.id == R.id.tv_close) { //海报分享微信
                    if (isWeixinAvilible()) {
                        sendShare()
                        // The full-size bitmap travels as the image, and a 200x200 scaled copy
                        // becomes the thumbnail bytes.
                        val viewBmp = SimpleUtils.getCacheBitmapFromView(preview)
                        val imgObj = WXImageObject(viewBmp)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imgObj
                        val thumbBmp = Bitmap.createScaledBitmap(viewBmp, 200, 200, true)
                        // The full bitmap is recycled as soon as the thumbnail exists, so nothing
                        // after this line may draw or read viewBmp.
                        viewBmp.recycle()
                        msg.thumbData = bmpToByteArray(thumbBmp)
                        val req = SendMessageToWX.Req()
                        // The transaction string is "img" plus the current milliseconds, so each
                        // request gets its own tag.
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        req.scene = SendMessageToWX.Req.WXSceneSession
                        mIWXApi!!.sendReq(req)
                    } else {
                        showToast("请先安装微信")
                    }
                } else if (v.id == R.id.ll_pyq
                ) { //朋友圈
                    if (isWeixinAvilible()) {
                        sendShare()
                        val viewBmp = SimpleUtils.getCacheBitmapFromView(preview)
                        val imgObj = WXImageObject(viewBmp)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imgObj
                        val thumbBmp = Bitmap.createScaledBitmap(viewBmp, 200, 200, true)
                        viewBmp.recycle()
                        msg.thumbData = bmpToByteArray(thumbBmp)
                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                        mIWXApi!!.sendReq(req)
                    } else {
                        showToast("请先安装微信")
                    }
                } else if (v.id == R.id.ll_friends
                ) { //QQ好友
                    Tencent.setIsPermissionGranted(true)
                    if (isQQAvilible()) {
                        // QQ needs a local file for an image share (req_type 5), so the poster is
                        // saved to storage first. If permission is missing, it is only requested,
                        // and the user has to tap again after granting it.
                        if (isHasPermissions(permissionsGroups1)) {
                            sendShare()
                            // The file name is the epoch seconds followed by "shareImg", so two
                            // saves within the same second get the same name.
                            Apps.shareUrls = SimpleUtils.saveToSdCard(
                                this@DynamicDetailAct, SimpleUtils.getCacheBitmapFromView(preview),
                                "" + System.currentTimeMillis() / 1000 + "shareImg"
                            )
                            val params = Bundle()
                            params.putInt("req_type", 5)
                            params.putString("imageLocalUrl", Apps.shareUrls)
                            params.putString("appName", "云善务")
                            params.putInt("cflag", 2)
                            mTencent!!.shareToQQ(this@DynamicDetailAct, params, BaseUIListener(this@DynamicDetailAct))
                        } else {
                            hasRequestPermissions(permissionsGroups1)
                        }
                    } else {
                        showToast("请先安装QQ")
                    }
                } else if (v.id == R.id.ll_zone
                ) { //QQ空间
                    Tencent.setIsPermissionGranted(true)
                    if (isQQAvilible()) {
                        if (isHasPermissions(permissionsGroups1)) {
                            sendShare()
                            Apps.shareUrls = SimpleUtils.saveToSdCard(
                                this@DynamicDetailAct, SimpleUtils.getCacheBitmapFromView(preview),
                                "" + System.currentTimeMillis() / 1000 + "shareImg"
                            )
                            val params = Bundle()
                            params.putInt("req_type", 5)
                            params.putString("imageLocalUrl", Apps.shareUrls)
                            params.putString("appName", "云善务")
                            params.putInt("cflag", 1)
                            mTencent!!.shareToQQ(this@DynamicDetailAct, params, BaseUIListener(this@DynamicDetailAct))
                        } else {
                            hasRequestPermissions(permissionsGroups1)
                        }
                    } else {
                        showToast("请先安装QQ")
                    }
                } else if (v.id == R.id.ll_down
                ) { //下载
                    // Download needs no share record; the file name is the current milliseconds
                    // followed by the dynamic's title.
                    if (isHasPermissions(permissionsGroups1)) {
                        SimpleUtils.saveBitmapToSdCard(
                            this@DynamicDetailAct,
                            SimpleUtils.getCacheBitmapFromView(preview),
                            System.currentTimeMillis().toString() + title
                        )
                    } else {
                        hasRequestPermissions(permissionsGroups1)
                    }
                }
            }
        })
        dialog.show()
        // Passes the fields filled by setInfo; before the detail has loaded they are all empty
        // strings.
        dialog.setData(templeLogo, templeName, icon, dynamicTitle, content, help_url)
    }

    /**
     * A new top-level comment clears any reply target left from an earlier reply, so sendCommend
     * omits commentId and replyId and takes the item 0 branch.
     */
    fun showComment() {
        if (token == "") {
            onIntent(LoginActivity::class.java)
            return
        }
        val dialog = SendCommentDialog(this, object : SendCommentDialog.OnClick {
            override fun click(v: View?, content: String) {
                if (v!!.id == R.id.tv_send) {
                    comment = content
                    commentId = 0
                    userCommentFromType = 3
                    replyNickName = ""
                    replyId = 0
                    userCommentFromId = id
                    sendCommend(0)
                }
            }
        })
        dialog.show()
    }

    var position = 0

    /**
     * Refresh drops the pinned comment and the excluded ids so the list starts clean; load-more
     * keeps notInIds so comments already shown stay out of later pages.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener { //刷新
            UsercommentId = 0
            isMai = 0
            pageNum = 1
            notInIds = ""
            userCommentFromId = id
            userCommentFromType = 3
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener { //加载更多
            // Only the comment list is fetched for later pages; the dynamic's header is not
            // reloaded.
            pageNum += 1
            userCommentFromId = id
            userCommentFromType = 3
            loadCommentAction()
        }
    }

    var parentIdReply = 0
    var pageNumReply = 1
    var replay = 0
    var childPosition = 0
    /**
     * Wires the row and nested-reply click handlers; each handler stores the row index in
     * position, which later request callbacks use to update that row.
     */
    fun initRecyclerView() {
        recyclerComment.layoutManager = LinearLayoutManager(this)
        mAdapter = AllCommentAdapter(recyclerComment)
        recyclerComment.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { adapter: ViewGroup?, view: View, _pos: Int ->
                val obj = mAdapter!!.data[_pos]
                position = _pos
                if (view.id == R.id.ll_all) { //回复
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    // ReplyTipsListener turns the dialog's text into a reply to this row.
                    val dialog = SendCommentDialog(this, ReplyTipsListener(this, obj))
                    dialog.show()
                    dialog.setHint("回复" + obj.getString("nickName") + ":")
                } else if (view.id == R.id.iv_head) {
                    // Apps.uid is set as well as the intent extra before UserHomeAct opens.
                    Apps.uid = obj.getInt("uid")
                    val _intent = Intent(this, UserHomeAct::class.java)
                    _intent.putExtra("uid", obj.getInt("uid"))
                    startActivity(_intent)
                } else if (view.id == R.id.tv_more_comment) {
                    // parentIdReply tells getMoreApply whose replies to fetch.
                    parentIdReply = obj.getInt("id")
                    val replyList = ArrayList<JSONObject>()
                    // "replyList" is read back as text and parsed again. This works whether the
                    // key holds an ArrayList of JSONObject or a JSON string, because ArrayList
                    // text form is a bracketed, comma-separated list of each object's JSON.
                    val replyListArray = JSONArray(obj.getString("replyList"))
                    val replyCount = replyListArray.length()
                    if (replyCount > 0) {
                        var i = 0
                        while (true) {
                            val _i = i + 1
                            replyList.add(replyListArray.getJSONObject(i))
                            if (_i >= replyCount) break
                            i = _i
                        }
                    }
                    // Builds the comma-joined ids of replies already in the row, for example
                    // "12,15,18", so getMoreApply asks only for replies not yet displayed.
                    replyNotInIds = ""
                    var i = 0
                    val _cMax = replyList.size - 1
                    if (0 <= _cMax) {
                        while (true) {
                            val _i = i + 1
                            if (replyNotInIds == "") {
                                replyNotInIds = replyList[i].getInt("id").toString()
                            } else {
                                replyNotInIds += "," + replyList[i].getInt("id")
                            }
                            if (_i > _cMax) break
                            i = _i
                        }
                    }
                    // The row keeps its own count of expansions: a row created with 0 stores 1
                    // after the first tap and 2 after the second.
                    pageNumReply = mAdapter!!.data[_pos].getInt("pageNumReply") + 1
                    mAdapter!!.data[_pos].put("pageNumReply", pageNumReply)
                    getMoreApply()
                } else if (view.id == R.id.ll_comment_like) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java, null)
                        return@setOnItemChildClickListener
                    }
                    // The comment's own id becomes the like target; setLikeDynamic then flips that
                    // row's like state through position.
                    likeFromId = obj.getInt("id")
                    likeFromType = 4
                    setLikeDynamic()
                }
            }
        mAdapter!!.setChildclickListener(object : AllCommentAdapter.IChildClickListener {
            override fun onChildListener(childView: View, parent: Int, child: Int) {
                // Nested replies are parsed fresh from the row's text on every tap; obj1 is
                // therefore a copy, and changes to it show only when written back into the row.
                val obj = mAdapter!!.data[parent]
                val replyList = ArrayList<JSONObject>()
                val replyListArray = JSONArray(obj.getString("replyList"))
                val replyCount = replyListArray.length()
                if (replyCount > 0) {
                    var i = 0
                    while (true) {
                        val _i = i + 1
                        replyList.add(replyListArray.getJSONObject(i))
                        if (_i >= replyCount) break
                        i = _i
                    }
                }
                val obj1 = replyList[child]
                position = parent
                if (childView.id == R.id.ll_all) { //回复
                    if (token == "") {
                        onIntent(LoginActivity::class.java, null)
                        return
                    }
                    val dialog = SendCommentDialog(this@DynamicDetailAct, ChildReplyTipsListener(this@DynamicDetailAct, obj1, obj, child))
                    dialog.show()
                    dialog.setHint("回复@" + obj1.getString("nickName") + ":")
                } else if (childView.id == R.id.iv_head) {
                    Apps.uid = obj1.getInt("uid")
                    val _intent = Intent(this@DynamicDetailAct, UserHomeAct::class.java)
                    _intent.putExtra("uid", obj1.getInt("uid"))
                    startActivity(_intent)
                } else if (childView.id == R.id.ll_like) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java, null)
                        return
                    }
                    // A reply like posts directly through OkGo instead of setLikeDynamic, because
                    // the result must go into a reply inside the row, which setLikeDynamic does
                    // not update.
                    likeFromType = 4
                    val params: MutableMap<String, Any> = java.util.HashMap()
                    params["likeFromId"] = obj1.getInt("id")
                    params["likeFromType"] = likeFromType
                    OkGo.post<String>(HttpUrls.SET_LIKE_URL)
                        .tag(this)
                        .upJson(Gson().toJson(params))
                        .headers("Authorization", token)
                        .execute(ChildLikeCallback(obj1, replyList, child, this@DynamicDetailAct, parent))
                }
            }
        })
        // Only the author of a top-level comment gets the delete dialog; the handler returns true
        // in every case, which consumes the long press.
        mAdapter!!.setOnItemChildLongClickListener { adapter: ViewGroup?, view: View, _pos: Int ->
            val obj = mAdapter!!.data[_pos]
            if (view.id == R.id.ll_all) { //长按到自己的评论
                // userUid is converted with toInt(), which throws if it is not a number, for
                // example when it is empty.
                if (obj.getInt("uid") == userUid
                        .toInt()
                ) {
                    val deleteDialog = DeleteDialog(this, DeleteTipsListener(this, obj, _pos))
                    deleteDialog.show()
                }
            }
            true
        }
        mAdapter!!.setChildLongClickListener(object : AllCommentAdapter.IChildLongClickListener {
            override fun onChildLongListener(childView: View, parent: Int, child: Int) {
                if (token == "") {
                    onIntent(LoginActivity::class.java, null)
                    return
                }
                val obj = mAdapter!!.data[parent]
                val replyList = ArrayList<JSONObject>()
                val replyListArray = JSONArray(obj.getString("replyList"))
                val replyCount = replyListArray.length()
                if (replyCount > 0) {
                    var i = 0
                    while (true) {
                        val _i = i + 1
                        replyList.add(replyListArray.getJSONObject(i))
                        if (_i >= replyCount) break
                        i = _i
                    }
                }
                val obj1 = replyList[child]
                position = parent
                childPosition = child
                // Reply deletion passes -100 to deleteCommend, which makes its callback reload the
                // page instead of removing one adapter row.
                if (childView.id == R.id.ll_all) { //长按到自己的评论
                    if (obj1.getInt("uid") == userUid
                            .toInt()
                    ) {
                        val deleteDialog = DeleteDialog(this@DynamicDetailAct, DeleteCommentListener(this@DynamicDetailAct, obj1))
                        deleteDialog.show()
                    }
                }
            }
        })
    }

    /**
     * The position given here is the adapter index that DeleteCommendCallback removes after the
     * server confirms.
     */
    inner class DeleteTipsListener(private val act: DynamicDetailAct, private val obj: JSONObject, private val position: Int) : DeleteDialog.OnClick {
        override fun click(v: View?) {
            if (v!!.id == R.id.tv_delete) { //确认
                act.commentId = obj.getInt("id")
                act.deleteCommend(position)
            }
        }
    }

    /**
     * A reply has no row of its own in the adapter, so its deletion uses the -100 marker to
     * request a full reload.
     */
    inner class DeleteCommentListener(private val act: DynamicDetailAct, private val obj1: JSONObject) : DeleteDialog.OnClick {
        override fun click(v: View?) {
            if (v!!.id == R.id.tv_delete) { //确认
                act.commentId = obj1.getInt("id")
                act.deleteCommend(-100)
            }
        }
    }

    // Reply to a top-level comment
    inner class ReplyTipsListener(private val act: DynamicDetailAct, private val obj: JSONObject) : SendCommentDialog.OnClick {
        /**
         * replay = -1 is stored in the parent row as "replayPosition" when the reply comes back,
         * and marks a reply that answers the top-level comment itself.
         */
        override fun click(v: View?, content: String) {
            if (v!!.id == R.id.tv_send) {
                act.comment = content
                act.commentId = obj.getInt("id")
                act.replyId = 0
                act.replyNickName = ""
                act.replay = -1
                act.sendCommend(1)
            }
        }
    }

    // Reply to a reply inside a comment
    inner class ChildReplyTipsListener(
        private val act: DynamicDetailAct,
        private val obj1: JSONObject,
        private val obj: JSONObject,
        private val child: Int
    ) : SendCommentDialog.OnClick {
        /**
         * commentId is the top-level comment and replyId the reply being answered; replay stores
         * the child index for the adapter.
         */
        override fun click(v: View?, content: String) {
            if (v!!.id == R.id.tv_send) {
                act.comment = content
                act.commentId = obj.getInt("id")
                act.replyId = obj1.getInt("id")
                act.replyNickName = obj1.getString("nickName")
                act.replay = child
                act.sendCommend(1)
            }
        }
    }

    /**
     * Flips the reply's like flag and count from its current local values once the server answers
     * code 200; for example, isLike 0 and likeNum 3 become isLike 1 and likeNum 4.
     */
    inner class ChildLikeCallback(
        private val obj1: JSONObject,
        private val replyList: ArrayList<JSONObject>,
        private val child: Int,
        private val act: DynamicDetailAct,
        private val parent: Int
    ) : BaseCallback() {
        override fun onSuccess(response: Response<String>) {
            val result = JSONObject(response.body())
            if (result.optInt("code") == 200) {
                var zanNum = obj1.getInt("likeNum")
                if (obj1.getInt("isLike") == 0) {
                    act.showToast("已点赞")
                    obj1.put("isLike", 1)
                    zanNum += 1
                } else {
                    obj1.put("isLike", 0)
                    act.showToast("取消点赞")
                    zanNum -= 1
                }
                obj1.put("likeNum", zanNum)
                // obj1 sits inside this freshly parsed replyList, so the whole list has to be
                // written back into the row for the change to show.
                act.mAdapter!!.data[parent].put("replyList", replyList)
                act.mAdapter!!.notifyItemChanged(parent)
            }
        }
    }

    /**
     * type is either an adapter index or the -100 marker; a real index removes that single row,
     * and -100 resets paging and reloads everything.
     */
    inner class DeleteCommendCallback(private val type: Int, private val act: DynamicDetailAct) : BaseCallback() {
        override fun onSuccess(response: Response<String>) {
            val result = JSONObject(response.body())
            if (result.optInt("code") == 200) {
                act.showToast("删除成功")
                // Only the local total drops by one; the counts of a reply's parent row are left
                // unchanged.
                act.commentNum -= 1
                if (type == -100) {
                    act.pageNum = 1
                    act.notInIds = ""
                    act.loadInfoAction()
                } else {
                    act.mAdapter!!.removeItem(type)
                }
                act.tv_commentNum.text = "共" + act.commentNum + "条评论"
                act.tv_comment_num.text = act.format(act.commentNum)
            } else {
                act.showToast(result.optString("msg"))
            }
        }
    }

    inner class ShowShareTipsListener(private val act: DynamicDetailAct) : SettingSizeDialog.OnClick {
        /**
         * Integer division maps progress to a size: progress 60 gives 60/25 = 2, so the size is 12
         * + 2*2 = 16; progress 100 gives 20. The page is rebuilt from showContent with that size.
         */
        override fun click(view: IndicatorSeekBar) {
            // The seek bar's five stops (0..100) give 12..20 px, with the page's default 16 in the middle.
            val textSize = (12 + view.progress / 25 * 2).toString()
            act.webView.loadDataWithBaseURL(null, act.getHtmlDataSetFontSize1(act.showContent, textSize), "text/html", "UTF-8", null)
        }
    }

    /**
     * The ban notice has only a confirm button, and tapping it needs no further action.
     */
    inner class ChatBanTipsListener : TipsDanDialog.OnClick {
        override fun click(v: View?) {}
    }

    /**
     * The share record is fire-and-forget, so all three callbacks are empty.
     */
    inner class SendShareCallback : IRequestCallback {
        override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}
        override fun onRequestError(resObj: JSONObject?) {}
        override fun onRequestFinish() {}
    }

    /**
     * Receives QQ share results passed along from onActivityResult and takes no action on them.
     */
    inner class ActivityResultListener : IUiListener {
        override fun onComplete(response: Any?) {}
        override fun onError(error: UiError?) {}
        override fun onCancel() {}
        override fun onWarning(code: Int) {}
    }

    /**
     * Keeps link navigation inside the WebView; the class adds no behaviour to WebViewClient.
     */
    inner class DetailWebViewClient : WebViewClient()

    /**
     * Asks for the dynamic's detail, and for the pinned comment when UsercommentId is nonzero; a
     * code 200 reply goes to setInfo, which then loads the first comment page.
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", id)
        if (UsercommentId != 0) {
            params.put("commentId", UsercommentId)
        }
        /**
         * Only a nonzero isMai adds the bt=1 query; otherwise the plain URL is used.
         */
        val url = if (isMai == 0) HttpUrls.TEMPLE_DYNAMIC_DETAIL_URL else HttpUrls.TEMPLE_DYNAMIC_DETAIL_URL + "?bt=1"
        onGetRequestAction(url, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // A code 200 reply without a "data" object throws here.
                    val data = resObj.optJSONObject("data")!!
                    setInfo(data)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Wraps the body in a fixed HTML page that sets the font size in px, a 28px line height, and
     * images and videos capped at full width.
     */
    fun getHtmlDataSetFontSize1(bodyHTML: String, textSize: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; height:auto!important;}</style><style>video{width: 100%; height:auto!important;}</style></head><body><div style=\"width:100%;font-size:" + textSize + "px" + ";color:#333333;line-height:28px;font-family:PingFang SC" + "; overflow:hidden\">"
        val foot = "</div></body></html>"
        return head + bodyHTML + foot
    }

    /**
     * Fills every header field and the WebView from the detail JSON, rebuilds the pinned comments
     * when one was asked for, and then starts the comment list load.
     */
    fun setInfo(data: JSONObject) {
        templeId = data.optInt("templeId")
        showContent = StringUtils.getHtmlData(data.optString("content"))
        // Swaps a fixed storage-host prefix in the HTML for Apps.imgIP, so images load from the
        // configured host.
        showContent = showContent.replace("http://media-bucket.cos.example/", Apps.imgIP)
        // URL-decodes the body once; replacer escapes stray percent and plus signs first so
        // decoding neither fails nor turns them into other characters.
        showContent = replacer(showContent)

        // 16 px matches the middle stop of the text-size seek bar.
        webView.loadDataWithBaseURL(null, getHtmlDataSetFontSize1(showContent, "16"), "text/html", "UTF-8", null)

        tv_title.text = data.optString("title")
        title = data.optString("title")
        // optString gives the text "null" for a JSON null, so this comparison catches a missing
        // temple name and shows the app name instead.
        if (data.optString("templeName") != "null") {
            tv_temple_name.text = data.optString("templeName")
            templeName = data.optString("templeName")
        } else {
            tv_temple_name.text = "云善务"
            templeName = "云善务"
        }
        // The share link joins HttpUrls.IP_IMG with a share page path that carries templeId and
        // this dynamic's id.
        help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=3&templeId=" + templeId + "&newId=" + id
        content = data.getString("summary")
        dynamicTitle = data.getString("title")
        icon = data.optString("logoImg")
        // Built even when logoImg is empty, in which case it is just Apps.imgIP.
        imageUrl = Apps.imgIP + icon
        templeLogo = data.optString("templeLogoImg")
        // An empty value or the text "null" means there is no temple logo, so the bundled logo is
        // shown.
        if (templeLogo == "" || templeLogo=="null") {
            image_head.setImageResource(R.drawable.login_logo)
        } else {
            ImageUtil.getInstance().loadImage(this, image_head, templeLogo)
        }
        tv_time.text = data.getString("createDt")
        // getString throws if "summary" is missing, and an empty summary hides its block.
        if (data.getString("summary") != "") {
            ll_summary.visibility = View.VISIBLE
            tv_summary.text = data.getString("summary")
        } else {
            ll_summary.visibility = View.GONE
        }
        // commentNum is the running total that sendCommend and DeleteCommendCallback later raise
        // and lower.
        commentNum = data.getInt("commentNum")
        tv_commentNum.text = "共" + commentNum + "条评论"
        tv_comment_num.text = format(commentNum)

        likesNum = data.getInt("likesNum")
        isLikes = data.getInt("isLikes")
        if (isLikes == 0) {
            iv_dynamic_zan.setImageResource(R.drawable.find_zan_not)
        } else {
            iv_dynamic_zan.setImageResource(R.drawable.find_zan_yes)
        }
        tv_zan.text = format(likesNum)
        isCollection = data.getInt("isFavorites")
        if (isCollection == 0) {
            iv_collection.setImageResource(R.drawable.tiwen_collection_not)
        } else {
            iv_collection.setImageResource(R.drawable.tiwen_collection_yes)
        }
        // Cleared on every load so the first page never shows a stale pinned comment.
        listComment = ArrayList()
        if (UsercommentId != 0) {
            // When the pinned comment no longer exists, the server sends validComment false; the
            // user sees a toast and the list loads without it.
            if (data.optBoolean("validComment")) {
                val listData = data.getJSONArray("userCommentList")
                val pageCount = listData.length()
                if (pageCount > 0) {
                    var i = 0
                    while (true) {
                        val _i = i + 1
                        val obj = JSONObject()
                        // Each pinned id joins notInIds so the paged list does not show the same
                        // comment twice.
                        notInIds = if (notInIds == "") listData.getJSONObject(i).getInt("id").toString() else notInIds + "," + listData.getJSONObject(i).getInt("id")
                        obj.put("id", listData.getJSONObject(i).getInt("id"))
                        obj.put("head_icon", listData.getJSONObject(i).getString("avatar"))
                        obj.put("uid", listData.getJSONObject(i).getInt("userId"))
                        obj.put("nickName", listData.getJSONObject(i).getString("nickName"))
                        obj.put("type", listData.getJSONObject(i).getString("identity"))
                        obj.put("content", listData.getJSONObject(i).getString("comment"))
                        obj.put("xunzhang", listData.getJSONObject(i).getString("levelLogoImg"))
                        if (listData.getJSONObject(i).getString("city") != "null") obj.put(
                            "time", getTime(listData.getJSONObject(i).getString("createDt")) + "  " + listData.getJSONObject(i)
                                .getString("city")
                        ) else obj.put("time", getTime(listData.getJSONObject(i).getString("createDt")))
                        obj.put("likeNum", listData.getJSONObject(i).getInt("likesNum"))
                        obj.put("commentNum", listData.getJSONObject(i).getInt("commentNum"))
                        obj.put("replyNickName", listData.getJSONObject(i).getString("replyNickName"))
                        // New rows start with isZhan 0, meaning not expanded, and a pageNumReply
                        // count of 0; the more-replies handler raises both.
                        obj.put("isZhan", 0)
                        obj.put("pageNumReply", 0)
                        obj.put("isLike", listData.getJSONObject(i).getInt("isLikes"))
                        // "userId" in a row is a flag, 1 for the signed-in user's own comment and
                        // 0 otherwise; the real author id is in "uid".
                        if (listData.getJSONObject(i)
                                .getInt("userId") == userUid
                                .toInt()
                        ) {
                            obj.put("userId", 1)
                        } else {
                            obj.put("userId", 0)
                        }
                        val replyList = ArrayList<JSONObject>()
                        // getString turns a JSON null into the text "null", which is how a comment
                        // with no replies is recognized before getJSONArray is tried.
                        if (listData.getJSONObject(i).getString("replyList") != "null") {
                            val replyListArray: JSONArray = listData.getJSONObject(i).getJSONArray("replyList")
                            val replyCount = replyListArray.length()
                            if (replyCount > 0) {
                                var j = 0
                                while (true) {
                                    val _j = j + 1
                                    val object1 = JSONObject()
                                    object1.put("id", replyListArray.getJSONObject(j).getInt("id"))
                                    object1.put("head_icon", replyListArray.getJSONObject(j).getString("avatar"))
                                    object1.put("uid", replyListArray.getJSONObject(j).getInt("userId"))
                                    object1.put("nickName", replyListArray.getJSONObject(j).getString("nickName"))
                                    object1.put("type", replyListArray.getJSONObject(j).getString("identity"))
                                    object1.put("content", replyListArray.getJSONObject(j).getString("comment"))
                                    object1.put("xunzhang", replyListArray.getJSONObject(j).getString("levelLogoImg"))
                                    if (replyListArray.getJSONObject(j)
                                            .getString("city") != "null"
                                    ) object1.put(
                                        "time", getTime(replyListArray.getJSONObject(j).getString("createDt")) + "  " + replyListArray.getJSONObject(j)
                                            .getString("city")
                                    ) else object1.put("time", getTime(replyListArray.getJSONObject(j).getString("createDt")))
                                    object1.put("likeNum", replyListArray.getJSONObject(j).getInt("likesNum"))
                                    object1.put("replyNickName", replyListArray.getJSONObject(j).getString("replyNickName"))
                                    object1.put("isLike", replyListArray.getJSONObject(j).getInt("isLikes"))
                                    if (replyListArray.getJSONObject(j).getInt("userId") == userUid
                                            .toInt()
                                    ) {
                                        object1.put("userId", 1)
                                    } else {
                                        object1.put("userId", 0)
                                    }
                                    replyList.add(object1)
                                    if (_j >= replyCount) break
                                    j = _j
                                }
                            }
                        }
                        // addReplyList starts as the empty-array text; sendCommend and
                        // getMoreApply later replace it with replies added on this screen.
                        obj.put("addReplyList", "[]")
                        obj.put("replyList", replyList)
                        listComment.add(obj)
                        if (_i >= pageCount) break
                        i = _i
                    }
                }
            } else {
                showToast("评论已删除")
            }
        }
        // Runs even when the pinned comment is gone, so the normal list still loads.
        loadCommentAction()
    }

    /**
     * item 0 adds a new top-level comment at the top of the list; any other value adds a reply to
     * the row at position, using commentId, replyId and replay set just before by a reply
     * listener.
     */
    private fun sendCommend(item: Int) {
        // A chatStatus of 1 in the stored profile blocks posting and shows a notice; a missing
        // Apps.userInfo gives null, which is not 1, so the post goes ahead.
        if (Apps.userInfo?.getInt("chatStatus") == 1) {
            val dialog = TipsDanDialog(this, ChatBanTipsListener())
            dialog.show()
            dialog.setTipsTitle("提示")
            dialog.setTips("你的账号被举报违规，无法进行当前操作")
            dialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
        } else {
            val params: MutableMap<String, Any> = java.util.HashMap()
            params["comment"] = comment
            // Zero ids are left out of the request, so a top-level comment sends neither commentId
            // nor replyId.
            if (commentId != 0) params["commentId"] = commentId
            if (replyId != 0) params["replyId"] = replyId
            params["userCommentFromId"] = userCommentFromId
            params["userCommentFromType"] = userCommentFromType
            onPostRequest2JsonAction(HttpUrls.SEND_COMMENT_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        showToast("评论成功")
                        val data = resObj.getJSONObject("data")
                        // The new comment is built locally from the server's id and the user's
                        // profile, so no reload is needed.
                        if (item == 0) {
                            commentNum += 1
                            // Adding the new id to notInIds keeps the comment from showing up
                            // again on a later page; for example, "57" becomes "57,63".
                            notInIds = if (notInIds == "") {
                                data.getString("id")
                            } else {
                                notInIds + "," + data.getString("id")
                            }
                            val obj = JSONObject()
                            obj.put("id", data.getInt("id"))
                            obj.put("head_icon", Apps.userInfo?.getString("avatar"))
                            obj.put("uid", userUid.toInt())
                            obj.put("nickName", Apps.userInfo?.getString("nickName"))
                            obj.put("xunzhang", Apps.userInfo?.getString("levelLogoImg"))
                            obj.put("type", Apps.userInfo?.getString("identity"))
                            obj.put("content", data.getString("comment"))
                            if (Apps.userInfo?.getString("loginCity") != "null") obj.put(
                                "time",
                                "刚刚" + "  " + Apps.userInfo?.getString("loginCity")
                            ) else obj.put("time", "刚刚")
                            obj.put("likeNum", 0)
                            obj.put("commentNum", 0)
                            obj.put("isZhan", 0)
                            obj.put("pageNumReply", 0)
                            obj.put("replyNickName", replyNickName)
                            obj.put("isLike", 0)
                            obj.put("userId", 1)
                            obj.put("addReplyList", "[]")
                            // A fresh comment has no replies, so the empty-array text lets the
                            // reply parsers above read it safely.
                            obj.put("replyList", "[]")
                            // Inserted at index 0, which shifts every stored position; the full
                            // notifyDataSetChanged redraws the list with the new order.
                            mAdapter!!.addItem(0, obj)
                            mAdapter!!.notifyDataSetChanged()
                            // Posted so the scroll runs after layout, when recyclerComment.top
                            // holds its new value.
                            nestedScrollView.post {
                                nestedScrollView.scrollTo(0, recyclerComment.top)
                            }
                            recyclerComment.visibility = View.VISIBLE
                            base_empty_layout.visibility = View.GONE
                        } else {
                            // The local total also counts replies; for example, 5 becomes 6 even
                            // though no new top-level row appears.
                            commentNum += 1
                            val dataList = ArrayList<JSONObject>()
                            val obj = JSONObject()
                            obj.put("id", data.getInt("id"))
                            obj.put("head_icon", Apps.userInfo?.getString("avatar"))
                            obj.put("uid", userUid.toInt())
                            obj.put("nickName", Apps.userInfo?.getString("nickName"))
                            obj.put("type", Apps.userInfo?.getString("identity"))
                            obj.put("xunzhang", Apps.userInfo?.getString("levelLogoImg"))
                            obj.put("content", data.getString("comment"))
                            obj.put("replyNickName", replyNickName)
                            if (Apps.userInfo?.getString("loginCity") != "null") obj.put(
                                "time",
                                "刚刚" + "  " + Apps.userInfo?.getString("loginCity")
                            ) else obj.put("time", "刚刚")
                            obj.put("likeNum", 0)
                            obj.put("isLike", 0)
                            obj.put("userId", 1)
                            dataList.add(obj)

                            // The parent row's reply count goes up by one, and replayPosition
                            // records where the adapter should place the new reply.
                            val replyNum = mAdapter!!.data[position].getInt("commentNum") + 1
                            mAdapter!!.data[position].put("commentNum", replyNum)
                            mAdapter!!.data[position].put("replayPosition", replay)

                            // dataList holds the single new reply and is stored as its JSON-array
                            // text, which replaces any earlier addReplyList on that row.
                            mAdapter!!.data[position].put("addReplyList", dataList.toString())
                            mAdapter!!.notifyItemChanged(position)
                        }
                        tv_commentNum.text = "共" + commentNum + "条评论"
                        tv_comment_num.text = format(commentNum)

                        // Tells other screens listening for "refreshDynamicView" about the comment
                        // change, with type 3 and this dynamic's id.
                        val intent = Intent("refreshDynamicView")
                        intent.putExtra("type", 3)
                        intent.putExtra("id", id)
                        sendBroadcast(intent)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}
            })
        }
    }

    /**
     * commentId must already hold the target's id; DeleteTipsListener and DeleteCommentListener
     * set it just before calling.
     */
    private fun deleteCommend(type: Int) {
        val params: MutableMap<String, Any> = java.util.HashMap()
        params["commentId"] = commentId
        OkGo.post<String>(HttpUrls.DELETE_COMMENT_URL)
            .tag(this)
            .upJson(Gson().toJson(params))
            .headers("Authorization", token)
            .execute(DeleteCommendCallback(type, this))
    }

    /**
     * Asks for one page of top-level comments for the current source, leaving out notInIds;
     * setComment merges the result.
     */
    private fun loadCommentAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // setComment treats a page with fewer than 10 records as the last one, so this size and
        // that check must stay equal.
        params.put("pageSize", 10)
        params.put("userCommentFromId", userCommentFromId)
        params.put("userCommentFromType", userCommentFromType)
        if (notInIds != "") {
            params.put("notInIds", notInIds)
        }
        onGetRequestAction(HttpUrls.DYNAMIC_COMMENT_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONObject("data")!!
                    setComment(data)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Scratch list rebuilt on each page; it is handed to the adapter and then replaced.
     */
    var list = ArrayList<JSONObject>()
    /**
     * The footer state is reset before the last-page check, so a full page after a short one
     * allows loading more again.
     */
    fun setComment(data: JSONObject) {
        refreshLayout.finishLoadMore()
        refreshLayout.resetNoMoreData()
        val listData = data.getJSONArray("records")
        // For example, 7 records turn load-more off, while exactly 10 leave it on even if no
        // further page exists.
        if (listData.length() < 10) refreshLayout.finishLoadMoreWithNoMoreData()
        refreshLayout.finishRefresh()
        list = ArrayList()
        // The first page starts with the pinned comments from setInfo, so they appear above the
        // normal order.
        if (pageNum == 1) list.addAll(listComment)
        val pageCount = listData.length()
        if (pageCount > 0) {
            var i = 0
            while (true) {
                val _i = i + 1
                val obj = JSONObject()
                obj.put("id", listData.getJSONObject(i).getInt("id"))
                obj.put("head_icon", listData.getJSONObject(i).getString("avatar"))
                obj.put("uid", listData.getJSONObject(i).getInt("userId"))
                obj.put("nickName", listData.getJSONObject(i).getString("nickName"))
                obj.put("type", listData.getJSONObject(i).getString("identity"))
                obj.put("content", listData.getJSONObject(i).getString("comment"))
                if (listData.getJSONObject(i).getString("city") != "null") obj.put(
                    "time", getTime(listData.getJSONObject(i).getString("createDt")) + "  " + listData.getJSONObject(i)
                        .getString("city")
                ) else obj.put("time", getTime(listData.getJSONObject(i).getString("createDt")))
                obj.put("likeNum", listData.getJSONObject(i).getInt("likesNum"))
                obj.put("commentNum", listData.getJSONObject(i).getInt("commentNum"))
                obj.put("replyNickName", listData.getJSONObject(i).getString("replyNickName"))
                obj.put("isZhan", 0)
                obj.put("pageNumReply", 0)
                obj.put("xunzhang", listData.getJSONObject(i).getString("levelLogoImg"))
                obj.put("isLike", listData.getJSONObject(i).getInt("isLikes"))
                if (listData.getJSONObject(i)
                        .getInt("userId") == userUid.toInt()
                ) {
                    obj.put("userId", 1)
                } else {
                    obj.put("userId", 0)
                }
                val replyList = ArrayList<JSONObject>()
                if (listData.getJSONObject(i).getString("replyList") != "null") {
                    val replyListArray: JSONArray = listData.getJSONObject(i).getJSONArray("replyList")
                    val replyCount = replyListArray.length()
                    if (replyCount > 0) {
                        var j = 0
                        while (true) {
                            val _j = j + 1
                            val object1 = JSONObject()
                            object1.put("id", replyListArray.getJSONObject(j).getInt("id"))
                            object1.put("head_icon", replyListArray.getJSONObject(j).getString("avatar"))
                            object1.put("uid", replyListArray.getJSONObject(j).getInt("userId"))
                            object1.put("nickName", replyListArray.getJSONObject(j).getString("nickName"))
                            object1.put("type", replyListArray.getJSONObject(j).getString("identity"))
                            object1.put("content", replyListArray.getJSONObject(j).getString("comment"))
                            object1.put("xunzhang", replyListArray.getJSONObject(j).getString("levelLogoImg"))
                            if (replyListArray.getJSONObject(j)
                                    .getString("city") != "null"
                            ) object1.put(
                                "time", getTime(replyListArray.getJSONObject(j).getString("createDt")) + "  " + replyListArray.getJSONObject(j)
                                    .getString("city")
                            ) else object1.put("time", getTime(replyListArray.getJSONObject(j).getString("createDt")))
                            object1.put("likeNum", replyListArray.getJSONObject(j).getInt("likesNum"))
                            object1.put("replyNickName", replyListArray.getJSONObject(j).getString("replyNickName"))
                            object1.put("isLike", replyListArray.getJSONObject(j).getInt("isLikes"))
                            if (replyListArray.getJSONObject(j).getInt("userId") == userUid
                                    .toInt()
                            ) {
                                object1.put("userId", 1)
                            } else {
                                object1.put("userId", 0)
                            }
                            replyList.add(object1)
                            if (_j >= replyCount) break
                            j = _j
                        }
                    }
                }
                obj.put("addReplyList", "[]")
                obj.put("replyList", replyList)
                list.add(obj)
                if (_i >= pageCount) break
                i = _i
            }
        }
        // Page 1 replaces the adapter data and switches between the list and the empty view; later
        // pages only append.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                recyclerComment.visibility = View.GONE
                base_empty_layout.visibility = View.VISIBLE
            } else {
                recyclerComment.visibility = View.VISIBLE
                base_empty_layout.visibility = View.GONE
            }
            // With a pinned comment, the view scrolls to the comments once layout is done.
            if (UsercommentId != 0) {
                nestedScrollView.post {
                    nestedScrollView.scrollTo(0, recyclerComment.top)
                }
            }
        } else {
            // Appending leaves existing rows, and the position values that point at them,
            // unchanged.
            mAdapter!!.addMoreData(list)
        }
    }

    /**
     * The server toggles the like; the screen then flips its local flag and count rather than
     * reading a state from the reply.
     */
    private fun setLikeDynamic() { //点赞
        val params: MutableMap<String, Any> = java.util.HashMap()
        params["likeFromId"] = likeFromId
        params["likeFromType"] = likeFromType
        onPostRequest2JsonAction(HttpUrls.SET_LIKE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // A comment like changes the row at position, so position must be set by the
                    // click that started this request.
                    if (likeFromType == 4) {
                        var zanNum = mAdapter!!.data[position].getInt("likeNum")
                        if (mAdapter!!.data[position].getInt("isLike") == 0) {
                            showToast("已点赞")
                            mAdapter!!.data[position].put("isLike", 1)
                            zanNum += 1
                        } else {
                            mAdapter!!.data[position].put("isLike", 0)
                            showToast("取消点赞")
                            zanNum -= 1
                        }
                        mAdapter!!.data[position].put("likeNum", zanNum)
                        mAdapter!!.notifyItemChanged(position)
                    } else {
                        // For the dynamic, isLikes 0 with likesNum 9 becomes isLikes 1 with
                        // likesNum 10, and the icon swaps to match.
                        if (isLikes == 0) {
                            showToast("已点赞")
                            isLikes = 1
                            iv_dynamic_zan.setImageResource(R.drawable.find_zan_yes)
                            likesNum += 1
                        } else {
                            isLikes = 0
                            showToast("取消点赞")
                            iv_dynamic_zan.setImageResource(R.drawable.find_zan_not)
                            likesNum -= 1
                        }
                        tv_zan.text = format(likesNum)
                    }

                    // The broadcast always carries the dynamic's own likesNum and isLikes,
                    // whichever of the two branches ran.
                    val intent = Intent("refreshDynamicView")
                    intent.putExtra("id", id)
                    intent.putExtra("type", 2)
                    intent.putExtra("likesNum", likesNum)
                    intent.putExtra("isLikes", isLikes)
                    sendBroadcast(intent)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Same local-toggle pattern as likes, but nothing is broadcast and no count is shown.
     */
    private fun sendCollection() { //收藏
        val params: MutableMap<String, Any> = java.util.HashMap()
        params["favoriteFromId"] = favoriteFromId
        params["favoriteFromType"] = favoriteFromType
        onPostRequest2JsonAction(HttpUrls.SET_COLLECTION_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // The new state comes from the local flag, not the server reply.
                    if (isCollection == 0) {
                        showToast("已收藏")
                        isCollection = 1
                        iv_collection.setImageResource(R.drawable.tiwen_collection_yes)
                    } else {
                        isCollection = 0
                        showToast("取消收藏")
                        iv_collection.setImageResource(R.drawable.tiwen_collection_not)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Set by the more-replies handler just before getMoreApply runs.
     */
    private var replyNotInIds = ""
    /**
     * Fetches up to 5 replies of parentIdReply, skipping replyNotInIds, and stores them as the
     * row's addReplyList. Toasts are shown for codes 201, 501 and 500; every other code is treated
     * as success.
     */
    fun getMoreApply() {
        val params = HttpParams()
        if (replyNotInIds != "") params.put("notInIds", replyNotInIds)
        params.put("parentId", parentIdReply)
        params.put("pageSize", 5)
        // Always page 1; replies already shown are left out through notInIds rather than through
        // the page number.
        params.put("pageNum", 1)
        params.put("userCommentFromId", userCommentFromId)
        params.put("userCommentFromType", userCommentFromType)
        OkGo.get<String>(HttpUrls.DYNAMIC_COMMENT_LIST_URL)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val obj = JSONObject(response.body())
                    val code = obj.optInt("code")
                    val msg = obj.optString("msg")
                    // 201 and 501 show the server's own message, while 500 gets a fixed text.
                    if (code == 201) {
                        showToast(msg)
                    } else if (code == 501) {
                        showToast(msg)
                    } else if (code == 500) {
                        showToast("服务器异常")
                    } else {
                        // A success-coded reply without a "data" object throws here.
                        val data = obj.optJSONObject("data")
                        val listData = data!!.getJSONArray("records")
                        val applyList = ArrayList<JSONObject>()
                        val pageCount1 = listData.length()
                        if (pageCount1 > 0) {
                            var i = 0
                            while (true) {
                                val _i = i + 1
                                val object1 = JSONObject()
                                object1.put("id", listData.getJSONObject(i).getInt("id"))
                                object1.put("head_icon", listData.getJSONObject(i).getString("avatar"))
                                object1.put("uid", listData.getJSONObject(i).getInt("userId"))
                                object1.put("nickName", listData.getJSONObject(i).getString("nickName"))
                                object1.put("type", listData.getJSONObject(i).getString("identity"))
                                object1.put("content", listData.getJSONObject(i).getString("comment"))
                                object1.put("xunzhang", listData.getJSONObject(i).getString("levelLogoImg"))
                                if (listData.getJSONObject(i)
                                        .getString("city") != "null"
                                ) object1.put(
                                    "time", getTime(listData.getJSONObject(i).getString("createDt")) + "  " + listData.getJSONObject(i)
                                        .getString("city")
                                ) else object1.put("time", getTime(listData.getJSONObject(i).getString("createDt")))
                                object1.put("likeNum", listData.getJSONObject(i).getInt("likesNum"))
                                object1.put("isLike", listData.getJSONObject(i).getInt("isLikes"))
                                object1.put("replyNickName", listData.getJSONObject(i).getString("replyNickName"))

                                if (listData.getJSONObject(i)
                                        .getInt("userId") == userUid
                                        .toInt()
                                ) {
                                    object1.put("userId", 1)
                                } else {
                                    object1.put("userId", 0)
                                }
                                applyList.add(object1)
                                if (_i >= pageCount1) break
                                i = _i
                            }
                        }
                        // isZhan 1 marks the row as expanded, and replayPosition -2 sets it apart
                        // from the reply markers (-1 or a child index) used by sendCommend.
                        mAdapter!!.data[position].put("isZhan", 1)
                        mAdapter!!.data[position].put("replayPosition", -2)
                        mAdapter!!.data[position].put("addReplyList", applyList)
                        mAdapter!!.notifyItemChanged(position)
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    // Hides the loading indicator after success and after failure.
                    hideLoadings()
                }
            })
    }

    /**
     * Escapes the characters URLDecoder would reject or alter, then decodes once; if decoding
     * still fails, it returns the escaped text.
     */
    fun replacer(data: String): String {
        var data = data
        data = try {
            // A percent sign not followed by two hex digits becomes %25, and every plus becomes
            // %2B; for example, "50% a+b" turns into "50%25 a%2Bb" and decodes back to "50% a+b".
            data = data.replace("%(?![0-9a-fA-F]{2})".toRegex(), "%25").replace("\\+".toRegex(), "%2B")
            URLDecoder.decode(data, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            data
        }
        return data
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; the bytes become the WeChat
     * thumbnail.
     */
    fun bmpToByteArray(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * Gives a tag such as "img" followed by the current milliseconds, or just the milliseconds
     * when type is null.
     */
    private fun buildTransaction(type: String?): String? {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Passes QQ activity results to the Tencent SDK so a share started by shareToQQ completes with
     * ActivityResultListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, ActivityResultListener())
    }

    /**
     * Settings for the HTML body that setInfo and the text-size dialog load with a null base URL.
     */
    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(false)
        webView.settings.builtInZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // textZoom is fixed at 100 so the system font scale does not change the px size chosen
        // through getHtmlDataSetFontSize1.
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.textZoom = 100
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.blockNetworkImage = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets http resources inside the body load on API 21 and later.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webView.webViewClient = DetailWebViewClient()
    }
}
