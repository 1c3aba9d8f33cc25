// Stand-in for NCalendar 5.x (com.necer): how dates get checked; the app only uses single selection with nothing checked at first.
package com.necer.enumeration;

public enum CheckModel {
    SINGLE_DEFAULT_UNCHECKED
}
