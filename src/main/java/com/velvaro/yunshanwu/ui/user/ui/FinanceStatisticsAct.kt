/*
 * Shows a finance statistics screen with two tabs: orders (searchType 1) and payments (searchType
 * 2). Each tab has its own page counter, date range and filter fields. The shared searchType
 * decides which of those loadDataAction sends and which RecyclerView the response fills. initView
 * builds the refresh layout and both adapters before refreshView(0) selects the order tab, and it
 * also fetches the overview totals. initData fetches the department tree, which loadInfoAction
 * flattens into three index-aligned lists for the cascading department picker. Failed list loads
 * roll back the page counter that was requested, so the next load-more asks for the same page
 * again.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.bean.AddressInfoPO1
import com.velvaro.yunshanwu.bean.PCACodePO1
import com.velvaro.yunshanwu.bean.TypeBean
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.FinanceAdapter
import com.velvaro.yunshanwu.ui.user.adapter.StatisOrderAdapter
import com.velvaro.yunshanwu.utils.dialog.ListDialog
import com.velvaro.yunshanwu.utils.dialog.ScreenDialog

import org.json.JSONArray
import org.json.JSONObject

/**
 * The layout, the view, listener and data hooks, and the request, toast and navigation helpers
 * used below all come from ProAct.
 */
class FinanceStatisticsAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_finance_statistics
    }
    override fun initView() {
        initRefreshLayout()
        // The adapters must exist before refreshView runs, because refreshView reads
        // mAdapter!!.data to decide whether to load.
        initRecyclerView()
        refreshView(0)
        loadKanbanInfoAction()
        // The payment-side summary row is forced visible here regardless of which tab refreshView
        // has just selected.
        findViewById<LinearLayoutCompat>(R.id.ll_data_tong).visibility = View.VISIBLE
    }

    /**
     * The !! throws if the activity was started with no extras at all; a missing key alone makes
     * Bundle.getInt return 0.
     */
    fun getisGai(): Int {
        return intent.extras!!.getInt("isGai")
    }
    fun getisTong(): Int {
        return intent.extras!!.getInt("isTong")
    }
    override fun initListener() {
        // 订单和回款切换
        findViewById<TextView>(R.id.tv_order).setOnClickListener {
            refreshView(0)
        }
        findViewById<TextView>(R.id.tv_data).setOnClickListener {
            refreshView(1)
        }
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // 回款-筛选法事
        findViewById<RelativeLayout>(R.id.rl_data_fashi).setOnClickListener {
            // Picking an entry restarts the payment list at page 1; the leading "全部" entry carries
            // id -1, which loadDataAction treats as no ritualId filter.
            val dialog = ListDialog(getContexts(), object : ListDialog.OnClick {
                override fun click(position: Int, type: TypeBean) {
                    findViewById<TextView>(R.id.tv_data_fashi).text = type.title
                    pageNumData = 1
                    ritualId = type.id
                    loadDataAction()
                }
            })
            dialog.show()
            dialog.setTipsTitle("法事")
            dialog.setCurrentPosition(0)
            // list1 is filled by loadFashiAction, so until that request succeeds the dialog has no
            // entries to show.
            dialog.setDataList(list1)
        }
        // 按时间搜索
        findViewById<LinearLayout>(R.id.ll_data_screen).setOnClickListener {
            // The dialog is created once and then reused, so the range chosen earlier stays in it;
            // setMonth runs only on that first creation.
            if (screenDialog1 == null) {
                screenDialog1 = ScreenDialog(getContexts(), object : ScreenDialog.OnClick {
                    override fun click(view: View?, data: JSONObject) {
                        // Only the tv_next button applies the range; any other view reported by
                        // the dialog leaves the filters unchanged.
                        if (view!!.id == R.id.tv_next) {
                            endDtData = data.getString("endDate")
                            beginDtData = data.getString("startDate")
                            // A dtType of 0 coming back from the dialog makes loadDataAction leave
                            // dtType out, so the explicit begin and end dates decide the range.
                            dtTypeData = data.getInt("dtType")
                            pageNumData = 1
                            loadDataAction()
                        }
                    }
                })
                screenDialog1!!.show()
                screenDialog1!!.setMonth()

            } else {
                screenDialog1!!.show()

            }
        }
        // 订单-按时间搜索
        findViewById<LinearLayout>(R.id.ll_order_screen).setOnClickListener {
            // This is the order-tab counterpart of screenDialog1; it is kept separately so each
            // tab remembers its own range.
            if (screenDialog2 == null) {
                screenDialog2 = ScreenDialog(getContexts(), object : ScreenDialog.OnClick {
                    override fun click(view: View?, data: JSONObject) {
                        if (view!!.id == R.id.tv_next) {
                            endDt = data.getString("endDate")
                            beginDt = data.getString("startDate")

                            dtType = data.getInt("dtType")
                            pageNum = 1
                            // loadDataAction reads the current searchType, so the request follows
                            // whichever tab is showing when Next is tapped.
                            loadDataAction()
                        }
                    }
                })
                screenDialog2!!.show()
                screenDialog2!!.setMonth()

            } else {
                screenDialog2!!.show()

            }
        }
        //选择-部门
        findViewById<RelativeLayout>(R.id.rl_order_choose).setOnClickListener{
            // The picker is built lazily on the first tap from the lists that loadInfoAction
            // filled; if that request has not filled them yet, only a toast appears.
            if (pvCityPickerView == null) {
                if (provinceItems.size == 0) {
                    showToast("部门为空")
                } else {
                    showOptionsDialog(provinceItems, cityItems, areaItems)
                }
            } else {
                // Later taps reopen the same picker, so its wheels keep their last positions.
                pvCityPickerView!!.show()
            }
        }
        findViewById<ImageView>(R.id.iv_top).setOnClickListener{
            findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        }
        findViewById<ImageView>(R.id.iv_top1).setOnClickListener{
            findViewById<RecyclerView>(R.id.recyclerViewData).smoothScrollToPosition(0)
        }
        // 分享
        findViewById<LinearLayout>(R.id.ll_download).setOnClickListener {
            // Sharing requires at least one loaded order row.
            if (mAdapter!!.data.size == 0) {
                showToast("没有可分享数据")
                return@setOnClickListener
            }
            // The order filters are passed as one JSON string under the key "json"; searchType is
            // whatever tab is current when the button is tapped.
            val bundle = Bundle()
            val json = JSONObject()
            json.put("beginDt", beginDt)
            json.put("dtType", dtType)
            json.put("endDt", endDt)
            json.put("searchType", searchType)
            json.put("deptIds", deptIds)
            json.put("pageNum", pageNum)
            bundle.putString("json", json.toString())
            onIntent(FinanceShareAct::class.java,bundle)
        }

    }

    override fun initData() {
        loadInfoAction()
    }

    private fun initRefreshLayout() {
        // Load-more is enabled only on the order tab, because only the order request sends pageNum
        // and pageSize.
        if (searchType==1){
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        }
        // Re-running this from refreshView installs the listeners again on the same layout.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true);
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // 刷新
            if (searchType == 1) {
                pageNum= 1
            } else {
                pageNumData= 1
            }
            loadKanbanInfoAction()
            loadDataAction()

        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // 加载更多
            if (searchType == 1) {
                // If this page fails, onDataFailed lowers the counter again so the page is not
                // skipped.
                pageNum  += 1
            } else {
                pageNumData  += 1
            }
            loadDataAction()

        }
    }


    // 切换tab
    fun refreshView(tabType: Int) {
        // Both tab headers are first reset to normal weight, 14sp and the 40px top margin, then
        // the chosen one gets bold, 16sp and the smaller 28px margin so it sits higher.
        findViewById<TextView>(R.id.tv_order).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_data).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_order).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_14))
        findViewById<TextView>(R.id.tv_data).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_14))
        var params = (findViewById<TextView>(R.id.tv_order).layoutParams as LinearLayout.LayoutParams)
        params.topMargin = resources.getDimension(R.dimen.qb_px_40).toInt()
        var params1 = (findViewById<TextView>(R.id.tv_data).layoutParams as LinearLayout.LayoutParams)
        params1.topMargin = resources.getDimension(R.dimen.qb_px_40).toInt()
        // Both panels, both filter bars and both back-to-top buttons start hidden; a tabType other
        // than 0 or 1 leaves them hidden and searchType unchanged.
        findViewById<RelativeLayout>(R.id.ll_order).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ll_data).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_data_top).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_order_top).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_top1).visibility = View.GONE
        when (tabType) {
            0 -> {
                findViewById<TextView>(R.id.tv_order).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_order).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_16))
                params.topMargin =
                    resources.getDimension(R.dimen.qb_px_28).toInt()
                findViewById<LinearLayout>(R.id.ll_top).setBackgroundResource(R.drawable.statistics_left)
                findViewById<RelativeLayout>(R.id.ll_order).visibility =
                    View.VISIBLE
                // searchType is set before any loadDataAction call below, so the request carries
                // this tab's parameters.
                searchType = 1
                // A tab that already has rows keeps them and its filters; only an empty order list
                // is reloaded, with the department filter and its label cleared, but the date
                // range is kept.
                if (mAdapter!!.data.size > 0) {
                    findViewById<ImageView>(R.id.iv_top).visibility = View.VISIBLE
                } else {
                    pageNum = 1
                    deptIds=""
                    findViewById<TextView>(R.id.tv_order_choose).text = "选择"
                    loadDataAction()
                }
                findViewById<LinearLayout>(R.id.ll_order_top).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_data).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_data).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp_16))
                params1.topMargin =
                    resources.getDimension(R.dimen.qb_px_28).toInt()
                findViewById<LinearLayout>(R.id.ll_top).setBackgroundResource(R.drawable.statistics_right)
                findViewById<RelativeLayout>(R.id.ll_data).visibility =
                    View.VISIBLE
                searchType = 2
                // An empty payment list resets the ritual filter to -1 and also refetches the
                // ritual options that feed the filter dialog.
                if (mAdapterData!!.data.size == 0) {
                    ritualId = -1
                    pageNumData = 1
                    findViewById<TextView>(R.id.tv_data_fashi).text = "选择"
                    loadFashiAction()
                    loadDataAction()
                } else {
                    findViewById<ImageView>(R.id.iv_top1).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(R.id.ll_data_top).visibility = View.VISIBLE
            }
        }
        // The margins were changed on the existing params objects; assigning them back makes the
        // views lay out again with the new values.
        findViewById<TextView>(R.id.tv_order).layoutParams = params
        findViewById<TextView>(R.id.tv_data).layoutParams = params1
        // This re-applies the load-more switch for the tab that was just selected.
        initRefreshLayout()
    }

    /**
     * The three lists are parallel: cityItems[i] holds the children of provinceItems[i], and
     * areaItems[i][j] holds the children of cityItems[i][j], which is how the picker indexes them.
     */
    var pvCityPickerView: OptionsPickerView<AddressInfoPO1>? = null
    var provinceItems: MutableList<AddressInfoPO1> = mutableListOf()
    var cityItems: MutableList<MutableList<AddressInfoPO1>> = mutableListOf()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO1>>> = mutableListOf()
    // 加载部门信息
    private fun loadInfoAction() {
        val params = HttpParams()
        // The response is reshaped into a three-level value/label/children JSON, and a "全部" entry
        // with an empty value is put in front of any level that has children. For example, root A
        // with children B and C, where B has D and E, becomes A → [全部, B, C], with B → [全部, D, E]
        // and C → [].
        onGetRequestAction(HttpUrls.WORK_TREE_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess( msg: String?,resObj: JSONObject?) {
                    // Nothing is added to the lists unless the response code is 200.
                    if (resObj!!.optInt("code") == 200) {
                        val array = resObj.optJSONArray("data")
                        val list = JSONArray()
                        for (i in 0 until array.length()) {
                            val obj = JSONObject()
                            obj.put("value", array.getJSONObject(i).getInt("value"))
                            obj.put("label", array.getJSONObject(i).getString("label"))
                            val list1 = JSONArray()
                            if (array.optJSONObject(i).has("children")) {
                                val children = array.optJSONObject(i).getJSONArray("children")
                                // The second-level "全部" gets an empty children array, so index 0
                                // of the third level is empty and the indices stay aligned with
                                // the second level.
                                val objA = JSONObject()
                                objA.put("value", "")
                                objA.put("label", "全部")
                                objA.put("children", JSONArray())
                                list1.put(objA)
                                for (j in 0 until children.length()) {
                                    val obj1 = JSONObject()
                                    obj1.put("value", children.getJSONObject(j).getInt("value"))
                                    obj1.put("label", children.getJSONObject(j).getString("label"))
                                    val list2 = JSONArray()
                                    // A second-level node with no children gets an empty list with
                                    // no "全部", and the picker then shows no third wheel entries
                                    // for it.
                                    if (children.getJSONObject(j).has("children"))  {
                                        val objB = JSONObject()
                                        objB.put("value", "")
                                        objB.put("label", "全部")
                                        list2.put(objB)
                                        val children1 = children.optJSONObject(j).getJSONArray("children")
                                        for (k in 0 until children1.length()) {
                                            val obj2 = JSONObject()
                                            obj2.put("value", children1.getJSONObject(k).getInt("value"))
                                            obj2.put("label", children1.getJSONObject(k).getString("label"))
                                            list2.put(obj2)
                                        }
                                    }
                                    obj1.put("children", list2)
                                    list1.put(obj1)
                                }
                                obj.put("children", list1)
                            }else{
                                // A root without children still gets an empty children array, so
                                // cityItems[i] exists and is simply empty.
                                obj.put("children", list1)
                            }

                            list.put(obj)
                        }

                        // Gson maps the rebuilt JSON onto PCACodePO1 objects, and the loop below
                        // flattens them.
                        val pcaLists1: MutableList<PCACodePO1> =
                            Gson().fromJson(list.toString(), object : TypeToken<List<PCACodePO1>>() {}.type)

                        // Each root adds one entry to all three lists in the same iteration, which
                        // keeps their indices aligned. The second-level nodes are copied as
                        // label/value pairs, and their children go into the matching slot of b.
                        pcaLists1.forEach { x ->
                            val a: ArrayList<AddressInfoPO1> = arrayListOf()
                            val b: ArrayList<MutableList<AddressInfoPO1>> = arrayListOf()
                            x.children.forEach { y ->
                                a.add(AddressInfoPO1(y.label, y.value))
                                val c: ArrayList<AddressInfoPO1> = arrayListOf()
                                y.children.forEach { z ->
                                    c.add(z)
                                }
                                b.add(c)
                            }
                            provinceItems.add(AddressInfoPO1(x.label, x.value))
                            cityItems.add(a)
                            areaItems.add(b)
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {
                }
            })
    }
    var mAdapter: StatisOrderAdapter?=null
    var mAdapterData: FinanceAdapter?=null
   fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContexts())
        // Order rows are the JSONObjects built in loadDataAction, so the click handler casts them
        // back and reads the "id" put there.
        mAdapter = StatisOrderAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                // 详情
                R.id.ll_talk -> {
                    val bundle = Bundle()
                    bundle.putInt("id", item.getInt("id"))
                    onIntent(OrderDetailAct::class.java, bundle)
                }
            }
        }
       findViewById<RecyclerView>(R.id.recyclerViewData).layoutManager = LinearLayoutManager(getContexts())
       // The payment list gets no click handling.
       mAdapterData = FinanceAdapter(findViewById(R.id.recyclerViewData))
       findViewById<RecyclerView>(R.id.recyclerViewData).adapter = mAdapterData
       findViewById<RecyclerView>(R.id.recyclerViewData).itemAnimator = DefaultItemAnimator()
    }

    // 统计信息
    private fun loadKanbanInfoAction() {
        val params = HttpParams()
        // The request sends no parameters; it fills the four totals at the top, each prefixed with
        // the yuan sign.
        onGetRequestAction(HttpUrls.WORK_FINANCE_OVERVIEW_URL, params, object :IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val obj = resObj.optJSONObject("data")
                    findViewById<TextView>(R.id.tv_price1).text = "￥" + obj.getString("yaerOrderAmount")
                    findViewById<TextView>(R.id.tv_price2).text = "￥" + obj.getString("monthOrderAmount")
                    findViewById<TextView>(R.id.tv_price3).text = "￥" + obj.getString("yearCashAmount")
                    findViewById<TextView>(R.id.tv_price4).text = "￥" + obj.getString("accountBalance")
                    // The totals panel appears only after a code-200 response, so it stays hidden
                    // if the request fails.
                    findViewById<LinearLayout>(R.id.ll_kanban).visibility = View.VISIBLE
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })

    }
    // 回款
     var dtTypeData = 3
     var endDtData = ""
     var beginDtData = ""
    // 缴费事项，-1 为全部
    var ritualId = -1
    /**
     * searchType selects which tab's filters loadDataAction sends and which list it fills; pageNum
     * belongs to orders and pageNumData to payments.
     */
    var searchType = 1
    var pageNum = 1
    var pageNumData = 1

    // 订单
    var dtType = 3
    var endDt = ""
    var beginDt = ""

    // 某个时段的查看的数据
    private var screenDialog1: ScreenDialog? = null
    private var screenDialog2: ScreenDialog? = null


    /**
     * Ritual options for the payment filter; loadFashiAction puts "全部" with id -1 first.
     */
    var list1 = arrayListOf<TypeBean>()

    // 加载订单/回款数据
    fun loadDataAction() {
        // Only set filters are added to the request. For example, on the order tab at page 2 with
        // no department and the default dtType 3, the request sends searchType=1, pageNum=2,
        // pageSize=20 and dtType=3.
        val params = HttpParams()
        // 回款
        if (searchType == 2) {
            if (ritualId != -1) {
                params.put("ritualId", ritualId)
            }
            if (beginDtData != "") {
                params.put("beginDt", beginDtData)
            }
            if (dtTypeData != 0) {
                params.put("dtType", dtTypeData)//0时传空值用于按时间搜索
            }
            if (endDtData != "") {
                params.put("endDt", endDtData)
            }
        }
        params.put("searchType", searchType) // 1订单 2回款
        //订单
        if (searchType == 1) {
            if (deptIds != "") {
                params.put("deptId", deptIds)
            }
            params.put("pageNum", pageNum)
            params.put("pageSize", 20)
            if (beginDt != "") {
                params.put("beginDt", beginDt)
            }
            if (dtType != 0) {
                params.put("dtType", dtType)//0时传空值用于按时间搜索
            }
            if (endDt != "") {
                params.put("endDt", endDt)
            }
        }
        // Tab and page are captured before the asynchronous call, so a later tab switch or counter
        // change cannot redirect the result or the rollback.
        val reqType = searchType
        val reqPage = if (searchType == 1) pageNum else pageNumData
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.WORK_FINANCE_URL,
            params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        loaded = true
                        val obj = resObj.optJSONObject("data")

                        // The branch depends on searchType when the request was sent, so a tab
                        // switch in between still routes the result to its own list.
                        if (reqType == 2) {
                            // The same layout handles both gestures, so both spinners are stopped
                            // whichever one started the load.
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            // Payment rows are reshaped into name, num and price entries.
                            val array = obj.optJSONArray("orderTributeTopList")

                            val list = arrayListOf<JSONObject>()
                            for (j in 0 until array.length()) {
                                val obj1 = JSONObject()
                                obj1.put("name", array.getJSONObject(j).getString("tributeName"))
                                obj1.put("num", array.getJSONObject(j).getString("qtya"))
                                obj1.put("price", array.getJSONObject(j).getString("amount"))
                                list.add(obj1)
                            }
                            // This reads the live pageNumData rather than reqPage: page 1 replaces
                            // the list and toggles the empty view, and any later page is appended.
                            if (pageNumData == 1) {
                                mAdapterData!!.data= list
                                if (list.size > 0) {
                                    findViewById<View>(R.id.ll_no_data1).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.recyclerViewData).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_no_data).text = "暂无数据"
                                    findViewById<ImageView>(R.id.iv_top1).visibility = View.VISIBLE
                                } else {
                                    findViewById<View>(R.id.ll_no_data1).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.recyclerViewData).visibility = View.GONE
                                    findViewById<ImageView>(R.id.iv_top1).visibility = View.GONE
                                }

                            } else {
                                mAdapterData!!.addMoreData(list)

                            }
                        }
                        //订单
                        if (reqType == 1) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            // Order rows come from orderPage.records and keep the id that the
                            // detail click handler reads.
                            val array = obj.getJSONObject("orderPage").optJSONArray("records")
                            val list = arrayListOf<JSONObject>()
                            for (j in 0 until array.length()) {
                                val obj1 = JSONObject()
                                obj1.put("id", array.getJSONObject(j).getInt("id"))
                                obj1.put("title", array.getJSONObject(j).getString("tributeName"))
                                obj1.put("time", array.getJSONObject(j).getString("payDt"))
                                obj1.put("price", array.getJSONObject(j).getString("amount"))
                                obj1.put("meritName", array.getJSONObject(j).getString("meritName"))
                                obj1.put("nickName", array.getJSONObject(j).getString("nickName"))
                                list.add(obj1)
                            }
                            if (pageNum == 1) {
                                // The order total is refreshed only with the first page; appended
                                // pages leave it as it is.
                                val price = obj.getString("orderStatAmount")
                                findViewById<TextView>(R.id.tv_total_price).text = price
                                mAdapter!!.data= list
                                if (list.size > 0) {
                                    findViewById<View>(R.id.ll_no_data).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_no_data).text = "暂无数据"
                                    findViewById<ImageView>(R.id.iv_top).visibility = View.VISIBLE
                                } else {
                                    findViewById<View>(R.id.ll_no_data).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.iv_top).visibility = View.GONE
                                }
                            } else {
                                // Later pages are appended to the rows already shown, and the
                                // empty-state views are left unchanged.
                                mAdapter!!.addMoreData(list)

                            }
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                    // This covers network errors and non-200 codes, both of which reach only this
                    // callback.
                    if (!loaded) {
                        onDataFailed(reqType, reqPage)
                    }
                }

            })
    }
    /**
     * Both spinners stop in every case. For pages above 1, the counter is put back only if it
     * still equals the failed page: a failed page 3 sets pageNum to 2, so the next load-more asks
     * for 3 again. A refresh that has already reset the counter to 1 is left alone, and a failed
     * page 1 changes nothing.
     */
    private fun onDataFailed(reqType: Int, reqPage: Int) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (reqPage > 1) {
            if (reqType == 1) {
                if (pageNum == reqPage) pageNum = reqPage - 1
            } else {
                if (pageNumData == reqPage) pageNumData = reqPage - 1
            }
        }
    }
    /**
     * The ritual option list is fetched here for the payment filter dialog.
     */
    private fun loadFashiAction() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.WORK_FASHI_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val array = resObj.optJSONArray("data")
                        // A fresh list replaces the old one, so repeated loads do not pile up
                        // duplicate options.
                        list1= arrayListOf()
                        var bean = TypeBean()
                        bean.title ="全部"
                        // Id -1 matches ritualId's default, so choosing "全部" removes the filter.
                        bean.id =-1
                        list1.add(bean)
                        for (i in 0 until array.length()) {
                             bean = TypeBean()
                            bean.title = array.getJSONObject(i).getString("label")
                            bean.id = array.getJSONObject(i).getInt("value")
                            list1.add(bean)
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {
                }
            })

    }
    // 订单-机构
    var deptIds = ""
    // 弹出选择器
    private fun showOptionsDialog(
        options1Items: List<AddressInfoPO1>,
        options2Items: List<List<AddressInfoPO1>>,
        options3Items: List<List<List<AddressInfoPO1>>>
    ) {
        //条件选择器初始化
        pvCityPickerView = OptionsPickerBuilder(getContexts(),
            OnOptionsSelectListener { options1, options2, options3, _ ->
                var name3 = ""
                // This resolves the deepest real selection: A/全部 gives A, A/B/全部 gives B, and
                // A/B/D gives D. The size checks keep roots or branches with no children from
                // being indexed.
                if (options1Items.size > 0) {
                    name3 = options1Items[options1].label
                    deptIds = options1Items[options1].value
                    if (options2Items[options1].size > 0) {
                        if (options2Items[options1][options2].label != "全部") {
                            name3 = options2Items[options1][options2].label
                            deptIds = options2Items[options1][options2].value
                        }

                        if (options3Items[options1][options2].size > 0
                            && options3Items[options1][options2][options3].label != "全部") {
                            name3 = options3Items[options1][options2][options3].label
                            deptIds = options3Items[options1][options2][options3].value
                        }
                    }
                }
                // A new department always restarts the order list at page 1.
                findViewById<TextView>(R.id.tv_order_choose).text = name3
                pageNum = 1
                loadDataAction()

            })
            .setLayoutRes(
                R.layout.pickerview_custom_options
            ) { v ->
                // 自定义布局中的控件初始化及事件处理
                val title: TextView = v.findViewById<View>(R.id.tvTitle) as TextView
                // The custom layout supplies its own title and buttons, so the picker's built-in
                // ones are not used.
                title.text = "部门"
                // 取消
                val ivCancel: TextView = v.findViewById<View>(R.id.tv_cancel) as TextView
                ivCancel.setOnClickListener {
                    // Cancel closes the picker without calling the select listener, so deptIds
                    // stays as it was.
                    pvCityPickerView!!.dismiss()
                }
                // 确定
                val tvFinish: TextView = v.findViewById<View>(R.id.tv_finish) as TextView
                tvFinish.setOnClickListener {
                    // returnData passes the current wheel positions to the OnOptionsSelectListener
                    // above, which updates deptIds and reloads before the picker closes.
                    pvCityPickerView!!.returnData()
                    toolbarRight!!.isEnabled = true
                    setRightText("确定", Color.parseColor("#d2ad78"))
                    pvCityPickerView!!.dismiss()
                }
            }
            .isDialog(true)
            .setOutSideCancelable(false)
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2.5f)
            .setTextXOffset(40, 40, 40)
            .isCenterLabel(false)
            .setTextColorCenter(resources.getColor(R.color.black_00))
            .setTextColorOut(resources.getColor(R.color.gray_99))
            .isAlphaGradient(true)
            .setItemVisibleCount(5)
            .setDividerColor(ContextCompat.getColor(getContexts(), R.color.transparent))
            .build<AddressInfoPO1>()
        // The picker is shown right after it is built, and its wheel data is set just after.
        showDateDialog(pvCityPickerView as BasePickerView)
        // The number of wheels comes from the lists' text form. For example, a single root with no
        // children prints "[[]]" and gets one wheel, but two such roots print "[[], []]" and get
        // two wheels.
        if (options2Items.toString() == "[[]]") {
            pvCityPickerView!!.setPicker(
                options1Items
            )
        } else {
            if (options3Items.toString() == "[[]]") {
                pvCityPickerView!!.setPicker(
                    options1Items,
                    options2Items
                )
            } else {
                pvCityPickerView!!.setPicker(
                    options1Items,
                    options2Items,
                    options3Items
                )
            }
        }
    }
    /**
     * isDialog(true) on the builder is what gives the picker the dialog used here.
     */
    private fun showDateDialog(pvCityPickerView: BasePickerView) {
        val mDialog = pvCityPickerView.dialog
        // The content container is stretched to the full width and pinned to the bottom.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        )
        params.leftMargin = 0
        params.rightMargin = 0
        pvCityPickerView.dialogContainerLayout.layoutParams = params
        val dialogWindow = mDialog.window
        if (dialogWindow != null) {
            //修改动画样式
            dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)
            //改成Bottom,底部显示
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setDimAmount(0.3f)
        }
        // The window is styled before show, so the slide animation and the 0.3 dim apply the first
        // time the picker appears.
        pvCityPickerView.show()
    }


}
