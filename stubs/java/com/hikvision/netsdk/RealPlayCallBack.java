// Stand-in for the recorder SDK (com.hikvision.netsdk): live stream data; data type 1 is the stream header, 2 a data packet.
package com.hikvision.netsdk;

public interface RealPlayCallBack {
    void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
