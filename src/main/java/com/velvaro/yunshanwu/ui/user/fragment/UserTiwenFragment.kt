/*
 * Shows one user's questions as a paged list and keeps the loaded rows in step with broadcasts
 * sent from other screens. initView registers the receiver, builds the RecyclerView and requests
 * page 1. refreshTop and loadMore set pageNum and call loadDynamicAction, whose callback hands the
 * data to setInfo on success or to onLoadFailed otherwise. Both methods finish the shared
 * SmartRefreshLayout, which lives either in UserHomeAct or in the grandparent UserFragment,
 * depending on the status of the parent UserDoubtsFragment. setInfo copies each record into a
 * small JSONObject, then replaces the adapter's data on page 1 and appends it on later pages.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.ui.find.ui.WriteAnswerAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.adapter.UserTiwenAdapter
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct

import kotlinx.android.synthetic.main.fragment_list.*

import org.json.JSONArray
import org.json.JSONObject

class UserTiwenFragment : ProFragment() {
    var mAdapter: UserTiwenAdapter? = null
    /**
     * Set to the index of the row whose child view was last clicked.
     */
    var position: Int = 0
    /**
     * Page requested next, counted from 1: refreshTop resets it, loadMore raises it and
     * onLoadFailed lowers it again.
     */
    var pageNum = 1
    /**
     * Replaced on every setInfo call, so it only ever holds the rows of the latest page.
     */
    var list = ArrayList<JSONObject>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_list
    }

    override fun initData() {

    }

    override fun initView() {
        // Registered on the activity for the "refreshTiwenUser" action and unregistered in
        // onDestroyView, so the receiver lives exactly as long as this view.
        activity!!.registerReceiver(broadcastReceiver, IntentFilter("refreshTiwenUser"))
        initRecyclerView()
        pageNum = 1
        loadDynamicAction()
    }

    override fun initListener() {
        (activity as ProAct?)!!.iv_refresh_view.setOnClickListener {
            // The refresh button belongs to the host activity and reloads from page 1.
            refreshTop()
        }
    }

    override fun onDestroyView() {
        // Uses a safe call because the fragment may already be detached from its activity.
        activity?.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    override fun processLogic(savedInstanceState: Bundle?) = Unit

    fun refreshTop(){
        pageNum = 1
        loadDynamicAction()
    }

    fun loadMore(){
        pageNum++
        loadDynamicAction()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = UserTiwenAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter!!.data[position] as JSONObject
            this.position = position
            when(view.id){
                R.id.tv_write_answer->{
                    // An empty token means no one is logged in, so the login screen opens instead
                    // of the answer screen.
                    if(token == ""){
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    val bundle = Bundle()
                    bundle.putString("json",item.toString())
                    // Passes the whole row as a JSON string and uses request code 7777.
                    onIntentForResult(WriteAnswerAct::class.java,bundle,7777)
                }
                R.id.ll_talk->{
                    val bundle = Bundle()
                    bundle.putInt("id",item.getInt("id"))
                    bundle.putInt("answerId",0)
                    bundle.putInt("commentId",0)
                    // Opens the question detail with request code 9999, using 0 for answerId and
                    // commentId.
                    onIntentForResult(TiwenDetailAct::class.java,bundle,9999)
                }
            }
        }
    }


    private fun loadDynamicAction(){
        // Requests type 2 with a page size of 10, which is the size setInfo checks against to
        // detect the last page.
        val hp = HttpParams().apply {
            put("userId",uid)
            put("type",2)
            put("pageNum",this@UserTiwenFragment.pageNum)
            put("pageSize",10)
        }
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.QUESTION_LIST_URL1, hp, object : IRequestCallback {
            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only a code of 200 sets loaded; any other code leaves loaded false, so
                // onRequestFinish reports the load as failed.
                if (resObj!!.optInt("code") == 200) {
                    loaded = true
                    val jsonObject = resObj.optJSONObject("data")
                    setInfo(jsonObject!!)
                }
            }
            // Runs after either success or error, so every request that does not set loaded ends
            // in onLoadFailed.
            override fun onRequestFinish() {
                if (!loaded) {
                    onLoadFailed()
                }
            }
        })
    }

    private fun onLoadFailed() {
        // Rolls back the page that loadMore advanced. For example, if page 3 fails, pageNum goes
        // from 3 back to 2 and the next load-more asks for page 3 again; page 1 is never lowered.
        if (pageNum > 1) pageNum--
        val layout = if ((parentFragment as UserDoubtsFragment).getStatus() == 1) {
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        } else {
            ((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        }
        // Passing false marks both the refresh and the load-more as failed in SmartRefreshLayout.
        layout?.finishRefresh(false)
        layout?.finishLoadMore(false)
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (mAdapter == null) {
                return
            }
            // The "type" extra selects the edit: 0 removes a row, 1 adds the current user's avatar
            // and 2 overwrites the count and avatars from the extras.
            if (intent.getIntExtra("type", -1) == 0) {
                val id = intent.getIntExtra("id", 0)
                var pos = -1
                // If several rows share the id, the loop keeps the last match.
                for (i in 0 until mAdapter!!.data.size) {
                    if (id == (mAdapter!!.data[i] as JSONObject).getInt("id")) {
                        pos = i
                    }
                }
                if (pos != -1) {
                    mAdapter!!.data.removeAt(pos)
                    mAdapter!!.notifyDataSetChanged()
                }
            } else if (intent.getIntExtra("type", -1) == 1) {
                val id = intent.getIntExtra("id", 0)
                var pos = -1
                for (i in 0 until mAdapter!!.data.size) {
                    if (id == (mAdapter!!.data[i] as JSONObject).getInt("id")) {
                        // Only rows with num below 4 are chosen; rows that already have 4 or more
                        // answers are left unchanged.
                        if ((mAdapter!!.data[i] as JSONObject).getInt("num") < 4) {
                            pos = i
                        }
                    }
                }
                if (pos != -1) {
                    var logoImg: String = (mAdapter!!.data[pos] as JSONObject).getString("answerLogoImgs")
                    val n = (mAdapter!!.data[pos] as JSONObject).getInt("num") + 1
                    // Avatars are kept as a comma-separated string. For example, num 2 with
                    // "a.png" becomes num 3 with "a.png," followed by the user's avatar, and an
                    // empty string becomes just the avatar.
                    if (logoImg == "") {
                        logoImg = Apps.getUserInfo().getString("avatar")
                    } else {
                        logoImg += "," + Apps.getUserInfo().getString("avatar")
                    }
                    (mAdapter!!.data[pos] as JSONObject).put("num", n)
                    (mAdapter!!.data[pos] as JSONObject).put("answerLogoImgs", logoImg)
                    mAdapter!!.notifyItemChanged(pos)
                }
            } else if (intent.getIntExtra("type", -1) == 2) {
                val id = intent.getIntExtra("id", 0)
                var pos = -1
                for (i in 0 until mAdapter!!.data.size) {
                    if (id == (mAdapter!!.data[i] as JSONObject).getInt("id")) {
                        if ((mAdapter!!.data[i] as JSONObject).getInt("num") < 4) {
                            pos = i
                        }
                    }
                }
                if (pos != -1) {
                    (mAdapter!!.data[pos] as JSONObject).put("num", intent.getIntExtra("num", 0))
                    (mAdapter!!.data[pos] as JSONObject).put("answerLogoImgs", intent.getStringExtra("answerLogoImgs"))
                    mAdapter!!.notifyItemChanged(pos)
                }
            }

        }
    }

    fun setInfo(data: JSONObject) {
        val array: JSONArray = data.getJSONArray("records")
        list = ArrayList<JSONObject>()

        // Status 1 means the refresh layout is in UserHomeAct; otherwise it is in the view of the
        // grandparent UserFragment.
        if((parentFragment as UserDoubtsFragment).getStatus() == 1){
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
            // Fewer than 10 records means this is the last page. For example, 7 records stop
            // further load-more events.
            if(array.length() < 10){
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
            }else{
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
            }
        }else{
            (((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout))!!.finishRefresh()
            if(array.length() < 10){
                (((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout))!!.finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
            }else{
                (((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout))!!.finishLoadMore()
            }
        }

        for (i in 0 until array.length()) {
            val obj = JSONObject()
            obj.put("id", array.getJSONObject(i).getInt("id"))
            obj.put("title", array.getJSONObject(i).getString("des"))
            // answerNum is stored as a string, and the receiver later reads it back with getInt.
            obj.put("num", array.getJSONObject(i).getString("answerNum"))
            obj.put("createDt", array.getJSONObject(i).getString("createDt"))
            obj.put("answerLogoImgs", array.getJSONObject(i).getString("answerLogoImgs"))
            list.add(obj)
        }

        // Page 1 replaces the rows and shows the empty layout when there are none; later pages are
        // appended to the rows already shown.
        if(pageNum == 1){
            mAdapter!!.setData(list)

            if(list.size == 0){
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }else{
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }else{
            mAdapter!!.addMoreData(list)
        }
    }

}
