/*
 * Shows one user's profile: a header loaded from the server, four list fragments under tabs inside
 * a pull-to-refresh layout, follow and chat actions, and share and report options. The target id
 * comes from the intent's "uid" extra. Each successful loadInfoAction stores the header values
 * (phone, userName, isInterest, imgUrl, help_url, content, goodsName, bref) that the click
 * handlers, setFollow and the share methods read later. Tab clicks go through refreshView and
 * setCurrentItemIndex to showFragment, and mCurrentIndex sends refresh and load-more gestures to
 * the visible fragment. onStart and onStop open and close a browse record whose server id is kept
 * in pageID.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.ReportUserAct
import com.velvaro.yunshanwu.miaoli.user.act.FollowAct
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.fragment.CollectionFragment
import com.velvaro.yunshanwu.ui.user.fragment.UserDoubtsFragment
import com.velvaro.yunshanwu.ui.user.fragment.UserDynamicFragment
import com.velvaro.yunshanwu.ui.user.fragment.UserLikeFragment
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import com.velvaro.yunshanwu.utils.dialog.UserCollectionDialog

import org.json.JSONObject

/**
 * Keeps the last loaded profile values in mutable fields, so the handlers and share methods read
 * whatever the most recent successful header request stored.
 */
class UserHomeAct : ProAct() {
    private var mFragmentManager: FragmentManager? = null
    /**
     * Filled by initAddFragment in tab order: 0 dynamic, 1 like, 2 doubts, 3 collection.
     * showFragment indexes it with mCurrentIndex, so it must be filled before the first
     * refreshView call.
     */
    private val mFragments = ArrayList<ProFragment>()

    /**
     * The selected tab, from 0 to 3. The refresh and load-more listeners cast mCurrentFragment to
     * a type chosen by this value, so it must stay in step with mCurrentFragment.
     * setCurrentItemIndex and showFragment update the two together. initData replaces the starting
     * 1 with 0.
     */
    private var mCurrentIndex = 1
    /**
     * Starts as a plain Fragment that was never added to the manager. The first showFragment
     * transaction hides it and then replaces it with a real tab fragment.
     */
    private var mCurrentFragment = Fragment()
    /**
     * The profile owner's id. It is compared with userUid to detect the viewer's own profile. It
     * is sent as "id" to the header request, as "userId" to follow, and as "pageId" to the browse
     * start, and it is added to the share link.
     */
    var uid = 0
    var fanNum = 0
    var likesNum = 0
    /**
     * 1 when the viewer follows this user, otherwise 0. It is set by each header load and flipped
     * by setFollow on success. It decides whether tv_user_follow follows or opens chat, and
     * whether iv_sixin unfollows or opens chat.
     */
    var isInterest = 0
    /**
     * These four counters keep the raw response strings and are only passed to
     * UserCollectionDialog.setNum. They stay empty until the first successful load.
     */
    var dynamicLikesNum = ""
    var dynamicFavoriteNum = ""
    var answerFavoriteNum = ""
    var answerLikesNum = ""
    var userName = ""
    /**
     * Used as the chat id for the one-to-one chat screen and as the "uid" extra for the report
     * screen.
     */
    var phone = ""
    var list: ArrayList<JSONObject> = ArrayList<JSONObject>()
    /**
     * Mirrors the last index passed to setCurrentItemIndex. It is -1 before the first tab is
     * shown.
     */
    var checkPosition = -1
    var bref = ""

    /**
     * The share link built by loadInfoAction. It stays empty until a load succeeds, so sharing
     * before then sends an empty target URL.
     */
    var help_url = "";
    var content = "";
    /**
     * The avatar path without a host. The share methods add Apps.imgIP in front of it.
     */
    var imgUrl = "";
    var goodsName = "";
    var mTencent: Tencent? = null;

    /**
     * pageNo is the fixed page code sent with the browse start. pageID holds the server id that
     * the start request returns. An empty pageID means no browse record is open.
     */
    var pageNo = "0601"
    var pageID = ""
    override fun getLayoutId(): Int {
        return R.layout.act_user_home
    }

    override fun initView() {
        initRefreshLayout()
        // Falls back to 0 when the extra is absent.
        uid = intent.getIntExtra("uid", 0)
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.velvaro.yunshanwu" + ".fileprovider")
    }

    override fun onResume() {
        super.onResume()
        // On the viewer's own profile, ll_top is shown and the follow row is hidden. For any other
        // user it is the reverse.
        if (uid == userUid.toInt()) {
            findViewById<LinearLayout>(R.id.ll_top).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_follow_user).setVisibility(View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.ll_top).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_follow_user).setVisibility(View.VISIBLE)
        }
        // The header is reloaded on each resume. A browse session is opened in onStart and closed
        // by stopPageNum in onStop.
        loadInfoAction()
    }

    override fun onStart() {
        super.onStart()
        // Because this runs on every onStart, each return to this screen opens a new browse
        // record, for example after coming back from the chat screen.
        startPageNum()
    }

    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    override fun initListener() {
        // Setting a listener makes the view clickable, so taps on it are consumed and do nothing.
        iv_refresh_view.setOnClickListener { }

        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // The argument is the tab index, which matches the order of mFragments.
        findViewById<LinearLayout>(R.id.ll_dynamic).setOnClickListener { refreshView(0) }
        findViewById<LinearLayout>(R.id.ll_click).setOnClickListener { refreshView(1) }
        findViewById<LinearLayout>(R.id.ll_tiwen).setOnClickListener { refreshView(2) }
        findViewById<LinearLayout>(R.id.ll_collection).setOnClickListener { refreshView(3) }

        // Guests are sent to login. If the viewer does not follow this user, the tap follows. If
        // the viewer already follows, the tap opens a one-to-one chat (chatType 1) keyed by phone.
        findViewById<TextView>(R.id.tv_user_follow).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            if (isInterest == 0) {
                setFollow()
            } else {
                val bundle = Bundle()
                bundle.putInt("chatType", 1)
                bundle.putString("chatId", phone)
                bundle.putString("chatName", userName)
                bundle.putBoolean("isTopChat", false)
                bundle.putString("faceUrl", "")
                TUICore.startActivity("TUIC2CChatActivity", bundle)
            }

        }
        // This is the reverse of tv_user_follow. When the viewer follows, a confirm dialog leads
        // to setFollow, which then unfollows because isInterest is 1. Otherwise it opens the chat.
        findViewById<ImageView>(R.id.iv_sixin).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            if (isInterest == 1) {
                val dialog: TipsDialog = TipsDialog(getContexts(), object : TipsDialog.OnClick {
                    override fun click(view: View?) {
                        // Only the confirm button acts. Any other view id, such as cancel, does
                        // nothing here.
                        if (view!!.id == R.id.tv_confirm) {
                            setFollow()
                        }
                    }
                })
                dialog.show()
                dialog.setTipsTitle("")
                dialog.setTips("确认不再关注？")
                dialog.setConfirmText("确定", Color.parseColor("#D12820"))
                dialog.setCancelText("取消", Color.parseColor("#000000"))
            } else {
                val bundle = Bundle()
                bundle.putInt("chatType", 1)
                bundle.putString("chatId", phone)
                bundle.putString("chatName", userName)
                bundle.putBoolean("isTopChat", false)
                bundle.putString("faceUrl", "")
                TUICore.startActivity("TUIC2CChatActivity", bundle)
            }
        }

        // Both count rows open FollowAct only on the viewer's own profile, with type 2 for this
        // row and 1 for ll_follow. On another user's profile a logged-in tap does nothing.
        findViewById<LinearLayout>(R.id.ll_fans).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            if (uid == userUid.toInt()) {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                onIntent(FollowAct::class.java, bundle)
            }
        }
        findViewById<LinearLayout>(R.id.ll_follow).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            if (uid == userUid.toInt()) {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                onIntent(FollowAct::class.java, bundle)
            }
        }
        // This row needs no login. The dialog callback is empty, and setNum runs after show with
        // the strings from the last load.
        findViewById<LinearLayout>(R.id.ll_like_and_collection).setOnClickListener {
            val dialog = UserCollectionDialog(this, object : UserCollectionDialog.OnClick {
                override fun click(view: View?, price: String) {

                }
            })
            dialog.show()
            dialog.setNum(dynamicLikesNum, dynamicFavoriteNum, answerLikesNum, answerFavoriteNum)
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            showShare()
        }
    }

    override fun initData() {
        initAddFragment()
        // Selecting tab 0 here is what adds UserDynamicFragment as the first fragment in the
        // container.
        refreshView(0)
    }

    /**
     * Resets all four tab labels to normal gray, hides every underline and both top bars, then
     * highlights the chosen tab. ll_click_top shows only for 1 and ll_collection_top only for 3. A
     * position outside 0 to 3 leaves every tab unselected, and setCurrentItemIndex then indexes
     * mFragments out of range.
     */
    fun refreshView(position: Int) {
        findViewById<TextView>(R.id.tv_dynamic).setTypeface(Typeface.DEFAULT)
        findViewById<TextView>(R.id.tv_dynamic).setTextColor(Color.parseColor("#666666"))
        findViewById<View>(R.id.view_dynamic).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_click).setTypeface(Typeface.DEFAULT)
        findViewById<TextView>(R.id.tv_click).setTextColor(Color.parseColor("#666666"))
        findViewById<View>(R.id.view_like).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_tiwen).setTypeface(Typeface.DEFAULT)
        findViewById<TextView>(R.id.tv_tiwen).setTextColor(Color.parseColor("#666666"))
        findViewById<View>(R.id.view_tiwen).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_collection).setTypeface(Typeface.DEFAULT)
        findViewById<TextView>(R.id.tv_collection).setTextColor(Color.parseColor("#666666"))
        findViewById<View>(R.id.view_collection).setVisibility(View.GONE)

        findViewById<LinearLayout>(R.id.ll_collection_top).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_click_top).setVisibility(View.GONE)
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.tv_dynamic).setTypeface(Typeface.DEFAULT_BOLD)
                findViewById<TextView>(R.id.tv_dynamic).setTextColor(Color.parseColor("#000000"))
                findViewById<View>(R.id.view_dynamic).setVisibility(View.VISIBLE)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_click).setTypeface(Typeface.DEFAULT_BOLD)
                findViewById<TextView>(R.id.tv_click).setTextColor(Color.parseColor("#000000"))
                findViewById<View>(R.id.view_like).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_click_top).setVisibility(View.VISIBLE)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_tiwen).setTypeface(Typeface.DEFAULT_BOLD)
                findViewById<TextView>(R.id.tv_tiwen).setTextColor(Color.parseColor("#000000"))
                findViewById<View>(R.id.view_tiwen).setVisibility(View.VISIBLE)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_collection).setTypeface(Typeface.DEFAULT_BOLD)
                findViewById<TextView>(R.id.tv_collection).setTextColor(Color.parseColor("#000000"))
                findViewById<View>(R.id.view_collection).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_collection_top).setVisibility(View.VISIBLE)
            }
        }
        // The fragment switch runs after the styling, so the tab header and the content change
        // together.
        setCurrentItemIndex(position)
    }

    /**
     * Reads the "id" extra, which is separate from the "uid" extra used for uid. The !! throws
     * NullPointerException when the intent has no extras.
     */
    fun getId(): Int {
        return intent.extras!!.getInt("id")
    }

    /**
     * Pull-to-refresh reloads the header and tells the current fragment to refresh. Load-more only
     * goes to the fragment. loadInfoAction's callbacks close the refresh indicator.
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadInfoAction()
            // For example, with index 2 mCurrentFragment is mFragments[2], so the cast to
            // UserDoubtsFragment holds.
            if (mCurrentIndex == 0) {
                (mCurrentFragment as UserDynamicFragment).refreshTop()
            } else if (mCurrentIndex == 1) {
                (mCurrentFragment as UserLikeFragment).refreshTop()
            } else if (mCurrentIndex == 2) {
                (mCurrentFragment as UserDoubtsFragment).refreshTop()
            } else if (mCurrentIndex == 3) {
                (mCurrentFragment as CollectionFragment).refreshTop()
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            if (mCurrentIndex == 0) {
                (mCurrentFragment as UserDynamicFragment).loadMore()
            } else if (mCurrentIndex == 1) {
                (mCurrentFragment as UserLikeFragment).loadMore()
            } else if (mCurrentIndex == 2) {
                (mCurrentFragment as UserDoubtsFragment).loadMore()
            } else if (mCurrentIndex == 3) {
                (mCurrentFragment as CollectionFragment).loadMore()
            }
        }
    }

    fun setLikeNum() {
        // Shows the likesNum field. loadInfoAction writes tv_like_num straight from the response,
        // not through this field.
        findViewById<TextView>(R.id.tv_like_num).setText(likesNum.toString() + "")
    }

    /**
     * Sends a GET with id=uid. On code 200 it fills the header views and the cached fields. The
     * getString and getInt calls throw JSONException when a key is missing. optInt returns 0 for a
     * missing key.
     */
    fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", uid)
        onGetRequestAction(HttpUrls.USER_HOME_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Closes the refresh indicator as soon as any response arrives, before the code
                // check.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    // A 200 response must carry a data object, or the !! throws.
                    val dataObject = resObj.optJSONObject("data")!!
                    // org.json's getString turns a JSON null into the text "null". This check only
                    // looks for an empty avatar, so a null avatar goes to the image loader as the
                    // text "null".
                    if (dataObject.getString("avatar") != "") {
                        ImageUtil.getInstance().loadImage(this@UserHomeAct, findViewById<BGAImageView>(R.id.iv_avatar), dataObject.getString("avatar"))
                    } else {
                        findViewById<BGAImageView>(R.id.iv_avatar).setImageResource(R.drawable.default_head1)
                    }
                    imgUrl = dataObject.getString("avatar")
                    // For example, uid 42 gives IP_IMG +
                    // "/#/pages/share/share?jumpType=8&userId=42".
                    help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=8&userId=" + uid
                    // The nickname with a fixed suffix. The share methods use it as the title.
                    goodsName = dataObject.getString("nickName") + "的个人主页"
                    content = dataObject.getString("signName")

                    phone = dataObject.getString("phone")
                    userName = dataObject.getString("nickName")

                    findViewById<TextView>(R.id.tv_nickName).setText(dataObject.getString("nickName"))
                    // Both the empty string and the "null" text that getString returns for JSON
                    // null hide the badge.
                    if (dataObject.getString("levelLogoImg") != "" && dataObject.getString("levelLogoImg") != "null") {
                        findViewById<ImageView>(R.id.iv_xunzhang).setVisibility(View.VISIBLE)
                        ImageUtil.getInstance().loadImage(this@UserHomeAct, findViewById<ImageView>(R.id.iv_xunzhang), dataObject.getString("levelLogoImg"))
                    } else {
                        findViewById<ImageView>(R.id.iv_xunzhang).setVisibility(View.GONE)
                    }
                    // A missing identity reads as 0 through optInt, so it gets home_identity_img1.
                    if (dataObject.optInt("identity") == 0) {
                        findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img1)
                    } else {
                        findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img)
                    }
                    findViewById<TextView>(R.id.tv_brief).setText(dataObject.getString("signName"))

                    bref = dataObject.getString("signName")
                    findViewById<TextView>(R.id.tv_shanwu).setText("善务号：" + dataObject.getString("account"))
                    findViewById<TextView>(R.id.tv_benming).setText("本命佛：" + dataObject.getString("buddha"))
                    val sex = dataObject.getInt("sex")
                    findViewById<ImageView>(R.id.iv_gender).setVisibility(View.VISIBLE)
                    // Sex 1 and 2 choose an icon. Any other value hides the gender icon.
                    when (sex) {
                        1 -> findViewById<ImageView>(R.id.iv_gender).setImageResource(R.drawable.person_man)
                        2 -> findViewById<ImageView>(R.id.iv_gender).setImageResource(R.drawable.person_woman)
                        else -> findViewById<ImageView>(R.id.iv_gender).setVisibility(View.GONE)
                    }
                    // When age is present, the age text and ll_sex are shown. When it is absent,
                    // the age text is hidden, and ll_sex is hidden only if sex is 0, so a gender
                    // icon alone still keeps the row.
                    if (dataObject.getString("age") != "" && dataObject.getString("age") != "null") {
                        findViewById<TextView>(R.id.tv_user_age).setText(dataObject.getString("age") + "岁")
                        findViewById<LinearLayout>(R.id.ll_sex).setVisibility(View.VISIBLE)
                        findViewById<TextView>(R.id.tv_user_age).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<TextView>(R.id.tv_user_age).setVisibility(View.GONE)
                        if (sex == 0) {
                            findViewById<LinearLayout>(R.id.ll_sex).setVisibility(View.GONE)
                        }
                    }
                    if (dataObject.getString("loginCity") != "" && dataObject.getString("loginCity") != "null") {
                        findViewById<TextView>(R.id.tv_ip_address).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<TextView>(R.id.tv_ip_address).setVisibility(View.GONE)
                    }
                    // The text is set even when the view was just hidden.
                    findViewById<TextView>(R.id.tv_ip_address).setText("IP:" + dataObject.getString("loginCity"))
                    findViewById<TextView>(R.id.tv_fans).setText(dataObject.getString("fanNum"))
                    findViewById<TextView>(R.id.tv_follow).setText(dataObject.getString("interestNum"))
                    findViewById<TextView>(R.id.tv_like_num).setText(dataObject.getString("likesNum"))
                    dynamicLikesNum = dataObject.getString("dynamicLikesNum")
                    dynamicFavoriteNum = dataObject.getString("dynamicFavoriteNum")
                    answerFavoriteNum = dataObject.getString("answerFavoriteNum")
                    answerLikesNum = dataObject.getString("answerLikesNum")
                    // The same "fanNum" value is shown as text above and parsed here. getInt also
                    // accepts a numeric string.
                    fanNum = dataObject.getInt("fanNum")
                    isInterest = dataObject.getInt("isInterest")
                    // Both follow controls are restyled from the freshly loaded isInterest.
                    if (isInterest == 1) {
                        findViewById<TextView>(R.id.tv_user_follow).setText("发消息")
                        findViewById<TextView>(R.id.tv_user_follow).setTextColor(Color.parseColor("#000000"))
                        findViewById<TextView>(R.id.tv_user_follow).setBackgroundResource(R.drawable.base_circle_white_fill)
                        findViewById<ImageView>(R.id.iv_sixin).setImageResource(R.drawable.user_home_follow)
                    } else {
                        findViewById<TextView>(R.id.tv_user_follow).setText("关注")
                        findViewById<TextView>(R.id.tv_user_follow).setTextColor(Color.parseColor("#ffffff"))
                        findViewById<TextView>(R.id.tv_user_follow).setBackgroundResource(R.drawable.base_circle_d12820_fill)
                        findViewById<ImageView>(R.id.iv_sixin).setImageResource(R.drawable.user_home_message)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            // ProAct reports network errors and codes 201/500 only through onRequestFinish.
            override fun onRequestFinish() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
    }

    /**
     * Posts userId as JSON to one endpoint for both follow and unfollow. The direction shown is
     * taken from isInterest when the response arrives, not when the tap happened. On 200 it flips
     * isInterest, changes fanNum by one and restyles both controls. tv_fans is not changed here,
     * so it waits for the next loadInfoAction.
     */
    fun setFollow() {
        val params: MutableMap<String, Any> = HashMap()
        params["userId"] = uid
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    if (isInterest == 0) {
                        isInterest = 1
                        fanNum = fanNum + 1
                        showToast("关注成功")
                        findViewById<TextView>(R.id.tv_user_follow).setText("发消息")
                        findViewById<TextView>(R.id.tv_user_follow).setTextColor(Color.parseColor("#000000"))
                        findViewById<TextView>(R.id.tv_user_follow).setBackgroundResource(R.drawable.base_circle_white_fill)
                        findViewById<ImageView>(R.id.iv_sixin).setImageResource(R.drawable.user_home_follow)
                    } else {
                        isInterest = 0
                        fanNum = fanNum - 1
                        showToast("取消关注成功")
                        findViewById<TextView>(R.id.tv_user_follow).setText("关注")
                        findViewById<TextView>(R.id.tv_user_follow).setTextColor(Color.parseColor("#ffffff"))
                        findViewById<TextView>(R.id.tv_user_follow).setBackgroundResource(R.drawable.base_circle_d12820_fill)
                        findViewById<ImageView>(R.id.iv_sixin).setImageResource(R.drawable.user_home_message)
                    }
                    // Both broadcasts are sent after the flip, so they carry the new isInterest
                    // along with id=uid and type 4.
                    val intent1 = Intent("refreshDynamicListView")
                    intent1.putExtra("id", uid)
                    intent1.putExtra("type", 4)
                    intent1.putExtra("isInterest", isInterest)
                    sendBroadcast(intent1)
                    val intent = Intent("refreshCollectionDynamicListView")
                    intent.putExtra("id", uid)
                    intent.putExtra("type", 4)
                    intent.putExtra("isInterest", isInterest)
                    sendBroadcast(intent)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Each newInstance(1) is called on a new instance. The add order sets the tab indices that
     * mCurrentIndex relies on.
     */
    private fun initAddFragment() {
        mFragments.add(UserDynamicFragment().newInstance(1))
        mFragments.add(UserLikeFragment().newInstance(1))
        mFragments.add(UserDoubtsFragment().newInstance(1))
        mFragments.add(CollectionFragment().newInstance(1))
    }

    fun setCurrentItemIndex(currentItemIndex: Int) {
        // The index must be set first, because showFragment reads mCurrentIndex.
        mCurrentIndex = currentItemIndex
        showFragment()
        checkPosition = currentItemIndex
    }

    /**
     * 显示Fragment
     */
    private fun showFragment() {
        // The manager is fetched once and then reused.
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction = mFragmentManager!!.beginTransaction()
        // Throws IndexOutOfBoundsException unless mCurrentIndex is 0 to 3.
        val fragment: ProFragment = mFragments[mCurrentIndex]

        //如果没有添加过此fragment
        if (!fragment.isAdded()) { //隐藏当前fragment，add下一个到Activity中
            // The first visit adds the fragment with its index as the tag, for example "2". Later
            // visits only show it, so each tab keeps its state while hidden.
            transaction.hide(mCurrentFragment).add(R.id.fragment_content_2, fragment, mCurrentIndex.toString() + "")
        } else { //隐藏当前fragment，显示下一个
            transaction.hide(mCurrentFragment).show(fragment)
        }
        // Set before the commit so the next switch hides this fragment.
        mCurrentFragment = fragment
        // Unlike commit, this does not throw after the activity state is saved, but that change
        // may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Dispatches on the id of the tapped view. Only the in-app friend list asks for login. WeChat
     * and QQ go through their own install checks. Report starts ReportUserAct with phone under the
     * "uid" key. The dialog gets uid, userName, content and imgUrl after it is shown.
     */
    fun showShare() {
        val dialog = GoodsShareDialog(getContexts(), object : GoodsShareDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.ll_share_friends) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return
                    }
                    val bundle = Bundle()
                    bundle.putString("nickName", goodsName)
                    bundle.putString("bref", bref)
                    bundle.putString("headIcon", imgUrl)
                    bundle.putInt("type", 3)
                    bundle.putInt("uid", uid)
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
                    val intent = Intent(this@UserHomeAct, ReportUserAct::class.java)
                    intent.putExtra("uid", phone)
                    startActivity(intent)
                }
            }
        })
        dialog.show()
        dialog.setInfo(uid, userName, content, imgUrl)
        dialog.setToken(token)
        dialog.setUser(0)
    }

    /**
     * Needs WeChat installed. showWeixin and showPyq build the same ShareContent from the cached
     * fields and differ only in the last argument to share1: 1 here, 2 in showPyq.
     */
    fun showWeixin() {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = goodsName
            shareContent.content = content
            shareContent.picUrl = Apps.imgIP + imgUrl
            shareContent.url = help_url
            shareContent.type = 1
            Share.share1(this, shareContent, 1)
        } else {
            showToast("请先安装微信")
        }
    }

    fun showPyq() {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = goodsName
            shareContent.content = content
            shareContent.picUrl = Apps.imgIP + imgUrl
            shareContent.url = help_url
            shareContent.type = 1
            Share.share1(this, shareContent, 2)
        } else {
            showToast("请先安装微信")
        }
    }

    fun showQQ() {
        // Runs before the install check on every call. showQQ and showZone send the same title,
        // summary, link and image, and differ in cflag (2 here, 1 in showZone) and in showZone's
        // fallback image.
        Tencent.setIsPermissionGranted(true)

        if (isQQAvilible()) {
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("title", goodsName) //标题
            params.putString("summary", content) //摘要
            params.putString("targetUrl", help_url) //内容地址
            params.putString("imageUrl", Apps.imgIP + imgUrl) //网络图片地址
            params.putString("appName", "云善务") //应用名称
            params.putInt("cflag", 2)
            // mTencent is created in initView, and the !! depends on that having run.
            mTencent!!.shareToQQ(this, params, BaseUIListener(this))
        } else {
            showToast("请先安装QQ")
        }
    }

    fun showZone() {
        Tencent.setIsPermissionGranted(true)

        if (isQQAvilible()) {
            val params = Bundle()
            params.putInt("req_type", 1) //分享的类型


            //标题
            params.putString("title", goodsName)
            //摘要
            params.putString("summary", content)
            //内容地址
            params.putString("targetUrl", help_url)
            // An empty avatar is replaced by Apps.share_img in the field itself. Later WeChat and
            // QQ shares reuse it until the next header load overwrites imgUrl.
            if (imgUrl == "") {
                imgUrl = Apps.share_img
            }
            params.putString("imageUrl", Apps.imgIP + imgUrl) //网络图片地址
            params.putString("appName", "云善务")
            params.putInt("cflag", 1)
            mTencent!!.shareToQQ(this, params, BaseUIListener(this))
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * Opens a browse record with pageNo, a fixed source name and pageId=uid, and keeps the
     * returned id in pageID on code 200. If onStop runs before the response, stopPageNum sees an
     * empty pageID and skips. The id that arrives later stays until the next stop.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        params.put("pageId", uid)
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

    private fun stopPageNum() {
        // Acts only while a record id is held. pageID is cleared before the request is sent, so a
        // repeated stop does not close the same record twice.
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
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
