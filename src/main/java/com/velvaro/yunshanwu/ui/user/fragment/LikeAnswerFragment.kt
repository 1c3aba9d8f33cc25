/*
 * Shows a paged list of answers fetched from ANSWER_LIST_URL with type 1, in a TiwenAdapter-backed
 * RecyclerView. pageNum drives paging: initView and refreshTop reset it to 1, loadMore raises it,
 * and loadInfoAction sends it with a page size of 10. A code-200 response goes to setInfo, which
 * stops the host's SmartRefreshLayout animations, maps each record into the keys the adapter
 * reads, then replaces or appends the adapter data. If no such response arrived by
 * onRequestFinish, pageNum is stepped back and finishLoading ends both animations as failed.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.user.fragment.UserFragment
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.adapter.TiwenAdapter
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.ui.find.ui.WriteAnswerAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import kotlinx.android.synthetic.main.fragment_order.*
import org.json.JSONArray
import org.json.JSONObject

class LikeAnswerFragment : ProFragment() {

    /**
     * Created in initRecyclerView; later code dereferences it with !!, so initRecyclerView must
     * run before any response or click arrives.
     */
    var mAdapter: TiwenAdapter? = null
    /**
     * Index of the row whose child view was last clicked.
     */
    var position = 0
    /**
     * One-based page index sent to the server; page 1 replaces the list, higher pages append to
     * it.
     */
    var pageNum = 1
    /**
     * Rebuilt on every setInfo call, so it holds only the most recent page, not the whole list.
     */
    var list = ArrayList<JSONObject>()

    /**
     * The adapter must exist before the first request, since setInfo writes into it.
     */
    override fun initView() {
        initRecyclerView()
        pageNum = 1
        loadInfoAction()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            // Reloads the current pageNum without resetting it; this cast fails if the host
            // activity is not a ProAct.
            loadInfoAction()
        }
    }

    fun refreshTop(){
        // Resetting to 1 makes setInfo replace the adapter data instead of appending.
        pageNum = 1
        loadInfoAction()
    }
    fun loadMore(){
        // The page number is raised before the request, and a failed request lowers it again.
        pageNum++
        loadInfoAction()
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = TiwenAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter!!.data[position]
            this.position = position
            when (view.id) {
                R.id.ll_cion -> {
                    // An empty token sends the user to login; otherwise the whole mapped item goes
                    // to WriteAnswerAct as JSON text.
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                    } else {
                        val bundle = Bundle()
                        bundle.putString("json", item.toString())
                        onIntentForResult(WriteAnswerAct::class.java, bundle,7777)
                    }
                }
                R.id.ll_talk -> {
                    // Unlike ll_cion, this path has no login check; commentId 0 is passed with the
                    // ids mapped in setInfo.
                    val bundle = Bundle()
                    bundle.putInt("id",item.getInt("id"))
                    bundle.putInt("answerId",item.getInt("answerId"))
                    bundle.putInt("commentId",0)
                    onIntentForResult(TiwenDetailAct::class.java, bundle,9999)
                }
            }
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams().apply {
            put("pageNum", pageNum)
            // The page size of 10 is the threshold setInfo uses to detect the last page.
            put("pageSize", 10)
            put("type",1)
        }
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.ANSWER_LIST_URL, params, object: IRequestCallback {
            override fun onRequestSuccess(returnMsg: String?, jsonObj: JSONObject?) {
                // Only code 200 sets loaded; any other code leaves it false, so onRequestFinish
                // undoes the page step.
                if (jsonObj!!.optInt("code") == 200){
                    loaded = true
                    val info = jsonObj.optJSONObject("data")
                    setInfo(info!!)
                }
            }

            override fun onRequestError(jsonObj: JSONObject?) {
            }

            override fun onRequestFinish() {
                if (!loaded) {
                    // A failed load from page 2 to 3 returns pageNum to 2; a failed first page
                    // stays at 1.
                    if (pageNum > 1) pageNum--
                    finishLoading()
                }
            }
        })
    }

    private fun finishLoading() {
        // Returns quietly when the parent is not a UserLikeFragment, unlike setInfo, which casts
        // without checking.
        val parent = parentFragment as? UserLikeFragment ?: return
        val layout = if (parent.status == 0) {
            (parent.parentFragment as? UserFragment)?.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        } else {
            (activity as? UserHomeAct)?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        }
        // Both are ended with false because either a refresh or a load-more gesture may have
        // started this request.
        layout?.finishRefresh(false)
        layout?.finishLoadMore(false)
    }

    fun setInfo(data:JSONObject){
        var info: JSONArray = data.getJSONArray("records")
        // status 0: hosted inside UserFragment, otherwise inside UserHomeAct
        if ((parentFragment as UserLikeFragment).status == 0){
            ((parentFragment as UserLikeFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
            // Fewer than 10 records marks the last page; with exactly 10 left, load-more stays
            // enabled and the next page returns 0 records, which then ends it.
            if (info.length() < 10){
                ((parentFragment as UserLikeFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMoreWithNoMoreData()
            }else{
                ((parentFragment as UserLikeFragment).parentFragment as UserFragment).view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
            }
        }else{
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if (info.length() < 10){
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            }else{
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }

        list =
            ArrayList()

        // getInt and getString throw JSONException when a record lacks one of these fields.
        for (index in 0 until info.length()){
            var item = JSONObject()
            // The record's userQaId becomes "id" and its own id becomes "answerId". The
            // ll_talk click passes both of these to TiwenDetailAct.
            item.put("id",info.getJSONObject(index).getInt("userQaId"))
            item.put("answerId",info.getJSONObject(index).getInt("id"))
            item.put("title",info.getJSONObject(index).getString("des"))
            // Every mapped item gets num 1.
            item.put("num",1)
            item.put("headIcon",info.getJSONObject(index).getString("avatar"))
            item.put("name",info.getJSONObject(index).getString("nickName"))
            item.put("type",info.getJSONObject(index).getString("identity"))
            item.put("createDt",info.getJSONObject(index).getString("createDt"))
            item.put("content",info.getJSONObject(index).getString("summary"))
            item.put("imgList",info.getJSONObject(index).getString("summaryImgs"))
            item.put("commentNum",info.getJSONObject(index).getString("commentNum"))
            item.put("likesNum",info.getJSONObject(index).getString("likesNum"))
            item.put("video",info.getJSONObject(index).getString("summaryVod"))
            item.put("xunzhang",info.getJSONObject(index).getString("levelLogoImg"))
            val summaryVodParam = info.getJSONObject(index).getString("summaryVodParam")
            // An empty value or the literal text "null" yields zero size and duration; anything
            // else must parse as a JSON object holding all three integer fields.
            if (summaryVodParam == "" || summaryVodParam == "null"){
                item.put("videoW",0)
                item.put("videoH",0)
                item.put("videoTotalTime",0)
            }else{
                val vodParam = JSONObject(summaryVodParam)
                item.put("videoW",vodParam.getInt("videoW"))
                item.put("videoH",vodParam.getInt("videoH"))
                item.put("videoTotalTime",vodParam.getInt("videoTotalTime"))
            }
            list.add(item)
        }

        // Only page 1 toggles the empty layout, so an empty later page appends nothing and leaves
        // the visible list as it was.
        if (pageNum == 1){
            if (list.size == 0){
                view?.findViewById<LinearLayout>(R.id.base_empty_layout)!!.visibility =View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.recyclerView)!!.visibility =View.GONE
            }else{
                view?.findViewById<LinearLayout>(R.id.base_empty_layout)!!.visibility =View.GONE
                view?.findViewById<RecyclerView>(R.id.recyclerView)!!.visibility =View.VISIBLE
            }
            mAdapter!!.setData(list)
        }else{
            mAdapter!!.addMoreData(list)
        }
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

}
