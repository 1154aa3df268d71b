/*
 * Plays back recorded video from a device reached through HCNetSDK over a given time span, feeding
 * the SDK's stream into the player set up by BasePlayBackPC. start opens a by-time playback
 * handle, attaches mPlayDataCallBack, sends the start command and then checks the player. Only
 * after all four steps succeed does it register the timer callback and the network exception
 * listener; stop undoes these under the same lock. pause and resume change the local player first
 * and the device stream second. The timer callback polls the playback position to detect the end
 * of the stream and pushes the OSD time to mOSDTimeListener.
 */
package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.base.NETSDKExceptionManager;
import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.param.PlayBackPCParam4500;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCDevice;
import com.ixnomex.dinox.business.component.play.util.CTimer;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;

import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * <ul>
 *
 * <li>Description 4500设备回放构造函数 </li>
 *
 * </ul>
 */
public class PlayBackPC4500 extends BasePlayBackPC{
	
	private static final String TAG = PlayBackPC4500.class.getSimpleName();
	
	/**
	 * Receives stream data for mNetHandle; built in initCP and handed to the SDK in start.
	 */
	private PlaybackCallBack mPlayDataCallBack = null;
	
	/**
	 * Reports a disconnection to mExceptionListener; registered with NETSDKExceptionManager only
	 * after a successful start, and removed in stop while mNetHandle is still valid.
	 */
	private NETSDKExceptionManager.SDKExceptionCallBackListener mNetSDKExceptionListener = null;

	public PlayBackPC4500(BasePCParam param) {
		super(param);
		// Called after super(param) and after this class's field initializers have run, so the
		// callbacks it builds are not reset to null and getParam() already returns the parameter
		// object.
		initCP();
	}
	
	@Override
	public boolean start() {
		synchronized (mStartStopPlayLock) {
		    // The base start runs first; if it fails, nothing here has been opened yet, so no
		    // cleanup is needed.
		    boolean isSucc = super.start();
			if (!isSucc) {
			    return false;
			}
			
			PlayBackPCParam4500 paramObj = getParam();
	        LocalPCDevice device = paramObj.getPCDevice();
	        LocalPCChannel channel = paramObj.getPCChannel();
	        Calendar startCalendar =  paramObj.getStartCalendar();
	        Calendar endCalendar = paramObj.getEndCalendar();
	        // The Calendar bounds are converted to the SDK's field-by-field time before the handle
	        // is opened.
	        NET_DVR_TIME startTime = CalendarToNetSDKTime(startCalendar);
	        NET_DVR_TIME endTime = CalendarToNetSDKTime(endCalendar);
	        
	        mNetHandle = HCNetSDK.getInstance().NET_DVR_PlayBackByTime(device.getUserID(), 
	                channel.getChannelNo(),
	                startTime, 
	                endTime);
	        // A -1 handle means the SDK opened nothing, so only the status and the error are
	        // updated here.
	        if (-1 == mNetHandle) {
	            mPlayStatus = PlayStatus.STOP;
	            int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
	            setLastError(error);
	            isSucc = false;
	            return isSucc;
	        }
	        
	        // 设置解码回调函数， 只能返回PS数据
			isSucc = HCNetSDK.getInstance().NET_DVR_SetPlayDataCallBack(mNetHandle, mPlayDataCallBack);
			if (!isSucc) {
                mPlayStatus = PlayStatus.STOP;
                int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
                setLastError(error);
                isSucc = false;
                return isSucc;
			}
			
			// 1: 开始回放
			isSucc = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(mNetHandle, 
	                1, null, 0, null);
			// From here on a handle exists, so this failure and the next one call
			// NET_DVR_StopPlayBack and reset mNetHandle to -1, which keeps stop from releasing it
			// again.
			if (!isSucc) {
                mPlayStatus = PlayStatus.STOP;
                int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
                setLastError(error);
                HCNetSDK.getInstance().NET_DVR_StopPlayBack(mNetHandle);
                mNetHandle = -1;
                isSucc = false;
                return isSucc;
            }
			
			// 判断播放库是否连接正常
			isSucc = isDisplay();
			if (!isSucc) {
                mPlayStatus = PlayStatus.STOP;
                // 此时setLastError不能调，因为该方法在playerSDK库中未检验错误
                HCNetSDK.getInstance().NET_DVR_StopPlayBack(mNetHandle);
                mNetHandle = -1;
                // Unlike the earlier failures, this one also closes the player, after the network
                // handle is gone.
                closePlayer();
                return false;
			}
			
			// Cleared before the timer is registered, so checkPlayEnd and pause/resume start from
			// a stream that has not finished.
			mPlaybackNetFinish = false;
			// 注册计时回调，为了获取时间和判断设备是否挂掉
			CTimer.getInstance().registerCallback(mTimerCallback);
            // The status becomes PLAY only after every step above has succeeded; pause requires
            // this value.
            mPlayStatus = PlayStatus.PLAY;
			
            // 为了当网络流异常，能及时给用户反馈
            NETSDKExceptionManager.getInstance().registerExceptionListener(mNetSDKExceptionListener);
            return true;
        }
	}

	@Override
	public void stop() {
        synchronized (mStartStopPlayLock) {
			// STOP is set first so that pause and resume, which check it, refuse to act during
			// teardown.
			mPlayStatus = PlayStatus.STOP;
			if (null != mTimerCallback) {
			    CTimer.getInstance().unregisterCallback(mTimerCallback);
			}
			
			// An active recording is stopped before the network handle and the player are closed.
			if (mRecordComponent.isRecording()) {
			    mRecordComponent.stopRecord();
			}
			
			// The -1 check makes a second stop, or a stop after a failed start, skip the SDK
			// release; the exception listener is removed in the same branch.
			if (-1 != mNetHandle) {
			    NETSDKExceptionManager.getInstance().unregisterExceptionListener(mNetSDKExceptionListener);
			    HCNetSDK.getInstance().NET_DVR_StopPlayBack(mNetHandle);
			    mNetHandle = -1;
			}
			closePlayer();
		}
	}

	@Override
	public boolean pause() {
	    boolean isSucc = false;
	    // Pausing needs an open player port and status PLAY; otherwise ERROR_CONSECUTION_ERROR is
	    // recorded.
	    if ((-1 == mPlayPort) || (PlayStatus.PLAY != mPlayStatus)) {
	        setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
	        return false;
	    }
	    
	    // The local player is paused first (argument 1); its error goes through
	    // setLastErrorPlaySDK because it comes from the player library.
	    isSucc = Player.getInstance().pause(mPlayPort, 1);
	    if (!isSucc) {
	        int error = Player.getInstance().getLastError(mPlayPort);
	        setLastErrorPlaySDK(error);
	        return false;
	    }
	    
	    // Once checkPlayEnd has seen the end of the stream, the device command is skipped and only
	    // the local player and the status change.
	    if (mPlaybackNetFinish) {
	        mPlayStatus = PlayStatus.PAUSE;
	        isSucc = true;
	        return isSucc;
	    }
	    
	    // 3: 暂停回放
        isSucc = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(mNetHandle, 
                3, null, 0, null);
        if (isSucc) {
            mPlayStatus = PlayStatus.PAUSE;
            isSucc = true;
        } else {
            int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
            setLastError(error);
            isSucc = false;
        }
		
		return isSucc;
	}

	@Override
	public boolean resume() {
	    boolean isSucc = false;
	    // Mirrors pause: it requires status PAUSE, unpauses the local player with argument 0, then
	    // resumes the device stream unless the stream has already ended.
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
        
        // 4: 恢复回放
        isSucc = HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(mNetHandle, 
                4, null, 0, null);
        if (isSucc) {
            mPlayStatus = PlayStatus.PLAY;
            isSucc = true;
        } else {
            int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
            setLastError(error);
            isSucc = false;
        }
		
		return isSucc;
	}

    /** 
     * {@inheritDoc} 
     */
    @Override
    protected PlayBackPCParam4500 getParam() {
        // The cast holds as long as this class is built with a PlayBackPCParam4500; any other
        // BasePCParam makes it throw ClassCastException.
        return (PlayBackPCParam4500)super.getParam();
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    protected void initCP() {
        // Forwards only the type, buffer and size; the play handle argument is ignored.
        mPlayDataCallBack = new PlaybackCallBack() {
            
            @Override
            public void fPlayDataCallBack (int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                disposeStreamData (iDataType, pDataBuffer, iDataSize);
            }
        };

        // Each tick checks for the end first, then reports whatever getOSDTime() returns to
        // mOSDTimeListener.
        mTimerCallback = new CTimer.ITimerCallback() {

            @Override
            public void onTimerCallback() {
                // 判断回放结束
                checkPlayEnd();
                
                long osdTime = getOSDTime();
                if (null != mOSDTimeListener) {
                    mOSDTimeListener.onOSDTimeBG(osdTime);
                }
            }
        };
        
        mNetSDKExceptionListener = new NETSDKExceptionManager.SDKExceptionCallBackListener() {
            // param is captured once, when initCP runs, so the user ID compared later is the one
            // from construction time.
            final PlayBackPCParam4500 param = getParam();
            
            // A match on either the device's user ID or the current mNetHandle is enough, so a
            // disconnection reported for another handle of the same login also triggers the
            // listener.
            @Override
            public void onException(int execeptionType, int userID, int handle) {
                // 32784: 网络断开异常
                if (((param.getPCDevice().getUserID() == userID)
                        || (mNetHandle == handle)) 
                        && (32784 == execeptionType)) {
                    if (null != mExceptionListener) {
                        mExceptionListener.onPlayBackExceptionBG();
                    }
                }
            }
        };
    }
    
    /**
     * 检测回放是否结束
     */
    private void checkPlayEnd() {
        // When the SDK reports position 100 for the handle, mPlaybackNetFinish is set, which makes
        // pause and resume skip the device command.
        if (100 == HCNetSDK.getInstance().NET_DVR_GetPlayBackPos(mNetHandle)) {
            mPlaybackNetFinish = true;
            // 送空数据让其播放库知道停止播放
            Player.getInstance().inputData(mPlayPort, null, -1);
        }
    }
    
    /**
     * Calendar.MONTH is zero-based, so one is added: a MONTH of 0 (January) becomes 1 and a MONTH
     * of 11 becomes 12. HOUR_OF_DAY gives the 24-hour value, and milliseconds are dropped.
     */
    private NET_DVR_TIME CalendarToNetSDKTime(Calendar calendar) {
        NET_DVR_TIME netSdkTime = new NET_DVR_TIME();
        netSdkTime.dwYear = calendar.get(Calendar.YEAR);
        netSdkTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
        netSdkTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        netSdkTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        netSdkTime.dwMinute = calendar.get(Calendar.MINUTE);
        netSdkTime.dwSecond = calendar.get(Calendar.SECOND);
        return netSdkTime;
    }
}
