// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMConversationListFilter {
    /** 0 = every type. */
    int conversationType;

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }
}
