/*
 * Right-side drawer dialog that pages through a remote list and reports the id of the row the user
 * taps. setId stores the Authorization token and loads the first page. Pull-to-refresh resets
 * pageNum to 1 and pull-up increments it, and both then call getApply, which fetches 20 rows per
 * page. A good response goes to setComment, which maps the records into list and either replaces
 * or extends the adapter data. Failures go through loadFailed, which undoes the page step and
 * stops the indicators. Tapping a row title marks it, fires OnClick with its id and dismisses.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.valtavia.library.base.BaseCallback
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.ProDialog
import com.velvaro.yunshanwu.ui.practice.adapter.CiSongAdapter
import kotlinx.android.synthetic.main.dialog_cisong.*
import org.json.JSONException
import org.json.JSONObject

class CiSongDialog : ProDialog {


    var mAdapter: CiSongAdapter? = null
    var token = ""
    /**
     * One-based page index shared by the refresh listeners, getApply, setComment and loadFailed.
     */
    var pageNum = 1
    /**
     * Holds every row loaded since the last first-page load, in server order.
     */
    var list = arrayListOf<JSONObject>()
    private var onClick: OnClick? = null
    var position = 0

    private fun loadFailed() {
        // Undoes a load-more step so the next pull asks for the same page again: a failed request
        // for page 3 leaves pageNum at 2, and page 1 stays 1.
        if (pageNum > 1) pageNum--
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, click: OnClick?) : super(context) {
        this.onClick = click
    }

    fun setOnClickListener(click: OnClick?) {
        this.onClick = click
    }

    override fun initWindow() {
        val window = window!!
        val layoutParams = window.attributes
        // The division happens first: a width of 1080 gives 1080 / 5 * 3 = 648 pixels.
        layoutParams.width = Apps.pingmuWidth / 5 * 3
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams //设置生效
        window.setGravity(Gravity.RIGHT)
        setCanceledOnTouchOutside(true)

    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    fun setId(token: String) {
        this.token = token
        // Loading starts as soon as the token is set, and each later page reuses the token in the
        // Authorization header.
        getApply()
    }

    override fun initView() {

    }

    override fun initData() {
        initRefreshLayout()
        initRecyclerView()
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)//是否启用上拉加载功能
        refreshLayout.setEnableRefresh(true)//是否启用下拉刷新功能
        refreshLayout.setOnRefreshListener { refreshLayout -> //下拉刷新：从第一页重新加载
            pageNum = 1
            getApply()
        }
        refreshLayout.setOnLoadMoreListener { refreshlayout -> //上拉加载下一页
            pageNum++
            getApply()
        }
    }

    // 分页获取列表
    fun getApply() {
        val params = HttpParams()
        params.put("pageSize", 20)
        // pageNum is read when the request is built, so the listeners change it before calling
        // getApply.
        params.put("pageNum", pageNum)
        OkGo.get<String>(HttpUrls.JAPA_LIST_URL).tag(this).params(params).headers("Authorization", token)
                .execute(object : BaseCallback() {
                    override fun onSuccess(response: Response<String>) {
                        val jsons = JSONObject(response.body())
                        val code = jsons.optInt("code")
                        val msg = jsons.optString("msg")
                        // Codes 201, 501 and 500 count as failures. Any other code is taken as
                        // success and must carry a data object, or data!! throws.
                        if (code == 201) {
                            showToast(msg)
                            loadFailed()
                        } else if (code == 501) {
                            showToast(msg)
                            loadFailed()
                        } else if (code == 500) {
                            showToast("服务器异常")
                            loadFailed()
                        } else {
                            val data = jsons.optJSONObject("data")
                            setComment(data!!)
                        }
                    }

                    override fun onError(response: Response<String>) {
                        showToast("网络连接失败！")
                        loadFailed()
                    }

                    override fun onFinish() {
                        // Runs after both onSuccess and onError.
                        hideLoadings()
                    }
                })
    }

    @Throws(JSONException::class)
    fun setComment(data: JSONObject) {
        // A first-page response replaces the accumulated list instead of appending to it.
        if (pageNum == 1) {
            list = arrayListOf<JSONObject>()
        }
        refreshLayout.resetNoMoreData()
        var records = data.getJSONArray("records")
        // A short page marks the end: 20 records keep load-more active, while 7 records disable it
        // until the next resetNoMoreData.
        if (records.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        refreshLayout.finishRefresh()
        if (records.length() > 0) {
            for (i in 0 until records.length()) {

                // Each record is reduced to its id, a name taken from knwlmName, its num and an
                // unselected status of 0.
                var model = JSONObject()
                model.put("id", records.optJSONObject(i).optString("id"))
                model.put("name", records.optJSONObject(i).optString("knwlmName"))
                model.put("num", records.optJSONObject(i).optString("num"))
                model.put("status", 0)
                list.add(model)
            }
        }

        if (pageNum == 1) {
            // Hands the adapter a new ArrayList rather than the list field itself.
            mAdapter!!.setData(ArrayList(list))
        } else {
            // Appends only the rows just added: if list held 40 rows and 15 records arrive, list
            // grows to 55 and the sublist runs from 40 until 55.
            mAdapter!!.addMoreData(ArrayList(list.subList(list.size - records.length(), list.size)))
        }
    }

    fun initRecyclerView() {
        // setComment relies on the mAdapter created here, so initData has to run before a
        // successful response arrives.
        recycler_recommend.setLayoutManager(LinearLayoutManager(context))
        mAdapter = CiSongAdapter(recycler_recommend)
        recycler_recommend.setAdapter(mAdapter)
        mAdapter!!.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            var model = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.tv_title ->{
                    // Only the tapped row keeps status 1.
                    for (i in 0 until mAdapter!!.data.size) {
                        if (i == position) {
                            (mAdapter!!.data[i] as JSONObject).put("status", 1)
                        } else {
                            (mAdapter!!.data[i] as JSONObject).put("status", 0)
                        }

                    }
                    mAdapter!!.notifyDataSetChanged()
                    if (onClick !=null) {
                        // id was stored as a string; getInt converts it to an int and throws
                        // JSONException if it is not numeric.
                        onClick!!.click(view,model.getInt("id"))
                    }
                    // Dismisses even when no callback is set.
                    dismiss()
                }
            }
        }
    }


    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_cisong
    }

    override fun onViewClick(v: View) {

    }

    interface OnClick {
        fun click(view: View?, id: Int)
    }
}
