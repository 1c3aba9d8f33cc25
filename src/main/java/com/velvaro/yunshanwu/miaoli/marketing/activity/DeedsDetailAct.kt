/*
 * Shows one charity project's detail page, identified by the integer "id" extra, and lets the user
 * donate points to it and share it. Each onResume calls loadInfo with loadType: 0 rebuilds the
 * whole page through setInfo, and 1 only refreshes the counters. Actions that expect a return
 * (earning points, donating) set loadType to 1 first. setInfo feeds the banner list, the adapter
 * of follow-up entries and a WebView whose HTML gets an image bridge, a collapse-to-two-screens
 * rule and injected click handlers. A NestedScrollView listener and three tab rows keep the `type`
 * tab highlight in step with the visible section, and the share dialogs read the title, content
 * and URLs that setInfo stores.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.graphics.Color
import android.graphics.Typeface
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.lzy.okgo.model.HttpParams
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.marketing.adapter.DeedsEvolveAdapter
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.ui.main.ui.SignIndexAct
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.DeedsShareDialog
import com.velvaro.yunshanwu.utils.dialog.DonationDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog

import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.math.abs

import org.json.JSONArray
import org.json.JSONObject

class DeedsDetailAct : ProAct() {
    /**
     * Created in regToWX from initView; shareQQ dereferences it with !!, so QQ sharing needs
     * initView to have run first.
     */
    var mTencent: Tencent? = null
    var pageNum = 1
    /**
     * Created empty by initBanner and refilled by setInfo; the banner's data and its full-screen
     * preview both read from this same list.
     */
    var mBannerList: ArrayList<ImgResp>? = null
    var mIWXApi: IWXAPI? = null
    /**
     * Raw logoImg path from the last full load; imageUrl below holds the same path with Apps.imgIP
     * prefixed, which is what the share payloads use.
     */
    var imgUrl: String = ""
    /**
     * Mode for the next onResume: 0 asks loadInfo for a full rebuild through setInfo, 1 only for
     * the counters and the donor list. onResume resets it to 0 after each use.
     */
    var loadType=0
    /**
     * title, content, imageUrl and help_url are the share payload; setInfo fills them, and
     * shareWei and shareQQ read them.
     */
    var title = ""
    var content = ""
    var imageUrl = ""
    var help_url = ""
    var mAdapter: DeedsEvolveAdapter? = null
    /**
     * Set once when the WebView first reaches 100% progress and never cleared, so the automatic
     * two-screen collapse check runs only for the first page load.
     */
    var isFinish = false
    /**
     * Index of the highlighted section tab (0, 1 or 2), written only by refresjView; the scroll
     * listener compares against it to skip redundant restyling.
     */
    var type: Int = 0
    /**
     * Points the user can still donate, taken from the server's userScore and lowered locally
     * after a donation succeeds.
     */
    var userScore: Int = 0

    /**
     * Built on first use and reused afterwards, so later opens only show it and refresh its score.
     */
    var tipsDialog: DonationDialog? = null
    /**
     * Creates the QQ SDK instance with the app's file provider authority and registers the WeChat
     * API under its app id; the share methods rely on both objects.
     */
    private fun regToWX() {
        mTencent = Tencent.createInstance(
            "YOUR_QQ_APP_ID",
            getApplicationContext(),
            "com.velvaro.yunshanwu.fileprovider"
        )
        mIWXApi = WXAPIFactory.createWXAPI(getContexts(), "YOUR_WX_APP_ID")
        mIWXApi?.registerApp("YOUR_WX_APP_ID")
    }

    override fun getLayoutId(): Int {
        return R.layout.act_deeds_detail
    }

    /**
     * Order matters: initAdapter and initBanner create mAdapter and mBannerList, and setInfo
     * dereferences both with !!.
     */
    override fun initView() {
        setTitle("积德行善")
        setRightImagViewDrawable(R.drawable.share)
        initAdapter()
        initWebView()
        initBanner()
        regToWX()
    }

    /**
     * Runs on first display and on every return from another screen, so the data is always
     * reloaded; loadType is reset only after loadInfo has captured it.
     */
    override fun onResume() {
        super.onResume()

        loadInfo(loadType)
        loadType=0
    }

    /**
     * Read from the intent on every access; a missing extras bundle throws at the !!, and a bundle
     * without the key yields 0 under the standard Bundle.getInt rule.
     */
    val id: Int
        get() {
            val bundle = intent.extras
            return bundle!!.getInt("id")
        }

    override fun initListener() {
        // Reloads in the current loadType mode, which is normally 0 at this point, so the whole
        // page is rebuilt.
        iv_refresh_view.setOnClickListener { v: View? -> loadInfo(loadType) }
        toolbarRight.setOnClickListener { v: View? -> showShare() }
        // Marks the next resume as a counters-only refresh, so returning from the sign-in page
        // updates the user's points without rebuilding the banner or the WebView.
        findViewById<TextView>(R.id.tv_get_score).setOnClickListener { v: View? ->
            loadType=1
            onIntent(SignIndexAct::class.java)
        }
        findViewById<LinearLayout>(R.id.ll_more_evolve).setOnClickListener { v: View? ->
            val bundle = Bundle()
            bundle.putInt("id", id)
            onIntent(DeedsEvolveAct::class.java, bundle)
        }

        // Both branches end with show() and then setScore(userScore), so the dialog always opens
        // with the points value current at the time of the click.
        findViewById<TextView>(R.id.tv_donation_score).setOnClickListener { v: View? ->
            if (tipsDialog==null) {
                tipsDialog = DonationDialog(this, object : DonationDialog.OnClick {
                    override fun click(view: View?, score: Int) {
                        // Only the donate button inside the dialog triggers a request; clicks on
                        // any other view are ignored.
                        if (view!!.getId() == R.id.tv_juan) {
                            postScore(score)
                        }
                    }
                })
                tipsDialog!!.show()
                tipsDialog!!.setScore(userScore)
            }else{
                tipsDialog!!.show()
                tipsDialog!!.setScore(userScore)
            }
        }

        // Highlights the tab first, then scrolls to the section. When the scroll listener fires
        // during the smooth scroll, type already matches, so it does not restyle again.
        findViewById<RelativeLayout>(R.id.rl_choukuan).setOnClickListener { view: View? ->
            refresjView(0)

            findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(
                0,
                findViewById<LinearLayout>(R.id.ll_qingkuang).getTop()
            );
        }

        findViewById<RelativeLayout>(R.id.rl_evolve).setOnClickListener { view: View? ->
            refresjView(1)
            findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(
                0,
                findViewById<LinearLayout>(R.id.ll_evolve).getTop()
            )
        }

        findViewById<RelativeLayout>(R.id.rl_content).setOnClickListener { view: View? ->
            refresjView(2)
            findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(
                0,
                findViewById<LinearLayout>(R.id.ll_content).getTop()
            )
        }
    }

    /**
     * Sizes rl_icon to Apps.pingmuWidth, the same height initBanner gives the banner, and wires
     * the collapsing header and the section tracker.
     */
    override fun initData() {
        var layoutParams = findViewById<RelativeLayout>(R.id.rl_icon).layoutParams
        layoutParams.height = Apps.pingmuWidth
        findViewById<RelativeLayout>(R.id.rl_icon).layoutParams = layoutParams
        initCollapsingToolbarLayout()
        // i2 is the new scrollY. Past ll_content's top selects tab 2; between ll_evolve and
        // ll_content selects 1; between ll_qingkuang and ll_evolve selects 0. Above ll_qingkuang
        // the current tab is left unchanged. Example: tops 800/1500/2200 and scrollY 1600 give tab
        // 1.
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { view, i, i2, i3, i4 ->
                if (i2 < findViewById<LinearLayout>(R.id.ll_content).getTop()) {
                    if (i2 < findViewById<LinearLayout>(R.id.ll_evolve).getTop()) {
                        if (i2 >= findViewById<LinearLayout>(R.id.ll_qingkuang).getTop()) {
                            if (type != 0) {
                                refresjView(0)
                            }
                        }
                    } else {
                        if (type != 1) {
                            refresjView(1)
                        }
                    }
                } else {
                    if (type != 2) {
                        refresjView(2)
                    }
                }
            })
    }

    /**
     * Resets all three tabs to grey regular text with their underline hidden, then bolds the
     * chosen one and shows its underline; a value outside 0..2 leaves every tab plain.
     */
    fun refresjView(type: Int) {
        this.type = type
        findViewById<TextView>(R.id.tv_choukuan).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.tv_choukuan).setTypeface(Typeface.DEFAULT);
        findViewById<View>(R.id.view_choukuan).visibility = View.GONE

        findViewById<TextView>(R.id.tv_evolve).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.tv_evolve).setTypeface(Typeface.DEFAULT);
        findViewById<View>(R.id.view_evolve).visibility = View.GONE

        findViewById<TextView>(R.id.tv_content1).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.tv_content1).setTypeface(Typeface.DEFAULT);
        findViewById<View>(R.id.view_content).visibility = View.GONE
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_choukuan).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tv_choukuan).setTypeface(Typeface.DEFAULT_BOLD);
                findViewById<View>(R.id.view_choukuan).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_evolve).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tv_evolve).setTypeface(Typeface.DEFAULT_BOLD);
                findViewById<View>(R.id.view_evolve).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.tv_content1).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tv_content1).setTypeface(Typeface.DEFAULT_BOLD);
                findViewById<View>(R.id.view_content).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sends the project id and the chosen point amount as JSON. Only a response with code 200 has
     * any effect; other codes and errors are ignored.
     */
    fun postScore(score: Int) {

        var map: HashMap<String, Any?> = HashMap<String, Any?>()
        map.put("id", id)
        map.put("score", score)

        onPostRequest2JsonAction(HttpUrls.DEEDS_JUAN_URL, map, object : IRequestCallback {
            override fun onRequestFinish() {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    showToastImg("捐赠成功")
                    // Lowers the local balance right away so the label is correct before the
                    // reload; for example, 120 points minus a 20-point donation shows 100.
                    userScore -= score
                    findViewById<TextView>(R.id.tv_score_my).setText(userScore.toString())
                    // showCertificate passes this mode to loadInfo, so the page reloads only its
                    // counters and donor list after the donation.
                    loadType=1
                    // The certificate is keyed by the id of the new donation record returned in
                    // data, not by the project id.
                    showCertificate(resObj.getJSONObject("data").getInt("id"))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }
        })
    }

    /**
     * Fetches the detail for id. The type parameter picks a full setInfo rebuild (0) or an update
     * of only the donor count, total score and user score (any other value). The donor flipper is
     * rebuilt in both modes.
     */
    private fun loadInfo(type: Int) {
        val httpParams = HttpParams()
        httpParams.put("id", id)

        onGetRequestAction(HttpUrls.DEEDS_DETAIL_URL, httpParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // data arrives as a string holding JSON, so it is parsed a second time here.
                    val obj = JSONObject(resObj.getString("data"))
                    if (type == 0) {
                        setInfo(obj)
                    } else {
                        findViewById<TextView>(R.id.tv_people_num).setText(obj.getString("donateNum"))
                        findViewById<TextView>(R.id.tv_score).setText(obj.getString("score"))
                        userScore = obj.getInt("userScore")
                        findViewById<TextView>(R.id.tv_score_my).setText(obj.getString("userScore"))
                    }
                    var list = obj.getJSONArray("userList")
                    // An empty userList hides the whole notice strip instead of leaving an empty
                    // flipper.
                    if (list.length() > 0) {
                        findViewById<LinearLayout>(R.id.ll_flipper_notice).setVisibility(View.VISIBLE)
                        setNoticeList(list)
                    } else {
                        findViewById<LinearLayout>(R.id.ll_flipper_notice).setVisibility(View.GONE)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}
            override fun onRequestFinish() {}
        })
    }

    /**
     * Clears the flipper and inflates one row per donor entry, so repeated loads replace the rows
     * rather than adding to them.
     */
    fun setNoticeList(list: JSONArray) {
        findViewById<ViewFlipper>(R.id.flipper_notice).removeAllViews()
        for (i in 0 until list.length()) {
            val view: View = View.inflate(this, R.layout.item_deeds_user, null)
            val ivHead = view.findViewById<ImageView>(R.id.ivHead)
            val tvTitle = view.findViewById<TextView>(com.tencent.qcloud.tuikit.tuiconversation.R.id.tv_title)

            // An empty avatar string falls back to the bundled default head image.
            if (list.getJSONObject(i).getString("avatar")!="") {
                ImageUtil.getInstance()
                        .loadImage(this@DeedsDetailAct, ivHead, list.getJSONObject(i).getString("avatar"))
            } else {
                ivHead.setImageResource(R.drawable.default_head1)
            }

            tvTitle.setText(list.getJSONObject(i).getString("nickName")+" 捐了" + list.getJSONObject(i).getString("score")+"个功德分")
            val tvTime=view.findViewById<TextView>(R.id.text_time)
            // org.json returns the text "null" from getString for a JSON null, so this check
            // leaves the time empty when createDt has no value.
            if (list.getJSONObject(i).getString("createDt")!="null") {
                val time=list.getJSONObject(i).getString("createDt")
                tvTime.setText(getTimeNow(time))
            }
            findViewById<ViewFlipper>(R.id.flipper_notice).addView(view)
        }
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" timestamp relative to now. The current time is round-tripped
     * through seconds, so both dates are compared at whole-second precision. The unparsed year
     * decides between the relative and the absolute forms.
     */
    fun getTimeNow(startTime: String): String {
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        //获取当前时间并作为结束时间
        //现在的时间
        var now_time = simpleDateFormat.parse(
            TimeUtils.longTimeToString(
                System.currentTimeMillis() / 1000,
                "yyyy-MM-dd HH:mm:ss"
            )
        )
        val cur_time =
            simpleDateFormat.parse(startTime)
        //过去的时间
        val diff = now_time!!.time - cur_time!!.time
        // Splits the difference in milliseconds into whole days, leftover hours and leftover
        // minutes. For example, a 26h 5m gap gives days=1, hours=2 and minutes=5.
        val days = diff / (1000 * 60 * 60 * 24)
        val hours = diff / (1000 * 60 * 60) - days * 24
        val minutes = diff / (1000 * 60) - days * 24 * 60 - hours * 60
        val seconds = diff / 1000
        val cur_year: String =
            startTime.substring(0, 4)
        // Same year: under 3 minutes gives the "just now" text, under an hour gives minutes, under
        // a day gives hours, exactly one whole day gives "1" plus the day suffix, and anything
        // older falls to month, day and time. A different year shows only the full date.
        if (cur_year.toInt() == getNowCurrentYear()) {
            if (days == 0L && hours == 0L && minutes < 3) {
                //三分钟以内
                return "刚刚"
            } else if (days == 0L && hours == 0L) { //分钟
                return minutes.toString() + "分钟前"
            } else if (days == 0L) { //小时
                return hours.toString() + "小时前"
            } else if (days == 1L) { //一天前
                return days.toString() + "天前"
            } else {
                val timeStr1 =
                    TimeUtils.getStringToDate(startTime, "yyyy-MM-dd HH:mm:ss")
                val dateStr1: String =
                    TimeUtils.longTimeToString(timeStr1, "MM月dd日 HH:mm").toString()
                return dateStr1
            }
        } else {
            val timeStr1 =
                TimeUtils.getStringToDate(startTime, "yyyy-MM-dd HH:mm:ss")
            var dateStr1: String =
                TimeUtils.longTimeToString(timeStr1, "yyyy年MM月dd日").toString()
            return dateStr1
        }
    }

    /**
     * Fills the whole page from one detail object: the banner images, the header texts, the first
     * follow-up entries and the rich HTML body. It also stores the share payload for showShare.
     */
    fun setInfo(data: JSONObject) {
        val mainImgs = data.getString("mainImgs")
        // setInfo runs again on every resume, so start from an empty banner list
        mBannerList?.clear()
        // mainImgs is a comma-separated list of image paths; a value without a comma becomes a
        // single banner entry.
        if (mainImgs.contains(",")) {
            val mainImgsList = mainImgs.split(",").toTypedArray()
            for (str in mainImgsList) {
                val bean = ImgResp()
                bean.img_id=""
                bean.imgurl=str
                bean.linkUrl=""
                bean.name=""
                bean.linkWay=""
                bean.type=""
                mBannerList!!.add(bean)
            }
        }else{
            val bean = ImgResp()
            bean.img_id=""
            bean.imgurl=mainImgs
            bean.linkUrl=""
            bean.name=""
            bean.linkWay=""
            bean.type=""
            mBannerList!!.add(bean)
        }


        imgUrl = data.getString("logoImg");
        imageUrl = Apps.imgIP + data.getString("logoImg")
        title="来妙里  积功德   结善缘"
        content="点亮“妙里”善举之光，让大爱照亮世界的每一个角落。"
        // The share link points at the web share page for this project id.
        help_url = HttpUrls.IP_IMG + "#/pages/share/share?jumpType=17&id=" + id
        if (mBannerList!!.size>0) {
            findViewById<XBanner>(R.id.xbanner).setVisibility(View.VISIBLE)
        }else{
            findViewById<XBanner>(R.id.xbanner).setVisibility(View.GONE)
        }
        findViewById<XBanner>(R.id.xbanner).setBannerData(mBannerList!!)
        findViewById<TextView>(R.id.tv_title).setText(data.getString("title"))
        findViewById<TextView>(R.id.tv_content).setText(data.getString("intro"))
        findViewById<TextView>(R.id.tv_jigou).setText(data.getString("actuator"))
        findViewById<TextView>(R.id.tv_people_num).setText(data.getString("donateNum"))
        findViewById<TextView>(R.id.tv_score).setText(data.getString("score"))
        userScore = data.getInt("userScore")
        findViewById<TextView>(R.id.tv_score_my).setText(data.getString("userScore"))

        // The follow-up section and its tab are hidden when the list is empty. Otherwise at most
        // the first two entries are copied, and the "more" link appears only when there are more
        // than two.
        val list = data.getJSONArray("followList")
        if (list.length() == 0) {
            findViewById<LinearLayout>(R.id.ll_evolve).setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.rl_evolve).setVisibility(View.GONE)
        } else {
            val mList = ArrayList<JSONObject>()
            var size: Int
            if (list.length() > 2) {
                size = 2
                findViewById<LinearLayout>(R.id.ll_more_evolve).setVisibility(View.VISIBLE)
            } else {
                size = list.length()
                findViewById<LinearLayout>(R.id.ll_more_evolve).setVisibility(View.GONE)
            }
            if (size > 0) {
                for (i in 0 until size) {
                    val obj = JSONObject()
                    obj.put("title", list.getJSONObject(i).getString("title"))
                    obj.put("logoImg", list.getJSONObject(i).getString("logoImg"))
                    obj.put("content", list.getJSONObject(i).getString("content"))
                    obj.put("createDt", list.getJSONObject(i).getString("createDt"))
                    obj.put("id", list.getJSONObject(i).getInt("id"))
                    mList.add(obj)
                }
            }
            mAdapter!!.setData(mList)
        }
        // optString gives "null" for a JSON null, which leads to loading an empty page instead of
        // the body.
        if (data.optString("context")!="null") {
            var html = data.optString("context")
            // Swaps a fixed image host prefix for Apps.imgIP, then percent-decodes the markup
            // through replacer before wrapping it.
            html = html.replace(
                "http://images.example/",
                Apps.imgIP, false
            )
            html = replacer(html)

            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null,
                getHtmlDataSetFontSize1(html),
                "text/html",
                "UTF-8",
                null
            )
            // The bridge receives every img src in the wrapped HTML, in document order, so
            // openImage calls from the page can be matched against that list. Registering it under
            // the same name on each rebuild replaces the previous object.
            findViewById<WebView>(R.id.webView).addJavascriptInterface(
                RitualDetailAct.JavaScriptInterface(
                    mContext,
                    getImgStr(getHtmlDataSetFontSize1(html))
                ), "imagelistner"
            );

            findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler,
                    error: SslError?
                ) {
                    // Any certificate error cancels that load; there is no proceed path.
                    handler.cancel()
                }

                // Injected after each load, since the handlers need the DOM to exist: every
                // image's click goes to imagelistner.openImage, and every video seeks to 0.1s and
                // uses the drawn frame as its poster.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // make images open the preview and give videos a first-frame poster
                    findViewById<WebView>(R.id.webView).loadUrl(
                        "javascript:" + "(function() { var images = document.getElementsByTagName('img');for(var i = 0; i < images.length; i++) {   images[i].onclick = function() {        window.imagelistner.openImage(this.src);     }}var videos = document.getElementsByTagName('video');for (var i = 0; i < videos.length; i++) {    var video = videos[i];    (function(video) {        video.currentTime = 0.1;        video.addEventListener('seeked', function() {            var canvas = document.createElement('canvas');            canvas.width = video.videoWidth;            canvas.height = video.videoHeight;            canvas.getContext('2d').drawImage(video, 0, 0, canvas.width, canvas.height);            var dataURL = canvas.toDataURL('image/png');            video.poster = dataURL;            video.pause();        });    })(video);}})()"
                    )
                    Log.e("eeee", "onPageFinished: ==============")
                    // Re-measures with UNSPECIFIED specs so the WebView reports its full content
                    // height, which the two-screen collapse check later reads.
                    val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    findViewById<WebView>(R.id.webView).measure(w, h)
                }

                // Links from the content open inside this same WebView, and the image bridge is
                // removed first, so pages reached this way cannot call it.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    Log.e("eeee", "shouldOverrideUrlLoading: ")
                    // the image bridge belongs to the detail content only, not to pages opened from it
                    view.removeJavascriptInterface("imagelistner")
                    view.loadUrl(url!!)
                    return true
                }
            })
        }else{
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null,
                "",
                "text/html",
                "UTF-8",
                null)
        }
    }

    /**
     * Wraps the body in a full document with a no-zoom viewport and shared text styling; the
     * styles also cap images at the page width and stretch videos to it.
     */
    fun getHtmlDataSetFontSize1(bodyHTML: String): String {
        val head = "<!DOCTYPE html><head><meta charset=\"UTF-8\"><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>*{margin:0;padding:0;}img{max-width: 100%; height:auto!important;}</style><style>video{width: 100%; height:auto!important;}</style></head><body><div style=\"width:100%;font-size:15px;color:#666666;line-height:28px;font-family:PingFang SC; overflow:hidden\">"
        val end = "</div></body></html>"
        return head + bodyHTML + end
    }

    /**
     * Clicks on the button or the row body of a follow-up entry open its detail, using the id
     * copied into the adapter data by setInfo.
     */
    fun initAdapter() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerEvolve).setLayoutManager(layoutManager)
        mAdapter = DeedsEvolveAdapter(findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerEvolve))
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerEvolve).setAdapter(mAdapter)
        mAdapter!!.setOnItemChildClickListener { parent, view, position ->
            if (view.id == R.id.tvIns || view.id == R.id.itemLayout1) {
                val bundle1 = Bundle()
                bundle1.putInt("id", mAdapter!!.data[position].getInt("id"))
                onIntent(DeedsDonationDetailAct::class.java, bundle1)
            }
        }
    }

    /**
     * Fully expanded (offset 0) and partly collapsed both clear the scrim and hide toolbarClass.
     * Only a full collapse, where |offset| reaches totalScrollRange, paints the scrim white and
     * shows the bar.
     */
    private fun initCollapsingToolbarLayout() {
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setScrimAnimationDuration(500)
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            when {
                i == 0 -> {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrim(null)
                    findViewById<Toolbar>(R.id.toolbarClass).setVisibility(View.GONE)
                }
                abs(i) >= appBarLayout.totalScrollRange -> {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrimColor(Color.parseColor("#ffffff"))
                    findViewById<Toolbar>(R.id.toolbarClass).setVisibility(View.VISIBLE)
                }
                else -> {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrim(null)
                    findViewById<Toolbar>(R.id.toolbarClass).setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * Escapes each '%' not followed by two hex digits and each '+' so that URLDecoder keeps them
     * literal. For example, "50% a+b%20c" becomes "50%25 a%2Bb%20c" and then decodes to "50% a+b
     * c". If decoding throws, the escaped but undecoded text is returned.
     */
    fun replacer(data: String): String {
        var string = data
        return try {
            string = string.replace(Regex("%(?![0-9a-fA-F]{2})"), "%25")
            string = string.replace(Regex("\\+"), "%2B")
            URLDecoder.decode(string, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            string
        }
    }

    /**
     * Collects every src value in the img tags, in document order. Each outer match stays within
     * a single img tag, and the inner loop picks up the src in that tag. A value ends at a quote,
     * '>' or whitespace, so <img
     * src="a.png" alt="x"> yields "a.png" and <img src=b.png> yields "b.png".
     */
    fun getImgStr(htmlStr: String?): ArrayList<String> {
        var imgSrc: String
        val pics = ArrayList<String>()
        // Matches one img tag per find, without crossing a '>', so each outer match is scanned on
        // its own.
        val p: Pattern = Pattern.compile(
            "<img[^>]*src\\s*=\\s*(.*?)[^>]*?>",
            Pattern.CASE_INSENSITIVE
        )
        val m: Matcher = p.matcher(htmlStr!!)
        while (m.find()) {
            val q = m.group()
            val n = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
            val mm: Matcher = n.matcher(q)
            while (mm.find()) {
                // Group 1 is the value without its opening quote; the lazy match stops at the
                // first closing quote, '>' or whitespace.
                imgSrc = mm.group(1)!!
                pics.add(imgSrc)
            }
        }
        return pics
    }

    /**
     * The banner is square, Apps.pingmuWidth high. It auto-plays every 4000 ms with a 1000 ms page
     * change and shows its indicator points at position 2; each page loads its ImgResp.imgurl
     * center-cropped.
     */
    fun initBanner() {
        var layoutParams = findViewById<XBanner>(R.id.xbanner).layoutParams
        layoutParams.height = Apps.pingmuWidth
        findViewById<XBanner>(R.id.xbanner).layoutParams = layoutParams

        mBannerList = ArrayList()

        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(4000)
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        findViewById<XBanner>(R.id.xbanner).setPointPosition(2)
        findViewById<XBanner>(R.id.xbanner).loadImage { banner, model, view, position ->
            val imgResp = model as ImgResp
            var imgView = view as ImageView
            imgView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageUtil.getInstance().loadImage(this@DeedsDetailAct, imgView, imgResp.imgurl)
        }
        // The preview uses full URLs, each mBannerList path prefixed with Apps.imgIP. One image
        // opens a single preview, and several open a gallery at the tapped position. Saved images
        // go to BaseSDPath.BASE_ALBUM_IMG_PATH.
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            var list = ArrayList<String>()
            for (i in 0 until mBannerList!!.size) {
                list.add(Apps.imgIP + mBannerList!!.get(i).imgurl)
            }
            val baseSDCard = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                .saveImgDir(baseSDCard)
            if (list.size == 1) {
                // 预览单张图片
                builder.previewPhoto(list.get(0))
            } else if (list.size > 1) {
                builder.previewPhotos(list)
                    .currentPosition(position)
                // 预览多张图片
            }
            startActivity(builder.build())
        }
    }

    /**
     * Sets up the WebView for scripted HTML at a fixed 100% text zoom with no user zoom. The first
     * time the page finishes, content taller than twice Apps.pingmuHeight is clamped to that
     * height and its inner dragging is blocked.
     */
    private fun initWebView() {
        // 支持javascript
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).getSettings().setSupportZoom(false)
        findViewById<WebView>(R.id.webView).getSettings().setBuiltInZoomControls(false)
        findViewById<WebView>(R.id.webView).getSettings().setUseWideViewPort(true)
        //扩大比例的缩放
        findViewById<WebView>(R.id.webView).getSettings().setLoadWithOverviewMode(true)
        //自适应屏幕
        findViewById<WebView>(R.id.webView).getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING)
        findViewById<WebView>(R.id.webView).getSettings().setTextZoom(100)
        findViewById<WebView>(R.id.webView).getSettings().setBlockNetworkImage(false)
        findViewById<WebView>(R.id.webView).getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                Log.e("eeee", "onPageFinished: ")
                if (!isFinish) {
                    if (newProgress == 100) {
                        isFinish = true
                        // The 500 ms delay gives layout time to apply the measured content height
                        // before it is compared.
                        Handler().postDelayed({
                            runOnUiThread(Runnable {
                                if (findViewById<WebView>(R.id.webView).height>Apps.pingmuHeight*2) {
                                    disabledScroll(false)
                                    toggleHeight()
                                }
                            })

                        }, 500)
                    }
                }
            }
        })
        // Resets the height to WRAP_CONTENT and re-enables scrolling. toggleHeight then reads the
        // height from before the new layout pass: right after a collapse that is exactly two
        // screens, so the "collapse" label stays. When expanded, the old full height is larger, so
        // it collapses again, which makes the button a toggle.
        findViewById<LinearLayout>(R.id.ll_more_content).setOnClickListener { v: View? ->
            findViewById<WebView>(R.id.webView).setLayoutParams(
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
            findViewById<TextView>(R.id.tvExpand).setText("收起")
            disabledScroll(true)
            toggleHeight()
        }
    }

    /**
     * Clamps the WebView to twice Apps.pingmuHeight when it is taller and offers "expand".
     * Otherwise it leaves the height alone and offers "collapse". The "more" row stays visible in
     * both cases.
     */
    private fun toggleHeight() {
        if (findViewById<WebView>(R.id.webView).height > Apps.pingmuHeight * 2) {
            val params = findViewById<WebView>(R.id.webView).layoutParams as LinearLayout.LayoutParams
            params.height = Apps.pingmuHeight * 2
            findViewById<WebView>(R.id.webView).setLayoutParams(params)
            disabledScroll(false)
            findViewById<TextView>(R.id.tvExpand).setText("展开查看更多")
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.evolve_bottom)
            findViewById<LinearLayout>(R.id.ll_more_content).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.tvExpand).setText("收起")
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.evolve_top)
            findViewById<LinearLayout>(R.id.ll_more_content).setVisibility(View.VISIBLE)
        }
    }

    /**
     * false hides the scrollbars and swallows only ACTION_MOVE touches, so the WebView cannot be
     * dragged while taps still reach it. true restores the default touch handling.
     */
    private fun disabledScroll(isable: Boolean=false) {
        findViewById<WebView>(R.id.webView).setVerticalScrollBarEnabled(isable)
        findViewById<WebView>(R.id.webView).setHorizontalScrollBarEnabled(isable)
        findViewById<WebView>(R.id.webView).setScrollContainer(isable)
        if (!isable) {
            findViewById<WebView>(R.id.webView).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return event?.action == MotionEvent.ACTION_MOVE //主要是拦截Move事件
                }
            })
        } else {
            findViewById<WebView>(R.id.webView).setOnTouchListener(null)
        }
    }

    /**
     * Reloads the page in the current loadType mode (1 when reached from postScore), then shows
     * the certificate dialog for the donation record id. loadType is reset to 0 so the next resume
     * does a full rebuild.
     */
    fun showCertificate(id:Int) {
        loadInfo(loadType)
        val postershareDialog = DeedsShareDialog(getContexts(), object : DeedsShareDialog.OnClick {
            override fun click(view: View?, v: NestedScrollView) {
                // Tapping the poster draws the dialog's scroll view to a bitmap, saves it under a
                // timestamped name and reports a share. This happens only when the permissions are
                // granted; otherwise it just requests them, and the user must tap again.
                if (view!!.getId() == R.id.iv_poster) {
                    if (isHasPermissions(permissionsGroups)) {
                        val bitmap =
                            SimpleUtils.getBitmapByView(v)
                        SimpleUtils.saveBitmapToSdCard(
                            this@DeedsDetailAct,
                            bitmap,
                            System.currentTimeMillis().toString() + "积德行善海报"
                        )
                        // The share report uses the project id of this page, not the donation
                        // record id passed to showCertificate.
                        sendShare(this@DeedsDetailAct.id)
                    } else {
                        hasRequestPermissions(permissionsGroups)
                    }
                }
            }
        })
        postershareDialog.show()
        postershareDialog.signAction(token, id)
        loadType = 0
    }

    /**
     * Reports a share with a fixed source type and the given id. The response is not used.
     */
    private fun sendShare(shareFromId: Int) {
        var map: HashMap<String, Any> = HashMap<String, Any>()
        map.put("shareFromType", 54)
        map.put("shareFromId", shareFromId)
        onPostRequest2JsonAction(HttpUrls.USER_SHARE_URL, map, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {

            }

            override fun onRequestError(resObj: JSONObject?) {
            }
            override fun onRequestFinish() {}
        })
    }

    /**
     * Fills a ShareContent from the stored payload and passes type through unchanged; showShare
     * sends 1 for the WeChat chat button and 2 for the moments button.
     */
    fun shareWei(type: Int) {
        if (isWeixinAvilible()) {
            val content = ShareContent()
            content.title = title
            content.content = this.content
            content.picUrl = imageUrl
            content.url = help_url
            content.type = type
            Share.share1(this, content, type)
        } else {
            showToast("请先安装微信")
        }
    }

    /**
     * Builds a default QQ link share from the stored payload. type 1 hides the QZone option and
     * any other value opens QZone automatically.
     */
    fun shareQQ(type: Int) {
        Tencent.setIsPermissionGranted(true)
        if (!isQQAvilible()) {
            showToast("请先安装QQ")
        } else {
            val params = Bundle()
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content)
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url)
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务")
            if (type == 1) {    // 好友
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            } else {
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
            }
            // BaseUIListener receives the SDK's result callbacks for this share.
            mTencent!!.shareToQQ(this, params, BaseUIListener(this))
        }
    }

    /**
     * Each branch is a separate if on the clicked view's id, and a view matching none of the four
     * share rows does nothing.
     */
    fun showShare() {
        val r = GoodsShareDialog(getContexts()) { view ->
            if (view!!.id == R.id.ll_share_wx) {
                Log.e("eeee", "click: 分享到微信")
                shareWei(1)
            }
            if (view.id == R.id.ll_share_pyq) {
                shareWei(2)
            }
            if (view.id == R.id.ll_share_qq) {
                shareQQ(1)
            }
            if (view.id == R.id.ll_share_zone) {
                shareQQ(2)
            }
        }
        r.show()
        r.setBref()
    }
}
