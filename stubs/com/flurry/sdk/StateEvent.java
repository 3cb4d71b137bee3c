// Stand-in for the analytics SDK's app state change event.
package com.flurry.sdk;

public class StateEvent {
    public final AppState state;

    public StateEvent(AppState state) {
        this.state = state;
    }
}
