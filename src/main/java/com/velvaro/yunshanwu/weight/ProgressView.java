/*
 * A rounded grey track fills the padded area and is overdrawn by a bar of the same height, whose
 * width is the share current/max of the track, capped at full. SetMax, SetColor and SetCurrent
 * only store a value and redraw, so they may be called in any order.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条：灰色底槽上按 current/max 画出圆角进度。SetColor 1 为男（蓝），2 为女（红）。
 */
public class ProgressView extends View {
    private static final int COLOR_TRACK = Color.parseColor("#EEEEEE");
    private static final int COLOR_MAN = Color.parseColor("#4A90E2");
    private static final int COLOR_WOMAN = Color.parseColor("#D12820");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mDefaultHeight;
    private int mMax = 100;
    private int mCurrent;
    private int mColor = COLOR_MAN;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default height of 8 dp in pixels, used unless the parent fixes the height.
        mDefaultHeight = (int) (8 * getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void SetMax(int max) {
        mMax = max;
        invalidate();
    }

    public void SetColor(int type) {
        // Any type other than 2, including 0, gives the male colour.
        mColor = type == 2 ? COLOR_WOMAN : COLOR_MAN;
        invalidate();
    }

    public void SetCurrent(int current) {
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(mDefaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Using half the height as the corner radius makes both ends semicircular.
        float r = h / 2;
        mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        mPaint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // A zero or negative max would divide by zero below, and no progress shows nothing, so in
        // these cases only the track is drawn.
        if (mMax <= 0 || mCurrent <= 0) return;
        // Example: w = 300, current 150, max 200 gives a 225 px bar. Current 250 is capped at 200
        // and fills the track. The arithmetic is in float, so nothing is truncated before the
        // division.
        mRect.right = getPaddingLeft() + w * Math.min(mCurrent, mMax) / mMax;
        mPaint.setColor(mColor);
        canvas.drawRoundRect(mRect, r, r, mPaint);
    }
}
