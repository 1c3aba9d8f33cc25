/*
 * Loads a paged list of answers of type 2 from ANSWER_LIST_URL, reshapes each record into the JSON
 * keys TiwenAdapter reads, and shows them in a RecyclerView. Pull-to-refresh and load-more use a
 * SmartRefreshLayout owned either by the host UserHomeAct or by the grandparent UserFragment,
 * picked by UserDoubtsFragment.getStatus(). pageNum is the shared state: refreshTop sets it to 1,
 * loadMore raises it, loadInfoAction sends it, and setInfo uses it to choose between replacing and
 * appending rows. A "refreshAnswerUser" broadcast, registered in initView and unregistered in
 * onDestroyView, removes rows, and a scroll listener starts the first fully visible video once
 * scrolling stops.
 */
package com.velvaro.yunshanwu.ui.user.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct
import kotlinx.android.synthetic.main.fragment_order.view.*
import org.json.JSONObject

class UserAnswerFragment : ProFragment() {
    /**
     * Adapter index of the row whose child view was last clicked.
     */
    var position = 0
    var mAdapter: TiwenAdapter? = null
    /**
     * One-based page sent to the server; each page asks for 10 records.
     */
    var pageNum = 1
    /**
     * Holds only the most recently parsed page, because setInfo replaces it on every response.
     */
    var list = ArrayList<JSONObject>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    override fun initData() {}
    override fun initView() {
        val intentFilter = IntentFilter("refreshAnswerUser")
        // The receiver is registered on the activity rather than the fragment, so the matching
        // unregister in onDestroyView is needed to avoid leaking it past this view.
        requireActivity().registerReceiver(broadcastReceiver, intentFilter)
        initRecyclerView()
        pageNum = 1
        loadInfoAction()
    }

    /**
     * The cast requires the host activity to be a ProAct, whose refresh icon reloads this list
     * from page 1.
     */
    override fun initListener() {
     (requireActivity() as ProAct).iv_refresh_view.setOnClickListener {
         refreshTop()
     }
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    override fun onDestroyView() {
        requireActivity().unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    fun refreshTop() {
        pageNum = 1
        loadInfoAction()
    }

    fun loadMore() {
        // The page number is advanced before the request and is rolled back if the request
        // fails.
        pageNum += 1
        loadInfoAction()
    }

    fun initRecyclerView() {
        requireView().recyclerView.layoutManager =
            LinearLayoutManager(context)
        mAdapter = TiwenAdapter(requireView().recyclerView)
        requireView().recyclerView.adapter = mAdapter
        requireView().recyclerView.itemAnimator = DefaultItemAnimator()
        requireView().recyclerView.addOnScrollListener(AutoPlayScrollListener(requireActivity()))
        // The cion child opens WriteAnswerAct with the whole row JSON and needs a login, while the
        // talk child opens TiwenDetailAct with the row's question and answer ids and commentId 0,
        // without a login check.
        mAdapter!!.setOnItemChildClickListener { _, view, i ->
            val obj = mAdapter!!.data.get(i)
            position = i
            if (view.id == R.id.ll_cion) {
                // An empty token is treated as not logged in and sends the user to the login
                // screen instead.
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                } else {
                    val b = Bundle()
                    b.putString("json", obj.toString())
                    onIntentForResult(WriteAnswerAct::class.java, b, 7777)
                }
            } else if (view.id == R.id.ll_talk) {
                val b = Bundle()
                b.putInt("id", obj.getInt("id"))
                b.putInt("answerId", obj.getInt("answerId"))
                b.putInt("commentId", 0)
                onIntentForResult(TiwenDetailAct::class.java, b, 9999)
            }
        }
    }

    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        params.put("pageSize", 10)
        params.put("type", 2)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(
            HttpUrls.ANSWER_LIST_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(okGoMsg: String?, jsonObj: JSONObject?) {
                    if (jsonObj!!.optInt("code") == 200) {
                        loaded = true
                        val dataObj =
                            jsonObj.optJSONObject("data")
                        setInfo(dataObj!!)
                    }
                }

                override fun onRequestError(jsonObj: JSONObject?) {

                }

                override fun onRequestFinish() {
                    if (!loaded) {
                        // The guard keeps pageNum from dropping below 1 when a first-page request
                        // fails.
                        if (pageNum > 1) pageNum -= 1
                        // The same layout choice as setInfo, so the spinner that is stopped
                        // belongs to whichever screen hosts this list.
                        val refreshLayout = if ((parentFragment as UserDoubtsFragment).getStatus() == 1) {
                            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        } else {
                            ((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                                R.id.refreshLayout
                            )
                        }
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    }
                }
            })
    }

    /**
     * Stops the refresh spinner, then uses the record count to decide whether more pages exist.
     * For example, 7 records is fewer than the page size of 10 and marks no more data, while
     * exactly 10 allows another load-more, which may then return 0 records and mark the end.
     */
    fun setInfo(jsonObject: JSONObject) {
        val array = jsonObject.getJSONArray("records")
        if ((parentFragment as UserDoubtsFragment).getStatus() == 1) {
            (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishRefresh()
            if (array.length() < 10) {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
            } else {
                (activity as UserHomeAct).findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore()
            }
        } else {
            ((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                R.id.refreshLayout
            ).finishRefresh()
            if (array.length() < 10) {
                ((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                    R.id.refreshLayout
                ).finishLoadMoreWithNoMoreData()
            } else {
                ((parentFragment as UserDoubtsFragment).parentFragment as UserFragment).view!!.findViewById<SmartRefreshLayout>(
                    R.id.refreshLayout
                ).finishLoadMore()
            }
        }
        // Maps server fields onto adapter keys: "id" holds userQaId (the question) and "answerId"
        // holds the record's own id. The receiver and the detail screen rely on that split.
        list = ArrayList()
        if (array.length() > 0) {
            for (i in 0 until array.length()) {
                val `object` = JSONObject()
                `object`.put("id", array.getJSONObject(i).getInt("userQaId"))
                `object`.put("answerId", array.getJSONObject(i).getInt("id"))
                `object`.put("title", array.getJSONObject(i).getString("des"))
                `object`.put("num", 1)
                `object`.put("headIcon", array.getJSONObject(i).getString("avatar"))
                `object`.put("name", array.getJSONObject(i).getString("nickName"))
                `object`.put("type", array.getJSONObject(i).getString("identity"))
                `object`.put("createDt", array.getJSONObject(i).getString("createDt"))
                `object`.put("content", array.getJSONObject(i).getString("summary"))
                `object`.put("video", array.getJSONObject(i).getString("summaryVod"))
                `object`.put("imgList", array.getJSONObject(i).getString("summaryImgs"))
                `object`.put("commentNum", array.getJSONObject(i).getString("commentNum"))
                `object`.put("likesNum", array.getJSONObject(i).getString("likesNum"))
                `object`.put("xunzhang", array.getJSONObject(i).getString("levelLogoImg"))
                val videoParam = array.getJSONObject(i).getString("summaryVodParam")
                // org.json returns "null" from getString for a JSON null, so both that text and an
                // empty string count as no video parameters.
                if (videoParam != "" && videoParam != "null") {
                    val vp = JSONObject(
                        videoParam
                    )
                    `object`.put("videoW", vp.getInt("videoW"))
                    `object`.put("videoH", vp.getInt("videoH"))
                    `object`.put("videoTotalTime", vp.getInt("videoTotalTime"))
                } else {
                    // Rows without video parameters get zero size and duration, so every row
                    // carries the same keys.
                    `object`.put("videoW", 0)
                    `object`.put("videoH", 0)
                    `object`.put("videoTotalTime", 0)
                }
                list.add(`object`)
            }
        }
        // Page 1 replaces the adapter data and switches between the empty view and the list. Later
        // pages only append, so an empty later page leaves both views as they are.
        if (pageNum == 1) {
            if (list.size == 0) {
                requireView().base_empty_layout.visibility = View.VISIBLE
                requireView().recyclerView.visibility = View.GONE
            } else {
                requireView().base_empty_layout.visibility = View.GONE
                requireView().recyclerView.visibility = View.VISIBLE
            }
            mAdapter!!.setData(list)
        } else {
            mAdapter!!.addMoreData(list)
        }
    }

    // Removes the answer with the broadcast id when the broadcast type is 1
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only type 1 is acted on, and a null adapter means the view was never set up, so the
        // broadcast is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            if(mAdapter!=null){
                val type = intent.getIntExtra("type", -1)
                if (type == 1) {
                    val id = intent.getIntExtra("id", 0)
                    var index = -1
                    // The id is compared with each row's "id", which is the question id. If
                    // several rows share it, the loop keeps the last index, so one broadcast
                    // removes one row.
                    for (i in 0 until mAdapter!!.data.size) {
                        if (id == mAdapter!!.data.get(i).getInt("id")) {
                            index = i
                        }
                    }
                    if (index != -1) {
                        mAdapter!!.data.removeAt(index)
                        // Rebinds the whole list after the removal.
                        mAdapter!!.notifyDataSetChanged()
                    }
                }

            }

        }
    }

    private class AutoPlayScrollListener(private val context: Context) :
        RecyclerView.OnScrollListener() {
        private var firstVisibleItem = 0
        private var lastVisibleItem = 0
        private var visibleCount = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Videos are only checked when scrolling settles, so nothing starts during a fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                autoPlayVideo(recyclerView, VideoTagEnum.TAG_AUTO_PLAY_VIDEO)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // For example, a first visible position of 3 and a last visible position of 6 give
                // 4 visible rows.
                visibleCount = lastVisibleItem - firstVisibleItem + 1
            }
        }

        // Handles the first visible child whose player is fully shown
        private fun autoPlayVideo(recyclerView: RecyclerView?, handleVideoTag: VideoTagEnum) {
            if (visibleCount > 0) {
                for (i in 0 until visibleCount) {
                    // getChildAt counts attached child views from the top of the RecyclerView, not
                    // adapter positions.
                    val childItem = recyclerView?.getChildAt(i)
                    // Rows without a player view are skipped.
                    childItem?.findViewById<View?>(R.id.jz_supervip_player) ?: continue
                    val homeGSYVideoPlayer = childItem.findViewById<JzvdStd>(R.id.jz_supervip_player)
                    if (homeGSYVideoPlayer != null) {
                        val rect = Rect()
                        homeGSYVideoPlayer.getLocalVisibleRect(rect)
                        val videoHeight = homeGSYVideoPlayer.height
                        // A top of 0 and a bottom equal to the player height mean the player is
                        // fully on screen. A zero height excludes players that have not been laid
                        // out.
                        if (rect.top == 0 && rect.bottom == videoHeight && videoHeight != 0) {
                            handleVideo(handleVideoTag, homeGSYVideoPlayer)
                            // Stopping at the first match means at most one player is handled each
                            // time scrolling settles.
                            break
                        }
                    }
                }
            }
        }

        private fun handleVideo(handleVideoTag: VideoTagEnum, homeGSYVideoPlayer: JzvdStd) {
            when (handleVideoTag) {
                VideoTagEnum.TAG_AUTO_PLAY_VIDEO -> {
                    // Presses the start button unless the player's state is 4.
                    if (homeGSYVideoPlayer.state != 4) homeGSYVideoPlayer.startButton.performClick()
                }
                VideoTagEnum.TAG_PAUSE_VIDEO -> {
                    // Presses the start button unless the player's state is 5.
                    if (homeGSYVideoPlayer.state != 5) homeGSYVideoPlayer.startButton.performClick()
                }
            }
        }

        private enum class VideoTagEnum {
            TAG_AUTO_PLAY_VIDEO, TAG_PAUSE_VIDEO
        }
    }
}
