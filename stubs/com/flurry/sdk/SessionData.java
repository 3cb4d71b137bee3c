// Stand-in for the analytics SDK's session payload.
package com.flurry.sdk;

public class SessionData {
}
