// Stand-in for the recorder SDK (com.hikvision.netsdk): encoded audio received from the recorder during voice talk.
package com.hikvision.netsdk;

public interface VoiceDataCallBack {
    void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag);
}
