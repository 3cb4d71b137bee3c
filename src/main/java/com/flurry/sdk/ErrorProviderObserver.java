/*
 * Observer that expects ErrorEvent payloads, hands each one to ErrorHandler for reporting, then
 * logs its label at info level.
 */
package com.flurry.sdk;

import android.util.Log;

public final class ErrorProviderObserver implements Observer {
    ErrorProviderObserver() {
    }

    @Override
    public final void onEvent(Object obj) {
        ErrorEvent errorEvent = (ErrorEvent) obj;
        ErrorHandler.report(errorEvent);
        Logger.log(Log.INFO, "ErrorObserver", errorEvent.label + "FlurryErrorProvider");
    }
}
