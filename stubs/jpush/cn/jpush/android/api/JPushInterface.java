// Stand-in for JPush (cn.jpush.android): no push service here; init and the badge are kept locally; only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static boolean initialised;

    /** Starts push for this process (the app calls it once the user has agreed to the privacy terms). */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("registration_id")) {
            prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
        initialised = true;
    }

    /** "" until init has run; then this device's ID, the same on every start. */
    public static String getRegistrationID(Context context) {
        return initialised ? prefs(context).getString("registration_id", "") : "";
    }

    /** The launcher badge count is kept under "badge" in the "jpush_stand_in" preferences. */
    public static void setBadgeNumber(Context context, int number) {
        prefs(context).edit().putInt("badge", number).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
