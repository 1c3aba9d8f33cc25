/*
 * Shows a paged list of ritual activities loaded from the server, filtered by keyword, province
 * and city, and sorted by creation date. Every filter change (search button, Enter key, sort
 * toggle, city choice) and every pull-to-refresh resets pageNum to 1 and calls loadListAction.
 * Load-more increments pageNum first. loadListAction sends the current field values as query
 * parameters, and on a 200 response setList turns each record into a simpler JSONObject, replacing
 * the adapter data on page 1 and appending on later pages. A failed or non-200 load on a page
 * above 1 steps pageNum back.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.main.adapter.MainListAdapter1
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.utils.popupwindow.CityPopupWindow
import org.json.JSONObject

class RitualListAct: ProAct() {

    /**
     * Created in initRecyclerView. setList and the click listener dereference it with !!, so it
     * must exist before any response is handled.
     */
    var mAdapter1: MainListAdapter1? = null

    var position = 0
    /**
     * 1-based page index sent as pageNum. It is incremented by load-more and decremented again
     * when that load fails.
     */
    var pageNum = 1
    /**
     * cityId and provinceId stay empty strings until a city is confirmed in the popup, and are
     * sent that way before then.
     */
    var cityId = ""
    var provinceId = ""
    var keyword = ""
    /**
     * Sent as the order parameter next to orderByColumn a.create_dt, and toggled between "desc"
     * and "asc" by the sort button.
     */
    var order = "desc"

    override fun getLayoutId(): Int {
        return R.layout.act_ritual_list
    }

    override fun initView() {
        setTitle("法事活动")
        initRefreshLayout()
        // The adapter is created before the first loadListAction, since setList needs mAdapter1.
        initRecyclerView()
        loadListAction()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            keyword = findViewById<EditText>(R.id.et_search).text.toString()
            pageNum = 1
            loadListAction()
        }

        // Acts only on ACTION_UP, so the down and up events of one Enter press start one load, not
        // two. Returning false lets the EditText still handle the key itself.
        findViewById<EditText>(R.id.et_search).setOnKeyListener { v, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                if(event.action == KeyEvent.ACTION_UP){
                    val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the soft keyboard using the window token of the view that currently
                    // has focus.
                    inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    keyword = findViewById<EditText>(R.id.et_search).text.toString()
                    pageNum = 1
                    loadListAction()
                }
            }

            false
        }


        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
            // From "asc" it switches to "desc" with the down icon. Any other value, including the
            // initial "desc", switches to "asc" with the up icon.
            if(order.equals("asc")){
                findViewById<ImageView>(R.id.iv_sort).setImageResource(R.drawable.sort_down)
                order = "desc"
            }
            else{
                order = "asc"
                findViewById<ImageView>(R.id.iv_sort).setImageResource(R.drawable.sort_up)
            }
            pageNum = 1
            loadListAction()
        }

        findViewById<LinearLayout>(R.id.ll_city).setOnClickListener {
            initStatusPop()
        }

    }

    private fun initRefreshLayout(){

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Refresh restarts at page 1, so setList replaces the list instead of appending.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadListAction()
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // pageNum is raised before the request so setList sees a page above 1 and appends. The
            // error paths undo the increment.
            pageNum++
            loadListAction()
        }

    }

    fun initRecyclerView(){

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        mAdapter1 = MainListAdapter1(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter1
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // A tap on itemLayout opens RitualDetailAct with that row's id under "id". position
        // indexes the adapter's current data list.
        mAdapter1!!.setOnItemChildClickListener { parent, childView, position ->
            val bean = mAdapter1!!.data[position]

            when(childView.id){
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("id",bean.getInt("id"))
                    onIntent(RitualDetailAct::class.java,bundle)
                }
            }
        }

    }

    private fun loadListAction(){

        val httpParams = HttpParams()
        httpParams.put("keyword",keyword)
        httpParams.put("order",order)
        httpParams.put("orderByColumn","a.create_dt")
        httpParams.put("cityId",cityId)
        httpParams.put("provinceId",provinceId)
        httpParams.put("pageNum",pageNum)
        httpParams.put("pageSize",10)

        onGetRequestAction(HttpUrls.RITUAL_LIST_URL1,httpParams,object:IRequestCallback{
            override fun onRequestSuccess(
                msg: String?,
                resObj: JSONObject?
            ) {
                // Only code 200 updates the list. Otherwise a load-more page is rolled back: a
                // failed page 3 sets pageNum to 2, so the next load-more asks for page 3 again.
                if(resObj!!.optInt("code")==200){
                    setList(resObj.optJSONObject("data")!!)
                } else if (pageNum > 1) {
                    pageNum--
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                if (pageNum > 1) pageNum--
            }

            // Both indicators are finished whatever gesture started the load, which stops
            // whichever one is running.
            override fun onRequestFinish() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

        })

    }

    fun setList(data: JSONObject) {

        val records = data.getJSONArray("records")

        // Fewer records than the page size of 10 marks the last page: 7 records turns load-more
        // off. A full first page turns it back on after an earlier filter had exhausted it.
        if (records!!.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        } else if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        }

        val mList = ArrayList<JSONObject>()
        if (records!!.length() > 0) {
            for (i in 0..records!!.length() - 1) {

                // Records are copied under new keys: ritualName becomes title, templeLogoImg
                // becomes HeadImg, ritualStatusLabel becomes statusTitle, tagNames becomes label.
                // The opt calls fall back to defaults, while getString throws JSONException if its
                // key is absent.
                val bean = JSONObject()
                bean.put("title", records.optJSONObject(i).optString("ritualName"))
                bean.put("id", records.optJSONObject(i).optInt("id"))
                bean.put("logoImg", records.optJSONObject(i).optString("logoImg"))
                bean.put("HeadImg",records.optJSONObject(i).optString("templeLogoImg"))
                bean.put("statusTitle", records.optJSONObject(i).optString("ritualStatusLabel"))
                bean.put("content",records.getJSONObject(i).getString("content"))
                bean.put("templeName",records.getJSONObject(i).getString("templeName"))
                bean.put("label",records.getJSONObject(i).getString("tagNames"))

                mList.add(bean)
            }
        }

        // Only page 1 switches between the empty layout and the list. Later pages just append, so
        // an empty later page leaves the current rows visible.
        if(pageNum == 1) {
            if (mList.size == 0) {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter1!!.setData(mList)
        }
        else{
            mAdapter1!!.addMoreData(mList)
        }
    }

    /**
     * Created on the first city tap and reused afterwards, so its listener is attached only once.
     */
    private var mStatusPopup: CityPopupWindow? = null

    private fun initStatusPop() {
        // The arrow icon changes while the popup is open, and onDismissListener restores it.
        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.top_orange)
        if (mStatusPopup == null) {

            mStatusPopup = CityPopupWindow(this)

            mStatusPopup!!.setSelectItemListener(object : CityPopupWindow.IItemClickListener {

                // A confirmed city sets both ids and the shown city name, then reloads from page
                // 1.
                override fun onConfirmAction(dataObj: JSONObject) {
                    provinceId = dataObj.getString("provinceId")
                    cityId = dataObj.getString("cityId")
                    findViewById<TextView>(R.id.tv_status).setText(dataObj.getString("cityName"))
                    pageNum = 1
                    loadListAction()

                }

                override fun onDismissListener() {
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.bottom_cu)
                }

            })
        }

        // Runs on every tap, showing the same popup instance again.
        mStatusPopup!!.show(findViewById<LinearLayout>(R.id.ll_city), findViewById<SmartRefreshLayout>(R.id.refreshLayout))

    }

}
