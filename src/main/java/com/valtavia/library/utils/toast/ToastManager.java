/*
 * Shows toasts through static helpers that keep the last CustomToast and CustomToast1 in static
 * fields, cancelling the previous one of the same kind before creating and showing a new one.
 * Resource-ID overloads resolve strings with context.getString and log failures, while
 * CharSequence overloads need non-null text. The duration variants also post a cancel after the
 * given milliseconds on the UI thread.
 */
package com.valtavia.library.utils.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.valtavia.library.utils.log.HHLog;
import com.valtavia.library.weight.toast.CustomToast;
import com.valtavia.library.weight.toast.CustomToast1;

public class ToastManager {

    protected static final String TAG = "ToastManager";
    /**
     * Tracked separately from customToast, so an image toast never cancels a plain text toast and
     * vice versa.
     */
    public static CustomToast1 customToast1;
    public static CustomToast customToast;

    public static void makeToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        if (customToast != null) {
            customToast.cancel();
        }
        customToast = new CustomToast(context, msg, Toast.LENGTH_LONG);
        customToast.show();
    }


    public static void showShortText(Context context, int text) {
        if (context == null) {
            return;
        }

        // getString throws for an unknown resource ID; the catch logs the message and no new toast
        // appears, although the previous one may already be cancelled.
        try {
            if (customToast != null) {
                customToast.cancel();
            }
            customToast = new CustomToast(context, context.getString(text), Toast.LENGTH_SHORT);
            customToast.show();
        } catch (Exception e) {
            HHLog.e(e.getMessage());
        }

    }

    public static void showShortText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        if (customToast != null) {
            customToast.cancel();
        }
        // text.toString() throws on null text, since only context is checked.
        customToast = new CustomToast(context, text.toString(), Toast.LENGTH_SHORT);
        customToast.show();
    }

    public static void showShortTextImg(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        if (customToast1 != null) {
            customToast1.cancel();
        }
        customToast1 = new CustomToast1(context, text.toString(), Toast.LENGTH_SHORT);
        customToast1.show();
    }

    public static void showLongText(Context context, int text) {
        if (context == null) {
            return;
        }
        try {

            if (customToast != null) {
                customToast.cancel();
            }
            customToast = new CustomToast(context, context.getString(text), Toast.LENGTH_LONG);
            customToast.show();
        } catch (Exception e) {
            HHLog.e(e.getMessage());

        }

    }

    public static void showLongText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        if (customToast != null) {
            customToast.cancel();
        }
        customToast = new CustomToast(context, text.toString(), Toast.LENGTH_LONG);
        customToast.show();
    }


    /**
     * context is cast to Activity, so any other Context throws ClassCastException, which is caught
     * and logged here; time serves both as the toast duration and as the delay in milliseconds
     * before the forced cancel.
     */
    public static void showTextDuration(final Context context, final int str, final int time) {
        if (context == null) {
            return;
        }
        try {
            if (customToast != null) {
                customToast.cancel();
            }
            customToast = new CustomToast(context, context.getString(str), time);
            // The local copy lets the delayed cancel hit the toast created by this call even if a
            // later call has replaced the static field by then.
            final CustomToast timedToast = customToast;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    customToast.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            timedToast.cancel();
                        }
                    }, time);

                }
            });
        } catch (Exception e) {
            HHLog.e(e.getMessage());

        }
    }

    /**
     * Unlike the resource-ID version, nothing is caught here, so a non-Activity context or null
     * text throws to the caller.
     */
    public static void showTextDuration(final Context context, final CharSequence str, final int time) {
        if (context == null) {
            return;
        }
        if (customToast != null) {
            customToast.cancel();
        }
        customToast = new CustomToast(context, str.toString(), time);
        final CustomToast timedToast = customToast;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customToast.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        timedToast.cancel();
                    }
                }, time);

            }
        });
    }

}
