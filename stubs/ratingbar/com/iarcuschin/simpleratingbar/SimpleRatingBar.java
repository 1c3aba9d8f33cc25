// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar): five drawn stars set by touch in half-star steps; only the members this app calls.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int STARS = 5;
    private static final float STEP = 0.5f;
    private float rating = STARS; // no layout attributes here: a comment form starts at full marks
    private OnRatingBarChangeListener listener;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float density;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * The library's SimpleRatingBar reads the star count, step size, rating and colours from srb_*
     * layout attributes; this stub ignores attrs apart from passing them to View, always draws
     * five stars in half-star steps, and always starts at full marks.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        fill.setColor(Color.parseColor("#FFB300"));
        border.setColor(Color.parseColor("#FFB300"));
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(density);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        change(rating, false);
    }

    private void change(float value, boolean fromUser) {
        float r = Math.max(0, Math.min(STARS, Math.round(value / STEP) * STEP));
        if (r == rating) return;
        rating = r;
        invalidate();
        if (listener != null) listener.onRatingChanged(this, r, fromUser);
    }

    private float gap() {
        return 6 * density;
    }

    private float starSize() {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = (getWidth() - getPaddingLeft() - getPaddingRight() - gap() * (STARS - 1)) / STARS;
        return Math.max(1, Math.min(h, w));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (28 * density);
        int w = (int) (size * STARS + gap() * (STARS - 1)) + getPaddingLeft() + getPaddingRight();
        int h = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = starSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - s) / 2;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (s + gap());
            buildStar(left, top, s);
            float part = Math.max(0, Math.min(1, rating - i));
            if (part > 0) {
                canvas.save();
                canvas.clipRect(new RectF(left, top, left + s * part, top + s));
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, border);
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2, cy = top + size / 2, outer = size / 2, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double a = Math.PI / 2 + k * Math.PI / 5;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(a)), y = cy - (float) (r * Math.sin(a));
            if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float s = starSize();
            float x = event.getX() - getPaddingLeft();
            int index = (int) (x / (s + gap()));
            float within = Math.max(0, Math.min(1, (x - index * (s + gap())) / s));
            float value = index + within;
            change((float) Math.ceil(value / STEP) * STEP, true);
            if (action == MotionEvent.ACTION_UP) performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
