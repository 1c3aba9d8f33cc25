/*
 * Toast subclass that shows the given text in the base_toast_user1 layout, centred on screen with
 * no offset and the given duration.
 */
package com.valtavia.library.weight.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavia.library.R;

public class CustomToast1 extends Toast {

    private Context context;
    private String text;
    private int time;
    private View view;
    private TextView textView;

    public CustomToast1(Context context, String text, int time) {
        super(context);
        this.context = context;
        this.text = text;
        this.time = time;
        // init reads context, text and time, so it must run after they are assigned.
        init();
    }

    private void init() {
        view = View.inflate(context, R.layout.base_toast_user1, null);
        setView(view);
        // The layout must contain a TextView with id tv_toast, or setText fails on null.
        textView = (TextView) view.findViewById(R.id.tv_toast);
        textView.setText(text);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(time);
    }
}
