/*
 * Live view for an EZVIZDevice channel. start() checks the network and the abort flag, fetches the
 * server info, then asks EZVIZDeviceOperationBusiness for the device's stream password and
 * operation code and runs checkLan. It then copies the device's connection fields into an
 * EZVIZPCDevice and the server addresses into an EZVIZPCServer, and starts a component from
 * PlayComponentFactory. There is no login step and no stream fallback, so any failed step ends
 * start() with false. stop() aborts, then stops and releases the component. start() and stop() are
 * synchronized, while abort() is not.
 */
package com.ixnomex.dinox.business.play.receiver;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.component.play.PlayComponentFactory;
import com.ixnomex.dinox.business.component.play.param.LiveViewPCParamEZVIZ;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCServer;
import com.ixnomex.dinox.business.ezviz.CServerInfo;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.ezviz.EZVIZDeviceOperationBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;

public class LiveViewReceiverEZVIZ extends BasePCReceiver {

    public LiveViewReceiverEZVIZ(SurfaceView surfaceView, EZVIZDevice ezvizDevice,
            EZVIZChannel ezvizChannel, Handler mainHandler) {
        super(surfaceView, ezvizDevice, ezvizChannel, mainHandler);
    }

    @Override
    public synchronized boolean start() {
        do {
            if (!super.start()) {
                break;
            }
            if (isAbort()) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEFALT);
                break;
            }
            // 开始播放
            CServerInfo serverInfo = EZVIZAccountBusiness.getInstance().getServerInfo(false);
            EZVIZDevice device = getEZVIZDevice();
            EZVIZChannel channel = getEZVIZChannel();
            // A failed stream-password fetch is reported with a fixed numeric error code, not with
            // a component error.
            if (!EZVIZDeviceOperationBusiness.getInstance().getDeviceStreamPwd(device)) {
                ErrorsManager.getInstance().setLastError(105002);
                break;
            }
            // The results of getOperationCode and checkLan are not checked here. Instead, the
            // operation code stored on the device is tested, and an empty or null code ends
            // start() with no error code set.
            EZVIZDeviceOperationBusiness.getInstance().getOperationCode(device);
            EZVIZDeviceOperationBusiness.getInstance().checkLan(device);
            if (TextUtils.isEmpty(device.getOperationCode())) {
                break;
            }
            // The stream password and the encrypt flag go into the constructor, and they are also
            // set again through setStreamEncryptOpen and setStreamEncryptPwd below.
            EZVIZPCDevice pcDevice = new EZVIZPCDevice(device.isStreamEncryptOpen(),
                    device.getPassword());
            pcDevice.setCasIp(device.getCasIp());
            pcDevice.setCasPort(device.getCasPort());
            pcDevice.setDeviceIp(device.getDeviceIp());
            pcDevice.setDevicePort(device.getDevicePort());
            pcDevice.setIsLan(device.isLan());
            pcDevice.setLocalDeviceIp(device.getLocalDeviceIp());
            pcDevice.setLocalDevicePort(device.getLocalDevicePort());
            pcDevice.setLocalStreamPort(device.getLocalStreamPort());
            pcDevice.setOperationCode(device.getOperationCode());
            pcDevice.setSerialNo(device.getSerialNo());
            pcDevice.setUserName(device.getUserName());
            pcDevice.setSignalEncryptKey(device.getSignalEncryptKey());
            pcDevice.setSignalEncryptType(device.getSignalEncryptType());
            pcDevice.setStreamEncryptOpen(device.isStreamEncryptOpen());
            pcDevice.setStreamEncryptPwd(device.getPassword());
            pcDevice.setStreamPort(device.getStreamPort());
            pcDevice.setUpnpValue(device.getUpnpValue());
            pcDevice.setVideoType(device.getVideoType());
            pcDevice.setVtmIp(device.getVtmIp());
            pcDevice.setVtmPort(device.getVtmPort());

            // The channel number and stream type are passed as stored on the channel; a failed
            // start is not retried on another stream.
            EZVIZPCChannel pcChannel = new EZVIZPCChannel(channel.getChannelNo(),
                    channel.getStreamType());

            // Each address and port is copied from the serverInfo fetched at the start of this
            // method.
            EZVIZPCServer pcServer = new EZVIZPCServer();
            pcServer.setAuthAddr(serverInfo.getAuthAddr());
            pcServer.setPushAddr(serverInfo.getPushAddr());
            pcServer.setPushHttpPort(serverInfo.getPushHttpPort());
            pcServer.setPushHttpsPort(serverInfo.getPushHttpsPort());
            pcServer.setStun1Addr(serverInfo.getStun1Addr());
            pcServer.setStun1Port(serverInfo.getStun1Port());
            pcServer.setStun2Addr(serverInfo.getStun2Addr());
            pcServer.setStun2Port(serverInfo.getStun2Port());
            pcServer.setTtsAddr(serverInfo.getTtsAddr());
            pcServer.setTtsPort(serverInfo.getTtsPort());
            pcServer.setVtmAddr(serverInfo.getVtmAddr());
            pcServer.setVtmPort(serverInfo.getVtmPort());
            LiveViewPCParamEZVIZ param = new LiveViewPCParamEZVIZ(getSurfaceView().getHolder(),
                    pcDevice, pcChannel, pcServer);
            mBasePC = PlayComponentFactory.createPlayComponent(param);
            // On failure, the component's last error is recorded. mBasePC still holds the failed
            // component, so a later stop() stops and releases it.
            if (!mBasePC.start()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    @Override
    public synchronized void stop() {
        super.stop();
        abort();
        if (null == mBasePC) {
            return;
        }
        mBasePC.stop();
        mBasePC.release();
        mBasePC = null;
    }

    /**
     * Forwards to the component using the same null guard and error copying as the base wrappers.
     */
    @Override
    public boolean ptzCtrl(boolean isStop, int ptzCmd, int speed) {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.ptzCtrl(isStop, ptzCmd, speed)) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    @Override
    public boolean ptzPresetCtrl(int cmdId, int presetId) {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.ptzPresetCtrl(cmdId, presetId)) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    /**
     * Live view offers no pause, resume or speed change; these four methods return false without
     * setting an error.
     */
    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean resume() {
        return false;
    }

    @Override
    public boolean fastForward() {
        return false;
    }

    @Override
    public boolean slowForward() {
        return false;
    }

    /**
     * The cast holds because the constructor only accepts an EZVIZDevice and an EZVIZChannel.
     */
    private EZVIZDevice getEZVIZDevice() {
        return (EZVIZDevice) mBaseDevice;
    }

    private EZVIZChannel getEZVIZChannel() {
        return (EZVIZChannel) mBaseChannel;
    }
}
