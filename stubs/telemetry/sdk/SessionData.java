// Stand-in for the analytics SDK's session payload.
package telemetry.sdk;

public class SessionData {
}
