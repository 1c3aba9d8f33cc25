// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * One page of conversations. The app reads it by serialising it with Gson, as
 * {"conversationResult": {"nextSeq", "isFinished", "conversationList": [...]}}: keep these field names.
 */
public class V2TIMConversationResult {
    private final Page conversationResult;

    V2TIMConversationResult(long nextSeq, boolean isFinished, List<V2TIMConversation> conversationList) {
        conversationResult = new Page(nextSeq, isFinished, conversationList);
    }

    private static class Page {
        private final long nextSeq;
        private final boolean isFinished;
        private final List<V2TIMConversation> conversationList;

        Page(long nextSeq, boolean isFinished, List<V2TIMConversation> conversationList) {
            this.nextSeq = nextSeq;
            this.isFinished = isFinished;
            this.conversationList = conversationList;
        }
    }
}
