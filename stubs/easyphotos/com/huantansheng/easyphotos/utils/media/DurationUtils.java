// Stand-in for EasyPhotos 3.x (com.huantansheng.easyphotos): the system picker and MediaStore; only the members this app calls.
package com.huantansheng.easyphotos.utils.media;

import java.util.Locale;

public class DurationUtils {
    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour up. */
    public static String format(long durationMs) {
        long s = Math.max(0, durationMs) / 1000;
        if (s >= 3600) return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String format(int durationMs) {
        return format((long) durationMs);
    }
}
