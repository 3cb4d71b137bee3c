// Stand-in for the analytics SDK's error reporter: reports go to logcat only.
package com.flurry.sdk;

import android.util.Log;

public final class ErrorHandler {
    private ErrorHandler() {
    }

    public static void report(ErrorEvent event) {
        Log.e("ErrorHandler", "Error reported: " + event.label);
    }
}
