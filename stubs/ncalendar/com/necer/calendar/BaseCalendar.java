// Stand-in for NCalendar 5.x (com.necer): a month grid (Sunday first) turned by swiping, with single date checking; only the members this app calls.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.necer.enumeration.CheckModel;
import com.necer.enumeration.DateChangeBehavior;
import com.necer.helper.CalendarHelper;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;

import org.joda.time.LocalDate;

import java.util.List;

public class BaseCalendar extends View {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final InnerPainter painter = new InnerPainter(this);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final float density;
    private LocalDate page = LocalDate.now().withDayOfMonth(1);
    private List<LocalDate> dates = CalendarHelper.monthGrid(page);
    private LocalDate checked;
    private CheckModel checkModel = CheckModel.SINGLE_DEFAULT_UNCHECKED;
    private boolean defaultCheckedFirstDate = true;
    private OnCalendarChangedListener listener;

    public BaseCalendar(Context context) {
        this(context, null);
    }

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        headPaint.setTextAlign(Paint.Align.CENTER);
        headPaint.setTextSize(13 * density);
        headPaint.setColor(Color.parseColor("#666666"));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LocalDate date = dateAt(e.getX(), e.getY());
                if (date != null) onDateClick(date);
                return date != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < 40 * density || Math.abs(vx) < Math.abs(vy)) return false;
                turnTo(page.plusMonths(vx < 0 ? 1 : -1), null, DateChangeBehavior.PAGE);
                return true;
            }
        });
        post(() -> report(DateChangeBehavior.INITIALIZE));
    }

    public InnerPainter getCalendarPainter() {
        return painter;
    }

    public void setCheckMode(CheckModel checkModel) {
        // The mode is only stored and nothing in this stub reads it, so a tap always checks one
        // date. The library's calendar checks dates according to the chosen mode.
        this.checkModel = checkModel;
    }

    /** Whether turning the month checks its 1st when no date of it is checked. */
    public void setDefaultCheckedFirstDate(boolean checkFirst) {
        defaultCheckedFirstDate = checkFirst;
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    private void onDateClick(LocalDate date) {
        if (date.getYear() == page.getYear() && date.getMonthOfYear() == page.getMonthOfYear()) {
            checked = date;
            invalidate();
            report(DateChangeBehavior.CLICK);
        } else {
            turnTo(date.withDayOfMonth(1), date, DateChangeBehavior.CLICK_PAGE);
        }
    }

    private void turnTo(LocalDate month, LocalDate check, DateChangeBehavior behavior) {
        page = month.withDayOfMonth(1);
        dates = CalendarHelper.monthGrid(page);
        if (check != null) checked = check;
        else if (defaultCheckedFirstDate && !inPage(checked)) checked = page;
        requestLayout();
        invalidate();
        report(behavior);
    }

    private boolean inPage(LocalDate date) {
        return date != null && date.getYear() == page.getYear() && date.getMonthOfYear() == page.getMonthOfYear();
    }

    private void report(DateChangeBehavior behavior) {
        if (listener != null) {
            listener.onCalendarChange(this, page.getYear(), page.getMonthOfYear(), inPage(checked) ? checked : null, behavior);
        }
    }

    private float headHeight() {
        return 30 * density;
    }

    private float rowHeight() {
        return 52 * density;
    }

    private LocalDate dateAt(float x, float y) {
        if (y < headHeight() || getWidth() == 0) return null;
        int row = (int) ((y - headHeight()) / rowHeight());
        int col = (int) (x / (getWidth() / 7f));
        int index = row * 7 + Math.min(col, 6);
        return index >= 0 && index < dates.size() ? dates.get(index) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (headHeight() + rowHeight() * (dates.size() / 7));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * i + cellW / 2, headHeight() / 2 - (headPaint.ascent() + headPaint.descent()) / 2, headPaint);
        }
        LocalDate today = LocalDate.now();
        RectF cell = new RectF();
        for (int i = 0; i < dates.size(); i++) {
            LocalDate d = dates.get(i);
            float top = headHeight() + rowHeight() * (i / 7);
            cell.set(cellW * (i % 7), top, cellW * (i % 7 + 1), top + rowHeight());
            painter.onDrawDay(canvas, cell, d, inPage(d), d.equals(checked), d.equals(today), density);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
