/*
 * Shows a book fetched by id from the intent extras and lets the user page through it. On start, a
 * GET to the book detail URL turns each chapter into a catalog row and a reader page, then
 * `setInfo` wires the `nurReaderView`. The side drawer can't be swiped open; the reader's menu
 * button opens it, and tapping a chapter jumps the reader to it. `onChange` recounts the
 * characters read whenever the page changes, and `onStop` posts that count with the book id.
 */
package com.velvaro.yunshanwu.read

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.nurmemet.readbook.buidler.ReaderBuilder
import com.nurmemet.readbook.myInreface.OnChangeListener
import com.nurmemet.readbook.utils.NurReaderController
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.practice.adapter.BookTypeAdapter
import kotlinx.android.synthetic.main.act_read.*
import org.json.JSONArray
import org.json.JSONObject

class BookReadActivity : ProAct(), OnChangeListener {


    /**
     * Id of the chapter marked selected in the catalog; `setType` matches against it when
     * `catalogIndex` is non-zero.
     */
    var catalogId = 0
    /**
     * Copies of the selection, written only by `setType`.
     */
    var loadCatalogId = 0
    var catalogIndex = 0
    var loadCatalogIndex = 0
    /**
     * Characters read so far. It starts as the server's `num`, is recomputed in `onChange` and is
     * posted in `postNum`.
     */
    var contentSize = 0
    var currentIndex = 0
    var index = 0
    var readerBuilder: ReaderBuilder? = null
    var textSize = 0f
    var lastSize = 0
    var mAdapter: BookTypeAdapter? = null
    var typeList: ArrayList<JSONObject> = ArrayList()
    /**
     * One entry per chapter, with `content`, `title` and `catalogId`. The reader displays this
     * list, and loading appends to it without clearing it first.
     */
    var contentList: ArrayList<JSONObject> = ArrayList()
    var sizeIndex = 3
    /**
     * Snapshot of the reader's data, used to map a tapped `catalogId` to a reader index.
     */
    var listData = ArrayList<JSONObject>()
    var isInster = false
    var firstInt = true
    var upContent = ""
    var thisContent = ""
    /**
     * Local reading-record store, read only by `getData`.
     */
    var operation = OperationBook()
    var pageContent = ""

    override fun getLayoutId(): Int {
        return R.layout.act_read
    }

    override fun initView() {
        statusLan()
        initRecyclerView()
        // Locked closed, so the drawer opens only through `openDrawer` in the menu callback.
        read_dl_slide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
    }

    override fun initData() {
        showLoadings("")
        loadContentAction()
    }

    /**
     * Throws if the activity was started without extras. A missing `id` gives 0.
     */
    fun getId(): Int {
        val extras = intent.extras
        return extras!!.getInt("id")
    }


    fun getName(): String {
        val extras = intent.extras
        // A missing `name` becomes the string "null" through Kotlin's nullable `toString`, not a
        // null.
        return extras!!.getString("name").toString()
    }

    fun initRecyclerView() {
        read_iv_category.setLayoutManager(LinearLayoutManager(this))
        mAdapter = BookTypeAdapter(read_iv_category)
        read_iv_category.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val `object` = mAdapter!!.getData().get(position) as JSONObject
            when (view.id) {
                R.id.linear_all -> {                         //分类
                    // Marks only the tapped row with status 1 and all others with 0, so exactly
                    // one row is highlighted.
                    for (i in 0 until mAdapter!!.data.size) {
                        if (i == position) {
                            catalogIndex = i
                            catalogId = `object`.getInt("id")
                            (mAdapter!!.data[i] as JSONObject).put("status", 1)
                        } else {
                            (mAdapter!!.data[i] as JSONObject).put("status", 0)
                        }
                    }
                    read_dl_slide.closeDrawer(GravityCompat.START)
                    mAdapter!!.notifyDataSetChanged()
                    // Searches the reader data for the tapped chapter id. The first match moves
                    // the reader there and ends the handler. With no match the drawer still closes
                    // but the page stays put.
                    for (i in 0 until listData.size) {
                        if (catalogId == listData[i].getInt("catalogId")) {
                            nurReaderView.setCurrentIndex(i)
                            nurReaderView.dismissControl()
                            return@setOnItemChildClickListener
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds catalog rows `{id, status, title}` from `{id, chapterName}` objects. A `catalogIndex`
     * of 0 counts as "nothing chosen yet", so the first row is selected. For example, with
     * `catalogIndex` 2 and `catalogId` 57, the row whose id is 57 gets status 1 instead.
     */
    fun setType(data: JSONArray) {
        typeList = ArrayList()
        val length = data.length()
        if (length > 0) {
            for (i in 0 until length) {
                val o = JSONObject()
                o.put("id", data.getJSONObject(i).getInt("id"))
                o.put("status", 0)
                if (catalogIndex == 0) {
                    if (i == 0) {
                        catalogIndex = i
                        loadCatalogIndex = catalogIndex
                        catalogId = data.getJSONObject(i).getInt("id")
                        loadCatalogId = catalogId
                        o.put("status", 1)
                    }
                } else {
                    if (catalogId == data.getJSONObject(i).getInt("id")) {
                        catalogIndex = i
                        loadCatalogId = catalogId
                        loadCatalogIndex = catalogIndex
                        o.put("status", 1)
                    }
                }
                o.put("title", data.getJSONObject(i).getString("chapterName"))
                typeList.add(o)
            }
        }
        // An empty array still replaces the adapter data with an empty list.
        mAdapter!!.setData(typeList)
    }

    private fun loadContentAction() {
        val params = HttpParams()
        // Sends the `id` extra; `getId` throws before any request if the extras are missing.
        params.put("id", getId())
        onGetRequestAction(HttpUrls.BOOK_DETAIL_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 builds the book. The loading indicator is hidden in
                // onRequestFinish for every outcome.
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONObject("data")!!
                    val chapterList = data.getJSONArray("chapterList")
                    // The `getString`/`getInt` calls throw `JSONException` if `knwlmName`, `num`
                    // or `chapterList` is absent. Chapter fields use `opt*` and fall back to 0 or
                    // "".
                    tv_title.setText(data.getString("knwlmName"))
                    contentSize = data.getInt("num")
                    val array = JSONArray()
                    if (chapterList.length() > 0) {
                        for (i in 0 until chapterList.length()) {
                            val id = chapterList.getJSONObject(i).optInt("id")
                            val name = chapterList.getJSONObject(i).optString("chapterName")
                            val content = chapterList.getJSONObject(i).optString("content")
                            val o = JSONObject()
                            o.put("id", id)
                            o.put("chapterName", name)
                            // Each chapter is split two ways: a light `{id, chapterName}` object
                            // for the catalog, and a full page object for the reader.
                            array.put(o)
                            val `object` = JSONObject()
                            `object`.put("content", content)
                            `object`.put("title", name)
                            `object`.put("catalogId", id)
                            contentList.add(`object`)
                        }
                    }
                    // `setType` must run before `setInfo`, so the catalog selection exists when
                    // the reader opens.
                    setType(array)
                    setInfo()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {
                hideLoadings()
            }
        })
    }

    private fun postNum() {
        val map = HashMap<String, Any>()
        map["id"] = getId()
        map["num"] = contentSize
        onPostRequest2JsonAction(HttpUrls.BOOK_FOOT_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // The response code is read but doesn't change any state.
                resObj!!.optInt("code")
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    fun setInfo() {
        // Expects `contentList` to have an entry at `index` (0); an empty chapter list throws
        // here.
        val chapterTitle = contentList[index].getString("title")
        readerBuilder =
            object : ReaderBuilder(this) {
                override fun getData(): ArrayList<JSONObject> {
                    return contentList
                }

                override fun getTitle(): String {
                    return chapterTitle
                }
            }
        readerBuilder!!.setController(NurReaderController(this, object : NurReaderController.OnClickIconListener {
                override fun onBackPress(v: View) { //返回按钮回调
                    finish()
                }

                override fun onMenuPress(v: View?) {
                    // Refreshes the snapshot each time the drawer opens, so catalog taps index the
                    // reader's current data.
                    listData = readerBuilder!!.getData()
                    read_dl_slide.openDrawer(GravityCompat.START)

                    //菜单按钮
                }

                override fun onCollectionPress(v: View) { //收藏按钮回调
                }
            }))
        readerBuilder!!.setStackFromEnd(false)
        // The starting character count is passed to the reader as a string.
        nurReaderView.init(readerBuilder, "" + contentSize)
        nurReaderView.addOnPlayEventListener(this)
        hideLoadings()
        // Initial snapshot, so catalog lookups work before the menu has ever been pressed.
        listData = readerBuilder!!.getData()
    }

    override fun onStop() {
        super.onStop()
        // Reports progress each time the activity leaves the foreground, not only on finish.
        postNum()
    }

    /**
     * 从本地数据库读取阅读记录
     */
    private fun getData() {
        // Finds the first stored record whose `bookId` equals this book's id. A match restores the
        // read count and page index.
        var records=  operation.dataQuery(this)
        var isEquals = false
        var index = 0
        for (i in 0 until records.size) {
            if (records[i].getString("bookId") == getId().toString()) {
                isEquals = true
                index = i
                break
            }
        }
        if (isEquals) {
            contentSize = records[index].getString("thisContent").toInt()
            currentIndex = records[index].getInt("currentIndex")
            isInster = true
        }
        // With a record, chapters are rebuilt from its stored JSON `content` in the same shape the
        // network path produces. Without one, it falls back to `loadContentAction`.
        if (isInster) {
            val content = records[index].optString("content")
            val data = JSONArray(content)
            val array = JSONArray()
            val length = data.length()
            if (length > 0) {
                for (i in 0 until length) {
                    val id = data.getJSONObject(i).optInt("id")
                    val name = data.getJSONObject(i).optString("chapterName")
                    val content = data.getJSONObject(i).optString("content")
                    val o = JSONObject()
                    o.put("id", id)
                    o.put("chapterName", name)
                    array.put(o)
                    val `object` = JSONObject()
                    `object`.put("content", content)
                    `object`.put("title", name)
                    `object`.put("catalogId", id)
                    contentList.add(`object`)
                }
            }
            setType(array)
            setInfo()
        } else {
            loadContentAction()
        }
    }
    private fun add() {
    }


    override fun onChange(currentIndex: Int, maxIndex: Int, percent: Float, thisContent: String, data: ArrayList<JSONObject>) {
        this.currentIndex = currentIndex
        // 翻到新的页面时，重新统计已读字数
        if (upContent != thisContent && upContent != "") {
            contentSize = 0
            // Inclusive range, so the current page's characters count as read.
            for (i in 0..currentIndex) {
                contentSize += data[i].getString("content").length
            }
        }
        upContent = thisContent
    }

}
