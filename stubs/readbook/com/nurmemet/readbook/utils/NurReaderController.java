// Stand-in for readbook (com.nurmemet.readbook): the reader's control bar (返回, title, 目录, 收藏) shown over the page; only the members this app calls.
package com.nurmemet.readbook.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the control bar in code: a back button, a single-line title that takes the leftover
 * width, then menu and collection buttons, each passing its click to the one listener given.
 */
public class NurReaderController extends LinearLayout {

    public interface OnClickIconListener {
        void onBackPress(View v);

        void onMenuPress(View v);

        void onCollectionPress(View v);
    }

    private final TextView title;

    public NurReaderController(Context context, final OnClickIconListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#F2333333"));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addView(button("返回", v -> listener.onBackPress(v)));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(button("目录", v -> listener.onMenuPress(v)));
        addView(button("收藏", v -> listener.onCollectionPress(v)));
    }

    private TextView button(String text, View.OnClickListener click) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        b.setPadding(pad, 0, pad, 0);
        b.setOnClickListener(click);
        return b;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
