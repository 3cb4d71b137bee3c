package com.flurry.sdk;

public final class ErrorProviderObserver implements Observer {
    ErrorProviderObserver() {
    }

    @Override
    public final void onEvent(Object obj) {
        // Accepts only ErrorEvent; any other event type fails this cast.
        ErrorEvent errorEvent = (ErrorEvent) obj;
        ErrorHandler.report(errorEvent);
        Logger.log(4, "ErrorObserver", errorEvent.label + "FlurryErrorProvider");
    }
}
