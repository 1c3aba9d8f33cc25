/*
 * Shows a paged list of the current user's fans and lets the user follow or unfollow each one from
 * the row. loadUserAction fetches one page of 20 and passes the response data to setUser. setUser
 * remaps each record into the keys FansAdapter reads, then either replaces the list (page 1) or
 * appends to it. pageNum is shared by the refresh, load-more and reload paths, and an error rolls
 * it back. Row clicks open the user's home page or call setFollow, which flips isFollow locally
 * once the server accepts. onResume and onStop send browse begin and end requests through
 * startPageNum and stopPageNum, linked by pageID, but only while the host FollowAct's
 * mCurrentIndex is 2.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.FollowAct
import com.velvaro.yunshanwu.miaoli.user.adapter.FansAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import com.velvaro.yunshanwu.utils.dialog.TipsDialog
import org.json.JSONObject

class FansFragment : ProFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_each
    }

    /**
     * The shared layout also has search and cancel views, which are hidden here; tv_tips is shown
     * because setUser writes the fan total into it.
     */
    override fun initView() {

        requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_search).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE

        initRefreshLayout()
        initAdapter()
    }

    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * This requires the host activity to be a ProAct, because the cast throws otherwise.
     */
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            // Reloads from the first page so setUser replaces the adapter contents.
            pageNum = 1
            loadUserAction()
        }
    }


    /**
     * Created in initAdapter; the `!!` uses elsewhere assume initView has already run.
     */
    var mAdapter : FansAdapter? = null

    override fun onResume() {
        super.onResume()

        // Every resume reloads page 1, so follow states changed on another screen show up on
        // return.
        pageNum = 1
        loadUserAction()
        if ((activity as FollowAct).mCurrentIndex == 2) {
            Log.e("eeee", "onResume: 粉丝" )
            // Any open browse record is ended before a new one starts, so at most one pageID is
            // live.
            stopPageNum()
            startPageNum()
        }

    }


    override fun onStop() {
        super.onStop()
        if ((activity as FollowAct).mCurrentIndex == 2) {
            Log.e("eeee", "onStop: 粉丝" )
            stopPageNum()
        }
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)

        // Resetting to 1 makes setUser replace the list instead of appending to it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { view: RefreshLayout ->
            pageNum = 1
            loadUserAction()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { _ ->
            pageNum++
            loadUserAction()
        }
    }

    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(getContexts())
        mAdapter = FansAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // position indexes the adapter data, which holds the JSONObjects built in setUser, so "id"
        // and "isFollow" use the remapped keys.
        mAdapter!!.setOnItemChildClickListener { group: ViewGroup, view: View, position: Int ->

            var obj = mAdapter!!.data[position] as JSONObject

            if (view.id == R.id.ll_root) {
                // The uid is stored globally in Apps and also passed as an intent extra.
                Apps.uid = obj.getInt("id")
                startActivity(Intent(activity, UserHomeAct::class.java).putExtra("uid", obj.getInt("id")))
            } else if (view.id == R.id.iv_operate) {
                // setFollow reads this field rather than a parameter, so it sends the id of the
                // row tapped last.
                userIds = obj.getInt("id")

                // Unfollowing (isFollow 1) needs confirmation first; following goes straight to
                // the request. The dialog texts are set after show().
                if (obj.getInt("isFollow") == 1) {
                    val dialog = TipsDialog(getContexts(), object: TipsDialog.OnClick {
                        override fun click(view: View?) {
                            when(view!!.id) {
                                R.id.tv_confirm -> {

                                    setFollow(position)
                                }
                            }
                        }
                    })
                    dialog.show()

                    dialog.setTipsTitle("")
                    dialog.setTips("确认不再关注？")
                    dialog.setConfirmText("确定", Color.parseColor("#D12820"))
                    dialog.setCancelText("取消", Color.parseColor("#000000"))

                } else {
                    setFollow(position)
                }
            }
        }
    }

    var userIds = 0

    /**
     * On code 200, only the local flag of the row at position flips, for example 1 to 0, and only
     * that row is redrawn. Error and finish are ignored, so a failed request leaves the row
     * unchanged.
     */
    fun setFollow(position: Int) {
        val map = HashMap<String, Any>()
        map["userId"] = userIds
        onPostRequest2JsonAction(HttpUrls.FOLLOW_USER_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    var obj = mAdapter!!.data[position] as JSONObject

                    if (obj.getInt("isFollow") == 1) {

                        (mAdapter!!.data[position] as JSONObject).put("isFollow", 0)

                    } else {
                        (mAdapter!!.data[position] as JSONObject).put("isFollow", 1)

                    }
                    mAdapter!!.notifyItemChanged(position)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * Page numbers start at 1, and page 1 is the value that makes setUser replace the list rather
     * than append.
     */
    var pageNum = 1
    /**
     * Sent as-is to the browse-begin request.
     */
    var pageNo = "0604"
    private fun loadUserAction() {

        val params = HttpParams()
        params.put("pageNum", pageNum)
        // The page size of 20 must match the 20 in setUser's no-more-data check.
        params.put("pageSize", 20)
        params.put("type", 1)

        onGetRequestAction(HttpUrls.FOLLOW_USER_LIST_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // Both spinners are finished before the code is checked, so a non-200 reply still
                // stops the refresh indicator.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if (code == 200) {
                    val obj = resObj.optJSONObject("data")
                    setUser(obj!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // This rolls back the load-more increment but never below 1. For example, page 3
                // fails, pageNum returns to 2, and the next load-more asks for page 3 again.
                if (pageNum > 1) {
                    pageNum--
                }
            }

            override fun onRequestFinish() {
            }
        })
    }


    fun setUser(data: JSONObject) {

        // The "total" value is read with getString, so a missing key throws JSONException.
        requireView().findViewById<TextView>(R.id.tv_tips).text = "我的粉丝（" + data.getString("total") + "）"

        val dataArray = data.getJSONArray("records")

        // The no-more flag is cleared and then set again whenever a page has fewer than 20
        // records. A page of 7 marks the end, while a full page of 20 leaves load-more on, even if
        // the next page is empty.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        if (dataArray.length() < 20) { //如果每页的数据少于 PAGE_SIZE 则禁用加载功能
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

        val list = ArrayList<JSONObject>()
        val jsonLength = dataArray.length()
        if (jsonLength > 0) {
            for (i in 0 until jsonLength) {
                // Server keys are renamed to adapter keys: userId becomes id, avatar becomes
                // headIcon, identity becomes type, levelLogoImg becomes xunzhang and isMutual
                // becomes isFollow. status is fixed at 3, and any missing key throws.
                val obj = JSONObject()
                obj.put("id", dataArray.getJSONObject(i).getInt("userId"))
                obj.put("headIcon", dataArray.getJSONObject(i).getString("avatar"))
                obj.put("phone", dataArray.getJSONObject(i).getString("phone"))
                obj.put("nickName", dataArray.getJSONObject(i).getString("nickName"))
                obj.put("type", dataArray.getJSONObject(i).getInt("identity"))
                obj.put("xunzhang", dataArray.getJSONObject(i).getString("levelLogoImg"))
                obj.put("status", 3)
                obj.put("isFollow", dataArray.getJSONObject(i).getInt("isMutual"))
                list.add(obj)
            }
        }
        // Only page 1 can switch to the empty view; an empty later page just appends nothing.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_no_data).text = "没有找到相关用户~"
                requireView().findViewById<ImageView>(R.id.base_empty_img).setImageResource(R.drawable.no_data_new)
            } else {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
            }

        } else {
            mAdapter!!.addMoreData(list)
        }


    }

    /**
     * The returned data string is kept in pageID so that stopPageNum can close this record.
     */
    private fun startPageNum () {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")


        //sourceName = “应用宝”
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

                val code = resObj!!.optInt("code")
                if (code == 200) {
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
     * An empty string means no browse record is open.
     */
    var pageID = ""
    private fun stopPageNum () {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            // pageID is cleared before the request is sent, so repeated onStop calls send at most
            // one end request per id.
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
