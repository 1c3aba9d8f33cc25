/*
 * Runs the daily check-in and merit-points screen. loadInfoAction fetches the sign-in index, and
 * setInfo fills the header, level progress bubble, seven-column check-in calendar, daily-task
 * list, novice tasks and banner from it. Every action that changes points on the server (checking
 * in, claiming a task, saving a zodiac, reporting a share) calls loadInfoAction again on a 200
 * code, so the screen always shows server state rather than local guesses. Some shared fields must
 * be set before the call that reads them: id before taskDrawAction, zodiac before
 * editUserInfoAction, and title, content and imageUrl before shareWei or shareQQ. Browse timing
 * pairs startPageNum with stopPageNum across onResume and onStop, and swaps to the fortune pair
 * while the fortune dialog is open.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.SPUtils
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.IntegerRuleAct
import com.velvaro.yunshanwu.miaoli.main.fragment.RankFragment
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsListAct
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerListAct
import com.velvaro.yunshanwu.miaoli.release.AddFindAct
import com.velvaro.yunshanwu.miaoli.user.act.TempleAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.adapter.DailyTaskAdapter
import com.velvaro.yunshanwu.ui.main.adapter.SignTimeAdapter
import com.velvaro.yunshanwu.ui.practice.ui.JapaAct
import com.velvaro.yunshanwu.ui.practice.ui.MuyuAct
import com.velvaro.yunshanwu.ui.user.ui.IdentityAct
import com.velvaro.yunshanwu.ui.user.ui.ScoreRecordAct
import com.velvaro.yunshanwu.ui.user.ui.UserInfoAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.DayPosterDialog
import com.velvaro.yunshanwu.utils.dialog.DaySignDialog
import com.velvaro.yunshanwu.utils.dialog.FortuneDialog
import com.velvaro.yunshanwu.utils.dialog.FortunePosterDialog
import com.velvaro.yunshanwu.utils.dialog.ListDialog
import com.velvaro.yunshanwu.utils.dialog.TipsDanDialog

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * 签到
 */
class SignIndexAct : ProAct() {
    /**
     * Assigned only in showPoster. The poster's click callback dismisses through this field, so
     * reading it before showPoster has run throws UninitializedPropertyAccessException.
     */
    lateinit var tipsDialog1: DayPosterDialog
    /**
     * Created in initRecyclerView. setInfo dereferences both adapters with !!, so initRecyclerView
     * must have run before the first index response is handled.
     */
    var mAdapter: SignTimeAdapter? = null
    var mAdapter1: DailyTaskAdapter? = null
    /**
     * Copied from today's calendar entry in setInfo. A value of 1 makes the check-in button reopen
     * the daily-sign dialog instead of posting another check-in. If no entry matches today, the
     * field keeps its earlier value.
     */
    var isSignin = 0
    /**
     * Novice task states: 0 shows the "go" button, 1 shows an enabled claim button, and any other
     * value shows a disabled completed label. When both states are 2, the whole novice block is
     * hidden.
     */
    var noviceTaskStatus1 = 0
    var noviceTaskStatus2 = 0
    /**
     * Today's unclaimed points from the server. The one-key claim row is visible only while this
     * is above zero, and the task tab re-applies that check when it is selected again.
     */
    var dayUnclaimedScore = 0
    /**
     * Index of today's entry within signCalList, written only when setInfo finds a matching date.
     */
    var position = 0
    var type = 0//0签到赚积分1排行榜

    /**
     * Permissions checked before the poster bitmap is saved. initView swaps this pair for the
     * media-images permission on newer platforms.
     */
    var permissionsGroups1 = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun getLayoutId(): Int {
        return R.layout.act_sign_index
    }

    /**
     * The score string from the last index response, updated on every setInfo call for a logged-in
     * user.
     */
    var myScore = ""

    /**
     * Both SDK handles are created in regToWX. shareQQ dereferences mTencent with !!, so regToWX
     * must have run first.
     */
    var mTencent: Tencent? = null
    var mIWXApi: IWXAPI? = null

    /**
     * The share fields below are read by shareWei and shareQQ. help_url is built in onResume from
     * the user id, and the other three are refreshed in the fortune dialog's callback just before
     * a share call.
     */
    var imageUrl = ""
    var help_url = ""
    var title = "今天你的运势如何?快来查看每日运势分享。"
    var content = ""

    /**
     * From API level 33, outside HarmonyOS, only READ_MEDIA_IMAGES is requested for saving
     * posters. The zodiac list, recycler views and SDK handles are then prepared once, ahead of
     * the onResume that triggers the first index load.
     */
    override fun initView() {
        if (Build.VERSION.SDK_INT >= 33 && !isHarmonyOs()) {
            permissionsGroups1 = arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES
            )
        }
        setBaseInfo()
        statusLan()
        initRecyclerView()
        regToWX()
    }

    /**
     * Refreshes only while the task tab is active (type 0). With the rank tab showing, resuming
     * leaves the page as it was.
     */
    override fun onResume() {
        super.onResume()
        // A browse record is opened on resume unless one is still open and closed in onStop, so
        // each visit to the page is timed separately.
        if (pageID == "") startPageNum()
        if (type == 0) {
            loadInfoAction()
            // An empty token means logged out: the guest header replaces the profile header, and
            // no share link or rank fragment is prepared.
            if (token == "") {
                findViewById<RelativeLayout>(R.id.ll_login_yes).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_login_not).visibility = View.VISIBLE
            } else {
                // The share link needs a non-null user id. Without one, help_url keeps its
                // previous value, which starts as an empty string.
                if (!Apps.userInfo.isNull("id")) {
                    help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=9&userId=" +
                            Apps.userInfo.getString("id")
                }
                findViewById<RelativeLayout>(R.id.ll_login_yes).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.ll_login_not).visibility = View.GONE

                // Runs on every logged-in resume. Looking the fragment up by tag lets an instance
                // that is already attached be reused instead of creating a second one.
                initAddFragment()
            }
        }
    }

    /**
     * Closes the browse record opened on resume. stopPageNum clears pageID, so the next onResume
     * opens a fresh record.
     */
    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * Creates the QQ SDK instance with the app's file-provider authority, so shared files can be
     * exposed to QQ. The same app id string is used to create the WeChat API and to register it.
     */
    private fun regToWX() {
        mTencent =
                Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.velvaro.yunshanwu.fileprovider")

        mIWXApi = WXAPIFactory.createWXAPI(contexts, "YOUR_WECHAT_APP_ID")
        mIWXApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * Almost every handler below sends a logged-out user to LoginActivity and returns before doing
     * any work. The back, rule, good-deeds, banner, task-tab, refresh and points-detail handlers
     * skip that check.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.iv_sign_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_login_go).setOnClickListener { onIntent(LoginActivity::class.java) }
        findViewById<LinearLayout>(R.id.ll_login).setOnClickListener { onIntent(LoginActivity::class.java) }
        findViewById<View>(R.id.iv_refresh_view).setOnClickListener { loadInfoAction() }
        // Both paths end in DaySignDialog, whose click opens the poster. When already signed in
        // today, the dialog is shown directly. Otherwise signAction posts the check-in first and
        // opens the dialog only on a 200 response.
        findViewById<TextView>(R.id.tv_sign).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            if (isSignin == 1) {
                val tipsDialog = DaySignDialog(contexts, object : DaySignDialog.OnClick {
                    override fun click(view: View?, data: JSONObject) {
                        showPoster(data)
                    }
                })
                tipsDialog.show()
                tipsDialog.signAction(token)
            } else {
                signAction()
            }
        }

        // Without a stored zodiac, the user first picks one. The choice is saved by
        // editUserInfoAction, whose success path opens the fortune dialog. With a zodiac present,
        // the fortune dialog opens straight away.
        findViewById<RelativeLayout>(R.id.rl_yunshi).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            if (Apps.userInfo.getString("zodiac") == "") {
                val tipsDialog = ListDialog(contexts, object : ListDialog.OnClick {
                    override fun click(position: Int, type: TypeBean) {
                        // Ids in zodiacList are 1-based (see setBaseInfo): picking position 0
                        // stores "1", and picking position 11 stores "12". The picker opens with
                        // the fourth entry preselected.
                        zodiac = zodiacList[position].id.toString()
                        editUserInfoAction()
                    }
                })
                tipsDialog.show()
                tipsDialog.setTipsTitle(resources.getString(R.string.info_zodiac))
                tipsDialog.setCurrentPosition(3)
                tipsDialog.setDataList(zodiacList)
            } else {
                showYun()
            }
        }
        // Claim ids are shared through the id field. "0" claims all of today's unclaimed task
        // points at once, "1" and "2" claim the two novice rewards, and task rows pass their own
        // server id.
        findViewById<TextView>(R.id.tv_one_key).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            id = "0"
            taskDrawAction()
        }

        findViewById<LinearLayout>(R.id.ll_logo).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            // Reached only when ll_logo is visible, which setInfo allows only when a level logo
            // image is present.
            onIntent(MedalAct::class.java)
        }

        // Claims the novice reward for editing the profile (id "2"). The button is enabled only
        // while noviceTaskStatus2 is 1.
        findViewById<TextView>(R.id.tv_edit_get).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            id = "2"
            taskDrawAction()
        }

        // Opens the good-deeds list without a login check.
        findViewById<LinearLayout>(R.id.ll_juan).setOnClickListener {
            onIntent(
                    DeedsListAct::class.java
            )
        }//我的功德

        // Claims the novice login reward (id "1"). The button is enabled only while
        // noviceTaskStatus1 is 1.
        findViewById<TextView>(R.id.tv_login_get).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            id = "1"
            taskDrawAction()
        }
        findViewById<TextView>(R.id.tv_edit_go).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            onIntent(UserInfoAct::class.java)
        }
        // The flag is stored as the string "true" or "false", matching how initData reads it back.
        findViewById<ImageView>(R.id.is_remind).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            // A missing key counts as off here, so the first tap turns the reminder on.
            if (SPUtils.get(Configs.BaseKey.IS_SIGN_REMIND, "false") == "true") {
                SPUtils.put(Configs.BaseKey.IS_SIGN_REMIND, "false")
                findViewById<ImageView>(R.id.is_remind).setImageResource(R.drawable.sign_choice_not)
            } else {
                SPUtils.put(Configs.BaseKey.IS_SIGN_REMIND, "true")
                findViewById<ImageView>(R.id.is_remind).setImageResource(R.drawable.sign_choice_yes)
            }
        }
        // banner is filled by setInfo only when the response carries an ad. When there is no ad,
        // the image view is hidden, so this click cannot fire.
        findViewById<BGAImageView>(R.id.iv_banner).setOnClickListener { onIntentBanner(banner) }
        // Switching back to tasks sets type to 0, so the next onResume reloads the index again.
        // The one-key row reappears only if there are unclaimed points.
        findViewById<TextView>(R.id.tv_task).setOnClickListener {
            type = 0
            findViewById<TextView>(R.id.tv_task).setTextColor(Color.parseColor("#000000"))
            findViewById<TextView>(R.id.tv_rank).setTextColor(Color.parseColor("#666666"))
            findViewById<RecyclerView>(R.id.recyclerTask).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.contentLayout).visibility = View.GONE
            if (dayUnclaimedScore > 0) {
                findViewById<RelativeLayout>(R.id.ll_onkey).visibility = View.VISIBLE
            }
        }
        // Setting type to 1 stops onResume from reloading while the rank tab is shown. The one-key
        // row is always hidden on this tab.
        findViewById<TextView>(R.id.tv_rank).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            type = 1
            findViewById<TextView>(R.id.tv_rank).setTextColor(Color.parseColor("#000000"))
            findViewById<TextView>(R.id.tv_task).setTextColor(Color.parseColor("#666666"))
            findViewById<RecyclerView>(R.id.recyclerTask).visibility = View.GONE
            findViewById<FrameLayout>(R.id.contentLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_onkey).visibility = View.GONE
        }
        findViewById<TextView>(R.id.iv_rule).setOnClickListener { onIntent(IntegerRuleAct::class.java) }

        // Asks the app to refresh its cached user info before opening the points record page.
        findViewById<LinearLayout>(R.id.ll_integer_detail).setOnClickListener {
            Apps.loadInfoAction(this)
            onIntent(ScoreRecordAct::class.java, Bundle())
        }
    }

    /**
     * While the fortune dialog is open, the page's browse record is closed and a separate fortune
     * record is opened; dismissing the dialog swaps them back. Month and day are zero-padded to
     * two digits, so month 3 becomes "03" and month 11 stays "11".
     */
    fun showYun() {
        stopPageNum()
        startPageNumYun()
        val month = if (getNowCurrentMonth() >= 10) getNowCurrentMonth().toString() else "0${getNowCurrentMonth()}"
        val day = if (getNowCurrentDay() >= 10) getNowCurrentDay().toString() else "0${getNowCurrentDay()}"
        val fortuneDialog = FortuneDialog(this, object : FortuneDialog.OnClick {
            override fun click(view: View?, data: JSONObject) {
                // The share text comes from the fortune data's "moneyTxt", and the title is reset
                // to the fixed fortune text. These fields therefore always match the fortune being
                // shared.
                content = data.getString("moneyTxt")
                imageUrl = Apps.share_img
                title = "今天你的运势如何?快来查看每日运势分享。"
                // tv_close and ll_pyq forward codes 1 and 2 to the WeChat share. ll_friends and
                // ll_zone call shareQQ with 1 (QZone item hidden) or 2 (QZone opened
                // automatically). A null view would throw at the !!.
                when (view!!.id) {
                    R.id.tv_close -> shareWei(1)
                    R.id.ll_pyq -> shareWei(2)
                    R.id.ll_friends -> shareQQ(1)
                    R.id.ll_zone -> shareQQ(2)
                    R.id.tv_look -> {
                        // The poster dialog receives the same fortune data together with the
                        // user's share link.
                        val dialog = FortunePosterDialog(
                                this@SignIndexAct,
                                object : FortunePosterDialog.OnClick {
                                    override fun click(view: View?, scroll: NestedScrollView) {
                                    }
                                }
                        )
                        dialog.show()
                        dialog.load(data, help_url)
                    }
                }
            }
        })
        fortuneDialog.show()
        fortuneDialog.load(token, userUid, month, day)
        // The listener is attached after show(), but it still runs when this dialog is later
        // dismissed.
        fortuneDialog.setOnDismissListener {
            startPageNum()
            stopPageNumYun()
        }
    }

    /**
     * Sets the reminder icon from the stored flag. A missing key reads as "false", which shows the
     * off icon.
     */
    override fun initData() {
        val getIS_SIGN_REMIND = SPUtils.get(Configs.BaseKey.IS_SIGN_REMIND, "false")
        if (getIS_SIGN_REMIND == "true") {
            findViewById<ImageView>(R.id.is_remind).setImageResource(R.drawable.sign_choice_yes)
        } else {
            findViewById<ImageView>(R.id.is_remind).setImageResource(R.drawable.sign_choice_not)
        }
    }

    /**
     * Created lazily by showFragment from supportFragmentManager.
     */
    private var mFragmentManager: FragmentManager? = null//容器
    private var mCurrentIndex: Int = 0//记录的当前fragment的index
    /**
     * Fragments are tagged with their list index. initAddFragment looks them up by the tag "0" to
     * reuse an attached instance.
     */
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Starts as a plain Fragment that is never added, so the first transaction hides a fragment
     * the manager does not hold.
     */
    private var mCurrentFragment = Fragment()

    /**
     * Reuses the RankFragment already attached under tag "0" when there is one, for example after
     * the activity is recreated. Otherwise it creates a new instance, then shows the fragment at
     * mCurrentIndex.
     */
    private fun initAddFragment() {
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? RankFragment ?: RankFragment())
        showFragment()
    }

    /**
     * Adds the fragment with its index as the tag the first time, and on later calls hides the
     * previous fragment and shows this one. Ends by hiding contentLayout, so the rank area stays
     * hidden until the rank tab is tapped.
     */
    private fun showFragment() {
        if (mFragmentManager == null)
            mFragmentManager = supportFragmentManager
        val ft = mFragmentManager!!.beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        if (!fragment.isAdded) {
            //如果当前fragment未被添加，则添加到Fragment管理器中
            ft.hide(mCurrentFragment)
                    .add(R.id.container, fragment, "" + mCurrentIndex)
        } else {
            ft.hide(mCurrentFragment)
                    .show(fragment)
        }

        mCurrentFragment = fragment
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, at the cost of the change being lost on restore.
        ft.commitAllowingStateLoss()
        findViewById<FrameLayout>(R.id.contentLayout).visibility = View.GONE
    }

    fun initRecyclerView() {
        // Seven columns, so one row of the calendar holds the seven signCalList entries.
        findViewById<RecyclerView>(R.id.recyclerSign).layoutManager = GridLayoutManager(contexts, 7)
        mAdapter = SignTimeAdapter(findViewById<RecyclerView>(R.id.recyclerSign))
        findViewById<RecyclerView>(R.id.recyclerSign).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerSign).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerTask).layoutManager = LinearLayoutManager(contexts)
        mAdapter1 = DailyTaskAdapter(findViewById<RecyclerView>(R.id.recyclerTask))
        findViewById<RecyclerView>(R.id.recyclerTask).adapter = mAdapter1
        findViewById<RecyclerView>(R.id.recyclerTask).itemAnimator = DefaultItemAnimator()
        // Only taps on tv_receive act. Status 0 sends the user to where the task is done, and
        // status 1 claims its reward with the task's own id. Any other status does nothing.
        mAdapter1!!.setOnItemChildClickListener { adapter, childView, position ->
            val mData = mAdapter1!!.data[position] as JSONObject
            if (childView.id == R.id.tv_receive) {
                // This local type shadows the activity's tab field type. Inside this lambda, type
                // always means the task's taskType.
                val type = mData.getInt("taskType")
                val type1 = mData.getInt("taskTypeItem")
                val status = mData.getInt("status")
                when (status) {
                    // taskType 8, 9 and 10 are routed first, and every other taskType falls
                    // through to taskTypeItem. For example, taskType 3 with taskTypeItem 1 sets
                    // findPosition to 3 and opens the host's find tab. taskType 7 with
                    // taskTypeItem 2 opens AddFindAct at position 1 instead.
                    0 -> when (type) {
                        8 -> onIntent(JapaAct::class.java)
                        9 -> onIntent(MuyuAct::class.java)
                        // For taskType 10, only items 22 (temple page) and 51 (host tab 0)
                        // navigate; other items do nothing.
                        10 ->
                            if (type1 == 22) {
                                onIntent(TempleAct::class.java)
                            } else if (type1 == 51) {
                                val intent = Intent(this, HostActivity::class.java)
                                intent.putExtra("position", 0)
                                startActivity(intent)
                            }
                        else -> if (type1 == 0) {
                            if (type == 0) {
                                val bundle = Bundle()
                                bundle.putInt("identity", Apps.userInfo.getInt("identity"))
                                bundle.putString("vcertImg", Apps.userInfo.getString("vcertImg"))
                                onIntent(IdentityAct::class.java, bundle)
                            } else if (type == 1) {
                                val intent = Intent(this, HostActivity::class.java)
                                intent.putExtra("position", 0)
                                startActivity(intent)
                            } else if (type in 2..7) {
                                Apps.findPosition = 2
                                jumpFind()
                            }
                        } else if (type1 == 1 || type1 == 3 || type1 == 2) {
                            if (type == 7 && type1 == 2) {
                                if (token == "") {
                                    onIntent(LoginActivity::class.java)
                                    return@setOnItemChildClickListener
                                }
                                // A chatStatus of 1 blocks posting. A one-button notice explains
                                // why, and the handler returns before AddFindAct is opened.
                                if (Apps.userInfo.getInt("chatStatus") == 1) {
                                    val tipsDialog = TipsDanDialog(
                                            this@SignIndexAct,
                                            object : TipsDanDialog.OnClick {
                                                override fun click(view: View?) {
                                                }
                                            })
                                    tipsDialog.show()
                                    tipsDialog.setTipsTitle("提示")
                                    tipsDialog.setTips("你的账号被举报违规，无法进行当前操作")
                                    tipsDialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                                    return@setOnItemChildClickListener
                                }
                                val bundle = Bundle()
                                bundle.putInt("position", 1)
                                onIntent(AddFindAct::class.java, bundle)
                            } else {
                                Apps.findPosition = 3
                                jumpFind()
                            }
                        } else if (type1 == 41 || type1 == 42 || type1 == 44) {
                            Apps.findPosition = 2
                            jumpFind()
                        } else if (type1 == 43) {
                            if (token == "") {
                                onIntent(LoginActivity::class.java)
                                return@setOnItemChildClickListener
                            }
                            if (Apps.userInfo.getInt("chatStatus") == 1) {
                                val tipsDialog = TipsDanDialog(
                                        this@SignIndexAct,
                                        object : TipsDanDialog.OnClick {
                                            override fun click(view: View?) {
                                            }
                                        })
                                tipsDialog.show()
                                tipsDialog.setTipsTitle("提示")
                                tipsDialog.setTips("你的账号被举报违规，无法进行当前操作")
                                tipsDialog.setConfirmText("我知道了", Color.parseColor("#d12820"))
                                return@setOnItemChildClickListener
                            }
                            val bundle = Bundle()
                            bundle.putInt("position", 0)
                            onIntent(AddFindAct::class.java, bundle)
                        } else if (type1 == 23) {
                            onIntent(TempleAct::class.java)//法会
                        } else if (type1 == 22) {
                            onIntent(TempleAct::class.java)//寺庙
                        } else if (type1 == 52) {//戒牌
                            // Item 52 stays on this page and expands the collapsed header, so its
                            // content comes back into view.
                            val appBarLayout =
                                    findViewById<AppBarLayout>(R.id.appbar)
                            scroll2top(appBarLayout)
                        } else if (type1 == 53) {
                            onIntent(PrayerListAct::class.java)//祈福
                        } else if (type1 == 54) {
                            onIntent(DeedsListAct::class.java)//功德
                        } else if (type1 == 21) {
                            onIntent(TempleAct::class.java)
                            //挂单
                        }
                    }
                    // Claimable task: the row's server id becomes the shared id, and
                    // taskDrawAction reloads the page once the claim succeeds.
                    1 -> {
                        if (token == "") {
                            onIntent(LoginActivity::class.java)
                            return@setOnItemChildClickListener
                        }
                        id = mData.getString("id")
                        taskDrawAction()
                    }
                }
            }
        }
    }

    /**
     * Expands the app bar by resetting its behavior offset to 0. Nothing happens unless the bar
     * sits in a CoordinatorLayout with an AppBarLayout.Behavior, and an offset that is already 0
     * is left untouched.
     */
    fun scroll2top(appBarLayout: AppBarLayout) {
        if (appBarLayout.layoutParams is CoordinatorLayout.LayoutParams) {
            val params = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior
            if (behavior is AppBarLayout.Behavior) {
                if (behavior.topAndBottomOffset != 0) {
                    behavior.topAndBottomOffset = 0
                }
            }
        }
    }

    /**
     * Opens the host at tab 1. Callers set Apps.findPosition first to choose the sub-page that tab
     * shows.
     */
    fun jumpFind() {
        val intent = Intent(this, HostActivity::class.java)
        intent.putExtra("position", 1)
        startActivity(intent)
    }

    /**
     * Shared argument for taskDrawAction. Every caller assigns it right before the call, and the
     * last assignment wins.
     */
    var id = ""

    var score = ""

    /**
     * Score of the calendar entry after today, wrapping to the first entry when today is last.
     * With seven entries and today at index 6, the value comes from index 0.
     */
    var lastScore = ""

    var zodiac = ""
    /**
     * Filled once by setBaseInfo and shown by the zodiac picker; an entry's id is what gets saved.
     */
    val zodiacList = ArrayList<TypeBean>()

    /**
     * Posts an empty body to check in for today. On a 200 code, the page reloads and the
     * daily-sign dialog opens; other codes and errors change nothing on screen.
     */
    private fun signAction() {
        val params = HashMap<String, Any>()
        onPostRequest2JsonAction(HttpUrls.SIGN_TODAY_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    loadInfoAction()
                    val tipsDialog = DaySignDialog(contexts, object : DaySignDialog.OnClick {
                        override fun click(view: View?, data: JSONObject) {
                            showPoster(data)
                        }
                    })
                    tipsDialog.show()
                    tipsDialog.signAction(token)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Claims the reward named by id. On a 200 code, a toast confirms the claim and the reload
     * refreshes the task states and totals.
     */
    private fun taskDrawAction() {
        val params = HashMap<String, Any>()
        params["id"] = id
        onPostRequest2JsonAction(HttpUrls.SIGN_LING_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToast("领取成功")
                    loadInfoAction()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * A 200 response without a "data" object throws at the !!. Any other code leaves the screen
     * unchanged.
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.SIGN_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    var banner: ImgResp? = null

    /**
     * Task, calendar and novice data are filled for guests too, but the profile and level section
     * runs only with a token. The getString and getInt calls throw JSONException for missing keys,
     * and getString returns "null" for a JSON null, which is why "null" is compared as a string.
     */
    fun setInfo(data: JSONObject) {
        findViewById<TextView>(R.id.tv_day).text = data.getString("fotoDay")
        val month = if (getNowCurrentMonth() >= 10) getNowCurrentMonth().toString() else getNowCurrentMonth().toString()
        findViewById<TextView>(R.id.tv_month).text = "${month}月"
        findViewById<TextView>(R.id.tv_week).text = data.getString("fotoWeek")
        findViewById<TextView>(R.id.tvYear).text = data.getString("fotoGanZhiExact")
        findViewById<TextView>(R.id.tvDate).text = data.getString("fotoMD")
        if (token != "") {
            if (data.getString("avatar") != "") {
                ImageUtil.getInstance().loadImage(
                        this,
                        findViewById<BGAImageView>(R.id.iv_head),
                        data.getString("avatar")
                )
            }
            findViewById<TextView>(R.id.tv_nickName).text = data.getString("nickName")
            // The logo row appears only when the logo URL is neither empty nor the "null" text of
            // a JSON null.
            if (data.getString("levelLogoImg") != "" && data.getString("levelLogoImg") != "null") {
                ImageUtil.getInstance().loadImage(
                        this,
                        findViewById<BGAImageView>(R.id.iv_levelLogoImg),
                        data.getString("levelLogoImg")
                )
                findViewById<LinearLayout>(R.id.ll_logo).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_logo).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_buddha).text = data.getString("levelName")
            findViewById<TextView>(R.id.tv_leave1).text = "LV." + data.getString("maxLevel")
            myScore = data.getString("score")
            findViewById<TextView>(R.id.tv_score).text = data.getString("score")
            val progressMax: Int
            // An upgradeScore of "null" or "0" means top level: the bar's max equals incScore, so
            // the bar is full, and the next-level label reads MAX. Otherwise max = incScore +
            // upgradeScore. For example, with 30 and 70, max is 100, the bar sits at 30 and the
            // hint says 70 more points are needed.
            if (data.getString("upgradeScore") == "null" || data.getString("upgradeScore") == "0") {
                findViewById<TextView>(R.id.tv_leave2).text = "MAX"
                progressMax = data.getInt("incScore")
                findViewById<TextView>(R.id.tv_now_leave).text =
                        "当前等级：LV." + data.getInt("maxLevel")
                findViewById<TextView>(R.id.tv_content).text =
                        "还差0点升级为LV." + (data.getInt("maxLevel") + 1)
                findViewById<TextView>(R.id.tv_content).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_leave2).text =
                        "LV." + (data.getInt("maxLevel") + 1)
                progressMax = data.getInt("incScore") + data.getInt("upgradeScore")
                findViewById<TextView>(R.id.tv_now_leave).text =
                        "当前等级：LV." + data.getInt("maxLevel")
                findViewById<TextView>(R.id.tv_content).text =
                        "还差" + data.getInt("upgradeScore") + "点升级为LV." + (data.getInt("maxLevel") + 1)
                findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
            }

            val curProgress = data.getInt("incScore")
            findViewById<ProgressBar>(R.id.progress).max = progressMax
            findViewById<ProgressBar>(R.id.progress).progress = curProgress
            findViewById<TextView>(R.id.tv_now_score).text = curProgress.toString()
            var progressWidth = 0

            val layoutParamsText = findViewById<TextView>(R.id.tv_now_score).layoutParams as LinearLayout.LayoutParams
            val layoutParamsIm = findViewById<ImageView>(R.id.iv_sanji).layoutParams as LinearLayout.LayoutParams
            val layoutParamsAm = findViewById<LinearLayout>(R.id.ll_qipao).layoutParams as RelativeLayout.LayoutParams
            // The bubble spans the bar plus both level labels. Its offset is left = progressWidth
            // * curProgress / progressMax in integer math, so a 600px bar at 30 of 100 gives left
            // 180. The score text's margin is then 180 minus half its width plus the left label's
            // width, and the arrow's margin is 180 - 5 plus that label's width.
            if (curProgress > 0) {
                // 等各控件完成测量后再摆放进度气泡
                Handler().postDelayed({
                    findViewById<ProgressBar>(R.id.progress).post {
                        progressWidth = findViewById<ProgressBar>(R.id.progress).width
                        findViewById<TextView>(R.id.tv_leave1).post {
                            val textLayWidth11: Int = findViewById<TextView>(R.id.tv_leave1).width
                            findViewById<TextView>(R.id.tv_leave2).post {
                                val textLayWidth22: Int = findViewById<TextView>(R.id.tv_leave2).width
                                layoutParamsAm.width =
                                        progressWidth + textLayWidth11 + textLayWidth22
                                findViewById<LinearLayout>(R.id.ll_qipao).layoutParams =
                                        layoutParamsAm
                                val left = progressWidth * curProgress / progressMax
                                findViewById<TextView>(R.id.tv_now_score).post {
                                    layoutParamsText.leftMargin =
                                            left - findViewById<TextView>(R.id.tv_now_score).width / 2 + textLayWidth11
                                    findViewById<TextView>(R.id.tv_now_score).layoutParams =
                                            layoutParamsText
                                    layoutParamsIm.leftMargin = left - 5 + textLayWidth11
                                    findViewById<ImageView>(R.id.iv_sanji).layoutParams =
                                            layoutParamsIm
                                    findViewById<LinearLayout>(R.id.ll_qipao).visibility =
                                            View.VISIBLE
                                }
                            }
                        }
                    }
                }, 500)
            } else {
                // INVISIBLE rather than GONE keeps the bubble's space, so the layout does not jump
                // when progress later becomes positive.
                findViewById<LinearLayout>(R.id.ll_qipao).visibility = View.INVISIBLE
            }
        }
        // Each calendar day arrives as yyyy-MM-dd and is shown as MM/dd. Today is found by
        // comparing the raw string with the current time formatted the same way; that time is
        // passed in seconds, matching what getStringToDate hands to longTimeToString.
        findViewById<TextView>(R.id.tv_sign_num).text = data.getString("signContNum")
        val sign = data.getJSONArray("signCalList")
        val signList = ArrayList<JSONObject>()
        for (i in 0 until sign.length()) {
            val day = sign.getJSONObject(i).getString("day")
            val mData = JSONObject()
            mData.put(
                    "day",
                    TimeUtils.longTimeToString(TimeUtils.getStringToDate(day, "yyyy-MM-dd"), "MM/dd")
            )
            mData.put("isSign", sign.getJSONObject(i).getInt("isSignin"))
            //获取今天的日期
            if (day == TimeUtils.longTimeToString(
                            System.currentTimeMillis() / 1000,
                            "yyyy-MM-dd"
                    )
            ) {
                // isSignin, position, score and lastScore are written only on the entry matching
                // today. A calendar that does not contain today leaves their earlier values in
                // place.
                isSignin = sign.getJSONObject(i).getInt("isSignin")
                position = i
                mData.put("isToday", 1)
                score = sign.getJSONObject(i).getString("score")
                lastScore = if (i == sign.length() - 1) {
                    sign.getJSONObject(0).getString("score")
                } else {
                    sign.getJSONObject(i + 1).getString("score")
                }
            } else {
                mData.put("isToday", 0)
            }
            mData.put("score", sign.getJSONObject(i).getString("score"))
            signList.add(mData)
        }
        mAdapter!!.setData(signList)

        // Each task is flattened into the keys DailyTaskAdapter and the click router read. A task
        // needing several completions gets progress appended to its description, so num 2 of
        // taskNum 3 adds " (2/3）".
        val dayTaskList = data.getJSONArray("dayTaskList")
        val dayTask = ArrayList<JSONObject>()
        for (i in 0 until dayTaskList.length()) {
            val mData = JSONObject()
            mData.put("id", dayTaskList.getJSONObject(i).getString("id"))
            val taskNum = dayTaskList.getJSONObject(i).getInt("taskNum")
            val num = dayTaskList.getJSONObject(i).getInt("num")
            if (taskNum > 1) {
                mData.put(
                        "content",
                        dayTaskList.getJSONObject(i).getString("des") + " ($num/$taskNum）"
                )
            } else {
                mData.put("content", dayTaskList.getJSONObject(i).getString("des"))
            }
            mData.put("logoImg", dayTaskList.getJSONObject(i).getString("logoImg"))
            mData.put("title", dayTaskList.getJSONObject(i).getString("name"))
            mData.put("score", dayTaskList.getJSONObject(i).getString("score"))
            mData.put("status", dayTaskList.getJSONObject(i).getInt("userTaskStatus"))
            mData.put("taskType", dayTaskList.getJSONObject(i).getInt("taskType"))
            mData.put("taskTypeItem", dayTaskList.getJSONObject(i).getInt("taskTypeItem"))
            dayTask.add(mData)
        }

        mAdapter1!!.setData(dayTask)
        // Only the label changes between checked-in and not checked-in; both states use the same
        // red background.
        if (isSignin == 1) {
            findViewById<TextView>(R.id.tv_sign).text = "查看日签"
            findViewById<TextView>(R.id.tv_sign)
                    .setBackgroundResource(R.drawable.base_circle_d12820_fill)
        } else {
            findViewById<TextView>(R.id.tv_sign).text = "立即签到"
            findViewById<TextView>(R.id.tv_sign)
                    .setBackgroundResource(R.drawable.base_circle_d12820_fill)
        }
        noviceTaskStatus1 = data.getInt("noviceTaskStatus1")
        noviceTaskStatus2 = data.getInt("noviceTaskStatus2")
        if (noviceTaskStatus1 == 2 && noviceTaskStatus2 == 2) {
            findViewById<LinearLayout>(R.id.ll_new_task).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_new_task).visibility = View.VISIBLE
        }
        val scoreLogin = data.getString("noviceTaskScore1")
        val scoreInfo = data.getString("noviceTaskScore2")
        findViewById<TextView>(R.id.tv_login_score).text = "+${scoreLogin}功德分"
        findViewById<TextView>(R.id.tv_edit_score).text = "+${scoreInfo}功德分"
        // Defaults are reset before each switch, so a status moving from 0 to 1 between refreshes
        // hides the "go" button again.
        findViewById<TextView>(R.id.tv_login_go).visibility = View.GONE
        findViewById<TextView>(R.id.tv_login_get).visibility = View.VISIBLE
        when (noviceTaskStatus1) {
            0 -> {
                findViewById<TextView>(R.id.tv_login_go).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_login_get).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_login_get).text = "领取"
                findViewById<TextView>(R.id.tv_login_get)
                        .setBackgroundResource(R.drawable.base_circle_f5b65c_fill)
                findViewById<TextView>(R.id.tv_login_get).isEnabled = true
            }
            else -> {
                findViewById<TextView>(R.id.tv_login_get).text = "已完成"
                findViewById<TextView>(R.id.tv_login_get)
                        .setBackgroundResource(R.drawable.base_circle_dddddd_fill)
                findViewById<TextView>(R.id.tv_login_get).isEnabled = false
            }
        }
        findViewById<TextView>(R.id.tv_edit_go).visibility = View.GONE
        findViewById<TextView>(R.id.tv_edit_get).visibility = View.VISIBLE
        when (noviceTaskStatus2) {
            0 -> {
                findViewById<TextView>(R.id.tv_edit_go).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_edit_get).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_edit_get).text = "领取"
                findViewById<TextView>(R.id.tv_edit_get)
                        .setBackgroundResource(R.drawable.base_circle_f5b65c_fill)
                findViewById<TextView>(R.id.tv_edit_get).isEnabled = true
            }
            else -> {
                findViewById<TextView>(R.id.tv_edit_get).text = "已完成"
                findViewById<TextView>(R.id.tv_edit_get)
                        .setBackgroundResource(R.drawable.base_circle_dddddd_fill)
                findViewById<TextView>(R.id.tv_edit_get).isEnabled = false
            }
        }
        // The one-key row is driven by the latest total; claiming everything and reloading brings
        // it to 0, which hides the row.
        dayUnclaimedScore = data.getInt("dayUnclaimedScore")
        findViewById<TextView>(R.id.tv_total_score).text = "+${dayUnclaimedScore}功德分"
        if (dayUnclaimedScore > 0) {
            findViewById<RelativeLayout>(R.id.ll_onkey).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.ll_onkey).visibility = View.GONE
        }
        // A JSON null ad reads as the text "null" and hides the banner. Otherwise a new ImgResp is
        // built from the ad's link fields for the banner click to use.
        if (data.getString("ad") == "null") {
            findViewById<BGAImageView>(R.id.iv_banner).visibility = View.GONE
        } else {
            val jsonObject = data.getJSONObject("ad")
            findViewById<BGAImageView>(R.id.iv_banner).visibility = View.VISIBLE
            banner = ImgResp()
            ImageUtil.getInstance().loadImage(
                    this,
                    findViewById<BGAImageView>(R.id.iv_banner),
                    jsonObject.getString("adImgs")
            )
            banner!!.linkWay = jsonObject.getString("linkWay")
            banner!!.linkUrl = jsonObject.getString("linkUrl")
            banner!!.type = jsonObject.getString("linkType")
            banner!!.img_id = jsonObject.getString("linkId")
            banner!!.name = ""
        }
        // The content container is made visible at the end of each successful fill.
        findViewById<CoordinatorLayout>(R.id.coordinator).visibility = View.VISIBLE
    }

    /**
     * Encodes the bitmap as PNG. Android ignores the quality argument for this lossless format, so
     * 100 does not change the output.
     */
    fun bmpToByteArray(bm: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, output)
        return output.toByteArray()
    }

    /**
     * Appends the current millisecond count to the given type, so "img" becomes "img" followed by
     * the millis. A null type yields the millis alone.
     */
    internal fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Posts the chosen zodiac. On a 200 code, the cached Apps.userInfo is updated so the next tap
     * on the fortune row skips the picker, and the fortune dialog opens. Unlike the other
     * callbacks here, getInt throws if the response has no code.
     */
    internal fun editUserInfoAction() {
        val params = HashMap<String, Any>()
        params["zodiac"] = zodiac
        onPostRequest2JsonAction(HttpUrls.USER_EDIT_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.getInt("code") == 200) {
                    Apps.userInfo.put("zodiac", zodiac)

                    showYun()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * 初始化星座
     */
    fun setBaseInfo() {
        // Ids start at 1, so the first entry in R.array.zodiac gets id 1. Each call appends to
        // zodiacList, so running this twice would list every sign twice.
        for (i in 0 until resources.getStringArray(R.array.zodiac).size) {
            val mData = TypeBean()
            mData.id = i + 1
            mData.title = resources.getStringArray(R.array.zodiac)[i]
            zodiacList.add(mData)
        }
    }

    var pageNo = "0201"
    /**
     * Server id of the open browse record for this page. An empty string means no record is open,
     * which is what onResume and stopPageNum test.
     */
    var pageID = ""
    /**
     * The id arrives asynchronously. A stop issued before the begin response lands finds pageID
     * still empty and sends nothing, and the late response then leaves a record open.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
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
     * Clears pageID before sending the end request, so a second stop, for example from showYun and
     * then onStop, sends nothing.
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

    var pageNoYun = "0202"
    /**
     * Server id of the fortune dialog's browse record, kept apart from pageID so the two timings
     * never overwrite each other.
     */
    var pageIDYun = ""
    private fun startPageNumYun() {
        val params = HttpParams()
        params.put("pageNo", pageNoYun)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageIDYun = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Unlike stopPageNum, this leaves pageIDYun set after sending; the next successful
     * startPageNumYun overwrites it.
     */
    private fun stopPageNumYun() {
        if (pageIDYun != "") {
            val params = HttpParams()
            params.put("id", pageIDYun)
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
     * Shares only when WeChat is installed, otherwise a toast asks the user to install it. The
     * code received from the fortune dialog is stored on the content and also passed to
     * Share.share1.
     */
    fun shareWei(type: Int) {
        if (isWeixinAvilible()) {
            val shareContent = ShareContent()
            shareContent.title = title
            shareContent.content =
                    content
            shareContent.picUrl = imageUrl
            shareContent.url = help_url
            shareContent.type = type
            Share.share1(this, shareContent, type)
        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * Marks the QQ SDK permission as granted before use. The share is the default type with title,
     * summary, link and image. Type 1 hides the QZone item, and any other value opens QZone
     * automatically.
     */
    fun shareQQ(type: Int) {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val parm = Bundle()
            parm.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            parm.putString(QQShare.SHARE_TO_QQ_TITLE, title)
            parm.putString(QQShare.SHARE_TO_QQ_SUMMARY, content)
            parm.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url)
            parm.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
            parm.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务")
            if (type == 1) {
                parm.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            } else {
                parm.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
            }
            mTencent!!.shareToQQ(
                    this,
                    parm,
                    BaseUIListener(this)
            )
        } else {
            showToast("请先安装QQ")
        }
    }

    /**
     * Saving the poster needs permissionsGroups1. With it, the scroll view is rendered to a
     * bitmap, saved under the current millis plus a suffix, reported via sendShare, and the dialog
     * is closed. Without it, permissions are requested and the dialog stays open, so the user must
     * tap again.
     */
    fun showPoster(data: JSONObject) {
        tipsDialog1 = DayPosterDialog(this,
                object : DayPosterDialog.OnClick {
                    override fun click(view: View?, nestedScrollView: NestedScrollView?) {
                        when {
                            view!!.id == R.id.iv_share_bottom -> {
                                if (isHasPermissions(permissionsGroups1)) {
                                    SimpleUtils.saveBitmapToSdCard(
                                            this@SignIndexAct,
                                            SimpleUtils.getBitmapByView(nestedScrollView),
                                            System.currentTimeMillis().toString() + "日签"
                                    )
                                    sendShare()
                                    tipsDialog1.dismiss()
                                } else {
                                    hasRequestPermissions(permissionsGroups1)
                                }
                            }
                        }
                    }
                })
        tipsDialog1.show()
        tipsDialog1.setData(data)
    }

    /**
     * Reports the share with fixed source fields. On a 200 code, the page reloads so any points
     * earned for sharing appear.
     */
    private fun sendShare() {
        val params = HashMap<String, Any>()
        params["shareFromType"] = 52
        params["shareFromId"] = 0
        onPostRequest2JsonAction(
                HttpUrls.USER_SHARE_URL,
                params,
                object : IRequestCallback {
                    override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                        if (resObj!!.getInt("code") == 200) {
                            loadInfoAction()
                        }
                    }

                    override fun onRequestError(resObj: JSONObject?) {
                    }

                    override fun onRequestFinish() {
                    }
                })
    }
}
