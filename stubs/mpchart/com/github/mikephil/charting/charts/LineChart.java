// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): a line chart drawn on a Canvas (axes, grid, labels, lines, circles,
// legend, tap-to-highlight with a marker, horizontal zoom and drag, x animation); only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Never drawn here; the library draws the description text in the chart's bottom-right corner
     * unless it is disabled.
     */
    private final Description description = new Description();
    private LineData data;
    private MarkerView marker;
    private String noDataText = "No chart data available.";
    private boolean scaleEnabled = true;
    private boolean pinchZoom; // only x is ever scaled here, so x/y-together pinching changes nothing
    private boolean drawGridBackground;
    private float scaleX = 1f, minScaleX = 1f;
    private float viewLeft = Float.NaN; // x value at the content's left edge
    private float phaseX = 1f;
    private Highlight highlight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleX <= 1f || content.width() <= 0) return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                viewLeft += dx / content.width() * visibleRange();
                clampViewLeft();
                invalidate();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) return false;
                zoom(detector.getScaleFactor(), 1f, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Multiplies the current x zoom by scaleX (kept at or above the minimum); the y zoom stays 1. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float before = visibleRange();
        float pivotValue = Float.isNaN(viewLeft) || content.width() <= 0 ? xMin : viewLeft + (x - content.left) / content.width() * before;
        // The x zoom is capped at 1000 here; the library's default maximum x scale has no such
        // cap.
        this.scaleX = Math.max(minScaleX, Math.min(this.scaleX * scaleX, 1000f));
        if (!Float.isNaN(viewLeft) && content.width() > 0) {
            viewLeft = pivotValue - (x - content.left) / content.width() * visibleRange();
            clampViewLeft();
        }
        invalidate();
    }

    public void setScaleMinima(float scaleXMin, float scaleYMin) {
        // scaleYMin is ignored, as y is never zoomed here; the library applies it as the minimum y
        // scale.
        minScaleX = Math.max(1f, scaleXMin);
        if (scaleX < minScaleX) scaleX = minScaleX;
        invalidate();
    }

    /** Reveals the lines from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseX = 0f;
        animator.start();
    }

    /** Re-reads the data's value ranges. */
    public void notifyDataSetChanged() {
        calcRanges();
        // Redraws at once; the library's notifyDataSetChanged only recalculates and leaves the
        // redraw to a separate invalidate call.
        invalidate();
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    private void calcRanges() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        if (!hasData()) return;
        for (LineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMax - xMin <= 0) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float span = yMax - yMin;
        if (span <= 0) span = Math.abs(yMax) > 0 ? Math.abs(yMax) : 1f;
        yMax += span * 0.1f;
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : yMin - span * 0.1f;
        if (yMax <= yMin) yMax = yMin + 1f;
        if (Float.isNaN(viewLeft)) viewLeft = xMin;
        clampViewLeft();
    }

    private float visibleRange() {
        return (xMax - xMin) / scaleX;
    }

    private void clampViewLeft() {
        if (Float.isNaN(viewLeft)) return;
        viewLeft = Math.max(xMin, Math.min(viewLeft, xMax - visibleRange()));
    }

    private float px(float x) {
        return content.left + (x - viewLeft) / visibleRange() * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float yStep() {
        double raw = (yMax - yMin) / 5.0;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag;
        return (float) step;
    }

    private String yLabel(YAxis axis, float value, float step) {
        if (axis.getValueFormatter() != null) return axis.getValueFormatter().getFormattedValue(value, axis);
        int digits = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        StringBuilder pattern = new StringBuilder("###,###,##0");
        if (digits > 0) pattern.append('.');
        for (int i = 0; i < digits; i++) pattern.append('0');
        return new DecimalFormat(pattern.toString()).format(value);
    }

    private String xLabel(float value) {
        if (xAxis.getValueFormatter() != null) return xAxis.getValueFormatter().getFormattedValue(value, xAxis);
        return new DecimalFormat("###,###,##0.#").format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            text.setColor(Color.rgb(247, 189, 51));
            text.setTextSize(sp(12));
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        calcRanges();
        float step = yStep();
        float firstY = (float) Math.ceil(yMin / step) * step;

        // content area
        text.setTextSize(sp(axisLeft.getTextSize()));
        float leftW = 0, rightW = 0;
        for (float v = firstY; v <= yMax; v += step) {
            leftW = Math.max(leftW, text.measureText(yLabel(axisLeft, v, step)));
            rightW = Math.max(rightW, text.measureText(yLabel(axisRight, v, step)));
        }
        text.setTextSize(sp(xAxis.getTextSize()));
        float xLabelH = text.getFontSpacing();
        float legendH = sp(11) * 1.5f + dp(6);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        content.set(getPaddingLeft() + (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? leftW + dp(8) : dp(8)),
                getPaddingTop() + (xLabels && !xBottom ? xLabelH + dp(6) : dp(10)),
                getWidth() - getPaddingRight() - (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? rightW + dp(8) : dp(12)),
                getHeight() - getPaddingBottom() - legendH - (xLabels && xBottom ? xLabelH + dp(6) : dp(6)));
        if (content.width() <= 0 || content.height() <= 0) return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.7f));

        // y axes: grid lines and labels
        if (axisLeft.isEnabled() || axisRight.isEnabled()) {
            YAxis gridAxis = axisLeft.isEnabled() ? axisLeft : axisRight;
            for (float v = firstY; v <= yMax; v += step) {
                float y = py(v);
                paint.setColor(gridAxis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
                drawYLabel(canvas, axisLeft, v, step, y, content.left - dp(4), Paint.Align.RIGHT);
                drawYLabel(canvas, axisRight, v, step, y, content.right + dp(4), Paint.Align.LEFT);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        // x axis: grid lines and labels, spaced so labels never overlap
        if (xAxis.isEnabled()) {
            float gran = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : Math.max(visibleRange() / 6f, 1e-3f);
            text.setTextSize(sp(xAxis.getTextSize()));
            float widest = text.measureText("0000-00-00");
            float perStep = content.width() / visibleRange() * gran;
            float every = gran * Math.max(1, (float) Math.ceil((widest * 0.6f + dp(6)) / perStep));
            float labelY = xBottom ? content.bottom + dp(4) - text.ascent() : content.top - dp(4) - text.descent();
            text.setColor(xAxis.getTextColor());
            text.setTextAlign(Paint.Align.CENTER);
            float viewRight = viewLeft + visibleRange();
            for (float v = (float) Math.ceil(viewLeft / every) * every; v <= viewRight + 1e-4f; v += every) {
                float x = px(v);
                paint.setColor(xAxis.getGridColor());
                // Vertical grid lines are drawn faint at alpha 60 whatever the grid color; the
                // library draws them in the grid color as set.
                paint.setAlpha(60);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
                paint.setAlpha(255);
                if (xLabels) {
                    float lx = xAxis.isCenterAxisLabelsEnabled() ? px(v + every / 2f) : x;
                    if (lx <= content.right + dp(1)) canvas.drawText(xLabel(v), lx, labelY, text);
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(xAxis.getAxisLineColor());
                float y = xBottom ? content.bottom : content.top;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }

        // lines, circles and values
        int save = canvas.save();
        canvas.clipRect(content.left - dp(5), content.top - dp(20), content.right + dp(5), content.bottom + dp(5));
        Path path = new Path();
        for (LineDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            int shown = (int) Math.ceil(count * phaseX);
            if (shown == 0) continue;
            path.reset();
            for (int i = 0; i < shown; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
                else path.lineTo(px(e.getX()), py(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            text.setTextSize(sp(set.getValueTextSize()));
            text.setColor(set.getValueTextColor());
            text.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < shown; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor());
                    canvas.drawCircle(x, y, dp(4), paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(2), paint);
                }
                // Point values use the left axis's formatter and label rule here; the library
                // formats them with the data set's own value formatter.
                if (set.isDrawValuesEnabled()) canvas.drawText(yLabel(axisLeft, e.getY(), yStep()), x, y - dp(6), text);
            }
        }
        canvas.restoreToCount(save);

        drawLegend(canvas);

        // highlight line and marker
        LineDataSet hs = highlight == null ? null : data.getDataSetByIndex(highlight.getDataSetIndex());
        if (hs != null) {
            float x = px(highlight.getX()), y = py(highlight.getY());
            if (x >= content.left - 1 && x <= content.right + 1) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(hs.getHighLightColor());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
                canvas.drawLine(content.left, y, content.right, y, paint);
                if (marker != null) {
                    Entry entry = null;
                    for (int i = 0; i < hs.getEntryCount(); i++) {
                        Entry e = hs.getEntryForIndex(i);
                        if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) entry = e;
                    }
                    if (entry != null) {
                        marker.refreshContent(entry, highlight);
                        marker.draw(canvas, x, y);
                    }
                }
            }
        }
    }

    private void drawYLabel(Canvas canvas, YAxis axis, float v, float step, float y, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        text.setTextSize(sp(axis.getTextSize()));
        text.setColor(axis.getTextColor());
        text.setTextAlign(align);
        canvas.drawText(yLabel(axis, v, step), x, y - (text.ascent() + text.descent()) / 2, text);
    }

    private void drawLegend(Canvas canvas) {
        text.setTextSize(sp(11));
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.LEFT);
        float x = getPaddingLeft() + dp(6);
        float box = sp(8);
        float baseline = getHeight() - getPaddingBottom() - dp(4) - text.descent();
        paint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            paint.setColor(set.getColor());
            float mid = baseline + (text.ascent() + text.descent()) / 2;
            canvas.drawRect(x, mid - box / 2, x + box, mid + box / 2, paint);
            x += box + dp(4);
            canvas.drawText(set.getLabel(), x, baseline, text);
            x += text.measureText(set.getLabel()) + dp(10);
        }
    }

    /** Highlights the entry nearest the touch (closest x, then the closest data set by y); a second tap on it clears it. */
    private void highlightAt(float tx, float ty) {
        if (!hasData() || content.width() <= 0) return;
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(px(e.getX()) - tx), dy = Math.abs(py(e.getY()) - ty);
                if (dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        if (best != null && highlight != null && best.getDataSetIndex() == highlight.getDataSetIndex()
                && best.getX() == highlight.getX() && best.getY() == highlight.getY()) best = null;
        highlight = best;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleEnabled && scaleGestures.onTouchEvent(event);
        handled |= gestures.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }
}
