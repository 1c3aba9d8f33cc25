// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-to-one conversation of the signed-in user. The app reads conversations through Gson
 * (keys "c2cUserID", "c2cNickname", "c2cFaceUrl"), so these three are never null.
 */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;

    private final String conversationID;
    private final int type = V2TIM_C2C;
    private final String c2cUserID;
    private String c2cNickname = "";
    private String c2cFaceUrl = "";
    private boolean isPinned;
    private int recvOpt;
    private V2TIMMessage lastMessage;
    /** Ordering key: the sequence of the latest message. */
    private transient long orderKey;
    private transient final List<V2TIMMessage> messages = new ArrayList<>();

    V2TIMConversation(String peer) {
        c2cUserID = peer;
        conversationID = "c2c_" + peer;
    }

    void add(V2TIMMessage message, long seq) {
        messages.add(message);
        lastMessage = message;
        orderKey = seq;
    }

    void clear() {
        messages.clear();
        lastMessage = null;
    }

    long orderKey() {
        return orderKey;
    }

    /** A copy for a result, with the peer's current profile and this user's flags. */
    V2TIMConversation snapshot(V2TIMUserFullInfo peer, boolean pinned, int opt) {
        V2TIMConversation c = new V2TIMConversation(c2cUserID);
        if (peer != null) {
            c.c2cNickname = peer.getNickname() == null ? "" : peer.getNickname();
            c.c2cFaceUrl = peer.getFaceUrl() == null ? "" : peer.getFaceUrl();
        }
        c.isPinned = pinned;
        c.recvOpt = opt;
        c.lastMessage = lastMessage;
        c.orderKey = orderKey;
        return c;
    }

    boolean pinned() {
        return isPinned;
    }
}
