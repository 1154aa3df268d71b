package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.business.component.play.param.p.PCRect;
import com.ixnomex.dinox.business.component.play.record.IRecordComponent;

/**
 * 终端播放接口定义
 * <p>
 * 包含：
 * 开始播放，停止播放，暂停播放，恢复播放
 */
public interface IPlayComponent {
    /**
     * Description: 开始播放 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean start();

    /**
     * Description: 停止播放 <br>
     */
    void stop();

    /**
     * Description: 暂停播放 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean pause();

    /**
     * Description: 恢复播放 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean resume();

    /**
     * Description: 快进播放 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean fastForward();

    /**
     * Description: 慢速播放 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean slowForward();

    /**
     * Description: 获取总播放时间 <br>
     *
     * @return 返回获取到的总播放时间；返回-1表示获取失败，通过getLastError()获知错误码。
     */
    long getTotalTime();

    /**
     * Description: 设置当前播放时间 <br>
     *
     * @param pos 当前播放时间。
     *            可选项：无。
     * @return True 设置成功，可以调用getPlayTime()获知播放时刻；False 设置失败，可以调用getLastError()获知错误码。
     */
    boolean setPlayTime(long pos);

    /**
     * Description: 获取当前播放时间 <br>
     *
     * @return 返回-1表示发生错误，否则代表当前播放时间。
     */
    int getPlayTime();

    /**
     * Description: PTZ控制 <br>
     *
     * @param isStop  停止/操作。
     *                可选项：无。
     * @param command 控制命令。
     *                可选项：无。
     * @param speed   执行命令的参数。
     *                可选项：无。
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean ptzCtrl(boolean isStop, int command, int speed);

    /**
     * Description: 预置点操作 <br>
     *
     * @param command     预置点相关操作命令。
     *                    可选项：无。
     * @param presetIndex 预置点索引。
     *                    可选项：无。
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean ptzPresetCtrl(int command, int presetIndex);

    /**
     * Description: 播放停止回调 <br>
     */
    void setOnEndPlayListener(OnEndPlayPCListener listener);

    /**
     * Description: OSD显示回调 <br>
     * 用于获取视频OSD显示的时刻
     */
    void setOnOSDTimeListener(OnOSDTimePCListener listener);

    /**
     * Description: 点播/回放播放过程中异常的回调 <br>
     */
    void setOnPlayBackExceptionListener(PlayBackExceptionPCListener listener);

    /**
     * Description: 设置回调，当本地录像出现异常时的回调 <br>
     *
     * @param listener iRecordStatusListener
     */
    void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener listener);

    /**
     * Description: 根据文件路径开始录像 <br>
     *
     * @param fullFileName   录像文件路径。
     *                       可选项：无。
     * @param fileEncryptKey 本地录像文件的加密密钥。
     *                       可选项：无。
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean startRecordWithFilePath(String fullFileName, String fileEncryptKey);

    /**
     * Description: 停止录像 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean stopRecord();

    /**
     * Description: 释放终端播放器所占有的资源 <br>
     */
    void release();

    /**
     * Description: 设置画面显示区域 <br>
     *
     * @param isDisplay 是否显示
     *                  可选项：无。
     * @param srcRect   图像源区域
     *                  可选项：无。
     * @param dstRect   显示窗口内的显示区域
     *                  可选项：无。
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean setDisplayRegion(boolean isDisplay, PCRect srcRect, PCRect dstRect);

    /**
     * Description: 终端开启声音 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean openAudio();

    /**
     * Description: 终端关闭声音 <br>
     *
     * @return True 本次操作成功；False 本次操作失败。
     */
    boolean closeAudio();

    /**
     * Description: 抓图 <br>
     *
     * @return 成功返回图片数据，失败返回null。
     */
    JpegData capture();

    /**
     * Description: 获取流量统计 <br>
     *
     * @return 流量。
     */
    long getTraffic();

    /**
     * Description: 获取上一次操作的错误码 <br>
     *
     * @return 错误码。
     */
    int getLastError();

    /**
     * 播放/回放播放异常回调
     *
     */
    interface PlayBackExceptionPCListener {
        /**
         * Description: 回调 <br>
         */
        void onPlayBackExceptionBG();
    }

    /**
     * 播放时间
     * 用于获取视频OSD显示的时刻
     */
    interface OnOSDTimePCListener {
        /**
         * The time is in epoch milliseconds, as built by BasePlayBackPC.getOSDTime.
         */
        void onOSDTimeBG(long time);
    }

    /**
     * 播放结束
     */
    interface OnEndPlayPCListener {
        /**
         * 后台线程播放器已经结束播放
         */
        void onPlayEndBG();
    }

}
