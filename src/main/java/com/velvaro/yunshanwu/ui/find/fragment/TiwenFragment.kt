/*
 * Shows two paged lists of questions that the tv_hot and tv_news buttons switch between: tab 0
 * (mAdapter on recycler_recommend) and tab 1 (mAdapter1 on recycler_recommend1). Pull-to-refresh,
 * load-more and the host activity's refresh button change pageNum or pageNum1 and call
 * loadInfoAction. Its callback sets resType and passes the page through setInfo, which builds row
 * objects and replaces or appends to the requesting tab's list. A broadcast receiver registered in
 * initView edits both lists in place: it removes rows, fills in a first answer, replaces answer
 * content or inserts a new row. onResume and onStop send begin and end requests keyed by pageID.
 * AutoPlayScrollListener starts one fully visible video when scrolling stops.
 */
package com.velvaro.yunshanwu.ui.find.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.huantansheng.easyphotos.play.JzvdStd
import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.find.FindFragment
import com.velvaro.yunshanwu.ui.find.adapter.TiwenAdapter
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.ui.find.ui.WriteAnswerAct
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.utils.TimeUtils
import kotlinx.android.synthetic.main.fragment_tiwen.*
import org.json.JSONObject

/**
 * Adapters start null and are created in initRecyclerView, and the broadcast receiver checks for
 * null before that has run; type, pageNum and pageNum1 decide which list every request and
 * response touches.
 */
class TiwenFragment : ProFragment() {
    /**
     * Backs recycler_recommend, the list for type 0; mAdapter1 below backs recycler_recommend1 for
     * type 1.
     */
    var mAdapter : TiwenAdapter? = null
    var mAdapter1 : TiwenAdapter? = null
    /**
     * 0 means this tab has never been loaded, and refreshView relies on that to fetch page 1 only
     * on the first visit; after that it is the 1-based page last requested.
     */
    var pageNum : Int = 0
    var pageNum1 : Int = 0
    /**
     * Sent with every list request and compared with the record count in setInfo; a page shorter
     * than this marks the end of the data.
     */
    var pageSize : Int = 20
    /**
     * 0 or 1 for the tab on screen, set by refreshView as its argument minus one; it picks the
     * page counter, the request's type parameter and, when resType is -1, the target list.
     */
    var type : Int = 0
    var position : Int = 0
    /**
     * Rebuilt from scratch on every setInfo call; the receiver's type 3 branch declares its own
     * local list instead of using this one.
     */
    var list = ArrayList<JSONObject>()
    /**
     * Sent unchanged as the pageNo parameter of the browse-begin request.
     */
    var pageNo: String = "0304"
    /**
     * An empty value means no browse record is open; startPageNum fills it from the server and
     * stopPageNum clears it before sending the end request.
     */
    var pageID: String = ""
    // Tab whose request produced the response being handled, or -1 outside a response.
    private var resType: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_tiwen
    }

    /**
     * The refresh layout and both recyclers are set up before the receiver is registered, so a
     * broadcast that arrives at once already finds mAdapter built; RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps away from it.
     */
    override fun initView() {
        initRefreshLayout()
        initRecyclerView()
        // The action string must match the one the sending screens broadcast, or onReceive is
        // never called.
        val filter = IntentFilter("refreshTiwenListView")
        activity !!.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Both tab buttons go through refreshView with 1 or 2, which reloads only a tab that has not
     * been loaded yet.
     */
    override fun initListener() {
        tv_hot.setOnClickListener { refreshView(1) }
        tv_news.setOnClickListener { refreshView(2) }
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            // The refresh button restarts only the visible tab at page 1; the other tab keeps its
            // counter and rows.
            if (type == 0) {
                pageNum = 1
            }else{
                pageNum1 = 1
            }
            loadInfoAction()
        }
    }

    /**
     * refreshView fetches page 1 when it opens a tab for the first time, and loadInfoAction then
     * requests the current tab's page again. With an Apps.tiwenPosition other than 1 or 2, the
     * second list is shown, type becomes that value minus one and no counter is set before the
     * request.
     */
    override fun initData() {
        refreshView(Apps.tiwenPosition)
        loadInfoAction()
    }
    override fun processLogic(savedInstanceState: Bundle?) {

    }
    /**
     * Undoes the registration made in initView. Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so this must run once per
     * initView.
     */
    fun yichu(){
        activity !!. unregisterReceiver(broadcastReceiver)
    }

    /**
     * Dispatches on the int extra "type": 0 removes a row by question id, 1 fills answer fields
     * into an unanswered row, 2 replaces an answer's content and media by answerId, and 3 builds a
     * new question row. Each case updates mAdapter and then mAdapter1 if it exists.
     */
    var broadcastReceiver : BroadcastReceiver = object : BroadcastReceiver() {
        override
        fun onReceive(context : Context, intent : Intent) {
            if(mAdapter == null){
                return
            }
            if (intent . getIntExtra ("type", -1) == 0) {
                val questionId = intent.getIntExtra("id",0)
                var pos = -1
                // The loop does not stop at a match, so if an id occurs twice only the last
                // matching row is removed.
                for (i in 0 until mAdapter!!.data.size) {
                    if (questionId == mAdapter!!.data[i].getInt("id")) {
                        pos = i
                    }
                }
                if (pos != -1) {
                    mAdapter!!.data.removeAt(pos)
                    mAdapter!!.notifyDataSetChanged()
                }

                if(mAdapter1 != null){
                    var pos1 = -1
                    for (i in 0 until mAdapter1!!.data.size) {
                        if (questionId == mAdapter1!!.data[i].getInt("id")) {
                            pos1 = i
                        }
                    }
                    if (pos1 != -1) {
                        mAdapter1!!.data.removeAt(pos1)
                        mAdapter1!!.notifyDataSetChanged()
                    }
                }
            }else if(intent.getIntExtra("type",-1) == 1){
                // Only a row whose num is 0 matches; a question that already shows an answer keeps
                // its content, and the row changes to num 1 with the current user's profile from
                // Apps.
                val questionId = intent.getIntExtra("id",0)
                var pos = -1
                for(i in 0 until mAdapter!!.data.size){
                    if(questionId == mAdapter!!.data[i].getInt("id")) {
                        if(mAdapter!!.data[i].getInt("num") == 0){
                            pos = i
                        }
                    }
                }
                if(pos != -1) {
                    mAdapter!!.data[pos].put("id",intent.getIntExtra("id",0))
                    mAdapter!!.data[pos].put("num", 1)
                    mAdapter!!.data[pos].put("headIcon", Apps.head_icon)
                    mAdapter!!.data[pos].put("name", Apps.userInfo.getString("nickName"))
                    mAdapter!!.data[pos].put("type", Apps.userInfo.getString("identity"))
                    mAdapter!!.data[pos].put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                    mAdapter!!.data[pos].put("content", intent.getStringExtra("summary"))
                    mAdapter!!.data[pos].put("imgList", intent.getStringExtra("summaryImgs"))
                    mAdapter!!.data[pos].put("commentNum", 0)
                    mAdapter!!.data[pos].put("answerId", intent.getIntExtra("answerId",0))
                    mAdapter!!.data[pos].put("likesNum", 0)
                    mAdapter!!.data[pos].put("video", intent.getStringExtra("video"))
                    // The extra is either "" or the text "null" for no video, or JSON with videoW,
                    // videoH and videoTotalTime; any other text makes the JSONObject constructor
                    // throw JSONException.
                    val vod = intent.getStringExtra("summaryVodParam")
                    if(vod != "" && vod != "null"){
                        val vodObj = JSONObject(vod!!)
                        mAdapter!!.data[pos].put("videoW", vodObj.getInt("videoW"))
                        mAdapter!!.data[pos].put("videoH", vodObj.getInt("videoH"))
                        mAdapter!!.data[pos].put("videoTotalTime", vodObj.getInt("videoTotalTime"))
                    }else{
                        mAdapter!!.data[pos].put("videoW", 0)
                        mAdapter!!.data[pos].put("videoH", 0)
                        mAdapter!!.data[pos].put("videoTotalTime", 0)
                    }
                    mAdapter!!.notifyDataSetChanged()
                }

                if(mAdapter1 != null){
                    var pos1 = -1
                    for (i in 0 until mAdapter1!!.data.size) {
                        if (questionId == mAdapter1!!.data[i].getInt("id")) {
                            // Same num == 0 rule as for mAdapter; the keys are written in a
                            // different order, which makes no difference to a JSONObject.
                            if (mAdapter1!!.data[i].getInt("num") == 0) {
                                pos1 = i
                            }
                        }
                    }
                    if (pos1 != -1) {
                        mAdapter1!!.data[pos1].put("id", intent.getIntExtra("id", 0))
                        mAdapter1!!.data[pos1].put("num", 1)
                        mAdapter1!!.data[pos1].put("headIcon", Apps.head_icon)
                        mAdapter1!!.data[pos1].put("name", Apps.userInfo.getString("nickName"))
                        mAdapter1!!.data[pos1].put("type", Apps.userInfo.getString("identity"))
                        mAdapter1!!.data[pos1].put("content", intent.getStringExtra("summary"))
                        mAdapter1!!.data[pos1].put("xunzhang", Apps.userInfo.getString("levelLogoImg"))
                        mAdapter1!!.data[pos1].put("video", intent.getStringExtra("video"))
                        mAdapter1!!.data[pos1].put("imgList", intent.getStringExtra("summaryImgs"))
                        mAdapter1!!.data[pos1].put("commentNum", 0)
                        mAdapter1!!.data[pos1].put("answerId", intent.getIntExtra("answerId", 0))
                        mAdapter1!!.data[pos1].put("likesNum", 0)
                        val vod1 = intent.getStringExtra("summaryVodParam")
                        if(vod1 != "" && vod1 != "null"){
                            val vodObj1 = JSONObject(vod1!!)
                            mAdapter1!!.data[pos1].put("videoW", vodObj1.getInt("videoW"))
                            mAdapter1!!.data[pos1].put("videoH", vodObj1.getInt("videoH"))
                            mAdapter1!!.data[pos1].put("videoTotalTime", vodObj1.getInt("videoTotalTime"))
                        }else{
                            mAdapter1!!.data[pos1].put("videoW", 0)
                            mAdapter1!!.data[pos1].put("videoH", 0)
                            mAdapter1!!.data[pos1].put("videoTotalTime", 0)
                        }
                        mAdapter1!!.notifyDataSetChanged()
                    }
                }
            }else if(intent.getIntExtra("type",-1) == 2){
                // Rows keep answerId as text because setInfo stores it with getString, so the int
                // extra is converted before comparing; for example answerId 57 matches a row
                // holding "57", and a row holding "" or "null" never matches.
                val answerId = intent.getIntExtra("answerId",0)
                var pos = -1
                for(i in 0 until mAdapter!!.data.size){
                    if(answerId.toString() == mAdapter!!.data[i].getString("answerId")) {
                        pos = i
                    }
                }
                if(pos != -1) {
                    mAdapter!!.data[pos].put("content", intent.getStringExtra("summary"))
                    mAdapter!!.data[pos].put("video", intent.getStringExtra("video"))
                    mAdapter!!.data[pos].put("imgList", intent.getStringExtra("summaryImgs"))

                    // Same "" and "null" test as in the type 1 branch; the video size and duration
                    // fall back to 0 when there is no video.
                    val vod = intent.getStringExtra("summaryVodParam")
                    if(vod != "" && vod != "null"){
                        val vodObj = JSONObject(vod!!)
                        mAdapter!!.data[pos].put("videoW", vodObj.getInt("videoW"))
                        mAdapter!!.data[pos].put("videoH", vodObj.getInt("videoH"))
                        mAdapter!!.data[pos].put("videoTotalTime", vodObj.getInt("videoTotalTime"))
                    }else{
                        mAdapter!!.data[pos].put("videoW", 0)
                        mAdapter!!.data[pos].put("videoH", 0)
                        mAdapter!!.data[pos].put("videoTotalTime", 0)
                    }
                    mAdapter!!.notifyDataSetChanged()
                }

                if(mAdapter1 != null){
                    var pos1 = -1
                    for(i in 0 until mAdapter1!!.data.size){
                        if(answerId.toString() == mAdapter1!!.data[i].getString("answerId")) {
                            pos1 = i
                        }
                    }
                    if(pos1 != -1) {
                        mAdapter1!!.data[pos1].put("content", intent.getStringExtra("summary"))
                        mAdapter1!!.data[pos1].put("video", intent.getStringExtra("video"))
                        mAdapter1!!.data[pos1].put("imgList", intent.getStringExtra("summaryImgs"))

                        val vod = intent.getStringExtra("summaryVodParam")
                        if(vod != "" && vod != "null"){
                            val vodObj = JSONObject(vod!!)
                            mAdapter1!!.data[pos1].put("videoW", vodObj.getInt("videoW"))
                            mAdapter1!!.data[pos1].put("videoH", vodObj.getInt("videoH"))
                            mAdapter1!!.data[pos1].put("videoTotalTime", vodObj.getInt("videoTotalTime"))
                        }else{
                            mAdapter1!!.data[pos1].put("videoW", 0)
                            mAdapter1!!.data[pos1].put("videoH", 0)
                            mAdapter1!!.data[pos1].put("videoTotalTime", 0)
                        }
                        mAdapter1!!.notifyDataSetChanged()
                    }
                }
            }else if(intent.getIntExtra("type",-1) == 3){
                // The new row has num 0 and empty answer fields so that it displays as an
                // unanswered question, and a later type 1 broadcast for the same id can fill it
                // in; createDt is formatted from the current time in seconds.
                val item = JSONObject()
                val list = ArrayList<JSONObject>()
                item.put("id",intent.getIntExtra("id",0))
                item.put("title",intent.getStringExtra("title"))
                item.put("num",0)
                item.put("headIcon",Apps.userInfo.getString("avatar"))
                item.put("name",Apps.userInfo.getString("nickName"))
                item.put("type",Apps.userInfo.getString("identity"))
                item.put("videoW", 0)
                item.put("videoH", 0)
                item.put("videoTotalTime", 0)
                item.put("xunzhang","")
                item.put("video","")
                item.put("createDt", TimeUtils.longTimeToString(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss"))
                item.put("content","")
                item.put("imgList","")
                item.put("commentNum",0)
                item.put("answerId",0)
                item.put("likesNum",0)
                list.add(item)
                // An empty first list takes the row through setData, and the shared empty view is
                // hidden; otherwise addMoreData puts the row after the loaded pages.
                val size = mAdapter!!.data.size
                if(size == 0){
                    mAdapter!!.setData(list)
                    base_empty_layout.setVisibility(View.GONE)
                    if(type == 0) recycler_recommend.setVisibility(View.VISIBLE)
                }else{
                    mAdapter!!.addMoreData(list)
                }
                // In the second list the new row goes to index 0 and the list scrolls to it, so it
                // shows at the top.
                if(mAdapter1 != null){
                    if(mAdapter1!!.data.size == 0){
                        mAdapter1!!.setData(list)
                        base_empty_layout.setVisibility(View.GONE)
                        if(type != 0) recycler_recommend1.setVisibility(View.VISIBLE)
                    }else{
                        mAdapter1!!.addItem(0,item)
                        recycler_recommend1.scrollToPosition(0)
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the type field and uses 1 or 2, whereas the field uses 0 or 1; tab 1
     * shows recycler_recommend and highlights tv_hot, and any other value shows
     * recycler_recommend1.
     */
    fun refreshView(type : Int){

        if(type ==1){
            recycler_recommend1.setVisibility(View.GONE)
            recycler_recommend.setVisibility(View.VISIBLE)
            tv_hot.setTextColor(Color.parseColor("#ffffff"))
            tv_hot.setBackgroundResource(R.drawable.base_circle_d12820_fill)
            tv_news.setTextColor(Color.parseColor("#999999"))
            tv_news.setBackgroundColor(Color.parseColor("#00000000"))
        }else{
            recycler_recommend.setVisibility(View.GONE)
            recycler_recommend1.setVisibility(View.VISIBLE)
            tv_hot.setTextColor(Color.parseColor("#999999"))
            tv_hot.setBackgroundColor(Color.parseColor("#00000000"))
            tv_news.setTextColor(Color.parseColor("#ffffff"))
            tv_news.setBackgroundResource(R.drawable.base_circle_d12820_fill)
        }
        // Converts the argument to the field's scheme, for example refreshView(2) sets type to 1,
        // so loadInfoAction then uses pageNum1.
        this.type = type - 1

        when(type){
            1 -> {
                // A counter of 0 means a first visit, so the tab is set to page 1 and loaded;
                // switching back later leaves the rows already loaded and sends no request.
                if(pageNum == 0) {
                    pageNum = 1
                    loadInfoAction()
                }
            }

            2 ->{
                if(pageNum1 == 0){
                    pageNum1 = 1
                    loadInfoAction()
                }
            }
        }
    }

    /**
     * Refresh resets the visible tab to page 1, while load-more moves its counter forward before
     * the request; onRequestError in loadInfoAction moves it back when that request fails.
     */
    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            if (type == 0) {
                pageNum = 1
            }else{
                pageNum1 = 1
            }
            loadInfoAction()
        }
        refreshLayout.setOnLoadMoreListener {
            if (type == 0) {
                pageNum += 1
            }else{
                pageNum1 += 1
            }
            loadInfoAction()
        }
    }

    /**
     * Both recyclers get the same click rules: ll_cion opens WriteAnswerAct with the row's JSON
     * (request code 7777), or LoginActivity when token is empty, and ll_talk opens TiwenDetailAct
     * (request code 9999) with the question id, an answerId and commentId 0.
     */
    fun initRecyclerView() {
        recycler_recommend.layoutManager = LinearLayoutManager(context)
        mAdapter = TiwenAdapter(recycler_recommend)
        recycler_recommend.addOnScrollListener(AutoPlayScrollListener(activity !!))
        recycler_recommend.adapter = mAdapter
        //点击条目监听
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter!!.data[position]
            // Stores the index of the row that was tapped in this list.
            this.position = position
            if(view.id == R.id.ll_cion){
                if(token == ""){
                    onIntent(LoginActivity::class.java)
                }else{
                    val bundle = Bundle()
                    bundle.putString("json",item.toString())
                    onIntentForResult(WriteAnswerAct::class.java,bundle,7777)
                }
            }else if(view.id == R.id.ll_talk){
                val bundle = Bundle()
                bundle.putInt("id",item.getInt("id"))
                // setInfo stores answerId as text, and "" or "null" means the question has no
                // answer, so 0 is sent; otherwise JSONObject.getInt parses the numeric text, for
                // example "57" becomes 57.
                if(item.getString("answerId") == "" || item.getString("answerId") == "null") {
                    bundle.putInt("answerId",0)
                }else{
                    bundle.putInt("answerId",item.getInt("answerId"))
                }
                bundle.putInt("commentId",0)
                onIntentForResult(TiwenDetailAct::class.java,bundle,9999)
            }
        }
        recycler_recommend1.layoutManager = LinearLayoutManager(context)
        recycler_recommend1.addOnScrollListener(AutoPlayScrollListener(activity !!))
        mAdapter1 = TiwenAdapter(recycler_recommend1)
        recycler_recommend1.adapter = mAdapter1
        //点击条目监听
        mAdapter1!!.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter1!!.data[position]
            this.position = position
            if(view.id == R.id.ll_cion){
                if(token == ""){
                    onIntent(LoginActivity::class.java)
                }else{
                    val bundle = Bundle()
                    bundle.putString("json",item.toString())
                    onIntentForResult(WriteAnswerAct::class.java,bundle,7777)
                }
            }else if(view.id == R.id.ll_talk){
                val bundle = Bundle()
                bundle.putInt("id",item.getInt("id"))
                // Same answerId rule as in the first list's handler.
                if(item.getString("answerId") == "" || item.getString("answerId") == "null") {
                    bundle.putInt("answerId",0)
                }else{
                    bundle.putInt("answerId",item.getInt("answerId"))
                }
                bundle.putInt("commentId",0)
                onIntentForResult(TiwenDetailAct::class.java,bundle,9999)
            }
        }

    }

    /**
     * Sends the visible tab's type and page counter. reqType and reqPage are captured when the
     * request is sent, so the response goes to the tab that asked even if the user switches tabs
     * before it arrives.
     */
    private fun loadInfoAction() {
        val params = HttpParams()
        params.put("type",type)
        params.put("pageSize",pageSize)
        if(type == 0){
            params.put("pageNum",pageNum)
        }else{
            params.put("pageNum",pageNum1)
        }
        val reqType = type
        val reqPage = if (type == 0) pageNum else pageNum1
        onGetRequestAction(HttpUrls.QUESTION_LIST_URL,params,object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                // The refresh indicator stops whatever the code is; for a non-200 code nothing
                // else happens here, and finishLoadMore runs only inside setInfo.
                refreshLayout.finishRefresh()
                if (code == 200) {
                    val info = resObj.optJSONObject("data")
                    // setInfo reads resType to choose the list; the finally block puts it back to
                    // -1 even when setInfo throws on a missing key, so a later call made outside a
                    // response falls back to type.
                    resType = reqType
                    try {
                        setInfo(info!!)
                    } finally {
                        resType = -1
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                // Undoes a failed load-more. For example, moving from page 2 to 3 fails, pageNum
                // is still 3 and goes back to 2, so the next load-more asks for page 3 again. It
                // is skipped if a refresh has changed the counter in the meantime, and page 1 is
                // never lowered.
                if (reqType == 0) {
                    if (reqPage > 1 && pageNum == reqPage) pageNum = reqPage - 1
                } else {
                    if (reqPage > 1 && pageNum1 == reqPage) pageNum1 = reqPage - 1
                }
            }

            override fun onRequestFinish() {

            }

        })
    }

    /**
     * Turns one page of server records into the row keys the adapter reads, then replaces or
     * appends to one list. The shared refreshLayout is first cleared of any earlier no-more-data
     * state; for example, 13 records with pageSize 20 mark it as having no more data.
     */
    fun setInfo(data: JSONObject) {
        refreshLayout.resetNoMoreData()
        val list_convert = data.getJSONArray("records")
        if(list_convert.length() < pageSize){
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()

        list = ArrayList<JSONObject>()
        for(i : Int in 0 until list_convert.length()){
            val item = JSONObject()
            // getInt and getString throw JSONException when a record lacks a key, which stops the
            // whole page; commentNum, likesNum and answerId are kept as strings.
            item.put("id",list_convert.getJSONObject(i).getInt("id"))
            item.put("title",list_convert.getJSONObject(i).getString("des"))
            item.put("num",list_convert.getJSONObject(i).getInt("answerNum"))
            item.put("headIcon",list_convert.getJSONObject(i).getString("avatar"))
            item.put("name",list_convert.getJSONObject(i).getString("nickName"))
            item.put("type",list_convert.getJSONObject(i).getString("identity"))
            item.put("createDt",list_convert.getJSONObject(i).getString("createDt"))
            item.put("content",list_convert.getJSONObject(i).getString("summary"))
            item.put("imgList",list_convert.getJSONObject(i).getString("summaryImgs"))
            item.put("commentNum",list_convert.getJSONObject(i).getString("commentNum"))
            item.put("answerId",list_convert.optJSONObject(i).getString("answerId"))
            item.put("likesNum",list_convert.getJSONObject(i).getString("likesNum"))
            item.put("video",list_convert.getJSONObject(i).getString("summaryVod"))
            item.put("xunzhang",list_convert.getJSONObject(i).getString("levelLogoImg"))
            // A record with no video has "" or the text "null" here and gets 0 for width, height
            // and duration; otherwise the text is parsed as JSON.
            val vod = list_convert.getJSONObject(i).getString("summaryVodParam")
            if(vod != "" && vod != "null"){
                val vodObj = JSONObject(vod)
                item.put("videoW", vodObj.getInt("videoW"))
                item.put("videoH", vodObj.getInt("videoH"))
                item.put("videoTotalTime", vodObj.getInt("videoTotalTime"))
            }else{
                item.put("videoW", 0)
                item.put("videoH", 0)
                item.put("videoTotalTime", 0)
            }
            list.add(item)
        }
        // Which list takes this page is decided by the tab that sent the request. Only the shown
        // tab changes the list and empty views.
        val listType = if (resType == -1) type else resType
        if(listType == 0){
            // The page counter is read when the response arrives, so a response for page 2 that
            // lands after a refresh has reset pageNum to 1 replaces the list instead of appending.
            if(pageNum == 1){

                // The first page replaces the rows and, when this tab is shown, toggles the empty
                // view, which both lists share. Later pages append.
                mAdapter!!.setData(list)
                if(type == 0 && list.size ==0) {
                    base_empty_layout.setVisibility(View.VISIBLE)
                    recycler_recommend.setVisibility(View.GONE)
                }else if(type == 0){
                    base_empty_layout.setVisibility(View.GONE)
                    recycler_recommend.setVisibility(View.VISIBLE)
                }
            }else{
                mAdapter!!.addMoreData(list)
            }
        }else{
            // Same replace-or-append rule as for tab 0, using pageNum1 and mAdapter1, with the
            // empty view changed only while tab 1 is shown.
            if(pageNum1 == 1){

                mAdapter1!!.setData(list)
                if(type != 0 && list.size ==0) {
                    base_empty_layout.setVisibility(View.VISIBLE)
                    recycler_recommend1.setVisibility(View.GONE)
                }else if(type != 0){
                    base_empty_layout.setVisibility(View.GONE)
                    recycler_recommend1.setVisibility(View.VISIBLE)
                }
            }else{
                mAdapter1!!.addMoreData(list)
            }
        }
    }
    /**
     * Starts a browse record only when the host activity's mCurrentIndex is 1 and FindFragment's
     * is 2, and only when none is open; the casts throw ClassCastException if this fragment is
     * placed under another parent or activity.
     */
    override fun onResume() {
        super.onResume()
        if(((parentFragment as FindFragment).activity as HostActivity).mCurrentIndex == 1  && (parentFragment as FindFragment).mCurrentIndex == 2) {
            if (pageID == "") startPageNum()
        }
    }

    /**
     * Closes the browse record under the same index check used in onResume.
     */
    override fun onStop() {
        super.onStop()
        if(((parentFragment as FindFragment).activity as HostActivity).mCurrentIndex == 1  && (parentFragment as FindFragment).mCurrentIndex == 2) {
            stopPageNum()
        }
    }
    /**
     * On code 200 the response's data string becomes pageID; on any failure pageID stays empty, so
     * the next onResume tries again.
     */
    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val code = resObj!!.optInt("code")
                if (code == 200) {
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
     * pageID is cleared before the end request is sent, so a second onStop does not send it again;
     * the response is ignored.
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
     * 滑动自动播放网络视频
     */
    private class AutoPlayScrollListener(private val context: Context) : RecyclerView.OnScrollListener() {
        /**
         * These values are updated only in onScrolled, so they stay 0 until the first scroll and
         * an idle event before any scroll plays nothing.
         */
        private var firstVisibleItem = 0
        private var lastVisibleItem = 0
        private var visibleCount = 0
        /**
         * Autoplay is tried only when scrolling comes to rest, not during every scroll step.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // 滑动停止时调用
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                autoPlayVideo(recyclerView, VideoTagEnum.TAG_AUTO_PLAY_VIDEO)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                // 获取第一个可见view的位置
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                // 获取最后一个可见view的位置
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // This is the number of visible rows. For example, first 3 and last 5 give 3, so
                // autoPlayVideo checks the first three attached children.
                visibleCount = lastVisibleItem - firstVisibleItem + 1
            }
        }

        /**
         * Goes through attached child views at indexes 0 to visibleCount-1, not adapter positions,
         * and plays the first jz_home_video with top <= 100 and its full height visible. For
         * example, with height 400, a visible rect of 0..400 plays, while 150..400 or 0..300 is
         * skipped; break allows at most one video per stop.
         */
        private fun autoPlayVideo(recyclerView: RecyclerView, handleVideoTag: VideoTagEnum) {
            //             循环找到可以播放视频的view，并播放
            if (visibleCount > 0) {
                for (i in 0 until visibleCount) {
                    if (recyclerView.getChildAt(i) == null) {
                        continue
                    }
                    if (recyclerView.getChildAt(i).findViewById<View?>(R.id.jz_home_video) == null) {
                        continue
                    }
                    val homeGSYVideoPlayer =
                        recyclerView.getChildAt(i).findViewById<View>(R.id.jz_home_video) as JzvdStd
                    val rect = Rect()
                    homeGSYVideoPlayer.getLocalVisibleRect(rect)
                    val videoHeight = homeGSYVideoPlayer.getHeight()
                    if (rect.top <= 100 && rect.bottom == videoHeight && videoHeight != 0) {
                        handleVideo(handleVideoTag, homeGSYVideoPlayer)
                        break
                    }
                }
            }
        }

        /**
         * Both cases toggle the player through performClick on its start button, so each clicks
         * only when the player is not already in the target state.
         */
        private fun handleVideo(
            handleVideoTag: VideoTagEnum,
            homeGSYVideoPlayer: JzvdStd
        ) {
            when (handleVideoTag) {
                VideoTagEnum.TAG_AUTO_PLAY_VIDEO -> {
                    // 4: playing state
                    if (homeGSYVideoPlayer.state != 4) {
                        homeGSYVideoPlayer.startButton.performClick()
                    }
                }
                VideoTagEnum.TAG_PAUSE_VIDEO -> {
                    // 5: paused state
                    if (homeGSYVideoPlayer.state != 5) {
                        homeGSYVideoPlayer.startButton.performClick()
                    }
                }
                else -> {
                }
            }
        }

        /**
         * autoPlayVideo takes a tag value, and handleVideo uses it to pick which player state to
         * aim for.
         */
        private enum class VideoTagEnum {
            TAG_AUTO_PLAY_VIDEO, TAG_PAUSE_VIDEO
        }
    }
}
