/*
 * Shows a paged, searchable list of temples fetched from the server, with filters for province,
 * religion and faction, an alphabetical jump index, and a recommended-temples grid shown when the
 * first page comes back empty. initView wires the refresh layout and both lists, loads the filter
 * dictionaries, asks for location, then picks a province either from the bundled province.json
 * matched against the login city or from cityId and calls loadInfo. Every filter, search or popup
 * change resets pageNum to 1 and calls loadInfo, and loadSeq makes sure only the newest request's
 * reply updates the screen. Location results fill CityName and, after the city popup's relocate
 * choice, re-resolve cityId and reload.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.AddressInfoPO
import com.velvaro.yunshanwu.bean.CCodePO
import com.velvaro.yunshanwu.bean.PCACodePO
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.adapter.TempleAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.temple.adapter.TempleHotAdapter
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.user.ui.IdentityIDAct
import com.velvaro.yunshanwu.ui.user.ui.TempleAddAct
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.TipsVolunteerDialog
import com.velvaro.yunshanwu.utils.popupwindow.CityPopupWindow1
import com.velvaro.yunshanwu.utils.popupwindow.ListPopupWindow1
import com.velvaro.yunshanwu.weight.FastIndexView

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

import kotlinx.android.synthetic.main.act_temple.*

import org.json.JSONArray
import org.json.JSONObject

class TempleAct : ProAct() {

    /**
     * Search text sent as the "keyword" parameter; kept in sync with et_search by the text watcher
     * and cleared by the cancel button.
     */
    var keyword = ""
    /**
     * Province code sent as "provinceId"; empty means the parameter is omitted and no province
     * filter applies. Set from province.json matching or from the city popup.
     */
    var cityId = ""
    /**
     * 1-based page to request next; reset to 1 on every filter change, advanced by load-more, and
     * stepped back when a page request fails.
     */
    var pageNum = 1
    /**
     * Incremented by each loadInfo call; callbacks compare their captured value with it. Example:
     * request A gets 3, request B gets 4; if A's reply arrives after B started, 3 != 4 and A's
     * reply is dropped.
     */
    private var loadSeq = 0
    /**
     * Filter options built by loadType, each entry {id, name}, with an id -1 "不限" entry first;
     * empty until loadType succeeds, so the filter buttons only show a toast until then.
     */
    var religionList = ArrayList<JSONObject>()
    var factionList = ArrayList<JSONObject>()
    var mAdapter: TempleAdapter? = null
    var mAdapterTui: TempleHotAdapter? = null
    var linearLayout: LinearLayoutManager? = null
    private var mListPopup: ListPopupWindow1? = null
    private var mStatusPopup: CityPopupWindow1? = null
    /**
     * -1 means no faction filter and the parameter is left out of the request; religionType below
     * follows the same rule.
     */
    var factionType = -1
    var religionType = -1
    var locationManager: LocationManager? = null
    var locationProvider = ""
    /**
     * Registered for location updates only when no last known fix exists; unregistered in
     * getAddress, in the permission callback and in onDestroy.
     */
    var locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    var LOCATION_CODE = 301
    /**
     * Province-level area name from the geocoder; shown in tv_area and passed to the city popup as
     * the current city.
     */
    var CityName = ""

    /**
     * Province name/code pairs parsed from province.json, used to turn a location or login city
     * name into a cityId; filled only by getZoneListAction.
     */
    var provinceItems: MutableList<AddressInfoPO> = ArrayList()
    /**
     * Set true by the city popup's "-2" choice and cleared when that popup is dismissed; while
     * true, a location result re-resolves cityId and reloads page 1.
     */
    var isAgain = false
    override fun getLayoutId(): Int {
        return R.layout.act_temple
    }

    override fun initData() {

    }

    //点击事件
    override fun initListener() {
        //重新刷新
        iv_refresh_view.setOnClickListener {
            // Reloads with the current pageNum, so when it is above 1 the reply is appended rather
            // than replacing the list.
            loadInfo()
        }
        //首字母列表
        findViewById<FastIndexView>(R.id.fastIndexView).setListener { letter ->
            moveToLetterPosition(letter)
        }

        //返回
        iv_temple_back.setOnClickListener {
            finish()
        }
        iv_search.setOnClickListener {
            ll_search.visibility = View.VISIBLE
            tv_cancel.visibility = View.VISIBLE
            iv_search.visibility = View.INVISIBLE
        }
        // The city popup is built lazily: the first click creates and shows it through
        // initStatusPop, later clicks reuse it and refresh the current city shown in it.
        ll_area.setOnClickListener {
            if (mStatusPopup == null) {
                initStatusPop()
            } else {
                mStatusPopup?.show(ll_area, ll_all)
                mStatusPopup!!.setNowCity(CityName)
            }
        }
        // The filter popup opens only after loadType has filled the list; before that the click
        // just shows a toast.
        ll_jiao.setOnClickListener {
            if (religionList.size == 0) {
                showToast("暂无数据")
            } else {
                initListPop(1)
            }

        }
        ll_xibie.setOnClickListener {
            if (factionList.size == 0) {
                showToast("暂无数据")
            } else {
                initListPop(2)
            }
        }
        // setText("") fires the text watcher, which already sends a first-page load; the explicit
        // loadInfo below then becomes the newest request and loadSeq drops the earlier reply.
        tv_cancel.setOnClickListener {
            ll_search.visibility = View.GONE
            tv_cancel.visibility = View.GONE
            iv_search.visibility = View.VISIBLE
            et_search.setText("")
            keyword = ""
            pageNum = 1
            loadInfo()

        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Each text change sends a new first-page request; only the reply to the most recent
            // one is applied because of loadSeq.
            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                // Only when the whole text is exactly one of these punctuation marks is it
                // stripped; "a+b" is kept. Example: typing "#" into an empty box sets the text to
                // "", which re-enters this watcher and loads with an empty keyword, then this call
                // continues and loads again.
                if (s.toString() == "'" || s.toString() == "’" || s.toString() == "+" || s.toString() == "-" || s.toString() == "*"
                    || s.toString() == "/" || s.toString() == "·" || s.toString() == "@" || s.toString() == "#" || s.toString() == "￥"
                    || s.toString() == "%" || s.toString() == "^" || s.toString() == "&" || s.toString() == "(" || s.toString() == ")"
                    || s.toString() == "_" || s.toString() == "=" || s.toString() == "$" || s.toString() == "<"
                    || s.toString() == "》" || s.toString() == "《" || s.toString() == "，" || s.toString() == ">" || s.toString() == ","
                    || s.toString() == "." || s.toString() == ";" || s.toString() == ":" || s.toString() == "[" || s.toString() == "]" || s.toString() == "{"
                    || s.toString() == "}" || s.toString() == "。"
                ) et_search.setText(et_search.text.toString().replace(s.toString(), ""))
                // Reads the field rather than s so the stripped text, not the original character,
                // becomes the keyword.
                keyword = et_search.text.toString()
                loadInfo()
            }
        })
        //加入管理
        tv_join.setOnClickListener {
            // 0 stands for no existing record here; templeJoin forwards it as the "id" extra.
            templeJoin(0)
        }
    }

    //加入管理画面
    fun templeJoin(yunId: Int) {
        // Users without a token go to login first; non-admins without identity images get a dialog
        // whose confirm button opens identity verification, everyone else goes straight to
        // TempleAddAct.
        if (token == "") {
            onIntent(LoginActivity::class.java)
        } else {
            if (Apps.isTempleAdmin() == 0) {
                if (Apps.idcImgs == "") {
                    val dialog = TipsVolunteerDialog(this, object : TipsVolunteerDialog.OnClick {
                        override fun click(view: View) {
                            when (view!!.id) {
                                R.id.tv_confirm -> {
                                    onIntent(IdentityIDAct::class.java)
                                }
                            }
                        }
                    })
                    dialog.show()
                    dialog.setTips("进行申请寺院入驻前，需进行实名认证")
                } else {
                    val bundle = Bundle()
                    // yunId is 0 when started from the join button.
                    bundle.putInt("id", yunId)
                    onIntent(TempleAddAct::class.java, bundle)
                }
            } else {
                // Temple admins skip the identity-image check and open the form directly.
                val bundle = Bundle()
                bundle.putInt("id", yunId)
                onIntent(TempleAddAct::class.java, bundle)
            }
        }
    }

    //初始化刷新控件
    private fun initRefreshLayout() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        // Pull-to-refresh restarts from page 1 and replaces the list.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfo()
        }
        refreshLayout.setOnLoadMoreListener {
            // pageNum is advanced before the request; onRequestError in loadInfo steps it back if
            // the page fails.
            pageNum++
            loadInfo()
        }
    }

    override fun initView() {
        // The refresh layout and adapters must exist before loadInfo runs, because its callbacks
        // use mAdapter and the refresh layout without null checks.
        initRefreshLayout()
        initRecyclerView()
        loadType()
        //权限
        getLocation()
        // With no province chosen yet, getZoneListAction parses province.json, picks a province
        // from the login city and loads page 1 itself.
        if (cityId == "") {
            getZoneListAction()
        } else {
            pageNum = 1
            loadInfo()
        }
        // Users already flagged as temple admins do not see the join button.
        if (Apps.isTempleAdmin() == 1) {
            findViewById<TextView>(R.id.tv_join).visibility = View.GONE
        }
    }

    //寺院首字母列表进行搜索
    fun moveToLetterPosition(letter: String) {
        // Searches only the pages already loaded, in order, and scrolls to the first item whose
        // stored initial equals the letter; if none matches the list stays where it is.
        val size = mAdapter!!.data.size
        if (size > 0) {
            var index = 0
            do {
                val o = mAdapter!!.data[index]
                // namePy holds just the first character (see loadInfo), upper-cased here so it
                // compares against the index letter.
                val s = (o as JSONObject).getString("namePy").toUpperCase()
                if (s == letter) {
                    findViewById<RecyclerView>(R.id.recy_list)!!.scrollToPosition(index)
                    return
                }
                index++
            } while (index < size)
        }
    }

    internal fun loadInfo() {
        // Page and sequence number are captured at call time so the callbacks act on the page
        // actually requested even if pageNum changes while the request is in flight.
        val reqPage = pageNum
        val seq = ++loadSeq
        // Load-more is re-enabled on every call because the empty-result branch below turns it
        // off.
        findViewById<SmartRefreshLayout>(
            R.id.refreshLayout
        ).setEnableLoadMore(true)
        val baseParams = HttpParams()
        baseParams.put("keyword", keyword)
        baseParams.put("pageNum", pageNum)
        if (cityId != "") {
            baseParams.put("provinceId", cityId)
        }
        // Page size 20 is the same threshold used below to decide whether more pages exist.
        baseParams.put("pageSize", 20)
        if (factionType != -1) {
            baseParams.put("factionType", factionType)
        }
        if (religionType != -1) {
            baseParams.put("religionType", religionType)
        }
        onGetRequestAction(HttpUrls.YUN_LIST_URL, baseParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Replies to superseded requests are ignored entirely.
                if (seq != loadSeq) return
                if (resObj!!.optInt("code") == 200) {
                    findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    ).resetNoMoreData()
                    findViewById<SmartRefreshLayout>(
                        R.id.refreshLayout
                    ).finishRefresh()
                    val resData = JSONObject(resObj.getString("data"))
                    val mList = resData.getJSONArray("records")
                    // Fewer than 20 records marks the last page. Example: 13 records switches the
                    // footer to no-more-data; exactly 20 leaves load-more on, so the next page may
                    // come back empty.
                    if (mList.length() < 20) {
                        findViewById<SmartRefreshLayout>(
                            R.id.refreshLayout
                        ).finishLoadMoreWithNoMoreData()
                    } else {
                        findViewById<SmartRefreshLayout>(
                            R.id.refreshLayout
                        ).finishLoadMore()
                    }

                    val list = ArrayList<JSONObject>()
                    val len = mList.length()
                    if (len > 0) {
                        var i = 0
                        do {
                            val item = JSONObject()
                            // The server record's own id is kept as yunId and templeId becomes id;
                            // the click handlers treat id 0 as a record that opens YunDetailAct by
                            // yunId instead of the temple detail page.
                            item.put("yunId", mList.getJSONObject(i).getInt("id"))
                            item.put("id", mList.getJSONObject(i).getInt("templeId"))
                            item.put("logoImg", mList.getJSONObject(i).getString("logoImg"))
                            item.put("name", mList.getJSONObject(i).getString("name"))
                            // optString yields "" for a missing field, so a record with province
                            // "Foo" and no city shows as "Foo-".
                            item.put(
                                "address",
                                mList.optJSONObject(i).optString("province") + "-" + mList.optJSONObject(
                                    i
                                ).optString("city")
                            )
                            val nameP = mList.getJSONObject(i).getString("namePy")
                            // Keeps only the first character, e.g. "abc" becomes "a", which is all
                            // moveToLetterPosition compares against.
                            val initial = nameP.substring(0, 1)
                            item.put("namePy", initial)
                            list.add(item)
                            i++
                        } while (i < len)
                    }

                    // The first page replaces the adapter data; later pages are appended.
                    if (reqPage == 1) {
                        mAdapter!!.setData(list)
                        // An empty first page swaps the list and index for the empty-state text
                        // and the recommendation grid, disables load-more and fetches the
                        // recommendations.
                        if (list.size == 0) {
                            findViewById<LinearLayout>(
                                R.id.ll_temple
                            ).visibility = View.GONE
                            findViewById<LinearLayout>(
                                R.id.base_empty_layout
                            ).visibility = View.VISIBLE
                            findViewById<NestedScrollView>(
                                R.id.ll_recommend
                            ).visibility = View.VISIBLE
                            findViewById<FastIndexView>(
                                R.id.fastIndexView
                            ).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_no_data).text = "无可查询寺院，以下为官方推荐~"
                            findViewById<SmartRefreshLayout>(
                                R.id.refreshLayout
                            ).setEnableLoadMore(false)
                            loadRecommend()
                        } else {
                            // A non-empty first page restores the list and index view and hides
                            // the empty state and recommendations.
                            findViewById<LinearLayout>(
                                R.id.ll_temple
                            ).visibility = View.VISIBLE
                            findViewById<LinearLayout>(
                                R.id.base_empty_layout
                            ).visibility = View.GONE
                            findViewById<NestedScrollView>(
                                R.id.ll_recommend
                            ).visibility = View.GONE
                            findViewById<FastIndexView>(
                                R.id.fastIndexView
                            ).visibility = View.VISIBLE
                        }
                    } else {
                        mAdapter!!.addMoreData(list)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                if (seq != loadSeq) return
                // Both indicators are closed as failed since the request could have been a refresh
                // or a load-more.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                // Steps the page back so the next load-more retries it. Example: loading page 3
                // fails, pageNum returns to 2, and the next load-more asks for 3 again.
                if (reqPage > 1) {
                    pageNum = reqPage - 1
                }
            }

            override fun onRequestFinish() {

            }
        })
    }

    //官方推荐
    private fun loadRecommend() {
        // Fetches the recommendations without parameters, maps templeName to title and content to
        // des, and replaces the grid data; errors leave the grid as it was.
        val params = HttpParams()
        onGetRequestAction(HttpUrls.YUN_RECOMMEND_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val temArr = JSONArray(resObj.getString("data"))
                    val data = ArrayList<JSONObject>()
                    val len = temArr.length()
                    if (len > 0) {
                        var k = 0
                        do {
                            val item = JSONObject()
                            item.put("id", temArr.getJSONObject(k).getInt("id"))//id
                            item.put("logoImg", temArr.getJSONObject(k).getString("logoImg"))
                            item.put("title", temArr.getJSONObject(k).getString("templeName"))
                            item.put("des", temArr.getJSONObject(k).getString("content"))
                            data.add(item)
                            k++
                        } while (k < len)
                    }
                    mAdapterTui!!.setData(data)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    //寺院列表
    fun initRecyclerView() {
        //list
        linearLayout = LinearLayoutManager(contexts)
        // Builds the main list and the two-column recommendation grid and routes their child
        // clicks to the detail or join screens.
        findViewById<RecyclerView>(R.id.recy_list)!!.layoutManager = linearLayout
        mAdapter = TempleAdapter(findViewById<RecyclerView>(R.id.recy_list))
        findViewById<RecyclerView>(R.id.recy_list)!!.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val json = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                // For records with id 0, admins open YunDetailAct by yunId and others go through
                // templeJoin with that yunId; records with a temple id open TempleDetailAct with
                // type 1.
                R.id.tv_info -> {
                    //加入管理
                    if (json.getInt("id") == 0) {
                        if (Apps.isTempleAdmin() == 1) {
                            val bundle = Bundle()
                            bundle.putInt("id", json.getInt("yunId"))
                            onIntent(YunDetailAct::class.java, bundle)
                        } else {
                            templeJoin(json.getInt("yunId"))
                        }
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("id", json.getInt("id"))
                        bundle.putInt("type", 1)
                        onIntent(TempleDetailAct::class.java, bundle)
                    }
                }
                // Same routing as tv_info, except id 0 always opens YunDetailAct without the admin
                // check.
                R.id.iv_delete -> {
                    if (json.getInt("id") == 0) {
                        val bundle = Bundle()
                        bundle.putInt("id", json.getInt("yunId"))
                        onIntent(YunDetailAct::class.java, bundle)
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("id", json.getInt("id"))
                        bundle.putInt("type", 1)
                        onIntent(TempleDetailAct::class.java, bundle)
                    }
                }
            }
        }
        //recommend
        findViewById<RecyclerView>(R.id.recycler_recommend)!!.layoutManager =
            GridLayoutManager(contexts, 2)
        mAdapterTui = TempleHotAdapter(findViewById<RecyclerView>(R.id.recycler_recommend))
        findViewById<RecyclerView>(R.id.recycler_recommend)!!.adapter = mAdapterTui
        findViewById<RecyclerView>(R.id.recycler_recommend)!!.itemAnimator = DefaultItemAnimator()
        mAdapterTui!!.setOnItemChildClickListener { adapter, view, position ->
            val json = mAdapterTui!!.data[position] as JSONObject
            when (view.id) {
                R.id.linear_all -> {
                    val bundle = Bundle()
                    bundle.putInt("id", json.getInt("id"))
                    bundle.putInt("type", 1)
                    onIntent(TempleDetailAct::class.java, bundle)
                }
            }
        }
    }

    private fun initStatusPop() {
        // Arrow switches to the up icon while the popup is open and back on dismiss.
        findViewById<ImageView>(R.id.iv_area).setImageResource(R.drawable.temple_top_black)
        // The listener is attached only once, when the popup is first created.
        if (mStatusPopup == null) {
            mStatusPopup = CityPopupWindow1(this)
            mStatusPopup!!.setSelectItemListener(object : CityPopupWindow1.IItemClickListener {
                override fun onDismissListener() {
                    isAgain = false
                    findViewById<ImageView>(R.id.iv_area).setImageResource(R.drawable.temple_bottom_black)
                }
                override fun onConfirmAction(dataObj: JSONObject) {
                    // The "-2" entry asks for the current location instead of a fixed province;
                    // isAgain lets the location code apply the result to cityId and reload.
                    if (dataObj.getString("cityId") == "-2") {
                        isAgain = true
                        getLocation()
                    } else {
                        cityId = dataObj.getString("cityId")
                        // The "不限" choice shows the generic "地域" header text; any other choice
                        // shows the chosen name and uses its cityId as-is.
                        if (dataObj.getString("cityName") == "不限") {
                            findViewById<TextView>(R.id.tv_area).text = "地域"
                        } else {
                            findViewById<TextView>(R.id.tv_area).text = dataObj.getString("cityName")
                        }
                        pageNum = 1
                        loadInfo()
                    }

                }
            })
        }
        mStatusPopup?.show(ll_area, ll_all)
        mStatusPopup!!.setNowCity(CityName)
    }

    private fun loadType() {
        // One request fetches both dictionaries; each success rebuilds both lists from scratch,
        // mapping value to id and label to name.
        val baseParams = HttpParams()
        baseParams.put("dictTypes", "religion_type,faction_type")
        onGetRequestAction(HttpUrls.CHAXUN_URL, baseParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val resData = JSONObject(resObj.getString("data"))
                    // Note the order: mList is the faction dictionary and mList2 the religion one.
                    val mList = resData.getJSONArray("faction_type")
                    val mList2 = resData.getJSONArray("religion_type")
                    religionList = ArrayList()
                    val fItem = JSONObject()
                    fItem.put("id", -1)
                    fItem.put("name", "不限")
                    religionList.add(fItem)
                    val len = mList2.length()
                    if (len > 0) {
                        var i = 0
                        do {
                            val item = JSONObject()
                            item.put("id", mList2.getJSONObject(i).getInt("value"))
                            item.put("name", mList2.getJSONObject(i).getString("label"))
                            religionList.add(item)
                            i++
                        } while (i < len)
                    }

                    factionList = ArrayList()
                    // The same "不限" object is placed first in both lists.
                    factionList.add(fItem)
                    val len2 = mList.length()
                    if (len2 > 0) {
                        var i = 0
                        do {
                            val item = JSONObject()
                            item.put("id", mList.getJSONObject(i).getInt("value"))
                            item.put("name", mList.getJSONObject(i).getString("label"))
                            factionList.add(item)
                            i++
                        } while (i < len2)
                    }

                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    //筛选
    private fun initListPop(type: Int) {
        // Type 1 works on the religion filter, any other value on the faction filter; a new popup
        // is created on every call.
        if (type == 1) {
            findViewById<ImageView>(R.id.iv_jiao).setImageResource(R.drawable.temple_top_black)
        } else {
            findViewById<ImageView>(R.id.iv_xibie).setImageResource(R.drawable.temple_top_black)
        }
        mListPopup = ListPopupWindow1(this)
        mListPopup!!.setSelectItemListener(object : ListPopupWindow1.IItemClickListener {
            // Picking an entry stores its id as the filter and reloads page 1; picking "不限" (id
            // -1) drops the parameter from the request.
            override fun onConfirmAction(dataObj: JSONObject) {
                if (type == 1) {
                    religionType = dataObj.getInt("id")
                } else {
                    factionType = dataObj.getInt("id")
                }
                pageNum = 1
                loadInfo()
            }

            override fun onDismissListener() {
                if (type == 1) {
                    findViewById<ImageView>(R.id.iv_jiao).setImageResource(R.drawable.temple_bottom_black)
                } else {
                    findViewById<ImageView>(R.id.iv_xibie).setImageResource(R.drawable.temple_bottom_black)
                }
            }
        })
        mListPopup?.show(ll_jiao, ll_all)
        if (type == 1) {
            // The current selection is passed so the popup can reflect what is already chosen.
            mListPopup!!.setList(religionList, religionType)
        } else {
            mListPopup!!.setList(factionList, factionType)
        }
    }

    //定位权限
    private fun getLocation() {
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // From API 23 both fine and coarse location must be granted at runtime; below that they
        // are granted at install and the fix is read directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this,
                    "android.permission.ACCESS_COARSE_LOCATION"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                getLocation1()
            } else {
                // When not granted, an explanation dialog is shown alongside the system prompt;
                // onRequestPermissionsResult dismisses it.
                authtipsDialog =
                    AuthTipsDialog(this@TempleAct, object : AuthTipsDialog.OnClick {
                        override fun click(view: View?) {}
                    })
                authtipsDialog!!.show()
                authtipsDialog!!.setTips("当您使用APP时，会在法事详情、个人法事预约时访问设备的位置信息，用于判断您是否在该寺院的范围内。不授权上述权限，不影响APP其他功能使用。")
                ActivityCompat.requestPermissions(
                    this@TempleAct,
                    arrayOf<String>(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"
                    ),
                    LOCATION_CODE
                )
            }
        } else {
            getLocation1()
        }
    }

    private fun getLocation1() {
        // Only enabled providers are considered; GPS is preferred over network, and with neither
        // enabled no location is obtained and nothing changes.
        val providers = locationManager!!.getProviders(true)
        if (providers.contains("gps")) {
            locationProvider = "gps"//卫星定位 网络定位
        } else {
            if (!providers.contains("network")) {
                return
            }
            locationProvider = "network"
        }
        // A cached fix is geocoded immediately; otherwise updates are requested every 3000 ms or 1
        // m to locationListener.
        val lastKnownLocation = locationManager!!.getLastKnownLocation(locationProvider)
        if (lastKnownLocation != null) {
            getAddress(lastKnownLocation)
        } else {
            locationManager!!.requestLocationUpdates(
                locationProvider,
                3000L,
                1f,
                locationListener
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //这里为LOCATION的授权回调
        if (requestCode == LOCATION_CODE) {
            //2.判断授权是否通过
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    //通过LocationManager调用getLastKnownLocation方法，传入一个位置提供器LocationProvider，GPS或者network，用来获取上一次保存的定位信息
                    //LocationProvider分别系统用GPS和网络来获取定位信息，getProviders(true)能获得所有可用的定位提供器
                    val providers = locationManager!!.getProviders(true)
                    //判断哪个可以用，返回一个可用的定位提供器
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        locationProvider = LocationManager.NETWORK_PROVIDER
                    } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                        locationProvider = LocationManager.GPS_PROVIDER
                    }
                    val location = locationManager!!.getLastKnownLocation(locationProvider)
                    if (location != null) {
                        val geocoder =
                            Geocoder(this, Locale.getDefault())//用于经纬度和地址之间转换的类
                        val address =
                            geocoder.getFromLocation(location.latitude, location.longitude, 1)
                        Apps.longitude = location.longitude
                        Apps.latitude = location.latitude
                        val addressone = address?.get(address.size - 1)
                        // adminArea is the province-level name, which is what provinceItems is
                        // matched against.
                        CityName = addressone!!.adminArea
                        findViewById<TextView>(R.id.tv_area).text=CityName
                        if (isAgain) {
                            // Matches by substring in either direction and does not stop at the
                            // first hit, so the last matching province wins; with no match cityId
                            // keeps its previous value.
                            for (i in provinceItems.indices) {
                                if (provinceItems[i].name.contains(CityName) || CityName.contains(
                                        provinceItems[i].name
                                    )
                                ) {
                                    Log.e("eeee", "getZoneListAction: " + provinceItems[i].name)
                                    cityId = provinceItems[i].code
                                }
                            }
                            Log.e("eeee", "getZoneListAction: $cityId")

                            pageNum = 1
                            loadInfo()
                        }

                        locationManager!!.removeUpdates(locationListener)
                    } else {
                        //监听位置变化，系统会根据传入的locationListener的状态来回调方法
                        locationManager!!.requestLocationUpdates(
                            locationProvider,
                            0,
                            0f,
                            locationListener
                        )
                    }
                } catch (e: Exception) {
                    // Any failure here, including geocoder errors, is only logged and the dialog
                    // is still dismissed below.
                    e.printStackTrace()
                }
                authtipsDialog!!.dismiss()
            } else {
                Toast.makeText(this, "缺少权限", Toast.LENGTH_LONG).show()
                authtipsDialog!!.dismiss()
            }
        } else if (requestCode == 200) {
            authtipsDialog!!.dismiss()
        }
    }

    /**
     * 获取地址信息，城市、街道等信息
     */
    private fun getAddress(location: Location?): List<Address>? {
        // Geocodes the fix, stores the coordinates in Apps, shows the province name and, when
        // isAgain is set, re-resolves cityId and reloads page 1; returns the geocoder results or
        // null on no location or error.
        var result: List<Address>? = null
        try {
            if (location != null) {
                val geocoder =
                    Geocoder(this, Locale.getDefault())
                result = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                Apps.longitude = location.longitude
                Apps.latitude = location.latitude
                val addressone = result?.get(result.size - 1)
                CityName = addressone!!.adminArea
                findViewById<TextView>(R.id.tv_area).text=CityName
                if (isAgain) {
                    for (i in provinceItems.indices) {
                        if (provinceItems[i].name.contains(CityName) || CityName.contains(
                                provinceItems[i].name
                            )
                        ) {
                            cityId = provinceItems[i].code
                        }
                    }
                    Log.e("eeee", "getZoneListAction: $cityId")
                    pageNum = 1
                    loadInfo()
                }
                // Stops updates once a location has been handled.
                locationManager!!.removeUpdates(locationListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    //城市编码
    private fun getZoneListAction() {
        // Reads province.json from assets, keeps only each province's name and code, picks cityId
        // from the user's login city and loads page 1.
        val baos = ByteArrayOutputStream()
        try {
            val `is`: InputStream = contexts.assets.open("province.json")
            val bis = BufferedInputStream(`is`)
            val buffer = ByteArray(1024)
            var len = 0
            // read returns -1 at end of stream and the byte count otherwise. Example: a 2500-byte
            // file is copied as 1024, 1024 and 452 bytes.
            while (bis.read(buffer).also { len = it } != -1) {
                baos.write(buffer, 0, len)
            }
            bis.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        try {
            baos.close()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        // The bytes are decoded with the platform default charset, UTF-8 on Android, before Gson
        // parses them as a province list.
        val provinceItemList: MutableList<PCACodePO> = Gson().fromJson(
            baos.toString(),
            object : TypeToken<MutableList<PCACodePO>>() {}.type
        )
        for (provinceItem in provinceItemList) {
            for (cityItem: CCodePO in provinceItem.city) {
            }
            provinceItems.add(AddressInfoPO(provinceItem.name, provinceItem.code))
        }
        for (i in provinceItems.indices) {
            // Same either-direction substring match as the location code; the last matching
            // province sets cityId.
            if (provinceItems[i].name.contains(Apps.userInfo.getString("loginCity")) || Apps.userInfo.getString(
                    "loginCity"
                ).contains(provinceItems[i].name)
            ) {
                Log.e("eeee", "getZoneListAction: " + provinceItems[i].name)
                cityId = provinceItems[i].code
            }
        }
        Log.e("eeee", "getZoneListAction: $cityId")

        pageNum = 1
        loadInfo()
    }

    override fun onDestroy() {
        // Stops location updates so the listener is not kept registered after the activity goes
        // away.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

}
