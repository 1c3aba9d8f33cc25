/*
 * Drives the user tab inside HostActivity: it wires the host's drawer rows to other screens, loads
 * the signed-in user's profile and shows one child fragment per identity the server returns. A
 * typical path is onResume → loadDataAction → setCurrentItemIndex → showFragment. identityList
 * holds one entry per server identity, and mFragments holds only those identities that have a
 * fragment, so the two are linked through fragmentIndexOf. position, checkPosition and the stored
 * IDENTITY_VALUE together record which identity is selected, and changeIdentity updates all three.
 * Share dialogs read the share fields before calling the platform senders, and the browse
 * begin/end calls are paired through pageID.
 */
package com.velvaro.yunshanwu.ui.user

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.SPUtils
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.miaoli.user.act.TempleAct
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.UserOperateFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.UserShopFragment
import com.velvaro.yunshanwu.miaoli.user.fragment.UserTempleFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.ui.FindMenuAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.ui.SignIndexAct
import com.velvaro.yunshanwu.ui.user.ui.AboutUsAct
import com.velvaro.yunshanwu.ui.user.ui.FeedbackAct
import com.velvaro.yunshanwu.ui.user.ui.FollowTempleAct
import com.velvaro.yunshanwu.ui.user.ui.HistoryActivity
import com.velvaro.yunshanwu.ui.user.ui.IdentityIDAct
import com.velvaro.yunshanwu.ui.user.ui.SettingAct
import com.velvaro.yunshanwu.ui.user.ui.TempleAddAct
import com.velvaro.yunshanwu.ui.user.ui.WorkIndexAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.dialog.ChangeIdentityDialog
import com.velvaro.yunshanwu.utils.dialog.ChooseShareDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog
import com.velvaro.yunshanwu.utils.dialog.TipsVolunteerDialog

import java.util.ArrayList

import org.json.JSONObject

/**
 * Uses token, uid, contexts and similar values that it does not declare itself; throughout the
 * class an empty token is treated as being logged out.
 */
class PersonFragment : ProFragment() {

    /**
     * Assigned only in initView, and showQQ and showZone dereference it with !!, so initView must
     * run before either share.
     */
    var mTencent: Tencent? = null

    /**
     * Changed only through setTempleAdmin; the ll_temple_join handler opens TempleAddAct while
     * this is 0 and shows a notice for any other value.
     */
    private var isTempleAdmin = 0

    /**
     * Stays null until the first showFragment stores childFragmentManager here, so initData and
     * the rebuild in loadDataAction skip their transactions before anything has been shown.
     */
    private var mFragmentManager: FragmentManager? = null

    override fun getLayoutId() = R.layout.tab_person

    override fun initView() {
        // The activity must be attached at this point, or activity!! throws; the instance is built
        // from the application context and the fileprovider authority string.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity!!.applicationContext, "com.velvaro.yunshanwu.fileprovider")

        //判断是否为vivo应用商店
        if("yingyongbao" == "vivo") {
            if(isVivoDevice()) {
                (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_user_yun).visibility = View.GONE
            } else {
                (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_user_yun).visibility = View.VISIBLE
            }
        }
        //判断是否为华为应用商店
        if("yingyongbao" == "huawei") {
            if(isHuaweiDevice()) {
                (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_user_yun).visibility = View.GONE
            } else {
                (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_user_yun).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Compares Build.MANUFACTURER ignoring case, so both "vivo" and "VIVO" return true.
     */
    fun isVivoDevice(): Boolean {
        val manufacturer = android.os.Build.MANUFACTURER
        return "vivo".equals(manufacturer, true)
    }

    /**
     * Case-insensitive as well, so a manufacturer reported as "Huawei" also matches.
     */
    fun isHuaweiDevice(): Boolean {
        val manufacturer = android.os.Build.MANUFACTURER
        return "HUAWEI".equals(manufacturer, true)
    }

    /**
     * The views are looked up in HostActivity's layout rather than in this fragment's own view, so
     * the host must be a HostActivity that contains them.
     */
    fun setSanheng() {
        (activity as HostActivity).findViewById<ImageView>(R.id.iv_person_menu).visibility = View.VISIBLE
    }

    /**
     * Every row belongs to the host layout. Most rows send a logged-out user to LoginActivity, and
     * otherwise start their screen and close the drawer 200 ms later on the host's handler. The
     * about, task, ll_user_yun and ll_xiuxing rows skip the login check.
     */
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener { loadDataAction() }

        (activity as HostActivity).findViewById<ImageView>(R.id.iv_person_menu).setOnClickListener { (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.START) }

        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                val bundle = Bundle()
                bundle.putString("mobile", mobile)
                // mobile is filled only by a successful loadDataAction, so before the first load
                // SettingAct receives an empty string.
                onIntent(SettingAct::class.java, bundle)
                (activity as ProAct).handler.postDelayed({
                    (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                        Gravity.START
                    )
                }, 200)
            }
        }
        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {

            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                // The dialog offers two choices, and each one fills the four share fields before
                // calling showShare, with 1 for the tv_miaoli choice and 2 for the personal share.
                val dialog = ChooseShareDialog(
                    context!!,
                    object : ChooseShareDialog.OnClick {
                        override fun click(view: View) {
                            if (view.id == R.id.tv_miaoli) {
                                // Type 1 uses fixed text, an empty icon and the jumpType=15 page,
                                // so it does not depend on any profile data.
                                shareTitle = "妙里-追求美好精神生活的无限可能"
                                shareContent = "来妙里，积功德，结善缘，请好物!我在妙里等你哟~"
                                shareIcon = ""
                                help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=15"

                                showShare(1)
                            } else if (view.id == R.id.tv_person) {
                                // Type 2 builds its content from goodsName, bref and imgUrl. For
                                // example, with imgUrl "/a.png" the icon becomes Apps.imgIP +
                                // "/a.png", and the link carries this user's uid.
                                shareTitle = goodsName
                                shareContent = bref
                                shareIcon = Apps.imgIP + imgUrl
                                help_url =
                                    HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=8&userId=" + uid

                                showShare(2)
                            }

                        }
                    })
                dialog.show()
                (activity as ProAct).handler.postDelayed({
                    (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                        Gravity.START
                    )
                }, 200)
            }
        }
        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                onIntent(FeedbackAct::class.java)
                (activity as ProAct).handler.postDelayed({
                    (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                        Gravity.START
                    )
                }, 200)
            }
        }
        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            onIntent(AboutUsAct::class.java)
            (activity as ProAct).handler.postDelayed({
                (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer)
                    .closeDrawer(
                        Gravity.START
                    )
            }, 200)
        }
        (activity as HostActivity).findViewById<LinearLayout>(R.id.user_task).setOnClickListener {
            onIntent(SignIndexAct::class.java)
            (activity as ProAct).handler.postDelayed({
                (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer)
                    .closeDrawer(
                        Gravity.START
                    )
            }, 200)

        }
        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_user_work).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                onIntent(WorkIndexAct::class.java, Bundle())
                (activity as ProAct).handler.postDelayed({
                    (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                        Gravity.START
                    )
                }, 200)
            }
        }
        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_temple_join).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                // An empty Apps.idcImgs sends the user to identity verification first.
                // loadDataAction sets this value, so before the first load it holds whatever Apps
                // already had. Here the drawer closes only when tv_confirm is clicked.
                if (Apps.idcImgs == "") {
                    val dialog = TipsVolunteerDialog(
                        context,
                        object : TipsVolunteerDialog.OnClick {
                            override fun click(view: View) {
                                if (view.id == R.id.tv_confirm) {
                                    onIntent(IdentityIDAct::class.java)
                                    (activity as ProAct).handler.postDelayed({
                                        (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                                            Gravity.START
                                        )
                                    }, 200)
                                }
                            }
                        }
                    )
                    dialog.show()
                    dialog.setTips("进行申请寺院入驻前，需进行实名认证")
                } else {
                    // This reads the local isTempleAdmin field, which is set through
                    // setTempleAdmin, not the Apps.templeAdmin value that loadDataAction writes.
                    if (isTempleAdmin == 0) {
                        val bundle = Bundle()
                        // An id of 0 is passed to TempleAddAct on this path.
                        bundle.putInt("id", 0)
                        onIntent(TempleAddAct::class.java, bundle)
                        (activity as ProAct).handler.postDelayed({
                            (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                                Gravity.START
                            )
                        }, 200)
                    } else {
                        // The click callback does nothing, so the dialog serves only as a notice,
                        // and its texts are set after show().
                        val dialog = TipsDanDialog(
                            activity!!,
                            object : TipsDanDialog.OnClick {
                                override fun click(view: View?) {

                                }
                            }
                        )
                        dialog.show()
                        dialog.setTipsTitle("提示")
                        dialog.setTips("您当前有已入驻寺院")
                        dialog.setConfirmText("我知道了")
                    }
                }

            }
        }
        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_user_yun).setOnClickListener {
            onIntent(TempleAct::class.java)
            (activity as ProAct).handler.postDelayed({
                (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                    Gravity.START
                )
            }, 200)
        }

        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_xiuxing).setOnClickListener {
            onIntent(FindMenuAct::class.java)
            (activity as ProAct).handler.postDelayed({
                (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                    Gravity.START
                )
            }, 200)
        }

        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_follow_temple).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                onIntent(FollowTempleAct::class.java)
                (activity as ProAct).handler.postDelayed({
                    (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                        Gravity.START
                    )
                }, 200)
            }
        }

        (activity as HostActivity).findViewById<LinearLayout>(R.id.ll_user_history)
            .setOnClickListener {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                } else {
                    onIntent(HistoryActivity::class.java)
                    (activity as ProAct).handler.postDelayed({
                        (activity as HostActivity).findViewById<DrawerLayout>(R.id.drawer).closeDrawer(
                            Gravity.START
                        )
                    }, 200)
                }
            }

    }

    /**
     * On a fresh fragment mFragmentManager is still null, so this block does nothing until a child
     * fragment has been shown.
     */
    override fun initData() {
        if (mFragmentManager != null) {
            val transaction = mFragmentManager!!.beginTransaction()
            transaction.remove(mFragments[0])
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    /**
     * Parsed from uid in onResume and later passed to ShareListAct; it stays 0 until the first
     * logged-in resume.
     */
    var mUid = 0

    /**
     * When logged in, user data reloads on every resume, and browse tracking starts only while the
     * host's current tab index is 3. When logged out, a UserFragment is appended only while the
     * list is empty, and index 0 is shown only while nothing has been shown yet.
     */
    override fun onResume() {
        super.onResume()
        if (token != "") {
            // uid must be numeric, or toInt() throws NumberFormatException.
            mUid = uid.toInt()
            loadDataAction()

            // Browse tracking is tied to the host's tab index 3, and onStop checks the same index
            // before closing the record.
            if ((activity as HostActivity).getMCurrentIndex() == 3) {
                // An empty pageID means no browse record is open, so repeated resumes do not start
                // a second one while the first is still open.
                if (pageID == "") startPageNum()
            }
        } else {
            if (mFragments.isEmpty()) {
                mFragments.add(UserFragment())
            }
            // checkPosition starts at -1, so the first logged-out resume shows the UserFragment at
            // index 0, and later resumes leave the shown fragment in place.
            if (checkPosition == -1) {
                setCurrentItemIndex(0)
            }
        }
    }

    /**
     * Closes the browse record opened in onResume, but only while tab 3 is current; stopPageNum
     * itself returns early when pageID is empty.
     */
    override fun onStop() {
        super.onStop()
        if ((activity as HostActivity).getMCurrentIndex() == 3) {
            stopPageNum()
        }

    }

    /**
     * Holds one JSONObject per server identity with title, status (1 for the selected one) and
     * value. It follows the server list index for index, not mFragments.
     */
    var identityList: ArrayList<JSONObject> = ArrayList()
    /**
     * Index into identityList of the selected identity; a local variable in loadDataAction and a
     * parameter in changeIdentity shadow it.
     */
    var position = 0
    var levelName = ""
    var mobile = ""
    var phone = ""

    /**
     * Sends a GET request with id=uid. When the response code is 200 it copies profile values into
     * Apps and into this fragment, then either rebuilds the identity fragments or refreshes the
     * one on screen. Other codes and all errors leave every value as it was.
     */
    fun loadDataAction() {
        val params = HttpParams()
        params.put("id", uid)

        onGetRequestAction(HttpUrls.USER_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A null resObj throws here. Each getString below throws if its key is missing,
                // which leaves the later fields unset.
                if (resObj!!.optInt("code") == 200) {
                    val userInfo = resObj.optJSONObject("data")!!
                    Apps.userInfo = userInfo
                    Apps.idcImgs = userInfo.getString("idcImgs")
                    mobile = userInfo.getString("phone")
                    levelName = userInfo.getString("levelName")
                    Apps.userName = userInfo.getString("userName")
                    Apps.mobile = userInfo.getString("phone")
                    Apps.head_icon = userInfo.getString("avatar")
                    setNickName(userInfo.getString("phone"))
                    phone = userInfo.getString("phone")

                    userData = userInfo
                    (activity as ProAct).userUid = userInfo.getString("id")

                    // The number of entries in this array decides between a full rebuild and an
                    // in-place refresh.
                    val ls = userInfo.getJSONArray("userIdentityList")

                    // A rebuild happens only when the counts differ, for example 2 fragments
                    // against 3 identities. Identities whose value is outside 1..4 add no
                    // fragment, so while one is present the counts differ on every load and the
                    // rebuild repeats.
                    if (mFragments.size != ls.length()) {
                        checkPosition = -1
                        if (mFragmentManager != null) {
                            // Added fragments are removed from the child manager before the list
                            // is replaced, so stale children do not stay attached.
                            // commitAllowingStateLoss does not throw after the state has been
                            // saved.
                            val transaction = mFragmentManager!!.beginTransaction()
                            for (fragment in mFragments) {
                                if (fragment.isAdded) {
                                    transaction.remove(fragment)
                                }
                            }
                            transaction.commitAllowingStateLoss()
                        }
                        // Gives the next showFragment a fresh placeholder to hide, because the
                        // previously shown fragment was just removed.
                        mCurrentFragment = Fragment()
                        identityList = ArrayList()
                        mFragments = ArrayList()
                        // A stored value of 0 means no identity has been chosen yet; the value is
                        // cast directly to Int.
                        val identityValue = SPUtils.get(Configs.BaseKey.IDENTITY_VALUE, 0) as Int
                        val len = ls.length()
                        // This local shadows the field and is copied into it on every iteration,
                        // so after the loop the field holds the matched index.
                        var position = 0
                        if (len > 0) {
                            for (i in 0 until len) {
                                val identity = JSONObject()
                                identity.put("title", ls.getJSONObject(i).getString("label"))
                                identity.put("status", 0)
                                // Example: stored value 3 and server values [4, 3] give statuses
                                // [0, 1] and position 1. If no value matches, no entry gets status
                                // 1 and position stays 0.
                                if (identityValue != 0) {
                                    if (identityValue == ls.getJSONObject(i).getInt("value")) {
                                        SPUtils.put(
                                            Configs.BaseKey.IDENTITY_VALUE,
                                            ls.getJSONObject(i).getInt("value")
                                        )
                                        identity.put("status", 1)
                                        position = i
                                    }
                                } else {
                                    // With nothing stored, the first identity becomes the default
                                    // and its value is saved for later loads.
                                    if (i == 0) {
                                        SPUtils.put(
                                            Configs.BaseKey.IDENTITY_VALUE,
                                            ls.getJSONObject(i).getInt("value")
                                        )
                                        identity.put("status", 1)
                                    }
                                }
                                this@PersonFragment.position = position

                                identity.put("value", ls.getJSONObject(i).getInt("value"))
                                identityList.add(identity)

                                // Values 1–4 each add their own fragment type, and any other value
                                // adds none. Apps.templeAdmin is overwritten on every iteration,
                                // so it ends with the last identity's setting: for values [2, 4]
                                // it ends at 0.
                                when (ls.getJSONObject(i).getInt("value")) {
                                    1 -> {
                                        Apps.templeAdmin = 0
                                        mFragments.add(UserShopFragment())
                                    }
                                    4 -> {
                                        Apps.templeAdmin = 0
                                        mFragments.add(
                                            UserFragment().newInstance(
                                                levelName,
                                                ls.length()
                                            )
                                        )
                                    }
                                    2 -> {
                                        Apps.templeAdmin = 1
                                        mFragments.add(UserTempleFragment().newInstance(userInfo))
                                    }
                                    3 -> {
                                        Apps.templeAdmin = 0
                                        mFragments.add(UserOperateFragment().newInstance(userInfo))
                                    }
                                    else -> {
                                        Apps.templeAdmin = 0
                                    }
                                }

                            }
                        }
                        // checkPosition was reset to -1 above, so after a rebuild this switches to
                        // the fragment of the matched position, or to the first fragment when that
                        // identity has none.
                        if (checkPosition == -1 && mFragments.isNotEmpty()) {
                            setCurrentItemIndex(maxOf(fragmentIndexOf(position), 0))
                        }

                    } else {
                        // When the counts match, the fragment is shown if nothing is on screen
                        // yet; otherwise the current fragment is refreshed with the new profile.
                        if (checkPosition == -1) {
                            if (mFragments.isNotEmpty()) {
                                setCurrentItemIndex(maxOf(fragmentIndexOf(position), 0))
                            }
                        } else {
                            // These casts rely on each fragment's type matching its identity
                            // value, as paired when the lists were built. position indexes
                            // identityList and checkPosition indexes mFragments.
                            if (identityList[position].getInt("value") == 4) {
                                (mFragments[checkPosition] as UserFragment).updateData(levelName)
                            } else if (identityList[position].getInt("value") == 2) {
                                (mFragments[checkPosition] as UserTempleFragment).updateData(
                                    userInfo
                                )
                            } else if (identityList[position].getInt("value") == 3) {
                                (mFragments[checkPosition] as UserOperateFragment).updateData(
                                    userInfo
                                )
                            }
                        }
                    }

                }
            }

            // Failures are ignored and all previously loaded state is kept.
            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * Index into mFragments that showFragment displays; it is set just before showFragment runs.
     */
    private var mCurrentIndex = 1
    /**
     * The fragment that the next showFragment hides.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * Index into mFragments of the fragment on screen, or -1 when nothing has been shown since the
     * last rebuild.
     */
    var checkPosition = -1

    fun isTempleAdmin(): Int {
        return isTempleAdmin
    }

    /**
     * Only identities with values 1..4 add a fragment, so the fragment index is the number of
     * earlier identities in that range. Example: values [4, 7, 2] map identity index 2 to fragment
     * 1, and identity index 1 to -1.
     */
    private fun fragmentIndexOf(identityIndex: Int): Int {
        if (identityIndex !in identityList.indices || identityList[identityIndex].getInt("value") !in 1..4) {
            return -1
        }
        var index = 0
        for (i in 0 until identityIndex) {
            if (identityList[i].getInt("value") in 1..4) {
                index++
            }
        }
        return index
    }

    fun setTempleAdmin(templeAdmin: Int) {
        isTempleAdmin = templeAdmin
    }

    /**
     * checkPosition is set only after showFragment returns, so if the index is out of range and
     * the lookup throws, the previous checkPosition is kept.
     */
    fun setCurrentItemIndex(index: Int) {
        this.mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    /**
     * Takes childFragmentManager the first time it runs. Within one commit it hides the previous
     * fragment and either adds the target under the tag of its index (for example "2") or shows it
     * if it was added earlier.
     */
    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = childFragmentManager
        }

        val transaction = mFragmentManager!!.beginTransaction()
        // Throws IndexOutOfBoundsException when mCurrentIndex is outside mFragments, for example
        // when the list is empty.
        val fragment = mFragments[mCurrentIndex]
        if (!fragment.isAdded) {
            transaction
                .hide(mCurrentFragment)
                .add(
                    R.id.user_framelayout,
                    fragment,
                    "" + mCurrentIndex
                )
        } else {
            transaction
                .hide(mCurrentFragment)
                .show(fragment)
        }
        mCurrentFragment = fragment

        transaction.commitAllowingStateLoss()
    }

    /**
     * Child fragments, filled either by the rebuild in loadDataAction or with a single
     * UserFragment while logged out.
     */
    private var mFragments = ArrayList<ProFragment>()

    /**
     * These fields are read by showShare and by the platform senders, so a caller fills them
     * before showShare.
     */
    var bref = ""
    var shareTitle = ""
    var shareContent = ""
    var shareIcon = ""
    var help_url = ""

    /**
     * Type 1 only calls setBref on the dialog; any other type passes this user's data and token.
     * Each platform button sends whatever the share fields hold at the time of the click.
     */
    fun showShare(type: Int) {
        val shareDialog = GoodsShareDialog(
            contexts,
            object : GoodsShareDialog.OnClick {
                override fun click(view: View?) {
                    // A null view throws here.
                    if (view!!.id == R.id.ll_share_friends) {
                        if (token == "") {
                            onIntent(LoginActivity::class.java)
                        } else {
                            // The friend share passes goodsName, bref and imgUrl together with
                            // mUid, not the share fields.
                            val bundle = Bundle()
                            bundle.putString("nickName", goodsName)
                            bundle.putString("bref", bref)
                            bundle.putString("headIcon", imgUrl)
                            bundle.putInt("type", 3)
                            bundle.putInt("uid", mUid)
                            onIntent(ShareListAct::class.java, bundle)
                        }
                    } else if (view.id == R.id.ll_share_wx) {
                        showWeixin()
                    } else if (view.id == R.id.ll_share_pyq) {
                        showPyq()
                    } else if (view.id == R.id.ll_share_qq) {
                        showQQ()
                    } else if (view.id == R.id.ll_share_zone) {
                        showZone()
                    }
                }
            })
        shareDialog.show()
        if (type == 1) {
            shareDialog.setBref()
        } else {

            // uid must be numeric here too.
            shareDialog.setInfo(uid.toInt(), goodsName, bref, imgUrl)
            shareDialog.setToken(token)
            shareDialog.setUser(1)
        }

    }

    /**
     * Differs from showPyq only in the last argument passed to Share.share1: 1 here and 2 there.
     */
    fun showWeixin() {
        if (isWeixinAvilible) {
            val content = ShareContent()

            content.setTitle(shareTitle)
            content.setContent(shareContent)
            content.setPicUrl(shareIcon)
            content.setUrl(help_url)
            content.setType(1)
            Share.share1(activity!!, content, 1)

        } else {
            showToast("请先安装微信")
        }
    }

    fun showPyq() {
        if (isWeixinAvilible) {
            val content = ShareContent()

            content.setTitle(shareTitle)
            content.setContent(shareContent)
            content.setPicUrl(shareIcon)
            content.setUrl(help_url)
            content.setType(1)
            Share.share1(activity!!, content, 2)

        } else {
            showToast("请先安装微信")
        }
    }

    fun showQQ() {
        // Called before every QQ or Zone share attempt, whether or not QQ turns out to be
        // installed.
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible) {
            // The image sent is Apps.share_img, not shareIcon. showZone builds the same Bundle
            // except that cflag is 1 there instead of 2.
            val params = Bundle()
            params.putInt(
                "req_type",
                1
            )
            params.putString(
                "title",
                shareTitle
            )
            params.putString(
                "summary",
                shareContent
            )
            params.putString("targetUrl", help_url)
            params.putString(
                "imageUrl",
                Apps.share_img
            )
            params.putString("appName", "妙里")
            params.putInt(
                "cflag",
                2
            )

            // Fails with a NullPointerException if initView has not created mTencent yet.
            mTencent!!.shareToQQ(
                activity,
                params,
                BaseUIListener(activity!!)
            )
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * Identical to showQQ apart from cflag, which is 1 here.
     */
    fun showZone() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible) {
            val params = Bundle()
            params.putInt(
                "req_type",
                1
            )
            params.putString(
                "title",
                shareTitle
            )
            params.putString(
                "summary",
                shareContent
            )
            params.putString(
                "targetUrl",
                help_url
            )
            params.putString(
                "imageUrl",
                Apps.share_img
            )
            params.putString("appName", "妙里")
            params.putInt(
                "cflag",
                1
            )

            mTencent!!.shareToQQ(
                activity,
                params,
                BaseUIListener(activity!!)
            )
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * Read by the type 2 share and by the friend share; they are not assigned anywhere in this
     * class.
     */
    var goodsName = ""
    var imgUrl = ""

    /**
     * Sent as pageNo when a browse record is opened.
     */
    var pageNo = "0601"
    /**
     * Server id of the open browse record, filled by startPageNum and cleared by stopPageNum.
     */
    var pageID = ""
    /**
     * The last loaded profile, used when changeIdentity refreshes a temple or operate fragment.
     */
    var userData = JSONObject()

    /**
     * Sends pageNo, uid as pageId, and the source name. pageID is stored only when the code is
     * 200, so after a failure the next resume on tab 3 tries again.
     */
    private fun startPageNum() {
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
     * pageID is cleared before the request, so a second stop does not send the same id again; the
     * response is ignored.
     */
    private fun stopPageNum() {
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
     * Marks the current position before the dialog opens. After a pick it switches fragments when
     * the identity has one, refreshes that fragment 1000 ms later, saves the value and marks the
     * new selection. For values 2–4 fragmentIndexOf returns a real index, so the delayed cast has
     * a fragment to work on.
     */
    fun changeIdentity() {
        for (i in 0 until identityList.size) {
            if (i == position) {
                identityList[i].put("status", 1)
            } else {
                identityList[i].put("status", 0)
            }
        }
        val dialog = ChangeIdentityDialog(
            activity!!,
            object : ChangeIdentityDialog.OnClick {
                override fun click(view: View, data: JSONObject, position: Int) {
                    // The parameter shadows the field, so the field is set through
                    // this@PersonFragment.
                    this@PersonFragment.position = position
                    val fragmentIndex = fragmentIndexOf(position)
                    if (fragmentIndex != -1) {
                        setCurrentItemIndex(fragmentIndex)
                    }
                    // Handler() binds to the calling thread's looper, which is the UI thread for a
                    // dialog click.
                    Handler().postDelayed({

                        if (data.getInt("value") == 4) {
                            (mFragments[fragmentIndex] as UserFragment).updateData(levelName)
                        } else if (data.getInt("value") == 2) {
                            (mFragments[fragmentIndex] as UserTempleFragment).updateData(userData)
                        } else if (data.getInt("value") == 3) {
                            (mFragments[fragmentIndex] as UserOperateFragment).updateData(userData)
                        }
                    }, 1000)
                    // Saved so that the next rebuild in loadDataAction selects the same identity
                    // again.
                    SPUtils.put(Configs.BaseKey.IDENTITY_VALUE, data.getInt("value"))

                    for (i in 0 until identityList.size) {
                        if (position == i) {
                            identityList[i].put("status", 1)
                        } else {
                            identityList[i].put("status", 0)
                        }
                    }
                }
            }
        )
        dialog.show()
        // The list is passed after show(), with statuses already matching position.
        dialog.setList(identityList)
    }
}
