/*
 * Live view for a LocalDevice channel. start() checks the network, logs the device in through
 * LocalDeviceBusiness, builds a LiveViewPCParam4500 from the surface holder, the device's user ID
 * and the channel's type, number and stream type, then starts a component from
 * PlayComponentFactory. If a sub-stream start fails with one of a fixed set of component error
 * codes, the channel is marked as not supporting sub-stream, switched to main stream and started
 * once more. stop() aborts, stops and releases the component, then schedules a delayed logout.
 * start() and stop() are synchronized, but abort() is not, so start() checks isAbort() both before
 * and after login.
 */
package com.ixnomex.dinox.business.play.receiver;

import android.os.Handler;
import android.view.SurfaceView;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.component.play.PlayComponentFactory;
import com.ixnomex.dinox.business.component.play.param.LiveViewPCParam4500;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCDevice;
import com.ixnomex.dinox.business.liveview.streamconfig.StreamConfigBusiness;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;

public class LiveViewReceiver4500 extends BasePCReceiver {

    private boolean isOpenLiveViewSucc = false;

    public LiveViewReceiver4500(SurfaceView surfaceView, LocalDevice localDevice,
            LocalChannel localChannel, Handler mainHandler) {
        super(surfaceView, localDevice, localChannel, mainHandler);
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
            // No error code is set here when login fails.
            if (!LocalDeviceBusiness.getInstance().login(getLocalDevice())) {
                break;
            }
            // A login count of exactly 1 triggers a background request to update the channel
            // names; any other count skips it.
            if (getLocalDevice().getLoginCount() == 1) {
                LocalDeviceBusiness.getInstance().requestToUpdateChannelNameBG(
                        getLocalDevice());
            }
            // If an abort arrives during login, the login is undone with a delayed logout before
            // giving up.
            if (isAbort()) {
                LocalDeviceBusiness.getInstance().logoutDelay(getLocalDevice());
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEFALT);
                break;
            }
            // 开始播放
            LocalDevice localDevice = getLocalDevice();
            LocalChannel localChannel = getLocalChannel();
            LocalPCDevice pcDevice = new LocalPCDevice(localDevice.getUserID(), false, null);
            LocalPCChannel pcChannel = new LocalPCChannel(localChannel.getChannelType(),
                    localChannel.getChannelNo(), localChannel.getStreamType());
            LiveViewPCParam4500 param = new LiveViewPCParam4500(getSurfaceView().getHolder(),
                    pcDevice, pcChannel);
            mBasePC = PlayComponentFactory.createPlayComponent(param);
            // On success, openSucc creates the channel's stream configuration and queries its
            // ability.
            if (mBasePC.start()) {
                openSucc(localDevice, localChannel);
                return true;
            } else {
                // 子码流失败时回退到主码流
                if (DeviceConstant.SUBSTREAM == localChannel.getStreamType()) {
                    int err = mBasePC.getLastError();
                    if (23 == err || 29 == err || 404 == err || 410 == err || 416 == err
                            || 91 == err) {
                        StreamConfigBusiness.getInstance().setNotSupportSubStream(localChannel);
                        StreamConfigBusiness.getInstance().getAbility(localDevice, localChannel);
                        localChannel.setStreamType(DeviceConstant.MAINSTREAM);
                        pcChannel.setStreamType(DeviceConstant.MAINSTREAM);
                        // 再次Start
                        param = new LiveViewPCParam4500(getSurfaceView().getHolder(), pcDevice,
                                pcChannel);
                        mBasePC = PlayComponentFactory.createPlayComponent(param);
                        if (mBasePC.start()) {
                            openSucc(localDevice, localChannel);
                            return true;
                        }
                    }
                }
                // Reached when the first start fails with no retry, or when the retry also fails.
                // The last error of whichever component was started last is recorded.
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            }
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
        closeSucc(getLocalChannel());
        // Logout is delayed rather than immediate, and it only happens when a component existed.
        LocalDeviceBusiness.getInstance().logoutDelay(getLocalDevice());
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
     * The cast holds because the constructor only accepts a LocalDevice and a LocalChannel.
     */
    private LocalDevice getLocalDevice() {
        return (LocalDevice) mBaseDevice;
    }

    private LocalChannel getLocalChannel() {
        return (LocalChannel) mBaseChannel;
    }

    private void openSucc(LocalDevice localDevice, LocalChannel localChannel) {
        isOpenLiveViewSucc = true;
        StreamConfigBusiness.getInstance().createChannelStreamConfig(localDevice, localChannel);
        StreamConfigBusiness.getInstance().getAbility(localDevice, localChannel);
    }

    private void closeSucc(LocalChannel localChannel) {
        if (isOpenLiveViewSucc) {
            isOpenLiveViewSucc = false;
        }
    }
}
