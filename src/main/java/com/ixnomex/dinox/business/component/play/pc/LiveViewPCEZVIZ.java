/*
 * Plays live video from a device over one of two transports, a CAS session or an RTSP client,
 * picked by the device's video type. CAS is tried first with RTSP as the fallback where both
 * apply. Both transports deliver packets to callbacks that reset a stall counter and pass the data
 * to the inherited decode path. While playing, a ReconnectTimer callback raises that counter; once
 * it reaches RECONNECT_SLEEP_LOOP with no data, the open transport is torn down and CAS, then
 * RTSP, is retried. mNetHandle holds the open handle of either kind, and mVideoType tells every
 * teardown path which close calls to use.
 */
package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.base.error.LastErrorCode;
import android.text.TextUtils;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.param.LiveViewPCParamEZVIZ;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCServer;
import com.ixnomex.dinox.business.component.play.pc.token.TokenBusiness;
import com.ixnomex.dinox.business.component.play.ptz.PTZCmdUI;
import com.ixnomex.dinox.business.component.play.util.PCCustomLog;
import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.hikvision.shipin7sdk.Shipin7NetSDK;

/**
 * pc取流：ezviz设备
 * 
 */
public class LiveViewPCEZVIZ extends BaseLiveViewPC {
    private static final String TAG = "LiveViewPCEZVIZ";

    /* rtsp取流回调　*/
    private RtspClientCallback mRTSPDataCallback = null;
    /* cas取流回调　*/
    private CASClientCallback mCASDataCallback = null;
    /**
     * Timer hook registered in start() only after playback succeeds and unregistered in stop();
     * each tick counts toward a reconnect.
     */
    private ReconnectTimer.IReconnectTimerCallback mCallback = null;
    /**
     * Guards mCallbackAcount, which the timer callback increments and disposeStreamData resets.
     */
    private final Object mCallbackLock = new Object();
    /**
     * Timer ticks since the last stream packet. When RECONNECT_SLEEP_LOOP ticks pass with no
     * packet, reconnect() runs.
     */
    private int mCallbackAcount = 0;

    public LiveViewPCEZVIZ(BasePCParam param) {
        super(param);
        // initCP() creates the CAS, RTSP and timer callbacks that start() and the stream clients
        // need.
        initCP();
    }

    @Override
    public boolean start() {
        synchronized (mStartStopPlayLock) {
            boolean bRet = false;
            // When the base start() fails, this returns false before any transport is opened.
            if (!super.start()) {
                return bRet;
            }
            LiveViewPCParamEZVIZ mParam = getParam();
            PCCustomLog.i(TAG,"LiveViewPCEZVIZ " +" videoType: "+ mParam.getPCDevice().getVideoType());
            // VIDEO_TYPE_CAS and VIDEO_TYPE_UPNP try CAS first and fall back to RTSP. VIDEO_TYPE_RTSP
            // uses RTSP only. Any other type fails with bRet false.
            switch (mParam.getPCDevice().getVideoType()) {
                case EZVIZPCDevice.VIDEO_TYPE_CAS:
                    // 先使用cas取流
                    bRet = startCAS();
                    if (!bRet) {
                        bRet = startRTSP();
                    }
                    break;
                // Behaves the same as the CAS case; startCAS() itself chooses between public and
                // local addresses by video type.
                case EZVIZPCDevice.VIDEO_TYPE_UPNP:
                    bRet = startCAS();
                    if (!bRet) {
                        bRet = startRTSP();
                    }
                    break;
                case EZVIZPCDevice.VIDEO_TYPE_RTSP:
                    bRet = startRTSP();
                    break;
                default:
                    break;
            }

            // Even after a transport opens, a failed display closes the transport named by
            // mVideoType (the last one tried), closes the player and returns false.
            if (bRet) {
                if (!isDisplay()) {
                    mPlayStatus = PlayStatus.STOP;
                    if (mVideoType == BasePC.EZVIZVideoType.CAS) {
                        stopCASNET();
                    }
                    else {
                        stopRTSPNET();
                    }
                    closePlayer();
                    setLastErrorPlaySDK(0);
                    bRet = false;
                } else {
                    // The timer is registered only on full success, so stall counting drives
                    // reconnects only while playing.
                    ReconnectTimer.getInstance().registerReconnectCallback(mCallback);
                    mPlayStatus = PlayStatus.PLAY;
                }
            }

            return bRet;
        }
    }

    @Override
    public void stop() {
        synchronized (mStartStopPlayLock) {
            // STOP is set first. reconnect() checks it under the same lock, so a timer tick that
            // arrives after stop() cannot reopen a stream.
            mPlayStatus = PlayStatus.STOP;
            if(mRecordComponent.isRecording()){
                mRecordComponent.stopRecord();
            }

            // mVideoType names the transport last started, so the matching stop-and-release pair
            // runs; both helpers skip the call when mNetHandle is -1.
            if (mVideoType == BasePC.EZVIZVideoType.CAS) {
                stopCASNET();
            }
            else {
                stopRTSPNET();
            }
            closePlayer();
            ReconnectTimer.getInstance().unregisterReconnectCallback(mCallback);
        }
    }


    @Override
    public boolean ptzCtrl(boolean stop, int command, int speed) {
        boolean bRet = false;
        String cmd = transPTZCmd(command);
        // A null command, which includes fan and heater power, is reported as a parameter error.
        if (null == cmd) {
            setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            if (-1 == mPlayPort || (PlayStatus.STOP == mPlayStatus) || (PlayStatus.START == mPlayStatus)) {
                setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            } else {
                EZVIZPCDevice mPCDevice = getParam().getPCDevice();
                EZVIZPCChannel mPCChannel = getParam().getPCChannel();


                // A start request first sends STOP for the same command and returns false with the
                // component's error if that fails, then sends START. A stop request sends only
                // STOP.
                String mAction = "START";
                if(stop){
                    mAction = "STOP";
                }else {
                    if (!mPTZCompoent.ptzCtrlEZVIZ(mPCDevice, mPCChannel, "STOP", cmd, speed)) {
                        setLastError(mPTZCompoent.getLastError());
                        return bRet;
                    }
                }
                if (!mPTZCompoent.ptzCtrlEZVIZ(mPCDevice, mPCChannel, mAction, cmd, speed)) {
                    setLastError(mPTZCompoent.getLastError());
                } else {
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    @Override
    public boolean ptzPresetCtrl(int command, int index) {
        boolean bRet = false;
        String cmd = transPTZCmd(command);
        if (null == cmd) {
            setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else {
            if (-1 == mPlayPort || (PlayStatus.STOP == mPlayStatus) || (PlayStatus.START == mPlayStatus)) {
                setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            } else {
                EZVIZPCDevice mPCDevice = getParam().getPCDevice();
                EZVIZPCChannel mPCChannel = getParam().getPCChannel();

                // Set, clear and goto preset are all sent with the START action together with the
                // preset index.
                if (!mPTZCompoent.ptzPresetCtrlEZVIZ(mPCDevice, mPCChannel, "START", cmd, index)) {
                    setLastError(mPTZCompoent.getLastError());
                } else {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    @Override
    protected void initCP() {

        mCASDataCallback = new CASClientCallback() {
            @Override
            public void onMessageCallBack(int mesgType, int value1, int value2, int value3, int value4, int value5) {

            }

            // Every packet is logged with its type and goes through the overridden
            // disposeStreamData, which also resets the stall counter; the message callback above
            // ignores all messages.
            @Override
            public void onDataCallBack(int handle, int useId, int datatype, byte[] data, int len) {
                CustomLog.i("CustomLog", "CustomLog cas datatype: " + datatype);
                // 进行解码播放
                disposeStreamData(datatype, data, len);
            }
        };

        mRTSPDataCallback = new RtspClientCallback() {
            @Override
            public void onMessageCallBack(int mesgType, int value1, int value2, int value3, int value4) {

            }

            @Override
            public void onDataCallBack(int handle, int dataType, byte[] data, int len, int timestamp, int packetNo, int useId) {
                CustomLog.i("CustomLog", "CustomLog rtsp datatype: " + dataType);
                // 进行解码播放
                disposeStreamData(dataType, data, len);
            }
        };

        // Each timer tick only counts; whether to reconnect is decided in addCallbackAcount().
        mCallback = new ReconnectTimer.IReconnectTimerCallback() {
            @Override
            public void onTimerCallback() {
                addCallbackAcount();
            }
        };

    }

    @Override
    protected LiveViewPCParamEZVIZ getParam() {
        // The cast holds only when the constructor received a LiveViewPCParamEZVIZ; any other
        // BasePCParam throws ClassCastException here.
        return (LiveViewPCParamEZVIZ) super.getParam();
    }

    @Override
    protected void disposeStreamData(int iDataType, byte[] pDataBuffer, int iDataSize) {
        // The count is reset before decoding, so any packet from either transport counts as proof
        // the stream is alive.
        resetCallbackAcount();
        super.disposeStreamData(iDataType, pDataBuffer, iDataSize);
    }

    /**
     * 云台控制:转换云台命令
     */
    private String transPTZCmd(int customCmd) {
        // Returns the string command the PTZ component expects, for example CUSTOM_CMD_UP_LEFT
        // becomes "UPLEFT". Fan power, heater power and any unlisted value give null, which both
        // PTZ methods reject.
        String cmd = null;
        switch (customCmd) {
            case PTZCmdUI.CUSTOM_CMD_AUTO:
                cmd = "AUTO";
                break;
            case PTZCmdUI.CUSTOM_CMD_UP:
                cmd = "UP";
                break;
            case PTZCmdUI.CUSTOM_CMD_DOWN:
                cmd = "DOWN";
                break;
            case PTZCmdUI.CUSTOM_CMD_LEFT:
                cmd = "LEFT";
                break;
            case PTZCmdUI.CUSTOM_CMD_RIGHT:
                cmd = "RIGHT";
                break;
            case PTZCmdUI.CUSTOM_CMD_UP_LEFT:
                cmd = "UPLEFT";
                break;
            case PTZCmdUI.CUSTOM_CMD_DOWN_LEFT:
                cmd = "DOWNLEFT";
                break;
            case PTZCmdUI.CUSTOM_CMD_UP_RIGHT:
                cmd = "UPRIGHT";
                break;
            case PTZCmdUI.CUSTOM_CMD_DOWN_RIGHT:
                cmd = "DOWNRIGHT";
                break;
            case PTZCmdUI.CUSTOM_CMD_ZOOM_IN:
                cmd = "ZOOMIN";
                break;
            case PTZCmdUI.CUSTOM_CMD_ZOOM_OUT:
                cmd = "ZOOMOUT";
                break;
            case PTZCmdUI.CUSTOM_CMD_FOCUS_NEAR:
                cmd = "FOCUSNER";
                break;
            case PTZCmdUI.CUSTOM_CMD_FOCUS_FAR:
                cmd = "FOCUSFAR";
                break;
            case PTZCmdUI.CUSTOM_CMD_IRIS_UP:
                cmd = "IRISSTARTUP";
                break;
            case PTZCmdUI.CUSTOM_CMD_IRIS_DOWN:
                cmd = "IRISSTOPDOWN";
                break;
            case PTZCmdUI.CUSTOM_CMD_LIGHT_POWER:
                cmd = "LIGHT";
                break;
            case PTZCmdUI.CUSTOM_CMD_WIPER_POWER:
                cmd = "WIPER";
                break;
            case PTZCmdUI.CUSTOM_CMD_FAN_POWER:
            case PTZCmdUI.CUSTOM_CMD_HEATER_POWER:
                cmd = null;
                break;
            case PTZCmdUI.CUSTOM_CMD_SET_PRESET:
                cmd = "SET_PRESET";
                break;
            case PTZCmdUI.CUSTOM_CMD_CLE_PRESET:
                cmd = "CLE_PRESET";
                break;
            case PTZCmdUI.CUSTOM_CMD_GOTO_PRESET:
                cmd = "GOTO_PRESET";
                break;
            default:
                cmd = null;
        }

        return cmd;
    }

    /**
     * Locks are taken in the order mCallbackLock, then mStartStopPlayLock (inside reconnect());
     * new code that holds both should keep that order.
     */
    private void addCallbackAcount() {
        synchronized (mCallbackLock) {
            ++mCallbackAcount;
            // Only a successful reconnect resets the count. After a failure the count stays at or
            // above the limit, so the next tick retries at once.
            if (mCallbackAcount >= ReconnectTimer.RECONNECT_SLEEP_LOOP) {
                if (reconnect()) {
                    mCallbackAcount = 0;
                }
            }
        }
    }

    private boolean reconnect() {
        synchronized (mStartStopPlayLock) {
            // Once stop() has set STOP, this returns false without touching any transport.
            if (mPlayStatus == PlayStatus.STOP) {
                return false;
            }
            if (mVideoType == BasePC.EZVIZVideoType.CAS) {
                stopCASNET();
            } else {
                stopRTSPNET();
            }
            // After closing the current transport, CAS is tried first for every video type,
            // including VIDEO_TYPE_RTSP, and RTSP follows if CAS fails.
            if (startCAS()) {
                return true;
            } else {
                return startRTSP();
            }
        }
    }

    /**
     * 启动cas取流
     */
    private boolean startCAS() {
        boolean bRet = false;
        // mVideoType is set before any call, so later teardown uses the CAS close calls; if CAS
        // fails, startRTSP() overwrites it.
        mVideoType = BasePC.EZVIZVideoType.CAS;
        LiveViewPCParamEZVIZ mParam = getParam();
        EZVIZPCDevice mPCDevice = mParam.getPCDevice();
        EZVIZPCChannel mPCChannel = mParam.getPCChannel();
        // 启动取流
        ST_STREAM_INFO streamInfo = new ST_STREAM_INFO();
        streamInfo.iChannel = mPCChannel.getChannelNo();
        streamInfo.iStreamType = mPCChannel.getStreamType();
        streamInfo.szClientSession = Shipin7NetSDK.getSessionId();
        // VIDEO_TYPE_UPNP uses the device's public address and ports. Every other type uses the
        // local ones.
        if (EZVIZPCDevice.VIDEO_TYPE_UPNP == mPCDevice.getVideoType()) {
            streamInfo.szDevIP = mPCDevice.getDeviceIp();
            streamInfo.iDevCmdPort = mPCDevice.getDevicePort();
            streamInfo.iDevStreamPort = mPCDevice.getStreamPort();
        } else {
            streamInfo.szDevIP = mPCDevice.getLocalDeviceIp();
            streamInfo.iDevCmdPort = mPCDevice.getLocalDevicePort();
            streamInfo.iDevStreamPort = mPCDevice.getLocalStreamPort();
        }

        streamInfo.szDevSerial = mPCDevice.getSerialNo();
        streamInfo.szPermanetkey = mPCDevice.getStreamEncryptPwd();
        streamInfo.szKey = mPCDevice.getSignalEncryptKey();
        streamInfo.szOperationCode = mPCDevice.getOperationCode();


        streamInfo.enEncryptType = 1;
        streamInfo.szServerIP = mPCDevice.getCasIp();
        streamInfo.iServerPort = mPCDevice.getCasPort();
        mNetHandle = CASClient.getInstance().createSession(mCASDataCallback);
        // createSession returns -1 on failure. A session that fails to start is destroyed and the
        // handle reset to -1, so a failed call leaves no session open.
        if (-1 == mNetHandle) {
            setLastErrorCAS(CASClient.getInstance().getLastError());
        }
        else {
            if (!CASClient.getInstance().start(mNetHandle, streamInfo, 1)) {
                setLastErrorCAS(CASClient.getInstance().getLastError());
                CASClient.getInstance().destroySession(mNetHandle);
                mNetHandle = -1;
            }
            else {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * 启动rtsp取流
     */
    private boolean startRTSP() {
        // 启动取流
        boolean bRet = false;

        // Set first for the same reason as in startCAS(), so teardown uses the RTSP close calls.
        mVideoType = BasePC.EZVIZVideoType.RTSP;
        LiveViewPCParamEZVIZ mParam = getParam();
        EZVIZPCDevice mPCDevice = mParam.getPCDevice();
        EZVIZPCChannel mPCChannel = mParam.getPCChannel();
        EZVIZPCServer mPCServer = mParam.getPCEZVIZServer();

        StringBuffer rtspUri = new StringBuffer();
        ST_SERVER_INFO mSerVerInfo = new ST_SERVER_INFO();
        mSerVerInfo.szServerIP = mPCDevice.getCasIp();
        mSerVerInfo.nServerPort = mPCDevice.getCasPort();

        String sessionID = Shipin7NetSDK.getSessionId();

        StringBuilder parameter = new StringBuilder("");

        parameter.append(mPCServer.getAuthAddr()).append("/vtdutoken?ssid=").append(sessionID).append("&sn=").append(mPCDevice.getSerialNo()).append("&cno=")
                .append(mPCChannel.getChannelNo()).append("&key=").append(mPCDevice.getOperationCode()).append("_").append(1).append("_").append(mPCDevice.getSignalEncryptKey());

        String token = TokenBusiness.getInstance().getToken();
        // TextUtils.isEmpty treats null and "" alike. Either case stores error 99991 and returns
        // false before any engine is created.
        if (TextUtils.isEmpty(token)) {
            CustomLog.w(new Throwable("获取token失败"));
            setLastError(99991);
        } else {
            int mISPType = 0;
            rtspUri.append("rtsp://").append(mPCDevice.getVtmIp()).append(":").append(mPCDevice.getVtmPort()).append("/hcnp://")
                    .append(mPCDevice.getSerialNo()).append(":").append(mPCChannel.getChannelNo()).append(":").append(mPCChannel.getStreamType()).append(":1:1:")
                    .append(mPCDevice.getCasIp()).append(":").append(mPCDevice.getCasPort()).append("?").append(sessionID).append(":").append(token).append(":").append(mISPType);

            mNetHandle = RtspClient.getInstance().createRtspClientEngine(mRTSPDataCallback, 0);
            if (-1 == mNetHandle) {
                setLastErrorRTSP(RtspClient.getInstance().getLastError());
            }
            else {
                // An engine whose start fails is released and the handle is reset to -1, so a
                // failed call leaves nothing open.
                if (!RtspClient.getInstance().startRtspProc(mNetHandle, rtspUri.toString())) {
                    setLastErrorRTSP(RtspClient.getInstance().getLastError());
                    RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
                    mNetHandle = -1;
                }
                else {
                    bRet = true;
                }
            }

        }

        return bRet;
    }

    private void stopCASNET() {
        // Stops and then destroys the session, and resets the handle, so repeated calls do
        // nothing.
        if (mNetHandle != -1) {
            CASClient.getInstance().stop(mNetHandle);
            CASClient.getInstance().destroySession(mNetHandle);
            mNetHandle = -1;
        }
    }

    private void stopRTSPNET() {
        // The RTSP counterpart of stopCASNET: it stops, releases the engine and resets the handle
        // to -1.
        if (mNetHandle != -1) {
            RtspClient.getInstance().stopRtspProc(mNetHandle);
            RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
            mNetHandle = -1;
        }
    }

    private void resetCallbackAcount() {
        synchronized (mCallbackLock) {
            // Called for each packet from either transport, so the count measures only the silence
            // since the last packet.
            mCallbackAcount = 0;
        }
    }
}
