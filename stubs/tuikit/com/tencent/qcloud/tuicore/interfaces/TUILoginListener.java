// Stand-in for TUICore (com.tencent.qcloud.tuicore): TUIKit glue over the in-memory IM stand-in; only the members this app calls.
package com.tencent.qcloud.tuicore.interfaces;

/** Connection and sign-in events of the IM; override the ones wanted. */
public abstract class TUILoginListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
