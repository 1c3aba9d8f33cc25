/*
 * Builds a four-tab screen whose tab views and ProFragments share one index. initView collects the
 * fragments and tab views, initListener sends tab clicks to chooseView, and initData reads the
 * intent extras, opens the first tab and starts the update check. chooseView swaps fragments with
 * hide/show in one transaction and calls each fragment's browse-record hooks by hand. onResume
 * refreshes the unread badge on every return to the screen.
 */
package com.velvaro.yunshanwu

import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.lzy.okgo.model.HttpParams
import com.valtavia.wxl.updatemodule.utils.UpdateAppUtil
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.HomeFragment
import com.velvaro.yunshanwu.miaoli.message.MessageFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.FindFragment
import com.velvaro.yunshanwu.ui.user.PersonFragment

import org.json.JSONObject

/**
 * Main shell after sign-in: 0 首页 (shop), 1 发现, 2 消息, 3 我的 with the side drawer that PersonFragment wires.
 * Started with the extras "position" (tab) and "pageNo" (browse code, "0100" on entry).
 */
class HostActivity : ProAct() {

    /** Index of the shown tab; fields, so Kotlin callers can use both the property and getMCurrentIndex()/setPageNo(). */
    @JvmField
    var mCurrentIndex = 0
    /**
     * Stays at the value from the intent until chooseView leaves the shop tab, which sets it to
     * "0101".
     */
    @JvmField
    var pageNo = "0100"

    /**
     * Index i is tab i, and "i" is also the fragment's tag in the manager.
     */
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Starts as a placeholder that is never added, so on the first chooseView isAdded is false and
     * no tab is stopped.
     */
    private var mCurrentFragment: Fragment = Fragment()
    private val tabs = ArrayList<TextView>()

    fun getMCurrentIndex(): Int = mCurrentIndex

    fun setPageNo(pageNo: String) {
        this.pageNo = pageNo
    }

    override fun getLayoutId(): Int = R.layout.activity_host

    override fun initView() {
        setBackExit(true)
        // Fragments restored after recreation are found by their tag and reused; without this a
        // second copy would be added beside the restored one.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? HomeFragment ?: HomeFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? FindFragment ?: FindFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("2") as? MessageFragment ?: MessageFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("3") as? PersonFragment ?: PersonFragment())
        // The order of the ids must match mFragments, because a tab's list index is passed to
        // chooseView.
        for (id in arrayOf(R.id.tv_tab_home, R.id.tv_tab_find, R.id.tv_tab_message, R.id.tv_tab_mine)) {
            tabs.add(findViewById(id))
        }
    }

    override fun initListener() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { chooseView(index) } }
    }

    override fun initData() {
        // A missing extra keeps the default browse code.
        intent.getStringExtra("pageNo")?.let { pageNo = it }
        // Position defaults to 0 (shop) and must be within 0..3, because mFragments[index] throws
        // otherwise.
        chooseView(intent.getIntExtra("position", 0))
        loadUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the count is read again after the user returns from other
        // screens.
        setChageNum()
    }

    /** Back closes an open drawer first; otherwise the base class asks for a second press to exit. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val drawer = findViewById<DrawerLayout>(R.id.drawer)
        // Only an open drawer at the start edge takes the back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Shows tab [index]. The tab being left ends its browse record before the index changes (its checks read
     * mCurrentIndex); an already added tab is resumed by hand, because hide/show runs no lifecycle.
     */
    fun chooseView(index: Int) {
        val fragment = mFragments[index]
        val old = mCurrentFragment
        // Identity check, so selecting the tab already shown does not end its record.
        if (old !== fragment && old.isAdded) {
            when (old) {
                is HomeFragment -> {
                    pageNo = "0101"
                    old.onStopNum()
                }
                is FindFragment -> old.onStopNum()
                else -> old.onStop()
            }
        }
        mCurrentIndex = index
        tabs.forEachIndexed { i, tab ->
            tab.isSelected = i == index
            tab.setTextColor(Color.parseColor(if (i == index) "#D2AD78" else "#333333"))
        }
        // The menu icon and drawer exist only on tab 3; elsewhere the drawer is locked closed, so
        // a swipe cannot open it.
        findViewById<ImageView>(R.id.iv_person_menu).visibility = if (index == 3) View.VISIBLE else View.GONE
        findViewById<DrawerLayout>(R.id.drawer).setDrawerLockMode(
            if (index == 3) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )
        val transaction = supportFragmentManager.beginTransaction()
        // Hides every other added fragment, not only old, so at most one stays visible.
        for (f in mFragments) if (f !== fragment && f.isAdded) transaction.hide(f)
        if (!fragment.isAdded) {
            // A first visit adds the fragment under its index tag, which initView looks up; its
            // own lifecycle then runs, so no manual resume is needed.
            transaction.hide(old).add(R.id.host_content, fragment, index.toString())
        } else {
            transaction.hide(old).show(fragment)
            if (old !== fragment) {
                when (fragment) {
                    is HomeFragment -> fragment.onResumeNum()
                    is FindFragment -> fragment.onResumeNum()
                    else -> fragment.onResume()
                }
            }
        }
        mCurrentFragment = fragment
        // Allowing state loss lets a switch made after the state was saved go through; that switch
        // is not kept on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Reads the unread message count and shows it on the 消息 tab (hidden at 0, "99+" above 99).
     */
    fun setChageNum() {
        val badge = findViewById<TextView>(R.id.tv_message_num)
        // Without a token the badge hides and no request is sent.
        if (token == "") {
            badge.visibility = View.GONE
            return
        }
        onGetRequestAction(HttpUrls.MESSAGE_NUM_URL, HttpParams(), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Any code other than 200 leaves the badge as it was.
                if (resObj!!.optInt("code") == 200) {
                    val num = resObj.optInt("data")
                    badge.visibility = if (num > 0) View.VISIBLE else View.GONE
                    // Example: 150 shows "99+", 5 shows "5", and 0 hides the badge.
                    badge.text = if (num > 99) "99+" else num.toString()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    /**
     * Same check as MainActivity.loadUpdate: the update dialog shows when the server's version code is higher.
     */
    private fun loadUpdate() {
        onGetRequestAction(HttpUrls.UPDATE_URL, HttpParams(), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // A reply without a data object stores nothing and skips the update check.
                val data = resObj!!.optJSONObject("data") ?: return
                val cosUrl = data.optString("cosUrl")
                // cosUrl becomes the shared media prefix and also prefixes the download path.
                Apps.imgIP = cosUrl
                Apps.kfMobile = data.optString("mobileCustomer")
                // Example: server version 12 against installed version 11 opens the dialog, while
                // an equal version does nothing.
                if (data.optInt("androidVersion") > UpdateAppUtil.getVisionCode(this@HostActivity)) {
                    UpdateAppUtil.showUpDate(
                        this@HostActivity, cosUrl + data.optString("androidUrl"), data.optString("androidName"),
                        data.optString("androidContent"), data.optInt("androidUpdWay")
                    )
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }
}
