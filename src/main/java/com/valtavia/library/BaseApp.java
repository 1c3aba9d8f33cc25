package com.valtavia.library;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the library: keeps the application context for the static helpers
 * (SPUtils, dp conversion) that have no context of their own.
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    /** dp to px on the current display density, rounded to the nearest pixel. */
    public static int dp2px(float dp) {
        return (int) (dp * instance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
