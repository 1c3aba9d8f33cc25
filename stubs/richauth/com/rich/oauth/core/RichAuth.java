// Stand-in for the RichAuth carrier one-click login SDK (com.rich.oauth): no SIM or carrier gateway here, so sign-in fails; only the members this app calls.
package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

/**
 * One-click login gets the phone number from the carrier over the SIM's mobile data. There is no
 * carrier gateway here: pre-login and login report failure (on the main thread) and no page opens.
 */
public class RichAuth {
    private static final RichAuth INSTANCE = new RichAuth();
    private boolean debug;
    private int overTimeMs = 8000;

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void setOverTime(int overTimeMs) {
        this.overTimeMs = overTimeMs;
    }

    public void preLogin(Activity activity, final PreLoginCallback callback) {
        final String error = simReady(activity) ? "取号失败：无法连接运营商网关" : "未检测到SIM卡";
        if (debug) Log.d("RichAuth", "preLogin (timeout " + overTimeMs + " ms): " + error);
        new Handler(Looper.getMainLooper()).post(() -> callback.onPreLoginFailure(error));
    }

    public void login(Activity activity, UIConfigBuild config, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onTokenFailureResult("预取号未成功，无法一键登录"));
    }

    /** No authorization page is ever open. */
    public void closeOauthPage() {
    }

    private static boolean simReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
