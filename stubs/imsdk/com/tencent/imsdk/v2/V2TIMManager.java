// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): an in-memory IM on this device; only the members this app calls.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The IM service as kept in this process: who is signed in, profiles, per-user C2C conversations
 * with their messages, pin and receive-option flags. Every callback comes on the main thread.
 */
public class V2TIMManager {
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static Handler mainHandler;

    private String loginUser;
    final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    /** owner user ID -> (peer user ID -> conversation). */
    final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
    /** owner user ID -> pinned conversation IDs. */
    final Map<String, Set<String>> pinned = new HashMap<>();
    /** owner user ID -> (peer user ID -> receive option). */
    final Map<String, Map<String, Integer>> receiveOpts = new HashMap<>();
    long messageSeq;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    /** The signature can't be checked without the app's secret key: any non-empty one is taken. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            fail(callback, ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            return;
        }
        synchronized (this) {
            loginUser = userID;
        }
        succeed(callback);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (this) {
            loginUser = null;
        }
        succeed(callback);
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    /** Sets the nickname and/or face URL (null fields are left as they are) of the signed-in user. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        synchronized (this) {
            if (loginUser == null) {
                fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (info == null) {
                fail(callback, ERR_INVALID_PARAMETERS, "info is null");
                return;
            }
            V2TIMUserFullInfo profile = profiles.get(loginUser);
            if (profile == null) {
                profiles.put(loginUser, profile = new V2TIMUserFullInfo());
            }
            if (info.getNickname() != null) profile.setNickname(info.getNickname());
            if (info.getFaceUrl() != null) profile.setFaceUrl(info.getFaceUrl());
        }
        succeed(callback);
    }

    /** The conversation of owner with peer, made when first needed. Call holding this lock. */
    V2TIMConversation conversation(String owner, String peer) {
        Map<String, V2TIMConversation> mine = conversations.get(owner);
        if (mine == null) conversations.put(owner, mine = new HashMap<>());
        V2TIMConversation c = mine.get(peer);
        if (c == null) mine.put(peer, c = new V2TIMConversation(peer));
        return c;
    }

    static void post(Runnable r) {
        synchronized (V2TIMManager.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    static void succeed(V2TIMCallback cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static void fail(V2TIMCallback cb, int code, String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static <T> void succeed(V2TIMValueCallback<T> cb, T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }

    static void fail(V2TIMValueCallback<?> cb, int code, String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }
}
