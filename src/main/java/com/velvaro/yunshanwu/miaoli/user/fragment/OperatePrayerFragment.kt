/*
 * Shows a paged list of prayer operations, filtered by a type argument, inside a
 * UserOperateFragment. It drives that parent's SmartRefreshLayout and disables its own
 * refreshLayout1. Pull-to-refresh resets to page 1, reloads this list and also asks the
 * grandparent PersonFragment to reload; load-more moves to the next page. loadInfo sends a GET for
 * 20 rows. A success goes to setInfo, which closes the parent's refresh animations and then
 * replaces or appends adapter data, while a non-200 code or a network error goes to onLoadFailed.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.act.OperatePrayerDetailAct
import com.velvaro.yunshanwu.miaoli.user.adapter.OperatePrayerAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.user.PersonFragment
import kotlinx.android.synthetic.main.fargment_operate_prayer.*
import org.json.JSONObject

class OperatePrayerFragment : ProFragment() {
    /**
     * Because this is a member function it needs an existing instance to be called on, but only
     * the returned fragment receives the type argument.
     */
    fun newInstance(type: Int): OperatePrayerFragment {
        val bundle = Bundle()
        bundle.putInt("type", type)
        val contentFragment = OperatePrayerFragment()
        contentFragment.arguments = bundle
        return contentFragment
    }

    override fun initView() {
        // "#00000000" has zero alpha, so the list background is fully transparent.
        recyclerView.setBackgroundColor(Color.parseColor("#00000000"))
        if (arguments != null) {
            // type is read before loadInfo can run; without arguments it stays 0, which means no
            // prayerStatus filter is sent.
            type = arguments!!.getInt("type")
        }
        initRefreshLayout()
        initAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fargment_operate_prayer
    }

    override fun initData() {
        // Starting at page 1 makes the first response replace the adapter data rather than append
        // to it.
        pageNum = 1
        loadInfo()
    }

    override fun initListener() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }


    private fun initRefreshLayout() {
        // Both gestures are off on the child's own layout so that the parent's refreshLayout,
        // enabled below, handles them.
        refreshLayout1.setEnableRefresh(false)//下拉
        refreshLayout1.setEnableLoadMore(false)//上拉
        (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Going back to page 1 makes setInfo replace the list. The PersonFragment call
            // requires the parent's own parent to be a PersonFragment.
            pageNum = 1
            loadInfo()
            ((parentFragment as UserOperateFragment).parentFragment as PersonFragment).loadDataAction()
        }
        (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The page number is advanced before the request, and it is stepped back if the
            // request fails.
            pageNum++
            loadInfo()
        }
    }


    var type: Int = 0
    var pageNum: Int = 1
    private fun loadInfo() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 20)
        if (type > 0) {
            // A positive type maps to prayerStatus type - 1, so type 1 sends 0 and type 3 sends 2.
            params.put("prayerStatus", type - 1)
        }
        onGetRequestAction(HttpUrls.OPERATE_PRAYER_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // A non-200 code is handled the same way as a network error.
                if (code == 200) {
                    //加载成功
                    val data = resObj.getJSONObject("data")
                    setInfo(data)
                } else {
                    onLoadFailed()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                onLoadFailed()
            }

            override fun onRequestFinish() {
            }
        })
    }

    private fun onLoadFailed() {
        // For example, a failed load of page 3 sets pageNum back to 2, so the next load-more asks
        // for page 3 again. Page 1 never goes below 1.
        if (pageNum > 1) pageNum--
        val layout = (parentFragment as? UserOperateFragment)?.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        layout?.finishRefresh()
        layout?.finishLoadMore()
    }

    fun setInfo(data: JSONObject) {
        val array = data.getJSONArray("records")
        (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        // resetNoMoreData clears the flag first, so a refresh re-enables load-more; a page shorter
        // than the requested 20, such as 7 records, then marks the end.
        if (array.length() < 20)
            (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData() //将不会再次触发加载更多事件
        (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh() //关闭刷新
        (parentFragment as UserOperateFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore() //关闭加载更多

        // The animations are already closed by this point. Any record missing one of these keys
        // makes getInt or getString throw, so no row from this page reaches the adapter.
        val list = ArrayList<JSONObject>()
        val length = array.length()
        if (length > 0) {
            for (i in 0 until length) {
                val item = JSONObject()
                item.put("id", array.getJSONObject(i).getInt("id"))
                item.put("templeName", array.getJSONObject(i).getString("templeName"))
                item.put("title", array.getJSONObject(i).getString("title"))
                item.put("logoImg", array.getJSONObject(i).getString("logoImg"))
                item.put("enrollBeginDt", array.getJSONObject(i).getString("enrollBeginDt"))
                item.put("enrollEndDt", array.getJSONObject(i).getString("enrollEndDt"))
                item.put("prayerDt", array.getJSONObject(i).getString("prayerDt"))
                item.put("prayerNum", array.getJSONObject(i).getString("prayerNum"))
                item.put("amount", array.getJSONObject(i).getString("amount"))
                item.put("prayerStatus", array.getJSONObject(i).getString("prayerStatus"))
                list.add(item)
            }
        }
        // Page 1 replaces the data and toggles the empty view with its message. Later pages only
        // append, so an empty later page leaves the screen as it was.
        if (pageNum == 1) {
            mAdapter!!.setData(list);
            if (list.size == 0) {
                tv_no_data.text = "暂无活动"
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }

        } else {
            mAdapter!!.addMoreData(list);
        }
    }

    var mAdapter: OperatePrayerAdapter? = null
    fun initAdapter() {
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.setLayoutManager(layoutManager)
        mAdapter = OperatePrayerAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)
        mAdapter!!.setOnItemChildClickListener { group, view, i ->
            val itemJson: JSONObject = mAdapter!!.getData().get(i) as JSONObject
            // Only taps on tv_detail are handled; they open the detail screen with the record's
            // id.
            if (view!!.id == R.id.tv_detail) {
                val bundle = Bundle()
                bundle.putInt("id", itemJson.getInt("id"))
                onIntent(OperatePrayerDetailAct::class.java, bundle)
            }

        }
    }
}
