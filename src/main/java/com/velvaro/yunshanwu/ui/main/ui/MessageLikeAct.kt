/*
 * Shows the like-and-favourite messages as a paged list. Each page of 10 comes from
 * MESSAGE_LIKES_URL and is copied into MessageLikeAdapter; pull-to-refresh resets pageNum to 1 and
 * load-more raises it. Tapping an item stores that item's source fields, then asks
 * MESSAGE_CHECK_URL whether the content still exists. The reply either opens a detail screen
 * chosen by source type or shows a deleted toast. Separately, onResume and onStop pair
 * browse-begin and browse-end requests, with the server's pageID kept between them.
 */
package com.velvaro.yunshanwu.ui.main.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.HttpParams
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.message.adapter.MessageLikeAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailImageAct
import com.velvaro.yunshanwu.ui.find.ui.FindDetailVideoAct
import com.velvaro.yunshanwu.ui.find.ui.TiwenDetailAct
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct
import com.velvaro.yunshanwu.ui.user.ui.UserHomeAct

import kotlinx.android.synthetic.main.act_message_list.*

import org.json.JSONObject

class MessageLikeAct : ProAct() {

    /**
     * Created in initRecyclerView and then used with !!, so initRecyclerView must run before any
     * page result reaches setInfo; initView keeps that order.
     */
    var mAdapter: MessageLikeAdapter? = null


    /**
     * Throws NullPointerException if the activity was started with no extras, and returns 0 when
     * "type" is absent, because Bundle.getInt defaults to 0.
     */
    fun getType(): Int {
        val bundle = intent.extras
        return bundle!!.getInt("type")
    }

    /**
     * The refresh layout and adapter are set up before the first load because setInfo touches
     * both.
     */
    override fun initView() {
        findViewById<RelativeLayout>(R.id.rl_top).visibility = View.GONE
        setTitle("赞和收藏")
        initRefreshLayout()
        initRecyclerView()
        pageNum = 1
        loadInfoAction1()
    }

    override fun initData() {

    }

    override fun initListener() {
        iv_refresh_view.setOnClickListener {
            pageNum = 1
            loadInfoAction1()
        }

        image_back.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag stops a second onResume without an onStop in between from opening another
        // browse session.
        if (!browseOpen) {
            browseOpen = true
            startPageNum()
        }
    }

    private var browseOpen = false

    override fun onStop() {

        super.onStop()
        // Cleared before stopPageNum so the next onResume starts a fresh session.
        browseOpen = false
        stopPageNum()
    }

    private fun initRefreshLayout() {
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            loadInfoAction1()
        }

        // pageNum is raised before the request, and onLoadFailed rolls it back. For example, if
        // page 3 fails, pageNum returns to 2 and the next load-more asks for 3 again.
        refreshLayout.setOnLoadMoreListener {
            ++pageNum
            loadInfoAction1()
        }
    }


    fun initRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(getContexts()))
        mAdapter = MessageLikeAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        // Tapping layout_item runs the existence check, and tapping image_head opens UserHomeAct
        // for the item's userId; other child views do nothing.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val obj: JSONObject = mAdapter!!.getData()[position] as JSONObject
            if (view!!.id == R.id.layout_item) { //去验证内容是否删除
                // These fields are read later inside the check callback, so a later tap overwrites
                // them. setInfo stored the type and commentId as ints, but Android's
                // JSONObject.getString coerces them, so 1 reads as "1".
                userMsgFromType = obj.getString("userMsgFromType")
                userMsgFromId = obj.getInt("userMsgFromId")
                commentId = obj.getString("commentId")
                msgVod = obj.getString("msgVod")
                loadYanAction(obj.getInt("id"))
            } else if (view.id == R.id.image_head) {
                val intent = Intent(this, UserHomeAct::class.java)
                intent.putExtra("uid", obj.getInt("userId"))
                startActivity(intent)
            }
        }
    }




    var userMsgFromId: Int = 0
    var msgVod: String = ""
    var commentId: String = "0"

    var userMsgFromType: String = ""//信息来源 1-动态 3-问答 4-动态评论

    private var yanRequestId = 0

    /**
     * yanRequestId keeps the latest requested id, and a reply whose id differs returns early. With
     * quick taps on different items, only the last one navigates.
     */
    private fun loadYanAction(id: Int) {
        yanRequestId = id
        val params = HttpParams()
        params.put("id", id)
        onGetRequestAction(HttpUrls.MESSAGE_CHECK_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val status = resObj!!.optInt("code")
                refreshLayout.finishRefresh()
                if (id != yanRequestId) {
                    return
                }
                if (status == 200) {
                    val data = resObj.optBoolean("data")
                    // A false data value means the content was removed, and a toast is picked per
                    // type. Types other than "1", "3" and "4" show nothing.
                    if (!data) {//数据被删除
                        if (userMsgFromType == "1") {
                            showToast("该动态已删除")
                        } else if (userMsgFromType == "3") {
                            showToast("该回答已删除")
                        } else if (userMsgFromType == "4") {
                            showToast("该动态已删除")
                        }
                    } else {//数据存在，跳转查看详情
                        when (userMsgFromType) {
                            "1" -> {

                                // An empty msgVod opens the image detail screen; otherwise the
                                // video detail screen opens with fixed default extras. Both use
                                // request code 8888, while types "3" and "4" use plain onIntent.
                                if (msgVod.equals("")) {
                                    val bundle = Bundle()
                                    bundle.putInt("id", userMsgFromId)
                                    // toInt throws NumberFormatException on non-digits; commentId
                                    // came from getInt in setInfo, so it holds an integer's text.
                                    bundle.putInt("commentId",commentId.toInt())
                                    onIntentForResult(FindDetailImageAct::class.java, bundle,8888)
                                } else {
                                    val bundle = Bundle()
                                    bundle.putInt("id", userMsgFromId)
                                    bundle.putInt("commentId",commentId.toInt())
                                    bundle.putInt("type", -1)
                                    bundle.putInt("topicId", 0)
                                    bundle.putInt("userId", 0)
                                    bundle.putInt("dynamicFromType", 0)
                                    bundle.putInt("dynamicFromId", 0)
                                    bundle.putString("keyword", "")
                                    onIntentForResult(FindDetailVideoAct::class.java, bundle,8888)
                                }
                            }
                            "3" -> {
                                val bundle = Bundle()
                                bundle.putInt("id", 0)
                                bundle.putInt("answerId", userMsgFromId)
                                bundle.putInt("commentId", commentId.toInt())
                                onIntent(TiwenDetailAct::class.java, bundle)
                            }
                            "4" -> {
                                val bundle = Bundle()
                                bundle.putInt("id", userMsgFromId)
                                bundle.putInt("commentId", commentId.toInt())
                                bundle.putInt("isMai", 1)
                                onIntent(DynamicDetailAct::class.java, bundle)
                            }
                        }
                    }
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }

        })
    }


    /**
     * pageNum is shared by refresh, load-more and setInfo, which uses it to choose between
     * replacing and appending.
     */
    var pageNum: Int = 1
    /**
     * Replaced by a new list on every setInfo call, so it only ever holds the latest page.
     */
    var list: ArrayList<JSONObject> = ArrayList()

    private fun loadInfoAction1() {
        val params = HttpParams()
        params.put("pageNum", pageNum)
        // The page size of 10 must match the threshold in setInfo, or the no-more-data check goes
        // wrong.
        params.put("pageSize", 10)
        onGetRequestAction(HttpUrls.MESSAGE_LIKES_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val status = resObj!!.optInt("code")
                // Only the refresh is finished here; the load-more state is finished in setInfo or
                // onLoadFailed.
                refreshLayout.finishRefresh()
                if (status == 200) {
                    val data = resObj.optJSONObject("data")
                    // Throws if "data" is missing or is not an object.
                    setInfo(data!!)
                } else {
                    onLoadFailed()
                }
            }

            override fun onRequestFinish() {

            }

            override fun onRequestError(resObj: JSONObject?) {
                onLoadFailed()
            }
        })
    }

    /**
     * Rolls back only above page 1, so a failed refresh leaves pageNum at 1.
     */
    private fun onLoadFailed() {
        refreshLayout.finishLoadMore()
        if (pageNum > 1) {
            --pageNum
        }
    }

    fun setInfo(data: JSONObject) {
        // The no-more flag is cleared first and then set again only for a short page. For example,
        // 7 records end loading, while exactly 10 leave it enabled; the next request then returns
        // 0 and sets the flag.
        refreshLayout.resetNoMoreData()
        val records = data.getJSONArray("records")
        if (records.length() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        refreshLayout.finishLoadMore()

        list = ArrayList<JSONObject>()
        val len = records.length()
        if (len > 0) {
            for (index in 0 until len) {
                // Only the listed fields are copied into a fresh object. Any missing field throws
                // JSONException from getInt or getString, which aborts the whole page.
                val temp: JSONObject = JSONObject()
                temp.put("id", records.getJSONObject(index).getInt("id"))
                temp.put("userId", records.getJSONObject(index).getInt("userId"))
                temp.put("nickName", records.getJSONObject(index).getString("nickName"))
                temp.put("avatar", records.getJSONObject(index).getString("avatar"))
                temp.put("phone", records.getJSONObject(index).getString("phone"))
                temp.put("msgImg", records.getJSONObject(index).getString("msgImg"))
                temp.put("msgVod",records.getJSONObject(index).getString("msgVod"))
                temp.put("remark", records.getJSONObject(index).getString("remark"))
                temp.put("des", records.getJSONObject(index).getString("des"))
                temp.put("createDt", getTime(records.getJSONObject(index).getString("createDt")))
                temp.put("interestStatus", records.getJSONObject(index).getInt("interestStatus"))
                temp.put(
                    "userMsgFromType",
                    records.getJSONObject(index).getInt("userMsgFromType")
                )
                temp.put(
                    "userMsgFromId",
                    records.getJSONObject(index).getInt("userMsgFromId")
                )
                temp.put("commentId", records.getJSONObject(index).getInt("commentId"))

                list.add(temp)
            }
        }

        // Page 1 replaces the adapter data and toggles the empty view. Later pages append and
        // leave the empty view as it is.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            if (list.size == 0) {
                base_empty_layout.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                base_empty_layout.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            mAdapter!!.addMoreData(list)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.act_message_list
    }

    /**
     * pageNo is sent when a browse session begins, and pageID holds the id the server returns for
     * that session.
     */
    var pageNo = "0501" //需要判断的参数
    var pageID = "" //返回的数据 id


    private fun startPageNum() {
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                val status = resObj!!.optInt("code")
                if (status == 200) {
                    // Stored only on code 200; otherwise pageID stays empty and stopPageNum sends
                    // nothing.
                    pageID = resObj.getString("data")
                }
            }

            override fun onRequestError(resObj: JSONObject?) {

            }

            override fun onRequestFinish() {

            }
        })
    }


    private fun stopPageNum() {
        // pageID is cleared before sending, so a repeated stop cannot end the same session twice.
        // If the begin reply has not arrived yet, no end request is sent.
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
}
