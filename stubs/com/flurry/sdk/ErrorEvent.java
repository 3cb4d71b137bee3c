// Stand-in for the analytics SDK's error event.
package com.flurry.sdk;

public class ErrorEvent {
    public final String label;

    public ErrorEvent(String label) {
        this.label = label;
    }
}
