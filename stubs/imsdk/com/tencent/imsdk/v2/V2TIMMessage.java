// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

/** A text or custom message. Fields are filled by sendMessage. */
public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    String msgID;
    String sender;
    /** The C2C peer the message was sent to. */
    String userID;
    long timestamp;
    int priority;
    String text;
    V2TIMCustomElem customElem;

    /** Null unless this is a custom message. */
    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    /** Whether the signed-in user sent this message. */
    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }
}
