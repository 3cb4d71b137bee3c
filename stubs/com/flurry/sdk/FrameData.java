// Stand-in for the analytics SDK's frame payload type.
package com.flurry.sdk;

public interface FrameData {
}
