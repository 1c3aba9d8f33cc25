package com.valtavia.library.weight.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavia.library.R;

/**
 * Text-only toast built from the base_toast_user layout and shown centred on screen; CustomToast1
 * is its variant with the image layout.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context, String text, int time) {
        super(context);
        View view = View.inflate(context, R.layout.base_toast_user, null);
        ((TextView) view.findViewById(R.id.tv_toast)).setText(text);
        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(time);
    }
}
