/*
 * Loads the user's one-to-one chat conversations from the Tencent IM SDK, shows them as a
 * selectable, searchable list, and sends a custom share card (goods, user or dynamic, chosen by
 * the host activity's type) to each picked conversation, optionally followed by typed text.
 * initAdapter fetches the conversations, stores the result in data, and setData turns it into row
 * objects in list and listAll; setKeywords filters those rows by nickname. Selection state lives
 * in sendList (user IDs) and chooseList (avatar URLs), which the row click handler updates
 * together. sendChat reads the share payload from the host, which must be ShareListAct, and counts
 * the asynchronous send callbacks before reporting.
 */
package com.velvaro.yunshanwu.miaoli.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListFilter
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomDynamicMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomGoodsMessage
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomUserMessage
import com.velvaro.yunshanwu.R
import com.velvaro.yunshanwu.app.Apps
import com.velvaro.yunshanwu.miaoli.main.adapter.ShareChooseAdapter
import com.velvaro.yunshanwu.miaoli.main.adapter.ShareListAdapter
import com.velvaro.yunshanwu.miaoli.user.act.ShareListAct
import com.velvaro.yunshanwu.pro.ProFragment
import org.json.JSONObject

class ShareListFragment : ProFragment() {

    /**
     * Main conversation list; its rows carry nickName, headIcon, phone (the conversation's user
     * ID) and status (1 = picked).
     */
    var mAdapter: ShareListAdapter? = null
    /**
     * Horizontal strip showing the avatars of the picked rows.
     */
    var mAdapterChoose: ShareChooseAdapter? = null

    /**
     * Rows rebuilt by setData from the latest conversation result; setKeywords filters this list.
     */
    var list = arrayListOf<JSONObject>()
    /**
     * Holds the same row objects as list, shown again when the search keyword is cleared.
     */
    var listAll = arrayListOf<JSONObject>()

    /**
     * Text typed in et_content, read when send is tapped; an empty value means only the card is
     * sent.
     */
    var content = ""

    /**
     * Receiver user IDs in the order they were picked; the click handler refuses to add a tenth.
     */
    var sendList = arrayListOf<String>()
    /**
     * Avatar URLs of picked rows, added and removed together with sendList.
     */
    var chooseList = arrayListOf<String>()

    /**
     * Holds the conversationResult object after a successful load; until then it has no
     * conversationList key, which the search watcher checks.
     */
    var data =JSONObject()

    /**
     * Hides the tips and in-fragment search bar, then builds the views; initAdapter also starts
     * the conversation fetch, so the fragment view must already exist.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_search).visibility = View.GONE

        initRefreshLayout()
        initAdapter()

    }

    override fun initListener() {
        // The search field belongs to the host activity, so the cast requires the host to be
        // ShareListAct.
        var search = (requireActivity() as ShareListAct).findViewById<EditText>(R.id.et_search)
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!data.has("conversationList")) return
                var s1 = s.toString()
                // Rebuilding from data first means each keyword filters the full set and statuses
                // reflect the current sendList.
                setData()
                setKeywords(s1)
            }
        })
        requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener {

            content = requireView().findViewById<EditText>(R.id.et_content).text.toString()

            // Tapping send does nothing until at least one conversation is picked.
            if(sendList.size>0){
                sendChat()
            }


        }
    }

    /**
     * Case-sensitive substring match on nickName: keyword "an" keeps "Dan" but not "ANDY". An
     * empty keyword shows listAll and hides the cancel button. Either way the empty placeholder is
     * shown when no rows remain.
     */
    fun setKeywords(keyword: String) {
        // This local list shadows the field, so the loop below reads the field through this.list.
        var list = arrayListOf<JSONObject>()

        if (keyword != "") {

            requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE


            for (item in this.list) {

                var nickname = item.getString("nickName")

                if (nickname.contains(keyword)) {
                    list.add(item)
                }
            }

            mAdapter!!.setData(list)

        } else {

            requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            mAdapter!!.setData(listAll)
        }

        if(mAdapter!!.data.size==0){

            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_data).text =
                ""
            requireView().findViewById<ImageView>(R.id.base_empty_img)
                .setImageResource(R.drawable.no_friends)
        }else{
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.GONE
        }
    }

    /**
     * Starts each data setup with no recipients; chooseList is not reset here.
     */
    override fun initData() {
        sendList = arrayListOf<String>()
    }

    override fun getLayoutId(): Int = R.layout.fragment_each

    override fun processLogic(savedInstanceState: Bundle?) {
    }


    /**
     * Both pull gestures are disabled, so the refresh layout only serves as a styled container.
     */
    private fun initRefreshLayout() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setEnableLoadMore(false)
            setEnableRefresh(false)
            setBackgroundColor(Color.parseColor("#f8f8f8"))
        }

    }


    private fun initAdapter() {

        //设置管理器
        requireView().findViewById<RecyclerView>(R.id.recyclerChoose).layoutManager =
            LinearLayoutManager(getContexts(), LinearLayoutManager.HORIZONTAL, false)
        //设置adapter
        mAdapterChoose = ShareChooseAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerChoose))
        requireView().findViewById<RecyclerView>(R.id.recyclerChoose).adapter = mAdapterChoose

        //设置管理器
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(getContexts())
        //设置adapter
        mAdapter = ShareListAdapter(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // Tapping a row toggles its status and keeps sendList and chooseList in step with it.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            var item = mAdapter!!.data[position]

            when (view.id) {
                R.id.ll_clcik -> {
                    if (item.getInt("status") == 1) {
                        mAdapter!!.data[position].put("status", 0)
                        sendList.remove(mAdapter!!.data[position].getString("phone"))
                        chooseList.remove(mAdapter!!.data[position].getString("headIcon"))
                    } else {

                        // Example: with 9 picked, tapping an unpicked row only shows the toast and
                        // changes nothing. Tapping a picked row still deselects it, because that
                        // branch is checked first.
                        if(sendList.size>=9){
                            showToast("一次最多只能选9个")
                            return@setOnItemChildClickListener
                        }

                        mAdapter!!.data[position].put("status", 1)
                        sendList.add(mAdapter!!.data[position].getString("phone"))
                        chooseList.add(mAdapter!!.data[position].getString("headIcon"))
                    }

                    // Refreshes the avatar strip from the current picks.
                    mAdapterChoose!!.setData(chooseList)

                    mAdapter!!.notifyItemChanged(position)

                    // show the send bar while at least one item is selected
                    var k = 0

                    // k becomes 1 if any row in the adapter has status 1, which keeps the send bar
                    // visible.
                    for (i in 0..mAdapter!!.data.size-1){
                       if(mAdapter!!.data[i].getInt("status")==1){
                           k =1
                       }
                    }

                    if(k==1){
                        requireView().findViewById<LinearLayout>(R.id.ll_send).visibility =View.VISIBLE
                    }else{
                        requireView().findViewById<LinearLayout>(R.id.ll_send).visibility =View.GONE
                    }

                }
            }
        }


        // Only one-to-one (C2C) conversations are requested.
        var v2TIMConversationListFilter = V2TIMConversationListFilter()
        v2TIMConversationListFilter.setConversationType(V2TIMConversation.V2TIM_C2C)

        // Requests one page starting at offset 0 with a count of 100, so at most 100 conversations
        // are listed.
        V2TIMManager.getConversationManager()
            .getConversationListByFilter(
                v2TIMConversationListFilter,
                0,
                100,
                object : V2TIMValueCallback<V2TIMConversationResult?> {
                    override fun onSuccess(v2TIMConversationResult: V2TIMConversationResult?) {


                        // The SDK result is serialized with Gson and read back as JSON, so the
                        // keys used in setData follow the SDK object's field names.
                        data = JSONObject(Gson().toJson(v2TIMConversationResult)).getJSONObject("conversationResult")


                        setData()

                        // An empty result shows the no-friends placeholder; otherwise the rows go
                        // to the adapter.
                        if(list.size==0){
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_no_data).text =
                                ""
                            requireView().findViewById<ImageView>(R.id.base_empty_img)
                                .setImageResource(R.drawable.no_friends)
                        }else{
                            mAdapter!!.setData(list)
                        }




                    }

                    // On failure data keeps its previous value, so the search watcher stays
                    // inactive if nothing had loaded.
                    override fun onError(code: Int, desc: String) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.base_empty_layout).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_no_data).text =
                            ""
                        requireView().findViewById<ImageView>(R.id.base_empty_img)
                            .setImageResource(R.drawable.no_friends)
                    }
                })

    }

    /**
     * Sends to all recipients at once; onSent counts one completion per recipient. Example: 3
     * recipients, one fails; after the third callback finished is 3 and failed is 1, so the
     * failure toast shows and the screen stays open. Only full success closes the activity.
     */
    fun sendChat() {
        // total is taken before sending, so onSent knows when the last recipient has completed.
        var total = sendList.size
        var finished = 0
        var failed = 0
        fun onSent(ok: Boolean) {
            finished++
            if (!ok) failed++
            if (finished == total) {
                if (failed == 0) {
                    showToast("发送成功")
                    requireActivity().finish()
                } else {
                    showToast("发送失败")
                }
            }
        }


        for (i in 0..sendList.size - 1) {

            var gson = Gson()

            var message_json = ""
            // Type 1 builds a goods card, 3 a user card, 2 a dynamic card; any other type leaves
            // message_json empty and an empty custom message is still sent.
            if ((requireActivity() as ShareListAct).type == 1) {
                var data = CustomGoodsMessage()

                data.goodsId =(requireActivity() as ShareListAct).goodsId
                data.goodsName =(requireActivity() as ShareListAct).goodsName
                // Image paths from the host are relative and get the Apps.imgIP prefix.
                data.goodsIcon = Apps.imgIP+(requireActivity() as ShareListAct).goodsIcon
                data.goodsPrice =(requireActivity() as ShareListAct).goodsPrice
                data.businessID = "goods"

                message_json = gson.toJson(data)

            } else if ((requireActivity() as ShareListAct).type == 3) {
                var data = CustomUserMessage()

                data.nickName =(requireActivity() as ShareListAct).userName
                data.userId =(requireActivity() as ShareListAct).uid
                data.brief =(requireActivity() as ShareListAct).bref
                data.headIcon = Apps.imgIP+(requireActivity() as ShareListAct).headIcon
                data.businessID = "user"

                message_json = gson.toJson(data)

            } else if ((requireActivity() as ShareListAct).type == 2) {
                var data = CustomDynamicMessage()

                data.nickName =(requireActivity() as ShareListAct).userName
                data.dynamicId =(requireActivity() as ShareListAct).dynamicId
                // An empty video path stays empty instead of becoming the bare prefix.
                if((requireActivity() as ShareListAct).dynamicVideo==""){
                    data.dynamicVideo = ""
                }else{
                    data.dynamicVideo = Apps.imgIP+(requireActivity() as ShareListAct).dynamicVideo
                }
                data.dynamicIcon =(requireActivity() as ShareListAct).dynamicIcon
                data.dynamicTitle =(requireActivity() as ShareListAct).dynamicTitle
                data.headIcon = Apps.imgIP+(requireActivity() as ShareListAct).headIcon
                data.businessID = "dynamic"

                message_json = gson.toJson(data)
            }


            // The card JSON becomes the custom message's byte payload; the sendList entry is
            // passed as the receiver user ID with no group.
            var customMessage = V2TIMManager.getMessageManager().createCustomMessage(message_json.toByteArray())
            V2TIMManager.getMessageManager().sendMessage(
                customMessage,
                "${sendList.get(i)}",
                null,
                V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                false,
                null,
                object : V2TIMSendCallback<V2TIMMessage> {
                    override fun onProgress(progress: Int) {}
                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {

                        // The typed text is sent only after the card succeeds, so a recipient
                        // never gets the text without the card.
                        if(content==""){
                            // The toast is shown once every recipient's send has completed, and the
                            // screen closes only if none of them failed.
                            onSent(true)
                        }else{
                            // follow the card with the typed text
                            var message = V2TIMManager.getMessageManager().createTextMessage(content)
                            V2TIMManager.getMessageManager().sendMessage(
                                message,
                                "${sendList.get(i)}",
                                null,
                                V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                                false,
                                null,
                                object : V2TIMSendCallback<V2TIMMessage> {
                                    override fun onProgress(progress: Int) {}
                                    override fun onSuccess(v2TIMMessage: V2TIMMessage?) {

                                        onSent(true)

                                    }

                                    // A text failure counts the whole recipient as failed even
                                    // though the card was delivered.
                                    override fun onError(code: Int, desc: String) {
                                        onSent(false)
                                    }
                                })
                        }
                    }

                    override fun onError(code: Int, desc: String) {
                        // A failure is counted and reported once all recipients have completed.
                        onSent(false)
                    }
                })

        }

    }

    /**
     * Requires data to hold a conversationList array, otherwise getJSONArray throws. Missing
     * nickname or face URL become empty strings through optString, while c2cUserID must be
     * present.
     */
    fun setData() {
        var p = data.getJSONArray("conversationList")

        list  = arrayListOf<JSONObject>()
        listAll  = arrayListOf<JSONObject>()


        var size = p.length()

        // An empty array leaves both lists empty, which the caller shows as the placeholder.
        if(size>0){

            for(i in 0..size-1){

                // Each call builds fresh row objects. sendList and chooseList are not touched
                // here, so a row is marked with status 1 when its phone is already picked.
                var item = JSONObject()

                item.put("nickName",""+p.getJSONObject(i).optString("c2cNickname"))
                item.put("headIcon",""+p.getJSONObject(i).optString("c2cFaceUrl"))
                item.put("phone",""+p.getJSONObject(i).getString("c2cUserID"))
                // A row is marked picked when its user ID is already in sendList, so picks survive
                // a rebuild.
                item.put("status",if(sendList.contains(p.getJSONObject(i).getString("c2cUserID"))) 1 else 0)

                list.add(item)

            }

        }

        // listAll receives the same row objects, not copies, so status changes on a row are seen
        // through both lists.
        listAll.addAll(list)


    }

}
