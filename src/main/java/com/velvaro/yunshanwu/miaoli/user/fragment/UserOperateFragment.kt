/*
 * Shows a user's profile header and prayer statistics above four tabs (all, to begin, in progress,
 * ended), each tab backed by a child OperatePrayerFragment kept in mFragments. Startup runs
 * initView, which builds the child list, then changeData fills the header from the JSON passed in
 * arguments and calls loadInfoAction, whose success handler fills counters and tab labels. On that
 * first load (type 0) the handler reveals ll_qiyuandai and calls refreshView, which highlights one
 * tab and goes through setCurrentItemIndex to showFragment to hide, show or add the matching
 * child. Later updates come through updateData with type 1, which refreshes the text but keeps the
 * current tab.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.bingoogolapple.photopicker.widget.BGAImageView
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.PersonFragment
import com.velvaro.yunshanwu.utils.ImageUtil
import org.json.JSONObject

class UserOperateFragment : ProFragment() {
    /**
     * Index into mFragments of the child to show; showFragment reads it, so setCurrentItemIndex
     * assigns it first.
     */
    var mCurrentIndex = 0
    /**
     * Cached childFragmentManager, filled on the first showFragment call.
     */
    private var mFragmentManager: FragmentManager? = null
    /**
     * The four tab children in tab order 0 to 3; any index used with it must stay within that
     * range.
     */
    private val mFragments = ArrayList<ProFragment>()
    /**
     * Last child shown; starts as a plain Fragment instance until showFragment assigns the first
     * shown child.
     */
    private var mCurrentFragment: Fragment = Fragment()
    /**
     * Tab last selected, -1 until the first selection; written after showFragment and not read in
     * this class.
     */
    var checkPosition = -1

    /**
     * Called on an instance but returns a new fragment; the JSON travels as a string under the
     * "data" key, which initView reads back.
     */
    fun newInstance(data: JSONObject): UserOperateFragment {
        val args = Bundle()
        args.putString("data", data.toString())
        val fragment = UserOperateFragment()
        fragment.arguments = args
        return fragment
    }

    override fun initData() {}

    override fun initView() {
        // Stays hidden until the first successful loadInfoAction call with type 0 makes it
        // visible.
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_qiyuandai).visibility = View.GONE

        // The cast requires arguments to be set, as newInstance does; a missing "data" key yields
        // an empty string, which changeData treats as no header data.
        val bundle: Bundle = arguments as Bundle
        val data = bundle.getString("data", "")
        // Children must exist before changeData, since its request may call refreshView and index
        // mFragments.
        initAddFragment()
        changeData(data, 0)
        // The parent must be a PersonFragment, or the cast throws on click.
        requireView().findViewById<LinearLayout>(R.id.ll_change)
            .setOnClickListener { (parentFragment as PersonFragment).changeIdentity() }
    }

    /**
     * A type of 0 marks the first load and lets loadInfoAction pick and show a tab; other values
     * only refresh text. With an empty string the header is left unchanged but the request still
     * runs.
     */
    fun changeData(data: String, type: Int) {
        if (data != "") {
            val obj = JSONObject(data)
            // getString throws JSONException when a key is absent, so every key read with it here
            // must be present in data.
            if (obj.getString("avatar") == "") {
                requireView().findViewById<BGAImageView>(R.id.iv_avatar)
                    .setImageResource(R.drawable.default_head1)
            } else ImageUtil.getInstance().loadImage(
                activity!!,
                requireView().findViewById<ImageView>(R.id.iv_avatar),
                obj.getString("avatar")
            )
            requireView().findViewById<TextView>(R.id.tv_nickName).setText(obj.getString("nickName"))
            // optInt yields 0 for a missing or non-numeric identity, so those cases also get
            // home_identity_img1.
            if (obj.optInt("identity") == 0) {
                requireView().findViewById<ImageView>(R.id.iv_identity)
                    .setImageResource(R.drawable.home_identity_img1)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_identity)
                    .setImageResource(R.drawable.home_identity_img)
            }
            // A JSON null read through getString comes back as the text "null", hence both checks;
            // the ll_logo row is shown only for a real value.
            if (obj.getString("levelLogoImg") != "" && obj.getString("levelLogoImg") != "null") {
                requireView().findViewById<LinearLayout>(R.id.ll_logo).visibility = View.VISIBLE
                ImageUtil.getInstance().loadImage(
                    activity, requireView().findViewById<ImageView>(R.id.iv_xunzhang),
                    obj.getString("levelLogoImg")
                )
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_logo).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tv_logo_name).setText(obj.getString("levelName"))
            // The switch-identity row appears only when the user holds two or more identities.
            if (obj.getJSONArray("userIdentityList").length() > 1) {
                requireView().findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_change).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tv_shanwu).text =
                "善务号：" + obj.getString("account")
            // Same "null" text check as the level logo; tv_benming is hidden when buddha is JSON
            // null.
            if (obj.getString("buddha") != "null") {
                requireView().findViewById<TextView>(R.id.tv_benming).text =
                    "本命佛：" + obj.getString("buddha")
                requireView().findViewById<TextView>(R.id.tv_benming).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_benming).visibility = View.GONE
            }
        }
        loadInfoAction(type)
    }

    private fun initAddFragment() {
        // Clearing first keeps the list at exactly four entries when this runs again.
        mFragments.clear()
        // Reuses a child the manager already holds under tag "0" (the tags match those
        // showFragment adds with), otherwise creates one; the as? cast also falls back to a new
        // instance if that tag holds another type.
        mFragments.add(childFragmentManager.findFragmentByTag("0") as? ProFragment ?: OperatePrayerFragment().newInstance(0))
        mFragments.add(childFragmentManager.findFragmentByTag("1") as? ProFragment ?: OperatePrayerFragment().newInstance(1))
        mFragments.add(childFragmentManager.findFragmentByTag("2") as? ProFragment ?: OperatePrayerFragment().newInstance(2))
        mFragments.add(childFragmentManager.findFragmentByTag("3") as? ProFragment ?: OperatePrayerFragment().newInstance(3))

    }

    /**
     * Resets all four tabs to grey regular text with hidden indicators, then highlights the one
     * for type; type must be 0 to 3, since setCurrentItemIndex indexes mFragments with it.
     */
    fun refreshView(type: Int) {
        requireView().findViewById<TextView>(R.id.tv_all)
            .setTextColor(Color.parseColor("#666666"))
        requireView().findViewById<TextView>(R.id.tv_all).setTypeface(Typeface.DEFAULT)
        requireView().findViewById<View>(R.id.view_all).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_no_start)
            .setTextColor(Color.parseColor("#666666"))
        requireView().findViewById<TextView>(R.id.tv_no_start).setTypeface(Typeface.DEFAULT)
        requireView().findViewById<View>(R.id.view_no_start).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_center)
            .setTextColor(Color.parseColor("#666666"))
        requireView().findViewById<TextView>(R.id.tv_center).setTypeface(Typeface.DEFAULT)
        requireView().findViewById<View>(R.id.view_center).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_stop).setTextColor(Color.parseColor("#666666"))
        requireView().findViewById<TextView>(R.id.tv_stop).setTypeface(Typeface.DEFAULT)
        requireView().findViewById<View>(R.id.view_stop).visibility = View.GONE
        when (type) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tv_all)
                    .setTextColor(Color.parseColor("#000000"))
                requireView().findViewById<TextView>(R.id.tv_all).setTypeface(Typeface.DEFAULT_BOLD)
                requireView().findViewById<View>(R.id.view_all).visibility = View.VISIBLE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_no_start)
                    .setTextColor(Color.parseColor("#000000"))
                requireView().findViewById<TextView>(R.id.tv_no_start)
                    .setTypeface(Typeface.DEFAULT_BOLD)
                requireView().findViewById<View>(R.id.view_no_start).visibility = View.VISIBLE
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_center)
                    .setTextColor(Color.parseColor("#000000"))
                requireView().findViewById<TextView>(R.id.tv_center)
                    .setTypeface(Typeface.DEFAULT_BOLD)
                requireView().findViewById<View>(R.id.view_center).visibility = View.VISIBLE
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tv_stop)
                    .setTextColor(Color.parseColor("#000000"))
                requireView().findViewById<TextView>(R.id.tv_stop).setTypeface(Typeface.DEFAULT_BOLD)
                requireView().findViewById<View>(R.id.view_stop).visibility = View.VISIBLE
            }
            else -> {}
        }
        setCurrentItemIndex(type)
    }

    /**
     * Each tab row selects its index, matching the order of mFragments.
     */
    override fun initListener() {
        requireView().findViewById<RelativeLayout>(R.id.rl_all)
            .setOnClickListener { refreshView(0) }
        requireView().findViewById<RelativeLayout>(R.id.rl_no_start)
            .setOnClickListener { refreshView(1) }
        requireView().findViewById<RelativeLayout>(R.id.rl_center)
            .setOnClickListener { refreshView(2) }
        requireView().findViewById<RelativeLayout>(R.id.rl_stop)
            .setOnClickListener { refreshView(3) }
    }

    /**
     * Order matters: showFragment reads mCurrentIndex, so it is set first.
     */
    fun setCurrentItemIndex(index: Int) {
        this.mCurrentIndex = index
        showFragment()
        checkPosition = index
    }

    private fun showFragment() {
        if (mFragmentManager == null) {
            mFragmentManager = childFragmentManager
        }
        val ft = mFragmentManager!!.beginTransaction()
        val fragment = mFragments[mCurrentIndex]
        // Hides every other child already added, not just mCurrentFragment, so only one child
        // stays visible.
        for (f in mFragments) if (f !== fragment && f.isAdded) ft.hide(f)
        if (!fragment.isAdded) { // 先判断是否被add过
            // The tag is the index as text, which initAddFragment uses to find this child again.
            ft.hide(mCurrentFragment)
                .add(R.id.fl_operate, fragment, "" + mCurrentIndex)
        } else {
            ft.hide(mCurrentFragment).show(fragment)
        }
        mCurrentFragment = fragment
        // Allows committing after state is saved; the change may then be lost if the fragment is
        // restored.
        ft.commitAllowingStateLoss()
    }

    /**
     * Sends a GET with no parameters; only a response with code 200 updates the view, and errors
     * or other codes leave it unchanged.
     */
    fun loadInfoAction(type: Int) {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.OPERATE_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // Tab selected on first load: in-progress if it has entries, otherwise all
                    val checkType: Int
                    val obj = resObj.optJSONObject("data")
                    requireView().findViewById<TextView>(R.id.tv_deeds_num)
                        .setText(obj!!.getString("charitableUserCnt"))
                    requireView().findViewById<TextView>(R.id.tv_deeds_score)
                        .setText(obj.getString("charitableScore"))
                    requireView().findViewById<TextView>(R.id.tv_prayer_num)
                        .setText(obj.getString("prayerUserCnt"))
                    requireView().findViewById<TextView>(R.id.tv_prayer_price)
                        .setText(obj.getString("prayerAmount"))
                    val num1: String = obj.getString("prayerTobeginCnt")
                    val num2: String = obj.getString("prayerProgressCnt")
                    val num3: String = obj.getString("prayerCompleteCnt")
                    // Counts are compared as strings: "0" shows the bare label, any other text is
                    // appended in parentheses, for example "5" gives 待开始(5).
                    if (num1 == "0") {
                        requireView().findViewById<TextView>(R.id.tv_no_start).text = "待开始"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_no_start).text = "待开始(" +
                                obj.getString("prayerTobeginCnt") + ")"
                    }
                    // Example: prayerProgressCnt "3" sets 进行中(3) and checkType 2; "0" sets the
                    // bare label and checkType 0.
                    if (num2 == "0") {
                        requireView().findViewById<TextView>(R.id.tv_center).text = "进行中"
                        checkType = 0
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_center)
                            .setText("进行中(" + obj.getString("prayerProgressCnt") + ")")
                        checkType = 2
                    }
                    if (num3 == "0") {
                        requireView().findViewById<TextView>(R.id.tv_stop).text = "已结束"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_stop).text =
                            "已结束(" + obj.getString("prayerCompleteCnt") + ")"
                    }
                    // Only the first load (type 0) reveals ll_qiyuandai and selects a tab; with
                    // checkType 2, refreshView(2) shows child 2.
                    if (type == 0) {
                        requireView().findViewById<LinearLayoutCompat>(R.id.ll_qiyuandai).visibility =
                            View.VISIBLE
                        refreshView(checkType)
                    }


                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Passes type 1, so the header and counters refresh while the selected tab and ll_qiyuandai
     * visibility stay as they are.
     */
    fun updateData(data: JSONObject) {
        val s = data.toString()
        changeData(s, 1)
    }

    /**
     * Layout id returned to ProFragment for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_operate
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }
}
