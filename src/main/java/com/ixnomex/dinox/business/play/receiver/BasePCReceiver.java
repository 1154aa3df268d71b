/*
 * Wraps one IPlayComponent, held in mBasePC, in receiver operations for one device channel:
 * capture, local recording, playback control, audio, digital zoom and PTZ, with the PTZ methods
 * left to subclasses. Subclasses create mBasePC in start() and clear it in stop(). Until then,
 * every wrapper that needs the component records ERROR_CONSECUTION_ERROR through ErrorsManager and
 * returns false. When the component fails, the wrapper copies the component's own last error
 * instead. The constructor calls init(), which builds the internal component listeners; each one
 * forwards its callback to the matching UI listener by posting through mMainHandler.
 */
package com.ixnomex.dinox.business.play.receiver;

import android.os.Handler;
import android.view.SurfaceView;

import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.base.NetStatusUtil;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.component.play.param.p.PCRect;
import com.ixnomex.dinox.business.component.play.pc.IPlayComponent;
import com.ixnomex.dinox.business.component.play.pc.JpegData;
import com.ixnomex.dinox.business.component.play.record.IRecordComponent;
import com.ixnomex.dinox.business.createpicture.CaptureBusiness;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.ui.component.zoom.CustomRect;

import java.util.Calendar;

/**
 * Subclasses must implement ptzCtrl and ptzPresetCtrl, and override start() and stop() to create,
 * start and release mBasePC.
 */
public abstract class BasePCReceiver {

    /**
     * Null until a subclass start() creates a component and null again after stop(), so every
     * wrapper checks it before use.
     */
    protected IPlayComponent mBasePC;
    protected BaseDevice mBaseDevice = null;
    protected BaseChannel mBaseChannel = null;
    /**
     * Built in init() and handed to the component only by startRecord(), after recording has
     * actually begun.
     */
    protected IRecordComponent.IRecordStatusListener mRecordExceptionListener = null;// 组件内部录像错误监听
    /**
     * Set by abort(), which is not synchronized, so it can be raised while a subclass's
     * synchronized start() is running; start() reads it through isAbort() between its slow steps.
     */
    protected boolean mIsAbort = false;// 外部是否已经取消播放
    protected IPlayComponent.OnEndPlayPCListener mInPlayEndListener = null;// 组件内部正常播放完成监听
    private OnPlayEndListener mOutPlayEndListener = null;// UI界面正常播放完成监听
    protected IPlayComponent.OnOSDTimePCListener mInOSDTimerPCListener = null;// 组件内部播放OSD监听
    protected IPlayComponent.PlayBackExceptionPCListener mInPlayBackExceptionListener = null;// 组件内部播放异常监听
    private OnPlayExceptionListener mOutPlayExceptionListener = null;// UI界面播放异常监听
    private OnRecordExceptionListener mOnRecordExceptionListener = null;// 录像异常监听
    private OnOSDTimeListener mOutOSDTimerListener = null;// UI界面播放OSD监听
    private SurfaceView mSurfaceView;

    protected final Calendar mStartCalendar = Calendar.getInstance();// 本地回放开始时间
    protected final Calendar mEndCalendar = Calendar.getInstance();// 本地回放结束时间
    protected boolean mIsSearchFile = true;// 开始播放时是否兼容视图的回放文件Pos
    /**
     * Every UI callback is posted through this handler, so it must be non-null before the
     * component can fire any callback.
     */
    protected Handler mMainHandler = null;// 主线程句柄

    /**
     * The listeners are built here, before any subclass start() creates a component, so the
     * listener fields already exist when a component is set up.
     */
    public BasePCReceiver(SurfaceView surfaceView, BaseDevice baseDevice, BaseChannel baseChannel,
            Handler mainHandler) {
        mSurfaceView = surfaceView;
        mBaseDevice = baseDevice;
        mBaseChannel = baseChannel;
        mMainHandler = mainHandler;
        init();
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public BaseDevice getDevice() {
        return mBaseDevice;
    }

    public BaseChannel getChannel() {
        return mBaseChannel;
    }

    public abstract boolean ptzCtrl(boolean isStop, int cmdId, int speed);

    public abstract boolean ptzPresetCtrl(int cmdId, int presetId);

    /**
     * Takes one JPEG frame from the component and writes it twice, first as a thumbnail and then
     * as the full picture. Both files are named from the device name and channel number. Returns
     * false if the frame is null or if either write fails. Only the missing-component case sets an
     * error code here; the do-while(false) lets that case break out to the final return false.
     */
    public boolean capture() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            // The picture and its thumbnail share one base name, so the two files can be matched
            // by name.
            String picFileName = LocalFileUtil
                    .getFormatedFileName(mBaseDevice.getName(), mBaseChannel.getChannelNo());
            String picFilePath = LocalFileUtil.getCaptureFileFullPath(picFileName, true);
            String thumbnailsFilePath = LocalFileUtil.getThumbnailsFileFullPath(picFileName,
                    true);
            JpegData data = mBasePC.capture();
            if (null == data) {
                return false;
            }
            if (!CaptureBusiness.getInstance()
                    .createThumbnailsPicture(data, thumbnailsFilePath)) {
                return false;
            }
            return CaptureBusiness.getInstance().createPicture(data, picFilePath);
        } while (false);
        return false;
    }

    /**
     * Starts recording to a file named from the device name and channel number, passing the device
     * password to the component. It then attaches the record-status listener and saves a thumbnail
     * from a freshly captured frame. If the capture or the thumbnail write fails, the recording
     * that already started is stopped again before returning false.
     */
    public boolean startRecord() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            String recFileName = LocalFileUtil
                    .getFormatedFileName(mBaseDevice.getName(), mBaseChannel.getChannelNo());
            String recFilePath = LocalFileUtil.getRecordFileFullPath(recFileName, true);
            String thumbnailsFilePath = LocalFileUtil.getThumbnailsFileFullPath(recFileName,
                    true);
            if (!mBasePC.startRecordWithFilePath(recFilePath, mBaseDevice.getPassword())) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            // Attached only after recording starts. The listener supplies new file paths when the
            // component switches recording files, and it reports lack of space.
            mBasePC.setOnRecordExceptionListener(mRecordExceptionListener);
            JpegData jpegData = mBasePC.capture();
            if (null == jpegData) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                mBasePC.stopRecord();
                break;
            }
            if (!CaptureBusiness.getInstance()
                    .createThumbnailsPicture(jpegData, thumbnailsFilePath)) {
                // A failed thumbnail write is reported as ERROR_RECORD_FULL, not as the
                // component's last error.
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_RECORD_FULL);
                mBasePC.stopRecord();
                break;
            }
            return true;
        } while (false);
        return false;
    }

    public boolean stopRecord() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.stopRecord()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    /**
     * Only checks network connectivity and fails with ERROR_NETWORK_NOT_REACHABLE when there is
     * none. Subclasses call this first and then do the real start-up.
     */
    public boolean start() {
        if (!NetStatusUtil.isNetConnectivity()) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
            return false;
        }
        return true;
    }

    /**
     * Clears the channel's playing and recording flags. Subclasses call this first in their own
     * stop(), before releasing the component.
     */
    public void stop() {
        mBaseChannel.setPlaying(false);
        mBaseChannel.setRecording(false);
    }

    /**
     * Uses the same guard pattern as the other wrappers: a missing component gives
     * ERROR_CONSECUTION_ERROR, and a component failure copies the component's last error. The
     * live-view subclasses override this method and the three below to return false.
     */
    public boolean pause() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.pause()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    public boolean resume() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.resume()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    public boolean fastForward() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.fastForward()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    public boolean slowForward() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.slowForward()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    /**
     * Returns 0 when there is no component, so callers that poll traffic between start() and
     * stop() need no null check.
     */
    public long getTraffic() {
        return (null == mBasePC) ? 0 : mBasePC.getTraffic();
    }

    public boolean openAudio() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.openAudio()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    public boolean closeAudio() {
        do {
            if (null == mBasePC) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                break;
            }
            if (!mBasePC.closeAudio()) {
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
                break;
            }
            return true;
        } while (false);
        return false;
    }

    /**
     * With digital zoom on, both CustomRects are copied edge by edge into PCRects. With zoom off,
     * the component receives null rectangles, so srcRect and destRect are never read and may be
     * null. Returns false without setting an error when there is no component.
     */
    public boolean setDisplayRegion(boolean isDigitalZoom, CustomRect srcRect,
            CustomRect destRect) {
        if (null != mBasePC) {
            if (isDigitalZoom) {
                PCRect realSrcRect = new PCRect(srcRect.getLeft(), srcRect.getTop(),
                        srcRect.getRight(), srcRect.getBottom());
                PCRect realDestRect = new PCRect(destRect.getLeft(), destRect.getTop(),
                        destRect.getRight(), destRect.getBottom());
                return mBasePC.setDisplayRegion(isDigitalZoom, realSrcRect, realDestRect);
            }
            return mBasePC.setDisplayRegion(isDigitalZoom, null, null);
        }
        return false;
    }

    /**
     * Only raises the flag and does not touch the component; releasing it is left to stop().
     */
    public void abort() {
        mIsAbort = true;
    }

    public boolean isAbort() {
        return mIsAbort;
    }

    public boolean isSearchFile() {
        return mIsSearchFile;
    }

    /**
     * These four setters may replace or clear a UI listener at any time. The posted Runnables read
     * the field again when they run, so a listener cleared after a post is skipped.
     */
    public void setOnRecordExceptionListener(OnRecordExceptionListener onRecordExceptionListener) {
        mOnRecordExceptionListener = onRecordExceptionListener;
    }

    public void setOSDTimerListener(OnOSDTimeListener osdTimerListener) {
        mOutOSDTimerListener = osdTimerListener;
    }

    public void setOnPlayEndListener(OnPlayEndListener playEndListener) {
        mOutPlayEndListener = playEndListener;
    }

    public void setPlayExceptionListener(OnPlayExceptionListener exceptionListener) {
        mOutPlayExceptionListener = exceptionListener;
    }

    /**
     * Builds the four internal listeners once per receiver. Each background callback first checks
     * that a UI listener is set, and posts nothing when none is.
     */
    private void init() {
        mInPlayEndListener = new IPlayComponent.OnEndPlayPCListener() {

            @Override
            public void onPlayEndBG() {
                if (null != mOutPlayEndListener) {
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            OnPlayEndListener listener = mOutPlayEndListener;
                            if (null != listener) {
                                listener.onPlayEndUI(BasePCReceiver.this);
                            }
                        }
                    });
                }
            }
        };
        mInOSDTimerPCListener = new IPlayComponent.OnOSDTimePCListener() {

            @Override
            public void onOSDTimeBG(final long time) {
                if (null != mOutOSDTimerListener) {
                    // The playback time is stored on the channel only when a UI listener is set;
                    // with none, the OSD time is dropped without being recorded.
                    getChannel().setCurrentPlaybackTime(time);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            OnOSDTimeListener listener = mOutOSDTimerListener;
                            if (null != listener) {
                                listener.onOSDTimerUI(BasePCReceiver.this);
                            }
                        }
                    });
                }
            }
        };
        mRecordExceptionListener = new IRecordComponent.IRecordStatusListener() {

            @Override
            public String filePathOfSwitchingRecordForPlayComponent() {
                String recFileName = LocalFileUtil
                        .getFormatedFileName(mBaseDevice.getName(), mBaseChannel.getChannelNo());
                String recFilePath = LocalFileUtil.getRecordFileFullPath(recFileName, true);
                String thumbnailsFilePath = LocalFileUtil.getThumbnailsFileFullPath(recFileName,
                        true);
                boolean isCaptureOK = false;
                JpegData jpegData = mBasePC.capture();
                if (null != jpegData) {
                    isCaptureOK = CaptureBusiness.getInstance()
                            .createThumbnailsPicture(jpegData, thumbnailsFilePath);
                }
                // Null is returned both when the capture gives no frame and when the thumbnail
                // write fails.
                return isCaptureOK ? recFilePath : null;
            }

            @Override
            public void onNoSapce() {
                if (null != mOnRecordExceptionListener) {
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            OnRecordExceptionListener listener = mOnRecordExceptionListener;
                            if (null != listener) {
                                listener.onNoSpaceUI(BasePCReceiver.this);
                            }
                        }
                    });
                }
            }
        };
        mInPlayBackExceptionListener = new IPlayComponent.PlayBackExceptionPCListener() {

            @Override
            public void onPlayBackExceptionBG() {
                if (null != mOutPlayExceptionListener) {
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            OnPlayExceptionListener listener = mOutPlayExceptionListener;
                            if (null != listener) {
                                listener.onPlayExceptionUI(BasePCReceiver.this);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Each UI callback receives the receiver that raised it, so one listener object can serve
     * several receivers at once.
     */
    public interface OnRecordExceptionListener {

        void onNoSpaceUI(BasePCReceiver receiver);
    }

    public interface OnOSDTimeListener {

        void onOSDTimerUI(BasePCReceiver receiver);
    }

    public interface OnPlayEndListener {

        void onPlayEndUI(BasePCReceiver receiver);
    }

    public interface OnPlayExceptionListener {

        void onPlayExceptionUI(BasePCReceiver receiver);
    }
}
