/*
 * Drives a home screen that mixes ritual listings, a banner, notices, book and audio carousels and
 * a small audio player bar. initView sets up the refresh layout, banner and lists, then requests
 * the main index and the user info. setMainInfo turns the main index response into the lists,
 * either rebuilding everything or only appending one more page of hot rituals. The shared fields
 * indexType and pageNum decide both which request is sent and which branch handles the reply: 0
 * for a refresh, 2 for load more, and 1 for the timed reload started from setNoticeList. Audio
 * state is kept in step with AudioPlayer through the OnPlayerEventListener callbacks.
 */
package com.velvaro.yunshanwu.ui.main

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.velvaro.yunshanwu.MainActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.bean.Music
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.read.BookReadActivity
import com.velvaro.yunshanwu.service.AudioPlayer
import com.velvaro.yunshanwu.service.OnPlayerEventListener
import com.velvaro.yunshanwu.ui.main.adapter.AutoBookAdapter
import com.velvaro.yunshanwu.ui.main.adapter.AutoSoundAdapter
import com.velvaro.yunshanwu.ui.main.adapter.MainAdapter
import com.velvaro.yunshanwu.ui.main.adapter.MainListAdapter1
import com.velvaro.yunshanwu.ui.main.adapter.MainListAdapter2
import com.velvaro.yunshanwu.ui.main.ui.RitualListAct
import com.velvaro.yunshanwu.ui.main.ui.SearchIndexAct
import com.velvaro.yunshanwu.ui.main.ui.ThreeWebAct
import com.velvaro.yunshanwu.ui.practice.ui.PlayingActivity
import com.velvaro.yunshanwu.ui.practice.ui.ScriptureAct
import com.velvaro.yunshanwu.ui.practice.ui.SoundAct
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.BannerDialog
import com.velvaro.yunshanwu.weight.AutoPollRecyclerView
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives player events as OnPlayerEventListener and one-second ticks as
 * TimingThread.ITimingThreadListener, which onLoading counts down.
 */
class MainFragment : ProFragment(), OnPlayerEventListener,
    TimingThread.ITimingThreadListener {
    /**
     * Set the first time a cpmAd popup is shown, so the popup appears at most once per fragment
     * instance, even across refreshes and timed reloads.
     */
    var isTan = false
    /**
     * The track shown in the player bar. It stays null until setAudioRecommend gets a non-empty
     * list or onChange fires, and isShow does nothing while it is null.
     */
    var item: Music? = null
    /**
     * Index passed to showBottom together with item. setAudioRecommend sets it to 0 and onChange
     * sets it from AudioPlayer's playPosition.
     */
    var position = 0
    /**
     * linkWay through linkId are filled by showMarker and read by the ll_marker click handler.
     * linkWay 1 opens linkUrl in a web screen, and linkWay 2 routes on linkType with linkId.
     */
    var linkWay = 0
    var linkUrl: String = ""
    var linkType = 0
    var linkId = 0
    /**
     * 0 means first load or refresh, 2 means load more, and 1 means the timed reload from
     * onLoading. It is sent as a request parameter and also read by setMainInfo and
     * onRequestError.
     */
    var indexType = 0
    /**
     * mAdapter holds the head rituals on recyclerView, mAdapter1 the uptoRitualList items on
     * recycler_dynamic, and mAdapter2 the hot rituals grid on recyclerView2.
     */
    var mAdapter: MainListAdapter1? = null
    var mAdapter1: MainListAdapter2? = null
    var mAdapter2: MainAdapter? = null
    /**
     * Created in initBanner. The same list is handed to XBanner and indexed by the banner click
     * listener, so positions in both match.
     */
    private var mBannerList: ArrayList<ImgResp>? = null
    /**
     * initBanner creates mBannerList and initRecyclerView creates the adapters before any request
     * is sent. The response handlers dereference both with !!.
     */
    override fun initView() {
        AudioPlayer.get().addOnPlayEventListener(this)
        initRefreshLayout()
        initBanner()
        initRecyclerView()
        loadDataAction()
        loadInfoAction()
    }

    /**
     * Reset to 1 on refresh and raised by one on load more. onRequestError lowers it again when a
     * load more fails.
     */
    var pageNum = 1
    /**
     * Comes from a first-page response and is sent back on every request whose indexType is not 0.
     */
    var notInRids: String = ""
    /**
     * The full head ritual list from the latest first page, kept shuffled. Only its first three
     * entries are shown at a time.
     */
    var headList: ArrayList<JSONObject> = ArrayList()

    /**
     * Every handler looks up views through view!!, so they must only fire while the fragment's
     * view exists.
     */
    override fun initListener() {
        view!!.findViewById<AppCompatTextView>(R.id.tv_change).setOnClickListener {
            // Shuffles headList in place and shows its first three entries. With 5 entries, a
            // random 3 are shown. With 3 or fewer, all are shown in a new order.
            Collections.shuffle(headList)
            val list: MutableList<JSONObject?> = ArrayList()
            for (i in headList.indices) {
                if (i < 3) {
                    list.add(headList[i])
                }
            }
            mAdapter!!.setData(list)
        }
        view!!.findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            onIntent(
                SearchIndexAct::class.java
            )
        }
        view!!.findViewById<LinearLayout>(R.id.ll_ritual).setOnClickListener {
            onIntent(
                RitualListAct::class.java
            )
        }
        view!!.findViewById<AppCompatTextView>(R.id.tv_sound_more)
            .setOnClickListener { onIntent(SoundAct::class.java) }
        view!!.findViewById<AppCompatTextView>(R.id.tv_book_more)
            .setOnClickListener { onIntent(ScriptureAct::class.java) }
        view!!.findViewById<RelativeLayout>(R.id.linear_sound).setOnClickListener {
            onIntent(
                PlayingActivity::class.java
            )
        }
        view!!.findViewById<LinearLayout>(R.id.ll_book).setOnClickListener {
            onIntent(
                ScriptureAct::class.java
            )
        }
        view!!.findViewById<LinearLayout>(R.id.ll_sound).setOnClickListener {
            onIntent(
                SoundAct::class.java
            )
        }
        // The icon is chosen from the state before the call: starting playback shows play_orange
        // and pausing shows play_rdi_btn_play. onPlayerStart and onPlayerPause also reset the icon
        // from the player's state.
        view!!.findViewById<ImageView>(R.id.image_play).setOnClickListener {
            if (!AudioPlayer.get().isPlaying) {
                AudioPlayer.get().playPause()
                view!!.findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_orange)
            } else {
                AudioPlayer.get().pausePlayer()
                view!!.findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_rdi_btn_play)
            }
        }
        // Switches MainActivity to its tab at index 1.
        view!!.findViewById<LinearLayout>(R.id.ll_temple).setOnClickListener {
            (activity as MainActivity?)!!
                .setCurrentItemIndex(1)
        }
        // After next(), the cover and the "title-artist" text are read back from AudioPlayer's
        // playMusic, so the bar shows whatever the player moved to.
        view!!.findViewById<ImageView>(R.id.image_next).setOnClickListener {
            AudioPlayer.get().next()
            view!!.findViewById<ImageView>(R.id.image_play).setImageResource(R.drawable.play_orange)
            ImageUtil.getInstance().loadImage(requireActivity(), view!!.findViewById(R.id.playbar_img), AudioPlayer.get().playMusic!!.coverPath)
            view!!.findViewById<TextView>(R.id.tv_music_title).text = AudioPlayer.get().playMusic.title + "-" + AudioPlayer.get().playMusic.artist
        }
        // With linkWay 2, linkType 1 opens the temple detail, 2 the ritual detail, 3 the book
        // reader with an empty name, and 4 the playing screen. Other linkWay or linkType values do
        // nothing.
        view!!.findViewById<LinearLayout>(R.id.ll_marker).setOnClickListener(View.OnClickListener {
             if (linkWay == 1) {
                val bundle = Bundle()
                bundle.putString("url", linkUrl)
                onIntent(
                    ThreeWebAct::class.java, bundle
                )
            } else if (linkWay == 2) {
                     when (linkType) {
                         1 -> {
                             val bundle = Bundle()
                             bundle.putInt("id", linkId)
                             onIntent(
                                 TempleDetailAct::class.java, bundle
                             )
                         }
                         2 -> {
                             val bundle = Bundle()
                             bundle.putInt("id", linkId)
                             onIntent(
                                 RitualDetailAct::class.java, bundle
                             )
                         }
                         3 -> {
                             val bundle = Bundle()
                             bundle.putInt("id", linkId)
                             bundle.putString("name", "")
                             onIntent(
                                 BookReadActivity::class.java, bundle
                             )
                         }
                         4 -> {
                             onIntent(
                                 PlayingActivity::class.java, null
                             )
                         }
                     }
            }
        })
        // Only hides the marker. The link fields keep their values until the next showMarker call.
        view!!.findViewById<ImageView>(R.id.image_marker_close).setOnClickListener {
            view!!.findViewById<LinearLayout>(R.id.ll_marker).visibility = View.GONE
        }
        // On every scroll, scrollY is handed to MainActivity.setMainIcon and isShow checks again
        // whether the inline player row fits on screen.
        view!!.findViewById<NestedScrollView>(R.id.scroll)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    if (scrollY > 0) {
                        (activity as MainActivity?)!!.setMainIcon(scrollY)
                    } else {
                        (activity as MainActivity?)!!.setMainIcon(scrollY)
                    }
                    isShow()
                }
            })
    }

    fun refreshTop() {
        // Scrolls the NestedScrollView back to its top.
        view!!.findViewById<NestedScrollView>(R.id.scroll).scrollTo(0, 0)
    }

    /**
     * Listener callbacks such as onChange, and the timed reload, dereference view!!. Unregistering
     * and stopping the thread here stops them from running after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AudioPlayer.get().removeOnPlayEventListener(this)
        timingThread?.stopThread()
    }

    /**
     * Fetches user info again on each resume and sets the play icon from the player's current
     * state, because playback may have changed while the fragment was away.
     */
    override fun onResume() {
        super.onResume()
        loadInfoAction()
        if (AudioPlayer.get().isPlaying) {
            view!!.findViewById<ImageView>(R.id.image_play)
                .setImageResource(R.drawable.play_orange)
        } else {
            view!!.findViewById<ImageView>(R.id.image_play)
                .setImageResource(R.drawable.play_rdi_btn_play)
        }
    }

    private fun initRefreshLayout() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableRefresh(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // A refresh goes back to page 1 with indexType 0, so setMainInfo rebuilds every
                // section.
                pageNum = 1
                indexType = 0
                loadDataAction()
            }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                // Load more asks for the next page with indexType 2. setMainInfo then only appends
                // hot rituals.
                pageNum += 1
                indexType = 2
                loadDataAction()
            }
    }

    /**
     * Sets up three lists. Each click handler reacts only to the R.id.itemLayout child and opens
     * RitualDetailAct with the "id" of the JSONObject at the clicked position.
     */
    fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(LinearLayoutManager(context))
        // A vertical list of head rituals, showing at most three at a time.
        mAdapter = MainListAdapter1(view!!.findViewById<RecyclerView>(R.id.recyclerView))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .setItemAnimator(DefaultItemAnimator())
        mAdapter!!.setOnItemChildClickListener { group, view, position ->
            val `object` = mAdapter!!.data[position] as JSONObject
            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("id", `object`.getInt("id"))
                    onIntent(
                        RitualDetailAct::class.java,
                        bundle
                    )
                }
            }
        }

        // A two-column grid of hot rituals. This is the only list that load more appends to.
        view!!.findViewById<RecyclerView>(R.id.recyclerView2)
            .setLayoutManager(GridLayoutManager(context, 2))
        mAdapter2 = MainAdapter(view!!.findViewById<RecyclerView>(R.id.recyclerView2))
        view!!.findViewById<RecyclerView>(R.id.recyclerView2).setAdapter(mAdapter2)
        view!!.findViewById<RecyclerView>(R.id.recyclerView2)
            .setItemAnimator(DefaultItemAnimator())
        mAdapter2!!.setOnItemChildClickListener { group, view, position ->
            val `object` = mAdapter2!!.data[position] as JSONObject
            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("id", `object`.getInt("id"))
                    onIntent(
                        RitualDetailAct::class.java,
                        bundle
                    )
                }
            }
        }

        // A vertical list filled from uptoRitualList.
        view!!.findViewById<RecyclerView>(R.id.recycler_dynamic)
            .setLayoutManager(LinearLayoutManager(context))
        mAdapter1 = MainListAdapter2(view!!.findViewById<RecyclerView>(R.id.recycler_dynamic))
        view!!.findViewById<RecyclerView>(R.id.recycler_dynamic).setAdapter(mAdapter1)
        view!!.findViewById<RecyclerView>(R.id.recycler_dynamic)
            .setItemAnimator(DefaultItemAnimator())
        mAdapter1!!.setOnItemChildClickListener { group, view, position ->
            val `object` = mAdapter1!!.data[position] as JSONObject
            when (view.id) {
                R.id.itemLayout -> {
                    val bundle = Bundle()
                    bundle.putInt("id", `object`.getInt("id"))
                    onIntent(
                        RitualDetailAct::class.java,
                        bundle
                    )
                }
            }
        }
    }

    /**
     * Returns true only when the view's local visible rect starts at 0 or below it on screen and
     * ends no lower than the phone height. With a height of 2000, a rect from 0 to 300 gives true,
     * while top -10 or bottom 2100 gives false.
     */
    fun isCoverScreen_LocalVisibleRect(view1: View): Boolean {
        val height = Apps.getPhoneHeight()
        val rect = Rect()
        view1.getLocalVisibleRect(rect)
        return !(rect.top < 0 || rect.bottom > height)
    }

    /**
     * Acts only when a track is set and the player is playing. It passes false to showBottom when
     * linear_sound fits on screen and true otherwise, along with item and position.
     */
    fun isShow() {
        if (item != null && AudioPlayer.get().isPlaying) {
            val view1 = view!!.findViewById<View>(R.id.linear_sound)
            if (isCoverScreen_LocalVisibleRect(view1)) {
                (activity as MainActivity?)!!.showBottom(false, item!!, position)
            } else {
                (activity as MainActivity?)!!.showBottom(true, item!!, position)
            }
        }
    }

    /**
     * Page size is fixed at 10. A load more on page 2 sends indexType 2, pageNum 2, pageSize 10
     * and notInRids. A timed reload sends indexType 1 with pageNum 1 and leaves the pageNum field
     * unchanged.
     */
    private fun loadDataAction() {
        val params = HttpParams()
        params.put("indexType", indexType)
        params.put("pageNum", if (indexType == 1) 1 else pageNum)
        params.put("pageSize", 10)
        if (indexType != 0) {
            params.put("notInRids", notInRids)
        }
        onGetRequestAction(HttpUrls.MAIN_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // finishRefresh runs for every successful reply, whatever the code. Load more is
                // finished inside setMainInfo, and only when the code is 200.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
                if (code == 200) {
                    val obj = resObj.optJSONObject("data")
                    setMainInfo(obj!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                // Rolls pageNum back after a failed load more, so the next pull asks for the same
                // page again.
                if (indexType == 2) {
                    pageNum -= 1
                }
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            }
            override fun onRequestFinish() {}
        })
    }

    /**
     * Fetches the user header. Errors are ignored and the old values stay on screen.
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        onGetRequestAction(HttpUrls.USER_INDEX_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val obj = resObj.optJSONObject("data")
                    setUserInfo(obj!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * org.json's getString gives the text "null" for a JSON null, so the popup is shown only when
     * cpmAd holds a real object and isTan is still false.
     */
    fun setMainInfo(data: JSONObject) {
        if (data.getString("cpmAd") != "null") {
            if (!isTan) {
                isTan = true
                val imgres= data.getJSONObject("cpmAd")
                var dialog = BannerDialog(
                    context!!
                , object : BannerDialog.OnClick { override fun click(view: View?, banner: ImgResp) {
                }})
                dialog.show()
                // All six values, including linkWay, linkType and linkId, are read as strings for
                // the dialog. name uses optString, so a missing name does not throw.
                dialog.setTipsTitle(imgres.getString("adImgs"),imgres.getString("linkWay"),imgres.getString("linkUrl"),imgres.getString("linkType"),imgres.getString("linkId"),imgres.optString("name"))
            }
        }
        // First load and refresh (pageNum 1, indexType 0) rebuild everything. A timed reload
        // (indexType 1) refreshes only the notices, even if the user has paged to page 3, so the
        // appended rituals stay. Load more (indexType 2, pageNum 2 or higher) takes the else
        // branch.
        if (pageNum == 1 || indexType == 1) {
            val noticeList = data.getJSONArray("meritsList")
            setNoticeList(noticeList)
            if (indexType == 0) {
                view!!.findViewById<TextView>(R.id.tv_years)
                    .setText(data.getString("fotoGanZhiExact"))
                view!!.findViewById<TextView>(R.id.tv_fotoDay)
                    .setText(data.getString("fotoDay"))
                view!!.findViewById<TextView>(R.id.tv_fotoDate)
                    .setText(data.getString("fotoDate"))
                view!!.findViewById<TextView>(R.id.tv_fotoMD)
                    .setText(data.getString("fotoMD"))
                view!!.findViewById<TextView>(R.id.tv_fotoDes)
                    .setText(data.getString("fotoDes"))
                // Saved here so later load more and timed reload requests can send it back.
                notInRids = data.getString("notInRids")
                val arrayBanner = data.optJSONArray("carouseAdlList")
                // Clears and refills the same list object that was given to XBanner. The banner is
                // hidden when the reply has no entries.
                mBannerList!!.clear()
                if (arrayBanner!!.length() > 0) {
                    view!!.findViewById<XBanner>(R.id.xbanner)
                        .setVisibility(View.VISIBLE)
                    for (k in 0 until arrayBanner.length()) {
                        var resp = ImgResp()
                        resp.imgurl = arrayBanner.getJSONObject(k).getString("adImgs")
                        resp.img_id = arrayBanner.getJSONObject(k).getString("linkId")
                        resp.type = arrayBanner.getJSONObject(k).getString("linkType")
                        resp.linkUrl = arrayBanner.getJSONObject(k).getString("linkUrl")
                        resp.linkWay = arrayBanner.getJSONObject(k).getString("linkWay")
                        mBannerList!!.add(resp)
                    }
                } else {
                    view!!.findViewById<XBanner>(R.id.xbanner).setVisibility(View.GONE)
                }
                view!!.findViewById<XBanner>(R.id.xbanner).setBannerData(mBannerList!!)
                val headRitualList = data.optJSONArray("headRitualList")
                // Replaced with a new list, so tv_change shuffles only the newest reply.
                headList = ArrayList()
                if (headRitualList!!.length() > 0) {
                    for (j in 0 until headRitualList.length()) {
                        val obj = JSONObject()
                        obj.put("title", headRitualList.optJSONObject(j).optString("ritualName"))
                        obj.put("id", headRitualList.optJSONObject(j).optInt("id"))
                        obj.put("logoImg", headRitualList.optJSONObject(j).optString("logoImg"))
                        obj.put(
                            "HeadImg", headRitualList.optJSONObject(j).optString(
                                "templeLogoImg"
                            )
                        )
                        obj.put(
                            "statusTitle",
                            headRitualList.optJSONObject(j).optString("ritualStatusLabel")
                        )
                        obj.put("content", headRitualList.getJSONObject(j).getString("content"))
                        obj.put(
                            "templeName",
                            headRitualList.getJSONObject(j).getString("templeName")
                        )
                        obj.put("label", headRitualList.getJSONObject(j).getString("tagNames"))
                        headList.add(obj)
                    }
                }
                Collections.shuffle(headList)
                // The change button shows only when there are more than three head rituals to
                // rotate through.
                if (headList.size > 3) {
                    view!!.findViewById<AppCompatTextView>(R.id.tv_change).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<AppCompatTextView>(R.id.tv_change).visibility = View.GONE
                }
                val list: MutableList<JSONObject?> = ArrayList()
                for (i in headList.indices) {
                    if (i < 3) {
                        list.add(headList[i])
                    }
                }
                mAdapter!!.setData(list)
                val hotRitualList = data.optJSONArray("hotRitualList")
                val list1: MutableList<JSONObject?> = ArrayList()
                if (hotRitualList!!.length() > 0) {
                    for (j in 0 until hotRitualList.length()) {
                        val obj = JSONObject()
                        obj.put("title", hotRitualList.optJSONObject(j).optString("ritualName"))
                        obj.put("id", hotRitualList.optJSONObject(j).optInt("id"))
                        obj.put("logoImg", hotRitualList.optJSONObject(j).optString("logoImg"))
                        obj.put(
                            "HeadImg", hotRitualList.optJSONObject(j).optString(
                                "templeLogoImg"
                            )
                        )
                        obj.put(
                            "statusTitle",
                            hotRitualList.optJSONObject(j).optString("ritualStatusLabel")
                        )
                        obj.put("content", hotRitualList.getJSONObject(j).getString("content"))
                        obj.put(
                            "templeName",
                            hotRitualList.getJSONObject(j).getString("templeName")
                        )
                        obj.put("label", hotRitualList.getJSONObject(j).getString("tagNames"))
                        list1.add(obj)
                    }
                }
                mAdapter2!!.setData(list1)
                // Compares against the page size of 10. For example, 7 hot rituals marks no more
                // data, while exactly 10 leaves load more enabled.
                if (list1.size < 10) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMoreWithNoMoreData()
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
                val uptoRitualList = data.optJSONArray("uptoRitualList")
                val list2: MutableList<JSONObject?> = ArrayList()
                if (uptoRitualList!!.length() > 0) {
                    for (j in 0 until uptoRitualList.length()) {
                        val obj = JSONObject()
                        obj.put("title", uptoRitualList.optJSONObject(j).optString("ritualName"))
                        obj.put("id", uptoRitualList.optJSONObject(j).optInt("id"))
                        // Unlike the other two lists, logoImg here comes from advertImgs, and a
                        // "num" field is added from payNum.
                        obj.put("logoImg", uptoRitualList.optJSONObject(j).optString("advertImgs"))
                        obj.put(
                            "HeadImg", uptoRitualList.optJSONObject(j).optString(
                                "templeLogoImg"
                            )
                        )
                        obj.put(
                            "statusTitle",
                            uptoRitualList.optJSONObject(j).optString("ritualStatusLabel")
                        )
                        obj.put("content", uptoRitualList.getJSONObject(j).getString("content"))
                        obj.put(
                            "templeName",
                            uptoRitualList.getJSONObject(j).getString("templeName")
                        )
                        obj.put("num", uptoRitualList.getJSONObject(j).getString("payNum"))
                        obj.put("label", uptoRitualList.getJSONObject(j).getString("tagNames"))
                        list2.add(obj)
                    }
                }
                mAdapter1!!.setData(list2)
                val scriptureList = data.getJSONArray("bookSutraList")
                setScripture(scriptureList)
                val soundList = data.getJSONArray("audioSutraList")
                setAudioRecommend(soundList)
            }
        } else {
            // Load more path: maps one page of hot rituals and appends it to the grid without
            // clearing earlier pages.
            val hotRitualList = data.optJSONArray("hotRitualList")
            val list: MutableList<JSONObject?> = ArrayList()
            if (hotRitualList!!.length() > 0) {
                for (j in 0 until hotRitualList.length()) {
                    val obj = JSONObject()
                    obj.put("title", hotRitualList.optJSONObject(j).optString("ritualName"))
                    obj.put("id", hotRitualList.optJSONObject(j).optInt("id"))
                    obj.put("logoImg", hotRitualList.optJSONObject(j).optString("logoImg"))
                    obj.put(
                        "HeadImg", hotRitualList.optJSONObject(j).optString(
                            "templeLogoImg"
                        )
                    )
                    obj.put(
                        "statusTitle",
                        hotRitualList.optJSONObject(j).optString("ritualStatusLabel")
                    )
                    obj.put("content", hotRitualList.getJSONObject(j).getString("content"))
                    obj.put("templeName", hotRitualList.getJSONObject(j).getString("templeName"))
                    obj.put("label", hotRitualList.getJSONObject(j).getString("tagNames"))
                    list.add(obj)
                }
            }
            // Same page-size rule as the first page: a page shorter than 10 ends paging.
            if (list.size < 10) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMoreWithNoMoreData()
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
            mAdapter2!!.addMoreData(list)
        }
    }

    var mAdapterBook: AutoBookAdapter? = null
    var mAdapterSound: AutoSoundAdapter? = null
    /**
     * Builds a new layout manager and a new adapter on each call, then starts the carousel's own
     * auto scrolling.
     */
    fun setScripture(data: JSONArray) {
        val list: ArrayList<JSONObject> = ArrayList()
        if (data.length() > 0) {
            for (j in 0 until data.length()) {
                val obj = JSONObject()
                obj.put("logoImg", data.optJSONObject(j).optString("coverImg"))
                obj.put("id", data.optJSONObject(j).optInt("id"))
                obj.put("name", data.optJSONObject(j).optString("knwlmName"))
                list.add(obj)
            }
        }
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_book)
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        mAdapterBook = AutoBookAdapter(activity, list)
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_book).setAdapter(mAdapterBook)
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_book)
            .setItemAnimator(DefaultItemAnimator())
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_book).start()
    }

    /**
     * Builds Music items whose path is Apps.imgIP plus budAudio, then hands the same list to
     * AudioPlayer. Carousel positions therefore match the indices that play(pos) uses.
     */
    fun setAudioRecommend(data: JSONArray) {
        val list: ArrayList<Music> = ArrayList()
        if (data.length() > 0) {
            for (j in 0 until data.length()) {
                val audioMusic = Music()
                audioMusic.artist = data.optJSONObject(j).optString("writer")
                audioMusic.songId = data.optJSONObject(j).getLong("id")
                audioMusic.title = data.optJSONObject(j).optString("knwlmName")
                audioMusic.coverPath = data.optJSONObject(j).optString("coverImg")
                audioMusic.path =
                    Apps.imgIP + data.optJSONObject(j).optString("budAudio")
                list.add(audioMusic)
            }
        }
        AudioPlayer.get().setMusicList(list)
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_sound)
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        mAdapterSound = AutoSoundAdapter(activity, list)
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_sound).setAdapter(mAdapterSound)
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_sound)
            .setItemAnimator(DefaultItemAnimator())
        view!!.findViewById<AutoPollRecyclerView>(R.id.recycler_sound).start()
        // Each item view's tag holds its list index. The bar is updated and isShow runs before
        // play(pos) starts that index.
        mAdapterSound!!.setPageListener { v ->
            val pos = v.tag as Int
            item = list[pos]
            ImageUtil.getInstance().loadImage(
                requireActivity(),
                view!!.findViewById<ImageView>(R.id.playbar_img), item!!.coverPath
            )
            view!!.findViewById<TextView>(R.id.tv_music_title).text = item!!.title + "-" + item!!.artist
            isShow()
            AudioPlayer.get().play(pos)
        }
        // Shows the first track in the bar as the default, with position 0, even before anything
        // plays.
        if (list.size > 0) {
            item = mAdapterSound!!.data[0]
            position = 0
            view!!.findViewById<TextView>(R.id.tv_music_title).text = list[0]!!
                .title + "  " + list[0]!!.artist
            ImageUtil.getInstance().loadImage(
                activity,
                view!!.findViewById<ImageView>(R.id.playbar_img), list[0]!!.coverPath
            )
        }
    }

    /**
     * Countdown in timer ticks. onLoading lowers it by one per tick and reloads when it reaches 0.
     */
    var mPayEndTime = (0).toLong()
    private var timingThread: TimingThread? = null
    /**
     * Rebuilds the ViewFlipper with one inflated item_notice view per merit entry, showing the
     * nickname, temple and ritual with a relative time. It then resets the countdown to 180 ticks
     * and starts the timer.
     */
    fun setNoticeList(list: JSONArray) {
        view!!.findViewById<ViewFlipper>(R.id.flipper_notice).removeAllViews()
        for (i in 0 until list.length()) {
            val view = View.inflate(
                context, R.layout.item_notice, null
            )
            (view.findViewById<View>(R.id.text_notice) as TextView).text =
                list.getJSONObject(i).getString("nickName") + "在“" + list.getJSONObject(i)
                    .getString("templeName") + "”\n参加了“" + list.getJSONObject(
                    i
                )
                    .getString("ritualName") + "”"
            (view.findViewById<View>(R.id.text_time) as TextView).text = getTime(list.getJSONObject(i).getString("payDt"))
            view.setOnClickListener { v ->
                val bundle = Bundle()
                // The JSONArray is read again when the click happens, to open the ritual by its
                // ritualId.
                bundle.putInt("id", list.getJSONObject(i).getInt("ritualId"))
                onIntent(
                    RitualDetailAct::class.java,
                    bundle
                )
            }
            this@MainFragment.view!!.findViewById<ViewFlipper>(R.id.flipper_notice).addView(view)
        }
        mPayEndTime = 180
        if (mPayEndTime > 0) {
            // The thread is created once, with a 1000 ms delay and this fragment as listener.
            // Later notice refreshes only call startThread on it again.
            if (timingThread == null) {
                timingThread = TimingThread()
                timingThread!!.setThreadDelayMillis(1000)
                timingThread!!.setLoadListener(this)
            }
            timingThread!!.startThread()
        }
    }

    fun showMarker(imageUrl: String, linkWay: Int, linkUrl: String, linkType: Int, linkId: Int) {
        if (this.isVisible) {
            ImageUtil.getInstance().loadImage(context, view!!.findViewById<ImageView>(R.id.image_icon), imageUrl)
            this.linkWay = linkWay
            this.linkUrl = linkUrl
            this.linkType = linkType
            this.linkId = linkId
            view!!.findViewById<LinearLayout>(R.id.ll_marker).visibility = View.VISIBLE
        }
    }

    override fun onLoading() {
        // The countdown set in setNoticeList runs out here and triggers a reload with indexType 1.
        // With 180 ticks at 1000 ms each, that is a reload roughly every three minutes.
        // mPayEndTime is set back to 180 when the reload starts, and again by setNoticeList when
        // the response is handled.
        if (mPayEndTime <= 0) {
            mPayEndTime = 180
            indexType = 1
            loadDataAction()
        } else {
            mPayEndTime--
        }
    }

    fun getTime(startTime: String): String {
        val myFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Takes the current time to whole seconds, formats it with the same pattern as payDt and
        // parses it back. Both dates are then parsed the same way.
        val d1 = myFmt.parse(longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss"))
        val d2 = myFmt.parse(startTime)
        //计算相差的毫秒数
        val diff = d1!!.time - d2!!.time
        //计算差几天
        val days = diff / (24 * 60 * 60 * 1000)
        //计算差几小时
        val hours = diff / (60 * 60 * 1000) - days * 24
        //计算差几分钟
        val minutes = diff / (60 * 1000) - days * 24 * 60 - hours * 60
        //计算差几秒
        val sec = diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60
        // Picks the largest non-zero unit. A difference of 3,725,000 ms gives 0 days, 1 hour, 2
        // minutes and 5 seconds, so the result is "1小时前". A difference of 45,000 ms gives "45秒前".
        return if (days == 0L && hours == 0L && minutes == 0L) {
            "$sec" + "秒前"
        } else if (days == 0L && hours == 0L) {
            "$minutes" + "分钟前"
        } else if (days == 0L) {
            "$hours" + "小时前"
        } else {
            "$days" + "天前"
        }
    }

    /**
     * timeStamp is in seconds and is multiplied by 1000 for Date. Locale.US fixes the digits used
     * in the output.
     */
    fun longTimeToString(timeStamp: Long, format: String?): String {
        val sdf = SimpleDateFormat(format, Locale.US)
        return sdf.format(
            Date(
                timeStamp * 1000
            )
        )
    }

    /**
     * Shows the nickname, or userName when the nickname is empty. Then it sets the buddha text and
     * picks the identity badge: home_identity_img1 for identity 0 and home_identity_img for any
     * other value.
     */
    fun setUserInfo(data: JSONObject) {
        ImageUtil.getInstance().loadImage(
            context,
            view!!.findViewById<ImageView>(R.id.iv_logo),
            data.getString("avatar")
        )
        val nickName = data.getString("nickName")
        val userName = data.getString("userName")
        if (nickName == "") {
            view!!.findViewById<TextView>(R.id.tv_nickName).text = userName
        } else {
            view!!.findViewById<TextView>(R.id.tv_nickName).text = nickName
        }
        val buddha = data.optString("buddha")
        view!!.findViewById<TextView>(R.id.text_buddha).text = "本命佛：$buddha"
        if (data.getInt("identity") == 0) {
            view!!.findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img1)
        } else {
            view!!.findViewById<ImageView>(R.id.iv_identity).setImageResource(R.drawable.home_identity_img)
        }
    }

    private fun initBanner() {
        // mBannerList must exist before setMainInfo fills it and before the click listener below
        // indexes it.
        mBannerList = ArrayList()
        view!!.findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        view!!.findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        // Pages advance every 3000 ms and each page change animates over 1000 ms.
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        view!!.findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        view!!.findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        view!!.findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        view!!.findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        view!!.findViewById<XBanner>(R.id.xbanner).setPointPosition(1)
        // Each banner page is an ImageView that is center-cropped and loaded from the item's
        // imgurl.
        view!!.findViewById<XBanner>(R.id.xbanner).loadImage(XBanner.XBannerAdapter { banner, model, view, position ->
            val banner1 = model as ImgResp?
            val imageView = view as ImageView
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageUtil.getInstance().loadImage(context, imageView,banner1!!.imgurl)
        })
        // Routes like the marker click, but compares strings. linkWay "1" opens linkUrl, and
        // linkWay "2" routes on type "1" to "4", with img_id converted to Int for the detail
        // screens.
        view!!.findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            if (mBannerList!![position].linkWay == "1") {
                val bundle = Bundle()
                bundle.putString("url", mBannerList!![position].linkUrl)
                onIntent(
                    ThreeWebAct::class.java, bundle
                )
            } else if (mBannerList!![position].linkWay == "2") {
                if (mBannerList!![position].type == "1") {
                    val bundle = Bundle()
                    bundle.putInt("id", mBannerList!![position].img_id.toInt())
                    onIntent(
                        TempleDetailAct::class.java, bundle
                    )
                } else if (mBannerList!![position].type == "2") {
                    val bundle = Bundle()
                    bundle.putInt("id", mBannerList!![position].img_id.toInt())
                    onIntent(
                        RitualDetailAct::class.java, bundle
                    )
                } else if (mBannerList!![position].type == "3") {
                    val bundle = Bundle()
                    bundle.putInt("id", mBannerList!![position].img_id.toInt())
                    bundle.putString("name", "")
                    onIntent(
                        BookReadActivity::class.java, bundle
                    )
                } else if (mBannerList!![position].type == "4") {
                    onIntent(
                        PlayingActivity::class.java
                    )
                }
            }
        }
    }

    /**
     * Called on track changes. It records the new track and the player's index for isShow, then
     * updates the bar's cover and "title-artist" text.
     */
    override fun onChange(music: Music?) {
        item = music
        position = AudioPlayer.get().playPosition
        ImageUtil.getInstance().loadImage(requireActivity(),
            view!!.findViewById<ImageView>(R.id.playbar_img), music!!.coverPath)
        view!!.findViewById<TextView>(R.id.tv_music_title).text = music.title + "-" + music.artist
    }

    /**
     * Both start and pause set the icon from isPlaying instead of from the event itself.
     */
    override fun onPlayerStart() {
        if (AudioPlayer.get().isPlaying) {
            view!!.findViewById<ImageView>(R.id.image_play)
                .setImageResource(R.drawable.play_orange)
        } else {
            view!!.findViewById<ImageView>(R.id.image_play)
                .setImageResource(R.drawable.play_rdi_btn_play)
        }
    }

    override fun onPlayerPause() {
        if (AudioPlayer.get().isPlaying) {
            view!!.findViewById<ImageView>(R.id.image_play)
                .setImageResource(R.drawable.play_orange)
        } else {
            view!!.findViewById<ImageView>(R.id.image_play)
                .setImageResource(R.drawable.play_rdi_btn_play)
        }
    }

    override fun getLayoutId(): Int {
        // The layout that holds every view this fragment looks up.
        return R.layout.tab_main
    }

    override fun processLogic(savedInstanceState: Bundle?) {}
    override fun initData() {

    }

    override fun onBufferingUpdate(percent: Int) {}
    override fun onPublish(progress: Int) {}
}
