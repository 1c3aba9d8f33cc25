/*
 * Shows a goods item's rating summary and a paged list of its comments. initData fetches the
 * summary once from GOODS_COMMENT_INDEX_URL and the first comment page from
 * GOODS_COMMENT_LIST_URL. pageNum is the shared state: pull-to-refresh sets it to 1, load-more
 * raises it before the request, and finishFailedLoad lowers it again on failure. setInfo replaces
 * the adapter data for page 1 and appends for later pages. The host activity must be a
 * GoodsCommentAct for the goods id and a ProAct for the refresh button.
 */
package com.velvaro.yunshanwu.miaoli.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsCommentAct
import com.velvaro.yunshanwu.miaoli.main.adapter.CommentGoodsAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import kotlinx.android.synthetic.main.fragment_goods_comment.*
import org.json.JSONArray
import org.json.JSONObject

class GoodsCommentFragment: ProFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_comment
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    override fun initView(){
        refreshLayout.setBackgroundResource(R.color.bg_f3f3f3)

        recyclerView.setBackgroundResource(R.color.bg_f3f3f3)


        initRefreshLayout()

        initRecyclerView()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            // Reloads whatever page pageNum currently points at, without resetting it to 1.
            loadInfoAction()
        }
    }

    override fun initData() {
        // Starting at 1 makes the first list response replace the adapter data and decide the
        // empty state.
        pageNum = 1
        loadBase()
        loadInfoAction()
    }

    private fun initRefreshLayout(){
        refreshLayout.setBackgroundColor(Color.parseColor("#f8f8f8"))
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)

        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page number is raised before the request so loadInfoAction asks for the next
            // page. If a load of page 3 fails, pageNum goes back to 2, so the next load-more asks
            // for page 3 again.
            pageNum++
            loadInfoAction()

        }
    }

    var recommendAdapter: CommentGoodsAdapter? =null
    var pageNum: Int = 1

    var list1: ArrayList<JSONObject> = ArrayList()
    fun initRecyclerView(){
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recommendAdapter = CommentGoodsAdapter(recyclerView)
        recyclerView.adapter = recommendAdapter!!

        recommendAdapter!!.setOnItemChildClickListener { parent, view, position ->
            val item: JSONObject = recommendAdapter!!.data[position] as JSONObject
        }
    }




    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // Casting to GoodsCommentAct throws ClassCastException if this fragment is hosted by any
        // other activity.
        params.put("goodsId", (activity as GoodsCommentAct).getId())
        // The page size of 10 is also the threshold setInfo uses to decide that no more pages
        // exist.
        params.put("pageSize", 10)

        onGetRequestAction(HttpUrls.GOODS_COMMENT_LIST_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh spinner is stopped on every response.
                refreshLayout.finishRefresh()
                // Only code 200 is parsed. Other codes take the same path as a network error,
                // stopping the load-more spinner and rolling back pageNum.
                if (code == 200) {
                    val obj = resObj.optJSONObject("data")
                    setInfo(obj!!)
                } else {
                    finishFailedLoad()
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                finishFailedLoad()
            }
        })
    }

    private fun finishFailedLoad() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // The guard keeps pageNum at a minimum of 1, so a failed refresh never asks for page 0.
        if (pageNum > 1) pageNum--
    }


    private fun loadBase() {
        val params = HttpParams()
        params.put("id", (activity as GoodsCommentAct).getId())

        onGetRequestAction(HttpUrls.GOODS_COMMENT_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestFinish() {}
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val obj = resObj.optJSONObject("data")

                    // avgGrade arrives as a string and is parsed for the rating bar. A non-numeric
                    // value makes toFloat throw.
                    val avgGrade = obj!!.getString("avgGrade")
                    tv_avgGrade.setText(avgGrade)
                    ratingbar.rating = avgGrade.toFloat()

                    val num = obj.getInt("num")
                    val numGrade1 = obj.getInt("numGrade1")
                    val numGrade2 = obj.getInt("numGrade2")
                    val numGrade3 = obj.getInt("numGrade3")
                    val numGrade4 = obj.getInt("numGrade4")
                    val numGrade5 = obj.getInt("numGrade5")

                    // All five bars share the total count as their maximum, so each fill is that
                    // grade's share. For example, with num 20 and numGrade5 8, progress_bar_h is
                    // 40% full. The bars run from five stars (progress_bar_h) down to one star
                    // (progress_bar_h4).
                    progress_bar_h.max = num
                    progress_bar_h1.max = num
                    progress_bar_h2.max = num
                    progress_bar_h3.max = num
                    progress_bar_h4.max = num
                    progress_bar_h.progress = numGrade5
                    progress_bar_h1.progress = numGrade4
                    progress_bar_h2.progress = numGrade3
                    progress_bar_h3.progress = numGrade2
                    progress_bar_h4.progress = numGrade1
                }
            }

            // On error the summary views keep their layout defaults.
            override fun onRequestError(resObj: JSONObject?) {}
        })
    }

    fun setInfo(data: JSONObject) {
        // A fresh list keeps list1 holding only this response's page, which addMoreData then
        // appends.
        list1 = ArrayList()
        // Clearing the no-more-data flag first lets a refresh re-enable load-more after the end of
        // the list was reached earlier.
        refreshLayout.resetNoMoreData()
        val list: JSONArray=data.getJSONArray("records")

        //如果返回的数据少于limit
        if (list.length() < 10) {
            // For example, a page of 7 records marks the list as finished, and further load-more
            // gestures stop requesting.
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()

        var j = list.length()
        if (j > 0) {
            var i = 0
            while (i < j) {
                // Only these six fields are copied per record. A missing one makes getInt or
                // getString throw, dropping the whole page.
                val jsonObject = JSONObject()
                jsonObject.put("userId",list.getJSONObject(i).getInt("userId"))
                jsonObject.put("nickName",list.getJSONObject(i).getString("nickName"))
                jsonObject.put("avatar",list.getJSONObject(i).getString("avatar"))
                jsonObject.put("content",list.getJSONObject(i).getString("content"))
                jsonObject.put("grade",list.getJSONObject(i).getInt("grade"))
                jsonObject.put("physicalImgs",list.getJSONObject(i).getString("physicalImgs"))
                list1.add(jsonObject)
                i++
            }
        }
        // The empty view appears only when page 1 is empty. An empty later page just appends
        // nothing.
        if (pageNum == 1) {
            recommendAdapter!!.setData(list1)
            if (list1.size == 0) {
                base_empty_layout.visibility=View.VISIBLE
                recyclerView.visibility=View.GONE
                tv_no_data.text = "暂无数据"
            } else {
                base_empty_layout.visibility=View.GONE
                recyclerView.visibility=View.VISIBLE
            }
        } else {
            recommendAdapter!!.addMoreData(list1)
        }
    }

}
