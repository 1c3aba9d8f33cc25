// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect): QQ is not installed here, so sharing reports an error; only the members this app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Sharing hands a Bundle to the QQ app; without it (the case here) the listener gets onError on the main thread. */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static boolean permissionGranted;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context);
    }

    /** Whether the user agreed to the privacy terms; the SDK does nothing before that. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final UiError error;
        if (!permissionGranted) {
            error = new UiError(-1, "未获得用户授权", "setIsPermissionGranted(true) was not called");
        } else if (!isQQInstalled()) {
            error = new UiError(-1, "QQ未安装", "package " + QQ_PACKAGE + " not found");
        } else {
            error = new UiError(-1, "QQ分享不可用", "no QQ share channel in this build (appId " + appId + ")");
        }
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }

    /** No share is ever handed to QQ, so no result comes back to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private boolean isQQInstalled() {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
