// Stand-in for the stream-config library: a channel's stream ability and parameters, read from and written to the recorder through the recorder SDK.
package com.mobile.streamconfig;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG;

/**
 * One channel of a logged-in recorder. The recorder reports per stream the largest resolution it
 * takes (none: the channel has no such stream) and the resolution, frame rate and bitrate in use;
 * this class turns them into the Resolution, FrameRate and Bitrate indexes and back.
 */
public class StreamConfig {
    private final int mUserId;
    private final int mChannelNo;
    private final Resolution[][] mAbility = new Resolution[2][];
    private int mLastError = 0;

    public StreamConfig(int userId, int channelNo) {
        mUserId = userId;
        mChannelNo = channelNo;
    }

    private NET_DVR_COMPRESSIONCFG read() {
        NET_DVR_COMPRESSIONCFG cfg = new NET_DVR_COMPRESSIONCFG();
        if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mUserId,
                HCNetSDK.NET_DVR_GET_COMPRESSIONCFG, mChannelNo, cfg)) {
            mLastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
            return null;
        }
        return cfg;
    }

    /**
     * Asks the recorder which resolutions each stream takes.
     */
    public boolean GetAbility() {
        NET_DVR_COMPRESSIONCFG cfg = read();
        if (cfg == null) {
            return false;
        }
        for (int stream = 0; stream < 2; stream++) {
            int max = cfg.maxResolution[stream];
            if (max < 0) {
                mAbility[stream] = null;
            } else {
                mAbility[stream] = new Resolution[Math.min(max + 1, Resolution.ALL.length)];
                System.arraycopy(Resolution.ALL, 0, mAbility[stream], 0, mAbility[stream].length);
            }
        }
        return true;
    }

    /**
     * The resolutions of stream type 0 (main) or 1 (sub) after GetAbility; null when the channel
     * has no such stream.
     */
    public Resolution[] GetResolutions(int streamType) {
        return (mAbility[streamType] == null) ? null : mAbility[streamType].clone();
    }

    /**
     * Fills para with the parameters the recorder uses now.
     */
    public boolean GetStreamPara(StreamPara para) {
        NET_DVR_COMPRESSIONCFG cfg = read();
        if (cfg == null) {
            return false;
        }
        for (int stream = 0; stream < 2; stream++) {
            para.SetResolution(stream, cfg.resolution[stream]);
            para.SetFrameRate(stream, cfg.frameRate[stream]);
            para.SetBitrate(stream, Bitrate.toIndex(cfg.bitrate[stream]));
        }
        return true;
    }

    /**
     * Writes para to the recorder; what it accepts is what GetStreamPara reads back.
     */
    public boolean SetStreamPara(StreamPara para) {
        NET_DVR_COMPRESSIONCFG cfg = read();
        if (cfg == null) {
            return false;
        }
        for (int stream = 0; stream < 2; stream++) {
            cfg.resolution[stream] = para.GetResolution(stream);
            cfg.frameRate[stream] = para.GetFrameRate(stream);
            cfg.bitrate[stream] = Bitrate.toKbps(para.GetBitrate(stream));
        }
        if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(mUserId,
                HCNetSDK.NET_DVR_SET_COMPRESSIONCFG, mChannelNo, cfg)) {
            mLastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
            return false;
        }
        return true;
    }

    /**
     * The recorder's error code of the last failed call.
     */
    public int GetLastError() {
        return mLastError;
    }
}
