// Stand-in for readbook (com.nurmemet.readbook): pixel/dp conversion; only the members this app calls.
package com.nurmemet.readbook.utils;

import android.content.Context;

public class DpUtils {
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
