/*
 * The padded height is split into 26 equal cells, one per letter, and each letter is drawn centred
 * in its cell, with the touched one in the selected colour. Down and move events map the finger's
 * y to a cell, highlight it and call the listener when the cell changes; up and cancel clear the
 * highlight. onDraw and onTouchEvent compute the cell height the same way, so the highlighted
 * letter is the one under the finger.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 首字母快速索引条：竖排 A-Z，按下或滑动时回调当前字母。
 */
public class FastIndexView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#D2AD78");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 matches no letter, so nothing is highlighted and the first touch always reports.
     */
    private int mTouchIndex = -1;
    private Listener mListener;

    public interface Listener {
        void onLetterChanged(String letter);
    }

    public FastIndexView(Context context) {
        this(context, null);
    }

    public FastIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred width is 20 dp. resolveSize keeps it unless the parent sets an exact or
        // smaller width, while the height takes whatever the parent offers.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 520 px tall view with no padding gives 20 px cells.
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // Baseline placed so the glyph is centred in its cell.
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2f - (fm.ascent + fm.descent) / 2f;
            mPaint.setColor(i == mTouchIndex ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
                // With 20 px cells, y = 45 gives 2.25, which truncates to 2, the letter C.
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                // Clamping lets a finger dragged past either end keep selecting A or Z; y = -30
                // gives -1, which is clamped to 0. With zero content height the division yields
                // infinity or NaN, and the cast plus clamp still give 0 or 25.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Only a change of letter is reported while the finger moves within one cell.
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onLetterChanged(LETTERS[index]);
                    }
                }
                // Consuming ACTION_DOWN is what lets the view receive the following moves and the
                // release.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The reset means the next touch reports its letter, even if it lands on the same
                // one.
                mTouchIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
