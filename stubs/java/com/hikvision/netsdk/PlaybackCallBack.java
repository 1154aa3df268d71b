// Stand-in for the recorder SDK (com.hikvision.netsdk): playback stream data; data type 1 is the stream header, 2 a data packet.
package com.hikvision.netsdk;

public interface PlaybackCallBack {
    void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
