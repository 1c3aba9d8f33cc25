package com.valtavia.library.weight.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valtavia.library.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per context: show replaces the message of the one already up, dismiss closes
 * it. Nothing is shown for a null context or a finishing activity.
 */
public class LoadingDialog {

    private static final Map<Context, Dialog> DIALOGS = new WeakHashMap<>();

    public static void show(Context context, String msg, boolean canceledOnTouchOutside, boolean cancelable) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Dialog dialog = DIALOGS.get(context);
        if (dialog == null) {
            dialog = new Dialog(context, R.style.base_dialog_style);
            dialog.setContentView(R.layout.base_loading_dialog);
            DIALOGS.put(context, dialog);
        }
        TextView text = dialog.findViewById(R.id.tv_loading_msg);
        text.setText(msg);
        text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Context context) {
        Dialog dialog = context == null ? null : DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window was already detached with its activity
            }
        }
    }
}
