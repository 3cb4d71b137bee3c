/*
 * Flush-type frame, built only through create, which wraps a code and a text in a FrameBody.
 */
package com.flurry.sdk;

public final class FlushFrame extends Frame {
    private FlushFrame(FrameData frameData) {
        super(frameData);
    }

    public static FlushFrame create(int code, String text) {
        return new FlushFrame(new FrameBody(code, text));
    }

    @Override
    public final FrameType getType() {
        return FrameType.FLUSH_FRAME;
    }
}
