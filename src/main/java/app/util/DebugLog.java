/*
 * Sends the given string to Flurry analytics as an event name.
 */
package app.util;

import com.flurry.android.FlurryAgent;

public abstract class DebugLog {
    public static void logMessage(String s) {
        FlurryAgent.logEvent(s);
    }
}
