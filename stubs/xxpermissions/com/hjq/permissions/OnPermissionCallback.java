// Stand-in for XXPermissions (com.hjq.permissions): asks the platform's runtime permission API; only the members this app calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: those granted; all: whether every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those denied; never: some were denied with "don't ask again". */
    void onDenied(List<String> permissions, boolean never);
}
