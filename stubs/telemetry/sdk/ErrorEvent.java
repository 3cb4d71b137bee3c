// Stand-in for the analytics SDK's error event.
package telemetry.sdk;

public class ErrorEvent {
    public final String label;

    public ErrorEvent(String label) {
        this.label = label;
    }
}
