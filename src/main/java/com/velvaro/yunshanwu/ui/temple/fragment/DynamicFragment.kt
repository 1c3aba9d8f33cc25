/*
 * Shows a paged list of a temple's posts inside TempleDetailAct and reads templeId from that host.
 * Pull-to-refresh resets pageNum to 1 and load-more increments it. Both call loadInfoAction, whose
 * setInfo replaces the adapter data on page 1 or appends it otherwise. A receiver registered in
 * initView and removed in onDestroyView patches like and comment counts of rows already shown.
 */
package com.velvaro.yunshanwu.ui.temple.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.temple.adapter.DynamicAdapter
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct

import org.json.JSONObject

class DynamicFragment : ProFragment() {
    var ritualTypeId: Int =0// 仪式类型ID
    var pageNum = 1
    var mAdapter: DynamicAdapter? = null
    /**
     * Holds only the rows of the most recent page; setInfo replaces it on each call.
     */
    var list = ArrayList<JSONObject>()
    var isMai : Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    //初始化视图部件
    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        val filter = IntentFilter()
        filter.addAction("refreshDynamicView")
        // Registered on the activity rather than the fragment, so onDestroyView has to unregister
        // it or the activity keeps delivering to a dead view.
        activity!!.registerReceiver(broadcastReceiver, filter)
    }

    //初始化事件监听器
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener { loadInfoAction() }
        requireView().findViewById<ImageView>(R.id.iv_online_back).setOnClickListener {//点击返回
            activity!!.finish()
        }
    }

    override fun initData() {
        loadInfoAction()
    }

    override fun onDestroyView() {
        activity?.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    //初始化SmartRefreshLayout
    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Refresh restarts from the first page, so setInfo will replace the list instead
                // of appending to it.
                pageNum = 1
                isMai = 0
                loadInfoAction()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Advanced before the request; loadInfoAction's finish callback steps it back if
                // the page fails.
                pageNum++
                loadInfoAction()
            }
    }

    //初始化RecyclerView
    fun initRecyclerView() {
        //RecyclerView设置布局管理器
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        //RecyclerView实例化适配器
        mAdapter = DynamicAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        //RecyclerView适配器设置子View点击监听
        mAdapter!!.setOnItemChildClickListener { _, itemView, position ->
            val dynamicItem = mAdapter!!.data[position]
            // Any of the four item layouts opens DynamicDetailAct with the post id and isMai 0;
            // clicks on other child ids are ignored.
            if(itemView.id == R.id.itemLayout1 || itemView.id == R.id.itemLayout2 || itemView.id == R.id.itemLayout3 || itemView.id == R.id.itemLayout4){
                val mBundle = Bundle()
                mBundle.putInt("id", dynamicItem.getInt("id"))
                mBundle.putInt("isMai", 0)
                onIntent(DynamicDetailAct::class.java, mBundle)
            }
        }
    }

    /**
     * 功能：加载动态列表
     */
    private fun loadInfoAction() {
        //参数
        val httpParams = HttpParams()
        httpParams.put("pageNum", pageNum)
        // Page size 14 must match the check in setInfo, which treats a shorter page as the last
        // one.
        httpParams.put("pageSize", 14)
        // The cast requires the host to be TempleDetailAct; any other host throws
        // ClassCastException.
        httpParams.put("templeId", (activity as TempleDetailAct).id)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        // loaded turns true only on a 200 response. Otherwise onRequestFinish fails both
        // indicators and undoes the page increment, so a failed load of page 3 leaves pageNum at
        // 2.
        onGetRequestAction(HttpUrls.TEMPLE_DYNAMIC_URL, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh spinner is stopped on every parsed response, even one whose code is
                // not 200.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    loaded = true
                    val jsdata = resObj.optJSONObject("data")
                    setInfo(jsdata!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {
                if (!loaded) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    // Only pages past the first are rolled back, so pageNum never drops below 1.
                    if (pageNum > 1) pageNum--
                }
            }
        })
    }

    //设置数据和UI
    fun setInfo(data: JSONObject) {
        // Clearing the no-more-data state first lets a refresh re-enable load-more after an
        // earlier short page ended it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val jsArrList = data.getJSONArray("records")
        // A page shorter than 14 is taken as the last, so 9 records mark no more data. A final
        // page of exactly 14 needs one more, empty, request before the footer stops.
        if(jsArrList.length()<14){
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list= ArrayList()
        // Copies each record under the keys the rows use here: title becomes name, createDt
        // becomes time and readNumLabel becomes readNum. getString and getInt throw JSONException
        // if a field is absent.
        for(i in 0 until jsArrList.length()) {
            val dynamicItem = JSONObject()
            dynamicItem.put("logoImg", jsArrList.getJSONObject(i).getString("logoImg"))
            dynamicItem.put("name", jsArrList.getJSONObject(i).getString("title"))
            dynamicItem.put("content", jsArrList.getJSONObject(i).getString("content"))
            dynamicItem.put("time", jsArrList.getJSONObject(i).getString("createDt"))
            dynamicItem.put("id", jsArrList.getJSONObject(i).getInt("id"))
            dynamicItem.put("commentNum", jsArrList.getJSONObject(i).getString("commentNum"))
            dynamicItem.put("likesNum", jsArrList.getJSONObject(i).getString("likesNum"))
            dynamicItem.put("isLikes", jsArrList.getJSONObject(i).getInt("isLikes"))
            dynamicItem.put("readNum", jsArrList.getJSONObject(i).getString("readNumLabel"))
            list.add(dynamicItem)
        }
        // The empty view is decided only on page 1; an empty later page just appends nothing.
        if (pageNum == 1) {
            if (list.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    /**
     * 动态点赞、评论数变化广播监听器
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val type = intent.getIntExtra("type", 0)
            if(mAdapter!=null){
                val id = intent.getIntExtra("id", 0)
                var position = -1
                // Scans every row for the broadcast id. If ids repeat, the last match wins; an
                // unknown id leaves position at -1, so nothing changes.
                for (i in 0..mAdapter!!.data.size-1){
                    if(id == mAdapter!!.data[i].getInt("id")){
                        position = i
                    }
                }
                // Type 2 replaces the like state and count, 3 adds one comment and 4 sets the
                // comment total. Any other type, including the default 0, is ignored.
                when(type){
                    2 ->{
                        if(position != -1){
                            mAdapter!!.data[position].put("isLikes",intent.getIntExtra("isLikes",0))
                            mAdapter!!.data[position].put("likesNum",intent.getIntExtra("likesNum",0))
                            mAdapter!!.notifyItemChanged(position)
                        }
                    }
                    3 ->{
                        if(position != -1){
                            // optInt also parses the string stored by setInfo, so "5" becomes 6,
                            // which is then stored back as a number.
                            val commentNum = mAdapter!!.data[position].optInt("commentNum") + 1
                            mAdapter!!.data[position].put("commentNum",commentNum)
                            mAdapter!!.notifyItemChanged(position)
                        }
                    }
                    4 ->{
                        if(position != -1){
                            mAdapter!!.data[position].put("commentNum",intent.getIntExtra("commentNum",0))
                            mAdapter!!.notifyItemChanged(position)
                        }
                    }
                }
            }
        }
    }
}
