/*
 * A view that draws five stars in a row, fills the first mStar of them and, when clickable, sets
 * mStar from where a finger touches. onMeasure asks for 14dp stars with 4dp gaps. onDraw and
 * onTouchEvent both size stars from the actual layout through starSize, so drawing and hit-testing
 * agree on each star's cell. buildStar refills the one shared Path before each star is drawn, so
 * drawing allocates no new path.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 星级评分条：5 颗星，亮起 star 颗。可点击时手指所在位置决定星数；设为不可点击则只作展示。
 */
public class StarRatingBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_FILL = Color.parseColor("#F7B52C");
    private static final int COLOR_EMPTY = Color.parseColor("#E5E5E5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private final float mDefaultStarSize;
    private final float mSpacing;
    private int mStar;

    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDefaultStarSize = 14 * density;
        mSpacing = 4 * density;
        mPaint.setStyle(Paint.Style.FILL);
        // Reads android:clickable from the layout attributes. When the attribute is absent the bar
        // defaults to clickable, so a display-only bar must set it to false.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.clickable});
        setClickable(a.getBoolean(0, true));
        a.recycle();
    }

    /**
     * 设置亮起的星数，范围 0..5
     */
    public void setStar(int star) {
        // Clamps into 0..5, so touch positions past either end still give a valid count.
        mStar = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted width at density 2 is 5 × 28 + 4 × 8 = 172 px plus horizontal padding.
        // resolveSize keeps that unless the parent's spec fixes or caps it.
        int w = (int) (STAR_COUNT * mDefaultStarSize + (STAR_COUNT - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) mDefaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float starSize() {
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The star side is the smaller of the free height and each star's share of the free width
        // after the four gaps. For example, with width 200, no padding and 8 px gaps: (200 − 32) /
        // 5 = 33.6. Padding larger than the view clamps it to 0.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * mSpacing) / STAR_COUNT;
        return Math.max(0, Math.min(byHeight, byWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        // Centres the row vertically when the height allows bigger stars than the width does.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            // Each star starts one cell (size plus gap) after the previous one, so star i's cell
            // is the same one onTouchEvent maps x into.
            float left = getPaddingLeft() + i * (size + mSpacing);
            buildStar(left + size / 2f, top + size / 2f, size / 2f);
            mPaint.setColor(i < mStar ? COLOR_FILL : COLOR_EMPTY);
            canvas.drawPath(mStarPath, mPaint);
        }
    }

    /** Five-pointed star: outer points on radius r, inner points on 0.4 r, first point up. */
    private void buildStar(float cx, float cy, float r) {
        mStarPath.reset();
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36° apart, starting at −90°, which is straight up because screen y
            // grows downward. Even indices are outer points and odd ones inner.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = (i % 2 == 0) ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) mStarPath.moveTo(x, y); else mStarPath.lineTo(x, y);
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Uses the same cell width as onDraw. With no padding and a cell of 37.6, x = 40 gives
            // (int) 1.06 + 1 = 2 stars. An x just left of the padding truncates toward zero and
            // still gives 1, and setStar clamps an x past the last star to 5.
            float cell = starSize() + mSpacing;
            if (cell > 0) {
                // Touching anywhere on a star lights it and every star before it.
                setStar((int) ((event.getX() - getPaddingLeft()) / cell) + 1);
            }
            // performClick fires only on UP, so listeners run once per gesture, after the rating
            // has followed the finger through DOWN and MOVE.
            if (action == MotionEvent.ACTION_UP) performClick();
            return true;
        }
        // Other actions, such as CANCEL, go to View's own handling and leave mStar at the last
        // value set.
        return super.onTouchEvent(event);
    }
}
