/*
 * Plays back the recordings of a device over a time span, using either a CAS session or an RTSP
 * engine as transport and feeding the received data into the player set up by BasePlayBackPC.
 * start picks the transport from the device's video type and records the choice in mVideoType.
 * stop, pause and resume read mVideoType to call the matching client with mNetHandle. The end of
 * the stream is detected by the CAS data callback, the RTSP message callback or the timer
 * comparing the OSD time with the end time, and each of these calls netPlaybackEnd. The same timer
 * counts unchanged OSD readings and raises a playback exception when they stall.
 */
package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.base.error.LastErrorCode;
import android.text.TextUtils;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.param.PlayBackPCParamEZVIZ;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCServer;
import com.ixnomex.dinox.business.component.play.pc.token.TokenBusiness;
import com.ixnomex.dinox.business.component.play.util.CTimer;
import com.ixnomex.dinox.business.component.play.util.CalendarUtil;
import com.hik.CASClient.CASClient;
import com.hik.CASClient.CASClientCallback;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hik.CASClient.ST_STREAM_INFO;
import com.hik.RtspClient.ABS_TIME;
import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.hikvision.shipin7sdk.Shipin7NetSDK;

import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * <ul>
 * 
 * <li>Description 萤石设备回放构造函数 </li>
 * 
 * </ul>
 */
public class PlayBackPCEZVIZ extends BasePlayBackPC {

    /**
     * Receives CAS session data; created in initCP and passed to createSession in startCAS.
     */
    private CASClientCallback mCASDataCallback = null;

    /**
     * Receives RTSP engine data and messages; passed to createRtspClientEngine in startRTSP.
     */
    private RtspClientCallback mRTSPDataCallback = null;

    /**
     * OSD time from the previous timer tick; compared with the current reading to detect stalls,
     * and with the end time to detect the end.
     */
    private long mLastOSDTime = 0;

    /**
     * Number of consecutive ticks whose OSD time equalled the previous tick's; reset to 0 on any
     * change.
     */
    private int mSameOSDCount = 0;

    /**
     * Latched by doException; while it is true the timer skips all checks, so the timer reports
     * the stall once.
     */
    private boolean mIsException = false;

    // 判断回放是否结束，需要时间来进行判断
    private boolean mPlaybackFinish = false;

    // 异常超时时间
    private static final int EXCEPTION_TIME = 30 * 1000;

    public PlayBackPCEZVIZ(BasePCParam param) {
        super(param);
        // Called after super(param) and after the field initializers, so the callbacks built here
        // are not overwritten by those null assignments.
        initCP();
    }

    @Override
    public boolean start() {
        synchronized (mStartStopPlayLock) {
            // The base start must succeed first; on failure no transport has been opened.
            boolean isSucc = super.start();
            if (!isSucc) {
                return false;
            }

            PlayBackPCParamEZVIZ paramObj = getParam();
            EZVIZPCDevice device = paramObj.getPCDevice();
            int videoType = device.getVideoType();
            // VIDEO_TYPE_CAS and VIDEO_TYPE_UPNP try CAS first and fall back to RTSP; VIDEO_TYPE_RTSP
            // goes straight to RTSP; any other value fails with no error set.
            switch (videoType) {
            case EZVIZPCDevice.VIDEO_TYPE_CAS:
            case EZVIZPCDevice.VIDEO_TYPE_UPNP:
                // 先尝试CAS方式，失败再使用RTSP方式
                isSucc = startCAS();
            	if (!isSucc){
            		isSucc = startRTSP();
            	}
                break;
            case EZVIZPCDevice.VIDEO_TYPE_RTSP:
                isSucc = startRTSP();
                break;
            default:
                isSucc = false;
            }

            // Each start helper has already set its error and released what it created. After a
            // CAS failure followed by an RTSP attempt, the error left recorded is the RTSP one.
            if (!isSucc) {
                return false;
            }

            // 判断播放库是否连接正常
            isSucc = isDisplay();
            if (!isSucc) {
                mPlayStatus = PlayStatus.STOP;
                // 此时setLastError不能调，因为该方法在playerSDK库中未检验错误
                if (EZVIZVideoType.CAS == mVideoType) {
                    stopCASNET();
                } else {
                    stopRTSPNET();
                }

                closePlayer();
                setLastErrorPlaySDK(0);
                return false;
            }

            // Cleared so the timer's checks run again for the new stream.
            mPlaybackFinish = false;
            // 注册计时回调，为了获取时间和判断设备是否挂掉
            CTimer.getInstance().registerCallback(mTimerCallback);
            // PLAY is set last; the timer's OSD checks and pause both require it.
            mPlayStatus = PlayStatus.PLAY;
            return true;
        }
    }

    @Override
    public void stop() {
        synchronized (mStartStopPlayLock) {
            // Setting STOP first makes the timer callback skip its checks and makes pause/resume
            // refuse to act during teardown.
            mPlayStatus = PlayStatus.STOP;
            if (null != mTimerCallback) {
                CTimer.getInstance().unregisterCallback(mTimerCallback);
            }

            if (mRecordComponent.isRecording()) {
                mRecordComponent.stopRecord();
            }

            // Teardown follows mVideoType; both helpers return at once when mNetHandle is -1, so a
            // stop after a failed start, or a second stop, does not touch the client.
            if (EZVIZVideoType.CAS == mVideoType) {
                stopCASNET();
            } else {
                stopRTSPNET();
            }

            closePlayer();
        }
    }

    @Override
    public boolean pause() {
        boolean isSucc = false;
        // Pausing needs an open player port and status PLAY, else ERROR_CONSECUTION_ERROR is
        // recorded.
        if ((-1 == mPlayPort) || (PlayStatus.PLAY != mPlayStatus)) {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        // The local player is paused (argument 1) before the network stream, so a player failure
        // leaves the stream running and the status unchanged.
        isSucc = Player.getInstance().pause(mPlayPort, 1);
        if (!isSucc) {
            int error = Player.getInstance().getLastError(mPlayPort);
            setLastErrorPlaySDK(error);
            return false;
        }

        // When mPlaybackNetFinish is set, the client call is skipped and only the status changes.
        if (mPlaybackNetFinish) {
            mPlayStatus = PlayStatus.PAUSE;
            isSucc = true;
            return isSucc;
        }

        // CAS and RTSP each report errors through their own getLastError, recorded with the
        // matching setLastError variant.
        if (EZVIZVideoType.CAS == mVideoType) {
            isSucc = CASClient.getInstance().playbackPause(mNetHandle);
            if (!isSucc) {
                int error = CASClient.getInstance().getLastError();
                setLastErrorCAS(error);
                return false;
            }
        } else {
            isSucc = RtspClient.getInstance().pause(mNetHandle);
            if (!isSucc) {
                int error = RtspClient.getInstance().getLastError();
                setLastErrorRTSP(error);
                return false;
            }
        }

        mPlayStatus = PlayStatus.PAUSE;
        isSucc = true;
        return isSucc;
    }

    @Override
    public boolean resume() {
        boolean isSucc = false;
        // Mirrors pause: it needs status PAUSE, unpauses the player with argument 0, then resumes
        // the transport recorded in mVideoType.
        if ((-1 == mPlayPort) || (PlayStatus.PAUSE != mPlayStatus)) {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return false;
        }

        isSucc = Player.getInstance().pause(mPlayPort, 0);
        if (!isSucc) {
            int error = Player.getInstance().getLastError(mPlayPort);
            setLastErrorPlaySDK(error);
            return false;
        }

        if (mPlaybackNetFinish) {
            mPlayStatus = PlayStatus.PLAY;
            isSucc = true;
            return isSucc;
        }

        if (EZVIZVideoType.CAS == mVideoType) {
            isSucc = CASClient.getInstance().playbackResume(mNetHandle);
            if (!isSucc) {
                int error = CASClient.getInstance().getLastError();
                setLastErrorCAS(error);
                return false;
            }
        } else {
            isSucc = RtspClient.getInstance().resume(mNetHandle);
            if (!isSucc) {
                int error = RtspClient.getInstance().getLastError();
                setLastErrorRTSP(error);
                return false;
            }
        }

        mPlayStatus = PlayStatus.PLAY;
        isSucc = true;
        return isSucc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PlayBackPCParamEZVIZ getParam() {
        // The cast holds only if this object was built with a PlayBackPCParamEZVIZ; any other
        // BasePCParam throws ClassCastException.
        return (PlayBackPCParamEZVIZ) super.getParam();
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    protected void initCP() {
        // Every CAS data callback is logged, and buffers other than the end marker go to
        // disposeStreamData.
        mCASDataCallback = new CASClientCallback() {

            @Override
            public void onDataCallBack(int iSessionHandle, int iUserID,
                    int iDataType, byte[] pDataBuffer, int iDataSize) {
                CustomLog.i("CustomLog", "CustomLog CAS   dataType: " + iDataType
                        + " len: " + iDataSize);
                // 100: 码流结束
                if (100 == iDataType) {
                    netPlaybackEnd();
                } else {
                    disposeStreamData(iDataType, pDataBuffer, iDataSize);
                }
            }

            @Override
            public void onMessageCallBack(int iSessionHandle, int iOpType,
                    int iUserID, int iMsgType, int iMsgErrorCode, int iMsgLen) {
            }
        };

        // RTSP data is forwarded without filtering; for this transport the end of playback comes
        // from onMessageCallBack rather than from a data type.
        mRTSPDataCallback = new RtspClientCallback() {

            @Override
            public void onDataCallBack(int iRtspClient, int iDataType,
                    byte[] pDataBuffer, int iDataSize, int iTimeStamp, int iPacketNo,
                    int iUserID) {
                CustomLog.i("CustomLog", "CustomLog Rtsp   dataType: "
                        + iDataType + " len: " + iDataSize);
                disposeStreamData(iDataType, pDataBuffer, iDataSize);
            }

            @Override
            public void onMessageCallBack(int iRtspClient, int iMsgType,
                    int iEvent, int iSessionID, int iSubSessionID) {
                // 256: 回放结束
                if (256 == iMsgType) {
                    netPlaybackEnd();
                }
            }
        };

        mTimerCallback = new CTimer.ITimerCallback() {

            @Override
            public void onTimerCallback() {
                // Runs only while no exception is latched, the stream has not finished and the
                // status is PLAY. An OSD time of -1 skips the tick, leaving mLastOSDTime and the
                // counter unchanged.
                if ((!mIsException) 
                        && (!mPlaybackFinish) 
                        && (PlayStatus.PLAY == mPlayStatus)) {
                    long osdTime = getOSDTime();
                    if ((-1 != osdTime)) {
                    	// The 100th consecutive identical reading calls doException, which latches
                    	// mIsException and stops later ticks from checking.
                    	if (mLastOSDTime == osdTime) {
                    		++mSameOSDCount;
                    		// OSD时间连续多次不变则认为异常
                    		if (mSameOSDCount >= 100){
                    			doException();
                    		}
                        } else {
                            mSameOSDCount = 0;
                        }
                        
                        // Uses the previous tick's reading and a threshold one second before the
                        // end: for an end time of 1,000,000 ms, playback ends once a stored
                        // reading is at least 999,000, on the tick after that reading arrived.
                        if (mLastOSDTime >= (getParam().getEndCalendar().getTimeInMillis() - 1000)) {
                            netPlaybackEnd();
                        }
                        
                        // Stored after both checks, which is why the comparisons above see the
                        // previous reading.
                        mLastOSDTime = osdTime;
                        if (null != mOSDTimeListener) {
                            mOSDTimeListener.onOSDTimeBG(osdTime);
                        }
                    }

                }
            }
        };
    }

    private boolean startCAS() {
        boolean isSucc = false;
        // Set before anything can fail, so if CAS fails the recorded transport stays CAS until
        // startRTSP overrides it.
        mVideoType = EZVIZVideoType.CAS;
        PlayBackPCParamEZVIZ paramObj = getParam();
        EZVIZPCDevice device = paramObj.getPCDevice();
        EZVIZPCChannel channel = paramObj.getPCChannel();
        Calendar startCalendar = paramObj.getStartCalendar();
        Calendar endCalendar = paramObj.getEndCalendar();

        ST_SERVER_INFO serVerInfo = new ST_SERVER_INFO();
        serVerInfo.szServerIP = device.getCasIp();
        serVerInfo.nServerPort = device.getCasPort();

        ST_STREAM_INFO stStreamInfo = new ST_STREAM_INFO();
        stStreamInfo.iChannel = channel.getChannelNo();
        // The stream type and the encryption type are fixed at 1 for every session.
        stStreamInfo.iStreamType = 1;
        stStreamInfo.szClientSession = Shipin7NetSDK.getSessionId();
        // VIDEO_TYPE_UPNP uses the device's public address and ports; VIDEO_TYPE_CAS uses its
        // local LAN address and ports.
        if (EZVIZPCDevice.VIDEO_TYPE_UPNP == device.getVideoType()) {
            stStreamInfo.szDevIP = device.getDeviceIp();
            stStreamInfo.iDevCmdPort = device.getDevicePort();
            stStreamInfo.iDevStreamPort = device.getStreamPort();
        } else {
            stStreamInfo.szDevIP = device.getLocalDeviceIp();
            stStreamInfo.iDevCmdPort = device.getLocalDevicePort();
            stStreamInfo.iDevStreamPort = device.getLocalStreamPort();
        }
        stStreamInfo.szDevSerial = device.getSerialNo();
        stStreamInfo.szPermanetkey = device.getStreamEncryptPwd();
        stStreamInfo.szKey = device.getSignalEncryptKey();
        stStreamInfo.szOperationCode = device.getOperationCode();
        stStreamInfo.enEncryptType = 1;
        stStreamInfo.szServerIP = device.getCasIp();
        stStreamInfo.iServerPort = device.getCasPort();

        // The session is bound to mCASDataCallback when it is created; -1 means no session exists,
        // so there is nothing to release.
        mNetHandle = CASClient.getInstance().createSession(mCASDataCallback);
        if (-1 == mNetHandle) {
            int error = CASClient.getInstance().getLastError();
            setLastError(error);
            return false;
        }

        // The start and end bounds are passed as strings from CalendarUtil.converTime; on failure
        // the session is destroyed before false is returned.
        isSucc = CASClient.getInstance().playbackStart(mNetHandle,
                stStreamInfo, CalendarUtil.converTime(startCalendar),
                CalendarUtil.converTime(endCalendar));
        if (!isSucc) {
            int error = CASClient.getInstance().getLastError();
            setLastErrorCAS(error);
            CASClient.getInstance().destroySession(mNetHandle);
            return false;
        }

        return true;
    }

    private boolean startRTSP() {
        boolean isSucc = false;
        // Set first, so stop and the start failure path use RTSP teardown after a fallback from
        // CAS.
        mVideoType = EZVIZVideoType.RTSP;
        PlayBackPCParamEZVIZ paramObj = getParam();
        EZVIZPCDevice device = paramObj.getPCDevice();
        EZVIZPCChannel channel = paramObj.getPCChannel();
        EZVIZPCServer server = paramObj.getPCEZVIZServer();
        Calendar startCalendar = paramObj.getStartCalendar();
        Calendar endCalendar = paramObj.getEndCalendar();

        // The engine is created with mRTSPDataCallback; -1 leaves nothing to release.
        mNetHandle = RtspClient.getInstance().createRtspClientEngine(
                mRTSPDataCallback, 0);
        if (-1 == mNetHandle) {
            int error = RtspClient.getInstance().getLastError();
            setLastError(error);
            return false;
        }

        StringBuilder paramBulider = new StringBuilder("");
        paramBulider.append(server.getAuthAddr()).append("/vtdutoken?ssid=")
                .append(Shipin7NetSDK.getSessionId())
                .append("&sn=").append(device.getSerialNo())
                .append("&cno=").append(channel.getChannelNo())
                .append("&key=")
                .append(device.getOperationCode()).append("_")
                .append(1).append("_")
                .append(device.getSignalEncryptKey());
        // A token is required for the URI; an empty or null one aborts before any playback request
        // is made.
        String token = TokenBusiness.getInstance().getToken();
        // 99991 is this class's own code for a missing token; the engine created above is
        // released and mNetHandle reset.
        if (TextUtils.isEmpty(token)) {
            CustomLog.w(new Throwable("获取token失败"));
            setLastError(99991);
            RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
            mNetHandle = -1;
            return false;
        }
        
        String rtspStreamEncrypt = device.getStreamEncryptPwd();
        // An empty stream password is replaced by the literal text null, so its slot in the
        // colon-separated URI is not blank.
        if (TextUtils.isEmpty(rtspStreamEncrypt)) {
            rtspStreamEncrypt = "null";
        }
        int ispType = 0;
        int phoneType = 3;
        StringBuffer strBufRtspUri = new StringBuffer();   
        strBufRtspUri.append("rtsp://")    //
                     .append(device.getVtmIp())    //
                     .append(":")    //
                     .append(device.getVtmPort())    //
                     .append("/Cfile://")    //
                     .append(device.getSerialNo())    //
                     .append(":")    //
                     .append(channel.getChannelNo()).append(":")    //
                     .append("0").append(":")   //
                     .append("0").append(":")   //
                     .append(CalendarUtil.converTime(startCalendar))    //
                     .append(":")    //
                     .append(CalendarUtil.converTime(endCalendar))    //
                     .append(":")    //
                     .append(device.getCasIp())    //
                     .append(":")    //
                     .append(device.getCasPort())    //
                     .append("?")    //
                     .append(Shipin7NetSDK.getSessionId())    //
                     .append(":")    //
                     .append(token)    //
                     .append(":")    //
                     .append(rtspStreamEncrypt)    //
                     .append(":")    //
                     .append(ispType)//
                     .append(":")//
                     .append(phoneType);

        String rtspUri = strBufRtspUri.toString();
        // The same bounds are also passed to playbackByTime as ABS_TIME values, alongside the URI.
        ABS_TIME absTimeStart = CalendarUtil.calendarToABS(startCalendar);
        ABS_TIME absTImeEnd = CalendarUtil.calendarToABS(endCalendar);  
        // 用户名和密码为空时使用默认值
        String username = device.getUserName();
        if (TextUtils.isEmpty(username)) {
            username = "admin";
        }
        
        // The stream encryption password also serves as the RTSP password, with its own default
        // when it is empty.
        String password = device.getStreamEncryptPwd();
        if (TextUtils.isEmpty(password)) {
            password = "ABCDEF";
        }
        isSucc = RtspClient.getInstance().playbackByTime(mNetHandle, rtspUri,
                username, password, absTimeStart, absTImeEnd);
        // On failure the engine is released and mNetHandle is reset, as on the token failure path.
        if (!isSucc) {
            int error = RtspClient.getInstance().getLastError();
            setLastErrorRTSP(error);
            RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
            mNetHandle = -1;
            return false;
        }

        return true;
    }

    /**
     * Stops playback before destroying the session, then resets mNetHandle so that a repeated call
     * does nothing.
     */
    private void stopCASNET() {
        if (-1 != mNetHandle) {
            CASClient.getInstance().playbackStop(mNetHandle);
            CASClient.getInstance().destroySession(mNetHandle);
            mNetHandle = -1;
        }
    }

    /**
     * Same order for RTSP: stop the processing, release the engine, then reset the handle.
     */
    private void stopRTSPNET() {
        if (-1 != mNetHandle) {
            RtspClient.getInstance().stopRtspProc(mNetHandle);
            RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
            mNetHandle = -1;
        }
    }

    /**
     * Notifies mExceptionListener if one is set and latches mIsException, which turns off the
     * timer's checks.
     */
    private void doException() {
        if (null != mExceptionListener) {
            mExceptionListener.onPlayBackExceptionBG();
        }
        mIsException = true;
    }
    
    /**
     * Reached from the CAS end marker, the RTSP end message or the timer's end check. Setting
     * mPlaybackFinish turns off the timer's stall and end checks until the next start clears it.
     */
    private void netPlaybackEnd() {
        mPlaybackFinish = true;
        // 送空数据让其播放库知道停止播放
        Player.getInstance().inputData(mPlayPort, null, -1);
    }
}
