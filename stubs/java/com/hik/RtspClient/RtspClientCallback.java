// Stand-in for the cloud relay stream client's (RtspClient) callback: stream data (type 1 header) and messages (256 end of playback).
package com.hik.RtspClient;

public interface RtspClientCallback {
    void onDataCallBack(int iRtspClient, int iDataType, byte[] pDataBuffer, int iDataSize, int iTimeStamp, int iPacketNo, int iUserID);

    void onMessageCallBack(int iRtspClient, int iMsgType, int iEvent, int iSessionID, int iSubSessionID);
}
