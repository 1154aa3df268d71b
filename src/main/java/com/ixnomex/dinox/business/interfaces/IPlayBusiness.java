package com.ixnomex.dinox.business.interfaces;

import android.view.SurfaceView;

import com.ixnomex.dinox.business.play.command.PCCmd;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.ui.component.zoom.CustomRect;

import java.util.Calendar;

/**
 * 监控点播放业务逻辑接口
 */
public interface IPlayBusiness {

    /**
     * 启动预览
     * @param surfaceView surfaceView
     * @param device      局域网设备
     * @param localChannel       局域网通道
     */
    void startLiveView4500(SurfaceView surfaceView, LocalDevice device, LocalChannel localChannel);

    /**
     * 萤石启动预览
     * @param surfaceView surfaceView
     * @param device      萤石设备
     * @param mEZVIZChannel    萤石通道
     */
    void startLiveViewEZVIZ(SurfaceView surfaceView, EZVIZDevice device, EZVIZChannel mEZVIZChannel);

    /**
     * 停止播放
     *
     * @param surfaceView surfaceView
     * @param isFinish isFinish
     * @return PCCmd 返回控制命令
     */
    PCCmd stop(SurfaceView surfaceView, boolean isFinish);

    /**
     * 停止设备的播放
     * @param device  设备实体类
     * @param isCancel 是否销毁此PlayTask
     */
    void stop(BaseDevice device, boolean isCancel);

    /**
     * 暂停播放
     *
     * @param surfaceView surfaceView
     * @return boolean true：暂停成功 false：暂停失败
     */
    boolean pause(SurfaceView surfaceView);

    /**
     * 由暂停恢复到播放
     *
     * @param surfaceView surfaceView
     * @return boolean true：成功 false：失败
     */
    boolean resume(SurfaceView surfaceView);

    /**
     * 打开Audio
     *
     * @param surfaceView surfaceView
     * @return boolean true:成功,false:失败
     */
    boolean openAudio(SurfaceView surfaceView);

    /**
     * 关闭Audio
     *
     * @param surfaceView surfaceView
     * @return boolean true:成功,false:失败
     */
    boolean closeAudio(SurfaceView surfaceView);

    /**
     * 开始录像
     *
     * @param surfaceView 放大的监控点对应的SurfaceView
     * @return boolean   true:开始录像,false:录像出错
     */
    boolean startRecord(SurfaceView surfaceView);

    /**
     * 停止录像
     *
     * @param surfaceView 放大的监控点对应的SurfaceView
     * @return boolean   true:成功,false:失败
     */
    boolean stopRecord(SurfaceView surfaceView);


    /**
     * 启动回放<br>
     *
     * @param surfaceView surfaceView
     * @param device 本地设备
     * @param localChannel 通道
     * @param startTime 开始时间
     * @param stopTime 结束时间
     * @param blFromServer true:从服务器获取
     */
    void startPlayback4500(SurfaceView surfaceView, LocalDevice device,
                           LocalChannel localChannel, Calendar startTime, Calendar stopTime, boolean blFromServer);

    /**
     * 萤石启动回放<br>
     *
     * @param surfaceView surfaceView
     * @param device 萤石设备
     * @param mEZVIZChannel 萤石通道
     * @param startTime 开始时间
     * @param stopTime 结束时间
     * @param blFromServer true:从服务器获取
     */
    void startPlaybackEZVIZ(SurfaceView surfaceView, EZVIZDevice device,
                            EZVIZChannel mEZVIZChannel, Calendar startTime, Calendar stopTime, boolean blFromServer);


    /**
     * @param surfaceView 播放所在的SurfaceView
     * @return BaseChannel 通道实体
     */
    BaseChannel getChannel(SurfaceView surfaceView);

    /**
     * @param surfaceView 播放所在的SurfaceView
     * @return BaseDevice 设备实体
     */
    BaseDevice getDevice(SurfaceView surfaceView);


    /**
     * 设置播放监听事件
     *
     * @param listener 事件监听器
     */
    void setOnPlayStatusListener(OnPlayStatusListener listener);

    /**
     * 设置回显时间监听器
     * @param listern listern
     */
    void setOnOSDTimeListener(BasePCReceiver.OnOSDTimeListener listern);

    /**
     * 设置录像异常监听器
     * @param listener listener
     */
    void setOnRecordExceptionListener(BasePCReceiver.OnRecordExceptionListener listener);

    /**
     * 播放状态回调
     */
    interface OnPlayStatusListener {

        /**
         * 播放结束后UI处理
         * @param receiver  播放接收类实体
         */
        void onPlayFinishedUI(BasePCReceiver receiver);

        /**
         * 停止结束后UI处理
         * @param receiver  播放接收类实体
         */
        void onStopFinishUI(BasePCReceiver receiver);

        /**
         * 启动播放结束后UI处理
         *
         * @param succ true:启动播放成功,false:启动播放失败
         * @param lastErrorCode 启动失败时的错误码
         * @param receiver 接收类实体
         */
        void onStartFinishUI(boolean succ, int lastErrorCode, BasePCReceiver receiver);

        /**
         * 播放异常处理
         * @param receiver 接收类实体
         */
        void onPlayExceptionUI(BasePCReceiver receiver);

        /**
         * 重新播放处理
         * @param receiver 接收类实体
         */
        void onReStartUI(BasePCReceiver receiver);
    }


    /**
     * 本地抓拍Picture
     *
     * @param surfaceView 放大的监控点对应的SurfaceView
     * @return boolean true:抓拍成功,false:抓拍失败
     */
    boolean capture(SurfaceView surfaceView);


    /**
     * 云台操作[上下左右停]控制
     *
     * @param surfaceView surfaceView
     * @param bStop         true:云台停止，false:云台开始
     * @param ptzCmd        PTZ控制命令
     * @param ptzCtrlSpeed  PTZ控制速度
     * @return boolean true：成功，false：失败
     */
    boolean ptzCtrl(SurfaceView surfaceView, boolean bStop, int ptzCmd, int ptzCtrlSpeed);

    /**
     * PTZ预置点控制
     *
     * @param surfaceView    surfaceView
     * @param ptzPresetCmd   PTZ预置点命令
     * @param ptzPresetIndex PTZ预置点编号
     * @return boolean true：成功，false：失败
     */
    boolean ptzPresetCtrl(SurfaceView surfaceView, int ptzPresetCmd, int ptzPresetIndex);

    /**
     * 快进
     *
     * @param surfaceView surfaceView
     * @return boolean true：成功，false：失败
     */
    boolean fastForward(SurfaceView surfaceView);

    /**
     * 慢进
     *
     * @param surfaceView surfaceView
     * @return boolean true：成功，false：失败
     */
    boolean slowForward(SurfaceView surfaceView);

    /**
     * 画面放大/缩小
     *
     * @param surfaceView      surfaceView
     * @param bZoomHalf          true:放大, false:缩小为原来尺寸
     * @param videoLayoutRect    原始图像显示区域
     * @param scaledLayoutRect   放大后的视频显示区域
     * @return boolean true：成功，false：失败
     */
    boolean setDisplayRegion(SurfaceView surfaceView, boolean bZoomHalf, CustomRect videoLayoutRect,
                             CustomRect scaledLayoutRect);
}
