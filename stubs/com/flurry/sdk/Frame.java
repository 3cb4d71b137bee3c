// Stand-in for the analytics SDK's frame base class.
package com.flurry.sdk;

public abstract class Frame {
    final FrameData data;

    protected Frame(FrameData data) {
        this.data = data;
    }

    public abstract FrameType getType();
}
