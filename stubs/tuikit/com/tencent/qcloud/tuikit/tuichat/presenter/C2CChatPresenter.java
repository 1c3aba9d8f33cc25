// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

/** The logic behind a one-to-one chat page: which chat, and who hears the peer's typing state. */
public class C2CChatPresenter {
    private ChatInfo chatInfo;
    private TypingListener typingListener;

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface TypingListener {
        void onTyping(boolean typing);
    }
}
