// Stand-in for Baidu OCPC conversion tracking (com.baidu.mobads.action): actions are kept in memory, nothing is sent; only the members this app calls.
package com.baidu.mobads.action;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BaiduAction {
    private static final List<Object[]> actions = new ArrayList<>();

    public static synchronized void logAction(String actionType, JSONObject params) {
        actions.add(new Object[]{actionType, params, System.currentTimeMillis()});
        Log.i("BaiduAction", "logAction " + actionType + " " + params);
    }
}
