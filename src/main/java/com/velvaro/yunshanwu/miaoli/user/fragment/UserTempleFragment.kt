/*
 * Shows the user's header card and a grid of order and statistics tiles inside a parent
 * PersonFragment, with pull-to-refresh. A JSON string from the arguments, or later from
 * updateData, fills the header in changeData. changeData then always calls loadInfoAction to fetch
 * the work index from HttpUrls.WORK_INDEX_URL. A 200 response goes to setInfo, which shows or
 * hides tiles by the menu ids it finds, sets spacer views and attaches count badges, while
 * refreshing and identity switching are handed back to the parent fragment.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.ValuesUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.PersonFragment
import com.velvaro.yunshanwu.ui.user.ui.CycleOrderAct
import com.velvaro.yunshanwu.ui.user.ui.FinanceStatisticsAct
import com.velvaro.yunshanwu.ui.user.ui.ShareAct
import com.velvaro.yunshanwu.ui.user.ui.StatisticsAct
import com.velvaro.yunshanwu.ui.user.ui.WhiteManagerAct
import com.velvaro.yunshanwu.ui.user.ui.WorkOnlineOrderAct
import com.velvaro.yunshanwu.ui.user.ui.WorkOrderAct
import com.velvaro.yunshanwu.utils.ImageUtil

import org.json.JSONObject

import q.rorbin.badgeview.QBadgeView

/**
 * Expects its parent fragment to be a PersonFragment: the refresh listener and the identity-switch
 * click both cast parentFragment to it, so hosting it under any other parent throws
 * ClassCastException on those actions.
 */
class UserTempleFragment : ProFragment() {

    // 未反馈 Badge
    private var myMessageBadge: QBadgeView? = null
    /**
     * Badge on the ll_cqdd row; showCqdd replaces it for each nonzero count, and it stays null
     * until the first such count.
     */
    private var myMessageBadge1: QBadgeView? = null
    /**
     * Badge on the ll_yydd row; showYydd replaces it for each nonzero count, and it stays null
     * until the first such count.
     */
    private var myMessageBadge2: QBadgeView? = null

    /**
     * Read from the work-index response in setInfo and overwritten on each successful load; it
     * stays 0 until then.
     */
    var templeId = 0

    /**
     * Builds a separate fragment carrying the JSON as the "data" string argument and leaves the
     * receiver untouched; as an instance method it needs an existing instance to be called on.
     */
    fun newInstance(data: JSONObject): UserTempleFragment {

        val args = Bundle()
        args.putString("data", data.toString())

        val fragment = UserTempleFragment()
        fragment.arguments = args
        return fragment
    }

    override fun initView() {

        // Arguments must be set or the !! throws; a missing "data" key yields an empty string,
        // which changeData treats as no header data while still loading the work index.
        val data: String = arguments!!.getString("data", "")

        initRefreshLayout()

        // Type 0 marks the load from initView; updateData passes 1.
        changeData(data, 0)
    }

    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Fills the header from a JSON string. getString throws JSONException for any absent key among
     * avatar, nickName, levelLogoImg, levelName, account and buddha, and getJSONArray throws for
     * an absent userIdentityList, so a non-empty payload must carry all of them.
     */
    fun changeData(data: String, type: Int) {
        if (data != "") {
            val jsonObject = JSONObject(data)

            // An empty avatar shows the bundled default image; any other text is passed to
            // ImageUtil to load into iv_avatar.
            if (jsonObject.getString("avatar") == "") {
                view!!.findViewById<BGAImageView>(R.id.iv_avatar).setImageResource(R.drawable.default_head1)
            } else {
                ImageUtil.getInstance().loadImage(activity!!, view?.findViewById(R.id.iv_avatar), jsonObject.getString("avatar"))
            }
            view!!.findViewById<TextView>(R.id.tv_nickName).text = jsonObject.getString("nickName")

            // optInt gives 0 when identity is absent or not a number, so such payloads get
            // home_identity_img1.
            if (jsonObject.optInt("identity") == 0) {
                view!!.findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img1)
            } else {
                view!!.findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img)
            }
            // org.json returns the text "null" for a JSON null, so both that and an empty string
            // hide the medal row.
            if (jsonObject.getString("levelLogoImg") == ""||jsonObject.getString("levelLogoImg") =="null") {
                view!!.findViewById<LinearLayout>(R.id.ll_logo).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_logo).visibility = View.VISIBLE
                ImageUtil.getInstance().loadImage(activity, view?.findViewById(R.id.iv_xunzhang), jsonObject.getString("levelLogoImg"))
            }
            view!!.findViewById<TextView>(R.id.tv_logo_name).text = jsonObject.getString("levelName")

            // The switch-identity entry appears only when the list holds two or more identities;
            // its click calls PersonFragment.changeIdentity.
            if (jsonObject.getJSONArray("userIdentityList").length() > 1) {
                view!!.findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_change).visibility = View.GONE
            }

            view!!.findViewById<TextView>(R.id.tv_shanwu).text = "善务号：" + jsonObject.getString("account")

            // A JSON null buddha reads back as "null" and hides the line; any other value,
            // including an empty string, shows the label followed by that value.
            if (jsonObject.getString("buddha") != "null") {
                view!!.findViewById<TextView>(R.id.tv_benming).text = "本命佛：" + jsonObject.getString("buddha")
                view!!.findViewById<TextView>(R.id.tv_benming).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tv_benming).visibility = View.GONE
            }

            // Made visible only when header data was present; with empty data the block keeps
            // whatever visibility it already had.
            view!!.findViewById<LinearLayout>(R.id.ll_user_data).visibility = View.VISIBLE
        }
        // Runs for both empty and non-empty data, so the tiles load even without header data.
        loadInfoAction(type)
    }

    /**
     * Load-more is off and a pull calls PersonFragment.loadDataAction. Within this class the
     * indicator is closed only by the finishRefresh calls in setInfo and in loadInfoAction's
     * callbacks.
     */
    fun initRefreshLayout() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener {
            (parentFragment as PersonFragment).loadDataAction()
        })
    }

    /**
     * Each tile opens its activity through onIntent; rows hidden by setInfo keep their listeners
     * but cannot be tapped while gone.
     */
    override fun initListener() {

        view!!.findViewById<TextView>(R.id.tv_more_fscwgl).setOnClickListener {
            onIntent(FinanceStatisticsAct::class.java)
        }

        // The order row opens WorkOrderAct with today and isChu both set to 0.
        view!!.findViewById<LinearLayout>(R.id.ll_fsdd_order).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("today", 0)
            bundle.putInt("isChu", 0)
            onIntent(WorkOrderAct::class.java, bundle)
        }

        view!!.findViewById<LinearLayout>(R.id.ll_cqdd).setOnClickListener {
            onIntent(CycleOrderAct::class.java)
        }

        view!!.findViewById<LinearLayout>(R.id.ll_yydd).setOnClickListener {
            onIntent(WorkOnlineOrderAct::class.java)
        }

        view!!.findViewById<LinearLayout>(R.id.ll_sjtj).setOnClickListener {
            val bundle = Bundle()
            // templeId is read when the tile is tapped, so a tap before the first successful
            // setInfo sends 0.
            bundle.putInt("id", templeId)
            onIntent(StatisticsAct::class.java, bundle)
        }

        view!!.findViewById<LinearLayout>(R.id.ll_bmdgl).setOnClickListener {
            onIntent(WhiteManagerAct::class.java)
        }

        view!!.findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener {
            onIntent(ShareAct::class.java)
        }

        view!!.findViewById<LinearLayout>(R.id.ll_change).setOnClickListener {
            (parentFragment as PersonFragment).changeIdentity()
        }

    }

    /**
     * Sends a GET with empty parameters; the type argument is only forwarded to setInfo.
     */
    fun loadInfoAction(type: Int) {
        val params = HttpParams()

        onGetRequestAction(HttpUrls.WORK_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // With code 200 the data object goes to setInfo, which closes the refresh
                // indicator itself; if the data object is missing, the !! on it throws.
                if (resObj!!.optInt("code") == 200) {
                    val jsonObject = resObj.optJSONObject("data")

                    setInfo(jsonObject!!, type)
                } else {
                    // Any other code only closes the refresh indicator, leaving the tiles from the
                    // previous load on screen.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                // The ?. chain skips finishRefresh when the fragment's view has been destroyed
                // before the error arrives.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * Lays out the tile area from a work-index data object. Every field read with getString,
     * getInt or getJSONArray must be present, or a JSONException is thrown before any tile changes
     * but after the refresh indicator has been closed.
     */
    fun setInfo(data: JSONObject, type: Int) {

        // The pull-to-refresh indicator is finished here for a response with code 200 and a data
        // object. loadInfoAction ends it for errors and other codes.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

        val roTodayAmount = data.getString("roTodayAmount")
        val roSumAmount = data.getString("roSumAmount")
        val roUnFeedBackCnt = data.getInt("roUnFeedBackCnt")
        val rioUnFeedBackCnt = data.getInt("rioUnFeedBackCnt")
        val roUnFeedBackLongCnt = data.getInt("roUnFeedBackLongCnt")

        templeId = data.getInt("id")

        val menuList = data.getJSONArray("menuList")

        val length = menuList.length()

        // bottomIcon starts at 1 and gains one for each 29004 or 29007 entry. fsddIcon starts at 0
        // and gains one for each 29001, 29002 or 29003 entry. Both count entries, not distinct
        // ids, so a repeated id adds twice.
        var bottomIcon = 1
        var fsddIcon = 0

        // The flags record which ids appeared and decide which rows show, while the counters
        // decide the spacer layout.
        var icon4Flag = 0
        var icon5Flag = 0

        var icon1Flag = 0
        var icon2Flag = 0
        var icon3Flag = 0

        var fscwglFlag = 0

        // Each matched id also loads that entry's icon into its tile image; entries whose id
        // matches no branch are ignored.
        for (i in 0 until length) {
            val menuId = menuList.getJSONObject(i).getInt("menuId")
            val icon = menuList.getJSONObject(i).getString("icon")
            if (menuId == 29004) {
                bottomIcon++
                ImageUtil.getInstance().loadImage(activity, view?.findViewById<ImageView>(R.id.iv_icon4), icon)
                icon4Flag = 1
            }
            if (menuId == 29007) {
                bottomIcon++
                ImageUtil.getInstance().loadImage(activity, view?.findViewById<ImageView>(R.id.iv_icon5), icon)
                icon5Flag = 1
            }
            if (menuId == 29005) {
                fscwglFlag = 1
            }
            if (menuId == 29001) {
                fsddIcon++
                ImageUtil.getInstance().loadImage(activity, view?.findViewById<ImageView>(R.id.iv_icon1), icon)
                icon1Flag = 1
            }
            if (menuId == 29002) {
                fsddIcon++
                ImageUtil.getInstance().loadImage(activity, view?.findViewById<ImageView>(R.id.iv_icon2), icon)
                icon2Flag = 1
            }
            if (menuId == 29003) {
                fsddIcon++
                ImageUtil.getInstance().loadImage(activity, view?.findViewById<ImageView>(R.id.iv_icon3), icon)
                icon3Flag = 1
            }
        }

        // The spacers fill the bottom row when tiles are missing. Example: ids 29004 and 29001
        // give bottomIcon 2, so ll_kong5 shows, ll_kong6 hides, ll_sjtj shows and ll_bmdgl hides.
        // Having both 29004 and 29007 gives 3, which shows both tiles and no spacers.
        when (bottomIcon) {
            1 -> {
                Log.e("eeee", "setInfo: ==========>")
                view!!.findViewById<LinearLayout>(R.id.ll_kong5).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_kong6).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_bmdgl).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sjtj).visibility = View.GONE
            }
            2 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_kong5).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_kong6).visibility = View.GONE
                if (icon4Flag != 0) {
                    view!!.findViewById<LinearLayout>(R.id.ll_sjtj).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.ll_sjtj).visibility = View.GONE
                }
                if (icon5Flag != 0) {
                    view!!.findViewById<LinearLayout>(R.id.ll_bmdgl).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.ll_bmdgl).visibility = View.GONE
                }
            }
            else -> {
                view!!.findViewById<LinearLayout>(R.id.ll_kong5).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_kong6).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sjtj).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_bmdgl).visibility = View.VISIBLE
            }
        }

        // Example: only 29001 gives fsddIcon 1, so both spacers show. Two of the ids leave one
        // spacer, while three or more, and also zero, hide both.
        when (fsddIcon) {
            1 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_kong1).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_kong2).visibility = View.VISIBLE
            }
            2 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_kong1).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_kong2).visibility = View.GONE
            }
            else -> {
                view!!.findViewById<LinearLayout>(R.id.ll_kong1).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_kong2).visibility = View.GONE
            }
        }

        // With none of 29001 to 29003 present, the whole ll_fsdd section is hidden, so the zero
        // case above needs no spacers.
        if (fsddIcon > 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_fsdd).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_fsdd).visibility = View.GONE
        }

        // 设置数据
        myMessageBadge?.setBadgeNumber(0)
        // The order row depends on 29001 being in the menu, and roUnFeedBackCnt supplies its badge
        // count; a new badge is built only when that count is nonzero.
        if (icon1Flag != 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_fsdd_order).visibility = View.VISIBLE
            if (roUnFeedBackCnt != 0) {
                showFsdd(roUnFeedBackCnt)
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_fsdd_order).visibility = View.GONE
        }

        // As with the order row, the old badge is zeroed before the new count is applied, so a
        // count from an earlier load does not remain when the new count is 0 or the row is hidden.
        myMessageBadge1?.setBadgeNumber(0)
        if (icon2Flag != 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_cqdd).visibility = View.VISIBLE
            if (roUnFeedBackLongCnt != 0) {
                showCqdd(roUnFeedBackLongCnt)
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_cqdd).visibility = View.GONE
        }

        myMessageBadge2?.setBadgeNumber(0)
        if (icon3Flag != 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_yydd).visibility = View.VISIBLE
            if (rioUnFeedBackCnt != 0) {
                showYydd(rioUnFeedBackCnt)
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_yydd).visibility = View.GONE
        }

        // Both amounts are shown as the server's strings, without formatting, and only when 29005
        // is in the menu.
        if (fscwglFlag != 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_fscwgl).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_jrfsje).text = roTodayAmount
            view!!.findViewById<TextView>(R.id.tv_ljfsje).text = roSumAmount
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_fscwgl).visibility = View.GONE
        }

        // ll_other is shown on every successful load, even when all of its tiles are hidden.
        view!!.findViewById<LinearLayout>(R.id.ll_other).visibility = View.VISIBLE
    }

    fun getMyMessageBadge(): QBadgeView? {
        return myMessageBadge
    }

    fun setMyMessageBadge(myMessageBadge: QBadgeView?) {
        this.myMessageBadge = myMessageBadge
    }

    /**
     * Replaces myMessageBadge with a new QBadgeView bound to ll_fsdd_order, placed at the top end
     * corner with the qb_px_50 and qb_px_20 offsets and the fixed badge colors. setInfo calls it
     * only for a nonzero count.
     */
    fun showFsdd(count: Int) {
        myMessageBadge = null
        myMessageBadge = QBadgeView(getContexts())
        myMessageBadge!!.bindTarget(view?.findViewById(R.id.ll_fsdd_order))
                .setGravityOffset(ValuesUtils.getDimen(getContexts(), R.dimen.qb_px_50), ValuesUtils.getDimen(getContexts(), R.dimen.qb_px_20), false)
                .setBadgeTextSize(ValuesUtils.getDimen(getContexts(), R.dimen.sp_13), false)
                .setBadgeBackgroundColor(Color.parseColor("#d12820"))
                .setBadgeTextColor(Color.parseColor("#ffffff"))
                .setBadgeGravity(Gravity.END or Gravity.TOP)
                .setBadgeNumber(count)
    }


    fun getMyMessageBadge1(): QBadgeView? {
        return myMessageBadge1
    }

    fun setMyMessageBadge1(myMessageBadge1: QBadgeView?) {
        this.myMessageBadge1 = myMessageBadge1
    }

    /**
     * Same badge setup as showFsdd, but bound to ll_cqdd and stored in myMessageBadge1.
     */
    fun showCqdd(count: Int) {
        myMessageBadge1 = null
        myMessageBadge1 = QBadgeView(getContexts())
        myMessageBadge1!!.bindTarget(view?.findViewById(R.id.ll_cqdd))
                .setGravityOffset(ValuesUtils.getDimen(getContexts(), R.dimen.qb_px_50), ValuesUtils.getDimen(getContexts(), R.dimen.qb_px_20), false)
                .setBadgeTextSize(ValuesUtils.getDimen(getContexts(), R.dimen.sp_13), false)
                .setBadgeBackgroundColor(Color.parseColor("#d12820"))
                .setBadgeTextColor(Color.parseColor("#ffffff"))
                .setBadgeGravity(Gravity.END or Gravity.TOP)
                .setBadgeNumber(count)
    }

    fun getMyMessageBadge2(): QBadgeView? {
        return myMessageBadge2
    }

    fun setMyMessageBadge2(myMessageBadge2: QBadgeView?) {
        this.myMessageBadge2 = myMessageBadge2
    }

    /**
     * Matches showFsdd except that it binds ll_yydd, stores the badge in myMessageBadge2 and uses
     * qb_px_10 as the vertical offset.
     */
    fun showYydd(count: Int) {
        myMessageBadge2 = null
        myMessageBadge2 = QBadgeView(getContexts())
        myMessageBadge2!!.bindTarget(view?.findViewById(R.id.ll_yydd))
                .setGravityOffset(ValuesUtils.getDimen(getContexts(), R.dimen.qb_px_50), ValuesUtils.getDimen(getContexts(), R.dimen.qb_px_10), false)
                .setBadgeTextSize(ValuesUtils.getDimen(getContexts(), R.dimen.sp_13), false)
                .setBadgeBackgroundColor(Color.parseColor("#d12820"))
                .setBadgeTextColor(Color.parseColor("#ffffff"))
                .setBadgeGravity(Gravity.END or Gravity.TOP)
                .setBadgeNumber(count)
    }

    /**
     * Takes new header data as a JSONObject and reruns changeData with type 1, which refills the
     * header and fetches the work index again.
     */
    fun updateData(data: JSONObject) {
        val dataStr = data.toString()
        changeData(dataStr, 1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_temple
    }

}
