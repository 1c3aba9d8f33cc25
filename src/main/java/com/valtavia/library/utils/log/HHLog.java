package com.valtavia.library.utils.log;

import android.util.Log;

/**
 * Log helpers under one tag. Messages longer than 3072 characters are printed in pieces, and a
 * null message prints as "null".
 */
public class HHLog {

    private static final String TAG = "HHLog";
    private static final int SEGMENT_MAX_SIZE = 3072;

    public static void e(Object msg) {
        print(Log.ERROR, String.valueOf(msg));
    }

    public static void w(Object msg) {
        print(Log.WARN, String.valueOf(msg));
    }

    private static void print(int level, String msg) {
        while (msg.length() > SEGMENT_MAX_SIZE) {
            Log.println(level, TAG, msg.substring(0, SEGMENT_MAX_SIZE));
            msg = msg.substring(SEGMENT_MAX_SIZE);
        }
        Log.println(level, TAG, msg);
    }
}
