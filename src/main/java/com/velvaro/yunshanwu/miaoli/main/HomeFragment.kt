/*
 * Builds the home tab: a horizontal strip of category tabs kept in step with a ViewPager of
 * SortFragment pages, plus the popups shown on first load. initView calls initAdapter and then
 * loadDataAction(0), whose response builds the tabs and pages, may show an ad dialog, then runs
 * the sign-in check, which in turn loads the user profile and may ask for the user's sex. A
 * refresh call with a non-zero type rebuilds the tab data and updates only the selected page.
 * Separately, pageNum and stopPageNum send a begin/end browse pair whose shared pageID links the
 * two requests.
 */
package com.velvaro.yunshanwu.miaoli.main

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.SPUtils
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.config.Configs
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsSearchAct
import com.velvaro.yunshanwu.miaoli.main.act.SortAct
import com.velvaro.yunshanwu.miaoli.main.adapter.HomeTypeAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.MyPagerAdapter
import com.velvaro.yunshanwu.miaoli.main.fragment.DataInterface
import com.velvaro.yunshanwu.miaoli.main.fragment.SortFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.BannerDialog
import com.velvaro.yunshanwu.utils.dialog.ChooseSexDialog
import com.velvaro.yunshanwu.utils.dialog.DayPosterDialog
import com.velvaro.yunshanwu.utils.dialog.DaySignDialog
import com.velvaro.yunshanwu.utils.dialog.MainSignDialog
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HomeFragment : ProFragment() {

    /**
     * Created at most once, the first time the profile reports sex 0, so later profile loads do
     * not stack a second dialog.
     */
    var tipsDialog: ChooseSexDialog? = null
    /**
     * Index of the selected tab, set in onPageSelected; the refresh path uses it to mark that tab
     * and to pick which fragment to update.
     */
    var sortPosition: Int = 0
    /**
     * Index of the last tapped tab, compared with the new tap to decide which way to scroll the
     * strip.
     */
    var oldPosition: Int = 0
    var mAdapterSort: HomeTypeAdapter? = null

    /**
     * Set once the ad dialog has been shown, so the ad pops up at most once for this fragment
     * instance.
     */
    var isTan: Boolean = false
    /**
     * Set when the sign-in dialog is shown, which stops setManinSign from showing it again on
     * later refreshes.
     */
    var isTanSign: Boolean = false
    var signContNum: Int = 0
    /**
     * Display rows for the sign-in dialog, rebuilt on each pass through setManinSign.
     */
    var listSign: ArrayList<JSONObject> = ArrayList()
    /**
     * Index of today's entry in the server's sign calendar, handed to the dialog to highlight it.
     */
    var positionToday = 0
    var isSignin = 0
    var score: String = ""
    var lastScore: String = ""
    var carouseAdlList: String = ""
    /**
     * Pages for the ViewPager, kept index-aligned with the tab adapter's data: entry 0 is the
     * fixed first tab and each later entry matches one tab.
     */
    var fragments: MutableList<Fragment> = ArrayList()
    var sex = 0

    override fun getLayoutId(): Int =
        R.layout.tab_home

    override fun initView() {
        initAdapter()
        // The home request is sent whether or not a token exists; only the profile load below
        // depends on the login state.
        loadDataAction(0)

        if (token != "") {
            Apps.loadInfoAction(activity!!)
        } else {
            onIntent(LoginActivity::class.java)
        }
    }

    /**
     * Reading pageNum runs its getter, which sends the browse-begin request; it only fires when
     * the host shows tab 0 and its pageNo holds the code the listeners below set.
     */
    override fun onResume() {
        super.onResume()
        var act: HostActivity = activity as HostActivity
        if (act.mCurrentIndex == 0 && (activity as HostActivity).pageNo == "0101") {
            pageNum

        }
    }

    fun onResumeNum() {
        var act: HostActivity = activity as HostActivity
        if (act.mCurrentIndex == 0 && (activity as HostActivity).pageNo == "0101") {
            pageNum

        }
    }

    /**
     * Ends the browse record started in onResume under the same host-state check.
     */
    override fun onStop() {
        super.onStop()
        var act: HostActivity = activity as HostActivity
        if (act.mCurrentIndex == 0 && (activity as HostActivity).pageNo == "0101") {
            stopPageNum()

        }
    }

    fun onStopNum() {
        var act: HostActivity = activity as HostActivity
        if (act.mCurrentIndex == 0 && (activity as HostActivity).pageNo == "0101") {
            stopPageNum()

        }
    }

    override fun initListener() {
        // Both listeners set the host's pageNo before leaving, so that onResume and onStop pass
        // their check and send the browse requests.
        view!!.findViewById<LinearLayout>(R.id.ll_sort_all).setOnClickListener(View.OnClickListener {
            var act: HostActivity = activity as HostActivity
            act.pageNo = "0101"
            var bundle = Bundle()
            bundle.putInt("id", 0)
            onIntent(SortAct::class.java, bundle)
        })
        view!!.findViewById<RelativeLayout>(R.id.ll_search).setOnClickListener(View.OnClickListener {
            var act: HostActivity = activity as HostActivity
            act.pageNo = "0101"
            onIntent(GoodsSearchAct::class.java)
        })
    }

    override fun initData() {
        pageNum

    }

    fun initAdapter() {
        // The strip scrolls horizontally; tapping a tab sets its status to 1 and all others to 0,
        // and the adapter is then fully redrawn.
        view!!.findViewById<RecyclerView>(R.id.recyclerSort).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        mAdapterSort = HomeTypeAdapter(view!!.findViewById(R.id.recyclerSort))
        view!!.findViewById<RecyclerView>(R.id.recyclerSort).adapter = mAdapterSort!!
        mAdapterSort!!.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.ll_clcik -> {
                    for (i in 0..<mAdapterSort!!.data.size) {
                        if (i == position) {
                            // Scrolls one item past the tapped tab in the direction of travel so
                            // its neighbour stays visible, e.g. moving from tab 2 to tab 5 scrolls
                            // to position 6, and moving from 5 back to 2 scrolls to 1.
                            if (oldPosition > position) {
                                if (position > 0) {
                                    this@HomeFragment.view!!.findViewById<RecyclerView>(R.id.recyclerSort).scrollToPosition(position - 1)
                                }
                            } else if (oldPosition < position) {
                                if (position < mAdapterSort!!.data.size) {
                                    this@HomeFragment.view!!.findViewById<RecyclerView>(R.id.recyclerSort).scrollToPosition(position + 1)
                                }
                            }
                            mAdapterSort!!.data[i].put("status", 1)
                            // Changing the page also fires onPageSelected, which sets the same
                            // status flags again and tells that page to load.
                            this@HomeFragment.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = i
                            oldPosition = position
                        } else {
                            mAdapterSort!!.data[i].put("status", 0)
                        }
                    }
                    mAdapterSort!!.notifyDataSetChanged()
                }

                else -> {}
            }
        }
    }

    /**
     * type 0  首页数据
     * type !0  刷新签到与分类数据
     */
    fun loadDataAction(type: Int) {
        // The same request serves both modes; only a response with code 200 is handled, and error
        // and finish callbacks do nothing.
        var params: HttpParams = HttpParams()
        onGetRequestAction(HttpUrls.MAIN_INDEX_URL, params, object : IRequestCallback {
            @Throws(JSONException::class)
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                if (resObj!!.optInt("code") == 200) {
                    var data = resObj.optJSONObject("data");
                    if (type == 0) {
                        // The first load runs the popup chain (ad, sign-in, profile) and builds
                        // the tabs and pages from scratch.
                        setMainInfo(data!!)
                        Apps.setSume(false)
                        var goodsTypeList = data.getJSONArray("goodsTypeList")
                        carouseAdlList = data.getString("carouseAdlList")
                        var goodsIntroAd = data.getString("goodsIntroAd")
                        var marketingNewcGoodsList = data.getString("marketingNewcGoodsList")
                        var diamondAdList = data.getString("diamondAdList")
                        setGoodsType(goodsTypeList, carouseAdlList, goodsIntroAd, marketingNewcGoodsList, diamondAdList)
                    } else {
                        // The refresh path skips the ad and goes straight to the sign-in check
                        // before rebuilding the tab rows.
                        setManinSign(data!!)
                        carouseAdlList = data.getString("carouseAdlList")
                        var goodsTypeList = data.getJSONArray("goodsTypeList")
                        var goodsIntroAd = data.getString("goodsIntroAd")
                        var marketingNewcGoodsList = data.getString("marketingNewcGoodsList")
                        var diamondAdList = data.getString("diamondAdList")
                        var listData: ArrayList<JSONObject> = ArrayList()
                        var o = JSONObject()
                        o.put("id", 0)
                        o.put("title", "推荐")
                        o.put("children", "[]")
                        listData.add(o)
                        // The same filter as setGoodsType is used here: types without children are
                        // dropped, so the list lines up with the existing pages.
                        var len = goodsTypeList.length()
                        if (len > 0) {
                            for (i in 0..<len) {
                                var objSort = JSONObject()
                                objSort.put("id", goodsTypeList.getJSONObject(i).getInt("value"))
                                objSort.put("title", goodsTypeList.getJSONObject(i).getString("label"))
                                if (goodsTypeList.getJSONObject(i).has("children")) {
                                    objSort.put("children", goodsTypeList.getJSONObject(i).getString("children"))
                                    listData.add(objSort)
                                }
                            }
                        }

                        for (i in 0..<listData.size) {
                            if (i == sortPosition) {
                                listData[i].put("status", 1)
                            } else {
                                listData[i].put("status", 0)
                            }
                        }

                        // New rows replace the adapter data only when the count matches the
                        // current tabs; otherwise the tabs and pages are left as they were, since
                        // the fragments list would no longer line up.
                        if (listData.size == mAdapterSort!!.data.size) {
                            mAdapterSort!!.data = listData
                            var fragment: SortFragment = fragments[sortPosition] as SortFragment
                            fragment.updateData(
                                    listData[sortPosition].getString("children"),
                                    listData[sortPosition].getInt("id"),
                                    carouseAdlList,
                                    goodsIntroAd,
                                    marketingNewcGoodsList,
                                    diamondAdList)
                        }
                    }
                    // Stored in both modes, after either branch has run.
                    var marketingGoodsId = data.getString("marketingGoodsId")
                    Apps.setMarketingGoodsId(marketingGoodsId)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    @Throws(JSONException::class)
    fun setGoodsType(data: JSONArray, carouseAdlList: String, goodsIntroAd: String, marketingNewcGoodsList: String, diamondAdList: String) {
        // Builds tabs and pages together; each type that has children adds one row and one
        // fragment, so indices match. For example, three types where one lacks children give three
        // tabs: the fixed first one plus two.
        fragments = ArrayList()
        var list: ArrayList<JSONObject> = ArrayList()
        var o = JSONObject()
        o.put("id", 0)
        o.put("title", "推荐")
        o.put("children", "[]")
        list.add(o)
        fragments.add(SortFragment().newInstance("[]", 0, carouseAdlList, goodsIntroAd, marketingNewcGoodsList, diamondAdList))
        var len = data.length()
        if (len > 0) {
            for (i in 0..<len) {
                var objSort = JSONObject()
                objSort.put("status", 0)
                objSort.put("id", data.getJSONObject(i).getInt("value"))
                objSort.put("title", data.getJSONObject(i).getString("label"))
                if (data.getJSONObject(i).has("children")) {
                    objSort.put("children", data.getJSONObject(i).getString("children"))
                    list.add(objSort)
                    var f: SortFragment = SortFragment()
                    fragments.add(f.newInstance(data.getJSONObject(i).getString("children"), data.getJSONObject(i).getInt("value"), carouseAdlList, goodsIntroAd, marketingNewcGoodsList, diamondAdList))
                }
            }
        }

        // The first tab starts selected; the others already carry status 0.
        if (list.size > 0) {
            list[0].put("status", 1)
        }
        mAdapterSort!!.data = list
        // Keeps every page alive off screen, so switching tabs does not rebuild fragments.
        view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = list.size

        var adapter: MyPagerAdapter = MyPagerAdapter(getChildFragmentManager(), fragments)
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // A listener is added on each call, so calling this again would add a second listener to
        // the same pager.
        view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}

            override fun onPageSelected(position: Int) {
                // Marks the chosen tab, hands that page its children JSON and id through
                // DataInterface, and scrolls the strip so the tab comes into view.
                if (position < mAdapterSort!!.data.size) {
                    for (i in 0..<mAdapterSort!!.data.size) {
                        if (i == position) {
                            sortPosition = position
                            (mAdapterSort!!.data[i] as JSONObject).put("status", 1)
                            (fragments[position] as DataInterface).updateData(
                                    (mAdapterSort!!.data[i] as JSONObject).getString("children"),
                                    (mAdapterSort!!.data[i] as JSONObject).getInt("id")
                            )
                            var v: RecyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerSort)
                            //平滑滚动
                            v.smoothScrollToPosition(position)
                        } else {
                            (mAdapterSort!!.data[i] as JSONObject).put("status", 0)
                        }
                    }
                    mAdapterSort!!.notifyDataSetChanged()
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
    }

    @Throws(JSONException::class)
    fun setManinSign(data: JSONObject) {
        // The dialog needs a login token, must not have been shown yet, and needs the stored
        // IS_SIGN_REMIND setting to be the string "true".
        if (token != "" && !isTanSign) {
            Log.e("eeee", "setManinSign: " + SPUtils.get(Configs.BaseKey.IS_SIGN_REMIND, "false"));
            if (SPUtils.get(Configs.BaseKey.IS_SIGN_REMIND, "false") == "true") {
                signContNum = data.getInt("signContNum")
                var jsonSign = data.getJSONArray("signCalList")
                var lenSign: Int = jsonSign.length()
                listSign = ArrayList<JSONObject>()
                if (lenSign > 0) {
                    for (j in 0..<lenSign) {
                        var timeStr: String = jsonSign.getJSONObject(j).getString("day")
                        var dateSign: JSONObject = JSONObject()
                        // The server's yyyy-MM-dd day is reformatted to MM/dd for display;
                        // TimeUtils is passed seconds here, not milliseconds.
                        dateSign.put("day", TimeUtils.longTimeToString(TimeUtils.getStringToDate(timeStr, "yyyy-MM-dd"), "MM/dd"))
                        dateSign.put("isSign", jsonSign.getJSONObject(j).getInt("isSignin"))
                        var timeNow: String = TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd")
                        // Today's entry is found by comparing the raw day string with today's date
                        // in the same pattern.
                        if (timeStr == timeNow) {
                            isSignin = jsonSign.getJSONObject(j).getInt("isSignin")
                            positionToday = j
                            dateSign.put("isToday", 1)
                            score = jsonSign.getJSONObject(j).getString("score")
                            // The next day's score wraps to the first entry when today is the last
                            // one, e.g. with seven days and today at index 6, lastScore comes from
                            // index 0; with today at index 2, it comes from index 3.
                            if (j == jsonSign.length() - 1) {
                                lastScore = jsonSign.getJSONObject(0).getString("score")
                            } else {
                                lastScore = jsonSign.getJSONObject(j + 1).getString("score")
                            }
                        } else {
                            dateSign.put("isToday", 0)
                        }
                        dateSign.put("score", jsonSign.getJSONObject(j).getString("score"))
                        listSign.add(dateSign)
                    }
                }
                if (isSignin == 0) {
                    // IS_SIGN_TODAY_REMIND holds a millisecond timestamp as text; if it falls on
                    // today's calendar day, the dialog is skipped and only the profile is loaded.
                    if (SPUtils.get(Configs.BaseKey.IS_SIGN_TODAY_REMIND, "") != "") {
                        var time1 = SPUtils.get(Configs.BaseKey.IS_SIGN_TODAY_REMIND, "").toString()
                        if (getTime(Date(System.currentTimeMillis()), "yyyy-MM-dd") ==
                                getTime(Date(time1.toLong()), "yyyy-MM-dd")) {
                            loadInfoAction()
                            return
                        }
                    }
                    isTanSign = true
                    val dialogTan = MainSignDialog(getContexts(),
                            object : MainSignDialog.OnClick {
                                override fun click(view: View?) {
                                    if (view!!.id == R.id.tv_sign) {
                                        //签到
                                        signAction()
                                    }
                                }
                            })
                    dialogTan.show()
                    dialogTan.setTipsTitle(score, lastScore, listSign, positionToday)
                }
            }
        }

        // Every path through this method ends in exactly one profile load: either here or in the
        // early return above.
        loadInfoAction()
    }

    @Throws(JSONException::class)
    fun setMainInfo(data: JSONObject) {
        // With the org.json library, getString gives the text "null" for a JSON null, so this test
        // skips the ad when cpmAd is absent by value.
        if (data.getString("cpmAd") != "null" && !isTan) {
            isTan = true
            var cpm: JSONObject = data.getJSONObject("cpmAd")
            var dialogUser: BannerDialog = BannerDialog(activity!!,
                    object : BannerDialog.OnClick {
                        override fun click(view: View?, banner: ImgResp) {
                            if (view!!.id == R.id.image_icon) {
                                onIntentBanner(banner)
                            }
                        }
                    })
            // The dialog is shown before its content is set, and a tap on its image opens the
            // banner's target.
            dialogUser.show()
            var adImgs = cpm.getString("adImgs")
            var linkWay = cpm.getString("linkWay")
            var linkUrl = cpm.getString("linkUrl")
            var linkType = cpm.getString("linkType")
            var linkId = cpm.getString("linkId")
            var name = cpm.getString("name")

            dialogUser.setTipsTitle(adImgs, linkWay, linkUrl, linkType, linkId, name)
        }

        // Always continues to the sign-in check, whether or not the ad was shown.
        setManinSign(data)
    }

    /**
     * Fetches the profile and passes the data object to setUserInfo when code is 200; failures are
     * ignored.
     */
    private fun loadInfoAction() {
        var params: HttpParams = HttpParams()
        onGetRequestAction(HttpUrls.USER_INDEX_URL, params, object : IRequestCallback {
            @Throws(JSONException::class)
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    var data = resObj.optJSONObject("data");
                    setUserInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    @Throws(JSONException::class)
    fun setUserInfo(data: JSONObject) {
        // Saves the profile globally and sets the activity's userUid; any identity entry whose
        // value is 3 sets the temple-admin flag to 1.
        Apps.setUserInfo(data)
        val act = activity as ProAct
        act.userUid = data.getString("id")
        var typeList = data.getJSONArray("userIdentityList")
        for (i in 0..<typeList.length()) {
            if (typeList.getJSONObject(i).getInt("value") == 3) Apps.setTempleAdmin(1)
        }

        // Sex 0 prompts the user to choose; pressing the confirm button stores the choice and
        // sends it.
        if (data.getInt("sex") == 0) {
            if (tipsDialog == null) {
                tipsDialog = ChooseSexDialog(activity!!, object : ChooseSexDialog.OnClick {
                    override fun click(view: View?, sex: Int) {
                        if (view!!.id == R.id.tv_go) {
                            this@HomeFragment.sex = sex;
                            editUserInfoAction()
                        }
                    }
                })
                tipsDialog!!.show()
            }
        }
    }

    private var permissionsGroups1 = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Sex is sent only when non-zero, so a zero choice posts an empty body; any successful reply
     * shows the toast, whatever its code.
     */
    private fun editUserInfoAction() {
        var params = HashMap<String, Any>()
        if (sex != 0) params.put("sex", sex)
        onPostRequest2JsonAction(HttpUrls.USER_EDIT_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                showToast("设置成功")
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Posts an empty body; on code 200 shows the daily sign dialog, which gets the token, and a
     * tap on its poster opens showPoster with the dialog's JSON.
     */
    private fun signAction() {
        var params = HashMap<String, Any?>()
        onPostRequest2JsonAction(HttpUrls.SIGN_TODAY_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val dialogSign = DaySignDialog(getContexts(),
                            object : DaySignDialog.OnClick {
                                override fun click(view: View?, json: JSONObject) {
                                    if (view!!.id == R.id.iv_poster) {
                                        showPoster(json)
                                    }
                                }
                            })
                    dialogSign.show()
                    dialogSign.signAction(token)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Assigned before the dialog is shown, so the click handler can safely dismiss it.
     */
    lateinit var tipsDialog1: DayPosterDialog
    fun showPoster(data: JSONObject) {
        tipsDialog1 = DayPosterDialog(activity, object : DayPosterDialog.OnClick {
            override fun click(view: View?, layoutShare: NestedScrollView?) {
                if (view!!.id == R.id.iv_share_bottom) {
                    // Without both storage permissions, the code only asks for them and leaves the
                    // dialog open, so the user has to tap again; with them, the scroll view is
                    // rendered to a bitmap, saved under a name starting with the current time, and
                    // the dialog closed.
                    if (isHasPermissions(permissionsGroups1)) {
                        SimpleUtils.saveBitmapToSdCard(activity, SimpleUtils.getBitmapByView(layoutShare), System.currentTimeMillis().toString() + "日签")
                        tipsDialog1.dismiss()
                    } else hasRequestPermissions(permissionsGroups1)
                }
            }
        })
        tipsDialog1.show()
        tipsDialog1.setData(data)
    }

    /**
     * Formats with a new SimpleDateFormat in the default locale on each call; used to compare
     * calendar days.
     */
    fun getTime(date: Date, key: String): String {
        val format = SimpleDateFormat(key)
        return format.format(date)
    }

    /**
     * Id returned by the browse-begin request and needed by stopPageNum; empty means no open
     * browse record.
     */
    var pageID: String = ""
    /**
     * A property with a side effect: each read sends the browse-begin request with the host's
     * pageNo and a fixed sourceName, and the returned id is kept in pageID.
     */
    private val pageNum: Unit
        get() {
            val params: HttpParams = HttpParams()
            var act: HostActivity = activity as HostActivity
            params.put("pageNo", act.pageNo)
            params.put("sourceName", "yingyongbao")
            onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
                @Throws(JSONException::class)
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        pageID = resObj.getString("data")
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
            })
        }

    private fun stopPageNum() {
        // The id is cleared before sending, so a second stop without a new begin sends nothing;
        // the reply is ignored.
        if (pageID != "") {
            var params: HttpParams = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
            })
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {}
}
