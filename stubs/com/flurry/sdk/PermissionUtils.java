// Stand-in for the analytics SDK's permission check.
package com.flurry.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** False when no context has been set yet. */
    public static boolean hasPermission(String permission) {
        Context context = AppContext.getContext();
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
