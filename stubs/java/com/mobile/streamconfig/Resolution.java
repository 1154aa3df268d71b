// Stand-in for the stream-config library: a video resolution with the frame rates and bitrates it takes.
package com.mobile.streamconfig;

/**
 * The resolutions the library knows, smallest first; the index is the code the recorder uses.
 */
public class Resolution {
    private static final int[] FPS = {25, 20, 15, 12, 10, 8, 6, 4, 2, 1};

    static final Resolution[] ALL = {
            new Resolution(0, "QCIF", new int[] {32, 64, 128, 256}),
            new Resolution(1, "CIF", new int[] {64, 128, 256, 512, 768, 1024}),
            new Resolution(2, "D1", new int[] {256, 512, 768, 1024, 1536, 2048}),
            new Resolution(3, "720P", new int[] {512, 1024, 1536, 2048, 3072, 4096}),
            new Resolution(4, "1080P", new int[] {1024, 2048, 3072, 4096, 6144, 8192}),
    };

    private final int mIndex;
    private final String mName;
    private final FrameRate[] mFrameRates;
    private final Bitrate[] mBitrates;

    private Resolution(int index, String name, int[] kbps) {
        mIndex = index;
        mName = name;
        mFrameRates = new FrameRate[FPS.length];
        for (int i = 0; i < FPS.length; i++) {
            mFrameRates[i] = new FrameRate(FPS[i]);
        }
        mBitrates = new Bitrate[kbps.length];
        for (int i = 0; i < kbps.length; i++) {
            mBitrates[i] = Bitrate.ofKbps(kbps[i]);
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public FrameRate[] getFrameRates() {
        return mFrameRates.clone();
    }

    public Bitrate[] getBitrates() {
        return mBitrates.clone();
    }
}
