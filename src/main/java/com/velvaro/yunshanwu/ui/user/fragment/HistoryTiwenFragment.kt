/*
 * Shows a paged list of question rows fetched from QUESTION_LIST_URL1 with type 3, using
 * pull-to-refresh and load-more on refreshLayout. Each response is rebuilt into JSONObjects under
 * the keys the adapter reads, plus a dateType taken from the browse date. On page 1 those rows
 * replace the adapter data and switch the empty layout; on later pages they are appended. pageNum
 * is shared by every loading path: it moves before each request and is rolled back when no
 * code-200 reply arrives. A broadcast receiver, registered in initView and unregistered in
 * onDestroyView, edits rows in place, and a scroll listener starts a video once scrolling stops.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.play.JzvdStd
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.ui.find.ui.WriteAnswerAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.user.adapter.HistoryTiwenAdapter
import com.velvaro.yunshanwu.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_order.*
import org.json.JSONArray
import org.json.JSONObject

class HistoryTiwenFragment : ProFragment() {
    /**
     * Adapter index of the last row whose child view was clicked, set by the child click listener.
     */
    var position = 0
    /**
     * 1-based page to request: reset to 1 on refresh, raised on load-more, lowered again in
     * onRequestFinish on failure, and read by setInfo to choose between replacing and appending.
     */
    var pageNum = 1
    var mAdapter: HistoryTiwenAdapter? = null
    /**
     * Holds only the rows of the latest response, because setInfo replaces it with a new list on
     * every call.
     */
    var list = ArrayList<JSONObject>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }


    override fun initView() {
        // The action name must match the one used by whoever sends these refresh broadcasts.
        val intentFilter = IntentFilter("refreshTiwenHistoryView")
        // Registered here and unregistered in onDestroyView, so the two calls must stay paired;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        activity!!.registerReceiver(
            broadcastReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
        initRefreshLayout()
        initRecyclerView()
        // Starting from page 1 makes setInfo treat the first response as a replacement and set the
        // empty view.
        pageNum = 1
        loadInfoAction()
    }

    override fun initData() {

    }

    /**
     * The host activity must be a ProAct, or the cast throws.
     */
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // This reloads the list from the first page, replacing its current rows.
                pageNum = 1
                loadInfoAction()
            }

        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.unregisterReceiver(broadcastReceiver)
    }

    private fun initRefreshLayout() {
        // Both gestures are enabled; setInfo may later turn load-more into the no-more-data state.
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request. If it fails, onRequestFinish lowers it again,
            // so on page 2 a failed load-more goes 2 → 3 → 2 and the next attempt asks for page 3
            // again.
            pageNum++
            loadInfoAction()
        }
    }


    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = HistoryTiwenAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Scroll tracking and video autoplay are handled by the nested AutoPlayScrollListener.
        recyclerView.addOnScrollListener(AutoPlayScrollListener(this.activity!!))

        // Only btn_answer and ll_talk are handled; clicks on other child views are ignored.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val json = mAdapter!!.getData().get(position) as JSONObject
            this.position = position
            if (view.id == R.id.btn_answer) {
                // With an empty token the login screen opens instead of the answer screen.
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return@setOnItemChildClickListener
                }
                val bundle1 = Bundle()
                bundle1.putString("json", json.toString())
                // The whole row JSON is passed, so the answer screen sees the same keys setInfo
                // built.
                onIntentForResult(WriteAnswerAct::class.java, bundle1, 7777)
            } else if (view.id == R.id.ll_talk) {
                val bundle1 = Bundle()
                // Zero answerId and commentId open the question itself rather than a particular
                // answer or comment.
                bundle1.putInt("id", json.getInt("id"))
                bundle1.putInt("answerId", 0)
                bundle1.putInt("commentId", 0)
                onIntentForResult(TiwenDetailAct::class.java, bundle1, 9999)
            }
        }
    }

    private fun loadInfoAction() {
        // pageSize 10 must agree with the `< 10` check in setInfo that decides whether more pages
        // exist.
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        params.put("type", 3)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(HttpUrls.QUESTION_LIST_URL1, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh spinner stops for every reply that reaches this callback. The
                // load-more spinner stops in setInfo or in onRequestFinish.
                refreshLayout.finishRefresh()
                if (code == 200) {
                    loaded = true
                    val data = resObj.optJSONObject("data")
                    // data!! throws if a code-200 reply has no data object.
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
                if (!loaded) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // The guard keeps pageNum at 1 or more when a first-page load fails.
                    if (pageNum > 1) pageNum--
                }
            }
        })
    }

    /**
     * Turns one page of records into adapter rows and then either replaces or extends the adapter
     * data. It throws if a record lacks any key read with getString or getInt.
     */
    @SuppressLint("SimpleDateFormat")
    fun setInfo(data: JSONObject) {
        // The no-more-data state is cleared first and then set again from this page. For example,
        // 7 records (< 10) end load-more, while exactly 10 keep it enabled even if the next page
        // turns out empty.
        refreshLayout.resetNoMoreData()
        val array: JSONArray = data.getJSONArray("records")
        if (array.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        list = ArrayList()
        val length = array.length()
        if (length > 0) {
            for (i in 0 until length) {
                val json = JSONObject()
                json.put("id", array.getJSONObject(i).getInt("id"))
                // Server keys are copied under the names the adapter reads, such as des → title
                // and answerNum → num.
                json.put("answerId", array.getJSONObject(i).getString("answerId"))
                json.put("title", array.getJSONObject(i).getString("des"))
                json.put("num", array.getJSONObject(i).getString("answerNum"))
                json.put("headIcon", array.getJSONObject(i).getString("avatar"))
                json.put("name", array.getJSONObject(i).getString("nickName"))
                json.put("type", array.getJSONObject(i).getString("identity"))
                json.put("createDt", array.getJSONObject(i).getString("createDt"))
                json.put("content", array.getJSONObject(i).getString("summary"))
                json.put("imgList", array.getJSONObject(i).getString("summaryImgs"))
                json.put("commentNum", array.getJSONObject(i).getString("commentNum"))
                json.put("likesNum", array.getJSONObject(i).getString("likesNum"))
                json.put("video", array.getJSONObject(i).getString("summaryVod"))
                json.put("xunzhang", array.getJSONObject(i).getString("levelLogoImg"))
                // With org.json, getString on a JSON null gives the text "null", so both that and
                // "" mean no video parameters. Anything else is parsed as JSON and must hold
                // videoW, videoH and videoTotalTime.
                val summaryVodParam = array.getJSONObject(i).getString("summaryVodParam")
                if (summaryVodParam == "" || summaryVodParam=="null") {
                    json.put("videoW", 0)
                    json.put("videoH", 0)
                    json.put("videoTotalTime", 0)
                } else {
                    val jsonVod = JSONObject(summaryVodParam)
                    json.put("videoW", jsonVod.getInt("videoW"))
                    json.put("videoH", jsonVod.getInt("videoH"))
                    json.put("videoTotalTime", jsonVod.getInt("videoTotalTime"))
                }

                val browseDt = array.getJSONObject(i).getString("browseDt")
                val format = SimpleDateFormat("yyyy-MM-dd")
                // DateFormat.parse reads only the leading yyyy-MM-dd part, so a browseDt that also
                // carries a time still parses to that day's midnight.
                val d1: Date = format.parse(browseDt)
                // Today's date is formatted and parsed with the same pattern, so both dates fall
                // at midnight and the gap is counted in calendar days.
                val d2: Date = format.parse(
                    TimeUtils.longTimeToString(
                        System.currentTimeMillis() / 1000,
                        "yyyy-MM-dd"
                    )
                )
                val days = TimeUtils.getGapCount(d1, d2)
                // Gap 0 gives dateType 1, gap 1 gives 2, and any other gap (for example 5, or a
                // negative value) gives 3.
                if (days == 0) {
                    json.put("dateType", 1)
                } else if (days == 1) {
                    json.put("dateType", 2)
                } else {
                    json.put("dateType", 3)
                }
                list.add(json)

            }
        }

        // Only the first page switches between the empty layout and the list. Later pages just
        // append, so an empty later page changes nothing on screen.
        if (pageNum == 1) {
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }

    }

    /**
     * Acts on the "type" extra. 0 removes the row with the given id, 1 fills a still-unanswered
     * row with the current user's answer, and 2 updates the content of the row whose answerId
     * matches. A missing type reads as -1 and is ignored.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (mAdapter != null) {
                if (intent.getIntExtra("type", -1) == 0) {
                    val id = intent.getIntExtra("id", 0)

                    // The scan does not stop at a match, so if ids repeat, the last matching row
                    // is removed.
                    var removePos = -1
                    var i = 0
                    while (i <= mAdapter!!.getData().size - 1) {
                        if (id == ((mAdapter!!.getData().get(i))).getInt("id")) {
                            removePos = i
                        }
                        i++
                    }
                    if (removePos != -1) {
                        // The list returned by getData is changed directly, and then the whole
                        // adapter is redrawn.
                        mAdapter!!.getData().removeAt(removePos)
                        mAdapter!!.notifyDataSetChanged()
                    }

                } else if (intent.getIntExtra("type", -1) == 1) {
                    val id = intent.getIntExtra("id", 0)
                    var i = 0
                    var position1 = -1
                    while (i <= mAdapter!!.getData().size - 1) {
                        if (id == ((mAdapter!!.getData().get(i))).getInt("id")) {
                            // num was stored as a string in setInfo, and org.json's getInt
                            // converts numeric strings. Only a matching row that still shows 0
                            // answers is filled in.
                            if ((mAdapter!!.getData().get(i)).getInt("num") == 0) {
                                position1 = i
                            }
                        }
                        i++
                    }
                    if (position1 != -1) {
                        val json = (mAdapter!!.getData().get(position1))
                        json.put("id", intent.getIntExtra("id", 0))
                        json.put("num", 1)
                        // The author fields come from the signed-in user held in Apps, not from
                        // the broadcast.
                        json.put("headIcon", Apps.head_icon)
                        json.put("name", Apps.userInfo.getString("nickName"))
                        json.put("type", Apps.userInfo.getString("identity"))

                        json.put("content", intent.getStringExtra("summary"))
                        json.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                        json.put("imgList", intent.getStringExtra("summaryImgs"))
                        json.put("video", intent.getStringExtra("video"))
                        json.put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                        json.put("commentNum", 0)
                        json.put("answerId", intent.getIntExtra("answerId", 0))
                        json.put("likesNum", 0)
                        val summaryVodParam = intent.getStringExtra("summaryVodParam")
                        if (summaryVodParam == "" || summaryVodParam=="null") {
                            json.put("videoW", 0)
                            json.put("videoH", 0)
                            json.put("videoTotalTime", 0)
                        } else {
                            val jsonVod = JSONObject(summaryVodParam!!)
                            json.put("videoW", jsonVod.getInt("videoW"))
                            json.put("videoH", jsonVod.getInt("videoH"))
                            json.put("videoTotalTime", jsonVod.getInt("videoTotalTime"))
                        }
                        mAdapter!!.notifyDataSetChanged()
                    }

                } else if (intent.getIntExtra("type", -1) == 2) {
                    val answerId = intent.getIntExtra("answerId", 0)
                    var i = 0
                    var position1 = -1
                    while (i <= mAdapter!!.getData().size - 1) {
                        // answerId was stored as a string in setInfo, so the Int extra is turned
                        // into a string before comparing. For example, 42 matches "42".
                        if (answerId.toString() == ((mAdapter!!.getData().get(i))).getString("answerId")) {
                            position1 = i
                        }
                        i++
                    }
                    if (position1 != -1) {
                        val json = (mAdapter!!.getData().get(position1))
                        json.put("content", intent.getStringExtra("summary"))
                        json.put("imgList", intent.getStringExtra("summaryImgs"))
                        json.put("video", intent.getStringExtra("video"))
                        val summaryVodParam = intent.getStringExtra("summaryVodParam")
                        if (summaryVodParam == "" || summaryVodParam=="null") {
                            json.put("videoW", 0)
                            json.put("videoH", 0)
                            json.put("videoTotalTime", 0)
                        } else {
                            val jsonVod = JSONObject(summaryVodParam!!)
                            json.put("videoW", jsonVod.getInt("videoW"))
                            json.put("videoH", jsonVod.getInt("videoH"))
                            json.put("videoTotalTime", jsonVod.getInt("videoTotalTime"))
                        }

                        mAdapter!!.notifyDataSetChanged()
                    }

                }
            }

        }
    }


    private class AutoPlayScrollListener(private val context: Context) : RecyclerView.OnScrollListener() {
        /**
         * These are updated on every onScrolled call and read by autoPlayVideo once scrolling
         * stops.
         */
        private var firstVisibleItem = 0
        private var lastVisibleItem = 0
        private var visibleCount = 0
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Autoplay is checked only when scrolling comes to rest, not on every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                autoPlayVideo(recyclerView, VideoTagEnum.TAG_AUTO_PLAY_VIDEO)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.getLayoutManager()
            if (layoutManager is LinearLayoutManager) {
                val linearManager = layoutManager
                firstVisibleItem = linearManager.findFirstVisibleItemPosition()
                lastVisibleItem = linearManager.findLastVisibleItemPosition()
                // visibleCount is the number of visible rows. For example, first 4 and last 6
                // give 3.
                visibleCount = lastVisibleItem - firstVisibleItem + 1
            }
        }

        /**
         * Walks the first visibleCount attached children (getChildAt indexes on-screen children,
         * not adapter positions) and acts on the first video player that qualifies, then returns.
         */
        private fun autoPlayVideo(
            recyclerView: RecyclerView,
            handleVideoTag: VideoTagEnum
        ) {
            if (visibleCount > 0) {
                for (i in 0 until visibleCount) {
                    if (recyclerView.getChildAt(i) != null) {
                        if (recyclerView.getChildAt(i).findViewById<View>(R.id.videoplayer) != null) {
                            val view = recyclerView.getChildAt(i).findViewById<View>(R.id.videoplayer)
                            val homeGSYVideoPlayer = view as JzvdStd
                            val rect = Rect()
                            homeGSYVideoPlayer.getLocalVisibleRect(rect)
                            val videoheight = homeGSYVideoPlayer.height
                            // The player qualifies when its bottom edge is fully on screen and at
                            // most 100 px is clipped at the top. For a 400 px player, a rect of
                            // 60..400 qualifies, while 150..400 or 0..300 do not; zero height is
                            // skipped.
                            if (rect.top <= 100 && rect.bottom == videoheight && videoheight != 0) {
                                handleVideo(handleVideoTag, homeGSYVideoPlayer)
                                return
                            }
                        }
                    }
                }
            }
        }

        private fun handleVideo(
            handleVideoTag: VideoTagEnum,
            homeGSYVideoPlayer: JzvdStd
        ) {
            // Both tags work by clicking the player's start button, skipped when the player's
            // state is 4 for autoplay or 5 for pause.
            when (handleVideoTag) {
                VideoTagEnum.TAG_AUTO_PLAY_VIDEO -> if (homeGSYVideoPlayer.state != 4) {
                    homeGSYVideoPlayer.startButton.performClick()
                }
                VideoTagEnum.TAG_PAUSE_VIDEO -> if (homeGSYVideoPlayer.state != 5) {
                    homeGSYVideoPlayer.startButton.performClick()
                }
            }
        }

        /**
         * Only TAG_AUTO_PLAY_VIDEO is passed in by onScrollStateChanged.
         */
        private enum class VideoTagEnum {
            TAG_AUTO_PLAY_VIDEO, TAG_PAUSE_VIDEO
        }
    }

}
