package com.valtavia.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavia.library.BaseApp;

/**
 * SharedPreferences helpers on the application context. put stores by the value's own type; get
 * returns what is stored, or the default.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp() {
        return BaseApp.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** A null value removes the key. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** Returns the stored value whatever its type, or defaultValue when the key is absent. */
    public static Object get(String key, Object defaultValue) {
        Object value = sp().getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
