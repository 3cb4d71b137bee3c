/*
 * Declares a contract for handling SessionData, which can be queued or sent with a completion
 * callback, alongside start, stop, readiness and permission checks.
 */
package com.flurry.sdk;

public interface SessionController {

    /**
     * Single-method callback passed to sendWithCallback.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    void enqueue(SessionData sessionData);

    boolean hasPermission(String str, String str2);

    boolean isReady();

    void sendWithCallback(SessionData sessionData, CompletionCallback completionCallback);

    void start();

    void stop();
}
