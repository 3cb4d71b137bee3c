// Stand-in for the analytics SDK's entry point: sends nothing anywhere, events only go to logcat.
package app.analytics;

import android.content.Context;
import android.util.Log;
import telemetry.sdk.AppContext;

public final class AnalyticsSdk {
    private static final String TAG = "AnalyticsSdk";

    private AnalyticsSdk() {
    }

    public static void log(String event) {
        Log.i(TAG, String.valueOf(event));
    }

    public static final class AnalyticsBuilder {
        private boolean debugMode;

        public AnalyticsBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /** Keeps the application context for the SDK's parts; the key is not used. */
        public void init(Context context, String apiKey) {
            Context app = context.getApplicationContext();
            AppContext.setContext(app != null ? app : context);
        }
    }
}
