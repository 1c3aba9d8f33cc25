// Stand-in for TUICore (com.tencent.qcloud.tuicore): TUIKit glue over the in-memory IM stand-in; only the members this app calls.
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

public class ToastUtil {
    /** Shown on the main thread with the application context. */
    public static void toastShortMessage(final String message) {
        final Context context = TUIChatService.getAppContext();
        if (context == null) {
            Log.w("ToastUtil", "no application context for toast: " + message);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }
}
