// Stand-in for the analytics SDK's task contract.
package telemetry.sdk;

public interface Task {
    void execute();
}
