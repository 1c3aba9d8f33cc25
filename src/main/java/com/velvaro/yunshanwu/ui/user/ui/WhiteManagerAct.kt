/*
 * Shows a paged whitelist of phone numbers and lets the user add a number through a dialog or
 * remove selected numbers in a manage mode. initView sets up the refresh layout and adapter, then
 * loadInfoAction fetches page pageNum, and setInfo turns the returned records into row objects
 * that either replace or extend the adapter data. Each row's "status" field drives the mode: 0
 * outside manage mode, 1 in manage mode but unselected, and 2 selected. The click listeners and
 * the row click handler change these statuses in place, then bring the all-choose and delete
 * controls in line with them. A successful add or delete reloads from page 1.
 */
package com.velvaro.yunshanwu.ui.user.ui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.user.adapter.WhiteManagerAdapter
import com.velvaro.yunshanwu.utils.dialog.AddWhiteDialog

import org.json.JSONObject

/**
 * 白名单管理
 */
class WhiteManagerAct : ProAct() {
    /**
     * Created in initRecyclerView; the listeners and setInfo dereference it with !!, so it must
     * exist before any click or response.
     */
    var mAdapter: WhiteManagerAdapter? = null
    var position = 0
    /**
     * Refresh and each successful add or delete set it to 1, load more increments it, and
     * onLoadFailed steps it back.
     */
    var pageNum = 1//请求页码
    var pageSize = 10//每页显示数量
    /**
     * True when the all-choose control shows every row as selected; the all-choose click reads it
     * to decide whether to select or clear all rows.
     */
    var isAllChoose = false
    /**
     * Comma-separated ids of the selected rows, built by the delete click just before deleteWhite
     * sends them.
     */
    var ids = ""
    /**
     * Number entered in the add dialog; it must be stored before addWhite reads it.
     */
    var phone = ""

    /**
     * Holds only the rows of the most recently loaded page and is rebuilt by setInfo on every
     * response.
     */
    var list = ArrayList<JSONObject>()

    override fun getLayoutId(): Int {
        return R.layout.ui_white_manager
    }

    /**
     * The refresh layout and adapter are set up before the first load because setInfo uses
     * mAdapter with !! when the response arrives.
     */
    override fun initView() {
        setTitle("白名单管理")
        initRefreshLayout()
        initRecyclerView()
        loadInfoAction()
    }

    override fun initData() {}

    override fun initListener() {
        findViewById<TextView>(R.id.text_add).setOnClickListener {
            AddWhiteDialog(contexts, object : AddWhiteDialog.OnClick {
                override fun click(view: View?, mobile: String) {
                    // Only the confirm button adds a number; clicks carrying any other view id are
                    // ignored.
                    when (view!!.id) {
                        R.id.tv_sure -> {
                            phone = mobile
                            addWhite()
                        }
                    }
                }
            }).show()
        }
        //管理
        findViewById<LinearLayout>(R.id.ll_manager).setOnClickListener {
            // Entering manage mode swaps the add bar for the manage bar and puts every row at
            // status 1, which means in manage mode with nothing chosen.
            setRightText("退出管理", Color.parseColor("#333333"))
            findViewById<RelativeLayout>(R.id.rl_add).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_manager).visibility = View.VISIBLE
            for (i in 0..mAdapter!!.data.size - 1) {
                mAdapter!!.data[i].put("status", 1)
            }
            mAdapter!!.notifyDataSetChanged()
        }
        //退出
        toolbarRight.setOnClickListener {
            // Leaving manage mode restores the idle look of the bar, the all-choose control and
            // the delete button, and returns every row to status 0.
            setRightText("", Color.parseColor("#333333"))
            findViewById<RelativeLayout>(R.id.rl_add).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_manager).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_all_choose)
                .setImageResource(R.drawable.icon_choose_not)
            findViewById<TextView>(R.id.tv_all_choose)
                .setTextColor(Color.parseColor("#999999"))
            findViewById<TextView>(R.id.tv_delete)
                .setBackgroundResource(R.drawable.base_radius_fill_cccccc_10)
            isAllChoose = false
            for (i in 0..mAdapter!!.data.size - 1) {
                mAdapter!!.data[i].put("status", 0)
            }
            mAdapter!!.notifyDataSetChanged()
        }
        //全选按钮
        findViewById<LinearLayout>(R.id.ll_all_choose).setOnClickListener {
            if (isAllChoose) { //取消全选
                // Clearing sets the rows back to 1, not 0, so they stay in manage mode with
                // nothing selected.
                isAllChoose = false
                for (i in 0..mAdapter!!.data.size - 1) {
                    mAdapter!!.data[i].put("status", 1)
                }
                findViewById<TextView>(R.id.tv_all_choose)
                    .setTextColor(Color.parseColor("#999999"))
                findViewById<ImageView>(R.id.iv_all_choose)
                    .setImageResource(R.drawable.icon_choose_not)
                findViewById<TextView>(R.id.tv_delete)
                    .setBackgroundResource(R.drawable.base_radius_fill_cccccc_10)
            } else { //全选
                // Selecting all marks every current row 2 and highlights the delete button.
                isAllChoose = true
                for (i in 0..mAdapter!!.data.size - 1) {
                    mAdapter!!.data[i].put("status", 2)
                }
                findViewById<TextView>(R.id.tv_all_choose)
                    .setTextColor(Color.parseColor("#D2AD78"))
                findViewById<ImageView>(R.id.iv_all_choose)
                    .setImageResource(R.drawable.icon_choose_yes)
                findViewById<TextView>(R.id.tv_delete)
                    .setBackgroundResource(R.drawable.base_radius_fill_d45641_10)
            }
            mAdapter!!.notifyDataSetChanged()
        }
        //删除
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            // Reset first so ids from an earlier press are not carried over. Example: rows 3, 7
            // and 12 with only 3 and 12 at status 2 give "3,12".
            ids = ""
            for (i in 0..mAdapter!!.data.size - 1) {
                if (mAdapter!!.data[i].getInt("status") == 2) {
                    if (ids == "") {
                        ids = mAdapter!!.data[i].getString("id")
                    } else {
                        ids = ids + "," + mAdapter!!.data[i].getString("id")
                    }
                }
            }
            // With nothing selected, no request is sent and the user only sees a toast.
            if (ids == "") {
                showToast("请选择要移除的电话号码")
                return@setOnClickListener
            }
            deleteWhite()
        }
    }

    /**
     * 初始化刷新控件
     */
    private fun initRefreshLayout() {
        //刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Refresh restarts at page 1, which makes setInfo replace the list instead of
            // appending to it.
            pageNum = 1
            loadInfoAction()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // If this load fails, onLoadFailed undoes the increment.
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(contexts)
        mAdapter = WhiteManagerAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        //监听事件
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_choose -> {
                    // Only the tapped row changes, flipping between selected (2) and unselected
                    // (1).
                    for (i in 0..mAdapter!!.data.size - 1) {
                        if (i == position) {
                            if (mAdapter!!.data[i].getInt("status") == 2) {
                                mAdapter!!.data[i].put("status", 1)
                            } else {
                                mAdapter!!.data[i].put("status", 2)
                            }
                        }
                    }

                    // The count taken after the toggle sets the delete button look and the
                    // all-choose state. Example: with 3 rows and 2 selected, delete is highlighted
                    // and isAllChoose is false; selecting the third makes the count equal the
                    // size, so all-choose turns on.
                    var count = 0
                    for (i in 0..mAdapter!!.data.size - 1) {
                        if (mAdapter!!.data[i].getInt("status") == 2) {
                            count++
                        }
                    }
                    if (count != 0) {
                        findViewById<TextView>(R.id.tv_delete)
                            .setBackgroundResource(R.drawable.base_radius_fill_d45641_10)
                    } else {
                        findViewById<TextView>(R.id.tv_delete)
                            .setBackgroundResource(R.drawable.base_radius_fill_cccccc_10)
                    }

                    if (count == mAdapter!!.data.size) {
                        findViewById<TextView>(R.id.tv_all_choose)
                            .setTextColor(Color.parseColor("#D2AD78"))
                        findViewById<ImageView>(R.id.iv_all_choose)
                            .setImageResource(R.drawable.icon_choose_yes)
                        isAllChoose = true
                    } else {
                        findViewById<TextView>(R.id.tv_all_choose)
                            .setTextColor(Color.parseColor("#999999"))
                        findViewById<ImageView>(R.id.iv_all_choose)
                            .setImageResource(R.drawable.icon_choose_not)
                        isAllChoose = false
                    }
                    // Only the tapped row is redrawn, because the bar controls were already
                    // updated directly.
                    mAdapter!!.notifyItemChanged(position)
                }
            }
        }

    }

    /**
     * 加载白名单列表
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(
            HttpUrls.WHITER_LIST_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(tag: String?, json: JSONObject?) {
                    // A non-200 code leaves the list untouched, and onRequestFinish then calls
                    // onLoadFailed.
                    if (json!!.getInt("code") == 200) {
                        loaded = true
                        setInfo(json.getJSONObject("data"))
                    }
                }

                override fun onRequestFinish() {
                    if (!loaded) {
                        onLoadFailed()
                    }
                }

                override fun onRequestError(json: JSONObject?) {
                }
            })
    }

    private fun onLoadFailed() {
        // Example: a load more that raised pageNum to 3 and then failed brings it back to 2, so
        // the next load more asks for page 3 again. Page 1 is never lowered.
        if (pageNum > 1) {
            pageNum--
        }
        // Both finish calls are made so that whichever spinner is running, refresh or load more,
        // stops.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    /**
     * 添加白名单
     */
    internal fun addWhite() {
        val map = HashMap<String, Any>()
        // Sends the number stored by the dialog under the key "phone".
        map.put("phone", phone)

        onPostRequest2JsonAction(
            HttpUrls.ADD_WHITE_URL,
            map,
            object : IRequestCallback {
                override fun onRequestSuccess(tag: String?, json: JSONObject?) {
                    if (json!!.getInt("code") == 200) {
                        // A 200 reply can still carry data "false", which is shown as a failed
                        // add; any other data counts as success and reloads page 1 so the new
                        // number appears.
                        if (json.getString("data").equals("false")){
                            showToast("添加失败")
                        }else{
                            showToast("添加成功")
                            pageNum = 1
                            loadInfoAction()
                        }
                    }
                }

                override fun onRequestFinish() {
                }

                override fun onRequestError(json: JSONObject?) {
                }
            })
    }

    /**
     * 删除白名单
     */
    private fun deleteWhite() {
        val params = HttpParams()
        params.put("ids", ids)

        // Sent as an HTTP DELETE through OkGo, tagged with this activity, with the ids as
        // parameters and the token in the Authorization header.
        OkGo.delete<String>(HttpUrls.DELETE_WHITE_URL)
            .tag(this)
            .params(params)
            .headers("Authorization", token)
            .execute(object : BaseCallback() {
                override fun onSuccess(response: Response<String>) {
                    val json = JSONObject(response.body())
                    // On 200 the list reloads from page 1, and setInfo then also leaves manage
                    // mode; 500 gets a fixed message, and any other code shows the server's msg.
                    if (json.getInt("code") == 200) {
                        pageNum = 1
                        loadInfoAction()
                        showToast("删除成功")
                    } else if (json.getInt("code") == 500) {
                        showToast("服务器异常")
                    } else {
                        showToast(json.getString("msg"))
                    }
                }

                override fun onError(response: Response<String>) {
                    showToast("网络连接失败！")
                }

                override fun onFinish() {
                    // Runs after both success and error, so the loading indicator is hidden either
                    // way.
                    hideLoadings()
                }
            })
    }


    fun setInfo(data: JSONObject) {
        // Clearing the no-more-data flag first lets a refresh re-enable load more after an earlier
        // short page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val inviteList = data.getJSONArray("records")
        // A page with fewer than 10 records, the same count as pageSize, is treated as the last
        // one and stops further load more.
        if (inviteList.length() < 10) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        list = ArrayList()
        if (inviteList.length() > 0) {
            for (i in 0..inviteList.length() - 1) {
                // Each record keeps only its phone (stored as "mobile"), its id and a status of 0,
                // so new rows start unselected.
                var data = JSONObject()
                data.put("mobile", inviteList.optJSONObject(i).optString("phone"))
                data.put("id", inviteList.optJSONObject(i).getInt("id"))
                data.put("status", 0)
                list.add(data)
            }
        }

        // Page 1 replaces the adapter data and resets the whole manage bar; later pages are
        // appended to the rows already shown.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                // An empty first page swaps the list for the empty layout.
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }

            setRightText("", Color.parseColor("#333333"))
            findViewById<RelativeLayout>(R.id.rl_add).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_manager).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_all_choose)
                .setImageResource(R.drawable.icon_choose_not)
            findViewById<TextView>(R.id.tv_all_choose)
                .setTextColor(Color.parseColor("#999999"))
            findViewById<TextView>(R.id.tv_delete)
                .setBackgroundResource(R.drawable.base_radius_fill_cccccc_10)
            isAllChoose = false
        } else {
            mAdapter!!.addMoreData(list)
        }

        // Recounts selected rows across all adapter data to update the all-choose control; when
        // none are selected, the control is left as it is.
        var count = 0
        for (i in 0..mAdapter!!.data.size - 1) {
            if (mAdapter!!.data[i].getInt("status") == 2) {
                count++
            }
        }
        if (count != 0) {
            if (count == mAdapter!!.data.size) {
                findViewById<TextView>(R.id.tv_all_choose)
                    .setTextColor(Color.parseColor("#D2AD78"))
                findViewById<ImageView>(R.id.iv_all_choose)
                    .setImageResource(R.drawable.icon_choose_yes)
                isAllChoose = true
            } else {
                findViewById<TextView>(R.id.tv_all_choose)
                    .setTextColor(Color.parseColor("#999999"))
                findViewById<ImageView>(R.id.iv_all_choose)
                    .setImageResource(R.drawable.icon_choose_not)
                isAllChoose = false
            }
        }
    }
}
