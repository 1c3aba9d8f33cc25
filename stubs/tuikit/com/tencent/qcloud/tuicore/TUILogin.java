// Stand-in for TUICore (com.tencent.qcloud.tuicore): TUIKit glue over the in-memory IM stand-in; only the members this app calls.
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Signs the user in to the IM (V2TIMManager); callbacks and listener events come on the main thread. */
public class TUILogin {
    private static final List<TUILoginListener> listeners = new CopyOnWriteArrayList<>();

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        login(context, sdkAppId, userId, userSig, null, callback);
    }

    public static void login(Context context, int sdkAppId, String userId, String userSig, TUILoginConfig config,
                             final TUICallback callback) {
        if (TUIChatService.getAppContext() == null && context != null) TUIChatService.setAppContext(context);
        if (sdkAppId <= 0) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onError(6013, "invalid sdkAppID " + sdkAppId);
            });
            return;
        }
        for (TUILoginListener l : listeners) l.onConnecting();
        // Unlike TUIKit's TUILogin, which starts the IM SDK with sdkAppId and passes its
        // kicked-offline and user-sig-expired events on to login listeners, this stub only signs
        // in, so onKickedOffline and onUserSigExpired are never called from here.
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                for (TUILoginListener l : listeners) l.onConnectSuccess();
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                for (TUILoginListener l : listeners) l.onConnectFailed(code, desc);
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    public static void logout(final TUICallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    /** A listener added twice is kept once. */
    public static void addLoginListener(TUILoginListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeLoginListener(TUILoginListener listener) {
        listeners.remove(listener);
    }
}
