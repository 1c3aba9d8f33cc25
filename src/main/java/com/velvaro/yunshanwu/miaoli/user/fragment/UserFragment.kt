/*
 * Shows a user's profile header and four tabbed lists inside a pull-to-refresh layout, and logs
 * page-visit records. initView reads levelName and size from the arguments and requests the
 * profile, which setUserInfo copies into the header and into share fields on the parent
 * PersonFragment. initData builds the child fragments, and refreshView restyles the tab row and
 * switches the visible child; the refresh and load-more listeners forward to whichever child
 * mCurrentIndex names. Visit records come in begin/end pairs tied through pageID and
 * pageIDCollection, and the main record is paused while the like/collection dialog is open. The
 * code casts its parent to PersonFragment and its activity to HostActivity and ProAct.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.lzy.okgo.model.HttpParams
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.FollowAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsCollectionAct
import com.velvaro.yunshanwu.miaoli.user.act.GoodsOrderAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.login.SettingInfoAct
import com.velvaro.yunshanwu.ui.main.ui.MedalAct
import com.velvaro.yunshanwu.ui.user.PersonFragment
import com.velvaro.yunshanwu.ui.user.fragment.CollectionFragment
import com.velvaro.yunshanwu.ui.user.fragment.UserDoubtsFragment
import com.velvaro.yunshanwu.ui.user.fragment.UserDynamicFragment
import com.velvaro.yunshanwu.ui.user.fragment.UserLikeFragment
import com.velvaro.yunshanwu.ui.user.ui.OrderAct
import com.velvaro.yunshanwu.ui.user.ui.UserInfoAct
import com.velvaro.yunshanwu.ui.user.ui.UserRankAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.UserCollectionDialog

import kotlinx.android.synthetic.main.fragment_user.*

import org.json.JSONObject

/**
 * Tab index, child list and the current child must stay in step, because the refresh listeners
 * cast mCurrentFragment by index.
 */
class UserFragment : ProFragment() {
    var isReLogin = false
    private var mFragmentManager: FragmentManager? = null
    var mTencent: Tencent? = null
    /**
     * Read from the arguments with a default of 1; any value above 1 shows the ll_change switch.
     */
    var size = 0
    var userUid = 0
    var levelName = ""
    var dynamicLikesNum = ""
    private var dynamicFavoriteNum = ""
    var answerFavoriteNum = ""
    var answerLikesNum = ""
    var mobile: String = ""
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Set by setCurrentItemIndex; initData moves it to 0 before the user sees any tab.
     */
    private var mCurrentIndex = 1
    /**
     * Placeholder that gives the first transaction something to hide; after that it always holds
     * the child last shown.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * Mirrors mCurrentIndex after each switch.
     */
    var checkPosition = -1
    var phone: String = ""

    /**
     * Page code sent with the main begin request; pageID keeps the record id the server returns,
     * or "" while no record is open.
     */
    var pageNo: String = "0601"
    var pageID = ""

    /**
     * Same pairing for the like/collection dialog, whose begin request carries no pageId.
     */
    var pageNoCollection: String = "0606"
    var pageIDCollection = ""
    /**
     * Called on an instance and returns a new one; the two keys it writes are the ones initView
     * reads back.
     */
    fun newInstance(levelName: String, size: Int): UserFragment {
        val fragment = UserFragment()
        val bundle = Bundle()
        bundle.putString("levelName", levelName)
        bundle.putInt("size", size)
        fragment.arguments = bundle
        return fragment
    }

    override fun getLayoutId(): Int = R.layout.fragment_user

    /**
     * The arguments!! calls throw if the fragment was created without arguments, so it must come
     * from newInstance.
     */
    override fun initView() {
        initRefreshLayout()
        levelName = arguments!!.getString("levelName", "")
        size = arguments!!.getInt("size", 1)
        loadInfoAction()
        if (size > 1) {
            ll_change.visibility = View.VISIBLE
        } else ll_change.visibility = View.GONE
    }

    override fun initListener() {
        // Opens the profile editor and, 200 ms later on the activity's handler, closes the host's
        // start drawer.
        ll_login_yes.setOnClickListener {
            onIntent(UserInfoAct::class.java)
            (activity as ProAct).handler.postDelayed({
                (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.START)
            }, 200)
        }
        iv_avatar.setOnClickListener {
            // An empty token is treated as logged out here and in every guarded listener below.
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                onIntent(UserInfoAct::class.java)
            }
        }
        ll_login_not.setOnClickListener {
            onIntent(LoginActivity::class.java)
        }
        // Tabs 0 to 3 map to the child types in the order initAddFragment adds them.
        ll_dynamic.setOnClickListener {
            refreshView(0)
        }
        ll_click.setOnClickListener {
            refreshView(1)
        }
        ll_tiwen.setOnClickListener {
            refreshView(2)
        }
        ll_collection.setOnClickListener {
            refreshView(3)
        }
        // Ends the main visit record and begins the collection one; dismissing the dialog reverses
        // both. The counts shown are the ones the last successful setUserInfo stored, so they are
        // "" before any profile has loaded.
        ll_like_and_collection.setOnClickListener {
            stopPageNum()
            startPageNumCollection()
            val dialog = UserCollectionDialog(activity, object : UserCollectionDialog.OnClick {
                override fun click(view: View?, price: String) {
                }
            })
            dialog.show()
            dialog.setNum(dynamicLikesNum, dynamicFavoriteNum, answerLikesNum, answerFavoriteNum)
            dialog.setOnDismissListener {
                stopPageNumCollection()
                startPageNum()
            }
        }
        // FollowAct gets type 2 here and type 1 from ll_follow below.
        ll_fans.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("type", 2)
            onIntent(FollowAct::class.java, bundle)
        }
        ll_follow.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("type", 1)
            onIntent(FollowAct::class.java, bundle)
        }
        user_order.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            onIntent(GoodsOrderAct::class.java)
        }
        ll_user_order.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            val bundle = Bundle()
            // OrderAct is opened with id 0.
            bundle.putInt("id", 0)
            onIntent(OrderAct::class.java, bundle)
        }
        ll_user_edit.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            onIntent(UserInfoAct::class.java)
        }
        ll_goods_collection.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            onIntent(GoodsCollectionAct::class.java)
        }
        text_setting_buddha.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                onIntent(SettingInfoAct::class.java, bundle)
            }
        }
        ll_logo.setOnClickListener {
            onIntent(MedalAct::class.java)
        }
        ll_rank.setOnClickListener {
            onIntent(UserRankAct::class.java)
        }
        // Only reachable when size is above 1; the parent does the switching.
        ll_change.setOnClickListener {
            (parentFragment as PersonFragment).changeIdentity()
        }
    }


    /**
     * A refresh reloads the parent's data and then asks the current child to refresh its top;
     * load-more only forwards to the child. Each cast relies on mFragments holding the four types
     * in the order initAddFragment adds them.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            (parentFragment as PersonFragment).loadDataAction()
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
        refreshLayout.setOnLoadMoreListener {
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

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * refreshView(0) runs on every call, so the dynamics tab is reselected each time.
     */
    override fun initData() {
        // On a re-run the tabs already added at 0-3 are kept; removing them would cancel the
        // host's requests (ProFragment.onDestroy), and new ones would only pile up unused.
        if (mFragments.isEmpty()) initAddFragment()
        refreshView(0)
    }


    override fun onResume() {
        super.onResume()
        // When logged out, pull-to-refresh is disabled, the default avatar and login prompt are
        // shown, and the rank and profile rows are hidden.
        if (token == "") {
            refreshLayout.setEnableRefresh(false)
            ll_login_not.visibility = View.VISIBLE
            iv_avatar.setImageResource(R.drawable.info_head)
            ll_rank.visibility = View.GONE
            ll_login_yes.visibility = View.GONE
        } else {
            // Throws NumberFormatException if uid is not a decimal integer.
            userUid = uid.toInt()
            ll_login_not.visibility = View.GONE
            ll_rank.visibility = View.VISIBLE
            ll_login_yes.visibility = View.VISIBLE
            refreshLayout.setEnableRefresh(true)
            // A record is begun only while the host's tab 3 is active and none is open, so
            // resuming again does not open a second one.
            if ((activity as HostActivity).mCurrentIndex == 3) {
                if (pageID == "") startPageNum()
            }
        }

    }

    override fun onStop() {
        super.onStop()
        // Ends the record under the same host-tab condition; stopPageNum does nothing when pageID
        // is "".
        if ((activity as HostActivity).mCurrentIndex == 3) {
            stopPageNum()
        }
    }
    /**
     * Resets all four labels to regular grey, hides every indicator and both top bars, then
     * highlights one. For example, refreshView(3) bolds tv_collection and shows view_collection
     * and ll_collection_top; only tabs 1 and 3 have a top bar.
     */
    fun refreshView(position: Int) {
        tv_dynamic.typeface = Typeface.DEFAULT
        tv_dynamic.setTextColor(Color.parseColor("#666666"))
        view_dynamic.visibility = View.GONE

        tv_click.typeface = Typeface.DEFAULT
        tv_click.setTextColor(Color.parseColor("#666666"))
        view_like.visibility = View.GONE

        tv_tiwen.typeface = Typeface.DEFAULT
        tv_tiwen.setTextColor(Color.parseColor("#666666"))
        view_tiwen.visibility = View.GONE

        tv_collection.typeface = Typeface.DEFAULT
        tv_collection.setTextColor(Color.parseColor("#666666"))
        view_collection.visibility = View.GONE
        ll_collection_top.visibility = View.GONE
        ll_click_top.visibility = View.GONE

        when (position) {
            0 -> {
                tv_dynamic.typeface = Typeface.DEFAULT_BOLD
                tv_dynamic.setTextColor(Color.parseColor("#000000"))
                view_dynamic.visibility = View.VISIBLE
            }
            1 -> {
                tv_click.typeface = Typeface.DEFAULT_BOLD
                tv_click.setTextColor(Color.parseColor("#000000"))
                view_like.visibility = View.VISIBLE
                ll_click_top.visibility = View.VISIBLE
            }
            2 -> {
                tv_tiwen.typeface = Typeface.DEFAULT_BOLD
                tv_tiwen.setTextColor(Color.parseColor("#000000"))
                view_tiwen.visibility = View.VISIBLE
            }
            3 -> {
                tv_collection.typeface = Typeface.DEFAULT_BOLD
                tv_collection.setTextColor(Color.parseColor("#000000"))
                view_collection.visibility = View.VISIBLE
                ll_collection_top.visibility = View.VISIBLE
            }
        }
        setCurrentItemIndex(position)
    }

    /**
     * Requests the profile for uid; only a body whose code is 200 reaches setUserInfo, and errors
     * are ignored. initView and updateData both call it.
     */
    fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", uid)
        onGetRequestAction(HttpUrls.USER_HOME_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    setUserInfo(resObj.optJSONObject("data")!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * getString and getInt throw JSONException when a key is absent. A JSON null comes back from
     * getString as the text "null", which is why several checks compare with it.
     */
    @SuppressLint("SetTextI18n")
    fun setUserInfo(data: JSONObject) {
        // An empty avatar falls back to the bundled default head image.
        if (data.getString("avatar") != "") {
            ImageUtil.getInstance().loadImage(activity, iv_avatar, data.getString("avatar"))
        } else {
            Glide.with(requireActivity())
                .load(R.drawable.info_head)
                .into(iv_avatar)
        }
        (parentFragment as PersonFragment).help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=8&userId=" + uid
        (parentFragment as PersonFragment).goodsName = data.getString("nickName") + "的个人主页"
        (parentFragment as PersonFragment).imgUrl = data.getString("avatar")
        (parentFragment as PersonFragment).bref = data.getString("signName")
        tv_user_score.text = data.getString("score")
        tv_nickName.text = data.getString("nickName")
        // The medal row shows only when levelLogoImg is neither empty nor "null"; its caption is
        // levelName from the arguments, not from this response.
        if (data.getString("levelLogoImg") != "" && data.getString("levelLogoImg") != "null") {
            ll_logo.visibility = View.VISIBLE
            ImageUtil.getInstance().loadImage(activity, iv_xunzhang, data.getString("levelLogoImg"))
        } else ll_logo.visibility = View.GONE
        tv_logo_name.text = levelName
        // optInt returns 0 for a missing key, so a missing identity gets the same icon as identity
        // 0.
        if (data.optInt("identity") == 0)
            iv_identity.setImageResource(R.drawable.home_identity_img1)// 普通用户
        else iv_identity.setImageResource(R.drawable.home_identity_img)
        tv_shanwu.text = "善务号：" + data.getString("account")
        // Only a "null" buddha shows the setting prompt; any other value, even an empty one, shows
        // tv_benming.
        if (data.getString("buddha") != "null") {
            tv_benming.text = "本命佛：" + data.getString("buddha")
            text_setting_buddha.visibility = View.GONE
            tv_benming.visibility = View.VISIBLE
        } else {
            text_setting_buddha.visibility = View.VISIBLE
            tv_benming.visibility = View.GONE
        }
        tv_brief.text = data.getString("signName")
        if (data.getString("signName") == "") {
            tv_brief.visibility = View.GONE
        } else tv_brief.visibility = View.VISIBLE
        // Sex 1 and 2 choose the icon; any other value hides it.
        when (data.getInt("sex")) {
            1 -> {
                iv_gender.visibility = View.VISIBLE
                iv_gender.setImageResource(R.drawable.person_man)
            }
            2 -> {
                iv_gender.visibility = View.VISIBLE
                iv_gender.setImageResource(R.drawable.person_woman)
            }
            else -> {
                iv_gender.visibility = View.GONE
            }
        }
        // With an age the age text and its row are shown. Without one, the row is hidden only when
        // sex is 0; otherwise it keeps its earlier visibility.
        if (data.getString("age") != "" && data.getString("age") != "null") {
            tv_user_age.text = data.getString("age") + "岁"
            ll_sex.visibility = View.VISIBLE
            tv_user_age.visibility = View.VISIBLE
        } else {// 年龄为空
            tv_user_age.visibility = View.GONE
            if (data.getInt("sex") == 0)// 性别未知
                ll_sex.visibility = View.GONE
        }
        // The text is set either way, so a hidden view can still hold "IP:null".
        if (data.getString("loginCity") != "" && data.getString("loginCity") != "null")
            tv_ip_address.visibility = View.VISIBLE
        else tv_ip_address.visibility = View.GONE
        tv_ip_address.text = "IP:" + data.getString("loginCity")

        // The header counts go through ProAct.format, while the four dialog counts below are kept
        // as raw strings.
        tv_fans.text = (activity as ProAct).format(data.getInt("fanNum"))
        tv_follow.text = (activity as ProAct).format(data.getInt("interestNum"))
        tv_like_num.text = (activity as ProAct).format(data.getInt("likesNum"))
        dynamicLikesNum =(data.getString("dynamicLikesNum"))
        dynamicFavoriteNum =(data.getString("dynamicFavoriteNum"))
        answerFavoriteNum =(data.getString("answerFavoriteNum"))
        answerLikesNum =(data.getString("answerLikesNum"))
    }

    /**
     * The add order here sets the index mapping used by refreshView and the refresh listeners;
     * each child is built with newInstance(0).
     */
    private fun initAddFragment() {
        mFragments.add(UserDynamicFragment().newInstance(0))
        mFragments.add(UserLikeFragment().newInstance(0))
        mFragments.add(UserDoubtsFragment().newInstance(0))
        mFragments.add(CollectionFragment().newInstance(0))
    }


    /**
     * checkPosition is updated only after the transaction has been committed.
     */
    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    /**
     * Caches childFragmentManager on first use. A child not yet added goes into R.id.ll with its
     * index as tag, so index 2 gets the tag "2"; an added one is only shown. The old child is
     * hidden in both cases.
     */
    private fun showFragment() {
        if (mFragmentManager == null)
            mFragmentManager = childFragmentManager
        val fragmentTransaction = mFragmentManager!!.beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        if (!fragment.isAdded) {
            fragmentTransaction
                .hide(mCurrentFragment)
                .add(R.id.ll, fragment, mCurrentIndex.toString() + "")
        } else {
            fragmentTransaction
                .hide(mCurrentFragment)
                .show(fragment)
        }
        mCurrentFragment = fragment
        // Commits even after the state has been saved; such a change can be lost if the state is
        // restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Sends pageNo and uid as pageId and, on code 200, stores the returned data as pageID. It does
     * not itself check for an open record; onResume does.
     */
    private fun startPageNum() {//启动页面
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("pageId", uid)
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
     * Skipped until a begin request has returned code 200. pageID is cleared once the end is
     * sent, so a later call does not end the same record again.
     */
    private fun stopPageNum() {//关闭页面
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

    /**
     * Begins the dialog's record with pageNoCollection and no pageId, storing the id in
     * pageIDCollection on code 200.
     */
    private fun startPageNumCollection() {//启动页面 收藏点赞统计信息
        val params = HttpParams()
        params.put("pageNo", pageNoCollection)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageIDCollection = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Sends the collection record id as id to the end endpoint and ignores the response.
     */
    private fun stopPageNumCollection() {//关闭页面
        if (pageIDCollection != "") {
            val params = HttpParams()
            params.put("id", pageIDCollection)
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

    /**
     * levelName is set before the reload, so the medal caption picks up the new value when
     * setUserInfo runs.
     */
    fun updateData(data: String) {
        levelName = data
        loadInfoAction()
        Log.e("eeee", "updateData: " + data)
    }
}
