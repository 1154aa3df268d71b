/*
 * Drives live preview of one channel through the HCNetSDK network SDK. start() opens a stream for
 * the device's logged-in user and stores the SDK handle in mNetHandle. The SDK then pushes stream
 * data into a RealPlayCallBack, which hands it to the inherited decode-and-display path. stop()
 * closes the stream, any recording and the player. PTZ and preset requests are mapped from UI
 * command constants to integer codes and sent through the inherited PTZ component with the live
 * handle. They are refused unless mPlayPort is set and the status is neither STOP nor START.
 */
package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.param.LiveViewPCParam4500;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCDevice;
import com.ixnomex.dinox.business.component.play.ptz.PTZCmdUI;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;

public class LiveViewPC4500 extends BaseLiveViewPC {

    /* 网络取流回调 */
    private RealPlayCallBack mDataCallback = null;

    /**
     * initCP() must run here so that mDataCallback exists before start() passes it to the SDK;
     * without it start() would hand over a null callback.
     */
    public LiveViewPC4500(BasePCParam param) {
        super(param);
        initCP();
    }

    @Override
    public boolean start() {
        // bRet becomes true only when the SDK returns a handle and isDisplay() then succeeds;
        // every other path returns false.
        boolean bRet = false;
        synchronized (mStartStopPlayLock) {
            // When the base start() returns false, no stream is opened and false is returned.
            if (super.start()) {
                LiveViewPCParam4500 mParam = getParam();

                LocalPCDevice pcDevice = mParam.getPCDevice();
                LocalPCChannel pcChannel = mParam.getPCChannel();

                // Channel type LOCAL_CHANNEL_TYPE_ZERO takes the zero-channel preview path, which
                // always asks for channel 1 and ignores the channel number and stream type.
                if (pcChannel.getChannelType() == DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
                    // 零通道预览
                    final NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
                    ClientInfo.lChannel = 1;
                    ClientInfo.lLinkMode = 0;
                    ClientInfo.sMultiCastIP = null;
                    // mNetHandle receives the SDK preview handle, or -1 on failure; the check
                    // below and stop() both rely on -1 meaning no open stream.
                    mNetHandle = HCNetSDK.getInstance()
                        .NET_DVR_ZeroStartPlay(pcDevice.getUserID(), ClientInfo, mDataCallback, true);
                } else {
                    final NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
                    ClientInfo.lChannel = pcChannel.getChannelNo();
                    ClientInfo.lLinkMode = 0;
                    // Any stream type other than MAINSTREAM sets the top bit of lLinkMode; MAINSTREAM
                    // leaves lLinkMode at 0.
                    if (pcChannel.getStreamType() != DeviceConstant.MAINSTREAM) {
                        ClientInfo.lLinkMode |= 0x80000000;
                    }
                    ClientInfo.sMultiCastIP = null;
                    mNetHandle = HCNetSDK.getInstance()
                        .NET_DVR_RealPlay_V30(pcDevice.getUserID(), ClientInfo, mDataCallback, true);
                }

                // On failure the status goes back to STOP and the SDK's last error is stored;
                // mNetHandle is already -1, so a later stop() makes no SDK call.
                if (-1 == mNetHandle) {
                    mPlayStatus = PlayStatus.STOP;
                    int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    setLastError(errorCode);
                } else {
                    // The stream can open while display fails. In that case the new stream is
                    // stopped, the handle is cleared and the player is closed, so start() returns
                    // false and leaves nothing running.
                    if (!isDisplay()) {
                        mPlayStatus = PlayStatus.STOP;
                        if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(mNetHandle)) {
                            int errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                            setLastError(errorCode);
                        }
                        // The handle is cleared even if NET_DVR_StopRealPlay failed, so stop()
                        // will not close the same handle a second time.
                        mNetHandle = -1;
                        closePlayer();
                    } else {
                        mPlayStatus = PlayStatus.PLAY;
                        bRet = true;
                    }

                }
            }
        }
        return bRet;
    }

    @Override
    public void stop() {
        synchronized (mStartStopPlayLock) {
            // STOP is set first, so ptzCtrl and ptzPresetCtrl reject commands from here on.
            mPlayStatus = PlayStatus.STOP;
            // An active recording is stopped before the stream it records from is closed.
            if(mRecordComponent.isRecording()){
                mRecordComponent.stopRecord();
            }

            // Clearing the handle makes a repeated stop() skip the SDK call and only close the
            // player again.
            if (-1 != mNetHandle) {
                HCNetSDK.getInstance().NET_DVR_StopRealPlay(mNetHandle);
                mNetHandle = -1;
            }

            closePlayer();
        }

    }

    @Override
    public boolean ptzCtrl(boolean stop, int command, int speed) {
        // 转换云台命令
        boolean bRet = false;
        // A -1 from transPTZCmd means the UI command has no code here, and it is reported as a
        // parameter error.
        int code = transPTZCmd(command);
        if (-1 == code) {
            setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        }
        else {
            // Commands need an open player port and the PLAY status; both STOP and START count as
            // out-of-sequence.
            if (-1 == mPlayPort || (PlayStatus.STOP == mPlayStatus) || (PlayStatus.START == mPlayStatus)) {
                setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            }
            else {
                // For a start request, the component is called first with the stop flag true and
                // then with false. The second call runs only if the first succeeds, and either
                // failure copies the component's error and returns false. A stop request makes a
                // single call with stop true.
                if(!stop){
                    if (!mPTZCompoent.ptzCtrl4500(mNetHandle, true, code, speed)) {
                        setLastError(mPTZCompoent.getLastError());
                    }
                    else {
                        if (!mPTZCompoent.ptzCtrl4500(mNetHandle, stop, code, speed)) {
                            setLastError(mPTZCompoent.getLastError());
                        }
                        else {
                            bRet = true;
                        }
                    }
                }else {
                    if (!mPTZCompoent.ptzCtrl4500(mNetHandle, stop, code, speed)) {
                        setLastError(mPTZCompoent.getLastError());
                    }
                    else {
                        bRet = true;
                    }
                }
            }
        }
        
        return bRet;
    }

    @Override
    public boolean ptzPresetCtrl(int command, int index) {
        // 转换云台命令
        boolean bRet = false;
        int code = transPTZCmd(command);
        if (-1 == code) {
            setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        }
        else {
            if (-1 == mPlayPort || (PlayStatus.STOP == mPlayStatus) || (PlayStatus.START == mPlayStatus)) {
                setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            }
            else {
                // Uses the same code table and state check as ptzCtrl, and passes the preset index
                // to the component unchanged.
                if (!mPTZCompoent.ptzPresetCrtl4500(mNetHandle, code, index)) {
                    setLastError(mPTZCompoent.getLastError());
                }
                else {
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    @Override
    protected LiveViewPCParam4500 getParam() {
        // The cast holds only when the constructor received a LiveViewPCParam4500; any other
        // BasePCParam throws ClassCastException here.
        return (LiveViewPCParam4500) super.getParam();
    }

    @Override
    protected void initCP() {
        // 码流回调
        mDataCallback = new RealPlayCallBack() {
            @Override
            public void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                // 进行解码显示
                disposeStreamData(iDataType, pDataBuffer, iDataSize);
            }
        };
    }

    /**
     * 转换云台命令
     */
    protected int transPTZCmd(int untransCmd) {
        // Maps each listed UI constant to the integer passed to the PTZ component as it stands.
        // For example, CUSTOM_CMD_UP gives 21 and CUSTOM_CMD_GOTO_PRESET gives 39. Any other value
        // returns -1, which both PTZ methods treat as a parameter error.
        int code = -1;
        switch (untransCmd) {
            case PTZCmdUI.CUSTOM_CMD_AUTO:
                code = 29;
                break;

            case PTZCmdUI.CUSTOM_CMD_UP:
                code = 21;
                break;
            case PTZCmdUI.CUSTOM_CMD_DOWN:
                code = 22;
                break;
            case PTZCmdUI.CUSTOM_CMD_LEFT:
                code = 23;
                break;
            case PTZCmdUI.CUSTOM_CMD_RIGHT:
                code = 24;
                break;
            case PTZCmdUI.CUSTOM_CMD_UP_LEFT:
                code = 25;
                break;
            case PTZCmdUI.CUSTOM_CMD_DOWN_LEFT:
                code = 27;
                break;
            case PTZCmdUI.CUSTOM_CMD_UP_RIGHT:
                code = 26;
                break;
            case PTZCmdUI.CUSTOM_CMD_DOWN_RIGHT:
                code = 28;
                break;
            case PTZCmdUI.CUSTOM_CMD_ZOOM_IN:
                code = 11;
                break;
            case PTZCmdUI.CUSTOM_CMD_ZOOM_OUT:
                code = 12;
                break;
            case PTZCmdUI.CUSTOM_CMD_FOCUS_NEAR:
                code = 13;
                break;
            case PTZCmdUI.CUSTOM_CMD_FOCUS_FAR:
                code = 14;
                break;
            case PTZCmdUI.CUSTOM_CMD_IRIS_UP:
                code = 15;
                break;
            case PTZCmdUI.CUSTOM_CMD_IRIS_DOWN:
                code = 16;
                break;
            case PTZCmdUI.CUSTOM_CMD_LIGHT_POWER:
                code = 2;
                break;
            case PTZCmdUI.CUSTOM_CMD_WIPER_POWER:
                code = 3;
                break;
            case PTZCmdUI.CUSTOM_CMD_FAN_POWER:
                code = 4;
                break;
            case PTZCmdUI.CUSTOM_CMD_HEATER_POWER:
                code = 5;
                break;
            case PTZCmdUI.CUSTOM_CMD_SET_PRESET:
                code = 8;
                break;
            case PTZCmdUI.CUSTOM_CMD_CLE_PRESET:
                code = 9;
                break;
            case PTZCmdUI.CUSTOM_CMD_GOTO_PRESET:
                code = 39;
                break;
            default:
                code = -1;
        }

        return code;
    }

}
