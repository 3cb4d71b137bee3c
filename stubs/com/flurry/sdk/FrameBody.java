// Stand-in for the analytics SDK's frame body: a code and a text.
package com.flurry.sdk;

public class FrameBody implements FrameData {
    final int code;
    final String text;

    public FrameBody(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
