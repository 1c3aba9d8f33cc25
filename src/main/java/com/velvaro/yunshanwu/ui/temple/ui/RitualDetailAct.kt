/*
 * Shows one ritual's details and routes the user into joining it or sharing it. On each resume,
 * loadInfoAction fetches the ritual by the intent's id, and setInfo copies the JSON into fields
 * and fills the WebView, banner, participant list, tribute list and tags. The join button, the
 * tribute panel and each tribute image run the same gate: login, then whiteTypes, then a location
 * range check, before chooseGlist opens the tribute chooser, which leads to SuixiDialog or
 * WriteOrderAct. The device position is written into Apps.latitude/longitude by getLocation, the
 * permission callback or getAddress. Until the first successful load, the gate reads default field
 * values (0 and "").
 */
package com.velvaro.yunshanwu.ui.temple.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.adapter.GongListAdapter
import com.velvaro.yunshanwu.ui.temple.adapter.JoinUserAdapter
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.StringUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.ChooseTypeDialog
import com.velvaro.yunshanwu.utils.dialog.DistanceTipsDialog
import com.velvaro.yunshanwu.utils.dialog.ShareDialog
import com.velvaro.yunshanwu.utils.dialog.SuixiDialog
import com.velvaro.yunshanwu.weight.CoordinateTransformUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

class RitualDetailAct : ProAct() {

    /**
     * Earth radius in kilometres, so the arc that getDistance computes is in km before it is
     * scaled to metres.
     */
    private val EARTH_RADIUS = 6378.137

    private var shareFromId = 0

    private var title: String = ""
    private var content: String = ""
    private var imageUrl: String = ""
    private var mBannerList: ArrayList<ImgResp>? = null
    private var ritualStatus: Int = 0
    private var templeLogo: String = ""
    private var templeName: String = ""
    private var ritualLogo: String = ""
    /**
     * Set by setInfo; 1 means joining requires the device to be within positepayRange of the
     * ritual's latitude/longitude.
     */
    private var isPositepay: Int = 0
    private var templeId: Int = 0
    /**
     * Set by setInfo; any occurrence of "0" in this text makes every join path skip the location
     * check.
     */
    private var whiteTypes: String = ""
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var positepayRange: Double = 0.0
    private var customerPhone: String = ""
    private var isPray: Int = 0
    /**
     * Read from the intent "type" extra; a nonzero value makes loadInfoAction append bt=1 to the
     * detail URL, and a pull-to-refresh sets it back to 0.
     */
    private var isMai: Int = 0

    /**
     * Created lazily by the first chooseGlist call and reused afterwards, so only one chooser
     * instance exists per screen.
     */
    var tipsDialog: ChooseTypeDialog? = null

    /**
     * Creates the WeChat API object and registers the app id, storing it through setMIWXApi so
     * share code can reach it with getMIWXApi.
     */
    private fun regToWX() {
        setMIWXApi(WXAPIFactory.createWXAPI(getContexts(), "YOUR_WX_APP_ID"))
        getMIWXApi()?.registerApp("YOUR_WX_APP_ID")
    }

    /**
     * Storage permissions by default; initView may swap this for the media-images permission.
     */
    var permissionsGroups1 = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun initView() {
        // On Android 13 and newer, unless isHarmonyOs reports true, the storage pair is replaced
        // by READ_MEDIA_IMAGES alone.
        if (!isHarmonyOs() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsGroups1 = arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
            )
        }

        // Captured once here; loadInfoAction reads it on every load, so its value only changes
        // through setMai.
        isMai = getType()

        regToWX()

        initBanner()

        initRefreshLayout()

        initRecyclerView()
    }

    /**
     * Returns 0 when the launching intent has no "type" extra.
     */
    fun getType(): Int {
        return intent.getIntExtra("type", 0)
    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }

        // This button is enabled only for ritualStatus 0 or 1 (see setInfo), so unlike the other
        // join paths it does not check the status again.
        findViewById<TextView>(R.id.tv_button_join).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java);
            } else {
                //参加法事
                if (whiteTypes.contains("0")) {
                    chooseGlist()
                } else {
                    //判断是否位置不符合
                    if (isPositepay == 1) {
                        // A latitude of exactly 0.0 is treated as "no fix yet"; a fresh lookup
                        // starts and this tap ends, so the user has to tap again after a fix
                        // arrives.
                        if (Apps.latitude == 0.0) {
                            showToast("定位失败，正在重新定位，请稍后再试")
                            getLocation();
                            return@setOnClickListener
                        }
                        // The device fix is converted to BD-09 before the distance is measured;
                        // bd09[0] is passed as longitude and bd09[1] as latitude, matching the
                        // argument order given here.
                        val bd09 = CoordinateTransformUtil.wgs84tobd09(Apps.longitude, Apps.latitude)

                        // getDistance returns metres. For example, with positepayRange 500 and a
                        // computed distance of 1113.19, the out-of-range dialog is shown instead
                        // of the chooser.
                        if (positepayRange < getDistance(longitude, latitude, bd09[0], bd09[1])) {
                            val tips = DistanceTipsDialog(getContexts(), DistanceTipsOnClick())
                            tips.show()
                            // Only this path passes the customer phone to the distance dialog, and
                            // it does so after show().
                            tips.getMobile(customerPhone)
                        } else {
                            chooseGlist()
                        }
                    } else {
                        chooseGlist()
                    }
                }
            }

        }

        toolbarRight.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                // A new Tencent instance is built on every tap, using the app's file provider
                // authority, and handed to the share dialog's click handler.
                val tencent = Tencent.createInstance(
                    "YOUR_QQ_APP_ID",
                    applicationContext,
                    "com.velvaro.yunshanwu.fileprovider"
                )
                val shareDialog = ShareDialog(this, ShareTipsOnClick(tencent))
                shareDialog.show()
            }
        }

        // Uses the same gate as the join button, but checks ritualStatus itself; for status 2, 3
        // or anything else a tap does nothing.
        findViewById<RelativeLayout>(R.id.rl_gongping).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                if (ritualStatus == 0 || ritualStatus == 1) {
                    //参加法事
                    if (whiteTypes.contains("0")) {
                        chooseGlist()
                    } else {
                        //判断是否位置不符合
                        if (isPositepay == 1) {
                            if (Apps.latitude == 0.0) {
                                showToast("定位失败，正在重新定位，请稍后再试")
                                getLocation();
                                return@setOnClickListener
                            }
                            val bd09 = CoordinateTransformUtil.wgs84tobd09(Apps.longitude, Apps.latitude)

                            if (positepayRange < getDistance(longitude, latitude, bd09[0], bd09[1])) {
                                val tips =
                                    DistanceTipsDialog(getContexts(), DistanceTipsOnClickSecond())
                                tips.show()
                            } else {
                                chooseGlist()
                            }
                        } else {
                            chooseGlist()
                        }
                    }
                }
            }
        }

        findViewById<LinearLayout>(R.id.ll_zhuye).setOnClickListener {
            // closeActivity is called for TempleDetailAct before a new temple page is opened for
            // templeId with type 0.
            closeActivity(TempleDetailAct::class.java)
            val bundle = Bundle()
            bundle.putInt("id", templeId)
            bundle.putInt("type", 0)
            onIntent(TempleDetailAct::class.java, bundle)
        }

        findViewById<TextView>(R.id.tv_more_gongde).setOnClickListener {
            val bundle = Bundle()
            // Opens MeritsAct with this ritual's intent id.
            bundle.putInt("id", getId())
            onIntent(MeritsAct::class.java, bundle)
        }
    }

    /**
     * Shows an explanation dialog and, at the same time, requests CALL_PHONE with request code
     * 200; onRequestPermissionsResult dismisses the dialog when code 200 returns.
     */
    fun getCallPhone() {
        authtipsDialog = AuthTipsDialog(this, CallPhoneTipsOnClick())
        authtipsDialog!!.show()

        authtipsDialog!!.setTips("当您使用APP时，会在联系寺院、联系客服时访问拨打电话和管理通话权限。不授权上述权限，不影响APP其他功能使用。")

        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.CALL_PHONE
            ),
            200
        )
    }

    /**
     * Share page address, rebuilt by setInfo on every load from HttpUrls.IP_IMG, templeId and the
     * ritual id.
     */
    private var help_url: String = ""

    fun getHelp_url(): String {
        return help_url
    }

    fun setHelp_url(help_url: String) {
        this.help_url = help_url
    }

    /**
     * allList and list receive the same participant objects in setInfo, while gList holds the
     * tribute items that the chooser and mAdapter1 show.
     */
    private var allList: ArrayList<JSONObject> = ArrayList()
    private var list: ArrayList<JSONObject> = ArrayList()
    private var gList: ArrayList<JSONObject> = ArrayList()

    /**
     * Each call hands the chooser the current gList after show(). This matters because setInfo
     * replaces gList with a new list on every reload.
     */
    fun chooseGlist() {
        if (tipsDialog != null) {
            tipsDialog!!.show()
            tipsDialog!!.setList(gList)
        } else {
            tipsDialog = ChooseTypeDialog(this, object : ChooseTypeDialog.OnClick {
                override fun click(
                    view: View?,
                    position: Int,
                    type: String,
                    maxPrice: Float,
                    minPrice: Float
                ) {
                    when (view!!.id) {
                        R.id.text_sure -> {
                            // A tribute type of "1" opens SuixiDialog bounded by the tribute's max
                            // and min price; every tribute status is then reset through refresh.
                            if (type == "1") {
                                val suixi = SuixiDialog(getContexts(), SuixiOnClick(position))

                                suixi.show()

                                suixi.setPrice(maxPrice, minPrice)

                                refresh()
                            } else {
                                // Every other type goes straight to WriteOrderAct with the
                                // tribute's id, formId, name, min price and num, which setInfo
                                // initialises to 1.
                                val bundle = Bundle()

                                bundle.putInt("id", gList[position].getInt("id"))
                                bundle.putString("formId", gList[position].getString("formId"))
                                bundle.putInt("ritualId", getId())
                                bundle.putInt("isPray", isPray)
                                bundle.putInt("num", gList[position].getInt("num"))
                                bundle.putString("name", gList[position].getString("name"))
                                bundle.putString("price", gList[position].getString("minPrice"))

                                onIntent(WriteOrderAct::class.java, bundle)
                            }
                        }
                    }
                }
            })

            tipsDialog!!.show()
            tipsDialog!!.setList(gList)
        }
    }


    /***
     * 刷新界面
     */
    fun refresh() {
        // Sets status back to 0 on every tribute object in place. The objects are shared with
        // mAdapter1, but no adapter update is triggered here.
        for (i in 0 until gList.size) {
            gList[i].put("status", 0)
        }
    }

    override fun initData() {
        initWebView()

        setRightImagViewDrawable(R.drawable.share)
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen clears tribute selections and fetches the ritual again, so
        // data edited elsewhere shows up on resume.
        refresh()

        loadInfoAction()
    }

    fun getId(): Int {
        // Requires the intent to carry an extras bundle; without one the !! throws, and a missing
        // "id" key yields 0.
        return intent!!.extras!!.getInt("id")
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true) //是否开启下拉刷新功能
        // A pull-to-refresh drops the bt=1 variant by setting isMai to 0, re-applies WebView
        // settings, then reloads.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            setMai(0)
            initWebView()
            loadInfoAction()
        }
    }

    private var mAdapter1: GongListAdapter? = null

    public fun getMAdapter1(): GongListAdapter? {
        return mAdapter1
    }

    public fun setMAdapter1(mAdapter1: GongListAdapter?) {
        this.mAdapter1 = mAdapter1
    }

    private var mAdapter: JoinUserAdapter? = null

    public fun getMAdapter(): JoinUserAdapter? {
        return mAdapter
    }

    public fun setMAdapter(mAdapter: JoinUserAdapter?) {
        this.mAdapter = mAdapter
    }

    fun initRecyclerView() {
        val contexts = getContexts()

        val linearLayoutManager = RitualLinearLayoutManager(contexts)
        findViewById<RecyclerView>(R.id.recycler_gp).layoutManager = linearLayoutManager

        mAdapter1 =
            GongListAdapter(findViewById<RecyclerView>(R.id.recycler_gp))

        findViewById<RecyclerView>(R.id.recycler_gp).adapter = mAdapter1
        findViewById<RecyclerView>(R.id.recycler_gp).itemAnimator = DefaultItemAnimator()

        // The tapped position is not used; an image tap runs the same gate as the tribute panel
        // and opens the full chooser.
        mAdapter1?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_image -> {

                    if (token == "") {
                        onIntent(LoginActivity::class.java);
                    } else {
                        if (ritualStatus == 0 || ritualStatus == 1) {
                            //参加法事
                            if (whiteTypes.contains("0")) {
                                chooseGlist()
                            } else {
                                //判断是否位置不符合
                                if (isPositepay == 1) {
                                    if (Apps.latitude == 0.0) {
                                        showToast("定位失败，正在重新定位，请稍后再试")
                                        getLocation();
                                        return@setOnItemChildClickListener
                                    }
                                    val bd09 =
                                        CoordinateTransformUtil.wgs84tobd09(Apps.longitude, Apps.latitude)

                                    if (positepayRange < getDistance(
                                            longitude,
                                            latitude,
                                            bd09[0],
                                            bd09[1]
                                        )
                                    ) {
                                        val tips =
                                            DistanceTipsDialog(
                                                getContexts(),
                                                DistanceTipsOnClickThird()
                                            )
                                        tips.show()
                                    } else {
                                        chooseGlist()
                                    }
                                } else {
                                    chooseGlist()
                                }
                            }
                        }
                    }
                }
            }
        }

        // Participant list; JoinUserAdapter is filled with allList by setInfo.
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(this));
        mAdapter = JoinUserAdapter(findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
    }

    /**
     * True only when CALL_PHONE is currently granted.
     */
    public fun checkPhonePremission(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED
    }

    //加载法事详情
    private fun loadInfoAction() {
        val params = HttpParams()

        params.put("id", getId())

        var url = ""

        // isMai 0 requests the plain detail URL; any other value adds the bt=1 query parameter.
        if (isMai == 0) {
            url = HttpUrls.RITUAL_DETAIL_URL
        } else {
            url = HttpUrls.RITUAL_DETAIL_URL + "?bt=1"
        }

        onGetRequestAction(url, params, object : IRequestCallback {
            @Throws(JSONException::class)
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                // Assumes a non-null response object. The refresh spinner is stopped here and
                // again in onRequestFinish, and a code other than 200 leaves the screen unchanged.
                val code = resObj!!.optInt("code")
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (code == 200) {

                    val data = resObj.optJSONObject("data")

                    // A 200 response must carry a "data" object; setInfo reads several keys with
                    // get*, which throw JSONException when the key is absent.
                    setInfo(data!!)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {}

            // ProAct reports network errors only through onRequestFinish.
            override fun onRequestFinish() {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        })
    }

    public fun getTempleId(): Int {
        return templeId
    }

    public fun setTempleId(templeId: Int) {
        this.templeId = templeId
    }

    public fun getTitle_2(): String {
        return title
    }

    public fun setTitle(title: String) {
        this.title = title
    }

    public fun getContent(): String {
        return content
    }

    public fun setContent(content: String) {
        this.content = content
    }

    public fun getImageUrl(): String {
        return imageUrl
    }

    public fun setImageUrl(imageUrl: String) {
        this.imageUrl = imageUrl
    }

    public fun getRitualStatus(): Int {
        return ritualStatus
    }

    public fun setRitualStatus(ritualStatus: Int) {
        this.ritualStatus = ritualStatus
    }

    public fun getTempleLogo(): String {
        return templeLogo
    }

    public fun setTempleLogo(templeLogo: String) {
        this.templeLogo = templeLogo
    }

    public fun getTempleName(): String {
        return templeName
    }

    public fun setTempleName(templeName: String) {
        this.templeName = templeName
    }

    public fun getRitualLogo(): String {
        return ritualLogo
    }

    public fun setRitualLogo(ritualLogo: String) {
        this.ritualLogo = ritualLogo
    }

    public fun isPositepay(): Int {
        return isPositepay
    }

    public fun setPositepay(positepay: Int) {
        this.isPositepay = positepay
    }

    public fun getWhiteTypes(): String {
        return whiteTypes
    }

    public fun setWhiteTypes(whiteTypes: String) {
        this.whiteTypes = whiteTypes
    }

    public fun getLatitude(): Double {
        return latitude
    }

    public fun setLatitude(latitude: Double) {
        this.latitude = latitude
    }

    public fun getLongitude(): Double {
        return longitude
    }

    public fun setLongitude(longitude: Double) {
        this.longitude = longitude
    }

    public fun getPositepayRange(): Double {
        return positepayRange
    }

    public fun setPositepayRange(positepayRange: Double) {
        this.positepayRange = positepayRange
    }

    public fun getCustomerPhone(): String {
        return customerPhone
    }

    public fun setCustomerPhone(customerPhone: String) {
        this.customerPhone = customerPhone
    }

    public fun isPray(): Int {
        return isPray
    }

    public fun setPray(pray: Int) {
        this.isPray = pray
    }

    @Throws(JSONException::class)
    fun setInfo(data: JSONObject) {

        // Fields are written in order as keys are read, so if a get* call throws part-way, the
        // fields already assigned keep their new values and the rest keep the old ones.
        templeId = data.optInt("templeId")
        setMainTitle(data.optString("ritualName"))
        findViewById<TextView>(R.id.text_tv1).setText(data.optString("ritualName"))
        title = data.optString("ritualName")
        isPositepay = data.getInt("isPositepay")
        whiteTypes = data.getString("whiteTypes")

        // The ritual coordinates, phone and range are read only when isPositepay is 1; otherwise
        // the values from a previous load stay.
        if (isPositepay == 1) {
            // After a location permission denial, reloads stop starting a location lookup. The
            // join paths still call getLocation when no fix exists.
            if (!locationDenied) {
                getLocation();
            }
            latitude = data.getDouble("latitude")
            longitude = data.getDouble("longitude")
            customerPhone = data.getString("customerPhone")
            positepayRange = data.getDouble("positepayRange")
        }


        isPray = data.getInt("isPray")

        // optString returns the text "null" when the field holds JSON null; that case falls to the
        // else branch, which loads an empty page.
        if (data.optString("content") != "null") {
            // The fixed image-host prefix inside the HTML is rewritten to Apps.imgIP before
            // decoding.
            val content =
                StringUtils.getHtmlData(data.optString("content")).replace(
                    "http://img-bucket.example/",
                    Apps.imgIP
                )


            val s = replacer(content)

            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null, getHtmlDataSetFontSize(s),
                "text/html", "UTF-8", null
            )


            // The image list comes from the same font-adjusted HTML that is loaded, and the bridge
            // name "imagelistner" must match the name the injected script calls.
            findViewById<WebView>(R.id.webView).addJavascriptInterface(
                JavaScriptInterface(
                    mContext, getImgStr(getHtmlDataSetFontSize(s))
                ), "imagelistner"
            )

            // This client replaces the one set in initWebView, so the URL filter defined there
            // stops applying once content has loaded.
            findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler,
                    error: SslError?
                ) {
                    // Any certificate error cancels the load rather than proceeding.
                    handler.cancel()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // After the page loads, the injected script sends every img tap to openImage
                    // with the image's src. It also seeks each video to 0.1 s, and when that seek
                    // finishes it draws the frame onto a canvas, sets it as the poster and pauses
                    // the video.
                    findViewById<WebView>(R.id.webView).loadUrl(
                        "javascript:" +
                                "(function() { var images = document.getElementsByTagName('img');for(var i = 0; i < images.length; i++) {   images[i].onclick = function() {        window.imagelistner.openImage(this.src);     }}var videos = document.getElementsByTagName('video');for (var i = 0; i < videos.length; i++) {    var video = videos[i];    (function(video) {        video.currentTime = 0.1;        video.addEventListener('seeked', function() {            var canvas = document.createElement('canvas');            canvas.width = video.videoWidth;            canvas.height = video.videoHeight;            canvas.getContext('2d').drawImage(video, 0, 0, canvas.width, canvas.height);            var dataURL = canvas.toDataURL('image/png');            video.poster = dataURL;            video.pause();        });    })(video);}})()"
                    )
                    // Both measure specs are UNSPECIFIED with size 0, so the WebView is measured
                    // without width or height limits once the page is finished.
                    val width = View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    val height = View.MeasureSpec.makeMeasureSpec(
                        0,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    findViewById<WebView>(R.id.webView).measure(width, height)
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    // Every link is loaded inside this same WebView; a null url would throw at the
                    // !!.
                    view.loadUrl(url!!)
                    return true
                }
            })
        } else {
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null,
                "",
                "text/html",
                "UTF-8",
                null
            )
        }

        templeName = data.getString("templeName")
        templeLogo = data.getString("templelogoImg")

        // For example, templeId 5 and id 12 produce a query ending in
        // jumpType=2&templeId=5&ritualId=12.
        help_url = HttpUrls.IP_IMG + "/#/pages/share/share?jumpType=2&templeId=" + templeId + "&ritualId=" + getId()

        content = data.getString("contentTxt")


        findViewById<TextView>(R.id.text_tv1).setText(data.getString("ritualName"))

        ritualStatus = data.optInt("ritualStatus")

        val buttonTxt = data.optString("bottomBtn")

        // Only statuses 0 and 1 enable the join button with the normal background; every other
        // value disables it with the gray one.
        if (ritualStatus == 0 || ritualStatus == 1) {
            findViewById<TextView>(R.id.tv_button_join).setEnabled(true)
            findViewById<TextView>(R.id.tv_button_join).setBackgroundResource(R.drawable.common_button)
        } else {
            findViewById<TextView>(R.id.tv_button_join).setEnabled(false)
            findViewById<TextView>(R.id.tv_button_join).setBackgroundResource(R.drawable.common_button_gray)
        }

        // Statuses 0 to 3 each get a badge background; any other value leaves the previous
        // background in place.
        if (ritualStatus == 0) {
            findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.fashi_type_bg1)
        } else if (ritualStatus == 1) {
            findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.fashi_type2)
        } else if (ritualStatus == 2) {
            findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.fashi_type_bg3)
        } else if (ritualStatus == 3) {
            findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.fashi_type_bg4)
        }

        findViewById<TextView>(R.id.tv_button_join).setText(buttonTxt)

        // 指定账号不显示底部按钮
        if (getNickName() == "10000000000") {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }


        findViewById<TextView>(R.id.tv_pay_num).text = data.getString("payNum")


        // split always returns at least one element, so an empty coverImgs string still yields one
        // banner item with an empty url.
        val coverImgs = data.getString("coverImgs")
        val coverImgList = coverImgs.split(",")
        mBannerList = ArrayList()
        if (coverImgList.isNotEmpty()) {
            for (i in coverImgList.indices) {
                val resp1 = ImgResp()
                resp1.setImgurl(coverImgList[i])
                mBannerList!!.add(resp1)
            }
        }


        ritualLogo = data.getString("logoImg")

        // ritualLogo keeps the raw path, and imageUrl gets the Apps.imgIP prefix added.
        imageUrl = Apps.imgIP + data.getString("logoImg")

        findViewById<XBanner>(R.id.xbanner).setBannerData(mBannerList!!)

        val ritualJoinUserList = data.getJSONArray("ritualJoinUserList")

        list = ArrayList()

        allList = ArrayList()

        if (ritualJoinUserList.length() > 0) {
            findViewById<LinearLayout>(R.id.relative_join_list).visibility = View.VISIBLE
            // Server fields are renamed for JoinUserAdapter: payDt becomes createTime, userName
            // becomes name and pray becomes content.
            for (i in 0 until ritualJoinUserList.length()) {
                val item = JSONObject()
                item.put("avatar", ritualJoinUserList.optJSONObject(i).optString("avatar"))
                item.put("createTime", ritualJoinUserList.optJSONObject(i).optString("payDt"))
                item.put("name", ritualJoinUserList.optJSONObject(i).optString("userName"))
                item.put("content", ritualJoinUserList.optJSONObject(i).optString("pray"))
                list.add(item)
                allList.add(item)
            }
        } else {
            findViewById<LinearLayout>(R.id.relative_join_list).visibility = View.GONE
        }

        mAdapter!!.setData(allList)


        // This array is required: if it is absent, optJSONArray returns null and the !! below
        // throws.
        val ritualTributeList = data.optJSONArray("ritualTributeList")


        gList = ArrayList()

        for (i in 0 until ritualTributeList!!.length()) {
            val item = JSONObject()
            item.put("formId", ritualTributeList.optJSONObject(i).getString("formId"))
            item.put("id", ritualTributeList.optJSONObject(i).getInt("id"))
            item.put("name", ritualTributeList.optJSONObject(i).optString("tributeName"))
            item.put("logoImg", ritualTributeList.optJSONObject(i).optString("logoImg"))
            item.put("type", ritualTributeList.optJSONObject(i).optString("tributePayType"))
            item.put("maxPrice", ritualTributeList.optJSONObject(i).optString("maxAmount"))
            item.put("minPrice", ritualTributeList.optJSONObject(i).optString("minAmount"))
            item.put("status", 0)//默认未参加
            item.put("isLimitNum", ritualTributeList.optJSONObject(i).getInt("isLimitNum"))
            // kcnum keeps the server's stock count, while num is the order quantity, which starts
            // at 1.
            item.put("kcnum", ritualTributeList.optJSONObject(i).getInt("num"))
            item.put("num", 1)//默认为1
            item.put("ritualId", getId())

            gList.add(item)
        }


        mAdapter1!!.setData(gList);

        // The header text embeds the tribute count, for example 3 tributes gives "共3种供品可参与". With
        // zero tributes, the panel below is hidden.
        findViewById<TextView>(R.id.tv_gp_num).text = "共" + gList.size + "种供品可参与"

        if (gList.size == 0) {
            findViewById<RelativeLayout>(R.id.rl_gongping).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_gongping).visibility = View.VISIBLE
        }

        val tagNames = data.getString("tagNames")

        // The old chips are cleared first so that repeated loads do not duplicate tags.
        findViewById<FlexboxLayout>(R.id.hotSearch).removeAllViews()

        if (tagNames == "") {
            findViewById<LinearLayout>(R.id.ll_label).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
        } else {
            // Each comma-separated name becomes one inflated chip, so "a,b" yields two chips.
            val tagNames1 = tagNames.split(",")
            for (i in tagNames1.indices) {
                val v = LayoutInflater.from(mContext).inflate(R.layout.item_lable1, null)
                val text_search_name = v.findViewById(R.id.text_search_name) as TextView
                text_search_name.text = tagNames1[i]

                findViewById<FlexboxLayout>(R.id.hotSearch).addView(v)
            }
            findViewById<LinearLayout>(R.id.ll_label).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        }
    }

    /**
     * A % not followed by two hex digits becomes %25 and every + becomes %2B, so both survive
     * decoding. For example, "a%20b+50%" becomes "a%20b%2B50%25" and then decodes to "a b+50%". If
     * decoding throws, the escaped but undecoded text is returned.
     */
    fun replacer(data: String): String {
        var data = data
        try {
            data = data.replace("%(?![0-9a-fA-F]{2})".toRegex(), "%25")
            data = data.replace("\\+".toRegex(), "%2B")
            data = URLDecoder.decode(data, "utf-8")
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
        return data
    }

    private fun initBanner() {
        mBannerList = ArrayList()

        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default)
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        // Page changes animate over 1000 ms, and auto-play advances every 3000 ms.
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(3000)
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true)//设置是否允许手动滑动轮播图
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true) //设置是否允许自动轮播
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true) //设置是否显示指示器
        findViewById<XBanner>(R.id.xbanner).setPointPosition(1) //设置指示器位置


        findViewById<XBanner>(R.id.xbanner).loadImage { banner, model, view, position ->
            val resp = model as ImgResp

            (view as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
            // Each banner page is cropped to fill its ImageView and loaded from the item's stored
            // url as is.
            ImageUtil.getInstance().loadImage(getContexts(), view, resp.imgurl)
        }


        // The preview list is rebuilt from mBannerList with the Apps.imgIP prefix. One photo opens
        // a single preview, several open at the tapped position, and an empty list builds the
        // intent with no photos set.
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            val photos: ArrayList<String> = ArrayList()
            for (i in 0 until mBannerList!!.size) {
                photos.add(Apps.imgIP + mBannerList!![i].imgurl)
            }

            val builder =
                SaveBGAPhotoPreviewActivity.IntentBuilder(this)
                    .saveImgDir(null) // 不设置保存图片的目录

            if (photos.size == 1) {
                builder.previewPhoto(photos[0]) // 预览单张图片
            } else if (photos.size > 1) {
                builder.previewPhotos(photos) // 所有要预览的图片
                    .currentPosition(position)
            }
            startActivity(builder.build())
        }
    }

    public fun getShareFromType(): Int {
        return shareFromType
    }

    public fun setShareFromType(shareFromType: Int) {
        this.shareFromType = shareFromType
    }

    public fun getShareFromId(): Int {
        return shareFromId
    }

    public fun setShareFromId(shareFromId: Int) {
        this.shareFromId = shareFromId
    }

    /**
     * Default share source type that sendShare posts.
     */
    private var shareFromType = 22


    /**
     * Posts the share record with shareFromType and the intent's ritual id (not the shareFromId
     * field). A toast appears only when the response code is not 200.
     */
    internal fun sendShare() {
        val params: MutableMap<String, Any> = java.util.HashMap()
        params["shareFromType"] = shareFromType

        params["shareFromId"] = getId()

        onPostRequest2JsonAction(
            HttpUrls.USER_SHARE_URL, params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    try {
                        if (resObj!!.getInt("code") != 200) {
                            showToast(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
            })
    }

    fun getAllList(): java.util.ArrayList<org.json.JSONObject> {
        return allList
    }

    fun setAllList(allList: java.util.ArrayList<org.json.JSONObject>) {
        this.allList = allList
    }

    fun getList(): java.util.ArrayList<org.json.JSONObject> {
        return list
    }

    fun setList(list: java.util.ArrayList<org.json.JSONObject>) {
        this.list = list
    }

    fun getGList(): java.util.ArrayList<org.json.JSONObject> {
        return gList
    }

    fun setGList(gList: java.util.ArrayList<org.json.JSONObject>) {
        this.gList = gList
    }

    private var mIWXApi: IWXAPI? = null

    fun getMIWXApi(): IWXAPI? {
        return mIWXApi
    }

    fun setMIWXApi(MIWXApi: IWXAPI?) {
        mIWXApi = MIWXApi
    }

    private fun initWebView() {
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true // 与js交互

        findViewById<WebView>(R.id.webView).settings.setSupportZoom(false)

        findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(false)

        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true

        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true

        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING

        findViewById<WebView>(R.id.webView).settings.textZoom = 100

        findViewById<WebView>(R.id.webView).settings.setBlockNetworkImage(false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 从5.0开始，WebView默认不允许混合模式，https中不能加载http资源,需要设置开启。
            findViewById<WebView>(R.id.webView).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //使得能够继续加载跳转链接

                return if (url.contains("https:///c.y.qq.com/base/fcgi-bin/u?__=GrUmUa") || url.contains(
                        "https://card.weibo.com\\/svipmembercard"
                    ) || url.contains("https://download.csdn.net\\/download\\/sample_user\\/12113003") || url.contains(
                        "https://card.weibo.com/svipmembercard"
                    ) || url.contains("https://download.csdn.net/download/sample_user/12113003")
                ) {
                    true
                } else {
                    view.loadUrl(url)
                    true
                }
            }

        }
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value of 100 has no effect on the output.
     */
    fun bmpToByteArray(bm: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * Prefixes the current time in milliseconds with type, or returns the time alone when type is
     * null, giving a per-call transaction tag.
     */
    internal fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }


    /**
     * Receives QQ share results. Only a completed share calls goBack and records the share on the
     * server through sendShare.
     */
    internal inner class RitualUiListener : IUiListener {

        override fun onComplete(response: Any?) {
            goBack(this@RitualDetailAct)

            showToast("分享成功")
            sendShare()
        }

        override fun onError(error: UiError?) {
            showToast("分享失败")
        }

        override fun onCancel() {
            showToast("分享取消")
        }

        override fun onWarning(code: Int) {

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Hands every activity result to the Tencent SDK, which calls a new RitualUiListener when
        // the result belongs to a QQ share.
        Tencent.onActivityResultData(requestCode, resultCode, data, RitualUiListener())
    }

    /**
     * Spherical law of cosines: the central angle times EARTH_RADIUS gives km, and the result is
     * returned in metres. For example, two points 0.01 degrees of longitude apart on the equator
     * give 0.01·π/180·6378.137 ≈ 1.1132 km, so 1113.19 is returned.
     */
    fun getDistance(
        longitude1: Double,
        latitude1: Double,
        longitude2: Double,
        latitude2: Double
    ): Double {
        // 纬度
        val lat1 = Math.PI / 180 * latitude1
        val lat2 = Math.PI / 180 * latitude2
        // 经度
        val lng1 = Math.PI / 180 * longitude1
        val lng2 = Math.PI / 180 * longitude2
        // 球面余弦公式求弧长，乘以地球半径得到公里数
        val s = Math.acos(
            Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1)
        ) * EARTH_RADIUS
        //单位，米
        if (s < 1) {
            // Under 1 km the unrounded metre value is returned; from 1 km up, the metres are
            // rounded to two decimals by formatting with Locale.US, so the decimal separator
            // parses back correctly.
            return s * 1000
        } else { // 2位小数点的方式
            return java.lang.Double.valueOf(String.format(Locale.US, "%.2f", s * 1000))
        }
    }

    /**
     * Request code that onRequestPermissionsResult uses to tell location results apart from the
     * phone request (200).
     */
    private var LOCATION_CODE = 301
    private var locationManager: LocationManager? = null

    private var locationProvider: String = ""

    /**
     * Set only when location permission is denied, and never reset during this activity's life.
     */
    private var locationDenied = false

    public fun getLOCATION_CODE(): Int {
        return LOCATION_CODE
    }

    public fun setLOCATION_CODE(LOCATION_CODE: Int) {
        this.LOCATION_CODE = LOCATION_CODE
    }

    public fun getLocationManager(): LocationManager? {
        return locationManager
    }

    public fun setLocationManager(locationManager: LocationManager?) {
        this.locationManager = locationManager
    }

    public fun getLocationProvider(): String {
        return locationProvider
    }

    public fun setLocationProvider(locationProvider: String) {
        this.locationProvider = locationProvider
    }

    /**
     * Without fine and coarse location, this shows an explanation dialog and requests both; the
     * outcome arrives in onRequestPermissionsResult. With both granted, or below Android 6,
     * getLocation1 reads the position directly.
     */
    private fun getLocation() {
        // 1. 获取位置管理器
        locationManager =
            this.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // 2. 检查定位权限，已授权则获取位置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                authtipsDialog = AuthTipsDialog(this, LocationTipsOnClick())
                authtipsDialog!!.show()

                authtipsDialog!!.setTips("当您使用APP时，会在法事详情、个人法事预约时访问设备的位置信息，用于判断您是否在该寺院的范围内。不授权上述权限，不影响APP其他功能使用。")

                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_CODE
                )
            } else {
                getLocation1()
            }
        } else {
            getLocation1()
        }
    }

    /**
     * Prefers GPS over network. If neither provider is enabled, it returns without changing
     * anything, so Apps.latitude stays as it was.
     */
    private fun getLocation1() {
        var providers = locationManager!!.getProviders(true)
        locationProvider = when {
            providers.contains(LocationManager.GPS_PROVIDER) -> {
                //如果是GPS
                LocationManager.GPS_PROVIDER
            }
            providers.contains(LocationManager.NETWORK_PROVIDER) -> {
                //如果是Network
                LocationManager.NETWORK_PROVIDER
            }
            else -> {
                return
            }
        }

        // 3. 获取上次的位置，一般第一次运行，此值为null
        val location =
            locationManager!!.getLastKnownLocation(
                locationProvider
            )
        // A cached fix is used at once; otherwise updates are requested every 3 s or 1 m, and
        // locationListener receives them.
        if (location != null) {
            getAddress(location)
        } else {
            // 监视地理位置变化
            locationManager!!.requestLocationUpdates(
                locationProvider,
                3000,
                1f,
                locationListener
            )
        }
    }

    /**
     * The same listener instance is used both to register and to remove updates, so swapping it
     * through setLocationListener while updates are active leaves the old one registered.
     */
    private var locationListener: LocationListener = RitualLocationListener()

    public fun getLocationListener(): LocationListener {
        return locationListener
    }

    public fun setLocationListener(locationListener: LocationListener) {
        this.locationListener = locationListener
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 2个请求码
        if (requestCode == LOCATION_CODE) {
            // Indexes 0 and 1 follow the request order, fine location then coarse, and both must
            // be granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // 1. 获取位置提供器，GPS或是NetWork
                    val providers = locationManager!!.getProviders(true)
                    // Unlike getLocation1, this path prefers the network provider over GPS. If
                    // neither is enabled, locationProvider keeps its previous value.
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        //如果是Network
                        locationProvider = LocationManager.NETWORK_PROVIDER
                    } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                        //如果是GPS
                        locationProvider = LocationManager.GPS_PROVIDER
                    }
                    // 2. 获取上次的位置，一般第一次运行，此值为null
                    val location =
                        locationManager!!.getLastKnownLocation(
                            locationProvider
                        )
                    // A cached fix is stored in Apps at once. Otherwise updates are requested with
                    // no time or distance threshold, and any exception is only logged before the
                    // dialog is dismissed.
                    if (location != null) {
                        Apps.longitude = location.longitude
                        Apps.latitude = location.latitude
                        locationManager!!.removeUpdates(locationListener)
                        Geocoder(this, Locale.getDefault()).getFromLocation(
                            location.latitude, location.longitude, 1
                        )
                    } else {
                        // 监视地理位置变化
                        locationManager!!.requestLocationUpdates(
                            locationProvider,
                            0,
                            0f,
                            locationListener
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                authtipsDialog!!.dismiss()
            } else {
                // Permission Denied
                locationDenied = true
                Toast.makeText(this, "缺少权限", Toast.LENGTH_LONG).show()
                authtipsDialog!!.dismiss()
            }
        } else if (requestCode == 200) {
            authtipsDialog!!.dismiss()
        }
    }

    /**
     * 地址解析
     */
    private fun getAddress(location: Location?): List<Address>? {
        var result: List<Address>? = null
        try {
            if (location != null) {
                // Lat：纬度，Lng：经度
                Apps.longitude = location.longitude
                Apps.latitude = location.latitude
                locationManager!!.removeUpdates(locationListener)
                // Geocoder逆解析地址
                result = Geocoder(this, Locale.getDefault()).getFromLocation(
                    location.latitude, location.longitude, 1
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Bridge object exposed to page JavaScript. It opens the photo preview for the tapped image,
     * using the src list taken from the HTML.
     */
    class JavaScriptInterface(private val mContext: Context, private val list: ArrayList<String>) {
        @JavascriptInterface
        fun openImage(img: String?) {

            var num = 0

            // The last index whose entry equals img wins; if none match, num stays 0 and the
            // preview starts at the first image.
            for (i in 0 until list.size) {
                if (list[i] == img) {
                    num = i
                }
            }

            val fe = File(BaseSDPath.BASE_ALBUM_IMG_PATH + "/velvaro/")

            val builder =
                SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                    .saveImgDir(null) // 不设置保存图片的目录

            // One image opens a single preview, several open at num, and an empty list starts the
            // preview without photos.
            if (list.size == 1) {
                builder.previewPhoto(list[0]) // 预览单张图片
            } else if (list.size > 1) {
                builder.previewPhotos(list) // 所有要预览的图片
                    .currentPosition(num)
            }

            mContext.startActivity(builder.build())
        }
    }

    override fun onDestroy() {
        // Stops location updates so the listener does not outlive the activity.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_ritual_detail
    }

    /**
     * Collects src values in document order. For example, <img class="a" src="/p/1.png"> yields
     * "/p/1.png", because the inner pattern takes text after src= up to a quote, > or whitespace.
     * A null htmlStr throws.
     */
    fun getImgStr(htmlStr: String?): ArrayList<String> {
        val pics: ArrayList<String> = ArrayList()
        val regEx_img =
            "<img[^>]*src\\s*=\\s*(.*?)[^>]*?>" //正则表达式，用来匹配img标签

        val p_image = Pattern.compile(
            regEx_img,
            Pattern.CASE_INSENSITIVE
        )
        val m_image = p_image.matcher(htmlStr!!)
        while (m_image.find()) {
            // 得到<img />数据
            val img = m_image.group()
            // 匹配<img>中的src数据
            val m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
                .matcher(img)
            while (m.find()) {

                pics.add(m.group(1)!!)
            }
        }
        return pics
    }

    /**
     * Reports the current detail-URL variant flag that loadInfoAction reads.
     */
    fun isMai(): Int {
        return isMai
    }

    fun setMai(status: Int) {
        this.isMai = status
    }
}
