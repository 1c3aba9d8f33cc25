// Stand-in for NCalendar 5.x (com.necer): which grid a CalendarHelper builds; the app only uses month grids.
package com.necer.enumeration;

public enum CalendarType {
    MONTH
}
