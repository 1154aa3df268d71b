// Stand-in for the cloud stream client's (CAS) callback: stream data (type 1 header, 100 end of recording) and messages.
package com.hik.CASClient;

public interface CASClientCallback {
    void onDataCallBack(int iSessionHandle, int iUserID, int iDataType, byte[] pDataBuffer, int iDataSize);

    void onMessageCallBack(int iSessionHandle, int iOpType, int iUserID, int iMsgType, int iMsgErrorCode, int iMsgLen);
}
