// Stand-in for TUICore (com.tencent.qcloud.tuicore): TUIKit glue over the in-memory IM stand-in; only the members this app calls.
package com.tencent.qcloud.tuicore;

import android.os.Bundle;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Routes between TUIKit modules. Of those, only the IM is here: there is no chat page and no extension. */
public class TUICore {
    private static final String TAG = "TUICore";

    /** The TUIKit pages (e.g. "TUIC2CChatActivity") are not part of this app: nothing opens. */
    public static void startActivity(String activityName, Bundle param) {
        Log.w(TAG, "startActivity: no page " + activityName + " in this app, nothing opened (" + param + ")");
    }

    /** The chat module's "clear C2C messages" event empties that conversation; other events have no listener. */
    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        if ("eventSubKeyC2CClearMessage".equals(subKey) && param != null && param.get("friendId") instanceof String) {
            V2TIMManager.getMessageManager().clearC2CHistoryMessage((String) param.get("friendId"), null);
        } else {
            Log.i(TAG, "notifyEvent: no listener for " + key + "/" + subKey);
        }
    }

    /** No module registers extensions here, so every list is empty. */
    public static List<TUIExtensionInfo> getExtensionList(String extensionID, Map<String, Object> param) {
        return Collections.emptyList();
    }
}
