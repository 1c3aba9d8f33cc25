/*
 * Shows a scripture book screen with a horizontal row of recommended books and a category-tabbed,
 * paged vertical list, both built from JSON fetched through ProAct's request helpers. initView
 * loads the category and recommendation data first. Building the tabs sets the category id and
 * starts the first list load. Later loads come from tab changes, pull-to-refresh, load-more, the
 * refresh icon and onResume, and all of them read and reset the shared pageNum, knwlmTypeId and
 * choosePosition. Books open in the reader or go to the bookshelf after login, and a browse record
 * is opened on resume and closed on stop through pageID.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.ui.SearchResultAct
import com.velvaro.yunshanwu.ui.practice.adapter.ScriptureListAdapter
import com.velvaro.yunshanwu.ui.practice.adapter.ScriptureRecommendListAdapter
import kotlinx.android.synthetic.main.act_scripture_list.*
import org.json.JSONArray
import org.json.JSONObject

//图文经书
class ScriptureAct : ProAct() {
    override fun getLayoutId(): Int {
        return R.layout.act_scripture_list
    }

    /**
     * Only the category and recommendation request starts here; the first list page is requested
     * by setType once the tabs exist.
     */
    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        loadInfoAction()
    }

    /**
     * Once a list page has loaded (choosePosition leaves -1), coming back reloads page 1 so
     * favorite flags changed elsewhere show up. On the first resume initView has already started
     * the loads. Each resume also opens a new browse record unless one is still open.
     */
    override fun onResume() {
        super.onResume()
        if (choosePosition != -1) {
            pageNum = 1
            loadListAction()
        }
        if (pageID == "") startPageNum()
    }

    override fun onStop() {
        super.onStop()
        // Closes the browse record opened in onResume, if one is open.
        stopPageNum()
    }

    override fun initData() {

    }

    /**
     * Stays -1 until a list page loads successfully, which sets it to 3. While it is -1,
     * loadInfoAction rebuilds the tabs and onResume skips reloading.
     */
    var choosePosition = -1
    /**
     * 1-based page index sent with each list request. Load-more raises it before the request, and
     * a failed load lowers it back.
     */
    var pageNum = 1
    /**
     * Sent as the keyword filter on every list request; this class never reassigns it.
     */
    var keyword = ""
    /**
     * Category id for list requests. setType sets it to the first type and tab selection sets it
     * to the chosen type; it is 0 before either runs.
     */
    var knwlmTypeId = 0
    /**
     * One entry per tab, in tab order, holding name, id and a status flag; onTabSelected maps a
     * tab position to an id through it.
     */
    var typeList: ArrayList<JSONObject> =
        ArrayList()
    /**
     * Rebuilt by each setList call and handed to an adapter, so it only holds the latest page or
     * recommendation set.
     */
    var bookList: ArrayList<JSONObject> =
        ArrayList()

    //页面编号
    var pageNo = "0407"

    //页面id
    var pageID = ""
    override fun initListener() {
        // Restarts the list at page 1. Unlike pull-to-refresh, it does not reload the
        // recommendations.
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadListAction()
        }
        image_back.setOnClickListener { finish() }
        // The bookshelf needs a login token; without one the login screen opens instead.
        iv_book_collection.setOnClickListener {
            //书架
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            onIntent(ScriptureCollectionAct::class.java)
        }
        image_search.setOnClickListener {
            //搜索
            var bundle = Bundle()
            bundle.putString("keywords", "")
            bundle.putInt("type", 3)
            onIntent(SearchResultAct::class.java, bundle)
        }
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        // Reloads both requests from page 1. Once a list page has loaded, loadInfoAction no longer
        // rebuilds the tabs, so the selected category is kept.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
            loadListAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // pageNum is raised before the request; loadListAction's finish handler lowers it
            // again if the page fails.
            pageNum++
            loadListAction()
        }
    }

    /**
     * mAdapter feeds the horizontal recommendation row (recyclerView1), and mAdapter1 feeds the
     * paged vertical list (recyclerView).
     */
    var mAdapter: ScriptureRecommendListAdapter? = null
    var mAdapter1: ScriptureListAdapter? = null

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
        mAdapter1 = ScriptureListAdapter(recyclerView)
        recyclerView.adapter = mAdapter1
        recyclerView.itemAnimator = DefaultItemAnimator()
        // In list rows, the iv_delete child opens the reader and ll_add_collection adds the book
        // to the bookshelf. Both check for a login token first.
        mAdapter1!!.setOnItemChildClickListener { group, view, position ->
            val obj = mAdapter1!!.data.get(position) as JSONObject
            if (view.id == R.id.iv_delete) {
                //跳转详情
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                var bundle = Bundle()
                // setList stores id as a string; org.json's getInt parses it back to a number.
                bundle.putInt("id", obj.getInt("id"))
                bundle.putString("name", obj.getString("name"))
                onIntent(BookReadActivity::class.java, bundle)
            } else if (view.id == R.id.ll_add_collection) {
                //收藏
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                // setCollection reads favoriteFromId, so it must be set right before the call. The
                // 1 tells setCollection to update mAdapter1.
                favoriteFromId = obj.getInt("id")
                setCollection(position, 1)
            }
        }
        recyclerView1.layoutManager = LinearLayoutManager(getContexts(), RecyclerView.HORIZONTAL, false)
        mAdapter = ScriptureRecommendListAdapter(recyclerView1)
        recyclerView1.adapter = mAdapter
        recyclerView1.itemAnimator = DefaultItemAnimator()
        // Same handling for the recommendation row, except that type 2 makes setCollection update
        // mAdapter.
        mAdapter!!.setOnItemChildClickListener { group, view, position ->
            val obj = mAdapter!!.data.get(position) as JSONObject
            if (view.id == R.id.iv_delete) {
                //跳转详情
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                var bundle = Bundle()
                bundle.putInt("id", obj.getInt("id"))
                bundle.putString("name", obj.getString("name"))
                onIntent(BookReadActivity::class.java, bundle)
            } else if (view.id == R.id.ll_add_collection) {
                //收藏
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                favoriteFromId = obj.getInt("id")
                setCollection(position, 2)
            }
        }
    }

    var favoriteFromId = 0
    private fun setCollection(position: Int, type: Int) {
        //加入书架
        val target = (if (type == 1) mAdapter1!!.data.get(position) else mAdapter!!.data.get(position)) as JSONObject
        val map =
            HashMap<String, Any>()
        map["favoriteFromId"] = favoriteFromId
        // favoriteFromType is 1 for books from both lists.
        map["favoriteFromType"] = 1
        onPostRequest2JsonAction(HttpUrls.SET_COLLECTION_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Errors and non-200 codes show nothing and leave the row as it was.
                if (resObj!!.optInt("code") == 200) {
                    showToast("加入书架成功")
                    if (type == 1) {
                        val index = mAdapter1!!.data.indexOf(target)
                        if (index >= 0) {
                            target.put("isFavorites", 1)
                            // After isFavorites is set to 1, the NOTIFY payload asks the adapter
                            // to rebind just that row.
                            mAdapter1!!.notifyItemChanged(index, "NOTIFY")
                        }
                    } else {
                        val index = mAdapter!!.data.indexOf(target)
                        if (index >= 0) {
                            target.put("isFavorites", 1)
                            mAdapter!!.notifyItemChanged(index, "NOTIFY")
                        }
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
            }
        })
    }

    private fun loadInfoAction() {
        //参数：无
        val params = HttpParams()
        // One request returns both the category types and the recommended books.
        onGetRequestAction(HttpUrls.BOOK_TYPE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    var obj = resObj.optJSONObject("data")
                    // Tabs are built only before any list page has loaded. Rebuilding them would
                    // reset the category to the first type and start another list load.
                    if (choosePosition == -1) {
                        setType(obj!!.getJSONArray("sutraTypeList"))
                    }
                    setList(obj!!.getJSONArray("sutraBookList"))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    private fun loadListAction() {
        //参数：
        //keyword    String    搜索关键字
        //knwlmTypeId    Integer    分类Id
        val params = HttpParams()
        params.put("keyword", keyword)
        params.put("knwlmTypeId", knwlmTypeId)
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        // Only a 200 response sets this, so onRequestFinish treats a non-200 code like a network
        // error.
        var loaded = false
        onGetRequestAction(HttpUrls.BOOK_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    var obj = resObj.optJSONObject("data")
                    // Any value other than -1 marks that a list page has loaded.
                    choosePosition = 3


                    setList(obj!!)
                    loaded = true
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                // A page that did not load is not kept, so the next load-more asks for it again.
                if (!loaded) {
                    // For example, load-more from page 2 raises pageNum to 3, and a failure drops
                    // it back to 2. Page 1 is never lowered.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    // setList normally stops the refresh and load-more indicators; it did not run,
                    // so they are stopped here.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }

    fun setType(data: JSONArray) {
        tabLayout.setTabRippleColor(null)
        // Old listeners are removed first so they cannot fire while the tabs are rebuilt.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        typeList = ArrayList()
        val size = data.length()
        if (size > 0) {
            for (i in 0 until size) {
                val obj = JSONObject()
                obj.put("name", data.optJSONObject(i).getString("typeName"))
                obj.put("id", data.optJSONObject(i).getInt("id"))
                // The first type becomes the active category. With an empty array, knwlmTypeId
                // keeps its previous value and no tabs are added.
                if (i == 0) {
                    knwlmTypeId = data.optJSONObject(i).getInt("id")
                    obj.put("status", 1)
                } else {
                    obj.put("status", 0)
                }
                typeList.add(obj)
            }
        }

        for (i in 0..(typeList.size - 1)) {
            tabLayout.addTab(
                tabLayout.newTab().setText(typeList[i].getString("name"))
            )
        }
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // The listener is attached after the tabs are added. TabLayout selects the first tab as it
        // is added, and that selection must not start a second list load, because loadListAction
        // is called explicitly below.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                knwlmTypeId = typeList.get(tab!!.position).getInt("id")
                pageNum = 1
                // The old category's rows are cleared at once instead of staying until the
                // response arrives.
                mAdapter1!!.clear()
                loadListAction()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tapping the active tab again does nothing.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        loadListAction()
    }

    fun setList(data: JSONObject) {
        // resetNoMoreData runs first so that a refresh after the last page re-enables load-more.
        refreshLayout.resetNoMoreData()
        val size = data.getJSONArray("records").length()
        // Pages hold 10 records, so fewer means the last page. For example, 7 records marks no
        // more data, but a full last page of 10 needs one more, empty request to reach this state.
        if (size < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        bookList =
            ArrayList()
        val records = data.getJSONArray("records")
        val size1 = records.length()
        if (size1 > 0) {
            for (i in 0 until size1) {
                val obj = JSONObject()
                // Server fields are renamed to the keys the adapters read: knwlmName to name,
                // coverImg to logoImg, writer to user_name and browse to num. id is stored as a
                // string.
                obj.put("id", records.optJSONObject(i).optString("id"))
                obj.put("name", records.optJSONObject(i).optString("knwlmName"))
                obj.put("logoImg", records.optJSONObject(i).optString("coverImg"))
                obj.put("user_name", records.optJSONObject(i).optString("writer"))
                obj.put("num", records.optJSONObject(i).optString("browse"))
                obj.put("isFavorites", records.getJSONObject(i).optInt("isFavorites"))
                bookList.add(obj)
            }
        }
        // Page 1 replaces the rows and toggles the empty view. Later pages append, and an empty
        // later page leaves the view as it is.
        if (pageNum == 1) {
            if (bookList.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            mAdapter1!!.setData(bookList)
        } else {
            mAdapter1!!.addMoreData(bookList)
        }
    }

    /**
     * Builds the recommendation row with the same field mapping, but with no paging or empty view;
     * it always replaces mAdapter's rows.
     */
    fun setList(records: JSONArray) {
        bookList =
            ArrayList()
        val size1 = records.length()
        if (size1 > 0) {
            for (i in 0 until size1) {
                val obj = JSONObject()
                obj.put("id", records.optJSONObject(i).optString("id"))
                obj.put("name", records.optJSONObject(i).optString("knwlmName"))
                obj.put("logoImg", records.optJSONObject(i).optString("coverImg"))
                obj.put("user_name", records.optJSONObject(i).optString("writer"))
                obj.put("num", records.optJSONObject(i).optString("browse"))
                obj.put("isFavorites", records.getJSONObject(i).optInt("isFavorites"))
                bookList.add(obj)
            }
        }
        mAdapter!!.setData(bookList)
    }

    var templeId = 0


    /**
     * Opens a browse record. The id returned in data becomes pageID, which marks the record as
     * open until stopPageNum.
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

    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            // pageID is cleared before the request is sent, so a repeated onStop sends nothing and
            // the next onResume opens a new record even if this request fails. The response is
            // ignored.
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

}
