// Stand-in for the analytics SDK's app states.
package telemetry.sdk;

public enum AppState {
    FOREGROUND,
    BACKGROUND
}
