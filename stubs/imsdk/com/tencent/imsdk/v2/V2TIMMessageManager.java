// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Messages: a sent message goes into the sender's and the receiver's conversation. */
public class V2TIMMessageManager {

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage();
        message.text = text;
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage message = new V2TIMMessage();
        message.customElem = new V2TIMCustomElem(data);
        return message;
    }

    /** One-to-one only: there are no groups here. Gives the message ID, or null when it fails. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        // The message is only stored in memory for the two users on this device, while the real
        // SDK delivers it through the IM server.
        V2TIMManager im = V2TIMManager.getInstance();
        synchronized (im) {
            String sender = im.getLoginUser();
            if (sender == null) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return null;
            }
            // A non-empty groupID fails here, while the real SDK sends the message to that group.
            if (message == null || TextUtils.isEmpty(receiver) || !TextUtils.isEmpty(groupID)) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "a message and a C2C receiver are required");
                return null;
            }
            message.msgID = UUID.randomUUID().toString();
            message.sender = sender;
            message.userID = receiver;
            // onlineUserOnly and offlinePushInfo are ignored, so the message is always kept,
            // whereas the real SDK does not store an online-only message for a receiver who is
            // offline.
            message.priority = priority;
            message.timestamp = System.currentTimeMillis() / 1000;
            long seq = ++im.messageSeq;
            im.conversation(sender, receiver).add(message, seq);
            if (!receiver.equals(sender)) im.conversation(receiver, sender).add(message, seq);
        }
        V2TIMManager.succeed(callback, message);
        return message.msgID;
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        List<V2TIMReceiveMessageOptInfo> result = new ArrayList<>();
        synchronized (im) {
            String owner = im.getLoginUser();
            if (owner == null) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Map<String, Integer> opts = im.receiveOpts.get(owner);
            for (String userID : userIDList) {
                Integer opt = opts == null ? null : opts.get(userID);
                result.add(new V2TIMReceiveMessageOptInfo(userID, opt == null ? 0 : opt));
            }
        }
        V2TIMManager.succeed(callback, result);
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        synchronized (im) {
            String owner = im.getLoginUser();
            if (owner == null) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (userIDList == null || userIDList.isEmpty() || opt < 0 || opt > 2) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "invalid user list or option");
                return;
            }
            Map<String, Integer> opts = im.receiveOpts.get(owner);
            if (opts == null) im.receiveOpts.put(owner, opts = new HashMap<>());
            for (String userID : userIDList) opts.put(userID, opt);
        }
        V2TIMManager.succeed(callback);
    }

    /** Empties the signed-in user's conversation with userID (TUICore's clear-chat event lands here). */
    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        synchronized (im) {
            String owner = im.getLoginUser();
            if (owner == null) {
                V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Map<String, V2TIMConversation> mine = im.conversations.get(owner);
            V2TIMConversation c = mine == null ? null : mine.get(userID);
            if (c != null) c.clear();
        }
        V2TIMManager.succeed(callback);
    }
}
