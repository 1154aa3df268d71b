// Stand-in for the recorder SDK (com.hikvision.netsdk): stream compression of a channel, [0] main and [1] sub stream (read by the com.mobile.streamconfig stand-in).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSIONCFG extends NET_DVR_CONFIG {
    /** largest resolution index the stream takes, -1 when the channel has no such stream */
    public int[] maxResolution = new int[2];
    /** resolution index in use */
    public int[] resolution = new int[2];
    /** frames per second */
    public int[] frameRate = new int[2];
    /** kbit/s */
    public int[] bitrate = new int[2];
}
