// Stand-in for the devil media library (com.devil.library): the constants and helpers this app calls.
package com.devil.library.media.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /** The app's external files dir (its internal files dir when there is no external storage), created if missing. */
    public static String createRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
