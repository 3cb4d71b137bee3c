// Stand-in for the analytics SDK's frame payload type.
package telemetry.sdk;

public interface FrameData {
}
