/*
 * Lists the users the current user follows, 20 per page, lets the user pick up to nine of them,
 * and sends each picked user a shared card as a custom IM message, optionally followed by a typed
 * text. Search text from the host activity, pull-to-refresh, load-more and the activity's refresh
 * icon each set or advance pageNum and then call loadUserAction, whose accepted replies go to
 * setUser to fill ShareListAdapter. Selection state is kept twice: in each adapter row's "status"
 * field and in the parallel sendList (phones) and chooseList (avatars) lists, which drive the
 * chosen-avatar strip and the send bar. sendChat reads the card details from the hosting
 * ShareListAct, so the fragment only works inside that activity.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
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
import org.json.JSONException
import org.json.JSONObject

class FollowFragment1 : ProFragment() {
    /**
     * Rows are JSONObjects built in setUser with id, headIcon, phone, status and nickName keys;
     * created in initAdapter, so it is null until initView has run.
     */
    var mAdapter: ShareListAdapter? = null
    var mAdapterChoose: ShareChooseAdapter? = null
    /**
     * Set from the response's total and written into tv_tips, which initView hides.
     */
    var total = 0
    /**
     * Avatar values of the selected rows in selection order; the whole list is handed to
     * mAdapterChoose after every toggle.
     */
    var chooseList = ArrayList<String>()
    /**
     * Text from et_content captured when send is tapped; when empty, only the card is sent to each
     * recipient.
     */
    var content = ""
    /**
     * Phone of each selected row, used as the receiver ID in sendMessage; kept in step with
     * chooseList and capped at 9 by the row click handler.
     */
    var sendList = ArrayList<String>()
    /**
     * Current search text; loadUserAction snapshots it so that replies for an older keyword can be
     * dropped.
     */
    var keyword = ""
    /**
     * 1-based page number: load-more increments it, refresh and search reset it to 1, and a failed
     * load rolls it back.
     */
    var pageNum = 1

    override fun initView() {
        // The layout's own tips and search bar are hidden; searching uses the et_search box of the
        // host activity instead.
        requireView().findViewById<TextView>(R.id.tv_tips).setVisibility(View.GONE)
        requireView().findViewById<LinearLayout>(R.id.ll_search).setVisibility(View.GONE)
        // Refresh layout and adapters are set up here, before initListener wires handlers that
        // load data into them.
        initRefreshLayout()
        initAdapter()
    }

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener(View.OnClickListener {
            pageNum = 1
            loadUserAction()
        })
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener(View.OnClickListener {
            // Clears the keyword and the search field, then reloads page 1, so the list is
            // unfiltered again.
            keyword = ""
            requireView().findViewById<EditText>(R.id.et_search).setText("")
            pageNum = 1
            loadUserAction()
        })
        (activity as ShareListAct).findViewById<EditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    setKeywords(s.toString())
                }
            })
        requireView().findViewById<TextView>(R.id.tv_send)
            .setOnClickListener(View.OnClickListener {
                content = requireView().findViewById<EditText>(R.id.et_content).getText().toString()
                // Sending needs at least one selected recipient; the typed text may be empty.
                if (sendList.size > 0) {
                    sendChat()
                }
            })
    }

    /**
     * The single path for search-driven loads: tv_cancel is shown only for a non-empty keyword,
     * and the list always restarts at page 1.
     */
    fun setKeywords(keyword: String) {
        if (keyword != "") {
            requireView().findViewById<TextView>(R.id.tv_cancel).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<TextView>(R.id.tv_cancel).setVisibility(View.GONE)
        }
        this.keyword = keyword
        pageNum = 1
        loadUserAction()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the activity's search box, so each return to this fragment reloads page 1 with
        // that text even if it has not changed.
        val keywords =
            (activity as ShareListAct).findViewById<EditText>(R.id.et_search).getText().toString()
        setKeywords(keywords)
    }

    override fun processLogic(savedInstanceState: Bundle?) {}

    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setBackgroundColor(Color.parseColor("#f8f8f8"))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // Pull-to-refresh restarts at page 1 with the current keyword.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(
            OnRefreshListener { refreshLayout: RefreshLayout ->
                pageNum = 1
                loadUserAction()
            })
        // Load-more asks for the next page; e.g. on page 2 it requests 3, and if that fails
        // onRequestFinish puts pageNum back to 2.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(OnLoadMoreListener { refreshLayout: RefreshLayout ->
                pageNum = pageNum + 1
                loadUserAction()
            })
    }

    private fun initAdapter() {
        // The horizontal strip shows avatars of selected users; the vertical list below shows the
        // followed users.
        requireView().findViewById<RecyclerView>(R.id.recyclerChoose).setLayoutManager(
            LinearLayoutManager(
                getContexts(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        mAdapterChoose =
            ShareChooseAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerChoose))
        requireView().findViewById<RecyclerView>(R.id.recyclerChoose).setAdapter(mAdapterChoose)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(LinearLayoutManager(getContexts()))
        mAdapter = ShareListAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setItemAnimator(DefaultItemAnimator())
        // Tapping ll_clcik toggles a row. The selected branch is checked first, so with 9
        // recipients a selected row can still be deselected, while an unselected row shows a toast
        // and nothing changes.
        mAdapter!!.setOnItemChildClickListener { group: ViewGroup, view: View, i: Int ->
            val obj = mAdapter!!.getData()[i] as JSONObject
            if (view.id == R.id.ll_clcik) {
                if (obj.getInt("status") == 1) {
                    (mAdapter!!.getData()[i] as JSONObject).put("status", 0)
                    // Removes by value, dropping the first matching phone and avatar from the two
                    // lists.
                    sendList.remove((mAdapter!!.getData()[i] as JSONObject).getString("phone"))
                    chooseList.remove((mAdapter!!.getData()[i] as JSONObject).getString("headIcon"))
                } else if (sendList.size >= 9) {
                    showToast("一次最多只能选9个")
                    return@setOnItemChildClickListener
                } else {
                    (mAdapter!!.getData()[i] as JSONObject).put("status", 1)
                    sendList.add((mAdapter!!.getData()[i] as JSONObject).getString("phone"))
                    chooseList.add((mAdapter!!.getData()[i] as JSONObject).getString("headIcon"))
                }
                // Redraws only the toggled row, then refreshes the strip from the full chooseList.
                mAdapter!!.notifyItemChanged(i)
                mAdapterChoose!!.setData(chooseList)
                // Show the send bar while at least one item is selected
                var isShow = false
                var j = 0
                // Scans every loaded row's status, not sendList, so the send bar follows the flags
                // of the rows currently in the adapter.
                val m = mAdapter!!.getData().size - 1
                while (j <= m) {
                    if ((mAdapter!!.getData()[j] as JSONObject).getInt("status") == 1) {
                        isShow = true
                    }
                    j++
                }
                if (isShow) {
                    requireView().findViewById<LinearLayout>(R.id.ll_send).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_send).setVisibility(View.GONE)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_each
    }

    override fun initData() {}
    /**
     * Sends one custom message per phone in sendList, built from ShareListAct fields by type: 1 is
     * a goods card, 3 a user card, 2 a dynamic card; any other type leaves json empty. The loop
     * does not wait, so all sends run at once.
     */
    fun sendChat() {
        var j = 0
        val m = sendList.size - 1
        while (j <= m) {
            // Captures this recipient's position for the callbacks, since j keeps changing while
            // the sends complete.
            val index = j
            val gson = Gson()
            var json = ""
            if ((activity as ShareListAct).type == 1) {
                val shopMessage = CustomGoodsMessage()
                shopMessage.goodsId = (activity as ShareListAct).goodsId
                shopMessage.goodsName = (activity as ShareListAct).goodsName
                // Image paths get the Apps.imgIP prefix, and businessID tags which card type the
                // receiver should render.
                shopMessage.goodsIcon = Apps.imgIP + (activity as ShareListAct).goodsIcon
                shopMessage.goodsPrice = (activity as ShareListAct).goodsPrice
                shopMessage.businessID = "goods"
                json = gson.toJson(shopMessage)
            } else if ((activity as ShareListAct).type == 3) {
                val shopMessage = CustomUserMessage()
                shopMessage.nickName = (activity as ShareListAct).userName
                shopMessage.userId = (activity as ShareListAct).uid
                shopMessage.brief = (activity as ShareListAct).bref
                shopMessage.headIcon = Apps.imgIP + (activity as ShareListAct).headIcon
                shopMessage.businessID = "user"
                json = gson.toJson(shopMessage)
            } else if ((activity as ShareListAct).type == 2) {
                val shopMessage = CustomDynamicMessage()
                shopMessage.nickName = (activity as ShareListAct).userName
                shopMessage.dynamicId = (activity as ShareListAct).dynamicId
                // An empty video path stays empty rather than becoming the bare Apps.imgIP prefix;
                // dynamicIcon is passed without the prefix.
                if ((activity as ShareListAct).dynamicVideo == "") {
                    shopMessage.dynamicVideo = ""
                } else {
                    shopMessage.dynamicVideo = Apps.imgIP + (activity as ShareListAct).dynamicVideo
                }
                shopMessage.dynamicIcon = (activity as ShareListAct).dynamicIcon
                shopMessage.dynamicTitle = (activity as ShareListAct).dynamicTitle
                shopMessage.headIcon = Apps.imgIP + (activity as ShareListAct).headIcon
                shopMessage.businessID = "dynamic"
                json = gson.toJson(shopMessage)
            }
            var customMessage =
                V2TIMManager.getMessageManager().createCustomMessage(json.toByteArray())
            V2TIMManager.getMessageManager().sendMessage(
                customMessage,
                sendList[j],
                null,
                V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                false,
                null,
                object : V2TIMSendCallback<V2TIMMessage?> {
                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                        // With no text, only the card for the last position in sendList (by index,
                        // not by which reply arrives last) shows the success toast and closes the
                        // activity.
                        if (content == "") {
                            if (index == sendList.size - 1) {
                                showToast("发送成功")
                                activity!!.finish()
                            }
                        } else {
                            // Follow the shared card with the typed text message
                            customMessage =
                                V2TIMManager.getMessageManager().createTextMessage(content)
                            V2TIMManager.getMessageManager().sendMessage(
                                customMessage,
                                sendList[index], null,
                                V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                                false, null, object : V2TIMSendCallback<V2TIMMessage?> {
                                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                                        // As with the card, only the last position's text reply
                                        // closes the activity.
                                        if (index == sendList.size - 1) {
                                            showToast("发送成功")
                                            activity!!.finish()
                                        }
                                    }

                                    override fun onProgress(i: Int) {}
                                    override fun onError(i: Int, s: String?) {
                                        // Failure toasts appear only for the last position;
                                        // failures for other recipients show nothing.
                                        if (index == sendList.size - 1) {
                                            showToast("发送失败")
                                        }
                                    }
                                })
                        }
                    }

                    override fun onProgress(i: Int) {}
                    override fun onError(i: Int, s: String?) {
                        // A failed card send for the last position shows the failure toast and
                        // skips its text message.
                        if (index == sendList.size - 1) {
                            showToast("发送失败")
                        }
                    }
                })
            j++
        }
    }

    private fun loadUserAction() {
        // Snapshots of keyword and page let the callbacks tell whether this reply is still the
        // current one.
        val reqKeyword = keyword
        val reqPage = pageNum
        val params = HttpParams()
        params.put("keyword", keyword)
        params.put("pageNum", pageNum)
        // Page size 20 matches the threshold setUser uses to detect the last page.
        params.put("pageSize", 20)
        params.put("type", 0)
        // ProAct reports network errors and codes 201/500 only through onRequestFinish.
        var loaded = false
        onGetRequestAction(
            HttpUrls.FOLLOW_USER_LIST_URL,
            params,
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                    // A response for a keyword or page that is no longer current is ignored.
                    if (reqKeyword != keyword || reqPage != pageNum) return
                    val code = resObj!!.optInt("code")
                    // Stops the refresh and load-more animations for any code; a non-200 code
                    // leaves loaded false, so onRequestFinish rolls the page back.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                    if (code == 200) {
                        loaded = true
                        val data = resObj.optJSONObject("data")
                        setUser(data!!)
                    }
                }

                override fun onRequestFinish() {
                    // Runs when no current 200 reply was applied; e.g. a load-more for page 3
                    // answered with code 500 sets pageNum to 2, so the next load-more asks for 3
                    // again. Page 1 is never lowered.
                    if (loaded || reqKeyword != keyword || reqPage != pageNum) return
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                    if (pageNum > 1) {
                        pageNum = pageNum - 1
                    }
                }
                // Left empty; cleanup and page rollback happen in onRequestFinish.
                override fun onRequestError(resObj: JSONObject?) {}
            })
    }

    @Throws(JSONException::class)
    fun setUser(data: JSONObject) {
        // getInt and getJSONArray throw JSONException when total, records or a row field is
        // missing, and the exception propagates to the caller.
        total = data.getInt("total")
        requireView().findViewById<TextView>(R.id.tv_tips).setText("我的关注（$total）")
        val jArr = data.getJSONArray("records")
        // Clears any earlier no-more-data state, then sets it again when fewer than 20 records
        // came back: 15 records disables load-more, while exactly 20 keeps it on until a later
        // page returns fewer.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).resetNoMoreData()
        if (jArr.length() < 20) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        val list = ArrayList<JSONObject>()
        var i = 0
        val len = jArr.length()
        while (i < len) {
            val obj = JSONObject()
            // Maps the server fields userId and avatar to the id and headIcon keys the adapter
            // rows use.
            obj.put("id", jArr.getJSONObject(i).getInt("userId"))
            obj.put("headIcon", jArr.getJSONObject(i).getString("avatar"))
            obj.put("phone", jArr.getJSONObject(i).getString("phone"))
            // A loaded row starts selected only if its phone is already in sendList.
            obj.put("status", if (sendList.contains(jArr.getJSONObject(i).getString("phone"))) 1 else 0)
            obj.put("nickName", jArr.getJSONObject(i).getString("nickName"))
            list.add(obj)
            i++
        }
        // Page 1 replaces the list and handles the empty case; later pages are appended to the
        // rows already shown.
        if (pageNum == 1) {
            mAdapter!!.setData(list)
            // An empty first page hides the list and shows the shared empty layout with the
            // no_follow image and no text.
            if (list.size == 0) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_no_data).setText("")
                requireView().findViewById<ImageView>(R.id.base_empty_img)
                    .setImageResource(R.drawable.no_follow)
            } else {
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.base_empty_layout).setVisibility(
                    View.GONE
                )
            }
        } else {
            mAdapter!!.addMoreData(list)
        }
    }
}
