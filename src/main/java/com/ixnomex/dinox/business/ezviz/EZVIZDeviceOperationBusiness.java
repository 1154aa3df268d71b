/*
 * Prepares an EZVIZ device for playback. It fetches the device's operation code and signal key
 * from its CAS server and probes the device's local address to decide LAN access and video type.
 * It also checks the stream password, asking a registered listener when needed. getOperationCode
 * should run before checkLan, because the LAN probe sends the operation code and key stored on the
 * device. getDeviceStreamPwd depends on the single listener field set through
 * setRequestPwdListener.
 */
package com.ixnomex.dinox.business.ezviz;

import android.os.Looper;

import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.NetStatusUtil;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.interfaces.IEZVIZDeviceOperateBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.hik.CASClient.CASClient;
import com.hik.CASClient.ST_DEV_BASIC_INFO;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;
import com.hikvision.shipin7sdk.Shipin7NetSDK;
import com.hikvision.shipin7sdk.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;

public class EZVIZDeviceOperationBusiness implements IEZVIZDeviceOperateBusiness {
    private static EZVIZDeviceOperationBusiness mSingleton;
    /**
     * When null, getDeviceStreamPwd fails with ERROR_CONSECUTION_ERROR before looking at the
     * device.
     */
    private IRequestDeviceStreamPwdListener mPwdListener;

    public synchronized static IEZVIZDeviceOperateBusiness getInstance() {
        if (mSingleton == null) {
            mSingleton = new EZVIZDeviceOperationBusiness();
        }
        return mSingleton;
    }

    private EZVIZDeviceOperationBusiness() {
    }

    @Override
    public boolean getOperationCode(EZVIZDevice device) {
        boolean result = true;
        if (device == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            result = false;
        } else {
            ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
            serverInfo.szServerIP = device.getCasIp();
            serverInfo.nServerPort = device.getCasPort();
            //预先准备 sessionID 硬件编号
            String sessionID = Shipin7NetSDK.getSessionId();
            String hardwareCode = Shipin7NetSDK.getHarewareCode(CustomApplication.getInstance().getApplicationContext());
            //参数直接写死
            int nDevcnt = 1;
            String serialNoArray[] = {device.getSerialNo()};
            List<ST_DEV_INFO> devInfoList = new ArrayList<>();
            if (CASClient.getInstance().getDevOperationCodeEx(serverInfo, sessionID, hardwareCode, serialNoArray, nDevcnt, devInfoList) && devInfoList.size() > 0) {
                device.setOperationCode(devInfoList.get(0).szOperationCode);
                device.setSignalEncryptKey(devInfoList.get(0).szKey);
                device.setSignalEncryptType(devInfoList.get(0).enEncryptType);
            } else {
                ErrorsManager.getInstance().setLastErrorCAS(CASClient.getInstance().getLastError());
                result = false;
            }
        }
        return result;
    }

    @Override
    public void checkLan(EZVIZDevice deivce) {
        // Only connection type WIFI is probed for LAN access; any other type marks the device as not
        // on the LAN.
        if (NetStatusUtil.getConnectionType() != NetStatusUtil.WIFI) {
            deivce.setIsLan(false);
        } else {
            ST_SERVER_INFO serverInfo = new ST_SERVER_INFO();
            ST_DEV_INFO devInfo = new ST_DEV_INFO();
            // The encryption type is fixed at 1 here, independent of the type stored on the
            // device.
            devInfo.enEncryptType = 1;
            devInfo.szDevSerial = deivce.getSerialNo();
            devInfo.szOperationCode = deivce.getOperationCode();
            devInfo.szKey = deivce.getSignalEncryptKey();
            ST_DEV_BASIC_INFO devBasicInfo = new ST_DEV_BASIC_INFO();
            // The probe goes straight to the device's local IP and command port rather than the
            // CAS server.
            serverInfo.szServerIP = deivce.getLocalDeviceIp();
            serverInfo.nServerPort = deivce.getLocalDevicePort();
            if (CASClient.getInstance().queryBasicInfo(serverInfo, devInfo, devBasicInfo)) {
                // Counts as LAN only when the device answering at that address reports the same
                // serial. A different device at the local IP therefore does not qualify.
                boolean isLan = devBasicInfo.szDevSerial.equals(deivce.getSerialNo());
                deivce.setIsLan(isLan);
            } else {
                deivce.setIsLan(false);
            }
        }
        // Video type: VIDEO_TYPE_CAS for LAN, VIDEO_TYPE_UPNP for UPnP value 1, VIDEO_TYPE_RTSP
        // otherwise.
        if (deivce.isLan()) {
            deivce.setVideoType(EZVIZPCDevice.VIDEO_TYPE_CAS);
        } else if (deivce.getUpnpValue() == 1) {
            deivce.setVideoType(EZVIZPCDevice.VIDEO_TYPE_UPNP);
        } else {
            deivce.setVideoType(EZVIZPCDevice.VIDEO_TYPE_RTSP);
        }
    }

    /**
     * 开启直播 获取流服务器密码 带密码方式
     * 不能为UIThread
     * 必须先判断设备加密
     */
    @Override
    public boolean getDeviceStreamPwd(EZVIZDevice device) {
        boolean result = false;
        // requestPwd is called on the calling thread, so calls from the main thread are rejected
        // outright.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
        } else if (mPwdListener == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
        } else if (device == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
        } else if (!device.isStreamEncryptOpen()) {
            result = true;
        } else {
            // Each device's lock allows one check-and-prompt at a time per device. Inside it, a
            // stored server password equal to the double MD5 of the device's password passes
            // without a prompt. A cancellation within the window returns false without asking.
            synchronized (device.getPasswordLock()) {
                if (device.getStreamServerPassword().equals(MD5Util.getMD5String(MD5Util.getMD5String(device.getPassword())))) {
                    result = true;
                } else if (System.currentTimeMillis() - device.getCancelPasswordTime() < EZVIZConstant.CANCLE_PASSWORD_TIME) {
                    // cancelled within the last CANCLE_PASSWORD_TIME ms: do not ask again
                } else {
                    // Result is true only if the double MD5 of the entered password equals the
                    // stored server password.
                    String password = mPwdListener.requestPwd(device);
                    result = device.getStreamServerPassword().equals(MD5Util.getMD5String(MD5Util.getMD5String(password)));
                }
            }
        }
        return result;
    }

    @Override
    public void setRequestPwdListener(IRequestDeviceStreamPwdListener listener) {
        // Replaces any earlier listener; only one is held at a time.
        mPwdListener = listener;
    }
}
