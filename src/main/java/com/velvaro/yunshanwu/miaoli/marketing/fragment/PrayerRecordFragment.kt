/*
 * Lists the user's prayer records for one feedback status, loaded 20 per page into a
 * pull-to-refresh list. initView reads the status from the arguments and wires the refresh layout
 * and adapter, then initData loads page 1. loadInfo sends the page number, page size and status; a
 * code-200 reply goes to setInfo, which rebuilds each record as a fresh JSONObject and either
 * replaces or appends the adapter data, while errors roll the page back in onLoadFailed. Item
 * buttons open a share-poster dialog or a feedback-image dialog, and saving a poster depends on
 * the host activity's permissions.
 */
package com.velvaro.yunshanwu.miaoli.marketing.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerRecordListAct
import com.velvaro.yunshanwu.miaoli.marketing.adapter.PrayerRecordAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.PrayerFeedbackDialog
import com.velvaro.yunshanwu.utils.dialog.PrayerShareDialog
import kotlinx.android.synthetic.main.base_list.*
import org.json.JSONObject

class PrayerRecordFragment : ProFragment() {
    var tipsDialog: PrayerShareDialog? = null
    /**
     * 1-based page sent to the server; load-more raises it before the request and onLoadFailed
     * lowers it again, so a failed page is requested again next time.
     */
    var pageNum = 1
    /**
     * Sent as prayerFeedbackStatus, so each instance lists only one status; stays 0 when no
     * arguments were set.
     */
    var type = 0

    /**
     * An instance method, so it needs an existing fragment to call; the type put in the Bundle is
     * read back in initView.
     */
    fun newInstance(type: Int): PrayerRecordFragment {
        val args = Bundle()
        args.putInt("type", type)
        val fragment = PrayerRecordFragment()
        fragment.arguments = args
        return fragment
    }

    override fun getLayoutId(): Int {
        return R.layout.base_list
    }

    override fun initView() {
        recyclerView.setBackgroundColor(Color.parseColor("#00000000"))
        if (arguments != null) {
            type = requireArguments().getInt("type")
        }
        initRefreshLayout()
        initAdapter()
    }

    override fun initData() {
        pageNum = 1
        loadInfo()
    }

    override fun initListener() {}
    override fun processLogic(savedInstanceState: Bundle?) {}
    private fun initRefreshLayout() {
        (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).setEnableLoadMore(true) //开启加载
        (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).setEnableRefresh(true) //开启刷新

        (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener {
            // The host must be PrayerRecordListAct or this cast throws; the host reloads its own
            // data alongside page 1 of this list.
            pageNum = 1
            (activity as PrayerRecordListAct).loadInfo()
            loadInfo()
        }
        (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).setOnLoadMoreListener {
            // For example, going from page 2 to 3; if that request fails, onLoadFailed sets it
            // back to 2.
            pageNum++
            loadInfo()
        }
    }

    private fun loadInfo() {
        val params: HttpParams = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        params.put("prayerFeedbackStatus", type)
        onGetRequestAction(HttpUrls.PRAYER_JOIN_LIST_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only a 200 code reaches setInfo. Other codes finish the refresh and load-more
                // indicators in onLoadFailed.
                if (resObj!!.optInt("code") == 200) {
                    setInfo(resObj.getJSONObject("data"))
                } else {
                    onLoadFailed()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                onLoadFailed()
            }
        })
    }

    private fun onLoadFailed() {
        // Page 1 is never lowered, so pageNum stays at least 1.
        if (pageNum > 1) pageNum--
        (view?.findViewById<View>(R.id.refreshLayout) as? SmartRefreshLayout)?.apply {
            // Both indicators are stopped whichever one was running; the safe call skips this once
            // the view is gone.
            finishRefresh()
            finishLoadMore()
        }
    }

    fun setInfo(data: JSONObject) {
        // getJSONArray throws if data has no records array.
        val jsonArray = data.getJSONArray("records")
        (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).resetNoMoreData()
        // Clearing first lets a refresh reopen load-more after an earlier end; a short page, such
        // as 13 records against a size of 20, marks the last page.
        if (jsonArray.length() < 20) {
            (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMoreWithNoMoreData()
        }
        (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
        (requireView().findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
        // Each record is copied field by field; a missing key makes getInt or getString throw, and
        // getString turns numbers into text.
        val list = ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            val dict = JSONObject()
            dict.put("id", jsonArray.getJSONObject(i).getInt("id"))
            dict.put("amount", jsonArray.getJSONObject(i).getString("amount"))
            dict.put("content", jsonArray.getJSONObject(i).getString("content"))
            dict.put("createDt", jsonArray.getJSONObject(i).getString("createDt"))
            dict.put("logoImg", jsonArray.getJSONObject(i).getString("logoImg"))
            dict.put("prayerFeedbackImgs", jsonArray.getJSONObject(i).getString("prayerFeedbackImgs"))
            dict.put("prayerFeedbackStatus", jsonArray.getJSONObject(i).getString("prayerFeedbackStatus"))
            dict.put("templeName", jsonArray.getJSONObject(i).getString("templeName"))
            dict.put("title", jsonArray.getJSONObject(i).getString("title"))
            dict.put("toPrayer", jsonArray.getJSONObject(i).getString("toPrayer"))
            list.add(dict)
        }
        // Page 1 replaces the whole list and decides between the empty view and the list; later
        // pages only append.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            // When page 1 is empty, the empty layout's button closes the activity.
            if (list.size == 0) {
                (requireView().findViewById<View>(R.id.tv_no_data) as TextView).text = "暂无活动"
                (requireView().findViewById<View>(R.id.tv_gogogo) as TextView).visibility = View.VISIBLE
                (requireView().findViewById<View>(R.id.tv_gogogo) as TextView).text = "去祈愿"
                (requireView().findViewById<View>(R.id.tv_gogogo) as TextView).setOnClickListener { v: View? -> requireActivity().finish() }
                (requireView().findViewById<View>(R.id.base_empty_layout) as LinearLayout).visibility = View.VISIBLE
                recyclerView!!.visibility = View.GONE
            } else {
                (requireView().findViewById<View>(R.id.base_empty_layout) as LinearLayout).visibility = View.GONE
                recyclerView!!.visibility = View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    /**
     * Index of the last clicked item, set by the child-click handler.
     */
    var position = 0
    var mAdapter: PrayerRecordAdapter? = null

    fun initAdapter() {
        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = linearLayoutManager
        mAdapter = PrayerRecordAdapter(recyclerView)
        recyclerView!!.adapter = mAdapter
        // Looks up the clicked record by its adapter index, then acts on the id of the child view
        // that was tapped.
        mAdapter!!.setOnItemChildClickListener { _, view, position2 ->
            val `object` = mAdapter!!.data[position2] as JSONObject
            position = position2
            if (view.id == R.id.itemLayout) {
                Log.e("eeee", "itemLayout: ")
            } else if (view.id == R.id.tv_poster) {
                showPoster(`object`)
            } else if (view.id == R.id.tv_see_feedback) {
                // The dialog is shown before setInfo receives the raw prayerFeedbackImgs string.
                val feedbackDialog = PrayerFeedbackDialog(contexts, object : PrayerFeedbackDialog.OnClick {
                    override fun click(view: View) {}
                })
                feedbackDialog.show()
                val imgs = `object`.getString("prayerFeedbackImgs")
                feedbackDialog.setInfo(imgs)
            }
        }
    }

    /**
     * Reports the share with type 53 and the record id; every callback is empty, so the result is
     * ignored.
     */
    private fun sendShare(shareFromId: Int) {
        val params: MutableMap<String, Any> = HashMap()
        params["shareFromType"] = 53
        params["shareFromId"] = shareFromId
        onPostRequest2JsonAction(HttpUrls.USER_SHARE_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}
            override fun onRequestError(resObj: JSONObject?) {}
        })
    }

    fun showPoster(data: JSONObject) {
        tipsDialog = PrayerShareDialog(contexts, object : PrayerShareDialog.OnClick {
            override fun click(view: View?, v: NestedScrollView) {
                // Without the host's permissions nothing is saved; permissions are requested and
                // the user must tap again afterwards.
                if (isHasPermissions((activity as ProAct).permissionsGroups)) {
                    // The poster is drawn from the scroll view and saved under the current
                    // millisecond time plus a fixed suffix.
                    SimpleUtils.saveBitmapToSdCard(activity, SimpleUtils.getBitmapByView(v), System.currentTimeMillis().toString() + "随喜祈愿带海报")
                    tipsDialog!!.dismiss()
                    // The share is reported only after the image has been saved.
                    sendShare(data.getInt("id"))
                } else {
                    hasRequestPermissions((activity as ProAct).permissionsGroups)
                }
            }
        })
        // The dialog is shown before the record is passed to setInfo.
        tipsDialog!!.show()
        tipsDialog!!.setInfo(data)
    }
}
