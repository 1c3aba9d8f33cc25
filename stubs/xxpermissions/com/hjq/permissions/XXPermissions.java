// Stand-in for XXPermissions (com.hjq.permissions): asks the platform's runtime permission API; only the members this app calls.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** with(activity).permission(...).request(callback): asks for what is missing through a headless fragment. */
public final class XXPermissions {
    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String[] permissions) {
        if (permissions != null) {
            for (String p : permissions) if (!mPermissions.contains(p)) mPermissions.add(p);
        }
        return this;
    }

    public static boolean isGranted(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public void request(OnPermissionCallback callback) {
        String[] all = mPermissions.toArray(new String[0]);
        if (isGranted(mActivity, all) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        if (mActivity.isFinishing()) return;
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", all);
        fragment.setArguments(args);
        fragment.callback = callback;
        mActivity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Asks for the permissions once attached, reports the answer, then removes itself. */
    public static class PermissionFragment extends Fragment {
        OnPermissionCallback callback;
        private boolean asked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) asked = savedInstanceState.getBoolean("asked");
            if (!asked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                asked = true;
                // Every permission goes through requestPermissions in this stub, special ones such
                // as SYSTEM_ALERT_WINDOW included, whereas XXPermissions requests those by opening
                // the matching system settings page.
                requestPermissions(getArguments().getStringArray("permissions"), 1024);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean("asked", asked);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            Activity activity = getActivity();
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !activity.shouldShowRequestPermissionRationale(permissions[i])) never = true;
                }
            }
            if (permissions.length == 0) denied.addAll(Arrays.asList(getArguments().getStringArray("permissions")));
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) callback.onDenied(denied, never);
        }
    }
}
