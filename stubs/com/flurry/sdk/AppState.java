// Stand-in for the analytics SDK's app states.
package com.flurry.sdk;

public enum AppState {
    FOREGROUND,
    BACKGROUND
}
