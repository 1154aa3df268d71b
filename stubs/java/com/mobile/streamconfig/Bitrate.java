// Stand-in for the stream-config library: a video bitrate.
package com.mobile.streamconfig;

/**
 * The index is the bitrate in bit/s with the top bit set (0x80000000 | kbps * 1024); count (kbit/s)
 * only goes into the name the caller gives.
 */
public class Bitrate {
    private final int mIndex;
    private final String mName;

    public Bitrate(int index, int count, String name) {
        mIndex = index;
        mName = name;
    }

    static Bitrate ofKbps(int kbps) {
        return new Bitrate(toIndex(kbps), kbps, kbps + "K");
    }

    static int toIndex(int kbps) {
        return 0x80000000 | (kbps * 1024);
    }

    static int toKbps(int index) {
        return (index & 0x7fffffff) / 1024;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }
}
