/*
 * Fetches one record by the "id" intent extra, shows its fields in text views and renders its HTML
 * "content" in a WebView, then lets the user tap an image in that HTML to open a photo preview.
 * loadInfo runs on every resume and on each tap of the refresh view. On a 200 response it fills
 * the header views, loads the HTML, attaches a JavaScriptInterface holding the image URLs that
 * getImgStr extracts from the same HTML, and replaces the client set by initWebView with one that
 * injects a tap-handling script after each page load. That script calls
 * JavaScriptInterface.openImage, which finds the tapped URL's position and starts the preview
 * there.
 */
package com.velvaro.yunshanwu.miaoli.user.act

import android.content.Context
import android.net.http.SslError
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject

class YunDetailAct:ProAct() {

    /**
     * Read from the launching intent on each access; the !! throws if the activity was started
     * with no extras, and a missing "id" key yields 0.
     */
    val id: Int
        get() = intent.extras!!.getInt("id")

    var pageNum = 1
    var cityId = ""

    override fun getLayoutId(): Int {
       return R.layout.act_yun_detail
    }

    override fun initData() {
    }

    override fun initView() {
        initWebView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means the record is fetched on first display and again each time the user
        // comes back to this screen.
        loadInfo()
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener { loadInfo() }
    }

    /**
     * Sends the id as the only parameter; the finish and error callbacks do nothing, so a failed
     * request leaves whatever was shown before.
     */
    private fun loadInfo() {
        val params = HttpParams()
        params.put("id",id)
        onGetRequestAction(HttpUrls.YUN_DETAIL_URL,params,object : IRequestCallback{
            override fun onRequestFinish() {

            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only code 200 updates the screen and other codes are ignored; resObj!! throws if
                // the success callback receives a null body.
                if (resObj!!.optInt("code")==200){

                    // "data" is read as a string and parsed again; every getString below throws
                    // JSONException on a missing key, which stops the rest of the update.
                    val dataStr = resObj.getString("data")
                    val detail = JSONObject(dataStr)
                    val htmlStr = detail.getString("content")
                    findViewById<TextView>(R.id.tv_title).text = detail.getString("name")
                    findViewById<TextView>(R.id.tv_zong).text = detail.getString("religionTypeLabel")
                    findViewById<TextView>(R.id.tv_address).text = detail.getString("address")
                    findViewById<TextView>(R.id.tv_nickName).text = detail.getString("directorName")
                    findViewById<TextView>(R.id.tv_pai).text = detail.getString("factionTypeLabel")
                    title = detail.getString("name")
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,getHtmlDataSetFontSize(
                        htmlStr), "text/html", "UTF-8", null);

                    // Registered as "imagelistner", the name the injected script calls through
                    // window.imagelistner; the URL list comes from the same transformed HTML that
                    // was just loaded, so openImage indexes into the images that page contains.
                    findViewById<WebView>(R.id.webView).addJavascriptInterface(JavaScriptInterface(mContext,getImgStr(
                        getHtmlDataSetFontSize(htmlStr))), "imagelistner");
                    // Replaces the client from initWebView; this one repeats its measure step and
                    // adds script injection, SSL handling and in-view navigation.
                    findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // Gives every img an onclick that passes its src to the bridge. Each
                            // video is seeked to 0.1 s, and once the seek completes the current
                            // frame is drawn to a canvas, set as the poster and playback paused.
                            // The inner function gives each listener its own video variable; with
                            // the function-scoped var alone, every listener would see the last
                            // video.
                            findViewById<WebView>(R.id.webView).loadUrl("javascript:" +
                                    "(function() { " +
                                    "var images = document.getElementsByTagName('img');" +
                                    "for(var i = 0; i < images.length; i++) {" +
                                    "   images[i].onclick = function() {" +
                                    "        window.imagelistner.openImage(this.src);" +
                                    "     }" +
                                    "}" +
                                    "" +
                                    "var videos = document.getElementsByTagName('video');" +
                                    "for (var i = 0; i < videos.length; i++) {" +
                                    "    var video = videos[i];" +
                                    "    (function(i) { var video = videos[i];" +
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
                                    "    })(i);" +
                                    "}" +
                                    "})()")

                            // UNSPECIFIED specs in both directions let the WebView measure to the
                            // size its finished content asks for.
                            val w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED)
                            val h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED)
                            findViewById<WebView>(R.id.webView).measure(w, h)
                        }

                        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                            // Any SSL error cancels that load, so content behind a certificate
                            // error is not shown.
                            handler.cancel();
                        }

                        // 防止加载网页时调起系统浏览器
                        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                            view.loadUrl(url!!)
                            return true
                        }
                    }
                }
            }

        })
    }

    /**
     * Called once from initView before any content arrives; the client it sets lasts only until
     * the first successful loadInfo replaces it.
     */
    private fun initWebView() {
        // Required for the script injected in loadInfo's onPageFinished to run and reach the
        // bridge.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true  //允许js代码

// 禁用放大缩小按钮以及手势缩放
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = false

        // These two settings are applied again just below with the same values.
        findViewById<WebView>(R.id.webView).settings.setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).settings.setLoadWithOverviewMode(true)


        //支持响应式布局
        findViewById<WebView>(R.id.webView).settings.setUseWideViewPort(true)
        //调整到适合webview的大小
        findViewById<WebView>(R.id.webView).settings.setLoadWithOverviewMode(true)// 缩放至屏幕的大小

        //自适应屏幕大小
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        //WebView 开启文字缩放，默认100
        findViewById<WebView>(R.id.webView).settings.setTextZoom(100)

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                val w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED)
                val h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED)
                findViewById<WebView>(R.id.webView).measure(w, h)
            }
        }
    }

    /**
     * Collects the src values of img tags in document order, duplicates kept, for openImage to
     * index into. The outer pattern finds each tag that contains src, ignoring case; the inner one
     * takes what follows src=, after an optional double quote, up to the next double quote, > or
     * whitespace. Example: <img class="a" src="p/1.png" width=5> yields p/1.png. A single-quoted
     * value keeps its quotes, and an attribute such as data-src also matches, adding its value
     * too.
     */
    fun getImgStr(htmlStr: String?): ArrayList<String> {
        val pics = ArrayList<String>()
        var img = ""
        var p_image: Pattern
        var m_image: Matcher
        val regEx_img =
            "<img[^>]*?src\\s*=\\s*(.*?)[^>]*?>"

        // 图片标签
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE)
        // The !! throws on null input; an empty string gives an empty list.
        m_image = p_image.matcher(htmlStr!!)
        while (m_image.find()) {
            // 得到<img />数据
            img = m_image.group()
            // 匹配<img>中的src数据
            val m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img)
            // The inner pattern is case-sensitive, so an uppercase SRC inside a matched tag adds
            // nothing.
            while (m.find()) {
                pics.add(m.group(1)!!)
            }
        }

        return pics
    }

    class JavaScriptInterface (private val mContext: Context,private val list: ArrayList<String>){
        @JavascriptInterface
        fun openImage(img: String?) {
            // The loop keeps the last position whose URL equals img, so with duplicate URLs the
            // preview opens at the later copy; a URL not in the list leaves index 0.
            var index = 0
            Log.e("eeee", "openImage: "+list)
            var i = 0
            while (i < list.size) {
                if (list[i] == img) {
                    index = i
                }
                i++
            }
            File(BaseSDPath.BASE_ALBUM_IMG_PATH + "/velvaro/")
            val builder: SaveBGAPhotoPreviewActivity.IntentBuilder =
                SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                    .saveImgDir(null) // 保存图片的目录
            // One URL uses the single-photo preview and several open the list at index; an empty
            // list starts the preview with neither set.
            if (list.size == 1) {
                builder.previewPhoto(list[0]) // 当前预览的图片
            } else if (list.size > 1) {
                builder.previewPhotos(list).currentPosition(index) // 当前预览图片的索引
            }
            mContext.startActivity(builder.build())
        }
    }

}
