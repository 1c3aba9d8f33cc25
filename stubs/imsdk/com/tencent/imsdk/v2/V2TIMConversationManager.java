// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The signed-in user's conversations: pinned first, then the latest message first. */
public class V2TIMConversationManager {

    /** nextSeq is the index to start at (0 for the first page). */
    public void getConversationListByFilter(V2TIMConversationListFilter filter, long nextSeq, int count,
                                            V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        List<V2TIMConversation> all = new ArrayList<>();
        synchronized (im) {
            String owner = im.getLoginUser();
            if (owner == null) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (count <= 0 || nextSeq < 0) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "invalid nextSeq or count");
                return;
            }
            int type = filter == null ? 0 : filter.conversationType;
            Map<String, V2TIMConversation> mine = im.conversations.get(owner);
            if (mine != null && (type == 0 || type == V2TIMConversation.V2TIM_C2C)) {
                Set<String> pins = im.pinned.get(owner);
                Map<String, Integer> opts = im.receiveOpts.get(owner);
                for (Map.Entry<String, V2TIMConversation> e : mine.entrySet()) {
                    Integer opt = opts == null ? null : opts.get(e.getKey());
                    boolean pin = pins != null && pins.contains("c2c_" + e.getKey());
                    all.add(e.getValue().snapshot(im.profiles.get(e.getKey()), pin, opt == null ? 0 : opt));
                }
            }
        }
        Collections.sort(all, (a, b) -> a.pinned() != b.pinned() ? (a.pinned() ? -1 : 1) : Long.compare(b.orderKey(), a.orderKey()));
        int from = (int) Math.min(nextSeq, all.size());
        int to = (int) Math.min((long) from + count, all.size());
        // The list holds only conversations that sendMessage created in this process, so it is
        // empty at every launch, unlike the real SDK, which syncs conversations from the IM
        // server.
        V2TIMManager.succeed(callback, new V2TIMConversationResult(to, to >= all.size(), new ArrayList<>(all.subList(from, to))));
    }

    /** Kept as a flag of the signed-in user, whether or not the conversation has messages yet. */
    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        synchronized (im) {
            String owner = im.getLoginUser();
            if (owner == null) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            // Only "c2c_" IDs are accepted here, while the real SDK can also pin group
            // conversations, whose IDs begin with "group_".
            if (conversationID == null || !conversationID.startsWith("c2c_") || conversationID.length() == 4) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "invalid conversationID");
                return;
            }
            Set<String> pins = im.pinned.get(owner);
            if (pins == null) im.pinned.put(owner, pins = new HashSet<>());
            if (isPinned) pins.add(conversationID); else pins.remove(conversationID);
        }
        V2TIMManager.succeed(callback);
    }
}
