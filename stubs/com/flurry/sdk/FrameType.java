// Stand-in for the analytics SDK's frame types.
package com.flurry.sdk;

public enum FrameType {
    FLUSH_FRAME
}
