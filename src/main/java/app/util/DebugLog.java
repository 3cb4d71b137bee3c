package app.util;

import app.analytics.AnalyticsSdk;

public abstract class DebugLog {
    public static void logMessage(String s) {
        // Messages go only to the analytics SDK, not to logcat.
        AnalyticsSdk.log(s);
    }
}
