/*
 * Requests runtime permissions through the AndPermission library, picking one of two arrays by API
 * level. Below API 33 it asks for phone state, contacts and call log plus external storage read
 * and write. On API 33 and above it asks for the same three plus READ_MEDIA_AUDIO. The rationale
 * step continues the request at once without showing anything first.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public abstract class PermissionRequester {
    /**
     * Keep the phone, contacts and call-log entries in step with the array below.
     */
    private static String[] phonePermissions =
            {
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_CONTACTS",
                    "android.permission.READ_CALL_LOG",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };
    /**
     * This array is used on API 33 and later. Its first three entries repeat those of
     * phonePermissions, so a change to the shared permissions must be made in both arrays.
     */
    private static String[] mediaPermissions =
            {
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_CONTACTS",
                    "android.permission.READ_CALL_LOG",
                    "android.permission.READ_MEDIA_AUDIO"
            };

    /**
     * Calls execute immediately, so the request proceeds without any explanation being shown
     * first.
     */
    private static Rationale permissionAction = new Rationale() {
        @Override
        public void showRationale(Context context, Object p2, RequestExecutor callback) {
            callback.execute();
        }
    };

    /**
     * A null activity is skipped silently, and nothing is requested.
     */
    public static void requestPermissions(Activity activity) {
        if (activity != null) {
            // API 33+ uses READ_MEDIA_AUDIO instead of the storage permissions
            AndPermission.with(activity).runtime().permission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? mediaPermissions : phonePermissions)
                    .rationale(permissionAction).onGranted(new Action() {
                        @Override
                        public void onAction(Object object) {
                            // The callback payload is cast to a raw List before being handed on. A
                            // payload that is not a List would throw ClassCastException here.
                            handleResult(((List) object));
                        }
                        public void handleResult(List data) {
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(Object object) {
                            handleResult(((List) object));
                        }
                        public void handleResult(List data) {
                        }
                    }).start();
        }
    }
}
