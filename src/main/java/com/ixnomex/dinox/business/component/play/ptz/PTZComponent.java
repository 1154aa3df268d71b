/*
 * Implements IPTZComponent by sending pan-tilt-zoom and preset requests either to HCNetSDK, keyed
 * by a login ID, or to CASClient, keyed by device and channel data plus the Shipin7NetSDK session
 * ID. Both EZVIZ entry points share ptzEZVIZ, which fills server, device and PTZ info structures
 * and picks the CAS call by a preset flag. On failure each method returns false and stores one
 * error code. HCNetSDK codes are stored as they are, and CAS codes are shifted by
 * PCErrorCode.CAS_BASE_ERROR so the two ranges can be told apart.
 */
package com.ixnomex.dinox.business.component.play.ptz;

import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.util.PCErrorCode;
import com.hik.CASClient.CASClient;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_PTZ_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.shipin7sdk.Shipin7NetSDK;

public class PTZComponent implements IPTZComponent {

    ////////////////////////////////////////////////////////////////////////
    // instance variable definition                                       //

    private int mLastErrorCode = 0;

    ////////////////////////////////////////////////////////////////////////
    // method definition                                                  //

    public boolean ptzCtrl4500(int loginID, boolean bStop, int ptzCom, int ptzSpeed) {
        // The SDK takes 1 to stop and 0 to start, so the same call both starts and stops a
        // movement.
        int stop = (bStop)?1:0;
        boolean b = HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(loginID, ptzCom, stop, ptzSpeed);
        if( b ) return true;
        // The error is read right after the failed call, before another SDK call can replace it.
        setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
        return false;
    }

    public boolean ptzPresetCrtl4500(int loginID, int ptzComnResId, int index) {
        // ptzComnResId is passed as the preset operation and index as the preset number.
        boolean b = HCNetSDK.getInstance().NET_DVR_PTZPreset(loginID, ptzComnResId, index);
        if( b ) return true;
        setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
        return false;
    }

    public boolean ptzCtrlEZVIZ(EZVIZPCDevice device, EZVIZPCChannel channel, String action, String command, int speed) {
        // Plain movement passes -1 as the preset index, because no preset is involved.
        return ptzEZVIZ(false, device, channel, action, command, speed, -1);
    }

    public boolean ptzPresetCtrlEZVIZ(EZVIZPCDevice device, EZVIZPCChannel channel, String action, String command, int presetIndex) {
        // Preset calls always send speed 4, whatever speed the caller uses for movement.
        return ptzEZVIZ(true, device, channel, action, command, 4, presetIndex);
    }

    public int getLastError() {
        return mLastErrorCode;
    }

    private boolean ptzEZVIZ(boolean preset, EZVIZPCDevice device, EZVIZPCChannel channel, String action, String command, int speed, int presetIndex) {
        // The session ID is read again on every call, so a renewed session is picked up with no
        // state held here.
        String sessionId = Shipin7NetSDK.getSessionId();
        // 建立设备
        ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
        serverInfo.szServerIP = device.getCasIp();
        serverInfo.nServerPort = device.getCasPort();
        ST_DEV_INFO stDevInfo = new ST_DEV_INFO();
        stDevInfo.szDevSerial = device.getSerialNo();
        stDevInfo.szOperationCode = device.getOperationCode();
        stDevInfo.szKey = device.getSignalEncryptKey();
        stDevInfo.enEncryptType = device.getSignalEncryptType();
        // 建立云台信息
        ST_PTZ_INFO stPtzInfo = new ST_PTZ_INFO();
        stPtzInfo.iChannel = channel.getChannelNo();
        stPtzInfo.iSpeed = speed;
        stPtzInfo.iPresetIndex = presetIndex;
        stPtzInfo.szAction = action;
        stPtzInfo.szCommand = command;
        if( preset ) {
            if (!CASClient.getInstance().ptzPresetCtrl(sessionId, serverInfo, stDevInfo, stPtzInfo, true)) {
                // A failed CAS call stores the offset code; for example, CAS error 7 becomes
                // CAS_BASE_ERROR plus 7.
                setLastErrorCAS(CASClient.getInstance().getLastError());
                return false;
            }
        } else {
            if (!CASClient.getInstance().ptzCtrl(sessionId, serverInfo, stDevInfo, stPtzInfo, true)) {
                setLastErrorCAS(CASClient.getInstance().getLastError());
                return false;
            }
        }
        // Success leaves mLastErrorCode unchanged, so it can still hold an error from an earlier
        // call.
        return true;
    }

    /**
     * HCNetSDK codes are stored unchanged, unlike the CAS codes below.
     */
    private void setLastError(int error) {
        mLastErrorCode = error;
    }

    // CAS错误码偏移
    private void setLastErrorCAS(int error) {
        // Adds CAS_BASE_ERROR to CAS error codes to keep them apart from HCNetSDK codes. For
        // example, CAS error 5 is stored as 380005.
        mLastErrorCode = PCErrorCode.CAS_BASE_ERROR + error;
    }
}
