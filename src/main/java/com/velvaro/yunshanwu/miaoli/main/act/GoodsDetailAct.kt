/*
 * Shows one goods item by the "id" extra and fills the page from a single detail request. initView
 * builds the banner, list adapters and WebView, then calls loadInfo, which hands the parsed data
 * to setInfo. setInfo either fills every section, or shows a no-goods panel and a paged goods list
 * from loadGoodsInfo. The fields it stores (listSpec, price, imgUrl, goodsName, help_url and the
 * link fields) are read later by the buy and favorites dialogs, the share and poster actions and
 * the listeners. onResume and onStop open and close a server-side browse record whose id is kept
 * in pageID.
 */
package com.velvaro.yunshanwu.miaoli.main.act

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.flexbox.FlexboxLayout
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.transformers.Transformer
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.adapter.BuyGoodsAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.CommentGoodsAdapter1
import com.velvaro.yunshanwu.miaoli.main.adapter.GoodsListAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.ParameterAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.SaidanAdapter
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.pro.BaseSDPath
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.ui.ThreeWebAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.SimpleUtils
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsBuyDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsCollectionDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsParaDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsPosterDialog
import com.velvaro.yunshanwu.utils.dialog.GoodsShareDialog
import com.velvaro.yunshanwu.utils.dialog.SortCutDialog

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * The adapters, the banner list and the dialog fields are null until their init methods run, and
 * setInfo dereferences them with !!. So initView must keep initBanner and initAdapter ahead of
 * loadInfo.
 */
class GoodsDetailAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_goods_detail
    }

    override fun initData() {

    }

    /**
     * The order matters: initBanner creates mBannerList and initAdapter creates the adapters, and
     * the async callbacks of loadInfo dereference both. mTencent is only used from share clicks,
     * so creating it after the request starts is enough.
     */
    override fun initView() {
        initBanner()
        initAdapter()
        initWebView()
        loadInfo()
        regToWX()
        // The third argument is the FileProvider authority the QQ SDK uses for local files, such
        // as the poster images saved in showPoster.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.velvaro.yunshanwu.fileprovider")

    }

    /**
     * Creates the WeChat API handle and registers the app id with it. showPoster sends its image
     * requests through mIWXApi with !!, so this must run before any poster share.
     */
    private fun regToWX() {
        mIWXApi = WXAPIFactory.createWXAPI(getContexts(), "YOUR_WX_APP_ID")
        if (mIWXApi != null) {
            mIWXApi!!.registerApp("YOUR_WX_APP_ID")
        }
    }

    /**
     * Returns the "itemId" extra, or 0 when it is absent, and throws if the intent carries no
     * extras at all. setInfo uses a nonzero value to preselect that spec, and 0 means no spec was
     * asked for.
     */
    fun getItemId(): Int {
        val mBundle = intent.extras
        return mBundle!!.getInt("itemId", 0)
    }

    /**
     * Holds the isEnable value of the last detail response, and stays 0 until the first one
     * arrives. 1 means the goods can be shown, and any other value leads to the no-goods panel.
     */
    var isEnable = 0

    override fun initListener() {
        // The refresh icon repeats the detail request and leaves pageNum alone.
        iv_refresh_view.setOnClickListener {
            loadInfo()
        }
        findViewById<ImageView>(R.id.iv_goods_back).setOnClickListener {
            finish()
        }
        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            if (isEnable == 0) {
                pageNum = 1
                loadInfo()
            } else {
                loadInfo()
            }
        }
        //加载更多
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Load-more is only enabled in the no-goods state. It asks for the next page, and
            // loadGoodsInfo rolls pageNum back if the request fails.
            pageNum++
            loadGoodsInfo()
        }
        findViewById<ImageView>(R.id.iv_suyuan).setOnClickListener {
            // linkWay, linkUrl, linkType and linkId come from goodsIntroAd in setInfo, and the
            // icon stays hidden when that field is null. With linkWay "1" the link opens in
            // ThreeWebAct. Any other value is packed into an ImgResp, and onIntentBanner picks the
            // target.
            if (linkWay == "1") {
                var mBundle = Bundle()
                mBundle.putString("url", linkUrl)
                mBundle.putString("name", "妙里溯源简介")
                onIntent(ThreeWebAct::class.java, mBundle)
            } else {
                val resp = ImgResp()
                resp.linkWay = linkWay
                resp.linkUrl = linkUrl
                resp.type = linkType
                resp.img_id = linkId
                resp.name = ""
                onIntentBanner(resp)
            }
        }
        findViewById<TextView>(R.id.tv_more_buy).setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("id", getId())
            onIntent(BuyListAct::class.java, mBundle)
        }
        findViewById<RelativeLayout>(R.id.rl_more_sunbathing).setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("id", getId())
            // The two rows open the same screen and differ only in "position": 0 here and 1 for
            // the comment row below. Both pass the count strings that setInfo stored.
            mBundle.putInt("position", 0)
            mBundle.putString("shareNum", shareNum)
            mBundle.putString("commentNum", commentNum)
            onIntent(GoodsCommentAct::class.java, mBundle)
        }
        findViewById<RelativeLayout>(R.id.rl_more_comment).setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("id", getId())
            mBundle.putInt("position", 1)
            mBundle.putString("shareNum", shareNum)
            mBundle.putString("commentNum", commentNum)
            onIntent(GoodsCommentAct::class.java, mBundle)
        }
        findViewById<RelativeLayout>(R.id.rl_spec).setOnClickListener {
            // The spec row and the buy button both open the buy dialog with type 0. The favorites
            // dialog reopens it with type 1 through CollectionOnClick.
            initBuy(0)
        }
        findViewById<TextView>(R.id.tv_now_buy).setOnClickListener {
            initBuy(0)
        }
        findViewById<LinearLayout>(R.id.ll_take).setOnClickListener {
            // An empty token means no user is logged in, so the login screen opens instead.
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            // A new favorites dialog is built on every click and kept in tipsCollection, so that
            // sendCollection can push the toggled list back into it after a request succeeds.
            tipsCollection = GoodsCollectionDialog(getContexts(), CollectionOnClick())
            tipsCollection!!.show()
            tipsCollection!!.setList(listSpec, 1, price, imgUrl)
        }
        findViewById<ImageView>(R.id.iv_sandian).setOnClickListener {
            SortCutDialog(getContexts(), SortCutOnClick(this)).show()
        }

        // This dialog shows the full listPara, while the grid on the page shows at most four of
        // its entries.
        findViewById<RelativeLayout>(R.id.rl_para).setOnClickListener {
            val tipsDialog = GoodsParaDialog(getContexts(), object : GoodsParaDialog.OnClick {
                override fun click(view: View) {
                }
            })
            tipsDialog.show()
            tipsDialog.setList(listPara)
        }

        // A finger lifted anywhere on the parameter grid acts as a tap on rl_para and opens the
        // full list. Returning false leaves the event to the RecyclerView, so scrolling still
        // works.
        findViewById<RecyclerView>(R.id.recyclerParameter).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                findViewById<RelativeLayout>(R.id.rl_para).performClick()
            }
            false
        }

        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
                return@setOnClickListener
            }
            showShare()
        }
    }

    /**
     * A resume starts a browse record unless one is still open. The returned id is kept in pageID
     * so onStop can close it.
     */
    override fun onResume() {
        super.onResume()
        if (pageID == "") startPageNum()
    }

    /**
     * stopPageNum clears pageID, so the next onResume starts a new browse record.
     */
    override fun onStop() {
        super.onStop()
        stopPageNum()
    }

    /**
     * Built lazily by initBuy and reused for the life of the activity. The local variables of the
     * same name in the other listeners are separate dialogs.
     */
    var tipsDialog: GoodsBuyDialog? = null

    /**
     * Requires login. The dialog is built once. Later calls reuse it and hand it the current list
     * and type. An empty spec list shows a toast and the dialog still
     * opens.
     */
    fun initBuy(type: Int) {
        if (token == "") {
            onIntent(LoginActivity::class.java)
            return
        }
        if (listSpec.size == 0) {
            showToast("无可购买型号")
        }
        // The callbacks are created once, together with the dialog. They read listSpec when they
        // fire, so they see the list that setInfo assigned last.
        if (tipsDialog == null) {
            tipsDialog = GoodsBuyDialog(getContexts(), object : GoodsBuyDialog.OnClick {
                override fun click(view: View?, id: Int, num: Int, chooseStock: Int) {
                    // Only the tv_buy view continues to GoodsConfirmAct. The spec id, quantity and
                    // chooseStock are passed on exactly as the dialog reports them.
                    if (view!!.id == R.id.tv_buy) {
                        val mBundle = Bundle()
                        mBundle.putInt("id", id)
                        mBundle.putInt("num", num)
                        mBundle.putInt("chooseStock", chooseStock)
                        onIntent(GoodsConfirmAct::class.java, mBundle)
                    }
                }

                // Status 1 shows the name of the chosen spec in tv_spec. Any other status puts
                // back the count text that setInfo writes, for example "共3种型号可选择".
                override fun click(position: Int, status: Int) {
                    if (status == 1) {
                        findViewById<TextView>(R.id.tv_spec).text = "已选 " + listSpec.get(position).getString("name")
                    } else {
                        findViewById<TextView>(R.id.tv_spec).text = "共" + listSpec.size + "种型号可选择"
                    }
                }
            })
            tipsDialog!!.show()
            tipsDialog!!.setList(listSpec, type, price, imgUrl)
        } else {
            tipsDialog!!.show()
            // On reopening, the quantity is reset to 1 before the list is handed over again, so
            // the dialog does not keep the count from its last use.
            tipsDialog!!.num = 1
            tipsDialog!!.setList(listSpec, type, price, imgUrl)
        }
    }


    /**
     * Returns the "id" extra, 0 when it is absent, and throws if the intent has no extras. Every
     * request, share link and navigation on this screen is keyed on this value.
     */
    fun getId(): Int {
        val mBundle = intent.extras
        if (mBundle!!.getInt("id", 0) == 0) {
            return intent.getIntExtra("id", 0)
        }
        return intent.extras!!.getInt("id", 0)
    }

    /**
     * The 1-based page of the fallback goods list. It is raised by load-more, reset to 1 by
     * pull-to-refresh while the goods are not enabled, and rolled back when a request fails.
     */
    var pageNum = 1
    /**
     * Specs rebuilt by setInfo. Each entry holds id, isFavorites, itemImg, name, price, stocksNum
     * and status, and the positions the dialogs report are indexes into this list.
     */
    var listSpec = ArrayList<JSONObject>()
    var price = ""
    /**
     * setInfo assigns this several times and leaves it set to logoImg. The dialogs, the poster and
     * the shares all read it, and showZone replaces an empty value with Apps.share_img.
     */
    var imgUrl = ""
    var listPara = ArrayList<JSONObject>()
    var sellNum = ""
    var commentNum = ""
    var shareNum = ""
    /**
     * Sent unchanged as favoriteFromType with every favorite toggle.
     */
    var favoriteFromType = 6
    /**
     * These four come from goodsIntroAd and are read only by the iv_suyuan click.
     */
    var linkWay = ""
    var linkUrl = ""
    var linkType = ""
    var linkId = ""
    var goodsName = ""
    /**
     * The share link built in setInfo, used as the target of the WeChat and QQ shares and handed
     * to the poster dialog.
     */
    var help_url = ""
    var content = ""

    /**
     * Sent as pageNo when a browse record is opened.
     */
    var pageNo = "0103"
    /**
     * The id of the open browse record. An empty value means none is open: onResume opens one only
     * then, and stopPageNum only closes a record when this is set.
     */
    var pageID = ""

    var mAdapter: GoodsListAdapter? = null
    /**
     * Fetches one page of ten goods from HOME_GOODS_URL with indexTypeId 0. setInfo calls it when
     * the goods are not enabled, and load-more calls it with the page already incremented.
     */
    private fun loadGoodsInfo() {
        var mParams = HttpParams()
        mParams.put("indexTypeId", 0)
        mParams.put("pageNum", pageNum)
        mParams.put("pageSize", 10)
        onGetRequestAction(HttpUrls.HOME_GOODS_URL, mParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    val child = JSONObject(resObj.getString("data"))
                    val list = ArrayList<JSONObject>()
                    val array = child.getJSONArray("records")
                    // resetNoMoreData clears a previous end-of-list state first. A page shorter
                    // than the page size then marks the end, so 7 records on page 3 stop further
                    // load-more until the next refresh.
                    if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
                        if (array.length() < 10) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }

                    // Each record is copied into the keys the adapter reads: goodsName becomes
                    // title, and id, logoImg, price and sellNum keep their names.
                    var i = 0
                    val len = array.length()
                    if (len > 0) {
                        do {
                            val item = JSONObject()
                            item.put("id", array.getJSONObject(i).getInt("id"))
                            item.put("title", array.getJSONObject(i).getString("goodsName"))
                            item.put("logoImg", array.getJSONObject(i).getString("logoImg"))
                            item.put("price", array.getJSONObject(i).getString("price"))
                            item.put("sellNum", array.getJSONObject(i).getString("sellNum"))
                            list.add(item)
                            i += 1
                        } while (i < len)
                    }
                    // Page 1 replaces the list and later pages append to it.
                    if (pageNum == 1) {
                        mAdapter!!.setData(list)
                    } else {
                        mAdapter!!.addMoreData(list)
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                // The failed page number is undone, so the next load-more asks for the same page
                // again. If page 3 fails, pageNum drops to 2 and the next swipe requests 3 once
                // more.
                if (pageNum > 1) {
                    pageNum--
                }
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }

            override fun onRequestFinish() {
            }

        })

    }

    /**
     * Requests the detail for getId(). Only code 200 reaches setInfo. Any other code changes
     * nothing, and only an error response stops the refresh spinner.
     */
    private fun loadInfo() {
        val mParams = HttpParams()
        mParams.put("id", getId())
        onGetRequestAction(HttpUrls.GOODS_DETAIL_URL, mParams, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    // The data field arrives as a string and is parsed again into a JSONObject.
                    setInfo(JSONObject(resObj.getString("data")))
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * True when at least one spec has stocksNum above 0. setInfo recomputes it on every load.
     */
    var isStock = false

    /**
     * With isEnable 1 it fills the title, labels, HTML body, banner, specs, source link,
     * parameters, buyers, shares and comments, then turns load-more off. Any other value shows the
     * no-goods panel and starts the fallback list with load-more on. A missing key makes
     * getString, getInt or getJSONArray throw a JSONException.
     */
    fun setInfo(data: JSONObject) {
        isEnable = data.getInt("isEnable")
        if (isEnable == 1) {

            goodsName = data.getString("goodsName")
            val help_img = data.getString("goodsImgs")
            // IP_IMG joined to a hash route that ends with the goods id. For id 42 the link ends
            // in "jumpType=7&id=42".
            help_url = HttpUrls.IP_IMG + "#/pages/share/share?jumpType=7" + "&id=" + getId()
            price = data.getString("price")
            sellNum = data.getString("sellNum")

            findViewById<TextView>(R.id.tv_title).text = goodsName
            findViewById<TextView>(R.id.tv_price).text = price
            findViewById<TextView>(R.id.tv_saleNum).text = "已结缘" + sellNum + "件"
            findViewById<TextView>(R.id.tv_goods_name).text = goodsName
            // The old labels are removed first, so a refresh does not add a second copy of every
            // tag.
            findViewById<FlexboxLayout>(R.id.hotSearch).removeAllViews()
            val tagList = data.getJSONArray("tagList")
            var i = 0
            val len = tagList.length()
            if (len > 0) {
                do {
                    // Inflated with a null parent, so the label's root layout params are dropped
                    // and the FlexboxLayout applies its own defaults when the view is added.
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_lable, null)
                    view.findViewById<TextView>(R.id.tv_label).text = tagList.getString(i)
                    findViewById<FlexboxLayout>(R.id.hotSearch).addView(view)
                    i += 1
                } while (i < len)
            }
            val detail = data.getString("content")

            // The server HTML is wrapped by getHtmlDataSetFontSizeImg and loaded with a null base
            // URL.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, getHtmlDataSetFontSizeImg(detail), "text/html", "UTF-8", null)
            // The bridge is exposed to page scripts as window.imagelistner. Its list holds the img
            // src values taken from the same wrapped HTML, and openImage matches a tapped image
            // against that list.
            findViewById<WebView>(R.id.webView).addJavascriptInterface(JavaScriptInterface(mContext, getImgStr(getHtmlDataSetFontSizeImg(detail))), "imagelistner");
            // This client replaces the one set in initWebView and keeps its re-measure step in
            // onPageFinished.
            findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                    // Any SSL error cancels the load.
                    handler.cancel()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The injected script gives every img a click handler that passes this.src to
                    // the bridge. Every video seeks to 0.1 s; on the seeked event the frame is
                    // drawn onto a canvas, the PNG data URL becomes the poster, and playback is
                    // paused.
                    val sb = StringBuilder()
                    sb.append("(function() { ")
                            .append("var images = document.getElementsByTagName('img');")
                            .append("for(var i = 0; i < images.length; i++) {")
                            .append("   images[i].onclick = function() {")
                            .append("        window.imagelistner.openImage(this.src);")
                            .append("     }")
                            .append("}")
                            .append("var videos = document.getElementsByTagName('video');")
                            .append("for (var i = 0; i < videos.length; i++) {")
                            .append("    var video = videos[i];")
                            .append("    (function(video) {")
                            .append("        video.currentTime = 0.1;")
                            .append("        video.addEventListener('seeked', function() {")
                            .append("            var canvas = document.createElement('canvas');")
                            .append("            canvas.width = video.videoWidth;")
                            .append("            canvas.height = video.videoHeight;")
                            .append("            canvas.getContext('2d').drawImage(video, 0, 0, canvas.width, canvas.height);")
                            .append("            var dataURL = canvas.toDataURL('image/png');")
                            .append("            video.poster = dataURL;")
                            .append("            video.pause();")
                            .append("        });")
                            .append("    })(video);")
                            .append("}")
                            .append("})()")

                    findViewById<WebView>(R.id.webView).loadUrl("javascript:" + sb.toString());
                    // An UNSPECIFIED measure in both directions lets the WebView report its full
                    // content size once the page has finished.
                    val w: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    val h: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    findViewById<WebView>(R.id.webView).measure(w, h)
                }

                // Every link is loaded inside this WebView, and true stops the system from
                // handling it. A null url throws at the !!.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    view.loadUrl(url!!)
                    return true
                }
            }
            // Cleared first, so a reload replaces the images instead of adding to them.
            mBannerList!!.clear()
            // goodsImgs is a comma-separated list, so "a.jpg,b.jpg" gives two banner entries. A
            // string without commas becomes a single entry. Only imgurl is filled, and the link
            // fields are left empty.
            if (help_img.contains(",")) {
                val arr = help_img.split(",")
                for (i in 0..(arr.size - 1)) {
                    val resp = ImgResp()
                    resp.imgurl = arr.get(i)
                    imgUrl = arr.get(i)
                    resp.img_id = ""
                    resp.type = ""
                    resp.linkUrl = ""
                    resp.linkWay = ""
                    resp.name = ""
                    mBannerList!!.add(resp)
                }
            } else {
                val resp = ImgResp()
                resp.imgurl = help_img
                resp.img_id = ""
                resp.type = ""
                resp.linkUrl = ""
                resp.linkWay = ""
                resp.name = ""
                imgUrl = help_img
                mBannerList!!.add(resp)
            }

            if (mBannerList!!.size > 0) {
                findViewById<XBanner>(R.id.xbanner).visibility = View.VISIBLE
            } else {
                findViewById<XBanner>(R.id.xbanner).visibility = View.GONE
            }
            findViewById<XBanner>(R.id.xbanner).setBannerData(mBannerList!!)

            // Overwrites the banner image set in the loop above. From here on, the dialogs and
            // shares use logoImg.
            imgUrl = data.getString("logoImg")
            val itemList = data.getJSONArray("itemList")
            // A new list object. A buy dialog already built in initBuy receives it when it is
            // next opened.
            listSpec = ArrayList()
            isStock = false
            //默认选中：指定的型号，否则第一个有库存的型号
            var selected = -1
            var status = 0
            i = 0
            val lenSpec = itemList.length()
            if (lenSpec > 0) {
                do {
                    val item = JSONObject()
                    item.put("id", itemList.getJSONObject(i).getInt("id"))
                    item.put("isFavorites", itemList.getJSONObject(i).getInt("isFavorites"))
                    item.put("itemImg", itemList.getJSONObject(i).getString("itemImg"))
                    item.put("name", itemList.getJSONObject(i).getString("name"))
                    item.put("price", itemList.getJSONObject(i).getString("price"))
                    item.put("stocksNum", itemList.getJSONObject(i).getString("stocksNum"))
                    // isFavorites becomes true when any spec is marked, and it decides the collect
                    // icon below.
                    if (itemList.getJSONObject(i).getInt("isFavorites") == 1) {
                        isFavorites = true
                    }
                    if (itemList.getJSONObject(i).getInt("stocksNum") > 0) {
                        isStock = true
                    }
                    if (getItemId() != 0) {
                        if (getItemId() == itemList.getJSONObject(i).getInt("id") && itemList.getJSONObject(i).getInt("stocksNum") > 0) {
                            selected = i
                            status = 1
                        }
                    } else {
                        if (status == 0 && itemList.getJSONObject(i).getInt("stocksNum") > 0) {
                            selected = i
                            status = 1
                        }
                    }
                    if (selected == i) {
                        item.put("status", 1)
                    } else {
                        item.put("status", 0)
                    }
                    listSpec.add(item)
                    i += 1
                } while (i < lenSpec)
            }

            if (isFavorites) {
                findViewById<ImageView>(R.id.tv_collection).setImageResource(R.drawable.take_yes)
            } else {
                findViewById<ImageView>(R.id.tv_collection).setImageResource(R.drawable.goods_collection)
            }
            findViewById<TextView>(R.id.tv_spec).text = "共" + listSpec.size + "种型号可选择"

            //来源信息
            val sourceDescribe = data.getString("goodsIntroAd")
            // org.json returns the text "null" for a JSON null, which hides the icon. Any other
            // value is a JSON string that is parsed again, and each of its five keys must be
            // present or getString throws.
            if (sourceDescribe == "null") {
                findViewById<ImageView>(R.id.iv_suyuan).visibility = View.GONE
            } else {
                var objs = JSONObject(sourceDescribe)
                objs.getString("adImgs")
                linkWay = objs.getString("linkWay")
                linkUrl = objs.getString("linkUrl")
                linkType = objs.getString("linkType")
                linkId = objs.getString("linkId")
                findViewById<ImageView>(R.id.iv_suyuan).visibility = View.VISIBLE
            }
            //参数
            val list = ArrayList<JSONObject>()
            // Each entry of paramList is mapped to title (from name) and content (from desc).
            // listPara is rebuilt on every load.
            val goodsParam = data.getJSONArray("paramList")
            listPara = ArrayList<JSONObject>()

            i = 0
            val lenPara = goodsParam.length()
            if (lenPara > 0) {
                do {
                    val item = JSONObject()
                    item.put("title", goodsParam.getJSONObject(i).getString("name"))
                    item.put("content", goodsParam.getJSONObject(i).getString("desc"))
                    listPara.add(item)
                    i++
                } while (i < lenPara)
            }

            // The four-column grid gets at most four entries. With 6 parameters the grid shows the
            // first 4 and the dialog shows all 6.
            if (listPara.size > 4) {
                list.add(listPara.get(0))
                list.add(listPara.get(1))
                list.add(listPara.get(2))
                list.add(listPara.get(3))
            } else {
                list.addAll(listPara)
            }
            mAdapterPara!!.setData(list)

            //购买
            val list1 = data.getJSONArray("buyList")
            val buyNum = data.getInt("buyNum")

            if (list1.length() == 0) {
                findViewById<LinearLayout>(R.id.ll_near_buy).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_near_buy).visibility = View.GONE
            }
            // Each buyer record keeps nickName, avatar, goodsItemName and unitPrice. userId is
            // stored as uid, and payDt is passed through getTime.
            val buydata = ArrayList<JSONObject>()
            i = 0
            val lenBuy = list1.length()
            if (lenBuy > 0) {
                do {
                    val item = JSONObject()
                    item.put("nickName", list1.getJSONObject(i).getString("nickName"))
                    item.put("uid", list1.getJSONObject(i).getInt("userId"))
                    item.put("avatar", list1.getJSONObject(i).getString("avatar"))
                    item.put("goodsItemName", list1.getJSONObject(i).getString("goodsItemName"))
                    item.put("unitPrice", list1.getJSONObject(i).getString("unitPrice"))
                    item.put("payDt", getTime(list1.getJSONObject(i).getString("payDt")))
                    buydata.add(item)
                    i += 1
                } while (i < lenBuy)
            }
            mAdapterBuy!!.setData(buydata)
            // The header shows buyNum from the response, not the length of buyList.
            findViewById<TextView>(R.id.tv_near_buy).text = "最近购买（" + buyNum + "人付款）"
            //晒单分享
            val sunbathing = data.getJSONArray("dynamicList")
            // The header count comes from dynamicNum, while the section is hidden only when
            // dynamicList is empty.
            shareNum = data.getString("dynamicNum")
            if (sunbathing.length() == 0) {
                findViewById<LinearLayout>(R.id.ll_sunbathing).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_sunbathing).visibility = View.VISIBLE
                val itemLists = ArrayList<JSONObject>()
                i = 0
                val lenSun = sunbathing.length()
                if (lenSun > 0) {
                    do {
                        val item = JSONObject()
                        item.put("id", sunbathing.getJSONObject(i).getInt("id"))
                        item.put("uid", sunbathing.getJSONObject(i).getInt("userId"))
                        item.put("name", sunbathing.getJSONObject(i).getString("nickName"))
                        item.put("head_icon", sunbathing.getJSONObject(i).getString("avatar"))
                        item.put("zan_num", sunbathing.getJSONObject(i).getString("likesNum"))
                        item.put("zan_status", sunbathing.getJSONObject(i).getInt("isLikes"))
                        item.put("video", sunbathing.getJSONObject(i).getString("dynamicVod"))
                        item.put("content", sunbathing.getJSONObject(i).getString("dynamicDes"))
                        item.put("title", sunbathing.getJSONObject(i).getString("title"))
                        // Only the first of the comma-separated images is kept as imgStr.
                        // "x.jpg,y.jpg" gives "x.jpg", and a value without commas is kept whole.
                        val dynamicImgs = sunbathing.getJSONObject(i).getString("dynamicImgs")
                        if (dynamicImgs.contains(",")) {
                            val imgs = dynamicImgs.split(",")
                            item.put("imgStr", imgs[0])
                        } else {
                            item.put("imgStr", dynamicImgs)
                        }
                        itemLists.add(item)
                        i++
                    } while (i < lenSun)
                }
                mAdapterSai!!.setData(itemLists)
            }
            findViewById<TextView>(R.id.tv_near_sunbathing).text = "晒单分享（" + shareNum + "）"

            //评论列表
            val comment = data.getJSONArray("evaluateList")
            // As with the shares, the header count is evaluateNum and the section's visibility
            // depends on evaluateList.
            commentNum = data.getString("evaluateNum")
            if (comment.length() == 0) {
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.VISIBLE
                val itemComment = ArrayList<JSONObject>()
                i = 0
                val lenComment = comment.length()
                if (lenComment > 0) {
                    do {
                        val item = JSONObject()
                        item.put("userId", comment.getJSONObject(i).getInt("userId"))
                        item.put("nickName", comment.getJSONObject(i).getString("nickName"))
                        item.put("avatar", comment.getJSONObject(i).getString("avatar"))
                        item.put("content", comment.getJSONObject(i).getString("content"))
                        item.put("grade", comment.getJSONObject(i).getInt("grade"))
                        item.put("physicalImgs", comment.getJSONObject(i).getString("physicalImgs"))
                        itemComment.add(item)
                        i++
                    } while (i < lenComment)
                }

                mAdapterComment!!.setData(itemComment)
            }
            findViewById<TextView>(R.id.tv_comment).text = "评价（" + commentNum + "）"

            // The detail panels and action icons are shown and the no-goods panel is hidden.
            // Load-more is turned off because the fallback list is not in use.
            findViewById<LinearLayout>(R.id.ll_goods_detail).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_sandian).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_goods).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        } else {
            // The goods cannot be shown, so the actions and detail are hidden and the fallback
            // list loads at the current pageNum, which is 1 on first entry and after a
            // pull-to-refresh.
            findViewById<ImageView>(R.id.iv_sandian).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_goods_detail).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_goods).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).text = "商品过期不存在"
            loadGoodsInfo()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        }
    }

    /**
     * The state of the collect icon. It is true when any spec has isFavorites 1, and both setInfo
     * and sendCollection set it.
     */
    var isFavorites = false

    /**
     * Status 1 toggles the favorite of the spec at that position, after a login check. Any other
     * status closes nothing and opens the buy dialog with type 1. The four-argument overload does
     * nothing.
     */
    inner class CollectionOnClick : GoodsCollectionDialog.OnClick {
        override fun click(view: View, id: Int, num: Int, chooseStock: Int) {}
        override fun click(position: Int, status: Int) {
            if (status == 1) {
                if (token == "") {
                    onIntent(LoginActivity::class.java)
                    return
                }
                sendCollection(position)
            } else {
                initBuy(1)
            }

        }

    }

    /**
     * Posts the spec id and favoriteFromType as JSON. On code 200 it flips that spec's local
     * isFavorites, pushes listSpec back into the favorites dialog and recomputes the icon. Errors
     * leave every state as it was.
     */
    internal fun sendCollection(position: Int) {
        val params = HashMap<String, Any>()

        params["favoriteFromId"] = listSpec.get(position).getInt("id")
        params["favoriteFromType"] = favoriteFromType

        onPostRequest2JsonAction(HttpUrls.SET_COLLECTION_URL, params, object : IRequestCallback {

            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    if (listSpec.get(position).getInt("isFavorites") == 0) {
                        listSpec.get(position).put("isFavorites", 1)
                    } else {
                        listSpec.get(position).put("isFavorites", 0)
                    }
                    // tipsCollection has been set by this point, because this request is only sent
                    // from the dialog that the ll_take click stores there.
                    tipsCollection!!.setList(listSpec, 1, price, imgUrl)

                    isFavorites = false

                    // The first spec found with isFavorites 1 sets the flag and stops the scan. An
                    // empty list skips the loop and leaves it false. Flipping index 1 of [0,1]
                    // gives [0,0], and the icon returns to goods_collection.
                    var i = 0
                    val len = listSpec.size - 1
                    if (len >= 0) {
                        do {
                            if (listSpec.get(i).getInt("isFavorites") == 1) {
                                isFavorites = true
                                break;
                            }
                            i += 1
                        } while (i <= len)
                    }

                    if (isFavorites) {
                        findViewById<ImageView>(R.id.tv_collection).setImageResource(R.drawable.take_yes)
                    } else {
                        findViewById<ImageView>(R.id.tv_collection).setImageResource(R.drawable.goods_collection)
                    }

                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {
            }

        })
    }

    var tipsCollection: GoodsCollectionDialog? = null


    /**
     * All four are created in initAdapter and filled by setInfo through !!.
     */
    var mAdapterPara: ParameterAdapter? = null
    var mAdapterBuy: BuyGoodsAdapter? = null
    var mAdapterSai: SaidanAdapter? = null
    var mAdapterComment: CommentGoodsAdapter1? = null

    fun initAdapter() {
        // Four columns, which matches the four-entry cap applied in setInfo.
        findViewById<RecyclerView>(R.id.recyclerParameter).layoutManager = GridLayoutManager(this, 4)
        mAdapterPara = ParameterAdapter(findViewById(R.id.recyclerParameter))
        findViewById<RecyclerView>(R.id.recyclerParameter).adapter = mAdapterPara
        // Tapping an ll_clcik cell opens the same full parameter dialog as the rl_para row.
        mAdapterPara!!.setOnItemChildClickListener { adapter, view, position ->
            when (view!!.id) {
                R.id.ll_clcik -> {
                    val tipsDialog = GoodsParaDialog(getContexts(), object : GoodsParaDialog.OnClick {
                        override fun click(view: View) {
                        }
                    })
                    tipsDialog.show()
                    tipsDialog.setList(listPara)
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerBuy).layoutManager = LinearLayoutManager(this)
        mAdapterBuy = BuyGoodsAdapter(findViewById(R.id.recyclerBuy))
        findViewById<RecyclerView>(R.id.recyclerBuy).adapter = mAdapterBuy

        findViewById<RecyclerView>(R.id.recyclerSunbathing).layoutManager = GridLayoutManager(this, 3)
        mAdapterSai = SaidanAdapter(findViewById(R.id.recyclerSunbathing))
        findViewById<RecyclerView>(R.id.recyclerSunbathing).adapter = mAdapterSai
        // An empty video field opens the image detail, and any other value opens the video detail
        // tied to this goods id with dynamicFromType 2. Both use request code 8888.
        mAdapterSai!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapterSai!!.data.get(position) as JSONObject
            when (view.id) {
                R.id.ll_clcik -> {
                    if (item.getString("video") == "") {
                        val mBundle = Bundle()
                        mBundle.putInt("id", item.getInt("id"))
                        mBundle.putInt("commentId", 0)
                        onIntentForResult(FindDetailImageAct::class.java, mBundle, 8888)
                    } else {
                        val mBundle = Bundle()
                        mBundle.putInt("id", item.getInt("id"))
                        mBundle.putInt("commentId", 0)
                        mBundle.putInt("type", -1)
                        mBundle.putInt("topicId", 0)
                        mBundle.putInt("userId", 0)
                        mBundle.putInt("dynamicFromType", 2)
                        mBundle.putInt("dynamicFromId", getId())
                        mBundle.putString("keyword", "")
                        onIntentForResult(FindDetailVideoAct::class.java, mBundle, 8888)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerComment).layoutManager = LinearLayoutManager(this)
        mAdapterComment = CommentGoodsAdapter1(findViewById(R.id.recyclerComment))
        findViewById<RecyclerView>(R.id.recyclerComment).adapter = mAdapterComment

        // The fallback list uses two staggered columns.
        findViewById<RecyclerView>(R.id.recyclerGoods).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mAdapter = GoodsListAdapter(findViewById(R.id.recyclerGoods))
        findViewById<RecyclerView>(R.id.recyclerGoods).adapter = mAdapter

        // Opens another GoodsDetailAct for the tapped goods on top of this one.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_goods -> {
                    val mBundle = Bundle()
                    mBundle.putInt("id", (mAdapter!!.data.get(position) as JSONObject).getInt("id"))
                    onIntent(GoodsDetailAct::class.java, mBundle)
                }
            }
        }

    }

    /**
     * Created by initBuy's sibling initBanner and refilled by setInfo. The banner click reads it
     * to build the preview list.
     */
    var mBannerList: ArrayList<ImgResp>? = null
    fun initBanner() {

        // The banner height is set to Apps.pingmuWidth before any image loads.
        val layoutParams = findViewById<XBanner>(R.id.xbanner).layoutParams
        layoutParams.height = Apps.pingmuWidth
        findViewById<XBanner>(R.id.xbanner).layoutParams = layoutParams
        mBannerList = ArrayList()
        findViewById<XBanner>(R.id.xbanner).setPageTransformer(Transformer.Default);
        // A page change takes 1000 ms and autoplay advances every 4000 ms.
        findViewById<XBanner>(R.id.xbanner).setPageChangeDuration(1000)
        findViewById<XBanner>(R.id.xbanner).setAutoPalyTime(4000)
        findViewById<XBanner>(R.id.xbanner).setSlideScrollMode(1)
        findViewById<XBanner>(R.id.xbanner).setAllowUserScrollable(true);
        findViewById<XBanner>(R.id.xbanner).setAutoPlayAble(true)
        findViewById<XBanner>(R.id.xbanner).setPointsIsVisible(true)
        findViewById<XBanner>(R.id.xbanner).setPointPosition(2)
        // Each model is an ImgResp. Its imgurl is passed to ImageUtil as stored and drawn
        // center-cropped.
        findViewById<XBanner>(R.id.xbanner).loadImage { banner, model, view, position ->
            val resp = model as ImgResp
            (view as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
            ImageUtil.getInstance().loadImage(this@GoodsDetailAct, view, resp.imgurl)
        }
        // Every banner image becomes Apps.imgIP plus its imgurl. One image opens a single preview,
        // and several open a gallery at the tapped index, so tapping the second of three starts at
        // 1. An empty list starts the builder with neither call.
        findViewById<XBanner>(com.velvaro.yunshanwu.R.id.xbanner).setOnItemClickListener { banner, model, view, position ->
            val list = ArrayList<String>()
            var i = 0
            val len = mBannerList!!.size - 1
            if (len >= 0) {
                do {
                    list.add(Apps.imgIP + mBannerList!!.get(i).imgurl)
                    i++
                } while (i <= len)
            }
            // 图片预览
            val previewDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                    .saveImgDir(previewDir)
            if (list.size == 1) {
                builder.previewPhoto(list.get(0))
            } else if (list.size > 1) {
                builder.previewPhotos(list).currentPosition(position)
            }
            startActivity(builder.build())
        }
    }

    /**
     * Wraps the body in a page with a device-width viewport and no zoom, zero margins, images
     * capped at full width and videos at full width, inside a 16px text div with 28px line height.
     */
    fun getHtmlDataSetFontSizeImg(bodyHTML: String): String {
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>*{margin:0;padding:0;}img{max-width: 100%; height:auto!important;}</style><style>video{width: 100%; height:auto!important;}</style></head><body><div style=\"width:100%;font-size:16px;color:#333333;line-height:28px;font-family:PingFang SC; overflow:hidden\">"
        return head + bodyHTML + "</div></body></html>"
    }

    /**
     * JavaScript is required for the image and video script injected in setInfo and for the
     * bridge. textZoom 100 keeps the system font scale from resizing the text. The client set here
     * is replaced by the one in setInfo.
     */
    private fun initWebView() {
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.setSupportZoom(false)
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.builtInZoomControls = false
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).settings.textZoom = 100
        findViewById<WebView>(com.velvaro.yunshanwu.R.id.webView).webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                val w: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val h: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                findViewById<WebView>(R.id.webView).measure(w, h);
            }

        }
    }

    fun getImgStr(htmlStr: String?): ArrayList<String> {
        val pics = ArrayList<String>()
        var img: String
        var src: String
        var text = htmlStr
        val p_image: Pattern
        val m_image: Matcher
        val regEx_img = "<img[^>]*src\\s*=\\s*(.*?)[^>]*?>"//定义所有图片的正则表达

        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE)
        m_image = p_image.matcher(text!!)
        while (m_image.find()) {

            img = m_image.group()

            val m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img) // 匹配src
            while (m.find()) {
                src = m.group(1)!!
                pics.add(src)
            }

        }
        return pics
    }


    /**
     * Only "share to friends" checks login here; the other entries go straight to their share
     * method. setInfo1 and setToken run after show() on every call.
     */
    fun showShare() {
        val tipsDialog = GoodsShareDialog(getContexts(), object : GoodsShareDialog.OnClick {
            override fun click(view: View?) {
                if (view!!.id == R.id.ll_share_friends) {
                    if (token == "") {
                        onIntent(LoginActivity::class.java)
                        return
                    }
                    val mBundle = Bundle()
                    mBundle.putString("goodsName", goodsName)
                    mBundle.putString("goodsPrice", price)
                    mBundle.putString("goodsIcon", imgUrl)
                    mBundle.putInt("type", 1)
                    mBundle.putInt("id", getId())
                    onIntent(ShareListAct::class.java, mBundle)
                } else if (view.id == R.id.ll_share_wx) {
                    showWeixin()
                } else if (view.id == R.id.ll_share_pyq) {
                    showPyq()
                } else if (view.id == R.id.ll_share_qq) {
                    showQQ()
                } else if (view.id == R.id.ll_share_zone) {
                    showZone()
                } else if (view.id == R.id.ll_share_poster) {
                    showPoster()
                }
            }
        })
        tipsDialog.show()
        tipsDialog.setInfo1(getId(), goodsName, imgUrl, price)
        tipsDialog.setToken(token)
    }

    /**
     * Reassigned by every showPoster call, and read by the download branch to dismiss the dialog.
     */
    lateinit var tipsDialog1: GoodsPosterDialog

    /**
     * All branches render boximg to a bitmap. The two WeChat branches differ only in scene
     * (session or timeline), and the two QQ branches only in cflag. The QQ branches and the
     * download save the image to storage first, and without the storage permissions they show
     * authTips and ask for them.
     */
    fun showPoster() {
        tipsDialog1 = GoodsPosterDialog(this, object : GoodsPosterDialog.OnClick {
            override fun click(view: View, boximg: View) {
                if (view.id == R.id.btn_ok) {
                    if (isWeixinAvilible()) {
                        val bitmap = SimpleUtils.getCacheBitmapFromView(boximg)
                        val imgObj =  WXImageObject(bitmap)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imgObj
                        // The 200×200 thumbnail is made before the full bitmap is recycled,
                        // because createScaledBitmap reads its pixels.
                        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
                        bitmap.recycle()
                        msg.thumbData = bmpToByteArray(thumbBmp)
                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        req.scene = SendMessageToWX.Req.WXSceneSession
                        mIWXApi!!.sendReq(req)
                    } else {
                        showToast("请先安装微信")
                    }
                } else if (view.id == R.id.ll_pyq) {
                    if (isWeixinAvilible()) {

                        val bitmap = SimpleUtils.getCacheBitmapFromView(boximg)
                        val imgObj =  WXImageObject(bitmap)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imgObj
                        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
                        bitmap.recycle()
                        msg.thumbData = bmpToByteArray(thumbBmp)
                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                        mIWXApi!!.sendReq(req)
                    } else {
                        showToast("请先安装微信")
                    }
                } else if (view.id == R.id.ll_friends) {
                    // Set before every QQ share call in this activity.
                    Tencent.setIsPermissionGranted(true)
                    if (isQQAvilible()) {
                        if (isHasPermissions(permissionsGroups)) {

                            // The file name is the epoch seconds followed by "shareImg". The
                            // returned path is stored in Apps.shareUrls and passed as
                            // imageLocalUrl.
                            Apps.shareUrls = SimpleUtils.saveToSdCard(this@GoodsDetailAct, SimpleUtils.getCacheBitmapFromView(boximg), "" + System.currentTimeMillis() / 1000 + "shareImg")

                            val params = Bundle()
                            params.putInt("req_type", 5)// 分享的类型
                            params.putString("imageLocalUrl", Apps.shareUrls) //分享图片的URL或者本地路径
                            params.putString("appName", "云善务")
                            params.putInt("cflag", 2)
                            mTencent!!.shareToQQ(this@GoodsDetailAct, params, BaseUIListener(this@GoodsDetailAct))

                        } else {
                            authTips()
                            hasRequestPermissions(permissionsGroups)
                        }

                    } else {
                        showToast("请先安装QQ")
                    }

                } else if (view.id == R.id.ll_zone) {
                    Tencent.setIsPermissionGranted(true)
                    if (isQQAvilible()) {
                        if (isHasPermissions(permissionsGroups)) {

                            Apps.shareUrls = SimpleUtils.saveToSdCard(this@GoodsDetailAct, SimpleUtils.getCacheBitmapFromView(boximg), "" + System.currentTimeMillis() / 1000 + "shareImg")

                            val params = Bundle()
                            params.putInt("req_type", 5)// 分享的类型
                            params.putString("imageLocalUrl", Apps.shareUrls) //分享图片的URL或者本地路径
                            params.putString("appName", "云善务")
                            params.putInt("cflag", 1)
                            mTencent!!.shareToQQ(this@GoodsDetailAct, params, BaseUIListener(this@GoodsDetailAct))

                        } else {
                            authTips()
                            hasRequestPermissions(permissionsGroups)
                        }

                    } else {
                        showToast("请先安装QQ")
                    }

                } else if (view.id == R.id.ll_down) {
                    //存储卡权限验证
                    if (isHasPermissions(permissionsGroups)) {
                        // Here the file name is the epoch milliseconds followed by the activity
                        // title. The dialog is dismissed only after a save.
                        SimpleUtils.saveBitmapToSdCard(this@GoodsDetailAct, SimpleUtils.getCacheBitmapFromView(boximg), "" + System.currentTimeMillis() + title)
                        tipsDialog1.dismiss()
                    } else {
                        authTips()
                        hasRequestPermissions(permissionsGroups)
                    }
                }
            }
        })
        tipsDialog1.show()
        tipsDialog1.setData(imgUrl, price, sellNum, goodsName, help_url)

    }

    /**
     * Encodes the bitmap as PNG, for which the quality argument of 100 has no effect, and returns
     * the bytes used as the WeChat thumbData.
     */
    fun bmpToByteArray(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * Shows the storage permission explanation. The dialog's click does nothing, and the callers
     * request the permissions right after showing it.
     */
    fun authTips() {
        authtipsDialog = AuthTipsDialog(this, object : AuthTipsDialog.OnClick {
            override fun click(view: View?) {
            }
        })
        authtipsDialog!!.show()
        authtipsDialog!!.setTips("当您使用APP时，会在海报分享以及下载时访问文件存储权限。不授权上述权限，不影响APP其他功能使用。")

    }

    /**
     * Builds a transaction tag from the type and the current milliseconds, so "img" gives "img"
     * followed by the digits. A null type gives the digits alone.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    var mIWXApi: IWXAPI? = null


    /**
     * Shares a link card through Share.share1 with title, fixed text, picture Apps.imgIP + imgUrl
     * and link help_url. showPyq builds the same content and differs only in the last argument, 2
     * instead of 1.
     */
    fun showWeixin() {
            if (isWeixinAvilible()) {
                val shareContent = ShareContent()
                shareContent.title = goodsName
                shareContent.content = "来妙里，积功德，结善缘，请好物！我在妙里等你哟~"
                shareContent.picUrl = Apps.imgIP + imgUrl
                shareContent.url = help_url
                shareContent.type = 1
                Share.share1(this, shareContent, 1)
            } else {
                showToast("请先安装微信")
            }

    }

    fun showPyq() {
            if (isWeixinAvilible()) {
                val shareContent = ShareContent()
                shareContent.title = goodsName
                shareContent.content = "来妙里，积功德，结善缘，请好物！我在妙里等你哟~"
                shareContent.picUrl = Apps.imgIP + imgUrl
                shareContent.url = help_url
                shareContent.type = 1
                Share.share1(this, shareContent, 2)

            } else {
                showToast("请先安装微信")

            }
    }

    var mTencent: Tencent? = null

    /**
     * A type-1 link share with title, summary, target help_url and image Apps.imgIP + imgUrl, and
     * cflag 2. showZone sends the same fields with cflag 1.
     */
    fun showQQ() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("title", goodsName)// 标题
            params.putString("summary", "来妙里，积功德，结善缘，请好物！我在妙里等你哟~")// 摘要
            params.putString("targetUrl", help_url)// 内容地址
            params.putString("imageUrl", Apps.imgIP + imgUrl)// 网络图片地址
            params.putString("appName", "云善务")// 分享的应用名字
            params.putInt("cflag", 2)
            mTencent!!.shareToQQ(this@GoodsDetailAct, params, BaseUIListener(this@GoodsDetailAct))

        } else {
            showToast("请先安装QQ")
        }

    }

    fun showZone() {
        Tencent.setIsPermissionGranted(true)
        if (isQQAvilible()) {

            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("title", goodsName)// 标题
            params.putString("summary", "来妙里，积功德，结善缘，请好物！我在妙里等你哟~")// 摘要
            params.putString("targetUrl", help_url)// 内容地址
            // An empty imgUrl is replaced in the field itself, so later shares and the poster also
            // use Apps.share_img.
            if (imgUrl == "") {
                imgUrl = Apps.share_img
            }
            params.putString("imageUrl", Apps.imgIP + imgUrl)// 网络图片地址
            params.putString("appName", "云善务")// 分享的应用名字
            params.putInt("cflag", 1)//flag发表到空间的flag
            mTencent!!.shareToQQ(this@GoodsDetailAct, params, BaseUIListener(this@GoodsDetailAct))

        } else {
            showToast("请先安装QQ")
        }
    }


    /**
     * Opens a browse record for this goods id and stores the returned id in pageID. If onStop runs
     * before the reply, nothing is closed. The record stays open, the next onResume skips a new
     * start, and the following onStop closes it.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        params.put("pageId", getId())

        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) {
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }

        })
    }

    /**
     * pageID is cleared before the request is sent, so the next onResume opens a new record
     * whether or not this call succeeds.
     */
    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                }

                override fun onRequestError(resObj: JSONObject?) {
                }

                override fun onRequestFinish() {
                }

            })
        }
    }

    /**
     * The object behind window.imagelistner. It holds the context used to start the preview and
     * the src list that getImgStr built from the loaded HTML.
     */
    class JavaScriptInterface(private val mContext: Context, private val list: ArrayList<String>) {

        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @JavascriptInterface
        fun openImage(img: String?) {
            Log.e("eeee", "openImage: " + list)
            // 图片预览
            var currentPosition = 0
            var i = 0
            val len = list.size - 1
            if (len >= 0) {
                do {
                    if (list[i] == img) {
                        currentPosition = i
                    }

                    i++
                } while (i <= len)
            }

            // The save folder is BASE_ALBUM_IMG_PATH plus "/velvaro/", while the banner preview
            // saves to BASE_ALBUM_IMG_PATH itself.
            val previewDir = File(BaseSDPath.BASE_ALBUM_IMG_PATH + "/velvaro/")
            val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(mContext)
                    .saveImgDir(previewDir)
            if (list.size == 1) {
                builder.previewPhoto(list[0])
            } else if (list.size > 1) {
                builder.previewPhotos(list).currentPosition(currentPosition)
            }
            // Methods marked @JavascriptInterface run on the WebView's JavaScript bridge thread,
            // not the main thread, so this start happens from that thread.
            mContext.startActivity(builder.build())
        }

    }
}
