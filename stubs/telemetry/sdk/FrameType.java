// Stand-in for the analytics SDK's frame types.
package telemetry.sdk;

public enum FrameType {
    FLUSH_FRAME
}
