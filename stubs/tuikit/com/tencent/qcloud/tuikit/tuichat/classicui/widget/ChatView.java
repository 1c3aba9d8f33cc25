// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat.classicui.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;

/** A chat page's body. The message list isn't part of this app; it shows the peer's typing state. */
public class ChatView extends FrameLayout {
    private final TextView typingView;
    private C2CChatPresenter presenter;
    private ChatInfo chatInfo;
    public final C2CChatPresenter.TypingListener mTypingListener;

    public ChatView(Context context) {
        super(context);
        typingView = new TextView(context);
        typingView.setText("对方正在输入...");
        typingView.setVisibility(GONE);
        addView(typingView);
        mTypingListener = typing -> typingView.setVisibility(typing ? VISIBLE : GONE);
    }

    public void setPresenter(C2CChatPresenter presenter) {
        this.presenter = presenter;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }
}
