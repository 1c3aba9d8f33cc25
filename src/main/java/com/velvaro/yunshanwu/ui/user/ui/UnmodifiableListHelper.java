/*
 * Turns an array into a fixed, null-free list, as used by ListHelper.
 */
package com.velvaro.yunshanwu.ui.user.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UnmodifiableListHelper {

    // Copies the elements into an unmodifiable list, rejecting null elements
    public static List listOf(final Object[] objects) {
        // The copy keeps later writes to the array out of the result; an empty array gives an
        // empty list.
        ArrayList list = new ArrayList<>(objects.length);
        for (Object object : objects) {
            Objects.requireNonNull(object);
            list.add(object);
        }
        return Collections.unmodifiableList(list);
    }
}
