// Stand-in for JPush (cn.jpush.android): no push service here; init and the badge are kept locally; only the members this app calls.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service JPush binds to in the app; nothing binds here. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
