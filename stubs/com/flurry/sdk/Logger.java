// Stand-in for the analytics SDK's logger: writes to logcat.
package com.flurry.sdk;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
