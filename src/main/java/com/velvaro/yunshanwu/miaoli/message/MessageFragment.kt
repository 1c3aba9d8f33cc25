package com.velvaro.yunshanwu.miaoli.message

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListFilter
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuicore.TUICore
import com.velvaro.yunshanwu.HostActivity
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.http.HttpUrls
import com.velvaro.yunshanwu.miaoli.message.adapter.ChatAdapter
import com.velvaro.yunshanwu.pro.IRequestCallback
import com.velvaro.yunshanwu.pro.ProAct
import com.velvaro.yunshanwu.pro.ProFragment
import com.velvaro.yunshanwu.ui.login.LoginActivity
import com.velvaro.yunshanwu.ui.main.ui.MessageCommentAct
import com.velvaro.yunshanwu.ui.main.ui.MessageFollowAct
import com.velvaro.yunshanwu.ui.main.ui.MessageLikeAct
import com.velvaro.yunshanwu.ui.main.ui.SystemAct

import org.json.JSONObject

/**
 * 消息中心: unread counts of likes, comments, new followers and system messages (MESSAGE_INDEX_URL), each row
 * opening its list, and the recent one-to-one chats. HostActivity tab 2 (type 0) and MessageAct (type 1, with back).
 */
class MessageFragment : ProFragment() {

    var mAdapter: ChatAdapter? = null
    var pageNo = "0500"
    var pageID = ""

    fun newInstance(type: Int): MessageFragment {
        val fragment = MessageFragment()
        val bundle = Bundle()
        bundle.putInt("type", type)
        fragment.arguments = bundle
        return fragment
    }

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun processLogic(savedInstanceState: Bundle?) {}

    override fun initView() {
        val type = arguments?.getInt("type") ?: 0
        requireView().findViewById<View>(R.id.iv_message_back).visibility = if (type == 1) View.VISIBLE else View.GONE
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerChat)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ChatAdapter(recyclerView)
        recyclerView.adapter = mAdapter
    }

    override fun initData() {}

    override fun initListener() {
        (activity as ProAct).iv_refresh_view.setOnClickListener { loadInfoAction() }
        requireView().findViewById<View>(R.id.iv_message_back).setOnClickListener { requireActivity().finish() }
        requireView().findViewById<View>(R.id.ll_message_like).setOnClickListener { openList(MessageLikeAct::class.java) }
        requireView().findViewById<View>(R.id.ll_message_comment).setOnClickListener { openList(MessageCommentAct::class.java) }
        requireView().findViewById<View>(R.id.ll_message_follow).setOnClickListener { openList(MessageFollowAct::class.java) }
        requireView().findViewById<View>(R.id.ll_message_system).setOnClickListener { openList(SystemAct::class.java) }
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ll_chat) {
                // The chat id is the peer's phone, as UserHomeAct and EachFragment open it.
                val item = mAdapter!!.data[position]
                val bundle = Bundle()
                bundle.putInt("chatType", 1)
                bundle.putString("chatId", item.getString("phone"))
                bundle.putString("chatName", item.getString("nickName"))
                bundle.putBoolean("isTopChat", false)
                bundle.putString("faceUrl", item.getString("headIcon"))
                TUICore.startActivity("TUIC2CChatActivity", bundle)
            }
        }
    }

    private fun openList(cls: Class<*>) {
        if (token == "") onIntent(LoginActivity::class.java) else onIntent(cls)
    }

    /** True while this page is the one on screen: HostActivity's tab 2, or always inside MessageAct. */
    private fun isCurrentPage(): Boolean = (activity as? HostActivity)?.let { it.mCurrentIndex == 2 } ?: true

    /** HostActivity also calls this by hand when it shows the tab again (hide/show runs no lifecycle). */
    override fun onResume() {
        super.onResume()
        if (isCurrentPage()) {
            loadInfoAction()
            if (pageID == "") startPageNum()
        }
    }

    override fun onStop() {
        super.onStop()
        if (isCurrentPage()) stopPageNum()
    }

    fun loadInfoAction() {
        if (token == "") return
        onGetRequestAction(HttpUrls.MESSAGE_INDEX_URL, HttpParams(), object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200 && view != null) setInfo(resObj.optJSONObject("data") ?: JSONObject())
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
        loadChatAction()
    }

    fun setInfo(data: JSONObject) {
        setNum(R.id.tv_like_num, data.optInt("likesNum"))
        setNum(R.id.tv_comment_num, data.optInt("commentNum"))
        setNum(R.id.tv_follow_num, data.optInt("followNum"))
        Apps.sysNum = data.optInt("sysNum")
        setNum(R.id.tv_system_num, Apps.sysNum)
        // The latest system message, or null when there is none.
        val sysMsg = data.optJSONObject("sysMsg")
        requireView().findViewById<TextView>(R.id.tv_system_des).text = sysMsg?.optString("title") ?: "暂无系统消息"
        (activity as? HostActivity)?.setChageNum()
    }

    private fun setNum(id: Int, num: Int) {
        val badge = requireView().findViewById<TextView>(id)
        badge.visibility = if (num > 0) View.VISIBLE else View.GONE
        badge.text = if (num > 99) "99+" else num.toString()
    }

    /** Recent one-to-one chats, read through Gson as ShareListFragment does. */
    private fun loadChatAction() {
        val filter = V2TIMConversationListFilter()
        filter.setConversationType(V2TIMConversation.V2TIM_C2C)
        V2TIMManager.getConversationManager().getConversationListByFilter(filter, 0, 100,
            object : V2TIMValueCallback<V2TIMConversationResult?> {
                override fun onSuccess(result: V2TIMConversationResult?) {
                    val root = view ?: return
                    val conversations = JSONObject(Gson().toJson(result)).getJSONObject("conversationResult")
                        .getJSONArray("conversationList")
                    val list = ArrayList<JSONObject>()
                    for (i in 0 until conversations.length()) {
                        val item = JSONObject()
                        item.put("nickName", conversations.getJSONObject(i).optString("c2cNickname"))
                        item.put("headIcon", conversations.getJSONObject(i).optString("c2cFaceUrl"))
                        item.put("phone", conversations.getJSONObject(i).optString("c2cUserID"))
                        list.add(item)
                    }
                    mAdapter!!.setData(list)
                    root.findViewById<View>(R.id.tv_chat_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onError(code: Int, desc: String) {}
            })
    }

    private fun startPageNum() {
        if (token == "") return
        val params = HttpParams()
        params.put("pageNo", pageNo)
        params.put("sourceName", "yingyongbao")
        onGetRequestAction(HttpUrls.BROWSE_BEGIN_URL, params, object : IRequestCallback {
            override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {
                if (resObj!!.optInt("code") == 200) pageID = resObj.getString("data")
            }

            override fun onRequestError(resObj: JSONObject?) {}

            override fun onRequestFinish() {}
        })
    }

    private fun stopPageNum() {
        if (pageID != "") {
            val params = HttpParams()
            params.put("id", pageID)
            pageID = ""
            onGetRequestAction(HttpUrls.BROWSE_END_URL, params, object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, resObj: JSONObject?) {}

                override fun onRequestError(resObj: JSONObject?) {}

                override fun onRequestFinish() {}
            })
        }
    }
}
