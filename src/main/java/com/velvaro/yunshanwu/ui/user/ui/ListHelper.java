/*
 * Wraps four values into an unmodifiable list in the given order; a null argument throws
 * NullPointerException.
 */
package com.velvaro.yunshanwu.ui.user.ui;

import java.util.List;

public class ListHelper {

    public static List listOf(final Object o1, final Object o2, final Object o3, final Object o4) {
        return UnmodifiableListHelper.listOf(
            new Object[]{
                o1,
                o2,
                o3,
                o4
            }
        );
    }
}
