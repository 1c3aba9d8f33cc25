/*
 * Shows a paged list of collected question answers in a RecyclerView, fetching each page from the
 * answer-list endpoint and mapping every server record into the JSON shape the adapter reads.
 * initView builds the list and loads page 1, while refreshTop and loadMore reset or advance
 * pageNum before reloading. The pull-to-refresh indicators live on an ancestor fragment: the
 * parent CollectionFragment when its status is 1, otherwise that parent's own parent UserFragment.
 * Both the success and failure paths finish the indicators on that ancestor. A scroll listener
 * starts the first fully shown video once scrolling stops.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.play.JzvdStd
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
import org.json.JSONObject

class CollectionTiwenFragment : ProFragment() {
    /**
     * Adapter index of the last tapped row, stored by the click listener before it launches a
     * result activity.
     */
    var position = 0
    /**
     * One-based page number. loadMore raises it before the request, and onRequestFinish steps it
     * back if that page does not load.
     */
    var pageNum = 1
    /**
     * Holds only the most recently fetched page and is rebuilt on every setInfo call; the adapter
     * keeps the accumulated rows.
     */
    var list = ArrayList<JSONObject>()
    var mAdapter: TiwenAdapter? = null
    override fun getLayoutId(): Int =
        R.layout.fragment_order

    override fun initData() {}
    /**
     * The RecyclerView and mAdapter must exist before the first request, because setInfo hands its
     * results straight to mAdapter.
     */
    override fun initView() {
        initRecyclerView()
        pageNum = 1
        loadInfoAction()
    }

    /**
     * Reloads with the current pageNum, so after loadMore it refetches the latest page rather than
     * page 1. The cast and !! throw if the host activity is not a ProAct.
     */
    override fun initListener() {
        (activity as ProAct?)!!.iv_refresh_view.setOnClickListener { loadInfoAction() }
    }

    override fun processLogic(savedInstanceState: Bundle?) {}
    override fun onResume() {
        super.onResume()
    }

    /**
     * Setting pageNum back to 1 makes setInfo replace the adapter data and re-evaluate the empty
     * view instead of appending.
     */
    fun refreshTop() {
        pageNum = 1
        loadInfoAction()
    }

    /**
     * For example, from page 2 pageNum becomes 3 and the results are appended with addMoreData; if
     * the request fails, it returns to 2.
     */
    fun loadMore() {
        pageNum++
        loadInfoAction()
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = TiwenAdapter(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(AutoPlayScrollListener(requireActivity()))
        // Both branches read the row from mAdapter.data, so the JSON they pass on is the shape
        // built in setInfo.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val info = mAdapter!!.data[position]
            this@CollectionTiwenFragment.position = position
            when (view.id) {
                R.id.ll_cion -> {
                    // An empty token sends the user to LoginActivity instead of the answer screen.
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return@setOnItemChildClickListener
                    }
                    val bundle = Bundle()
                    // The whole row is passed to WriteAnswerAct as a string under request code
                    // 7777.
                    bundle.putString("json", info.toString())
                    onIntentForResult(WriteAnswerAct::class.java, bundle, 7777)
                    return@setOnItemChildClickListener
                }
                R.id.ll_talk -> {
                    val bundle = Bundle()
                    // Here id is the record's userQaId and answerId is the record's own id,
                    // following the remapping done in setInfo.
                    bundle.putInt("id", info.getInt("id"))
                    bundle.putInt("answerId", info.getInt("answerId"))
                    bundle.putInt("commentId", 0)
                    onIntentForResult(TiwenDetailAct::class.java, bundle, 9999)
                    return@setOnItemChildClickListener
                }
            }
        }
    }

    /**
     * 获取信息
     */
    private fun loadInfoAction() {
        val paramsInit = HttpParams()
        paramsInit.put("pageNum", pageNum)
        // The page size of 10 must match the check in setInfo, where a page with fewer than 10
        // records marks the end of the data.
        paramsInit.put("pageSize", 10)
        paramsInit.put("type", 3)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.ANSWER_LIST_URL, paramsInit, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // resObj!! throws if the callback receives null.
                val code = resObj!!.optInt("code")
                // The fragment's own refreshLayout is finished for every parsed response, whatever
                // its code.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {
                    loaded = true
                    val info = resObj.optJSONObject("data")
                    setInfo(info!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            // On failure a pageNum raised by loadMore is stepped back and the indicators are finished.
            override fun onRequestFinish() {
                if (!loaded) {
                    if (pageNum > 1) pageNum--
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    // Picks the same host layout that setInfo uses. Both refresh and load-more are
                    // finished as failed, so neither spinner keeps running.
                    val parent = parentFragment as CollectionFragment
                    val host = if (parent.status == 1) parent else parent.parentFragment as UserFragment?
                    val hostLayout = host!!.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    hostLayout.finishRefresh(false)
                    hostLayout.finishLoadMore(false)
                }
            }
        })
    }

    /**
     * First finishes the host's refresh. It then ends load-more with no more data when the page
     * has fewer than 10 records (7 records means no more data; 10 means more may follow). Finally
     * it converts the records, replacing the adapter data on page 1 and appending on later pages.
     */
    fun setInfo(data: JSONObject) {
        val jsonArray = data.getJSONArray("records")
        // A parent status of 1 uses the CollectionFragment's own layout; any other value uses the
        // UserFragment above it.
        if ((parentFragment as CollectionFragment).status == 1) {
            (parentFragment as CollectionFragment).requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            if (jsonArray.length() < 10) {
                (parentFragment as CollectionFragment).requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                (parentFragment as CollectionFragment).requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        } else {
            ((parentFragment as CollectionFragment).parentFragment as UserFragment?)!!.requireView()
                    .findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            (if (jsonArray.length() < 10) {
                ((parentFragment as CollectionFragment).parentFragment as UserFragment?)!!.requireView()
                        .findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                ((parentFragment as CollectionFragment).parentFragment as UserFragment?)!!.requireView()
                        .findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            })
        }
        // A fresh list on each call keeps the rows handed to setData or addMoreData separate from
        // the previous page's rows.
        list = ArrayList()
        for (k in 0 until jsonArray.length()) {
            val item = JSONObject()
            // The server's userQaId becomes id, and the record's id becomes answerId. The num
            // field is always set to 1.
            item.put("id", jsonArray.getJSONObject(k).getInt("userQaId"))
            item.put("answerId", jsonArray.getJSONObject(k).getInt("id"))
            item.put("title", jsonArray.getJSONObject(k).getString("des"))
            item.put("num", 1)
            item.put("headIcon", jsonArray.getJSONObject(k).getString("avatar"))
            item.put("name", jsonArray.getJSONObject(k).getString("nickName"))
            item.put("type", jsonArray.getJSONObject(k).getString("identity"))
            item.put("createDt", jsonArray.getJSONObject(k).getString("createDt"))
            item.put("content", jsonArray.getJSONObject(k).getString("summary"))
            // summaryImgs is stored as a raw string. Each getString throws JSONException if the
            // key is absent, which aborts the whole page.
            item.put("imgList", jsonArray.getJSONObject(k).getString("summaryImgs"))
            item.put("commentNum", jsonArray.getJSONObject(k).getString("commentNum"))
            item.put("likesNum", jsonArray.getJSONObject(k).getString("likesNum"))
            item.put("video", jsonArray.getJSONObject(k).getString("summaryVod"))
            item.put("xunzhang", jsonArray.getJSONObject(k).getString("levelLogoImg"))
            val videoParam = jsonArray.getJSONObject(k).getString("summaryVodParam")
            // A JSON null comes back from getString as the text "null". Both that case and an
            // empty string store zero width, height and duration, so the adapter always finds
            // these keys.
            if (videoParam == "" || videoParam == "null") {
                item.put("videoW", 0)
                item.put("videoH", 0)
                item.put("videoTotalTime", 0)
            } else {
                // Otherwise the string must parse as an object with integer videoW, videoH and
                // videoTotalTime, or a JSONException aborts the page.
                val videoObj = JSONObject(videoParam)
                item.put("videoW", videoObj.getInt("videoW"))
                item.put("videoH", videoObj.getInt("videoH"))
                item.put("videoTotalTime", videoObj.getInt("videoTotalTime"))
            }
            list.add(item)
        }
        // Only page 1 decides the empty state: an empty first page shows base_empty_layout and
        // hides the list. An empty later page appends nothing.
        if (pageNum == 1) {
            if (list.size == 0) {
                requireView().findViewById<View>(R.id.base_empty_layout).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.recyclerView).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.base_empty_layout).visibility = View.GONE
                requireView().findViewById<View>(R.id.recyclerView).visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    /**
     * onScrolled records the visible range. When scrolling goes idle, autoPlayVideo scans that
     * many children and starts the first JzvdStd that passes the visibility test.
     */
    private class AutoPlayScrollListener(private val context: Context) : RecyclerView.OnScrollListener() {
        private var firstVisibleItem = 0
        private var lastVisibleItem = 0
        /**
         * Stays 0 until onScrolled has run with a LinearLayoutManager, so an idle state before
         * that plays nothing.
         */
        private var visibleCount = 0
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                autoPlayVideo(recyclerView, VideoTagEnum.TAG_AUTO_PLAY_VIDEO)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val linearLayoutManager = layoutManager
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // The count includes both the first and the last visible item.
                visibleCount = lastVisibleItem - firstVisibleItem + 1
            }
        }

        /**
         * 自动播放屏幕内的视频
         */
        private fun autoPlayVideo(recyclerView: RecyclerView, handleVideoTag: VideoTagEnum) {
            if (visibleCount > 0) {
                // Indexes are child indices, not adapter positions: with first=3 and last=6,
                // visibleCount is 4 and children 0, 1, 2 and 3 are checked.
                for (i in 0 until visibleCount) {
                    if (recyclerView.getChildAt(i) != null) {
                        if (recyclerView.getChildAt(i).findViewById<View?>(R.id.myJzvdStd) != null) {
                            //子view布局id
                            val gsyVideoPlayer = recyclerView.getChildAt(i).findViewById<JzvdStd>(R.id.myJzvdStd)
                            val rect = Rect()
                            gsyVideoPlayer.getLocalVisibleRect(rect)
                            val videoHeight = gsyVideoPlayer.height
                            // getLocalVisibleRect gives the shown part in the player's own
                            // coordinates. The test passes when the bottom edge is fully on screen
                            // and at most 100 px is cut off at the top. For a height of 400, a
                            // rect of 50..400 passes, but 0..350 does not.
                            if (rect.top <= 100 && rect.bottom == videoHeight) {
                                // A player of zero height would pass the bottom test trivially, so
                                // it is skipped.
                                if (videoHeight != 0) {
                                    handleVideo(handleVideoTag, gsyVideoPlayer)
                                    // Stopping at the first match means at most one player is
                                    // clicked per idle state.
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

        private fun handleVideo(handleVideoTag: VideoTagEnum, myJzvdStd: JzvdStd) {
            when (handleVideoTag) {
                VideoTagEnum.TAG_AUTO_PLAY_VIDEO -> {
                    // Playback is driven by clicking the start button, and the click is skipped
                    // when the state is already 4.
                    if (myJzvdStd.state != 4) {
                        myJzvdStd.startButton.performClick()
                    }
                }
                VideoTagEnum.TAG_PAUSE_VIDEO -> {
                    // The same click is skipped when the state is already 5.
                    if (myJzvdStd.state != 5) {
                        myJzvdStd.startButton.performClick()
                    }
                }
            }
        }

        /**
         * Selects which state check handleVideo applies before it clicks the start button.
         */
        private enum class VideoTagEnum {
            /**
             * 自动播放标签
             */
            TAG_AUTO_PLAY_VIDEO,

            /**
             * 暂停播放标签
             */
            TAG_PAUSE_VIDEO
        }
    }
}
