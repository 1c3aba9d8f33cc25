// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/** The chat a page is about: the peer's user ID and whether the chat is pinned. */
public class ChatInfo implements Serializable {
    private String id;
    private boolean topChat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isTopChat() {
        return topChat;
    }

    public void setTopChat(boolean topChat) {
        this.topChat = topChat;
    }
}
