/*
 * Shows a book as swipeable pages. The catalog for the book id in the launch extras is fetched
 * first, then each chapter's text is requested one after another. When that chain ends, every
 * loaded chapter is split into pages using the measured page_content view, and the pages go to a
 * ViewPager2. pagesAll collects the pages of all chapters in order, each tagged with its chapter
 * id, so the drawer catalog can jump to a chapter. A seek bar picks one of five text sizes, which
 * re-splits every loaded chapter, and the chosen size index is read from a local database on start
 * and saved in onStop.
 */
package com.velvaro.yunshanwu.read

import android.annotation.SuppressLint
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.lzy.okgo.model.HttpParams
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.db.DBAdapter
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.practice.adapter.BookTypeAdapter

import kotlinx.android.synthetic.main.act_read_book.*

import org.json.JSONArray
import org.json.JSONObject

class ReadBookActivity : ProAct() {
    /**
     * True while the bottom menu is shown; flipped by the tap overlay and by catalog clicks, and
     * cleared when a new page is selected.
     */
    var isVisi = false
    var catalogIndex = 0
    /**
     * Position in typeList of the chapter being requested; loadContentAction advances it one step
     * per successful response.
     */
    var loadCatalogIndex = 0
    var isLie: Boolean = false
    var isVisiTv = false
    var mAdapter: BookTypeAdapter? = null
    var catalogId = 0
    var loadCatalogId = 0
    var pagePosition: Int = 0
    /**
     * Set just before a re-split so the next onPageSelected keeps pagePosition and leaves the
     * menus alone; that call then clears the flag.
     */
    var isChangeSize = false
    /**
     * Position in contentList that setInfo or setInfoSize is splitting; both walk it up to the
     * last entry.
     */
    var index: Int = 0
    var textSizeList = arrayListOf<Float>(14f, 15f, 16f, 18f, 20f)
    /**
     * Index into textSizeList, so it must stay within 0..4 or the size lookup throws; the default
     * 3 gives 18f.
     */
    var sizeIndex: Int = 3
    var users = ArrayList<Int>()
    var typeList = ArrayList<JSONObject>()
    val contentList = ArrayList<JSONObject>()
    /**
     * Pages of the chapter split most recently, while pagesAll holds the pages of every chapter in
     * chapter order.
     */
    var pages = ArrayList<NovelContentPage>()
    var pagesAll = ArrayList<NovelContentPage>()
    var adapter: ReadPageAdapter? = null
    var db: DBAdapter? = null

    override fun initView() {
        statusLan()
        initRecyclerView()
        read_dl_slide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    }

    /**
     * Read from the extras on every access; the !! throws if the activity was started without
     * extras.
     */
    val id: Int
        get() {
            val bundle = intent.extras
            return bundle!!.getInt("id")
        }
    val name: String
        get() {
            val bundle = intent.extras
            // toString on a missing string gives the text "null" instead of failing.
            return bundle!!.getString("name").toString()
        }

    override fun initListener() {
        pageView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only a real page change stores the position and hides both menus. The selection
                // that follows a size change is consumed here, so the page number from before the
                // change survives.
                if (!isChangeSize) {
                    pagePosition = position
                    read_ll_bottom_menu.visibility = View.GONE
                    rl_tv_size.visibility = View.GONE
                    read_tv_setting.setImageResource(R.drawable.zihao_not)
                    isVisi = false
                    isVisiTv = false

                } else {
                    isChangeSize = false
                }
                Log.e("toby", "onPageSelected: $pagePosition")
            }
        })

        image_back.setOnClickListener {
            finish()
        }
        read_tv_category.setOnClickListener {
            read_dl_slide.openDrawer(Gravity.START)
        }
        // Returns true for every event, so this overlay swallows all touches. Only ACTION_DOWN
        // toggles the menu, and hiding it also hides the size panel.
        tv_click.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (!isVisi) {
                    read_ll_bottom_menu.visibility = View.VISIBLE
                } else {
                    read_ll_bottom_menu.visibility = View.GONE
                    rl_tv_size.visibility = View.GONE
                    read_tv_setting.setImageResource(R.drawable.zihao_not)
                }
                isVisi = !isVisi
            }
            true
        }
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {

            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                // Progress 0, 25, 50, 75 and 100 map to indices 0 to 4, for example 50 gives 16f.
                // Any other progress keeps the old index, but the pages are still re-split.
                when (seekBar.progress) {
                    0 -> {
                        sizeIndex = 0
                    }
                    25 -> {
                        sizeIndex = 1
                    }
                    50 -> {
                        sizeIndex = 2
                    }
                    75 -> {
                        sizeIndex = 3
                    }
                    100 -> {
                        sizeIndex = 4
                    }

                }

                // Resets the split state before restarting from the first chapter: index back to
                // 0, and a fresh empty pagesAll handed to the adapter.
                showLoadings("")
                isChangeSize = true
                index = 0
                pagesAll = arrayListOf()
                adapter!!.setData(pagesAll)
                setInfoSize()


            }

        })
        read_tv_setting.setOnClickListener {

            // Toggles the size panel and switches the icon to match.
            if (isVisiTv) {
                rl_tv_size.visibility = View.GONE
                read_tv_setting.setImageResource(R.drawable.zihao_not)
            } else {
                rl_tv_size.visibility = View.VISIBLE
                read_tv_setting.setImageResource(R.drawable.zihao_yes)
            }
            isVisiTv = !isVisiTv


        }

    }

    override fun initData() {
        tv_title.text = name
        adapter = ReadPageAdapter(this, arrayListOf())
        pageView.adapter = adapter!!
        // The page listener is set but does nothing.
        adapter!!.setPageListener { _, _ ->

        }

        query()

    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", id)
        // Only a response with code 200 moves on to setType; other outcomes end the load here.
        onGetRequestAction(
            HttpUrls.PRACTICE_CATA_URL, params,
            object : IRequestCallback {
                override fun onRequestFinish() {

                }

                @SuppressLint("NotifyDataSetChanged")
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val jsonArray = resObj.optJSONArray("data")
                        setType(jsonArray!!)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {

                }
            }
        )
    }

    /**
     * Rebuilds the catalog rows as id, title and a status of 1 for the current chapter and 0 for
     * the rest, then starts loading chapters from that chapter's index.
     */
    fun setType(data: JSONArray) {
        typeList = ArrayList()
        if (data.length() > 0) {
            for (i in 0 until data.length()) {
                val jsonObject = JSONObject()
                jsonObject.put("id", data.getJSONObject(i).getInt("id"))
                jsonObject.put("status", 0)
                // While catalogIndex is 0, the first row becomes current. Otherwise the row whose
                // id equals catalogId is marked, and loading starts from its index.
                if (catalogIndex == 0){
                    if (i == 0) {
                        catalogIndex = i
                        loadCatalogIndex = i
                        catalogId = data.getJSONObject(i).getInt("id")
                        loadCatalogId = catalogId
                        jsonObject.put("status", 1)

                    }
                }else{
                    if(catalogId == data.getJSONObject(i).getInt("id")){
                        loadCatalogId = catalogId
                        catalogIndex = i
                        loadCatalogIndex = i
                        jsonObject.put("status", 1)
                    }

                }
                jsonObject.put("title", data.getJSONObject(i).getString("chapterName"))
                typeList.add(jsonObject)
            }
        }
        mAdapter!!.setData(typeList)
        showLoadings("")
        loadContentAction()
    }
    /**
     * Requests the chapter loadCatalogId. Each successful response starts the request for the next
     * chapter, so only one request runs at a time.
     */
    private fun loadContentAction() {
        val params = HttpParams()
        params.put("id",loadCatalogId)
        onGetRequestAction(HttpUrls.PRACTICE_CONTENT_URL, params,
            object : IRequestCallback {
                // Belongs to this one request's callback, so each chapter's finish check sees only
                // its own result.
                var loaded = false
                // ProAct passes network errors, 500 and 201 only to onRequestFinish, so every
                // outcome that did not load this chapter ends the chain here.
                override fun onRequestFinish() {
                    if (!loaded) showLoadedContent()
                }
                @SuppressLint("NotifyDataSetChanged")
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        loaded = true
                        val resBean = resObj.optJSONObject("data")!!
                        val content = resBean.getString("content")
                        val chapterName = resBean.getString("chapterName")
                        val jsonObject = JSONObject()
                        jsonObject.put("content",content)
                        jsonObject.put("title",chapterName)
                        jsonObject.put("catalogId",loadCatalogId)
                        contentList.add(jsonObject)
                        // Chapters are fetched one after another until the last one is loaded
                        for (i in 0 until typeList.size) {
                            // Advances only while the current chapter is not the last one. With
                            // three rows, index 0 requests typeList[1], index 1 requests
                            // typeList[2], and index 2 requests nothing more.
                            if (loadCatalogIndex < typeList.size - 1) {
                                if (loadCatalogIndex == i) {
                                    loadCatalogIndex++
                                    loadCatalogId = typeList[loadCatalogIndex].getInt("id")
                                    loadContentAction()
                                    break
                                }

                            }
                        }
                        // Splitting starts only when the number of loaded chapters equals the
                        // number of catalog rows.
                        if(contentList.size == typeList.size){
                            setInfo()
                        }


                    }

                }

                override fun onRequestError(resObj: JSONObject?) {
                }
            }
        )

    }

    /**
     * A chain that stopped early still shows whatever chapters arrived; with none, it only
     * dismisses the loading indicator.
     */
    private fun showLoadedContent() {
        if (contentList.isNotEmpty()) {
            setInfo()
        } else {
            this@ReadBookActivity.runOnUiThread { hideLoadings() }
        }
    }

    /**
     * Splits contentList[index] at the current size and appends its pages to pagesAll, then
     * repeats for the next index.
     */
    fun setInfo() {
        this@ReadBookActivity.runOnUiThread {
            page_content.textSize = this@ReadBookActivity.textSizeList[sizeIndex]
            val content = contentList[index].getString("content")
            val title = contentList[index].getString("title")
            val catalogId = contentList[index].getInt("catalogId")
            page_content.text = content
            // post defers the split until page_content has laid out the new text and size, so
            // PageSplit measures against the real view.
            page_content.post {

                val pageAll: ArrayList<NovelContentPage> =
                    PageSplit.getPage(content, title, page_content)

                for (i in 0 until pageAll.size) {
                    pageAll[i].belong_to_chapID = catalogId
                    pageAll[i].textSize = textSizeList[sizeIndex]
                }
                pages = pageAll
                for (i in 0 until pages.size) {
                    pagesAll.add(pages[i])
                }

                // With three chapters, index runs 0, 1, 2. Only at 2 are the pages handed over and
                // loading hidden; at that point the second check no longer continues.
                if (index == contentList.size - 1) {
                    setAdapter()
                    hideLoadings()
                }
                if (index < contentList.size - 1) {
                    index += 1
                    setInfo()
                }


            }
        }
    }

    /**
     * Same split as setInfo but for a size change. Pages are not added to the adapter here; after
     * the last chapter it is only notified, and it jumps back to the saved page number without
     * animation.
     */
    fun setInfoSize() {
        Log.e("toby", "setInfoSize: " + pagePosition+ "sizeIndex--------->"+sizeIndex)
        this@ReadBookActivity.runOnUiThread {
            page_content.textSize = this@ReadBookActivity.textSizeList[sizeIndex]
            val content = contentList[index].getString("content")
            val title = contentList[index].getString("title")
            val catalogId = contentList[index].getInt("catalogId")
            page_content.text = content
            page_content.post {

                val pageAll: ArrayList<NovelContentPage> =
                    PageSplit.getPage(content, title, page_content)

                for (i in 0 until pageAll.size) {
                    pageAll[i].belong_to_chapID = catalogId
                    pageAll[i].textSize = textSizeList[sizeIndex]
                }
                pages = pageAll
                for (i in 0 until pages.size) {
                    pagesAll.add(pages[i])
                }

                if (index == contentList.size - 1) {
                    adapter!!.notifyDataSetChanged()
                    // The same page number is reopened, so the text shown can differ because the
                    // pages were re-split at the new size.
                    pageView.setCurrentItem(pagePosition, false)
                    hideLoadings()
                }
                if (index < contentList.size - 1) {
                    index += 1
                    setInfoSize()
                }


            }
        }
    }

    /**
     * Hands every split page to the adapter at once and opens the remembered page.
     */
    fun setAdapter() {
        Log.e("toby", "setAdapter: $pagePosition")
        adapter!!.addMoreData( pagesAll )
        pageView.setCurrentItem(pagePosition)
    }

    override fun getLayoutId(): Int {
        return R.layout.act_read_book
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initRecyclerView() {
        read_iv_category.layoutManager = LinearLayoutManager(this)

        mAdapter = BookTypeAdapter(read_iv_category)
        read_iv_category.adapter = mAdapter
        // Marks the clicked row as current and every other row as not current, then closes the
        // drawer. It also toggles the bottom menu.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val bean = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.item_title_home_type -> {
                    for (i in 0 until mAdapter!!.data.size) {
                        if (i == position) {
                            catalogIndex = i
                            catalogId = bean.getInt("id")
                            (mAdapter!!.data[i] as JSONObject).put("status", 1)
                        } else {
                            (mAdapter!!.data[i] as JSONObject).put("status", 0)
                        }
                    }
                    read_dl_slide.closeDrawer(Gravity.START)
                    mAdapter!!.notifyDataSetChanged()
                    if (!isVisi) {
                        read_ll_bottom_menu.visibility = View.VISIBLE
                    } else {
                        read_ll_bottom_menu.visibility = View.GONE
                    }
                    isVisi = !isVisi
                    // Jumps to the first page tagged with the chosen chapter id. If no page of
                    // that chapter was loaded, the view stays where it is.
                    for (i in 0 until adapter!!.data.size) {
                        Log.e("toby", "CatalogId: $catalogId")
                        Log.e("toby", "belong_to_chapID: ${adapter!!.data[i].belong_to_chapID}")
                        if (catalogId == adapter!!.data[i].belong_to_chapID) {
                            pageView.setCurrentItem(i)
                            adapter!!.notifyDataSetChanged()


                            break
                        }
                    }


                }
            }
        }
    }

    /**
     * Opens the database and takes the first stored value as the size index when one exists. It
     * sets the seek bar to match, using the reverse of the mapping in onStopTrackingTouch, and
     * then starts the catalog request.
     */
    private fun query() {
        db = DBAdapter(this)
        db!!.createDB()
        users = db!!.query()
        Log.e("toby", "query: $users")
        isLie = false
        if (users.isNotEmpty()) {
            isLie = true
            sizeIndex = users[0]
        }
        when (sizeIndex) {
            0 -> {
                seekBar.setProgress(0f)
            }
            1 -> {
                seekBar.setProgress(25f)
            }
            2 -> {
                seekBar.setProgress(50f)
            }
            3 -> {
                seekBar.setProgress(75f)
            }
            4 -> {
                seekBar.setProgress(100f)
            }
        }
        loadInfoAction()

    }

    /**
     * Deletes the stored rows and inserts one row holding the current size index, so query always
     * finds the latest choice first.
     */
    private fun add() {
        db!!.delete()
        val jsonObject = JSONObject()
        jsonObject.put("age", sizeIndex)//字体大小
        jsonObject.put("name", "字体大小")
        jsonObject.put("height", 1.0)
        db!!.insert(jsonObject)

    }

    /**
     * Saves the size choice each time the activity leaves the screen.
     */
    override fun onStop() {
        super.onStop()

        add()
    }
}
