/*
 * Shows a paged, pull-to-refresh list of browsed goods, fetching ten records per page from the
 * goods list endpoint. The first load, a pull-to-refresh and the host activity's refresh icon all
 * reset pageNum to 1. Load-more increments pageNum before the request, and a failed or non-200
 * response steps it back so the next attempt asks for the same page. setInfo turns each record
 * into the smaller JSONObject the adapter reads and labels it by how many days ago it was browsed.
 * It then replaces the adapter data on page 1 or appends it on later pages.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.user.adapter.HistoryGoodsAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.utils.TimeUtils
import org.json.JSONObject
import java.text.SimpleDateFormat

class HistoryGoodsFragment : ProFragment() {
    var recommendAdapter: HistoryGoodsAdapter? = null
    /**
     * Page being requested, shared by every load path: loadInfoAction sends it, and setInfo reads
     * it to choose between replacing and appending.
     */
    var pageNum: Int = 1
    val list: ArrayList<JSONObject> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        pageNum = 1
        loadInfoAction()

    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction()
        }
    }

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Incremented before the request is sent; the callbacks in loadInfoAction roll it back
            // if the page fails, so a retry reloads the same page.
            pageNum++
            loadInfoAction()
        }
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        recommendAdapter = HistoryGoodsAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = recommendAdapter
        // Only taps on iv_delete are handled, and they open GoodsDetailAct with the id that
        // setInfo copied from the record.
        recommendAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val jsonobject1 = recommendAdapter!!.data[position]
            when (view!!.id) {
                R.id.iv_delete -> {
                    val bundle = Bundle()
                    bundle.putInt("id", jsonobject1.getInt("id"))
                    onIntent(GoodsDetailAct::class.java, bundle)

                }
            }
        }
    }


    override fun initData() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    // 获取商品
    private fun loadInfoAction() {
        val httpParams = HttpParams()
        httpParams.put("pageNum", pageNum)
        httpParams.put("pageSize", 10)
        httpParams.put("type", 1)
        onGetRequestAction(
            HttpUrls.GOODS_LIST_URL,
            httpParams,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    val code = resObj!!.optInt("code")
                    // The refresh indicator is closed for any code; on success setInfo also closes
                    // load-more, on a non-200 code the branch below closes it.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    if (code == 200) {
                        val data = resObj.optJSONObject("data")!!
                        setInfo(data)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore()
                        // Undo the increment from load-more so the failed page is requested again;
                        // the check keeps pageNum from dropping below 1.
                        if (pageNum > 1) pageNum--
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                    if (pageNum > 1) pageNum--
                }

                override fun onRequestFinish() {
                }

            }
        )
    }


    fun setInfo(data: JSONObject) {
        // Clears any no-more-data state left by an earlier page before judging this one, so a
        // later refresh can load more again.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        val records = data.getJSONArray("records")
        // Fewer records than the page size of 10 means the end was reached; for example, 4 records
        // on page 3 stop further load-more.
        if (records.length() < 10) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        var list = ArrayList<JSONObject>()


        if (records.length() > 0) {
            // Keys are renamed for the adapter (logoImg to icon, goodsName to title, tagNames to
            // label); getInt and getString throw JSONException if a record lacks one of them.
            for (j in 0 until records.length()) {
                val jsonobject = JSONObject()
                jsonobject.put("id", records.getJSONObject(j).getInt("id"))
                jsonobject.put("icon", records.getJSONObject(j).getString("logoImg"))
                jsonobject.put("title", records.getJSONObject(j).getString("goodsName"))
                jsonobject.put("price", records.getJSONObject(j).getString("price"))
                jsonobject.put("label", records.getJSONObject(j).getString("tagNames"))
                val date = records.getJSONObject(j).getString("browseDt")
                val df = SimpleDateFormat("yyyy-MM-dd")
                // Both dates are parsed with the same yyyy-MM-dd pattern, so the time of day is
                // dropped before the gap is taken.
                val today = TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd")
                val date1 = df.parse(date)
                val date2 = df.parse(today)

                // A gap of 0 gives type 1, a gap of 1 gives type 2, and any other gap gives type
                // 3.
                if (TimeUtils.getGapCount(date1, date2) == 0) {
                    jsonobject.put("type", 1)
                } else if (TimeUtils.getGapCount(date1, date2) == 1) {
                    jsonobject.put("type", 2)
                } else jsonobject.put("type", 3)
                list.add(jsonobject)
            }

        }

        // Page 1 replaces the data and shows the empty layout when no records came back; later
        // pages append, even when the list is empty.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list)
            if (list.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
            }
        } else {
            recommendAdapter!!.addMoreData(list)
        }
    }

}
