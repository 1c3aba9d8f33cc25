/*
 * Hosts a one-to-one chat screen. onCreateView reads a serialized ChatInfo from the fragment
 * arguments and runs initView only when that ChatInfo is present. initView adds a title bar
 * button, then links the presenter and chat view so both share the same ChatInfo and the presenter
 * reports typing to the view. setPresenter must be called before the view is created, because
 * initView dereferences the presenter with !!.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionEventListener
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter
import java.util.HashMap

class UserSettingFragment : TUIBaseChatFragment() {
    private var chatInfo: ChatInfo? = null
    private var presenter: C2CChatPresenter? = null
    override fun getChatInfo(): ChatInfo? {
        return chatInfo
    }

    override fun getPresenter(): C2CChatPresenter? {
        return presenter
    }

    fun setPresenter(presenter: C2CChatPresenter?) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseView = super.onCreateView(inflater, container, savedInstanceState)
        // Without arguments or a ChatInfo, the base view is returned with nothing wired up.
        val bundle = arguments ?: return baseView
        chatInfo = bundle.getSerializable("chatInfo") as ChatInfo?
        if (getChatInfo() == null) {
            return baseView
        }
        initView()

        return baseView
    }

    override fun initView() {
        super.initView()
        setTitleBarExtension()
        getChatView()!!.setPresenter(getPresenter())
        getPresenter()!!.setChatInfo(getChatInfo())
        getPresenter()!!.setTypingListener(getChatView()!!.mTypingListener)
        getChatView()!!.setChatInfo(getChatInfo())
    }

    // Uses the first navigation "more" extension as the title bar's right button.
    private fun setTitleBarExtension() {
        val param: MutableMap<String, Any> = HashMap()
        param["ChatUserID"] = chatInfo!!.id
        // Extensions are looked up by this ID and receive the chat's user ID; only the first
        // result is used.
        val infoList = TUICore.getExtensionList("ChatNavigationMoreItemExtensionClassicID", param)
        if (infoList.isEmpty()) {
            return
        }
        val info = infoList[0]
        // The extension's icon must be an Int, or this cast throws.
        titleBar!!.setRightIcon(info.icon as Int)
        titleBar!!.setOnRightClickListener {
            // If the extension has no listener, a click does nothing.
            val extensionListener: TUIExtensionEventListener = info.extensionListener ?: return@setOnRightClickListener
            val clickParam: MutableMap<String, Any> = HashMap()
            clickParam["ChatUserID"] = chatInfo!!.id
            // A click requires mChatBackgroundThumbnailUrl to be set when the button is pressed.
            clickParam["chatBackgroundUri"] = mChatBackgroundThumbnailUrl!!
            extensionListener.onClicked(clickParam)
        }
    }

    companion object {
        private val TAG = UserSettingFragment::class.java.simpleName
    }
}
