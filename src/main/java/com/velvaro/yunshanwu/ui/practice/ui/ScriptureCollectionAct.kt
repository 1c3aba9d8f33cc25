/*
 * Shows the user's paged list of collected books, opens a book in the reader, and lets the user
 * select and delete entries while in manage mode. loadListAction fetches one page for pageNum, and
 * setList turns each server record into a row JSONObject that the adapter reads, then either
 * replaces or appends the adapter data. Each row carries two shared flags: "type" marks manage
 * mode and "status" marks a selected row. The popup confirm, the per-row toggle and ll_choose all
 * change these flags, and chooseNum and isChoose are kept in step with them. tv_delete then
 * collects the selected favoriteIds for deleteBook, while onResume and onStop open and close a
 * browse record through startPageNum and stopPageNum.
 */
package com.velvaro.yunshanwu.ui.practice.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.read.OperationBook
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.practice.adapter.HistoryListAdapter
import com.velvaro.yunshanwu.utils.popupwindow.BookPopupWindow

import java.util.HashMap

import kotlinx.android.synthetic.main.act_book_collection.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

 class ScriptureCollectionAct : ProAct(){

    /**
     * One-based page sent to the server. Load-more raises it before the request, and onListFailed
     * lowers it again if that request fails.
     */
    var pageNum = 1
    var mAdapter1: HistoryListAdapter? = null
    var mPopup: BookPopupWindow? = null
    var templeId = 0
    /**
     * Number of rows whose "status" is 1. Every selection handler updates it, and setList resets
     * it on page 1.
     */
    var chooseNum = 0
    /**
     * True while every loaded row is selected. setList reads it so rows from a later page arrive
     * already selected.
     */
    var isChoose = false
    /**
     * While true, setList gives new rows "type" 1 so they appear in manage mode.
     */
    var isManager = false
    /**
     * Comma-joined favoriteIds of the selected rows, for example "4,9", sent by deleteBook.
     */
    var ids = ""
    var operation = OperationBook()
    var bookList = arrayListOf<JSONObject>()
    var pageNo = "0409"
    /**
     * Id of the open browse record. An empty value means none is open.
     */
    var pageID = ""

    /**
     * A browse record is opened on resume unless one is still open, and the returned id is kept in
     * pageID so it can be closed in onStop.
     */
    override fun onResume() {
        super.onResume()
        if (pageID == "") startPageNum()
    }

    /**
     * Closes the browse record opened in onResume. stopPageNum clears pageID, so the next onResume
     * opens a new one.
     */
    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * The adapter must be created in initRecyclerView before loadListAction runs, because setList
     * dereferences mAdapter1 with !!.
     */
    override fun initView() {
        setTitle("我的书架")
        setRightImagViewDrawable(R.drawable.sandian_black)
        initRefreshLayout()
        initRecyclerView()
        loadListAction()
        rl_music.visibility = View.GONE
    }

    override fun initListener() {
        // Reloads from page 1 with isChoose cleared, so the reloaded rows arrive unselected.
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            isChoose = false
            loadListAction()
        }
        toolbarRightImg.setOnClickListener {
            initStatusPop()
        }

        // The cancel text leaves manage mode. It clears "type" and "status" on every loaded row
        // and restores the toolbar icon.
        toolbarRightText.setOnClickListener {
            rl_music.visibility = View.GONE
            setRightText("")
            setRightImagViewDrawable(R.drawable.sandian_black)
            for (i in 0 until mAdapter1!!.data.size){
                (mAdapter1!!.data[i] as JSONObject).put("type",0)
                (mAdapter1!!.data[i] as JSONObject).put("status",0)
            }
            isChoose = false
            isManager = false
            mAdapter1!!.notifyDataSetChanged()
        }

        // Toggles select-all over the loaded rows only. chooseNum becomes either 0 or the row
        // count, for example 23 when 23 rows are loaded.
        ll_choose.setOnClickListener {
            if(isChoose){
                isChoose = false
                for (i in 0 until mAdapter1!!.data.size){
                    (mAdapter1!!.data[i] as JSONObject).put("status",0)
                }
                chooseNum = 0
            }else{
                isChoose = true
                for (i in 0 until mAdapter1!!.data.size){
                    (mAdapter1!!.data[i] as JSONObject).put("status",1)
                }
                chooseNum = mAdapter1!!.data.size
            }
            // The indicator shows its highlighted color and icon whenever at least one row is
            // selected.
            if (chooseNum == 0){
                tv_choose.setTextColor(Color.parseColor("#999999"))
                iv_choose_book.setImageResource(R.drawable.book_not)
            }else{
                tv_choose.setTextColor(Color.parseColor("#D2AD78"))
                iv_choose_book.setImageResource(R.drawable.book_yes)
            }
            tv_choose_num.text = "$chooseNum"
            mAdapter1!!.notifyDataSetChanged()
        }

        // Walks the rows in list order and joins the favoriteIds whose status is 1. For example,
        // selecting rows with ids 4 and 9 gives "4,9". Each selected id is also passed to
        // operation.dataDrop.
        tv_delete.setOnClickListener {
            ids = ""
            for (i in 0 until mAdapter1!!.data.size){
                if ((mAdapter1!!.data[i] as JSONObject).getInt("status") == 1){
                    if (ids == ""){
                        ids = "${(mAdapter1!!.data[i] as JSONObject).getInt("favoriteId")}"
                    }else{
                        ids += ","+"${(mAdapter1!!.data[i] as JSONObject).getInt("favoriteId")}"
                    }
                    operation.dataDrop(this,"${(mAdapter1!!.data[i] as JSONObject).getInt("favoriteId")}")
                }
            }
            // With nothing selected only a toast is shown and no request is sent.
            if (ids == ""){
                showToast("请选择要删除的书籍")
            }else{
                deleteBook()
            }
        }
    }

     private fun initRefreshLayout() {
         refreshLayout.setEnableLoadMore(true)
         refreshLayout.setEnableRefresh(true)
         // Pull-to-refresh restarts at page 1 and drops select-all.
         refreshLayout.setOnRefreshListener {
             pageNum = 1
             isChoose = false
             loadListAction()
         }
         // pageNum is raised before loading. If the load fails, onListFailed restores it so the
         // same page is requested again.
         refreshLayout.setOnLoadMoreListener {
             pageNum++
             loadListAction()
         }
     }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
       mAdapter1 = HistoryListAdapter(recyclerView)
        recyclerView.adapter = mAdapter1
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Handles two child views per row: one opens the book, the other toggles the row's
        // selection.
        mAdapter1!!.setOnItemChildClickListener { _, view, position ->
            val book = mAdapter1!!.data[position] as JSONObject
            if (view.id == R.id.iv_delete) {//打开书
                // An empty token sends the user to login instead of opening the reader.
                if (token == ""){
                    onIntent(LoginActivity::class.java)
                }else{
                    // "num" holds the view count as a string, so it is parsed, incremented and
                    // stored back, for example "12" becomes "13". A non-numeric value makes toInt
                    // throw.
                    var num = (mAdapter1!!.data[position] as JSONObject).getString("num")
                    val nums = num.toInt() + 1
                    (mAdapter1!!.data[position] as JSONObject).put("num",nums.toString())
                    mAdapter1!!.notifyItemChanged(position)
                    val bundle = Bundle()
                    bundle.putInt("id", book.getInt("id"))
                    bundle.putString("name", book.getString("name"))
                    onIntent(BookReadActivity::class.java, bundle)
                    (mAdapter1!!.data[position] as JSONObject).put("readBook",1)
                    mAdapter1!!.notifyItemChanged(position)
                }
            }else if (view.id == R.id.book_status) {//选择书
                // Flips this row's status and moves chooseNum by one in the same direction.
                if ((mAdapter1!!.data[position] as JSONObject).getInt("status") == 1){
                    (mAdapter1!!.data[position] as JSONObject).put("status",0)
                    chooseNum--
                }else{
                    chooseNum++
                    (mAdapter1!!.data[position] as JSONObject).put("status",1)

                }
                // The select-all indicator turns on only when the count reaches the loaded size.
                // For example, 10 of 10 selected sets isChoose, while 9 of 10 clears it.
                if(chooseNum < mAdapter1!!.data.size){
                    isChoose = false
                    tv_choose.setTextColor(Color.parseColor("#999999"))
                    iv_choose_book.setImageResource(R.drawable.book_not)
                }else{
                    isChoose = true
                    tv_choose.setTextColor(Color.parseColor("#D2AD78"))
                    iv_choose_book.setImageResource(R.drawable.book_yes)
                }
               tv_choose_num.text = "$chooseNum"
                // Passing a payload lets the adapter apply a partial update to this one row.
                mAdapter1!!.notifyItemChanged(position,"notify")
            }
        }
    }

    /**
     * Requests one page of 10 items. setList uses the same 10 to decide whether more pages exist.
     */
    private fun loadListAction() {
        val entity = HttpParams()
        entity.put("pageNum",pageNum)
        entity.put("pageSize",10)
        // Only code 200 updates the list. A 200 response without a "data" object throws.
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.BOOK_COLLECTION_LIST_URL, entity, object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200){
                    loaded = true
                    val data = resObj.optJSONObject("data")!!
                    setList(data)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    onListFailed()
                }
            }

        })
    }

     /**
      * Called when a load did not reach setList. It undoes the load-more increment, so page 3
      * becomes 2, while page 1 stays at 1. It also stops both refresh indicators.
      */
     private fun onListFailed() {
         if (pageNum > 1) pageNum--
         refreshLayout.finishRefresh()
         refreshLayout.finishLoadMore()
     }

     /**
      * Sends the joined ids as a JSON body. On code 200 it leaves manage mode and reloads from
      * page 1, and any other code changes nothing.
      */
     private fun deleteBook() {
         val bm = HashMap<String,Any>()
         bm.put("ids",ids)
         onPostRequest2JsonAction(HttpUrls.BOOK_DELETE_URL, bm, object : IRequestCallback{
             override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                 val code = resObj!!.optInt("code")
                 if (code == 200){
                     showToast("删除成功")
                     isManager = false
                     pageNum = 1
                     loadListAction()
                     setRightText("")
                     setRightImagViewDrawable(R.drawable.sandian_black)
                     rl_music.visibility = View.GONE
                 }
             }

             override fun onRequestError(resObj: JSONObject?) {

             }

             override fun onRequestFinish() {

             }

         })
     }

     @Throws(JSONException::class)
     fun setList(data : JSONObject) {
        // Clears a previous no-more-data state first, so a refresh after reaching the end can load
        // further pages again.
        refreshLayout.resetNoMoreData()
        val jsonArray: JSONArray = data.getJSONArray("records")
        // A page shorter than the page size of 10 is treated as the last one.
        if (jsonArray.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        refreshLayout.finishRefresh()
        // Builds a fresh list so that only this page's rows are added to the adapter.
        bookList = arrayListOf<JSONObject>()
        val listSize = jsonArray.length()
        if (listSize > 0) {
            for (index in 0 until listSize) {
                val obj = JSONObject()
                // Server fields are renamed to the keys the adapter reads: knwlmName becomes name,
                // coverImg becomes logoImg, writer becomes user_name, browse becomes num, and the
                // server's num becomes readBook.
                obj.put("id", (jsonArray.optJSONObject(index).optString("id")))
                obj.put(
                    "name",
                    ((jsonArray.optJSONObject(index).optString("knwlmName"))
                        ))
                // getInt throws when favoriteId is missing, whereas the other fields fall back
                // through opt calls.
                obj.put("favoriteId",
                    ((jsonArray.optJSONObject(index).getInt("favoriteId")))
                )
                obj.put(
                    "logoImg",
                    (jsonArray.optJSONObject(index).optString("coverImg"))
                )
                obj.put(
                    "user_name",
                    (jsonArray.optJSONObject(index).optString("writer"))
                )
                obj.put("num",(jsonArray.optJSONObject(index).optString("browse")))
                // New rows take the current manage and select-all state, so appended pages match
                // the rows already shown.
                if (isManager){
                    obj.put("type",1)
                }else{
                    obj.put("type",0)
                }
                if (isChoose){
                    obj.put("status",1)
                }else{
                    obj.put("status",0)
                }
                obj.put("readBook",(jsonArray.optJSONObject(index).optInt("num")))
                bookList.add(obj)
            }
        }

        // Page 1 replaces the data and resets the selection count, and an empty result shows the
        // empty layout instead of the list.
        if (pageNum == 1) {
            chooseNum = 0
            if (bookList.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            mAdapter1!!.setData(bookList)
            tv_choose.setTextColor(Color.parseColor("#999999"))
            iv_choose_book.setImageResource(R.drawable.book_not)
            tv_choose_num.text = "$chooseNum"
        } else {
            mAdapter1!!.addMoreData(bookList)
            // While select-all is on, appended rows arrive selected, so the count grows. For
            // example, 10 selected plus 7 new rows gives 17.
            if (isChoose) chooseNum += bookList.size
            tv_choose_num.text = "$chooseNum"
        }
    }

    /**
     * The popup is built once and its listener reused, and each tap only shows it again.
     */
    private fun initStatusPop() {
        if (mPopup == null) {
            mPopup = BookPopupWindow(this)
            mPopup!!.setSelectItemListener(object : BookPopupWindow.IItemClickListener {
                override fun onDismissListener() {
                }

                // Confirming enters manage mode: every row gets "type" 1 and "status" 0, the count
                // goes to 0, and the toolbar shows the cancel text.
                override fun onConfirmAction(dataObj: JSONObject) {
                    chooseNum = 0
                    for (i in 0 until mAdapter1!!.data.size){
                        (mAdapter1!!.data[i] as JSONObject).put("type",1)
                        (mAdapter1!!.data[i] as JSONObject).put("status",0)
                    }
                    isManager = true
                    mAdapter1!!.notifyDataSetChanged()
                    rl_music.visibility = View.VISIBLE
                    isChoose = false
                    tv_choose.setTextColor(Color.parseColor("#999999"))
                    iv_choose_book.setImageResource(R.drawable.book_not)
                    tv_choose_num.text = "$chooseNum"
                    hideRightImagView()
                    setRightText("取消",Color.parseColor("#D2AD78"))
                }
            })
        }
        mPopup!!.show(toolbarRightImg, refreshLayout)
    }

    /**
     * On code 200 the returned data string becomes pageID. If the request fails, pageID stays
     * empty, so the next onResume tries again.
     */
    private fun startPageNum(){
        val entity = HttpParams("pageNo",pageNo)
        entity.put("sourceName","yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, entity, object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200){
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * Does nothing when no record is open. pageID is cleared before the request, so the record is
     * treated as closed whatever the end call returns.
     */
    private fun stopPageNum(){
        if (pageID != ""){
            val entity = HttpParams("id",pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, entity, object : IRequestCallback{
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }

                override fun onRequestError(resObj: JSONObject?) {

                }

                override fun onRequestFinish() {

                }

            })
        }
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_book_collection
    }
}
