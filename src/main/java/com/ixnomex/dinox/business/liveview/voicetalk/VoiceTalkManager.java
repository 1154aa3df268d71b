/*
 * Runs a two-way voice talk session with a device through HCNetSDK, pairing an AudioPlayer for
 * incoming audio with an AudioRecoder for outgoing audio. start picks the codec type from the
 * device's current audio compression, starts playback, opens the SDK voice session with a callback
 * that feeds received data to the player, then starts recording with a callback that sends each
 * encoded frame over the session handle. stop tears down recording, the session and playback in
 * that order. The single shared instance holds the session handle, talking flag and user id, and
 * forwards one SDK exception type to an optional listener.
 */
package com.ixnomex.dinox.business.liveview.voicetalk;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.NETSDKExceptionManager;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;

public class VoiceTalkManager {
    private static final String TAG = "VoiceTalkManager";
    private int mUserId;
    private VoiceDataCallBack mVoiceDataCallBack = null;
    private AudioRecoder.AudioDataCallBack mAudioCallBack = null;

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized VoiceTalkManager getInstance() {
        if (null == mSingleton) {
            mSingleton = new VoiceTalkManager();
        }
        return mSingleton;
    }

    /**
     * 编码类型
     */
    private int mAudioType = 0;

    /**
     * 音频录制
     */
    private AudioRecoder mAudioRecoder = null;
    /**
     * 音频播放
     */
    private AudioPlayer mAudioPlayer = null;

    /**
     * Set only at the end of a successful start and cleared by stop; it blocks a second start and
     * makes stop do nothing when idle.
     */
    private boolean mIsTalking;

    /**
     * 语音对讲句柄
     */
    private int mVoiceTalkHandle = -1;

    /**
     * 单实例
     */
    private static VoiceTalkManager mSingleton = null;

    /**
     * 回调监听
     */
    private NETSDKExceptionManager.SDKExceptionCallBackListener mNetSDKExceptionListener = null;

    /**
     * @fn SDKExeceptionCallBack
     */
    private class SDKExeceptionCallBack implements NETSDKExceptionManager.SDKExceptionCallBackListener {
        public void onException(int execeptionType, int userID, int handle) {
            if (null != mVoiceTalkExceptionListener) {
                /*voice talk exception*/
                if (execeptionType == 32769) {
                    mVoiceTalkExceptionListener.onException(userID, handle);
                }
            }
        }
    }

    private VoiceTalkManager() {
        mIsTalking = false;
        // The SDK listener is created once here and registered and unregistered per session by
        // start and stop.
        mNetSDKExceptionListener = new SDKExeceptionCallBack();
    }

    /**
     * 启动语音对讲
     */
    public boolean start(int userID, int voiceChan) {
        mUserId = userID;
        if (mIsTalking) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        /*check audio type*/
        NET_DVR_COMPRESSION_AUDIO audio = new NET_DVR_COMPRESSION_AUDIO();
        if (!HCNetSDK.getInstance().NET_DVR_GetCurrentAudioCompress(mUserId, audio)) {
            // If the device's compression cannot be read, type 0 is used, which the player and
            // recorder configure as 16000 Hz.
            mAudioType = 0;/*fall back to the default type*/
        } else {
            // Maps the device encoding type to the local audio type: 0, 1 and 2 pass through, 6
            // becomes 3, and any other value fails the start before anything is opened.
            switch (audio.byAudioEncType) {
                case 0:
                    mAudioType = 0;
                    break;
                case 1:
                    mAudioType = 1;
                    break;
                case 2:
                    mAudioType = 2;
                    break;
                case 6:
                    mAudioType = 3;
                    break;
                default:
                    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_INTERCOM_AUDIO_ERROR);
                    return false;
            }
        }

        /*start play*/
        if (null == mAudioPlayer) {
            mAudioPlayer = new AudioPlayer();
        }
        mAudioPlayer.startPlay(mAudioType);

        /*start voice talk*/
        if (null == mVoiceDataCallBack) {
            // Created once and reused for every session; it drops the handle and flag and passes
            // only the data to the player.
            mVoiceDataCallBack = new VoiceDataCallBack() {
                @Override
                public void fVoiceDataCallBack(int lVoiceComHandle, byte[] pDataBuffer, int iDataSize, int iAudioFlag) {
                    processRemoteVoiceData(pDataBuffer, iDataSize);
                }
            };
        }

        // If the SDK session cannot open, the playback started above is stopped so the next
        // startPlay is not refused; recording has not begun yet.
        if (!startVoiceCom(mUserId, voiceChan, mVoiceDataCallBack)) {
            /*stop play*/
            mAudioPlayer.stopPlay();
            return false;
        }

        /* start record*/
        if (null == mAudioCallBack) {
            mAudioCallBack = new AudioRecoder.AudioDataCallBack() {
                @Override
                public void onAudioDataCallBack(byte[] data, int size) {
                    processLocalAudioData(data, size);
                }
            };
        }

        if (null == mAudioRecoder) {
            mAudioRecoder = new AudioRecoder();
        }
        // The callback is set before every startRecord because stopRecord clears it.
        mAudioRecoder.setAudioDataCallBack(mAudioCallBack);
        mAudioRecoder.startRecord(mAudioType);

        CustomLog.i(TAG, "Start voice talk");

        /*register exception listener*/
        NETSDKExceptionManager.getInstance().registerExceptionListener(mNetSDKExceptionListener);

        mIsTalking = true;
        return true;
    }

    /**
     * 停止语音对讲
     */
    public void stop() {
        // Recording stops first so no more encoded frames are sent, then the SDK session closes,
        // then playback stops.
        if (mIsTalking) {
            /*stop record*/
            mAudioRecoder.stopRecord();

            /*stop voice talk*/
            stopVoiceCom();

            /*stop player*/
            mAudioPlayer.stopPlay();

            mUserId = -1;

            /*unregister exception listener*/
            NETSDKExceptionManager.getInstance().unregisterExceptionListener(mNetSDKExceptionListener);
            mIsTalking = false;
        }
    }

    /**
     * 获取UserID
     */
    public int getUserID() {
        return mUserId;
    }

    /**
     * 获取对讲状态
     */
    public boolean isTalking() {
        return mIsTalking;
    }


    /**
     * processRemoteVoiceData
     *
     * @param pDataBuffer
     * @param iDataSize
     */
    private void processRemoteVoiceData(byte[] pDataBuffer, int iDataSize) {
        CustomLog.i(TAG, "remote voice data, length: " + iDataSize);

        // Data is dropped when no player exists; the -1 that inputData returns for oversized or
        // overflowing chunks is ignored.
        if (null != mAudioPlayer) {
            mAudioPlayer.inputData(pDataBuffer, iDataSize);
        }
    }

    /**
     * processLocalAudioData
     *
     * @param pDataBuffer
     * @param iDataSize
     */
    private void processLocalAudioData(byte[] pDataBuffer, int iDataSize) {
        CustomLog.i(TAG, "local audio data, length: " + iDataSize);
        // The send result is ignored; failures are only logged inside voiceComSendData.
        voiceComSendData(pDataBuffer, iDataSize);
    }

    /**
     * 启动双向语音对讲
     *
     * @param userID
     * @param cbVoiceDataCallBack
     */
    private boolean startVoiceCom(int userID, int voiceChan, VoiceDataCallBack cbVoiceDataCallBack) {
        /*check voice talk state*/
        if (mVoiceTalkHandle >= 0) {
            // A non-negative handle means a session is already open, so a second open is refused.
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        } else {
            mVoiceTalkHandle = HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(userID, voiceChan, cbVoiceDataCallBack);
            if (-1 == mVoiceTalkHandle) {
                // On failure the SDK's own last error code is stored rather than a local one.
                ErrorsManager.getInstance().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
                return false;
            }
        }
        return true;
    }

    /**
     * 停止双向语音对讲
     */
    private boolean stopVoiceCom() {
        if (mVoiceTalkHandle >= 0) {
            HCNetSDK.getInstance().NET_DVR_StopVoiceCom(mVoiceTalkHandle);
            // Reset to -1 so a later startVoiceCom passes the open-session check.
            mVoiceTalkHandle = -1;
        }

        return true;
    }

    /**
     * 发送本地音频数据
     *
     * @param pSendBuf
     * @param lBufSize
     */
    private boolean voiceComSendData(byte[] pSendBuf, int lBufSize) {
        if (-1 == mVoiceTalkHandle) {
            // Data offered while no session is open is dropped with a log line and the method
            // returns false.
            CustomLog.i(TAG, "startVoiceCom order error");
        } else {
            if (!HCNetSDK.getInstance().NET_DVR_VoiceComSendData(mVoiceTalkHandle, pSendBuf, lBufSize)) {
                int errCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                CustomLog.i(TAG, "NET_DVR_VoiceComSendData failed! SDK error: " + errCode);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 语音对话设置回调监听
     */
    private VoiceTalkExceptionListener mVoiceTalkExceptionListener = null;

    /**
     * 语音对话异常监听器
     */
    public interface VoiceTalkExceptionListener {
        public void onException(int userID, int voiceTalkHandle);
    }

    /**
     * @param listener
     * @fn setExceptionListener
     * @brief 异常监听器
     */
    public void setExceptionListener(VoiceTalkExceptionListener listener) {
        mVoiceTalkExceptionListener = listener;
    }
}
