// Stand-in for TUIKit TIMCommon (com.tencent.qcloud.tuikit.timcommon): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** The app's cache folder for documents (made if missing). */
    public static File getDocumentCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "documents");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
