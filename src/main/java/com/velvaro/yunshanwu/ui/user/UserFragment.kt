/*
 * Shows the user's profile tab: avatar, identity badge, nickname, account, signature and buddha,
 * plus entries that open other screens. Each onResume and each pull-to-refresh calls
 * loadInfoAction, which fetches the user index and passes its data object to setUserInfo.
 * setUserInfo fills the views and saves mobile and templeAuthList. The settings and helper click
 * handlers set up in initListener forward those values to their screens. Load-more is turned off,
 * since the page shows a single record.
 */
package com.velvaro.yunshanwu.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.ui.FeedbackAct
import com.velvaro.yunshanwu.ui.user.ui.FollowTempleAct
import com.velvaro.yunshanwu.ui.user.ui.OrderAct
import com.velvaro.yunshanwu.ui.user.ui.SettingAct
import com.velvaro.yunshanwu.ui.user.ui.TempleJoinAct
import com.velvaro.yunshanwu.ui.user.ui.UserInfoAct
import com.velvaro.yunshanwu.ui.user.ui.WorkIndexAct
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class UserFragment : ProFragment() {

    /**
     * Phone number from the last successful load. It is empty until then, so tapping settings
     * earlier passes an empty string.
     */
    var mobile = ""
    /**
     * Temple authorization list from the last load, kept as text and passed to WorkIndexAct under
     * "list". It is empty before the first load.
     */
    var templeAuthList = ""

    override fun getLayoutId(): Int {
        return R.layout.tab_user
    }

    override fun initData() {
    }

    override fun initView() {
        initRefreshLayout()
    }

    override fun initListener() {
        requireView().findViewById<RelativeLayout>(R.id.relative_info).setOnClickListener {
            onIntent(UserInfoAct::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_focus).setOnClickListener {
            onIntent(FollowTempleAct::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_temple_join).setOnClickListener {
            onIntent(TempleJoinAct::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_fortune).setOnClickListener {
            onIntent(OrderAct::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_setting).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("mobile", mobile)
            onIntent(SettingAct::class.java, bundle)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_opinion).setOnClickListener {
            onIntent(FeedbackAct::class.java)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_helper).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("list", templeAuthList)
            onIntent(WorkIndexAct::class.java, bundle)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Reloads each time the tab resumes, so edits made on screens opened from here show on return.
     */
    override fun onResume() {
        super.onResume()
        loadInfoAction()

    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadInfoAction()
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.USER_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    loaded = true
                    // The !! assumes a code-200 reply always carries a data object. A missing one
                    // throws here.
                    setUserInfo(resObj.optJSONObject("data")!!)
                }

            }

            override fun onRequestError(response: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    // Passing false ends the refresh animation in its failed state, unlike the
                    // plain finishRefresh in onRequestSuccess.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                }
            }
        })
    }

    fun setUserInfo(data: JSONObject) {
        // Stored in the app-wide Apps.idcImgs field rather than on this fragment. Every key below
        // is read with getString or getJSONArray, so a missing key throws and leaves the later
        // views unset.
        Apps.idcImgs = data.getString("idcImgs")
        mobile = data.getString("phone")
        ImageUtil.getInstance().loadImage(activity, requireView().findViewById(R.id.iv_avatar),
                data.getString("avatar"))
        // An identity of 0, or a missing one because optInt defaults to 0, picks the first badge
        // image. Any other value picks the second.
        if (data.optInt("identity") == 0) {
            requireView().findViewById<ImageView>(R.id.iv_identity)
                    .setImageResource(R.drawable.home_identity_img1)
            requireView().findViewById<LinearLayout>(R.id.ll_helper).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_identity)
                    .setImageResource(R.drawable.home_identity_img)
            requireView().findViewById<LinearLayout>(R.id.ll_helper).visibility = View.VISIBLE
        }
        // Kept as text for the helper screen. The same key is then read as an array, and whether
        // that array is empty decides the helper entry's final visibility, because this check runs
        // after the identity check above.
        templeAuthList = data.getString("templeAuthList")
        if (data.getJSONArray("templeAuthList").length() == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_helper).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_helper).visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_nickName)
                .text = "昵称：" + data.getString("nickName")
        requireView().findViewById<AppCompatTextView>(R.id.tv_service_code)
                .text = "善务号：" + data.getString("account")
        requireView().findViewById<AppCompatTextView>(R.id.tv_signName)
            .text = "个性签名：" + data.getString("signName")
        requireView().findViewById<AppCompatTextView>(R.id.tv_title_hint)
                .text = "本命佛：" + data.getString("buddha")
    }
}
