/*
 * Builds a bottom-sheet share dialog for goods, a user profile or a dynamic post, and it can also
 * send that item as a chat card to chosen contacts. The setters below store the item's fields and
 * switch views for the context the dialog was opened from, and `type` records which kind of item
 * is held. setToken loads up to ten single-chat conversations into a horizontal list. Tapping an
 * entry there toggles its user ID in sendList. tv_send turns the stored fields into one custom
 * JSON message per selected user, followed by the typed text if there is any. Every other tap goes
 * to the caller's OnClick and then closes the dialog.
 */
package com.velvaro.yunshanwu.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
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
import com.velvaro.yunshanwu.miaoli.main.adapter.GoodsShareAdapter
import com.velvaro.yunshanwu.pro.ProDialog

import org.json.JSONObject

class GoodsShareDialog(context: Context) : ProDialog(context) {
    /**
     * Receives the taps on the share, report, poster, friends, delete and privacy rows. While it
     * is null, those taps only dismiss the dialog.
     */
    private var onClick: OnClick? = null
    /**
     * Picks the payload that tv_send builds: 1 (the default) for goods, 2 once the dynamic setInfo
     * runs, and 3 once setUser runs.
     */
    var type = 1//商品分享
    var goodsId = 0
    var goodsName = ""
    var goodsPrice = ""
    var goodsIcon = ""
    var uid = 0
    var nickName = ""
    var bref = ""
    var headIcon = ""
    var dynamicId = 0
    var dynamicIcon = ""
    var dynamicTitle = ""
    var dynamicVideo = ""
    var content = ""
    var mAdapter: GoodsShareAdapter? = null
    /**
     * Holds the c2cUserID strings of the conversations ticked in the list, kept in step with each
     * item's status flag by the ll_merchant handler.
     */
    var sendList = ArrayList<String>()
    constructor(context: Context, click: GoodsShareDialog.OnClick):this(context){
        this.onClick = click
    }
    fun setOnClickListener(click: OnClick) {
        this.onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_goods_share
    }

    override fun initData() {
    }

    override fun initWindow() {
        val window = this.window
        val p = window!!.attributes
        // The width comes from Apps.pingmuWidth, and height wraps the content. With bottom gravity
        // the dialog sits at the bottom edge.
        p.width = Apps.pingmuWidth
        p.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = p
        window.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {

        // Each id registered here has a matching branch in onViewClick.
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(R.id.ll_share_wx)
        setOnClickListener(R.id.ll_share_pyq)
        setOnClickListener(R.id.ll_share_qq)
        setOnClickListener(R.id.ll_share_zone)
        setOnClickListener(R.id.ll_share_wb)
        setOnClickListener(R.id.ll_share_report)
        setOnClickListener(R.id.ll_share_friends)

        setOnClickListener(R.id.tv_send)
        setOnClickListener(R.id.ll_share_poster)
        setOnClickListener(R.id.ll_dynamic_delete)
        setOnClickListener(R.id.ll_dynamic_simi)
    }

    /**
     * Sets type 3 but stores no profile fields; setInfo(uid, …) has to supply those. Status 0
     * reveals the report row, and any other value hides ll_bottom instead. The poster row is
     * hidden in both cases.
     */
    fun setUser(status: Int){//个人简介
        this.type = 3
        if (status == 0){
            findViewById<LinearLayout>(R.id.ll_share_report).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.ll_share_poster).visibility = View.GONE
    }
    /**
     * Leaves type unchanged. The zone and QQ rows become INVISIBLE rather than GONE, so they keep
     * their slots in the share row.
     */
    fun setActivity(){
        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_sixin).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_share_zone).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_share_qq).visibility = View.INVISIBLE
    }

    /**
     * Same as setActivity, except that the zone and QQ rows stay visible.
     */
    fun setBref(){
        findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_sixin).visibility = View.GONE
    }

    /**
     * An empty token skips the whole block, so the recycler is never set up and mAdapter stays
     * null. The query asks for the first page only (next sequence 0, count 10), so at most ten C2C
     * conversations are shown.
     */
    fun setToken(token: String){
        if (token != "") {
            initRecyclerView()
            // 创建会话列表过滤器
            val filter = V2TIMConversationListFilter()
            filter.setConversationType(V2TIMConversation.V2TIM_C2C) // 获取单聊会话
            // 获取会话列表
            V2TIMManager.getConversationManager()
                .getConversationListByFilter(filter, 0, 10, object :
                    V2TIMValueCallback<V2TIMConversationResult> {
                    override fun onSuccess(v2TIMConversationResult: V2TIMConversationResult) {
                        // The result is serialised with Gson and re-parsed, so the keys read below
                        // are the Java field names as Gson writes them, such as conversationResult
                        // and conversationList.
                        val response = Gson().toJson(v2TIMConversationResult)
                        val jsonObject = JSONObject(response)
                        val obj = jsonObject.getJSONObject("conversationResult")
                        val array = obj.getJSONArray("conversationList")
                        val list = ArrayList<JSONObject>()
                        array.let {
                            // An empty conversationList gives 0..-1, an empty range, so the
                            // adapter receives an empty list.
                            for (i in 0..array.length()-1){
                                val obj2 = JSONObject()
                                // Gson leaves out null fields by default, so a missing nickname
                                // or face URL is read as an empty string. A missing user ID makes
                                // getString throw and drops the whole list.
                                obj2.put("nickName", array.getJSONObject(i).optString("c2cNickname"))
                                obj2.put("headIcon", array.getJSONObject(i).optString("c2cFaceUrl"))
                                // The IM user ID is stored under the "phone" key. That key is what
                                // the selection handler copies into sendList and what sendMessage
                                // later targets.
                                obj2.put("phone", array.getJSONObject(i).getString("c2cUserID"))
                                // Status 0 means not selected and 1 means selected. The ll_merchant
                                // tap toggles it.
                                obj2.put("status", 0)
                                list.add(obj2)
                            }
                        }
                        // This callback runs after initRecyclerView at the top of setToken, which
                        // is where mAdapter is assigned.
                        mAdapter!!.setData(list)
                    }

                    // On failure the list keeps whatever data it already had, which is nothing on
                    // a first call.
                    override fun onError(code: Int, desc: String) {
                        // 获取会话列表失败，错误信息：desc code错误码
                    }
                })

        }
    }

    /**
     * Stores the goods fields only and leaves type alone. Icon paths stay relative here, and
     * Apps.imgIP is prefixed when the message is built.
     */
    fun setInfo1(goodsId: Int, goodsName: String, goodsIcon: String, goodsPrice: String){//商品
        this.goodsId = goodsId
        this.goodsIcon = goodsIcon
        this.goodsName = goodsName
        this.goodsPrice = goodsPrice
    }

    /**
     * Stores the profile fields used by the type 3 payload. The type itself is set by setUser.
     */
    fun setInfo(uid: Int, nickName: String, bref: String, headIcon: String){//个人简介
        this.uid = uid
        this.nickName = nickName
        this.bref = bref
        this.headIcon = headIcon
    }

    /**
     * Switches to the dynamic payload (type 2). isSelf chooses between owner controls (delete and
     * privacy toggle) and the report row. Within the owner case, isVisible equal to 1 shows the
     * share_open icon and hides both the share menu and the friend list. Any other value shows
     * them with the share_simi icon.
     */
    fun setInfo(isSelf: Boolean, isVisible: Int, dynamicIcon: String, dynamicTitle: String, nickName: String, headIcon: String, dynamicId: Int, dynamicVideo: String){
        this.dynamicIcon = dynamicIcon
        this.dynamicTitle = dynamicTitle
        this.nickName = nickName
        this.headIcon = headIcon
        this.dynamicId = dynamicId
        this.dynamicVideo = dynamicVideo
        this.type = 2
        // Replaces the report row's label for dynamic posts.
        findViewById<TextView>(R.id.tv_report).text = "举报内容"
        findViewById<LinearLayout>(R.id.ll_share_poster).visibility = View.GONE
        if (isSelf){
            findViewById<LinearLayout>(R.id.ll_share_report).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_dynamic_delete).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_dynamic_simi).visibility = View.VISIBLE
            if (isVisible == 1){
                findViewById<ImageView>(R.id.iv_dynamic_simi).setImageResource(R.drawable.share_open)
                findViewById<TextView>(R.id.tv_dynamic_simi).text = "设为公开"
                findViewById<LinearLayout>(R.id.ll_share_menu).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }else{
                findViewById<ImageView>(R.id.iv_dynamic_simi).setImageResource(R.drawable.share_simi)
                findViewById<TextView>(R.id.tv_dynamic_simi).text = "设为隐私"
                findViewById<LinearLayout>(R.id.ll_share_menu).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        }else{
            findViewById<LinearLayout>(R.id.ll_share_report).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_dynamic_delete).visibility = View.GONE
            // INVISIBLE keeps the privacy row's space in the layout while hiding it from
            // non-owners.
            findViewById<LinearLayout>(R.id.ll_dynamic_simi).visibility = View.INVISIBLE
        }
    }


    /**
     * Being a fun interface, it can be passed as a lambda. It receives the tapped view so the
     * caller can branch on its id.
     */
    fun interface OnClick {
        fun click(v: View?)
    }

    /**
     * Every branch except tv_cancel and tv_send forwards the view to onClick before dismissing.
     * tv_cancel only dismisses, and tv_send dismisses later, from its completion counter.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> dismiss()
            R.id.ll_share_wx-> {
                onClick?.click(v)
                dismiss()
            }
            R.id.ll_share_pyq-> {
                onClick?.click(v)
                dismiss()
            }
            R.id.ll_share_qq-> {
                onClick?.click(v)
                dismiss()
            }
            R.id.ll_share_zone-> {
                onClick?.click(v)
                dismiss()
            }
            R.id.ll_share_wb-> {
                onClick?.click(v)
                dismiss()
            }
            R.id.ll_share_report-> {
                onClick?.click(v)
                dismiss()
            }
            R.id.ll_share_poster, R.id.ll_share_friends-> {
                onClick?.click(v)
                dismiss()
            }

            R.id.tv_send->{//发送
                // The text is read once, so every recipient gets the same follow-up text.
                content = findViewById<EditText>(R.id.et_content).text.toString()
                // Sends iterate over a snapshot, so list taps made while sends are in flight do
                // not change the recipients. remaining starts at the recipient count.
                val targets = ArrayList(sendList)
                var remaining = targets.size
                var failed = false
                // Runs once per recipient. That happens on a card-send error, after the text send
                // finishes, or straight after the card when there is no text. Example: with three
                // recipients where the second fails, remaining goes 3→2→1→0, failed is true, and
                // the failure toast shows. With no recipients this never runs, so the dialog stays
                // open without a toast.
                fun finish(ok: Boolean) {
                    if (!ok) failed = true
                    remaining--
                    if (remaining == 0) {
                        showToast(if (failed) "发送失败" else "发送成功")
                        this@GoodsShareDialog.dismiss()
                    }
                }
                // A fresh Gson and payload are built for each recipient, even though the payload
                // is the same for all of them.
                for (i in 0..targets.size-1) {
                    val gson = Gson()
                    var customerInfo = ""
                    if (type == 1){
                        val customInfo = CustomGoodsMessage()
                        customInfo.goodsId = goodsId
                        customInfo.goodsName = goodsName
                        customInfo.goodsPrice = goodsPrice
                        // Goods and user payloads send absolute image URLs by prefixing Apps.imgIP
                        // to the stored path.
                        customInfo.goodsIcon = Apps.imgIP+ goodsIcon
                        customInfo.businessID = "goods"
                        customerInfo = gson.toJson(customInfo)
                    }else if (type == 3){
                        val customInfo = CustomUserMessage()
                        customInfo.nickName = nickName
                        customInfo.userId = uid
                        customInfo.brief = bref
                        customInfo.headIcon = Apps.imgIP+ headIcon
                        customInfo.businessID = "user"
                        customerInfo = gson.toJson(customInfo)
                    }else if (type == 2){
                        val customInfo = CustomDynamicMessage()
                        customInfo.nickName = nickName
                        customInfo.dynamicId = dynamicId
                        // An empty video path stays empty instead of becoming the bare prefix.
                        // Unlike the video and head icon, dynamicIcon is sent exactly as stored.
                        if (dynamicVideo == ""){
                            customInfo.dynamicVideo = ""
                        }else{
                            customInfo.dynamicVideo = Apps.imgIP+ dynamicVideo
                        }
                        customInfo.dynamicIcon = dynamicIcon
                        customInfo.dynamicTitle = dynamicTitle
                        customInfo.headIcon = Apps.imgIP+ headIcon
                        // Each payload kind is tagged with its own businessID: "goods", "user" or
                        // "dynamic".
                        customInfo.businessID = "dynamic"
                        customerInfo = gson.toJson(customInfo)
                    }
                    //创建自定义消息
                    val message = V2TIMManager.getMessageManager().createCustomMessage(
                        customerInfo.toByteArray(Charsets.UTF_8))
                    // Each recipient gets its own send. The toast and dismiss come once every
                    // recipient has finished, and report failure if any send failed.
                    V2TIMManager.getMessageManager().sendMessage(message, targets[i], null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null,
                        object : V2TIMSendCallback<V2TIMMessage> {
                            override fun onSuccess(v2TIMMessage: V2TIMMessage) {
                                // The text goes out only after the card succeeds, so it always
                                // follows the card. If the card fails, the text is never sent.
                                if (content == ""){
                                    finish(true)
                                }else{
                                    val textMessage = V2TIMManager.getMessageManager().createTextMessage(content)
                                    V2TIMManager.getMessageManager().sendMessage(textMessage, targets[i], null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null,
                                        object : V2TIMSendCallback<V2TIMMessage> {
                                            override fun onSuccess(message: V2TIMMessage) {
                                                finish(true)
                                            }

                                            // A failed text send marks the recipient as failed,
                                            // even though its card was delivered.
                                            override fun onError(code: Int, desc: String) {
                                                finish(false)
                                            }

                                            override fun onProgress(progress: Int) {
                                            }
                                        })
                                }
                            }

                            override fun onError(code: Int, desc: String) {
                                finish(false)
                            }

                            override fun onProgress(progress: Int) {
                            }
                        })
                }

            }
            // Deleting is left to the caller; the dialog only reports the tap and closes.
            R.id.ll_dynamic_delete-> {
                onClick?.click(v)
                dismiss()
            }
            // The dialog does not flip its own icon or label here. The new state only appears if
            // the caller passes a new isVisible to setInfo.
            R.id.ll_dynamic_simi->{
                onClick?.click(v)
                dismiss()
            }
        }
    }

    fun initRecyclerView() {
        // The friend list scrolls horizontally.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = GoodsShareAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // Only taps on the ll_merchant child are handled. Each tap flips the item's status and
        // adds or removes its "phone" ID in sendList.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val jsonObject = mAdapter!!.data[position] as JSONObject
            when (view!!.id) {
                R.id.ll_merchant -> {
                    var status = 0
                    // The status check keeps an ID from being added twice. remove() drops the
                    // first equal string.
                    if (jsonObject.getInt("status") == 0){//未选择
                        (mAdapter!!.data[position] as JSONObject).put("status", 1)
                        sendList.add((mAdapter!!.data[position] as JSONObject).getString("phone"))
                    }else{//选择
                        (mAdapter!!.data[position] as JSONObject).put("status", 0)
                        sendList.remove((mAdapter!!.data[position] as JSONObject).getString("phone"))
                    }
                    mAdapter!!.notifyItemChanged(position)
                    // Rescans every item after each toggle. If any item is selected, for example
                    // one of three, ll_choose_friends replaces the ll_share row. Once none are
                    // selected, the share row returns.
                    for (i in 0..mAdapter!!.data.size-1){
                        if ((mAdapter!!.data[i] as JSONObject).getInt("status") == 1){
                            status = 1
                        }
                    }
                    if (status == 1){
                        findViewById<LinearLayout>(R.id.ll_choose_friends).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_share).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.ll_choose_friends).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_share).visibility = View.VISIBLE
                    }

                }
            }
        }
    }

}
