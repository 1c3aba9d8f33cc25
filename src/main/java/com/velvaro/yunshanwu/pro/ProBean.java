/*
 * Formats numeric text to one or two decimal places, and returns zero text for null or empty input
 * instead of parsing it.
 */
package com.velvaro.yunshanwu.pro;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ProBean implements Serializable {

    public String StringFormatToOne(String s) {
        if (s == null || s.isEmpty()) return "0.0";
        DecimalFormat myformat = new DecimalFormat("#0.0");
        // Double.valueOf throws NumberFormatException on non-numeric text; "#0.0" keeps one
        // integer digit, so "3.14159" gives "3.1" and ".5" gives "0.5".
        return myformat.format(Double.valueOf(s));
    }

    public String StringFormatToTwo(String s) {
        if (s == null || s.isEmpty()) return "0.00";
        DecimalFormat myformat = new DecimalFormat("#0.00");
        return myformat.format(Double.valueOf(s));
    }

}
