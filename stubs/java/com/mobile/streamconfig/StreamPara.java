// Stand-in for the stream-config library: the parameters of a channel's main (0) and sub (1) stream.
package com.mobile.streamconfig;

/**
 * Values are the indexes of Resolution, FrameRate and Bitrate; stream type 0 is the main stream,
 * 1 the sub stream.
 */
public class StreamPara {
    private final int[] mResolution = new int[2];
    private final int[] mFrameRate = new int[2];
    private final int[] mBitrate = new int[2];

    public void SetResolution(int streamType, int index) {
        mResolution[streamType] = index;
    }

    public void SetFrameRate(int streamType, int index) {
        mFrameRate[streamType] = index;
    }

    public void SetBitrate(int streamType, int index) {
        mBitrate[streamType] = index;
    }

    public int GetResolution(int streamType) {
        return mResolution[streamType];
    }

    public int GetFrameRate(int streamType) {
        return mFrameRate[streamType];
    }

    public int GetBitrate(int streamType) {
        return mBitrate[streamType];
    }
}
