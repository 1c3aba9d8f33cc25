// Stand-in for NCalendar 5.x (com.necer): the dates of the grid holding a given date; only the members this app calls.
package com.necer.helper;

import com.necer.calendar.BaseCalendar;
import com.necer.enumeration.CalendarType;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class CalendarHelper {

    private final List<LocalDate> dateList;

    public CalendarHelper(BaseCalendar baseCalendar, LocalDate pagerInitialDate, CalendarType calendarType) {
        dateList = monthGrid(pagerInitialDate);
    }

    /** Whole weeks (Sunday first) covering the month of date, from the Sunday on or before the 1st to the Saturday on or after the last day. */
    public static List<LocalDate> monthGrid(LocalDate date) {
        LocalDate first = date.withDayOfMonth(1);
        LocalDate last = first.plusMonths(1).minusDays(1);
        LocalDate start = first.minusDays(first.getDayOfWeek() % 7);
        LocalDate end = last.plusDays(6 - last.getDayOfWeek() % 7);
        List<LocalDate> list = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) list.add(d);
        return list;
    }

    public List<LocalDate> getDateList() {
        return dateList;
    }
}
