// Stand-in for WheelView (com.contrarywind): a vertical wheel drawn on a Canvas, dragged/flung by touch and settling on one item; only the members the app and the picker call.
package com.contrarywind.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.Locale;

public class WheelView extends View {

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float position; // index (fractional while moving) of the item at the centre
    private boolean cyclic = true;
    private float lineSpacing = 1.6f;
    private int textXOffset;
    private int colorOut = 0xFFA8A8A8, colorCenter = 0xFF2A2A2A;
    private int visibleCount = 9;
    private boolean alphaGradient;
    private String label;
    private boolean centerLabel = true;
    private float lastY;
    private VelocityTracker velocity;
    private ValueAnimator settle;

    public WheelView(Context context) {
        this(context, null);
    }

    /**
     * The library's WheelView reads its colours, text size, divider colour and line spacing from
     * wheelview_* layout attributes; this stub hands attrs only to View and always starts from the
     * fixed defaults in its fields.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * density);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(density);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacing = Math.max(1f, multiplier);
        requestLayout();
    }

    /** Horizontal shift of the texts, in pixels. */
    public void setTextXOffset(int offset) {
        textXOffset = offset;
        invalidate();
    }

    public void setTextColorOut(int color) {
        colorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        colorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /** In dp. */
    public void setTextSize(float size) {
        if (size > 0) paint.setTextSize(size * density);
        requestLayout();
    }

    /** Rows shown (an even count shows one more, so one row sits at the centre). */
    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    /** A unit such as 年; with isCenterLabel only the centre row shows it, else every row does. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (count() > 0) position = Math.max(0, Math.min(Math.round(position), count() - 1));
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        stopSettle();
        position = count() == 0 ? Math.max(0, index) : Math.max(0, Math.min(index, count() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        int n = count();
        if (n == 0) return 0;
        int i = Math.round(position);
        return cyclic ? ((i % n) + n) % n : Math.max(0, Math.min(i, n - 1));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @SuppressWarnings("unchecked")
    private String textOf(int index) {
        Object item = adapter.getItem(index);
        String text;
        if (item instanceof Integer) text = String.format(Locale.getDefault(), "%02d", (Integer) item);
        else text = String.valueOf(item);
        return label != null && !label.isEmpty() && !centerLabel ? text + label : text;
    }

    private float itemHeight() {
        return paint.getFontSpacing() * lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < count(); i++) widest = Math.max(widest, paint.measureText(textOf(i)));
        int w = (int) (widest + 16 * density + Math.abs(textXOffset)) + getPaddingLeft() + getPaddingRight();
        int h = (int) (itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = itemHeight();
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f + textXOffset;
        canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, dividerPaint);
        canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, dividerPaint);
        int n = count();
        if (n == 0) return;
        int half = visibleCount / 2 + 1;
        int base = (int) Math.floor(position);
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        for (int k = -half; k <= half + 1; k++) {
            int idx = base + k;
            float y = cy + (idx - position) * ih;
            if (cyclic) idx = ((idx % n) + n) % n;
            else if (idx < 0 || idx >= n) continue;
            float distance = Math.abs(y - cy) / ih;
            boolean center = distance < 0.5f;
            paint.setColor(center ? colorCenter : colorOut);
            if (alphaGradient) paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (half + 0.5f))));
            String text = textOf(idx);
            canvas.drawText(text, cx, y + baseline, paint);
            if (center && centerLabel && label != null && !label.isEmpty()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, cx + paint.measureText(text) / 2 + 4 * density, y + baseline, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettle();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                position -= (event.getY() - lastY) / itemHeight();
                lastY = event.getY();
                clampPosition();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                float fling = -velocity.getYVelocity() / itemHeight() * 0.25f;
                velocity.recycle();
                velocity = null;
                settleTo(Math.round(position + fling));
                return true;
            default:
                return true;
        }
    }

    private void clampPosition() {
        if (!cyclic) position = Math.max(0, Math.min(position, count() - 1));
    }

    private void settleTo(float target) {
        if (!cyclic) target = Math.max(0, Math.min(target, count() - 1));
        settle = ValueAnimator.ofFloat(position, target);
        settle.setDuration((long) Math.min(600, 150 + 60 * Math.abs(target - position)));
        settle.setInterpolator(new DecelerateInterpolator());
        settle.addUpdateListener(a -> {
            position = (float) a.getAnimatedValue();
            invalidate();
        });
        final float end = target;
        settle.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled) return;
                position = end;
                int n = count();
                if (cyclic && n > 0) position = ((Math.round(end) % n) + n) % n;
                invalidate();
                // The library's WheelView posts this callback to run a little later; this stub
                // calls the listener directly, as soon as the settle animation ends.
                if (listener != null) listener.onItemSelected(getCurrentItem());
            }
        });
        settle.start();
    }

    private void stopSettle() {
        if (settle != null) settle.cancel();
        settle = null;
    }
}
