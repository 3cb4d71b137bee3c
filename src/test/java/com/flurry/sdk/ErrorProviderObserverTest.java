/*
 * Checks that an error event sent to ErrorProviderObserver is written to the log twice: once at
 * error level with the message somewhere in its text, and once at info level under the
 * ErrorObserver tag as the message followed directly by FlurryErrorProvider.
 */
package com.flurry.sdk;

import static org.junit.Assert.assertTrue;

import android.util.Log;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ErrorProviderObserverTest {

    @Test
    public void errorEventIsReportedAndLogged() {
        new ErrorProviderObserver().onEvent(new ErrorEvent("disk-full"));
        assertTrue(ShadowLog.getLogs().stream()
                .anyMatch(i -> i.type == Log.ERROR && String.valueOf(i.msg).contains("disk-full")));
        // For the message disk-full the info entry must equal disk-fullFlurryErrorProvider
        // exactly, with no separator.
        assertTrue(ShadowLog.getLogsForTag("ErrorObserver").stream()
                .anyMatch(i -> i.type == Log.INFO && "disk-fullFlurryErrorProvider".equals(i.msg)));
    }
}
