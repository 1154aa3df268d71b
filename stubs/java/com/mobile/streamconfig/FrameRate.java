// Stand-in for the stream-config library: a frame rate; its index is the frames per second.
package com.mobile.streamconfig;

public class FrameRate {
    private final int mIndex;
    private final String mName;

    FrameRate(int fps) {
        mIndex = fps;
        mName = fps + "fps";
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }
}
