/*
 * Shows a temple tab with a vertical temple list and a horizontal hot-temple row, both filled from
 * one GET request to the temple index endpoint. initView sets up pull-to-refresh and the two
 * RecyclerViews, then fires the first load, and each refresh repeats that same request. The
 * response arrays are reshaped into flat JSONObjects carrying the keys the adapters read (logoImg,
 * id, title, plus address or des). Tapping a chosen child view in either list opens
 * TempleDetailAct with the temple id, while the search button forwards non-empty text to
 * SearchResultAct.
 */
package com.velvaro.yunshanwu.ui.temple

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.main.ui.SearchResultAct
import com.velvaro.yunshanwu.ui.temple.adapter.TempleAdapter
import com.velvaro.yunshanwu.ui.temple.adapter.TempleHotAdapter
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct

import java.net.HttpURLConnection

import org.json.JSONArray
import org.json.JSONObject

class TempleFragment : ProFragment() {
    /**
     * Holds the templeList rows; it is created in initRecyclerView and later dereferenced with !!,
     * so setTemple must not run before that.
     */
    var mAdapter: TempleAdapter? = null
    /**
     * Holds the templeHotList rows for the horizontal row, with the same set-before-use rule as
     * mAdapter.
     */
    var mAdapter1: TempleHotAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.tab_temple
    }

    override fun initData() {}

    override fun initView() {
        // The adapters must exist before loadDataAction, whose success callback writes into them.
        initRefreshLayout()
        initRecyclerView()
        loadDataAction()
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_search)
            .setOnClickListener(View.OnClickListener {
                // Only the exact empty string is rejected, so whitespace-only text such as " " is
                // still sent as keywords.
                if (requireView().findViewById<EditText>(R.id.et_search).text.toString() == "") {
                    showToast("请输入寺院名称")
                    return@OnClickListener
                }
                val bundle = Bundle()
                bundle.putString(
                    "keywords",
                    requireView().findViewById<EditText>(R.id.et_search).text.toString()
                )
                bundle.putInt("type", 1)
                onIntent(SearchResultAct::class.java, bundle)
            })
    }

    override fun processLogic(savedInstanceState: Bundle?) {}


    override fun onResume() {
        super.onResume()
    }

    private fun initRefreshLayout() {
        val mRefreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The index request has no paging parameters, so there is nothing to load more; every
        // refresh replaces both lists whole.
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setOnRefreshListener { refreshlayout: RefreshLayout? ->
            loadDataAction()
        }
    }

    fun initRecyclerView() {
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.recycler_temple)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = TempleAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        //设置item的点击事件
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.text_reply -> {
                    val bundle = Bundle()
                    bundle.putInt("id", bean.getInt("id"))
                    onIntent(TempleDetailAct::class.java, bundle)
                }
            }
        }
        val recyclerView1 =
            requireView().findViewById<RecyclerView>(R.id.recycler_recommend)
        recyclerView1.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter1 = TempleHotAdapter(recyclerView1)
        recyclerView1.adapter = mAdapter1
        recyclerView1.itemAnimator = DefaultItemAnimator()
        //设置item的点击事件
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = mAdapter1!!.data[position] as JSONObject
            when (view.id) {
                R.id.linear_all -> {
                    val bundle = Bundle()
                    bundle.putInt("id", bean.getInt("id"))
                    onIntent(TempleDetailAct::class.java, bundle)
                }
            }
        }
    }

    private fun loadDataAction() {
        val params = HttpParams()
        this.onGetRequestAction(
            HttpUrls.TEMPLE_INDEX_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, jsonObject: JSONObject?) {
                    // Compares the code field in the JSON body with 200, not the transport status.
                    if (jsonObject!!.optInt("code") == HttpURLConnection.HTTP_OK) {
                        val jsonObj = jsonObject.optJSONObject("data")
                        val refreshLayout1 =
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        // Stopping the spinner before parsing means it still stops if getJSONArray
                        // throws on a missing templeList or templeHotList.
                        refreshLayout1.finishRefresh()
                        setTemple(jsonObj!!.getJSONArray("templeList"))
                        setTempleRecommend(jsonObj.getJSONArray("templeHotList"))
                    } else {
                        val refreshLayout1 =
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        refreshLayout1.finishRefresh()
                    }
                }

                override fun onRequestError(jsonObject: JSONObject?) {}

                // ProAct reports network errors only through onRequestFinish, after its own toast.
                override fun onRequestFinish() {
                    // The safe calls skip the lookup if the fragment's view is already gone when
                    // the request ends, where requireView would throw.
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                }
            })
    }

    /**
     * Builds a new list on every call and assigns it, so an empty array clears the list instead of
     * leaving the previous rows.
     */
    fun setTemple(data: JSONArray) {
        val list = ArrayList<JSONObject>()
        val len = data.length()
        if (len > 0) {
            for (i in 0 until len) {
                val bean = JSONObject()
                bean.put("logoImg", data.optJSONObject(i).optString("logoImg"))
                // optInt yields 0 when id is missing, and that 0 is what a tap would pass to the
                // detail page.
                bean.put("id", data.optJSONObject(i).optInt("id"))
                bean.put("title", data.optJSONObject(i).optString("templeName"))
                // Province "A" and city "B" give "A-B"; if both are missing the row shows just
                // "-".
                bean.put(
                    "address",
                    data.optJSONObject(i).optString("province") + "-" + data.optJSONObject(i)
                        .optString("city")
                )
                list.add(bean)
            }
        }
        mAdapter!!.data = list
    }

    fun setTempleRecommend(data: JSONArray) {
        val list = ArrayList<JSONObject>()
        val len = data.length()
        if (len > 0) {
            for (i in 0 until len) {
                val bean = JSONObject()
                val imgs = data.optJSONObject(i).optString("coverImgs")
                // coverImgs is comma-separated and only the first entry is kept, so "a.jpg,b.jpg"
                // gives "a.jpg"; an empty string splits to [""], so index 0 always exists and
                // logoImg becomes "".
                val imgArray = imgs.split(",").toTypedArray()
                bean.put("logoImg", imgArray[0])
                bean.put("id", data.optJSONObject(i).optInt("id"))
                bean.put("title", data.optJSONObject(i).optString("templeName"))
                // The hot row's description comes from the content field, stored under des.
                bean.put("des", data.optJSONObject(i).optString("content"))
                list.add(bean)
            }
        }
        mAdapter1!!.data = list
    }

}
