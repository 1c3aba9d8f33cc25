/*
 * Shows the home tab of a temple detail screen hosted by TempleDetailAct, reading the temple id
 * and type flag from it and changing its tab index and online ids. initView sets up the toolbar,
 * refresh layout, three lists and banner, then loadInfoAction fetches the temple detail and
 * setInfo fills every section from the reply. Share text, notice text, booking type and ritual
 * summary are kept in fields so the click handlers in initListener use the last loaded values. A
 * TimingThread ticks once per second into onLoading, which counts down and then reloads the
 * donation notices that setNoticeList shows in a flipper.
 */
package com.velvaro.yunshanwu.ui.temple.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.model.HttpParams
import com.valtavia.library.utils.thread.TimingThread
import com.stx.xhb.androidx.transformers.Transformer
import com.tencent.tauth.Tencent
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.bean.ImgResp
import com.velvaro.yunshanwu.bean.Share
import com.velvaro.yunshanwu.bean.ShareContent
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.pro.SaveBGAPhotoPreviewActivity
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.ui.ThreeWebAct
import com.velvaro.yunshanwu.ui.temple.adapter.TempleDynamicAdapter
import com.velvaro.yunshanwu.ui.temple.adapter.TempleOnlineAdapter
import com.velvaro.yunshanwu.ui.temple.adapter.TempleRecommendAdapter
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.FahuiListAct
import com.velvaro.yunshanwu.ui.temple.ui.MarkRitualAct
import com.velvaro.yunshanwu.ui.temple.ui.OnlineMarkRitualAct
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleBriefAct
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.VolunteerAct
import com.velvaro.yunshanwu.utils.BaseUIListener
import com.velvaro.yunshanwu.utils.ImageUtil
import com.velvaro.yunshanwu.utils.dialog.ShareDialog
import com.velvaro.yunshanwu.utils.dialog.TempleTipsDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_temple_home.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements ITimingThreadListener so the TimingThread created in setNoticeList can call onLoading
 * on every tick.
 */
class TempleHomeFragment : ProFragment(), TimingThread.ITimingThreadListener {

    override fun getLayoutId(): Int {
       return R.layout.fragment_temple_home
    }

    /**
     * The adapters are created in initRecyclerView and filled by setInfo, which dereferences them
     * with !!, so they must exist before any detail reply arrives.
     */
    var mAdapter: TempleOnlineAdapter? = null
    var mAdapter1: TempleRecommendAdapter? = null
    var mAdapter2: TempleDynamicAdapter? = null

    /**
     * 0 means not followed; setInfo loads it from the reply and loadFollowAction flips it between
     * 0 and 1 after a code 200.
     */
    var isInterest = 0
    /**
     * Copied from TempleDetailAct.type in initView; any nonzero value makes loadInfoAction add
     * "?bt=1" to the detail URL, and a pull-to-refresh sets it back to 0.
     */
    var isMai=0
    /**
     * Counts successful detail loads, so only the first one sends TempleDetailAct to tab 0.
     */
    var num=0
    /**
     * Booking mode from the reply; the image_yyfs handler maps 0 to a toast and 1 and 2 to the two
     * booking screens.
     */
    var ritmakeType=0
    /**
     * help_url, imageUrl, content and title are built by setInfo and read by the share dialog;
     * title is also passed to VolunteerAct.
     */
    var help_url=""
    var imageUrl=""
    var content=""
    var title=""
    /**
     * Text for both tips dialogs; setInfo replaces an empty or "null" value with a default notice.
     */
    var noticesContent=""
    private var timingThread: TimingThread? = null
    /**
     * Seconds left before onLoading reloads the notices; setNoticeList sets it to 180 and each
     * one-second tick lowers it by one.
     */
    var mPayEndTime: Long = 0 //剩余时间
    /**
     * Follower count shown in tv_follow_num; loadFollowAction adjusts it locally by one instead of
     * reloading the detail.
     */
    var interestNum=0
    /**
     * initBanner replaces this list with a fresh one, setInfo clears and refills it, and the
     * banner click handler reads it to build preview URLs.
     */
    private var mBannerList = ArrayList<ImgResp>()
    /**
     * Raw "ritualSummary" text from the reply, passed on to FahuiListAct; the text "null" marks a
     * missing summary.
     */
    var ritualSummary=""
    var templeName=""

    override fun initData() {
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * Order matters: views and adapters are set up before loadInfoAction, because its reply goes
     * through setInfo, which uses them directly. isMai is read first so the first request picks
     * the right URL.
     */
    override fun initView() {
        isMai=(activity as TempleDetailAct).type
        initCollapsingToolbarLayout()
        initRefreshLayout()
        initRecyclerView()
        initBanner()
        loadInfoAction()
    }

    /**
     * Stops the ticking so onLoading is no longer driven after the view is gone; the TimingThread
     * object is kept, and setNoticeList restarts it when it next runs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timingThread?.stopThread()
    }

    /**
     * Every handler reads the current fields, so a tap before the first reply sees the initial
     * empty strings and zeros.
     */
    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            loadInfoAction()
        }
        img_back.setOnClickListener {
            activity!!.finish()
        }
        tv_follow.setOnClickListener {
            // An empty token means no login; follow, share, volunteer and booking all open
            // LoginActivity in that case.
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                // The button is disabled until the request finishes, which blocks repeat taps
                // while the request is pending.
                tv_follow.isEnabled=false
                loadFollowAction()
            }
        }
        tv_address.setOnClickListener {
            val bundle=Bundle()
            bundle.putInt("id",(activity as TempleDetailAct).id)
            onIntent(TempleBriefAct::class.java,bundle)
        }
        // Unlike a tap on a recycler_hall item, which sets online_id to that item's id, this
        // clears both ids before switching the host to tab 1.
        tv_load_more.setOnClickListener {
            (activity as TempleDetailAct).online_id=0
            (activity as TempleDetailAct).online_id1=0
            (activity as TempleDetailAct).setCurrentItemIndex(1)
        }
        img_share.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                // The Tencent instance is built on every tap, before the dialog opens, and only
                // the two QQ options use it.
                val qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", activity, "com.velvaro.yunshanwu.fileprovider")
                val dialog = ShareDialog(activity!!, object : ShareDialog.OnClick {
                    override fun click(view: View) {
                        // The dialog calls back with the tapped view and each option is matched by
                        // its id; the ll_wechat and ll_pyq options build the same ShareContent and
                        // differ only in the last argument to Share.share1 (1 or 2).
                        if (view.id == R.id.ll_wechat) {
                            if (isWeixinAvilible) {
                                var content= ShareContent()
                                content.title=title
                                content.content=this@TempleHomeFragment.content
                                content.picUrl=imageUrl
                                content.url=help_url
                                content.type=1
                                Share.share1(activity!!, content, 1)
                            } else showToast("请先安装微信")
                        }
                        if (view.id == R.id.ll_pyq) {
                            if (isWeixinAvilible) {
                                var content= ShareContent()
                                content.title=title
                                content.content=this@TempleHomeFragment.content
                                content.picUrl=imageUrl
                                content.url=help_url
                                content.type=1
                                Share.share1(activity!!, content, 2)
                            } else showToast("请先安装微信")
                        }
                        if (view.id == R.id.ll_friends) {
                            Tencent.setIsPermissionGranted(true)
                            if (isQQAvilible) {
                                val params = Bundle()
                                params.putInt("req_type", 1)  //形式
                                params.putString("title", title)  //标题
                                params.putString("summary", content)   //摘要
                                params.putString("targetUrl", help_url)  //内容地址
                                params.putString("imageUrl", imageUrl)  //网络图片地址
                                params.putString("appName", "云善务")  //应用名称
                                params.putInt("cflag", 2)
                                qqApi.shareToQQ(activity, params, BaseUIListener(activity))
                            } else showToast("请先安装QQ")
                        }
                        if (view.id == R.id.ll_zone) {
                            Tencent.setIsPermissionGranted(true)
                            if (isQQAvilible) {
                                val params = Bundle()
                                params.putInt("req_type", 1)  //形式
                                params.putString("title", title)  //标题
                                params.putString("summary", content)   //摘要
                                params.putString("targetUrl", help_url)  //内容地址
                                // Only this option falls back to Apps.share_img when no logo URL
                                // is loaded, and it writes the fallback into imageUrl, so later
                                // shares from this fragment use it too.
                                if (imageUrl == "") {
                                    imageUrl= Apps.share_img
                                }
                                params.putString("imageUrl", imageUrl)  //网络图片地址
                                params.putString("appName", "云善务")  //应用名称
                                params.putInt("cflag", 1)
                                qqApi.shareToQQ(activity, params, BaseUIListener(activity))
                            } else showToast("请先安装QQ")
                        }
                    }

                })
                dialog.show()
                dialog.isTemple()
            }
        }
        // tv_tips_see and tv_notice open the same dialog with noticesContent; its click callback
        // does nothing.
        tv_tips_see.setOnClickListener {
            val dialog = TempleTipsDialog(context!!, object : TempleTipsDialog.OnClick {
                override fun click(view: View?) {
                }
            })
            dialog.show()
            dialog.setTips(noticesContent)
        }
        tv_notice.setOnClickListener {
            val dialog = TempleTipsDialog(context!!, object : TempleTipsDialog.OnClick {
                override fun click(view: View?) {
                }
            })
            dialog.show()
            dialog.setTips(noticesContent)
        }
        image_ygsq.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                val bundle=Bundle()
                bundle.putInt("id",(activity as TempleDetailAct).id)
                bundle.putString("name",title)
                onIntent(VolunteerAct::class.java,bundle)
            }
        }
        image_yyfs.setOnClickListener {
            if (token == "") {
                onIntent(LoginActivity::class.java)
            } else {
                // Values other than 0, 1 and 2 match no branch, so the tap does nothing.
                when(ritmakeType){//（1=线下预约，2=线上直播
                    0->{
                        showToast("该寺院暂未开启预约")
                    }
                    1->{
                        val bundle=Bundle()
                        bundle.putInt("id",(activity as TempleDetailAct).id)
                        onIntent(MarkRitualAct::class.java,bundle)
                    }
                    2->{
                        val bundle=Bundle()
                        bundle.putInt("id",(activity as TempleDetailAct).id)
                        onIntent(OnlineMarkRitualAct::class.java,bundle)
                    }
                }
            }
        }
        // Passes the raw ritualSummary text; setInfo shows this row only when that text is not
        // "null".
        rl_fahui.setOnClickListener {
            val bundle=Bundle()
            bundle.putString("data",ritualSummary)
            onIntent(FahuiListAct::class.java,bundle)
        }
        // Closes HostActivity through ProAct, then starts it again with position 0.
        image_main.setOnClickListener {
            (activity as ProAct).closeActivity(HostActivity::class.java)
            val bundle=Bundle()
            bundle.putInt("position",0)
            onIntent(HostActivity::class.java,bundle)
        }
        tv_dynamic_more.setOnClickListener {
            (activity as TempleDetailAct).setCurrentItemIndex(2)
        }
    }

    /**
     * Only pull-to-refresh is enabled; it clears isMai, so every refresh after the first load
     * requests the plain detail URL.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            isMai=0
            loadInfoAction()
        }
    }

    /**
     * Sets up a horizontal list of ritual types, a vertical list of recommended rituals and a
     * two-column grid of news; each reacts only to taps on its root view id (linear_all or
     * relative_all).
     */
    fun initRecyclerView() {
        recycler_hall.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)
        mAdapter = TempleOnlineAdapter(recycler_hall)
        recycler_hall.adapter = mAdapter
        recycler_hall.itemAnimator = DefaultItemAnimator()
        // Sends the host to tab 1 with the tapped type's id and asks it to refresh. setInfo stored
        // the id as a string, and JSONObject.getInt converts a numeric string, e.g. "12" to 12.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val data = mAdapter!!.data[position] as JSONObject
            if (view.id == R.id.linear_all) {
                (activity as TempleDetailAct).online_id=data.getInt("id")
                (activity as TempleDetailAct).setCurrentItemIndex(1)
                (activity as TempleDetailAct).refreshOnline()
            }
        }
        recycler_recommend.layoutManager = LinearLayoutManager(context)
        mAdapter1 = TempleRecommendAdapter(recycler_recommend)
        recycler_recommend.adapter = mAdapter1
        recycler_recommend.itemAnimator = DefaultItemAnimator()
        // Reads the id the same way as the type list, calls closeActivity for RitualDetailAct,
        // then opens it with that id and type 0.
        mAdapter1!!.setOnItemChildClickListener { _, view, position ->
            val data = mAdapter1!!.data[position] as JSONObject
            if (view.id == R.id.linear_all) {
                (context as ProAct).closeActivity(RitualDetailAct::class.java)
                val bundle=Bundle()
                bundle.putInt("id",data.getInt("id"))
                bundle.putInt("type",0)
                onIntent(RitualDetailAct::class.java,bundle)
            }
        }
        recycler_dynamic.layoutManager = GridLayoutManager(context, 2)
        mAdapter2 = TempleDynamicAdapter(recycler_dynamic)
        recycler_dynamic.adapter = mAdapter2
        // News ids are stored as ints by setInfo; isMai is always sent as 0 here, not the
        // fragment's field.
        mAdapter2!!.setOnItemChildClickListener { _, view, position ->
            val data = mAdapter2!!.data[position] as JSONObject
            if (view.id == R.id.relative_all) {
                val bundle=Bundle()
                bundle.putInt("id",data.getInt("id"))
                bundle.putInt("isMai",0)
                onIntent(DynamicDetailAct::class.java,bundle)
            }
        }
    }

    /**
     * Sends only the temple id and does not read a new state from the reply, so on code 200 it
     * toggles isInterest, the button style and interestNum itself. Example: interestNum 7 with
     * isInterest 0 becomes 8 with isInterest 1.
     */
    private fun loadFollowAction() {
        val params = HashMap<String,Any>()
        params["id"]=   (activity as TempleDetailAct).id
        onPostRequest2JsonAction(HttpUrls.SET_FOLLOW_URL,params,  object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                refreshLayout.finishRefresh()
                if (code == 200) {
                    if (isInterest==0){
                        isInterest=1
                        tv_follow.text="已关注"
                        tv_follow.setBackgroundResource(R.drawable.base_circle_frame_e5e5e5)
                        tv_follow.setTextColor(Color.parseColor("#E0E0E0"))
                        interestNum+=1
                        tv_follow_num.text="关注人数"+interestNum
                    }else{
                        isInterest=0
                        tv_follow.text="+关注"
                        tv_follow.setBackgroundResource(R.drawable.btn_follow)
                        tv_follow.setTextColor(Color.parseColor("#ffffff"))
                        interestNum-=1
                        tv_follow_num.text="关注人数"+interestNum
                    }
                }
            }
            override fun onRequestError(resObj: JSONObject?) {
            }
            // ProAct reports network errors and codes 201/500 only through onRequestFinish.
            override fun onRequestFinish() {
                tv_follow.isEnabled=true
            }
        })
    }

    /**
     * Uses the "?bt=1" variant only while isMai is nonzero. On code 200 it stores the logo on the
     * host, moves the host to tab 0 only on the first success, then hands the data object to
     * setInfo.
     */
    fun loadInfoAction() {
        val params = HttpParams()
        params.put("id",(activity as TempleDetailAct).id)
        onGetRequestAction(if (isMai==0) HttpUrls.TEMPLE_DETAIL_URL else HttpUrls.TEMPLE_DETAIL_URL+"?bt=1",
            params,object : IRequestCallback{
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val data = resObj.optJSONObject("data")!!
                    (activity as TempleDetailAct).logoImg=data.getString("logoImg")
                    if (num==0){
                        (activity as TempleDetailAct).setCurrentItemIndex(0)
                    }
                    num++
                    setInfo(data)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            // setInfo stops the refresh for code 200; this also covers network errors and other
            // codes.
            override fun onRequestFinish() {
                refreshLayout.finishRefresh()
            }
        })
    }
    /**
     * Fills every section from the detail object. Keys read with getString, getInt or getJSONArray
     * must be present or a JSONException is thrown, and a JSON null read through getString comes
     * back as the text "null", which is why several checks compare with "null".
     */
    fun setInfo(data:JSONObject){
        refreshLayout.finishRefresh()
        val coverImgs=data.getString("coverImgs")
        // coverImgs is a comma-separated list: "a.jpg,b.jpg" gives two banner models with those
        // relative paths, which the banner loader uses as they are and the click handler prefixes
        // with Apps.imgIP.
        val split = coverImgs.split(",")
        mBannerList.clear()
        if (split.isNotEmpty()) {
            for (item in split) {
                val back=ImgResp()
                back.imgurl=item
                mBannerList.add(back)
            }
        }
        // The share link points at the share page with jumpType=1 and the temple id, built on
        // HttpUrls.IP_IMG.
        help_url=  HttpUrls.IP_IMG+ "/#/pages/share/share?jumpType=1&templeId=" +(activity as TempleDetailAct).id
        imageUrl=  Apps.imgIP+data.getString("logoImg")
        title=data.getString("templeName")
        tv_toolbar_title.text=title
        content=title+"法事登记系统，祈福、超度，供养三宝，护持道场，功德无量。"
        xbanner.setBannerData(mBannerList)
        tv_address.text=data.getString("templeName")
        val province=data.getString("province")
        val city=data.getString("city")
        tv_area.text=province+"-"+city
        interestNum=data.getInt("interestNum")
        tv_follow_num.text="关注人数"+interestNum
        noticesContent=data.getString("noticesContent")
        if (noticesContent==""|| noticesContent=="null"){
            noticesContent="本寺”微官网“已经上线，大家可以点击“关注”，随时参加本寺法事活动，发善愿，积福报，广种福田。"
        }
        tv_notice.requestFocus()
        tv_notice.text=noticesContent
        // Same two button styles as the branches in loadFollowAction, chosen here from the
        // server's state.
        isInterest=data.getInt("isInterest")
        if (isInterest==0){
            tv_follow.text="+关注"
            tv_follow.setBackgroundResource(R.drawable.btn_follow)
            tv_follow.setTextColor(Color.parseColor("#ffffff"))
        }else{
            tv_follow.text="已关注"
            tv_follow.setBackgroundResource(R.drawable.base_circle_frame_e5e5e5)
            tv_follow.setTextColor(Color.parseColor("#E0E0E0"))
        }
        //分类
        val ritualTypeList=data.getJSONArray("ritualTypeList")
        // Each list copies selected keys into new objects under the names its adapter reads, e.g.
        // typeName becomes "title" and payNum becomes "number"; optString gives "" for a missing
        // key.
        val mlist= arrayListOf<JSONObject>()
        val jsonsize = ritualTypeList.length()
        if (jsonsize > 0) {
            for (i in 0 until jsonsize) {
                val obj=JSONObject()
                obj.put("logoImg",ritualTypeList.optJSONObject(i).optString("logoImg"))
                obj.put("title",ritualTypeList.optJSONObject(i).optString("typeName"))
                obj.put("id",ritualTypeList.optJSONObject(i).optString("id"))
                mlist.add(obj)
            }
        }
        mAdapter!!.setData(mlist)
        //法事推荐
        val ritualList=data.getJSONArray("ritualList")
        val mlist1= arrayListOf<JSONObject>()
        val jsonsize1 = ritualList.length()
        if (jsonsize1 > 0) {
            for (i in 0 until jsonsize1) {
                val obj=JSONObject()
                obj.put("logoImg",ritualList.optJSONObject(i).optString("logoImg"))
                obj.put("title",ritualList.optJSONObject(i).optString("ritualName"))
                obj.put("id",ritualList.optJSONObject(i).optString("id"))
                obj.put("statusLabel",ritualList.optJSONObject(i).optString("ritualStatusLabel"))
                obj.put("status",ritualList.optJSONObject(i).optString("ritualStatus"))
                obj.put("number",ritualList.optJSONObject(i).optString("payNum"))
                obj.put("label",ritualList.optJSONObject(i).optString("tagNames"))
                mlist1.add(obj)
            }
        }
        // The recommendation block is hidden when the reply has no rituals.
        if (mlist1.size==0){
            ll_tuijian.visibility=View.GONE
        }else ll_tuijian.visibility=View.VISIBLE
        mAdapter1!!.setData(mlist1)
        //动态
        val newsList=data.getJSONArray("newsList")
        val mlist2= arrayListOf<JSONObject>()
        val jsonsize2 = newsList.length()
        if (jsonsize2 > 0) {
            for (i in 0 until jsonsize2) {
                val obj=JSONObject()
                // Unlike the other two lists, news items are read with get calls, so a missing
                // logoImg, title or id throws.
                obj.put("logoImg",newsList.getJSONObject(i).getString("logoImg"))
                obj.put("name",newsList.getJSONObject(i).getString("title"))
                obj.put("id",newsList.getJSONObject(i).getInt("id"))
                mlist2.add(obj)
            }
        }
        mAdapter2!!.setData(mlist2)
        //动态
        if (newsList.length()>0)ll_dynamic.visibility=View.VISIBLE
        else ll_dynamic.visibility=View.GONE
        //生态园
        hotSearch.removeAllViews()
        if (data.getString("ecologyItemList") == "null") {
            ll_ecology.visibility = View.GONE
        } else {
            val ecologyItemList = data.getJSONArray("ecologyItemList")
            val jsonsize = ecologyItemList.length()
            if (jsonsize > 0) {
                for (i in 0 until jsonsize) {
                    val view = LayoutInflater.from(activity).inflate(R.layout.item_ecology, null, false)
                    view.findViewById<TextView>(R.id.tv_name).text = ecologyItemList.optJSONObject(i).getString("name")
                    view.findViewById<TextView>(R.id.tv_name).setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("url", ecologyItemList.optJSONObject(i).getString("linkUrl"))
                        bundle.putString("name", ecologyItemList.optJSONObject(i).getString("name"))
                        onIntent(ThreeWebAct::class.java, bundle)
                    }
                    hotSearch.addView(view)
                }
            }
            if (data.getInt("isShowEcology") == 1) {
                if (ecologyItemList.length() > 0) {
                    ll_ecology.visibility = View.VISIBLE
                } else {
                    ll_ecology.visibility = View.GONE
                }
            } else {
                ll_ecology.visibility = View.GONE
            }
        }
        ritmakeType = data.getInt("ritmakeType") //（1=线下预约，2=线上直播

        // The director section shows only when templeDirector is an object; its fields use
        // optString, so a missing one shows as empty.
        if (data.optJSONObject("templeDirector") == null) {
            relative_abbot.visibility=View.GONE
        } else {
            relative_abbot.visibility=View.VISIBLE
            val abbot = data.optJSONObject("templeDirector")!!
            val name=abbot.optString("directorName")
            val type=abbot.optString("directorPositionLabel")
            val head=abbot.optString("directorImg")
            val desc=abbot.optString("directorIntro")
            ImageUtil.getInstance().loadImage(activity, image_zhuchi_head,head)
            tv_abbot_name.text=name
            tv_abbot_type.text=type
            expand.setText(desc)
        }

        // The flipper is shown only when there is at least one merit; setNoticeList then also
        // starts the reload countdown, so an empty list does not start it from here.
        val meritsList=data.getJSONArray("meritsList")
        if (meritsList.length()>0){
            ll_flipper_notice.visibility=View.VISIBLE
            setNoticeList(meritsList)
        }else{
            ll_flipper_notice.visibility=View.GONE
        }

        // Unless the text is "null", the same key is read again as an object and its "annual"
        // value is shown.
        ritualSummary=data.getString("ritualSummary")
        if (ritualSummary=="null"){
            rl_fahui.visibility=View.GONE
        }else{
            rl_fahui.visibility=View.VISIBLE
            tv_fahui_name.text=data.optJSONObject("ritualSummary")!!.optString("annual")
        }
        // An empty faithCode hides the licence line with INVISIBLE, which keeps its space in the
        // layout.
        val faithCode=data.getString("faithCode")
        tv_faithCode.text="互联网宗教信息服务许可证"+faithCode
        if (faithCode==""){
            tv_faithCode.visibility=View.INVISIBLE
        }else{
            tv_faithCode.visibility=View.VISIBLE
        }
    }
    //显示捐功德列表
    fun setNoticeList(list:JSONArray) {
        // Rebuilds the flipper from scratch; each row joins nickName, templeName and ritualName
        // into a two-line text and shows a relative time only when payDt is not "null".
        flipper_notice.removeAllViews()
        val size = list.length()
        if (size>0){
            for(i in 0 until size) {
             val view=View.inflate(context, R.layout.item_notice, null)
                view.findViewById<TextView>(R.id.text_notice).text=list.getJSONObject(i).getString("nickName")+"在“"+list.getJSONObject(i).getString("templeName")+"”\n参加了“"+list.getJSONObject(i).getString("ritualName")+"”"
                val textTime = view.findViewById<TextView>(R.id.text_time)
                if (list.getJSONObject(i).getString("payDt")!="null"){
                    val time=list.getJSONObject(i).getString("payDt")
                    textTime.text=(getTime(time))
                }
             view.setOnClickListener {
                }
                flipper_notice.addView(view)
            }
        }

        // Each call restarts a 180-tick countdown, about three minutes at one tick per second; the
        // thread is created once with a 1000 ms delay and this fragment as listener, then reused.
        mPayEndTime = (180).toLong()
        if (mPayEndTime > 0) {
            if (timingThread == null) {
                timingThread = TimingThread()
                timingThread!!.setThreadDelayMillis(1000)
                timingThread!!.setLoadListener(this)
            }
            timingThread!!.startThread()
        }
    }

    /**
     * Fetches page 1 with up to 20 donation records for this temple; on code 200 the records
     * replace the flipper and restart the countdown through setNoticeList, while any other reply
     * leaves mPayEndTime at 0.
     */
    private fun loadNoticeAction() {
        val params = HttpParams()
        params.put("pageNum", 1)
        params.put("pageSize", 20)
        params.put("templeId",(activity as TempleDetailAct).id)
        onGetRequestAction(HttpUrls.USER_GONGDE_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
                    val data=resObj.optJSONObject("data")
                    val records = data!!.getJSONArray("records")
                    setNoticeList(records)
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
            }

            override fun onRequestFinish() {
            }
        })
    }

    /**
     * TimingThread calls this on every tick; ticks while the fragment is not visible change
     * nothing. Starting from 180, the reload comes on the 181st visible tick, and while
     * mPayEndTime stays at 0 every visible tick requests again.
     */
    override fun onLoading() {
        if (isVisible) {
            if (mPayEndTime > 0) {
                mPayEndTime--
            } else {
                loadNoticeAction()
            }
        }
    }

    //距现在多久，如“5分钟前”
    fun getTime(startTime:String):String{
        // The current time is formatted and parsed back so both sides are whole seconds in the
        // same pattern and the default time zone. The gap is split into days, hours, minutes and
        // seconds, and the largest nonzero unit picks the text. Example: a gap of 3,725,000 ms
        // gives 0 days, 1 hour, 2 minutes and 5 seconds, so "1小时前".
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")// 时间格式
        val time = System.currentTimeMillis() / 1000        //获取当前时间戳
        val format = longTimeToString(
            time,
            "yyyy-MM-dd HH:mm:ss"
        )
        val parse2 =  dateFormat.parse(format)    //字符串转时间
        val parse1 = dateFormat.parse(startTime)
        val diff = parse2.time - parse1.time
        val day = diff / (24 * 60 * 60 * 1000)
        val hour = diff / (60 * 60 * 1000) - day * 24
        val min = diff / (60 * 1000) - day * 24 * 60 - hour * 60
        val sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60

        return if (day == 0L && hour==0L && min==0L)
            "" + sec + "秒前"
        else if (day == 0L && hour==0L)
            "" +min + "分钟前"
        else if (day == 0L)
            "" + hour + "小时前"
        else
            "" + day + "天前"
    }

    /**
     * time is in seconds; multiplying by 1000 gives the milliseconds Date expects. Locale.US fixes
     * the digits, while the time zone stays the device default.
     */
    fun longTimeToString(time: Long, str: String?): String {
        val date = Date(time * 1000)
        val sdf = SimpleDateFormat(str, Locale.US)
        return sdf.format(date)
    }

    /**
     * Configures the banner to autoplay every 3000 ms with a 1000 ms page change; each page loads
     * the model's imgurl center-cropped.
     */
    private fun initBanner() {
        mBannerList = ArrayList()
        xbanner.setPageTransformer(Transformer.Default)
        xbanner.setPageChangeDuration(1000)
        xbanner.setAutoPalyTime(3000)
        xbanner.setSlideScrollMode(1)
        xbanner.setAllowUserScrollable(true)
        xbanner.setAutoPlayAble(true)
        xbanner.setPointsIsVisible(true)
        xbanner.setPointPosition(1)
        xbanner.loadImage { banner, model, view, position ->
            val model1 = model as ImgResp
            val img = view as ImageView
            img.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageUtil.getInstance().loadCustRoundCircleImage(context, img, model1.imgurl)
        }
        // Opens a preview of all banner images with the Apps.imgIP prefix: one image uses
        // previewPhoto, several use previewPhotos starting at the tapped position.
        xbanner.setOnItemClickListener { _, _, view, position ->
            val photos= arrayListOf<String>()
            for (bean in mBannerList){
                photos.add(Apps.imgIP+ bean.imgurl)
            }
            val builder = SaveBGAPhotoPreviewActivity.IntentBuilder(activity!!).saveImgDir(null)
            if (photos.size == 1) { // 预览单张图片
                builder.previewPhoto(photos[0])
            } else if (photos.size > 1) { // 预览多张图片
                builder.previewPhotos(photos).currentPosition(position) // 当前预览图片的索引
            }
            startActivity(builder.build())
        }
    }

    /**
     * The content scrim is coloured only when fully collapsed. Example: with totalScrollRange 400,
     * an offset of -400 sets the colour, while -200 or 0 clears it.
     */
    private fun initCollapsingToolbarLayout() {
        collapsing_toolbar.setScrimAnimationDuration(500)
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                collapsing_toolbar.setContentScrim(null)
            } else if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                collapsing_toolbar.setContentScrimColor(Color.parseColor("#D2AD78"))
            } else {
                collapsing_toolbar.setContentScrim(null)
            }
        })
    }
}
