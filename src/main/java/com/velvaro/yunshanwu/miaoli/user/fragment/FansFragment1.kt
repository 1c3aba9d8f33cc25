/*
 * Lists the current user's fans page by page from the follow-user endpoint, lets the user tick up
 * to nine of them, and sends each ticked fan a custom chat card describing whatever the hosting
 * ShareListAct is sharing, optionally followed by a text message. The activity's search box,
 * pull-to-refresh, load-more and the activity's refresh button all set keyword and pageNum and
 * then call loadUserAction, whose successful response flows through setUser into the list adapter.
 * Selection is held in sendList (phones) and chooseList (avatars), kept in step by the row click
 * handler and read back by setUser, so ticks survive refreshes and new pages. The code casts its
 * activity to ShareListAct and ProAct, so it must be hosted by a ShareListAct.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomDynamicMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomGoodsMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomUserMessage
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.main.adapter.ShareChooseAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.ShareListAdapter
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import kotlinx.android.synthetic.main.fragment_each.*
import org.json.JSONObject

/***
 * 我的粉丝
 */
class FansFragment1 : ProFragment() {

    var mAdapter: ShareListAdapter? = null
    var mAdapterChoose: ShareChooseAdapter? = null
    /**
     * Avatar strings of the selected fans, added and removed together with sendList so both lists
     * keep the same order; it is the data of the horizontal chosen strip.
     */
    var chooseList = ArrayList<String>()
    var keyword: String = ""
    /**
     * One-based page index: reset to 1 by a new search or refresh, raised by load-more, and
     * stepped back by onRequestError when a later page fails.
     */
    var pageNum : Int = 1
    /**
     * Text typed in et_content, captured when send is tapped; an empty value means only the card
     * is sent to each fan.
     */
    var content = ""
    /**
     * Phone strings of the selected fans, used directly as IM receiver ids in sendChat; the click
     * handler caps it at nine entries.
     */
    var sendList = ArrayList<String>()

    override fun getLayoutId(): Int {
       return R.layout.fragment_each
    }

    override fun initData() {
    }

    override fun initView() {
        tv_tips.visibility = View.GONE
        ll_search.visibility = View.GONE
        initRefreshLayout()
        initAdapter()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadUserAction()
        }

        (activity as ShareListAct).findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Every edit restarts the list at page 1 with the new keyword, so typing fires one
            // request per change; loadUserAction drops answers that arrive for an older keyword.
            override fun afterTextChanged(s: Editable?) {
                setKeywords(s.toString())
            }
        })

        tv_send.setOnClickListener {
            content = et_content.text.toString()
            // Tapping send with no fan selected does nothing.
            if(sendList.size > 0){
               sendChat()
            }
        }
    }

    /**
     * Shows tv_cancel only for a non-empty keyword, then always reloads from page 1.
     */
    fun setKeywords(keyword: String) {
        if (keyword != "") {
            tv_cancel.visibility = View.VISIBLE
        } else {
            tv_cancel.visibility = View.GONE
        }
        this.keyword = keyword
        pageNum = 1
        loadUserAction()
    }

    /**
     * Re-reads the activity's search box on each resume, so the list matches text typed while the
     * fragment was away and page 1 is reloaded every time.
     */
    override fun onResume() {
        super.onResume()
        setKeywords((activity as ShareListAct).findViewById<EditText>(R.id.et_search).text.toString())
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }


    private fun initRefreshLayout() {
        refreshLayout.setBackgroundColor(Color.parseColor("#f8f8f8"))
        //是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setEnableLoadMore(true)
        //是否启用下拉刷新功能
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadUserAction()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before the request; if that request fails, onRequestError steps
            // it back so the next load-more asks for the same page again.
            pageNum = pageNum + 1
            loadUserAction()
        }

    }

    private fun initAdapter() {
        recyclerChoose.layoutManager = LinearLayoutManager(getContexts(), LinearLayoutManager.HORIZONTAL, false)
        mAdapterChoose = ShareChooseAdapter(recyclerChoose)
        recyclerChoose.adapter = mAdapterChoose
        recyclerView.layoutManager = LinearLayoutManager(getContexts())
        mAdapter = ShareListAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Clicking a row's ll_clcik toggles its status field between 1 and 0 and adds or removes
        // its phone and avatar from the selection lists.
        mAdapter!!.setOnItemChildClickListener { group, view, i ->
            val dt = mAdapter!!.data[i] as JSONObject
            if (view.id == R.id.ll_clcik) {
                if (dt.getInt("status") == 1) {
                    (mAdapter!!.data[i] as JSONObject).put("status", 0)
                    sendList.remove((mAdapter!!.data[i] as JSONObject).getString("phone"))
                    chooseList.remove((mAdapter!!.data[i] as JSONObject).getString("headIcon"))
                } else {
                    // The limit is checked only when adding, so deselecting is always possible;
                    // with nine selected, a tenth tap shows the toast and changes nothing.
                    if(sendList.size >= 9){
                        showToast("一次最多只能选9个")
                        return@setOnItemChildClickListener
                    }
                    (mAdapter!!.data[i] as JSONObject).put("status", 1)
                    sendList.add((mAdapter!!.data[i] as JSONObject).getString("phone"))
                    chooseList.add((mAdapter!!.data[i] as JSONObject).getString("headIcon"))
                }
                mAdapter!!.notifyItemChanged(i)
                mAdapterChoose!!.setData(chooseList)
                // Scans only the rows currently loaded, so a fan still in sendList but filtered
                // out by the search does not keep ll_send visible.
                var isHaveSelect = false
                for (j in 0..mAdapter!!.data.size - 1) {
                   if((mAdapter!!.data[j] as JSONObject).getInt("status") == 1){
                       isHaveSelect = true
                   }
                }
                if(isHaveSelect){
                    ll_send.visibility = View.VISIBLE
                }else{
                    ll_send.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Requests 20 fans per page with type 1, capturing the keyword and page at call time so the
     * callbacks can tell whether their answer is still current.
     */
    private fun loadUserAction() {
        val httpParams = HttpParams()
        httpParams.put("keyword", keyword)
        httpParams.put("pageNum", pageNum)
        httpParams.put("pageSize", 20)
        httpParams.put("type", 1)
        val requestKeyword = keyword
        val requestPage = pageNum
        onGetRequestAction(HttpUrls.FOLLOW_USER_LIST_URL, httpParams,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // A response for a keyword that has since changed is discarded without
                    // touching the list or finishing the refresh indicators.
                    if (requestKeyword != keyword) {
                        return
                    }
                    val code = resObj!!.optInt("code")
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (code == 200) {
                        val data = resObj.optJSONObject("data")
                        setUser(data!!)
                    }
                }

                override fun onRequestError(resObj: JSONObject?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Steps back only if this failed request is still the latest page for the same
                    // keyword; for example, a failed load of page 3 sets pageNum back to 2. A
                    // failed page 1 is never stepped back.
                    if (requestKeyword == keyword && requestPage > 1 && requestPage == pageNum) {
                        pageNum = requestPage - 1
                    }
                }
                override fun onRequestFinish() {}
            }
        )
    }

    /**
     * Turns the server records into row objects holding id, headIcon, phone, nickName and status,
     * where status is 1 when the phone is already in sendList.
     */
    fun setUser(data : JSONObject ){
        tv_tips.setText("我的粉丝（" + data.getString("total") + "）")
        val jsonArray = data.getJSONArray("records")
        // Reset first so a fresh page 1 re-enables load-more after an earlier end; a page of fewer
        // than 20 records, e.g. 7, marks the end, while exactly 20 still allows another load.
        refreshLayout.resetNoMoreData()
        if (jsonArray.length() < 20) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()
        val moreList = java.util.ArrayList<JSONObject>()
        for (i in 0 until jsonArray.length()) {
            val data2 = JSONObject()
            data2.put("id", jsonArray.getJSONObject(i).getInt("userId"))
            data2.put("headIcon", jsonArray.getJSONObject(i).getString("avatar"))
            data2.put("phone", jsonArray.getJSONObject(i).getString("phone"))
            data2.put("status", if (sendList.contains(jsonArray.getJSONObject(i).getString("phone"))) 1 else 0)
            data2.put("nickName", jsonArray.getJSONObject(i).getString("nickName"))
            moreList.add(data2)
        }
        // Page 1 replaces the adapter data, later pages append; an empty page 1 hides the list and
        // shows the empty layout with the no_fans image.
        if (pageNum == 1) {
            mAdapter!!.setData(moreList)
            if (moreList.size == 0) {
                recyclerView.visibility = View.GONE
                base_empty_layout.visibility = View.VISIBLE
                tv_no_data.text = ""
                base_empty_img.setImageResource(R.drawable.no_fans)
            } else {
                recyclerView.visibility = View.VISIBLE
                base_empty_layout.visibility = View.GONE
            }
        } else {
            mAdapter!!.addMoreData(moreList)
        }
        // Same visibility rule as the click handler: ll_send is shown only while at least one
        // loaded row has status 1.
        var isHaveSelect = false
        for (j in 0..mAdapter!!.data.size - 1) {
            if((mAdapter!!.data[j] as JSONObject).getInt("status") == 1){
                isHaveSelect = true
            }
        }
        if(isHaveSelect){
            ll_send.visibility = View.VISIBLE
        }else{
            ll_send.visibility = View.GONE
        }
    }


    /**
     * For each selected phone, builds a payload from the activity's shared item: type 1 goods,
     * type 2 dynamic, type 3 user, each serialized by Gson with its own businessID.
     */
    fun sendChat(){
        for (i in 0..sendList.size - 1) {
            val gson = Gson()
            var type = (activity as ShareListAct).type;
            var data : String = "";
            if(type == 1){//商品
                val dt = CustomGoodsMessage()
                dt.goodsId = (activity as ShareListAct).goodsId;
                dt.goodsName = (activity as ShareListAct).goodsName;
                // Image paths from the activity are prefixed with Apps.imgIP; in the dynamic
                // branch dynamicIcon is used as it stands and dynamicVideo is prefixed only when
                // non-empty.
                dt.goodsIcon = Apps.imgIP + (activity as ShareListAct).goodsIcon;
                dt.goodsPrice = (activity as ShareListAct).goodsPrice;
                dt.businessID = "goods"
                data = gson.toJson(dt)
            }else if((activity as ShareListAct).type == 3){//用户
                val dt = CustomUserMessage()
                dt.nickName = (activity as ShareListAct).userName;
                dt.userId = (activity as ShareListAct).uid;
                dt.brief = (activity as ShareListAct).bref;
                dt.headIcon = Apps.imgIP + (activity as ShareListAct).headIcon;
                dt.businessID = "user"
                data = gson.toJson(dt)
            }else if((activity as ShareListAct).type == 2){//动态
                val dt = CustomDynamicMessage()
                dt.nickName = (activity as ShareListAct).userName;
                dt.dynamicId = (activity as ShareListAct).dynamicId;
                if((activity as ShareListAct).dynamicVideo == ""){
                    dt.dynamicVideo = "";
                }else{
                    dt.dynamicVideo = Apps.imgIP + (activity as ShareListAct).dynamicVideo ;
                }
                dt.dynamicIcon = (activity as ShareListAct).dynamicIcon;
                dt.dynamicTitle = (activity as ShareListAct).dynamicTitle
                dt.headIcon = Apps.imgIP + (activity as ShareListAct).headIcon;
                dt.businessID = "dynamic"
                data = gson.toJson(dt)
            }
            // The JSON text is sent as the raw bytes of an IM custom message.
            val message = V2TIMManager.getMessageManager().createCustomMessage(data.toByteArray())
            // Each recipient gets a separate one-to-one message, addressed by the phone string
            // stored in sendList.
            V2TIMManager.getMessageManager().sendMessage(
                message, sendList[i], null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null,
                object : V2TIMSendCallback<V2TIMMessage?> {
                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                        // Completion is judged only by the callback for the last index: its
                        // success shows the toast and closes the activity, whatever the other
                        // recipients' results.
                        if (content == "") {
                            if (i == sendList.size - 1) {
                                showToast("发送成功")
                                activity!!.finish()
                            }
                        } else {     //发送文本消息
                            // The text message to a recipient is sent only after that recipient's
                            // card succeeded, so the text never arrives without the card.
                            val message = V2TIMManager.getMessageManager().createTextMessage(content)
                            V2TIMManager.getMessageManager().sendMessage(
                                message, sendList[i], null,
                                V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null,
                                object : V2TIMSendCallback<V2TIMMessage?> {
                                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                                        if (i == sendList.size - 1) {
                                            showToast("发送成功")
                                            activity!!.finish()
                                        }
                                    }

                                    override fun onError(code: Int, desc: String) {
                                        if (i == sendList.size - 1) {
                                            showToast("发送失败")
                                        }
                                    }

                                    override fun onProgress(progress: Int) {}
                                })
                        }
                    }

                    // A failure toast is shown only when the card to the last recipient fails;
                    // failures for earlier recipients produce no message.
                    override fun onError(code: Int, desc: String) {
                        if (i == sendList.size - 1) {
                            showToast("发送失败")
                        }
                        //错误
                    }

                    override fun onProgress(progress: Int) {}
                })
  

        }
    }
}
