package com.valtavia.library.utils.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Pretty-prints JSON text for the logs. Text that is not a JSON object or array comes back as it
 * is, and null as "null".
 */
public class JsonFormat {

    public static String format(String json) {
        if (json == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toString(4);
            } else if (value instanceof JSONArray) {
                return ((JSONArray) value).toString(4);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
