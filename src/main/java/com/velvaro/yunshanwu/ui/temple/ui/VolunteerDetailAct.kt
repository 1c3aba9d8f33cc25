/*
 * Shows the detail page of one volunteer activity, fetched by the id in the launch extras.
 * loadInfoAction runs on every onResume, so the page refreshes whenever the user returns to it.
 * setInfo then fills the labels, sets the sign-up button state, renders the HTML content in the
 * WebView and pages the recent sign-ups. It also stores the title, counts, time, address,
 * plain-text content and share link in fields. The sign-up button forwards these fields to
 * VolunteerAddAct, and the share menu sends them to WeChat or QQ, so both show empty values until
 * the first successful response.
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.content.Context
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import com.lzy.okgo.model.HttpParams
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.StringUtils
import com.velvaro.yunshanwu.utils.dialog.ShareDialog

import java.net.URLDecoder
import java.util.ArrayList
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.act_volunteer_detail.*

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class VolunteerDetailAct : ProAct() {
    override fun getLayoutId(): Int=R.layout.act_volunteer_detail

    /**
     * Filled by setInfo; these fields are read later by the sign-up button and the share methods.
     */
    var volTitle:String=""
    var num:String=""
    var voltime:String=""
    var joinNum:String=""
    /**
     * Server status code, interpreted by the when block in setInfo.
     */
    private var activityStatus=0;
    var address:String=""
    /**
     * Plain text of the rendered HTML body, used as the share summary.
     */
    var content:String=""
    /**
     * Link shared to WeChat and QQ, built in setInfo from templeId and the activity id.
     */
    var help_url: String = ""
    /**
     * Set to Apps.imgIP plus logoImg in setInfo. The QQ Zone branch replaces it with
     * Apps.share_img only while it is still empty.
     */
    var imageUrl=""
    var mTencent: Tencent? = null
    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
        toolbarRight.setOnClickListener {
            // Sharing needs a logged-in user; with no token the login screen opens and no dialog
            // is shown.
            if(token==""){
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            showShare()
        }
        tv_submit.setOnClickListener {
            // Passes the values cached by setInfo. Before the detail request succeeds these are
            // the empty defaults.
            val bundle=Bundle()
            bundle.putInt("id",id);
            bundle.putString("title",volTitle);
            bundle.putString("num",num);
            bundle.putString("time",voltime);
            bundle.putString("address",address);
            bundle.putString("joinNum",joinNum);
            onIntent(VolunteerAddAct::class.java,bundle)
        }
    }

    override fun initData() {
        // The share methods dereference mTencent with !!, so they depend on this having run first.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this, "com.velvaro.yunshanwu.fileprovider");
    }

    override fun initView() {
        setRightImagViewDrawable(R.drawable.share_huodong)
        initWebView()
    }
    /**
     * Re-read from the launch extras on each access; throws if the intent carries no extras. A
     * missing key yields getInt's default of 0.
     */
    val id: Int
        get() {
            val bundle = this.intent.extras
            return bundle!!.getInt("id")
        }
    override fun onResume() {
        super.onResume()
        // Reloading on every resume lets the button state (for example status 9, already signed
        // up) update after returning from VolunteerAddAct.
        loadInfoAction()
    }
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.VOLUNTEER_DETAIL_URL, params, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Only a response code of 200 updates the page; error and finish callbacks do
                // nothing, so a failed request leaves the previous contents on screen.
                if (resObj!!.optInt("code") == 200) {
                    val data = resObj.optJSONObject("data")
                    setInfo(data!!)

                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }
    fun setInfo(data: JSONObject) {
        tv_address.text = data.optString("address").also { address=it }
        // getString throws if isLongterm is absent, unlike the optString calls around it.
        if(data.getString("isLongterm")=="1"){
            tv_time.text="长期有效"
        }else{
            tv_time.text = StringBuilder(data.optString("beginDt")).append("至").append(
                data.optString(
                    "endDt"
                )
            ).toString()
        }
        help_url=( HttpUrls.IP_IMG+"/#/pages/share/share?jumpType=4&templeId="+data.getString("templeId")+"&activityId="+id)
        imageUrl=Apps.imgIP+data.getString("logoImg")

        // Copied from the label after the branch above, so it holds either the long-term text or
        // "beginDt至endDt", e.g. "2023-01-01至2023-02-01".
        voltime=tv_time.text.toString()
        activityStatus=data.optInt("activityStatus")
        // Status 0 allows sign-up. Status 1 still allows it only for long-term activities,
        // otherwise shows closed. Status 2 means ended, and 9 means already signed up. Any other
        // value leaves the button as it was. The seat check further down can still disable it.
        when(activityStatus){
            0->{
                tv_submit.setBackgroundResource(R.drawable.common_button)
                tv_submit.setEnabled(true)
                tv_submit.setText("我要报名");
            }
            1->{
                if(data.getString("isLongterm")=="1"){
                    tv_submit.setBackgroundResource(R.drawable.common_button)
                    tv_submit.setEnabled(true)
                    tv_submit.setText("我要报名");
                }else{
                    tv_submit.setBackgroundResource(R.drawable.base_radius_fill_d2d2d2_6)
                    tv_submit.setEnabled(false)
                    tv_submit.setText("报名已截止");
                }
            }
            2->{
                tv_submit.setBackgroundResource(R.drawable.base_radius_fill_b9b9b9_6)
                tv_submit.setEnabled(false)
                tv_submit.setText("活动已结束");
            }
            9->{
                tv_submit.setBackgroundResource(R.drawable.base_radius_fill_d2d2d2_6)
                tv_submit.setEnabled(false)
                tv_submit.setText("已报名");
            }
        }
        val new_content=StringUtils.getHtmlData(data.getString("content"))

        // Rewrites the storage host prefix in the HTML to Apps.imgIP, then passes the text through
        // replacer before it is displayed and scanned for images.
        var replace_str=new_content.replace("http://storage-bucket.example/",Apps.imgIP)
        replace_str=replacer(replace_str)
        with(findViewById<WebView>(R.id.webView)) {
            //加载html代码
            loadDataWithBaseURL(
                null,
                getHtmlDataSetFontSize(replace_str),
                "text/html",
                "UTF-8",
                null
            );

        }
        val time = data.optString("createDt")
        tv_create_time.text = "发布时间："+time;
        volTitle=data.optString("title")
        tv_title.text = volTitle;
        setTitle(data.optString("title"))

        // optString can return the literal text "null" for a JSON null, so both that and an empty
        // string hide the remark row.
        if(data.optString("remark")==""||data.optString("remark")=="null"){
            rl_remark.visibility = View.GONE
        }else{
            tv_remark.text=data.optString("remark");
            rl_remark.visibility = View.VISIBLE
        }
        // Jsoup strips the tags; for "<p>Hi <b>all</b></p>" the stored content is "Hi all".
        val doc: Document = Jsoup.parse(replace_str)
        val doc_str: String = doc.body().text()
        content=doc_str
        tv_temple_name.text=data.optString("templeName")

        val headImg = data.optString("templeLogoImg")
        if (headImg == ""||headImg == "null") {
            image_head.setImageResource(R.drawable.login_logo)
        } else {
            ImageUtil.getInstance().loadImage(this, image_head, headImg)
        }
        num=data.getString("num");
        joinNum=data.getString("joinNum")
        // joinNum "0" hides the count row. num "0" means no limit, so joinNum 3 shows "3/不限". With
        // num 10 and joinNum 10, the row shows "10/10人" and the button is disabled as full. toInt
        // throws on non-numeric strings.
        if(data.getString("joinNum")=="0"){
            rl_num.visibility=View.GONE;
        }else{
            if(data.getString("num")=="0"){
                rl_num.visibility=View.VISIBLE;
                tv_number.text=joinNum+"/"+"不限";
            }else{
                rl_num.visibility=View.VISIBLE;
                //已报名人已满时
                if(joinNum.toInt()>=num.toInt()){
                    tv_submit.setBackgroundResource(R.drawable.base_radius_fill_d2d2d2_6)
                    tv_submit.setEnabled(false)
                    tv_submit.setText("报名已满");
                }
                tv_number.text=joinNum+"/"+ num+"人"
            }
        }
        //添加图片点击预览监听
        val list = getImgStr(getHtmlDataSetFontSize(replace_str))
        // Registered under the name the injected script calls as window.imagelistner.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JavaScriptInterface(mContext,list),"imagelistner")
        //显示页面内容
        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient(){
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // Any SSL error cancels that load instead of proceeding.
                handler.cancel()
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after each page load: it gives every img a click handler that calls
                // openImage with its src. It also seeks each video to 0.1 s, draws that frame to a
                // canvas and uses the resulting PNG as the video's poster.
                findViewById<WebView>(R.id.webView).loadUrl("javascript:" +
                        "(function() { " +
                        "var images = document.getElementsByTagName('img');" +
                        "for(var i = 0; i < images.length; i++) { " +
                        "  images[i].onclick = function() { " +
                        "       window.imagelistner.openImage(this.src); " +
                        "    }" +
                        "}" +
                        //自动缩略图
                        "var videos = document.getElementsByTagName('video');" +
                        "for (var i = 0; i < videos.length; i++) {" +
                        "    var video = videos[i];" +
                        "    (function(video) {" +
                        "        video.currentTime = 0.1;" + // 设置视频播放到第0.1秒的位置
                        "        video.addEventListener('seeked', function() {" + // 当视频寻址完成后执行
                        "            var canvas = document.createElement('canvas');" +
                        "            canvas.width = video.videoWidth;" + // 设置 canvas 宽度为视频宽度
                        "            canvas.height = video.videoHeight;" + // 设置 canvas 高度为视频高度
                        "            canvas.getContext('2d').drawImage(video, 0, 0, canvas.width, canvas.height);" + // 将当前视频帧绘制到 canvas 上
                        "            var dataURL = canvas.toDataURL('image/png');" + // 获取 canvas 上的图片数据
                        "            video.poster = dataURL;" + // 设置视频封面为该图片
                        "            video.pause();" + // 暂时暂停视频
                        "        });" +
                        "    })(video);" +
                        "}" +
                        "})()")

                // Zero size with UNSPECIFIED mode lets the WebView measure itself to its content
                // height after loading.
                val width = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED)
                val height = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED)
                //重新测量
                findViewById<WebView>(R.id.webView).measure(width, height)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                // Links open inside this same WebView; a null url would throw here.
                view.loadUrl(url!!)
                return true
            }
        })
        // The !! requires activityUserList to be present as an array; an empty array hides the
        // user section.
        val list_user: JSONArray =data.optJSONArray( "activityUserList")!!

        if(list_user.length()==0){
            ll_user.visibility=View.GONE
        }else{
            ll_user.visibility=View.VISIBLE
            setNoticeList(list_user);
        }
    }
    /**
     * Groups sign-ups three per flipper page. With 5 users, i=0 fills rows 0-2, then i=3 fills
     * rows 3-4 and leaves the third row hidden, giving two pages. i only steps by 3 from 0, so
     * i%3==0 holds on every pass and each inflated page is added.
     */
    fun setNoticeList(list: JSONArray) {
        flipper_notice.removeAllViews()
        var i=0
        while (i<=list.length()-1){
            val view = View.inflate(this, R.layout.item_user_list, null)
            val tv_user1= view.findViewById<TextView>(R.id.tv_user1)
            val tv_user2= view.findViewById<TextView>(R.id.tv_user2)
            val tv_user3= view.findViewById<TextView>(R.id.tv_user3)
            val tv_time1= view.findViewById<TextView>(R.id.tv_time1)
            val tv_time2= view.findViewById<TextView>(R.id.tv_time2)
            val tv_time3= view.findViewById<TextView>(R.id.tv_time3)
            val rl_user1= view.findViewById<RelativeLayout>(R.id.rl_user1)
            // All three rows start hidden and are shown only when a user exists for that slot, so
            // a short last page shows no empty rows.
            rl_user1.visibility=View.GONE
            val rl_user2= view.findViewById<RelativeLayout>(R.id.rl_user2)
            rl_user2.visibility=View.GONE
            val rl_user3= view.findViewById<RelativeLayout>(R.id.rl_user3)
            rl_user3.visibility=View.GONE
            if(i<=list.length()-1){
                tv_user1.text=list.getJSONObject(i).getString("userName")+"参加了活动";
                tv_time1.text=list.getJSONObject(i).getString("createDtRel");
                rl_user1.visibility=View.VISIBLE
            }
            if(i+1<=list.length()-1){
                tv_user2.text=list.getJSONObject(i+1).getString("userName")+"参加了活动";
                tv_time2.text=list.getJSONObject(i+1).getString("createDtRel");
                rl_user2.visibility=View.VISIBLE
            }
            if(i+2<=list.length()-1){
                tv_user3.text=list.getJSONObject(i+2).getString("userName")+"参加了活动";
                tv_time3.text=list.getJSONObject(i+2).getString("createDtRel");
                rl_user3.visibility=View.VISIBLE
            }
            i=i+3
            if(i%3==0||i==list.length()-1)
                flipper_notice.addView(view)
        }
    }
    //解决特殊符号不显示
    fun replacer(data:String): String {
        // Escapes literal percent signs and plus signs before URL-decoding so they survive it.
        // Example: "50%+ a%zz" becomes "50%25%2B a%25zz", which decodes back to "50%+ a%zz".
        // Genuine escapes such as "%E4%BD%A0" are decoded. On any decode exception the partly
        // escaped string is returned.
        var data=data
        try {
            // The lookahead leaves "%" followed by two hex digits untouched and turns every other
            // "%" into "%25".
            data = data.replace("%(?![0-9a-fA-F]{2})".toRegex(), "%25")
            // URLDecoder turns "+" into a space, so "+" is first escaped as "%2B" to keep it
            // literal.
            data = data.replace("\\+".toRegex(), "%2B")
            data = URLDecoder.decode(data, "utf-8")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    private fun initWebView() {
        // JavaScript must be enabled here for the image-click and video-poster script injected in
        // onPageFinished.
        val settings: WebSettings = webView.getSettings()
        settings.setJavaScriptEnabled(true);//支持js
        settings.setSupportZoom(false);//禁止缩放
        settings.setBuiltInZoomControls(false); //禁用内置缩放控件
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setTextZoom(100);
        settings.setBlockNetworkImage(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    /**
     * 获取ImageUrl地址
     *
     * @param htmlStr
     * @return
     */
    private fun getImgStr(htmlStr: String?): ArrayList<String> {
        val pics = ArrayList<String>()
        var img: String
        val p_image: Pattern
        val m_image: Matcher
        // The outer pattern matches one whole img tag. The inner pattern then takes the src value
        // up to a quote, ">" or whitespace, so '<img src="a.png" alt>' adds "a.png".
        val regEx_img = "<img[^>]*src\\s*=\\s*(.*?)[^>]*?>"
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE)
        m_image = p_image.matcher(htmlStr!!)
        while (m_image.find()) {
            // 得到<img />数据
            img = m_image.group()
            // 匹配<img>中的src数据
            val m: Matcher = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img)
            while (m.find()) {
                pics.add(m.group(1)!!)
            }
        }
        return pics
    }
    /**
     * Bridge called from page JavaScript; it holds the image URLs collected by getImgStr for this
     * page.
     */
    class JavaScriptInterface(context: Context, imageList:ArrayList<String>) {
        private var mContext:Context =context
        private var list=imageList;
        @JavascriptInterface
        fun openImage(img: String?) {
            //点击的图片在集合中的位置，有重复时取最后一个
            var targetSite = 0
            // Compares by exact string; when no entry matches the clicked src, the preview starts
            // at position 0. With duplicates the last index wins.
            for (i in 0..list.size-1) {
                if (list.get(i)  == img) {
                    targetSite = i
                }
            }
            //构建一个builder对象
            val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(mContext).saveImgDir(null)
            //判断如果集合长度为1，使用单个设置单个路径的的方法
            //将集合和点击的图片的位置传到预览界面并把预览界面显示为bga控件弹出一个界面
            if (list.size== 1) {
                builder.previewPhoto(list.get(0))
            } else if (list.size > 1) {
                builder.previewPhotos(list).currentPosition(targetSite)
            }
            val intent = builder.build()
            mContext.startActivity(intent)


        }
    }
    private fun showShare() {
        val shareDialog = ShareDialog(
            this,
            object : ShareDialog.OnClick{
                // Dispatches on the clicked share target. The QQ Zone branch is written inline and
                // differs from showQQ in its cflag value (1 vs 2) and its fallback image.
                override fun click(view: View) {
                    if (view.getId() == R.id.ll_wechat) {
                        showWeixin();
                    } else if (view.getId() == R.id.ll_pyq) {
                        showPyq();
                    } else  if (view.getId() == R.id.ll_friends) {
                        showQQ();
                    } else  if (view.getId() == R.id.ll_zone) {
                        Tencent.setIsPermissionGranted(true)
                        if (isQQAvilible()) {
                            val bundle = Bundle()
                            //分享的类型：图文分享
                            bundle.putInt("req_type", 1)
                            //分享的标题。
                            bundle.putString("title", volTitle)
                            // 分享的摘要。
                            bundle.putString("summary", content)
                            bundle.putString("targetUrl", help_url)   //这条分享消息被好友点击后的跳转URL。
                            // Writes the fallback into the field itself, so later shares from this
                            // screen also use Apps.share_img.
                            if (imageUrl == "") {
                                imageUrl = Apps.share_img
                            }

                            bundle.putString("imageUrl", imageUrl)  // 分享的图片URL
                            bundle.putString("appName", "云善务")  // 手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
                            //分享附加选项
                            bundle.putInt("cflag", 1)
                            mTencent!!.shareToQQ(this@VolunteerDetailAct, bundle,
                                BaseUIListener(this@VolunteerDetailAct)
                            )
                        } else {
                            showToast("请先安装QQ")
                        }
                    }
                }
            }
        )
        shareDialog.show()
        // Called after show, on the dialog already displayed.
        shareDialog.isTemple()
    }
    /**
     * Shares the cached title, summary, image and link to WeChat; the last argument to
     * Share.share1 is 1 here and 2 in showPyq. Otherwise the two methods are identical.
     */
    fun showWeixin() {
        if (isWeixinAvilible()) {
            val content = ShareContent()
            content.title = volTitle;
            content.content = this.content
            content.picUrl = imageUrl
            content.url = help_url;
            content.type = 1
            Share.share1(this,content,1)
        } else {
            showToast("请先安装微信");
        }
    }
    fun showPyq() {
        if (isWeixinAvilible()) {
            val content = ShareContent()
            content.title = volTitle;
            content.content = this.content
            content.picUrl = imageUrl
            content.url = help_url;
            content.type = 1
            Share.share1(this,content,2)
        } else {
            showToast("请先安装微信");
        }
    }

    fun showQQ() {
        // Unlike the Zone branch, this passes imageUrl without falling back when it is empty.
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val bundle = Bundle()
            //分享的类型：图文分享
            bundle.putInt("req_type", 1)
            //分享的标题。
            bundle.putString("title", volTitle)
            // 分享的摘要。
            bundle.putString("summary", content)
            bundle.putString("targetUrl", help_url)   //这条分享消息被好友点击后的跳转URL。
            bundle.putString("imageUrl", imageUrl)  // 分享的图片URL
            bundle.putString("appName", "云善务")  // 手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
            //分享附加选项
            bundle.putInt("cflag", 2)
            mTencent!!.shareToQQ(this, bundle,
                BaseUIListener(this)
            )
        } else {
            showToast("请先安装QQ")
        }
    }

}
