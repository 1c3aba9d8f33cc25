// Stand-in for NCalendar 5.x (com.necer): draws one day cell (number, lunar day or a replacement text); only the members this app calls.
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.icu.util.ChineseCalendar;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.Map;

public class InnerPainter {

    private static final String[] DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};

    private final BaseCalendar calendar;
    private final Map<String, String> replaceLunarStr = new HashMap<>();
    private final Map<String, Integer> replaceLunarColor = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int checkedColor = Color.parseColor("#D12820");

    public InnerPainter(BaseCalendar calendar) {
        this.calendar = calendar;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Texts shown under the day number instead of the lunar day, keyed by "yyyy-MM-dd". */
    public void setReplaceLunarStrMap(Map<String, String> map) {
        replaceLunarStr.clear();
        if (map != null) replaceLunarStr.putAll(map);
        calendar.invalidate();
    }

    /** Colours of those texts, keyed by "yyyy-MM-dd". */
    public void setReplaceLunarColorMap(Map<String, Integer> map) {
        replaceLunarColor.clear();
        if (map != null) replaceLunarColor.putAll(map);
        calendar.invalidate();
    }

    /** The text under date: the replacement when there is one, else the lunar day (the month name on the 1st). */
    public String lunarText(LocalDate date) {
        String replaced = replaceLunarStr.get(date.toString());
        if (replaced != null) return replaced;
        ChineseCalendar lunar = new ChineseCalendar(date.toDate());
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (day != 1) return DAYS[day - 1];
        String month = MONTHS[lunar.get(ChineseCalendar.MONTH)];
        return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + month : month;
    }

    public void onDrawDay(Canvas canvas, RectF cell, LocalDate date, boolean inMonth, boolean checked, boolean today, float density) {
        float cx = cell.centerX();
        if (checked) {
            paint.setColor(checkedColor);
            canvas.drawCircle(cx, cell.centerY(), Math.min(cell.width(), cell.height()) / 2 - 2 * density, paint);
        }
        int alpha = inMonth ? 255 : 90;
        paint.setTextSize(16 * density);
        paint.setColor(checked ? Color.WHITE : today ? checkedColor : Color.parseColor("#333333"));
        paint.setAlpha(alpha);
        canvas.drawText(String.valueOf(date.getDayOfMonth()), cx, cell.centerY() - 2 * density, paint);
        Integer color = replaceLunarColor.get(date.toString());
        paint.setTextSize(10 * density);
        paint.setColor(checked ? Color.WHITE : color != null ? color : Color.parseColor("#999999"));
        paint.setAlpha(alpha);
        canvas.drawText(lunarText(date), cx, cell.centerY() + 12 * density, paint);
    }
}
