// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;

/** A chat page: a title bar over the chat view. Subclasses give the chat and its presenter. */
public abstract class TUIBaseChatFragment extends Fragment {
    protected View baseView;
    protected TitleBarLayout titleBar;
    /** The chat background's thumbnail; none is set here. */
    protected String mChatBackgroundThumbnailUrl;
    private ChatView chatView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBarLayout(inflater.getContext());
        chatView = new ChatView(inflater.getContext());
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(chatView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /** Titles the page with the peer's ID. */
    protected void initView() {
        ChatInfo info = getChatInfo();
        if (info != null) titleBar.setTitle(info.getId());
    }

    public ChatView getChatView() {
        return chatView;
    }

    public abstract ChatInfo getChatInfo();

    public abstract C2CChatPresenter getPresenter();
}
