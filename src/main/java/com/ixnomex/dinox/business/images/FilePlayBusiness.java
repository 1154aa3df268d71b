/*
 * Plays a local recording file on a SurfaceHolder through a play component built by
 * PlayComponentFactory, and keeps a stopped, playing or paused state beside it. startPlay parses a
 * device name and channel number from the file name, stops any earlier component, starts a new one
 * and routes its end-of-play callback to the registered listener. The pause, resume, sound, time,
 * progress and capture calls forward to the current component and return false or zero when there
 * is none. Each public method that touches the component is synchronized on this object.
 */
package com.ixnomex.dinox.business.images;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.business.component.play.PlayComponentFactory;
import com.ixnomex.dinox.business.component.play.param.FilePCParam;
import com.ixnomex.dinox.business.component.play.pc.IPlayComponent;
import com.ixnomex.dinox.business.component.play.pc.JpegData;
import com.ixnomex.dinox.business.createpicture.CaptureBusiness;
import com.ixnomex.dinox.entity.Image;
import com.ixnomex.dinox.manager.images.ImagesManager;

import java.io.File;
import java.util.Calendar;

/**
 * 播放本地录像文件业务逻辑
 *
 */
public class FilePlayBusiness {

    private static final String TAG = "FilePlayBusiness";
    /** 播放状态：播放中 */
    public static final int STAT_PLAYING = 1;
    /** 播放状态：暂停 */
    public static final int STAT_PAUSE = 2;
    /** 播放状态：停止 */
    public static final int STAT_STOP = 0;

    /** 播放状态 */
    private int mPlayStat = STAT_STOP;

    /** 播放器 */
    private IPlayComponent mPlayer;

    /** 文件播放结束监听 */
    private onFilePlayEndListener mPlayEndListener;

    /**
     * Set only by getDeviceAndChannelName when the file name parses; otherwise they keep earlier
     * values, and capturePictrue uses them to name snapshots.
     */
    private String mDeviceName;
    private int mChannelNo;


    /**
     * Returns the state last set by startPlay, stop, pause or resume; it is not changed when the
     * file reaches its end on its own.
     */
    public int getPlayStatus() {
        return mPlayStat;
    }

    /**
     * The listener is called through onFilePlayEnd from the component's end callback, outside this
     * object's lock.
     */
    public void SetFilePlayEndListener(onFilePlayEndListener listener) {
        this.mPlayEndListener = listener;
    }

    /**
     * 启动播放本地录像文件
     *
     * @param filefullpath 本地录像文件全物理路径
     * @return boolean true：成功，false：失败
     */
    public synchronized boolean startPlay(String filefullpath, SurfaceHolder surfaceHolder) {
        boolean bRes = false;

        // A null holder returns false and leaves any current component playing.
        if (surfaceHolder != null) {
            //获取设备名和通道号（用于抓拍图片时的文件命名）
            getDeviceAndChannelName(filefullpath);

            // The new component replaces the mPlayer reference. Any earlier component is
            // stopped and released first.
            stop();
            FilePCParam param = new FilePCParam(surfaceHolder, filefullpath);
            mPlayer = PlayComponentFactory.createPlayComponent(param);
            // If start fails, the new component stays in mPlayer and the state stays STAT_STOP
            // from the stop() call above, so a later stop() still releases it.
            if (mPlayer.start()) {
                // 设置播放结束监听
                mPlayer.setOnEndPlayListener(new IPlayComponent.OnEndPlayPCListener() {
                    @Override
                    public void onPlayEndBG() {
                        FilePlayBusiness.this.onFilePlayEnd();
                    }
                });

                bRes = true;
                // 设置播放状态为播放中
                mPlayStat = STAT_PLAYING;
            }
        }

        return bRes;
    }

    /**
     * 停止播放
     *
     */
    public synchronized void stop() {
        // With no component this does nothing and the state is left as it was.
        if (null != mPlayer) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            // 设置播放状态为停止
            mPlayStat = STAT_STOP;
        }
    }

    /**
     * 暂停播放
     *
     * @return boolean true：成功，false：失败
     */
    public synchronized boolean pause() {
        boolean bRes = false;

        if (null != mPlayer) {
            if (mPlayer.pause() == true) {
                // 设置播放状态为暂停
                mPlayStat = STAT_PAUSE;
                bRes = true;
            }
        }

        return bRes;
    }

    /**
     * 重新（恢复）播放
     *
     * @return boolean true：成功，false：失败
     */
    public synchronized boolean resume() {
        boolean bRes = false;

        if (null != mPlayer) {
            if (mPlayer.resume() == true) {
                // 设置播放状态为播放中
                mPlayStat = STAT_PLAYING;
                bRes = true;
            }
        }

        return bRes;
    }

    /**
     * 打开声音
     *
     * @return boolean true：成功，false：失败
     */
    public synchronized boolean openSound() {
        boolean bRes = false;

        if (null != mPlayer) {
            if (mPlayer.openAudio() == true) {
                bRes = true;
            }
        }

        return bRes;
    }

    /**
     * 关闭声音
     *
     * @return boolean true：成功，false：失败
     */
    public synchronized boolean closeSound() {
        boolean bRes = false;

        if (null != mPlayer) {
            if (mPlayer.closeAudio() == true) {
                bRes = true;
            }
        }

        return bRes;
    }

    /**
     * 取得文件总时间
     *
     * @return long 文件总时间
     */
    public synchronized long getFileTime() {
        // Returns 0 when no component exists.
        long lRes = 0;

        if (null != mPlayer) {
            lRes = mPlayer.getTotalTime();
        }

        return lRes;
    }

    /**
     * 取得已经播放的时间
     *
     * @return 已经播放的时间
     */
    public synchronized int getPlayedTime() {
        int iRes = 0;

        if (null != mPlayer) {
            iRes = mPlayer.getPlayTime();
        }

        return iRes;
    }

    /**
     * 取得已经播放的位置百分比<br>
     * 注：播放进度的范围为0~1,例如：5%表示为0.05。
     *
     * @return 已经播放的时间百分比
     */
    public synchronized double getPlayProgress() {
        double dProgress = 0;

        if (null != mPlayer) {
            long totalTime = mPlayer.getTotalTime();
            // Guards against dividing by zero; for example, a total time of 200 and a played time
            // of 50 give 50/200.0 = 0.25.
            if( totalTime > 0 ){
                int iRes = mPlayer.getPlayTime();
                dProgress = iRes/(double)totalTime;
            }
        }

        return dProgress;
    }

    /**
     * 设置播放的位置百分比<br>
     * 注：播放进度的范围为0~1,例如：5%表示为0.05。
     *
     * @param dProgress 指定播放的位置百分比
     * @return boolean true：成功，false：失败
     */
    public synchronized boolean setPlayProgress(double dProgress) {
        boolean bRes = false;

        if (null != mPlayer) {
            long totalTime = mPlayer.getTotalTime();
            if( totalTime > 0 ){
                // The fraction is not clamped; for example, a total of 200 and dProgress 0.5
                // request setPlayTime(100), and 1.5 would request 300.
                bRes = mPlayer.setPlayTime((long)(totalTime*dProgress));
            }
        }

        return bRes;
    }

    /**
     * 抓拍图片
     *
     * @return boolean true：成功，false：失败
     */
    public synchronized boolean capturePictrue() {
        boolean bRes = false;

        if (null != mPlayer) {
            // The name and paths are built before the capture, so they depend on the device name
            // and channel parsed at the last startPlay.
            String formatedName = LocalFileUtil.getFormatedFileName(mDeviceName, mChannelNo);
            String filepath = LocalFileUtil.getCaptureFileFullPath(formatedName, true);
            String thumbnailspath = LocalFileUtil.getThumbnailsFileFullPath(formatedName, true);

            JpegData jpegData = mPlayer.capture();
            if (null != jpegData) {
                // 本地保存成功则添加至本地缓存Image列表中
                if (CaptureBusiness.getInstance().createPicture(jpegData, filepath)) {
                    //保存成功则保存缩略图
                    CaptureBusiness.getInstance().createThumbnailsPicture(jpegData, thumbnailspath);

                    File file = new File(filepath);
                    if (file.exists()) {
                        // The date string is today's date in yyyy-MM-dd form from %tF, while the
                        // timestamp comes from the saved file's last-modified time.
                        Calendar cal = Calendar.getInstance();
                        Image image = new Image(Image.ImageType.PICTURE, (formatedName + ".jpg"), filepath, thumbnailspath,
                                String.format("%tF", cal), file.lastModified());
                        ImagesManager.getInstance().addImage(image);
                    }
                    bRes = true;
                }
            }
        }

        return bRes;
    }

    /**
     * 回放结束处理
     *
     */
    private void onFilePlayEnd() {
        // 通知前台
        if (null != mPlayEndListener) {
            // Only notifies; the play state and component are not changed here.
            mPlayEndListener.onFilePlayEnd();
        }
    }

    /**
     * 从文件路径中取得设备名和通道号
     *
     * @param filefullpath 本地录像文件全物理路径
     */
    private void getDeviceAndChannelName(String filefullpath) {
        // For example "/rec/Front_Door_3_0001.mp4" gives file name "Front_Door_3_0001.mp4", then
        // "Front_Door_3" after dropping the last part, then device "Front_Door" and channel 3.
        int iIndex = filefullpath.lastIndexOf(File.separator);
        if (-1 != iIndex) {
            // 去除路径，得到文件名称
            String filename = filefullpath.substring(iIndex + 1);
            // 去除最后一个"_"之后的部分，得到"设备名_通道号"
            iIndex = filename.lastIndexOf("_");
            // Requires at least one character before the final underscore.
            if (iIndex >= 1) {
                filename = filename.substring(0, iIndex);
                iIndex = filename.lastIndexOf("_");
                // Requires a non-empty channel part after the underscore; the device part may be
                // empty when the underscore is first.
                if ((iIndex >= 0) && (iIndex != filename.length() - 1)) {
                    mDeviceName = filename.substring(0, iIndex);
                    String temp = filename.substring(iIndex + 1);
                    try {
                        // The device name has already been updated when parsing fails here.
                        mChannelNo = Integer.parseInt(temp);
                    } catch (NumberFormatException e) {
                        // 通道号无法解析时保留原值
                    }
                }
            }
        }
    }

    /**
     * 文件播放结束监听器
     *
     */
    public interface onFilePlayEndListener {

        /**
         * 文件播放结束
         *
         */
        void onFilePlayEnd();
    }
}
