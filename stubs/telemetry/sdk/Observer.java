// Stand-in for the analytics SDK's observer contract.
package telemetry.sdk;

public interface Observer {
    void onEvent(Object event);
}
