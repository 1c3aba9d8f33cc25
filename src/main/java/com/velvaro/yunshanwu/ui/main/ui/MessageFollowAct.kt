/*
 * Shows a paged list of users who newly followed the current user, fetched ten at a time from
 * MESSAGE_FOLLOW_URL, with pull-to-refresh and load-more moving pageNum. Each response is mapped
 * into flat JSONObjects for MessageFollowAdapter; page 1 replaces the adapter data and later pages
 * append to it. Tapping an avatar opens that user's home screen. Tapping the status button follows
 * the user back when status is 2 and then reloads page 1, or opens a one-to-one TUICore chat when
 * status is 3. onResume opens a browse record and onStop closes it, with pageID carrying the
 * record id between them.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.tencent.qcloud.tuicore.TUICore
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.main.adapter.MessageFollowAdapter
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import kotlinx.android.synthetic.main.act_volunteer_list.*

import org.json.JSONObject

class MessageFollowAct: ProAct() {

    var mAdapter : MessageFollowAdapter? = null
    /**
     * The 1-based page the next request asks for; load-more raises it before sending, and a failed
     * load-more lowers it again.
     */
    var pageNum = 1
    var list = ArrayList<JSONObject>()
    /**
     * Id of the user to follow back, written just before setFollow reads it.
     */
    var userIds=0

    override fun getLayoutId(): Int {
        return R.layout.act_volunteer_list
    }

    override fun initView() {
        setTitle("新增关注")
        initRefreshLayout()
        initRecyclerView()
        refreshLayout.setBackgroundColor(Color.parseColor("#ffffff"))
    }

    var pageNo="0502"
    /**
     * Empty means no browse record is open; otherwise it holds the id returned by startPageNum.
     */
    var pageID=""

    override fun onResume() {
        super.onResume()
        // Each time the screen returns it reloads from page 1 and, unless one is still open, opens
        // a browse record, whose id is closed in onStop.
        pageNum = 1
        loadInfoAction()
        if (pageID == "") startPageNum()
    }

    override fun onStop(){
        super.onStop()
        stopPageNum()

    }

    override fun initData() {

    }

    override fun initListener() {
        // Reloads whatever page pageNum holds; above 1 the response goes through addMoreData, so
        // that page's rows are appended again.
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(contexts)
        mAdapter = MessageFollowAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            val item = mAdapter!!.data[i] as JSONObject
            when(view!!.id){
                R.id.iv_item -> {
                    // The id is stored in the global Apps.uid as well as passed as the "uid"
                    // extra.
                    Apps.uid = (mAdapter!!.data[i] as JSONObject).getInt("id")
                    startActivityForResult(Intent(this,UserHomeAct::class.java).
                    putExtra("uid",(mAdapter!!.data[i] as JSONObject).getInt("id")),9999)
                }
                R.id.iv_status -> {
                    // Status values other than 2 and 3 ignore the tap.
                    when(item.getInt("status")){
                        2 -> {
                            userIds = item.getInt("id")
                            setFollow(i)
                        }
                        3 -> {

                            val bundle = Bundle()
                            bundle.putInt("chatType", 1) // 会话类型，默认C2C
                            bundle.putString("chatId", item.getString("phone"))

                            // 进入单聊会话或群聊会话
                            bundle.putString("chatName",item.getString("name"))
                            bundle.putBoolean("isTopChat",false)
                            bundle.putString("faceUrl","")
                            TUICore.startActivity("TUIC2CChatActivity", bundle)
                        }
                    }
                }
            }
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        // reqPage fixes the page this call asked for, so the callbacks can tell whether pageNum
        // changed while the request was in flight.
        val reqPage = pageNum
        params.put("pageNum",pageNum)
        params.put("pageSize",10)
        onGetRequestAction(HttpUrls.MESSAGE_FOLLOW_URL,params,object : IRequestCallback{
            override fun onRequestFinish() {
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh indicator stops in both callbacks, whatever the code.
                // Only code 200 changes the list.
                refreshLayout.finishRefresh()
                when(code){
                    200 -> {
                        val data = resObj.optJSONObject("data")
                        // Reasserts the requested page so setInfo's page-1 test matches the
                        // response it is handling.
                        pageNum = reqPage
                        setInfo(data!!)
                    }
                    else -> {
                        refreshLayout.finishLoadMore()
                        // Rolls back a failed load-more so the next one retries the same page:
                        // pageNum 3 fails and becomes 2, and the next swipe asks for 3 again. If a
                        // refresh has already set pageNum to 1, it differs from reqPage and is
                        // left alone, and page 1 is never lowered.
                        if (pageNum == reqPage && reqPage > 1) pageNum--
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (pageNum == reqPage && reqPage > 1) pageNum--
            }

        })
    }


    fun setInfo(data: JSONObject) {
        // Clears any earlier no-more-data state first, so a refresh that returns a full page can
        // load more again.
        refreshLayout.resetNoMoreData()
        val jsonArray = data.getJSONArray("records")
        // For example, 7 records mark the end of the list. Exactly 10 leaves load-more enabled,
        // even if the next page comes back empty.
        if (jsonArray.length() < 10) { //如果数据小于每页显示数，后面没数据
            refreshLayout.finishLoadMoreWithNoMoreData() //加载完成，显示加载完毕，并且footer不消失
        }
        refreshLayout.finishLoadMore()

        list = ArrayList()
        if (jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val json = JSONObject()
                // getInt and getString throw if userId, interestStatus or phone is missing, which
                // aborts the whole page. The opt calls fall back to defaults instead.
                json.put("id", jsonArray.getJSONObject(i).getInt("userId"))
                json.put("name", jsonArray.optJSONObject(i).optString("nickName"))
                val time = jsonArray.optJSONObject(i).optString("createDt")
                json.put("time" ,getTime(time))
                json.put("status" , jsonArray.optJSONObject(i).getInt("interestStatus"))
                json.put("phone" ,jsonArray.getJSONObject(i).getString("phone"))
                json.put("head_icon" ,jsonArray.optJSONObject(i).optString("avatar"))
                list.add(json)
            }
        }
        if (pageNum == 1) { // 刷新
            mAdapter!!.setData(list)
            // The empty view is decided only on page 1. An empty later page just appends nothing.
            if (list.size == 0) {
                base_empty_layout.visibility  = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility  = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else { // 加载
            mAdapter!!.addMoreData(list)
        }
    }


    private   fun setFollow(position:Int){

        val map: MutableMap<String, Any> = HashMap()
        map["userId"] = userIds

        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, map, object : IRequestCallback {
            override fun onRequestFinish() {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                val code = resObj!!.optInt("code")
                // Only code 200 reloads the list; any other code or an error leaves it unchanged,
                // with no message.
                if (code == 200) {
                    // Reloads from page 1 so the followed user's new status replaces the old row.
                    pageNum = 1
                    loadInfoAction()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }
        })
    }


    private fun startPageNum(){
        val params = HttpParams()
        params.put("pageNo",pageNo)
        params.put("sourceName", "yingyongbao")

        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL,params,object : IRequestCallback{
            override fun onRequestFinish() {
            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val  code=resObj!!.optInt("code")
                if (code==200){
                    // The returned data string becomes the record id that stopPageNum sends to
                    // BROWSE_END_URL.
                    pageID=resObj.getString("data")
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
        })
    }

    private fun stopPageNum(){
        if (pageID!="") {
            val params = HttpParams()
            params.put("id", pageID)

            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestFinish() {
                }

                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                }

                override fun onRequestError(resObj: JSONObject?) {
                }
            })
            // Cleared as soon as the end request is sent, not when it answers, so the next
            // onResume always opens a new record.
            pageID = ""
        }
    }


}
