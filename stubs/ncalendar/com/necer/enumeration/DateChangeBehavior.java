// Stand-in for NCalendar 5.x (com.necer): why the calendar reports a change.
package com.necer.enumeration;

public enum DateChangeBehavior {
    /** The first report after the calendar is shown. */
    INITIALIZE,
    /** A date of the shown month was tapped. */
    CLICK,
    /** A date of the previous/next month was tapped, so the calendar turned to that month. */
    CLICK_PAGE,
    /** The month was turned by a swipe. */
    PAGE
}
