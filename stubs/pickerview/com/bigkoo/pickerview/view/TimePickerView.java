// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): date/time wheels (ids year, month, day, hour, min, second in the custom
// layout) limited to the range, with an optional Chinese lunar calendar; returnData() reports the picked Date; only the members this app calls.
package com.bigkoo.pickerview.view;

import android.icu.util.ChineseCalendar;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {

    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final int CHINESE_YEAR_OFFSET = 2637; // ChineseCalendar EXTENDED_YEAR - Gregorian year of the lunar new year

    private final WheelView year, month, day, hour, minute, second;
    private final Calendar start, end;
    private boolean lunar;
    private List<Integer> years, months, days;
    private List<int[]> lunarMonths; // {month index 0..11, leap 0/1}

    public TimePickerView(PickerOptions options) {
        super(options);
        WheelView[] w = findWheels("year", "month", "day", "hour", "min", "second");
        year = w[0];
        month = w[1];
        day = w[2];
        hour = w[3];
        minute = w[4];
        second = w[5];
        for (int i = 0; i < 6; i++) {
            w[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            w[i].setLabel(options.labels[i]);
        }
        start = options.startDate != null ? (Calendar) options.startDate.clone() : at(1900, 0, 1);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : at(2100, 11, 31);
        if (start.after(end)) {
            Calendar t = (Calendar) start.clone();
            start.setTime(end.getTime());
            end.setTime(t.getTime());
        }
        hour.setAdapter(new ArrayWheelAdapter<>(range(0, 23)));
        minute.setAdapter(new ArrayWheelAdapter<>(range(0, 59)));
        second.setAdapter(new ArrayWheelAdapter<>(range(0, 59)));
        year.setOnItemSelectedListener(i -> refreshMonths());
        month.setOnItemSelectedListener(i -> refreshDays());
        showDate(options.date != null ? options.date : Calendar.getInstance());
        onLayoutReady();
    }

    private static Calendar at(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i);
        return list;
    }

    private static String[] lunarMonthNames(List<int[]> months) {
        String[] names = new String[months.size()];
        for (int i = 0; i < names.length; i++) names[i] = (months.get(i)[1] == 1 ? "闰" : "") + LUNAR_MONTHS[months.get(i)[0]];
        return names;
    }

    /**
     * Lunar dates here come from android.icu's ChineseCalendar, which needs API level 24; the
     * library computes them from its own lunar tables and does not need it.
     */
    private static ChineseCalendar lunarDate(int lunarYear, int monthIndex, boolean leap, int dayOfMonth) {
        ChineseCalendar c = new ChineseCalendar();
        c.clear();
        c.set(ChineseCalendar.EXTENDED_YEAR, lunarYear + CHINESE_YEAR_OFFSET);
        c.set(ChineseCalendar.MONTH, monthIndex);
        c.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
        c.set(ChineseCalendar.DAY_OF_MONTH, dayOfMonth);
        return c;
    }

    /** Months (in order, leap months included) of the lunar year that starts in Gregorian year lunarYear. */
    private static List<int[]> monthsOfLunarYear(int lunarYear) {
        List<int[]> list = new ArrayList<>();
        ChineseCalendar c = lunarDate(lunarYear, 0, false, 1);
        int extended = c.get(ChineseCalendar.EXTENDED_YEAR);
        while (c.get(ChineseCalendar.EXTENDED_YEAR) == extended) {
            list.add(new int[]{c.get(ChineseCalendar.MONTH), c.get(ChineseCalendar.IS_LEAP_MONTH)});
            c.add(ChineseCalendar.MONTH, 1);
        }
        return list;
    }

    /** Puts the wheels on date (clamped to the range), in the current calendar. */
    private void showDate(Calendar date) {
        Calendar d = (Calendar) date.clone();
        if (d.before(start)) d.setTime(start.getTime());
        if (d.after(end)) d.setTime(end.getTime());
        years = range(start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        year.setAdapter(new ArrayWheelAdapter<>(years));
        if (lunar) {
            ChineseCalendar c = new ChineseCalendar(d.getTime());
            int lunarYear = c.get(ChineseCalendar.EXTENDED_YEAR) - CHINESE_YEAR_OFFSET;
            year.setCurrentItem(Math.max(0, years.indexOf(lunarYear)));
            refreshMonths();
            for (int i = 0; i < lunarMonths.size(); i++) {
                if (lunarMonths.get(i)[0] == c.get(ChineseCalendar.MONTH) && lunarMonths.get(i)[1] == c.get(ChineseCalendar.IS_LEAP_MONTH)) month.setCurrentItem(i);
            }
            refreshDays();
            day.setCurrentItem(c.get(ChineseCalendar.DAY_OF_MONTH) - 1);
        } else {
            year.setCurrentItem(years.indexOf(d.get(Calendar.YEAR)));
            refreshMonths();
            month.setCurrentItem(Math.max(0, months.indexOf(d.get(Calendar.MONTH) + 1)));
            refreshDays();
            day.setCurrentItem(Math.max(0, days.indexOf(d.get(Calendar.DAY_OF_MONTH))));
        }
        hour.setCurrentItem(d.get(Calendar.HOUR_OF_DAY));
        minute.setCurrentItem(d.get(Calendar.MINUTE));
        second.setCurrentItem(d.get(Calendar.SECOND));
    }

    private void refreshMonths() {
        int y = years.get(year.getCurrentItem());
        if (lunar) {
            lunarMonths = monthsOfLunarYear(y);
            month.setLabel(null);
            month.setAdapter(new ArrayWheelAdapter<>(java.util.Arrays.asList(lunarMonthNames(lunarMonths))));
        } else {
            int from = y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
            int to = y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
            int old = months == null || months.isEmpty() ? from : months.get(Math.min(month.getCurrentItem(), months.size() - 1));
            months = range(from, to);
            month.setLabel(options.labels[1]);
            month.setAdapter(new ArrayWheelAdapter<>(months));
            month.setCurrentItem(Math.max(0, Math.min(old, to) - from));
        }
        refreshDays();
    }

    private void refreshDays() {
        int y = years.get(year.getCurrentItem());
        if (lunar) {
            int[] m = lunarMonths.get(Math.min(month.getCurrentItem(), lunarMonths.size() - 1));
            int length = lunarDate(y, m[0], m[1] == 1, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < length; i++) names.add(LUNAR_DAYS[i]);
            day.setLabel(null);
            day.setAdapter(new ArrayWheelAdapter<>(names));
            return;
        }
        int m = months.get(Math.min(month.getCurrentItem(), months.size() - 1));
        int max = at(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int from = y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH) + 1 ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int to = y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH) + 1 ? end.get(Calendar.DAY_OF_MONTH) : max;
        int old = days == null || days.isEmpty() ? from : days.get(Math.min(day.getCurrentItem(), days.size() - 1));
        days = range(from, to);
        day.setLabel(options.labels[2]);
        day.setAdapter(new ArrayWheelAdapter<>(days));
        day.setCurrentItem(Math.max(0, Math.min(old, to) - from));
    }

    /** The wheels' date (a lunar pick converted to the Gregorian date), kept within the range. */
    private Date selectedDate() {
        int y = years.get(year.getCurrentItem());
        Calendar c = Calendar.getInstance();
        c.clear();
        if (lunar) {
            int[] m = lunarMonths.get(Math.min(month.getCurrentItem(), lunarMonths.size() - 1));
            c.setTime(lunarDate(y, m[0], m[1] == 1, day.getCurrentItem() + 1).getTime());
        } else {
            c.set(y, months.get(month.getCurrentItem()) - 1, days.get(day.getCurrentItem()));
        }
        c.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
        c.set(Calendar.MINUTE, minute.getCurrentItem());
        c.set(Calendar.SECOND, second.getCurrentItem());
        if (c.before(start)) return start.getTime();
        if (c.after(end)) return end.getTime();
        return c.getTime();
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    /** Switches the wheels between the Gregorian and the Chinese lunar calendar, keeping the picked day. */
    public void setLunarCalendar(boolean lunar) {
        if (this.lunar == lunar) return;
        Calendar current = Calendar.getInstance();
        current.setTime(selectedDate());
        this.lunar = lunar;
        months = days = null;
        showDate(current);
    }

    /** Reports the picked date to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(selectedDate(), null);
    }
}
