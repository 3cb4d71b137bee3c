package com.flurry.sdk;

public final class FlushFrame extends Frame {
    /**
     * Private, so create is the only way to build one.
     */
    private FlushFrame(FrameData frameData) {
        super(frameData);
    }

    public static FlushFrame create(int i, String str) {
        return new FlushFrame(new FrameBody(i, str));
    }

    @Override
    public final FrameType getType() {
        return FrameType.FLUSH_FRAME;
    }
}
