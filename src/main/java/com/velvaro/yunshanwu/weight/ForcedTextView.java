package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 跑马灯文字：始终视为获得焦点，单行文字超出宽度时持续滚动。
 */
public class ForcedTextView extends AppCompatTextView {

    public ForcedTextView(Context context) {
        this(context, null);
    }

    public ForcedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    /**
     * A marquee runs only on a focused view; reporting focus keeps it running without taking
     * real focus from other views.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
