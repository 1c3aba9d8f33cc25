/*
 * Switches between two record tabs, a time view and a project view, and can share a poster for an
 * item. The tab rows call refreshView, which restyles both headers and then calls
 * setCurrentItemIndex and showFragment. showFragment keeps both fragments in one container and
 * hides or shows them instead of replacing them. Each fragment is tagged with its list index, so
 * initAddFragment can pick up fragments the manager restored instead of making duplicates.
 * showCertificate opens a share dialog; tapping the poster saves it as an image, but only once
 * permissions are granted, and then records the share on the server.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.fragment.DeedsProjectFragment
import com.velvaro.yunshanwu.miaoli.marketing.fragment.DeedsTimeFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.DeedsShareDialog
import kotlinx.android.synthetic.main.act_deeds_help_list.*
import org.json.JSONObject

class DeedsHelpListAct : ProAct() {
    /**
     * QQ and WeChat SDK handles, created in regToWX during initView.
     */
    var mTencent: Tencent? = null
    var mIWXApi: IWXAPI? = null

    private val CURRENT_FRAGMENT = "STATE_FRAGMENT_SHOW"
    private var mFragmentManager: FragmentManager? = null
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Index into mFragments: 0 is the time tab, 1 the project tab.
     */
    var mCurrentIndex: Int = 0
    /**
     * Starts as a bare Fragment that is never added, and from then on holds the fragment that was
     * shown last, so the next switch can hide it.
     */
    private var mCurrentFragment: Fragment = Fragment()
    var checkPosition = -1

    override fun initView() {
        setTitle("助力记录")
        regToWX()
    }

    private fun regToWX() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.velvaro.yunshanwu.fileprovider")

        val wxAppId = "YOUR_WX_APP_ID"
        mIWXApi = WXAPIFactory.createWXAPI(contexts, wxAppId)

        mIWXApi?.registerApp(wxAppId)
    }

    override fun initListener() {
        rl_time.setOnClickListener { refreshView(0) }
        rl_project.setOnClickListener { refreshView(1) }
    }

    override fun initData() {
        initAddFragment()
    }

    /**
     * Both headers go back to grey regular text with their underline hidden before the chosen one
     * is bolded, so exactly one tab looks selected. Any value other than 0 selects the project
     * tab.
     */
    fun refreshView(type: Int) {
        tv_time.setTextColor(Color.parseColor("#666666"))
        tv_time.setTypeface(Typeface.DEFAULT)
        view_time.visibility = View.GONE

        tv_project.setTextColor(Color.parseColor("#666666"))
        tv_project.setTypeface(Typeface.DEFAULT)
        view_project.visibility = View.GONE

        if (type == 0) {
            tv_time.setTextColor(Color.parseColor("#000000"))
            tv_time.setTypeface(Typeface.DEFAULT_BOLD)
            view_time.visibility = View.VISIBLE
        } else {
            tv_project.setTextColor(Color.parseColor("#000000"))
            tv_project.setTypeface(Typeface.DEFAULT_BOLD)
            view_project.visibility = View.VISIBLE
        }
        this.setCurrentItemIndex(type)
    }

    private fun initAddFragment() {
        // The list order fixes the tab indexes. The tags "0" and "1" match the tags that
        // showFragment gives on add, so after recreation the existing fragments are reused.
        mFragments.add(supportFragmentManager.findFragmentByTag("0") as? DeedsTimeFragment ?: DeedsTimeFragment())
        mFragments.add(supportFragmentManager.findFragmentByTag("1") as? DeedsProjectFragment ?: DeedsProjectFragment())
        this.refreshView(0);
    }

    fun setCurrentItemIndex(index: Int) {
        mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        val transaction = mFragmentManager!!.beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        // Hides every other fragment that is already added, so only the target stays visible even
        // if mCurrentFragment is out of step.
        for (f in mFragments) if (f !== fragment && f.isAdded) transaction.hide(f)

        if (!fragment.isAdded) {
            // First display of this tab: it is added with its index as the tag, which is what
            // initAddFragment looks up later.
            transaction.hide(mCurrentFragment).add(R.id.frame_content, fragment, mCurrentIndex.toString())
        } else {
            transaction.hide(mCurrentFragment).show(fragment)
        }
        mCurrentFragment = fragment
        // Committing while allowing state loss avoids an exception if state was already saved, but
        // a switch made then may not survive recreation.
        transaction.commitAllowingStateLoss()
    }


    fun showCertificate(id: Int) {
        val dialog = DeedsShareDialog(contexts, object : DeedsShareDialog.OnClick {
            override fun click(view: View?, v: NestedScrollView) {
                if (view!!.id == R.id.iv_poster) {
                    // Without the permissions it only asks for them, so nothing is saved or shared
                    // and the user has to tap the poster again.
                    if (isHasPermissions(permissionsGroups)) {
                        // The file name is the current time in milliseconds plus a fixed suffix,
                        // so each save makes a new file. The share is sent only after this save
                        // call.
                        SimpleUtils.saveBitmapToSdCard(this@DeedsHelpListAct, SimpleUtils.getBitmapByView(v), "" + System.currentTimeMillis() + "积德行善海报")
                        sendShare(id)
                    } else {
                        hasRequestPermissions(permissionsGroups)
                    }
                }
            }
        })
        dialog.show()
        // Called after show, passing the session token and the item id to the dialog.
        dialog.signAction(token, id)
    }

    private fun sendShare(shareFromId: Int) {
        val map = HashMap<String, Any>()
        map["shareFromType"] = 54
        map["shareFromId"] = shareFromId
        // All callbacks are empty, so whether the share record succeeded or failed has no effect
        // on the screen.
        onPostRequest2JsonAction(HttpUrls.USER_SHARE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.act_deeds_help_list
    }

}
