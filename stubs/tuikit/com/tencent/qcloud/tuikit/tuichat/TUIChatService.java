// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

/** Holds the application context for the chat classes. Set by the app's Application, else by the first TUILogin.login. */
public class TUIChatService {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
