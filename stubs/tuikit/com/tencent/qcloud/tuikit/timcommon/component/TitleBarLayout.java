// Stand-in for TUIKit TIMCommon (com.tencent.qcloud.tuikit.timcommon): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A page's title bar: title text and a right-hand icon button. */
public class TitleBarLayout extends LinearLayout {
    private final TextView title;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        rightIcon = new ImageView(context);
        rightIcon.setVisibility(GONE);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightIcon);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }
}
