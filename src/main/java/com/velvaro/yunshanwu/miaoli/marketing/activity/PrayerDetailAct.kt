/*
 * Shows one prayer-ribbon item, chosen by the "id" intent extra, and lets the user set a reminder,
 * submit a ribbon or share the page. initView configures the WebView and pager, then calls
 * loadInfo(0), whose response goes to setInfo; setInfo fills the pager (an optional intro video
 * first, then the images), the texts, the temple link and the rich-text WebView. prayerStatus from
 * each response decides what the submit button does. setInfo also fills the share fields (title_2,
 * content, imageUrl, help_url), which shareWei and shareQQ read when showShare's dialog dispatches
 * a click.
 */
package com.velvaro.yunshanwu.miaoli.marketing.activity

import android.net.http.SslError
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.lzy.okgo.model.HttpParams
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.BuildConfig
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct
import com.velvaro.yunshanwu.miaoli.marketing.adapter.ImageVideoPagerAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.TimeUtils
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog
import com.velvaro.yunshanwu.weight.VerticalImageSpan

import java.net.URLDecoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.act_prayer_detail.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 随喜祈愿带详情
 */
class PrayerDetailAct : ProAct() {
    /**
     * Zero-based index of the pager page on screen; onPageSelected updates it, and setInfo reuses
     * it to redraw the counter.
     */
    var choosePosition = 0
    /**
     * Read from the extras on every access; the !! throws if the activity was started without
     * extras.
     */
    val id: Int
        get() = this.intent.extras!!.getInt("id")
    /**
     * Only 0 (set a reminder) and 1 (open the submit screen) are handled by tv_submit; any other
     * value makes the button do nothing.
     */
    var prayerStatus = 0
    /**
     * Stays 0 until setInfo runs, and the temple-name click is ignored while it is not positive.
     */
    var templeId = 0
    /**
     * Empty means there is no intro video; otherwise it becomes pager item 0, which onPageSelected
     * relies on to pause playback.
     */
    var introVod: String = ""
    /**
     * Each entry holds "type" (2 for the video, 1 for an image) and "imgUrl"; setInfo rebuilds the
     * list, and its size drives the banner counter.
     */
    var items: ArrayList<JSONObject> = ArrayList()

    /**
     * Raw logoImg path; imageUrl below is the same path prefixed with Apps.imgIP and serves as the
     * share thumbnail.
     */
    var imgUrl: String = ""
    /**
     * The JVM setter of this share title is named setTitle.
     */
    @set:JvmName("setTitle")
    var title_2: String = ""
    var content: String = ""
    var imageUrl: String = ""
    var help_url: String = ""
    var mIWXApi: IWXAPI? = null//微信的api

    var mTencent: Tencent? = null
    override fun getLayoutId(): Int {
        return R.layout.act_prayer_detail
    }

    /**
     * Left empty; all loading starts from initView.
     */
    override fun initData() {

    }

    /**
     * Creates the QQ instance and the WeChat API; shareQQ dereferences mTencent with !!, so this
     * must have run before any share click.
     */
    private fun regToWX() {
        //腾讯的
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext, "com.velvaro.yunshanwu.fileprovider")
//微信的
        mIWXApi = WXAPIFactory.createWXAPI(contexts, "YOUR_WECHAT_APP_ID")
        mIWXApi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * The WebView settings and the page listener are set before the asynchronous loadInfo(0), so
     * they are in place when setInfo runs.
     */
    override fun initView() {
        setTitle("随喜祈愿带")
        setRightImagViewDrawable(R.drawable.share)
        initWebView()
        initBanner()
        loadInfo(0)
        regToWX()
    }

    override fun initListener() {
        // Reloads with type 0, so setInfo rebuilds the pager, the texts and the WebView.
        iv_refresh_view.setOnClickListener { loadInfo(0) }
        toolbarRight.setOnClickListener {

            showShare()
        }
        tv_temple_name.setOnClickListener {
            // The temple screen opens only outside the huawei and vivo flavors, and only once a
            // positive templeId has been loaded.
            if (BuildConfig.FLAVOR != "huawei" && BuildConfig.FLAVOR != "vivo" && templeId > 0) {
                val bundle = Bundle()
                bundle.putInt("id", templeId)
                bundle.putInt("type", 1)
                onIntent(TempleDetailAct::class.java, bundle)
            }
        }
        tv_submit.setOnClickListener {
            when (prayerStatus) {
                0 -> {//设置提醒
                    setRemind()
                }
                1 -> {//提交祈愿带
                    val bundle = Bundle()
                    bundle.putInt("id", id)
                    onIntent(PrayerSubmitAct::class.java, bundle)
                }
            }
        }
    }

    /**
     * Posts the id as JSON; on code 200 it disables and greys the button, then calls loadInfo(1),
     * which refreshes prayerStatus without re-rendering the page. Error callbacks are ignored.
     */
    private fun setRemind() {
        val map: HashMap<String, Any> = HashMap()
        map["id"] = id
        onPostRequest2JsonAction(
            HttpUrls.PRAYER_REMIND_URL, map,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // The !! throws if the callback delivers a null object.
                    if (resObj!!.optInt("code") == 200) {
                        tv_submit.text = "已设置提醒"
                        tv_submit.isEnabled = false
                        tv_submit.setBackgroundResource(R.drawable.base_circle_cccccc_fill)
                        loadInfo(1)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}
            })
    }

    /**
     * GETs the detail for id. Type 0 renders the whole page through setInfo; any other type only
     * stores prayerStatus. Non-200 codes and errors leave the screen unchanged.
     */
    private fun loadInfo(type: Int) {
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(
            HttpUrls.PRAYER_DETAIL_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    if (resObj!!.optInt("code") == 200) {
                        val data = resObj.getJSONObject("data")
                        prayerStatus = data.optInt("prayerStatus")
                        //首次加载时刷新页面内容
                        if (type == 0) {
                            setInfo(data)
                        }
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}
                override fun onRequestFinish() {}
            }
        )
    }

    @Throws(JSONException::class)
    fun setNoticeList(list: JSONArray) {
        // Views are cleared first, so repeated calls replace the rows rather than append; an empty
        // array leaves the flipper empty.
        flipper_notice.removeAllViews()
        val size = list.length()
        if (size > 0) {
            for (i in 0 until size) {
                val v: View = View.inflate(this, R.layout.item_deeds_user, null)
                val ivHead: ImageView = v.findViewById(R.id.ivHead)
                val tv_title: TextView = v.findViewById(R.id.tv_title)
                val headImgs = list.getJSONObject(i).getString("avatar")
                // An empty avatar string falls back to the default head image.
                if (headImgs != "") {
                    ImageUtil.getInstance()
                        .loadImage(this, ivHead, list.getJSONObject(i).getString("avatar"))
                } else {
                    ivHead.setImageResource(R.drawable.default_head1)
                }
                tv_title.text = list.getJSONObject(i).getString("nickName") + " 系了祈福带"
                //设置时间
                val tv_time: TextView = v.findViewById(R.id.text_time)
                // A JSON null comes back from getString as the text "null"; in that case the time
                // view is left blank.
                if (list.getJSONObject(i).getString("createDt") != "null") {
                    val createTime = list.getJSONObject(i).getString("createDt")
                    tv_time.text = getTimeNow(createTime)
                }
                flipper_notice.addView(v)
            }
        }
    }

    /**
     * Formats the current time to the second and parses it with the same parser as startTime, then
     * splits the difference into whole days, remaining hours and remaining minutes. For example,
     * 125 minutes ago gives days 0, hours 2, minutes 5, and the result is "2小时前". A start time
     * later than now gives a negative minute count below 3, so the result is "刚刚".
     */
    fun getTimeNow(startTime: String): String {
        val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d1 = sdf.parse(
            TimeUtils.longTimeToString(
                System.currentTimeMillis() / 1000,
                "yyyy-MM-dd HH:mm:ss"
            )
        )
        // startTime must follow "yyyy-MM-dd HH:mm:ss", or parse throws ParseException.
        val d2 = sdf.parse(startTime)
        val diff = d1.time - d2.time//毫秒级的差值
        val days = diff / (1000 * 60 * 60 * 24)
        val hours = diff / (1000 * 60 * 60) - days * 24
        val minutes = diff / (1000 * 60) - days * 24 * 60 - hours * 60
        val seconds = diff / (1000)
        var timeStr = ""
        // The year is taken from the first four characters; a year other than the current one gets
        // the full date without a time.
        val oldYear = startTime.substring(0, 4).toInt()
        val nowYear: Int = getNowCurrentYear()
        timeStr =
            if (oldYear == nowYear) {
                if (days == 0L && hours == 0L && minutes < 3) {
                    "刚刚"
                } else if (days == 0L && hours == 0L) {//1小时内
                    "" + minutes + "分钟前"
                } else if (days == 0L) {//1天内
                    "" + hours+ "小时前"
                } else if (days == 1L) {
                    days.toString() + "天前"
                } else {
                    "" + TimeUtils.longTimeToString(
                        TimeUtils.getStringToDate(
                            startTime,
                            "yyyy-MM-dd HH:mm:ss"
                        ),
                        "MM月dd日 HH:mm"
                    )
                }
            } else {
                "" + TimeUtils.longTimeToString(
                    TimeUtils.getStringToDate(
                        startTime,
                        "yyyy-MM-dd HH:mm:ss"
                    ),
                    "yyyy年MM月dd日"
                )
            }
        return timeStr
    }

    @Throws(JSONException::class)
    fun setInfo(data: JSONObject) {
        // mainImgs is comma-separated; without a comma it becomes one item, even when the string
        // is empty.
        val img =  data.getString("mainImgs")
        introVod = data.getString("introVod")
        // A fresh list on every call keeps a refresh from duplicating pages.
        items = ArrayList()
        if(introVod!=""){
            val map2 = JSONObject()
            map2.put("type", 2)
            map2.put("imgUrl", introVod)
            items.add(map2)
        }

        // For example, "a.jpg,b.jpg" with a non-empty introVod yields [video, a.jpg, b.jpg], so
        // the counter reads "1/3" on the first page.
        if(img.contains(",")){
            val imgs = img.split(",").toTypedArray()
            for(item in imgs){
                val map2 = JSONObject()
                map2.put("type", 1)
                map2.put("imgUrl", item)
                items.add(map2)
            }
        }else{
            val map2 = JSONObject()
            map2.put("type", 1)
            map2.put("imgUrl", img)
            items.add(map2)
        }
        imgUrl = data.getString("logoImg")
        imageUrl = Apps.imgIP + data.getString("logoImg")
        title_2 = "来妙里  系福带  好运来"
        content = "系上祈愿带，好运福报来；祈愿于一方净土，愿君所念皆如愿。"
        // Share link built from HttpUrls.IP_IMG with jumpType=16 and this item's id.
        help_url = "${HttpUrls.IP_IMG}#/pages/share/share?jumpType=16&id=$id"
        // The counter appears only when there is more than one page.
        if(items.size>1){
            tv_banner_num.visibility = View.VISIBLE
            setBannerNum(choosePosition)
        }else{
            tv_banner_num.visibility = View.GONE
        }
        // A new adapter is created on every setInfo call, so the pager always shows the latest
        // items.
        val adapter = ImageVideoPagerAdapter(this,items)

        viewPager.adapter = adapter
        tv_title.text = data.getString("title")
        tv_enroll_time.text =
            data.getString("enrollBeginDt") + "至" + data.getString("enrollEndDt")
        //末尾向右箭头
        if(BuildConfig.FLAVOR != "huawei" && BuildConfig.FLAVOR != "vivo")  {
            // Two trailing spaces are appended, and the last one is then covered by the arrow
            // span, which leaves one space between the name and the arrow.
            val s = data.getString("templeName")+"  "
            val sb = SpannableString(s)
            val drawable = ContextCompat.getDrawable(this, R.drawable.prayer_right)!!
            Log.e("eeee", "intrinsicWidth: " + drawable.intrinsicWidth)
            Log.e("eeee", "intrinsicHeight: " + drawable.intrinsicHeight)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val imageSpan = VerticalImageSpan(drawable)
            // The span covers only the final character.
            sb.setSpan(imageSpan, s.length - 1, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_temple_name.text = sb
        }else{
            tv_temple_name.text = data.getString("templeName")
        }
        // getInt throws JSONException if templeId is missing or not numeric.
        templeId = data.getInt("templeId")
        tv_prayer_time.text = data.getString("prayerDt")
        // optString returns "null" for a JSON null; a missing key returns an empty string, which
        // still loads the wrapper page.
        if (data.optString("content") != "null") {
            var content = data.optString("content")
            //加载富文本信息
            content = content.replace(
                "http://cdn.example/", Apps.imgIP
            )
            val html = replacer(content)
            webView.loadDataWithBaseURL(
                null,
                getHtmlDataSetFontSize1(html),
                "text/html",
                "UTF-8",
                null
            )
            //图片监听
            webView.addJavascriptInterface(
                GoodsDetailAct.JavaScriptInterface(mContext, getImgStr(getHtmlDataSetFontSize1(html))),
                "imagelistner"
            )
            // webView加载页面
            webView.webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler,
                    error: SslError?
                ) {
                    // Any SSL error cancels the load.
                    handler.cancel()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Makes every img call openImage with its src when clicked. Each video seeks
                    // to 0.1 s; on 'seeked' it draws the frame to a canvas, uses it as the poster
                    // and pauses.
                    webView.loadUrl(
                        "javascript:" + "(function() { " +
                                "var images = document.getElementsByTagName('img');" +
                                "for(var i = 0; i < images.length; i++) {" +
                                "   images[i].onclick = function() {" +
                                "        window.imagelistner.openImage(this.src);" +
                                "     }" +
                                "}" +
                                "var videos = document.getElementsByTagName('video');" +
                                "for (var i = 0; i < videos.length; i++) {" +
                                "    var video = videos[i];" +
                                "    (function(video) {" +
                                "        video.currentTime = 0.1;" +
                                "        video.addEventListener('seeked', function() {" +
                                "            var canvas = document.createElement('canvas');" +
                                "            canvas.width = video.videoWidth;" +
                                "            canvas.height = video.videoHeight;" +
                                "            canvas.getContext('2d').drawImage(video, 0, 0, canvas.width, canvas.height);" +
                                "            var dataURL = canvas.toDataURL('image/png');" +
                                "            video.poster = dataURL;" +
                                "            video.pause();" +
                                "        });" +
                                "    })(video);" +
                                "}" +

                                "})()"
                    )
                    // Remeasures with unspecified specs so the WebView computes its height from
                    // the loaded content.
                    val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    webView.measure(w, h)
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    // The interface is removed before the link loads in the same WebView, so pages
                    // reached by navigation cannot call imagelistner. Returning true because the
                    // load is done here; url!! throws on a null url.
                    view.removeJavascriptInterface("imagelistner")
                    view.loadUrl(url!!)
                    return true
                }
            }
        } else {
            // Without content, a blank page is loaded.
            webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
        }
    }






    /**
     * Displays a one-based page number: position 0 with 3 items shows "1/3".
     */
    fun setBannerNum(position: Int) {
        tv_banner_num.text = "" + (position + 1) + "/" + items.size
    }


    /**
     * Wraps the body with a viewport meta tag and styles: images and videos are capped at the
     * screen width, and text is 15px grey with a 28px line height.
     */
    fun getHtmlDataSetFontSize1(bodyHTML: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>*{margin:0;padding:0;}img{max-width: 100%; height:auto!important;}</style><style>video{width: 100%; height:auto!important;}</style></head><body><div style=\"width:100%;font-size:15px;color:#666666;line-height:28px;font-family:PingFang SC; overflow:hidden\">"

        return "${head}${bodyHTML}</div></body></html>"
    }



    /**
     * Escapes each % not followed by two hex digits as %25, and each + as %2B, before
     * URL-decoding, so stray percent signs don't make URLDecoder throw and plus signs don't turn
     * into spaces. For example, "50%+off" becomes "50%25%2Boff" and decodes back to "50%+off". If
     * decoding fails, the escaped text is returned.
     */
    fun replacer(data: String): String {
        var data1 = data
        return try {
            data1 = data1
                .replace(Regex("\\%(?![0-9a-fA-F]{2})"), "%25")
                .replace(Regex("\\+"), "%2B")
            URLDecoder.decode(data1, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
            data1
        }
    }

    /**
     * The outer pattern finds each img tag case-insensitively; the inner one takes the text after
     * src= up to a double quote, > or whitespace, so <img src="a.png" width=1> yields "a.png".
     * Each src= inside a tag adds an entry, including one inside an attribute such as data-src.
     * The !! throws on null.
     */
    fun getImgStr(htmlStr: String?): ArrayList<String> {
        val pics: ArrayList<String> = ArrayList<String>()
        val regEx_img = "<img[^>]*src\\s*=\\s*(.*?)[^>]*?>"
        // 图片标签
        val p_image: Pattern = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE)
        val m_image: Matcher = p_image.matcher(htmlStr!!)
        while (m_image.find()) {
            // 得到<img />数据
            val img = m_image.group()
            // 匹配<img>中的src数据
            val m: Matcher =
                Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img)
            while (m.find()) {
                val p = m.group(1)!!
                pics.add(p)
            }
        }
        return pics
    }

    fun initBanner() {
        // When an intro video exists it is page 0, so moving to any other page pauses it.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            //当前选中的页卡的位置
            override fun onPageSelected(position: Int) {
                if (introVod != "" && position != 0) {
                    GSYVideoManager.onPause()
                }
                choosePosition = position
                setBannerNum(choosePosition)
            }

            //当pageview在滚动过程中调用
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            //当滚动状态改变时调用
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


    /**
     * JavaScript must stay enabled for the injected script and the image interface. The fixed text
     * zoom of 100 keeps the wrapper's font size, and mixed content is always allowed to load.
     */
    private fun initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);   // 支持JS
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(object : WebViewClient() {})
    }





    /**
     * Releases every player when the activity stops.
     */
    override fun onStop() {
        super.onStop()
        GSYVideoManager.releaseAllVideos()
    }

    /* 分享微信*/
    fun shareWei(type: Int) {
        if (isWeixinAvilible()) {
            val content = ShareContent()
            content.title = title_2
            content.content = this.content
            content.picUrl = imageUrl
            content.url = help_url
            content.type = type
            Share.share1(this, content, type)
        } else {
            showToast("请先安装微信")
        }
    }

    /* 分享QQ*/
    fun shareQQ(type: Int) {
        // Type 1 hides the Qzone item; any other type opens Qzone automatically. mTencent!! relies
        // on regToWX having run in initView.
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val bundle = Bundle()
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title_2)
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, content)
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, help_url)
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl)
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "云善务")
            if (type == 1) {
                bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE)
            } else {
                bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN)
            }
            mTencent!!.shareToQQ(this, bundle, BaseUIListener(this))
        } else {
            showToast("请先安装QQ")
        }
    }


    fun showShare() {
        // Dispatches on the clicked view's id; the !! throws if the dialog passes a null view.
        val dialog = GoodsShareDialog(contexts) {
            if (it!!.id == R.id.ll_share_wx) {
                Log.e("eeee", "click: 分享到微信")
                shareWei(1);
            } else if (it.id == R.id.ll_share_pyq) {
                shareWei(2);
            } else if (it.id == R.id.ll_share_qq) {
                shareQQ(1)
            } else if (it.id == R.id.ll_share_zone) {
                shareQQ(2)
            }
        }
        dialog.show()
        // setBref is called only after show.
        dialog.setBref()
    }
}
