package com.valtavia.library.utils;

import android.content.Context;

/**
 * Resource value lookups.
 */
public class ValuesUtils {

    /** Dimension in pixels, unrounded. */
    public static float getDimen(Context context, int dimenId) {
        return context.getResources().getDimension(dimenId);
    }
}
