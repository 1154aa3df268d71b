/*
 * Plays a local video file, whose path comes from FilePCParam, onto the parameter's SurfaceHolder.
 * start and stop share mStartStopPlayLock. start runs openPlayerFile, which acquires a player port
 * and then hooks, opens and plays the file step by step. stop sets STOP, closes the player and
 * removes the surface callback. pause and resume move between PLAY and PAUSE, setPlayTime turns a
 * time into a frame number, and the time queries go straight to the player. PTZ, recording and the
 * OSD and exception listeners only return false or do nothing.
 */
package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.param.FilePCParam;
import com.ixnomex.dinox.business.component.play.record.IRecordComponent;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 本地文件回放PC
 */
public class FilePC extends BasePC
{
    /**
     * 文件索引回调
     */
    private PlayerCallBack.PlayerFileRefCB mPlayerFileRefCB = null;
    
    /**
     * Description: 本地回放PC数据 <br>
     * 
     * @param param
     *            播放器信息
     */
    public FilePC(BasePCParam param)
    {
        super(param);
        // The file-index callback must exist before start, because openPlayerFile passes it to
        // setFileRefCB.
        initCP();
    }
    
    @Override
    public boolean start()
    {
        synchronized (mStartStopPlayLock)
        {
            // Holding the lock that stop also takes keeps a start and a stop from interleaving
            // their port and status changes.
            return openPlayerFile();
        }
    }
    
    @Override
    public void stop()
    {
        synchronized (mStartStopPlayLock)
        {
            // STOP is set before teardown, so the state checks in the query methods refuse the
            // port while it is being closed.
            mPlayStatus = PlayStatus.STOP;
            
            /* 关闭Player SDK */
            if (mPlayPort >= 0)
            {
                /* 先关闭Player SDK释放资源，然后释放SurfaceHolder的回调 */
                closePlayer();
                FilePCParam param = getParam();
                // The SurfaceHolder callback is removed after closePlayer, so surface events keep
                // reaching this object until the player is released.
                param.getSurfaceHolder().removeCallback(this);
            }
        }
    }
    
    @Override
    public boolean pause()
    {
        boolean isSuccess = false;
        
        // Pausing is allowed only from PLAY with an open port; any other state gives
        // ERROR_CONSECUTION_ERROR.
        if (-1 != mPlayPort && PlayStatus.PLAY == mPlayStatus)
        {
            // The second argument 1 pauses the player; resume passes 0 to the same call.
            if (!Player.getInstance().pause(mPlayPort, 1))
            {
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            }
            else
            {
                // Status changes only when the player call succeeds, so a failed pause leaves PLAY
                // in place.
                mPlayStatus = PlayStatus.PAUSE;
                isSuccess = true; // 暂停成功
            }
        }
        else
        {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR); // 状态不合法
        }
        
        return isSuccess;
    }
    
    @Override
    public boolean resume()
    {
        boolean isSuccess = false;
        
        // Resuming is allowed only from PAUSE with an open port, mirroring pause.
        if (-1 != mPlayPort && PlayStatus.PAUSE == mPlayStatus)
        {
            if (!Player.getInstance().pause(mPlayPort, 0))
            {
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            }
            else
            {
                mPlayStatus = PlayStatus.PLAY;
                isSuccess = true;
            }
        }
        else
        {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR); // 状态不合法
        }
        
        return isSuccess;
    }
    
    @Override
    public boolean setPlayTime(long pos)
    {
        boolean isSuccess = false;
        
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus)
        {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR); // 状态不合法
            return isSuccess;
        }
        
        long totalTime = getTotalTime();
        // A non-positive total time returns false without seeking.
        if (totalTime > 0)
        {
            // 获取当前总帧
            int totalFrames = getTotalFrames();
    
            // 按时间比例换算帧号
            double pre = ((double)pos / (double)totalTime);
            // The time is scaled to a frame number: pos 30000 of a total 120000 with 3000 frames
            // gives 0.25, so frame 750. Casting to double first keeps integer division from
            // rounding the ratio to 0.
            int index = (int)(totalFrames * pre); // PlayM4定位以帧号为基准
    
            // 定位
            if (!Player.getInstance().setCurrentFrameNum(mPlayPort, index))
            {
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            }
            else
            {
                isSuccess = true;
            }
        }
        
        return isSuccess;
    }
    
    @Override
    public long getTotalTime()
    {
        long totalTime = -1L;
        
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus)
        {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR); // 状态不合法
            return totalTime;
        }
        
        // The file length comes from the player in its own units, and setPlayTime assumes pos uses
        // the same units.
        totalTime = Player.getInstance().getFileTime(mPlayPort);
        
        // A -1 from the player is passed through as the result, and the player's error is saved.
        if (-1L == totalTime)
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
        }
            
        return totalTime;
    }
    
    @Override
    public int getPlayTime()
    {
        int totalPlayedTime = -1;
        
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus)
        {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR); // 状态不合法
            return totalPlayedTime;
        }
        
        // Played time is returned, not a frame index, and -1 signals failure as in getTotalTime.
        totalPlayedTime = Player.getInstance().getPlayedTime(mPlayPort);
        
        if (-1 == totalPlayedTime)
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
        }
        
        return totalPlayedTime;
    }
    
    /**
     * Local files have no PTZ, recording, OSD time or playback-exception reporting; these
     * overrides return false or do nothing.
     */
    @Override
    public boolean ptzCtrl(boolean isStop, int command, int speed)
    {
        return false;
    }
    
    @Override
    public boolean ptzPresetCtrl(int command, int presetIndex)
    {
        return false;
    }
    
    @Override
    public boolean startRecordWithFilePath(String fullFileName, String fileEncryKey)
    {
        return false;
    }
    
    @Override
    public boolean stopRecord()
    {
        return false;
    }
    
    @Override
    public void setOnOSDTimeListener(IPlayComponent.OnOSDTimePCListener listener)
    {
    }
    
    @Override
    public void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener iRecordStatusListener)
    {
    }
    
    @Override
    public void setOnPlayBackExceptionListener(IPlayComponent.PlayBackExceptionPCListener listener)
    {
    }
    
    @Override
    protected void initCP()
    {
        // The callback body is empty; the object exists so setFileRefCB has something to register.
        mPlayerFileRefCB = new PlayerCallBack.PlayerFileRefCB()
        {
            @Override
            public void onFileRefDone(int nPort)
            {
            }
        };
    }
    
    @Override
    protected FilePCParam getParam()
    {
        // The cast assumes the constructor received a FilePCParam; any other BasePCParam throws
        // ClassCastException here.
        return (FilePCParam)super.getParam();
    }
    
    /**
     * Description: 获取视频总帧数 <br>
     * 
     * @return 视频总帧数 <br>
     */
    private int getTotalFrames()
    {
        int totalFrames = -1;
        
        // This uses the same state guard as the time queries, and a -1 result reaches setPlayTime
        // unchanged.
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus)
        {
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR); // 状态不合法
            return totalFrames;
        }
        
        totalFrames = Player.getInstance().getFileTotalFrames(mPlayPort);
        
        if (-1 == totalFrames)
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
        }
            
        return totalFrames;
    }
    
    /**
     * Description: 本地回放打开播放器 <br>
     * 
     * @return True表示本次操作成功
     */
    private boolean openPlayerFile()
    {
        boolean isSuccess = false;
        
        FilePCParam param = getParam();
        // An invalid surface fails with ERROR_PARAMETER_ERROR before any state changes.
        if (!isSurfaceViewValid())
        {
            setLastError(LastErrorCode.ERROR_PARAMETER_ERROR); // 传入的SurfaceView不合法
            return isSuccess;
        }
        
        /* 播放器已经在被使用，那么，不允许第二个播放器操作 */
        if (-1 != mPlayPort)
        {
            // A port other than -1 means a player is already open, so a second start is refused.
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return isSuccess;
        }
        
        /* 标记为开始播放状态 */
        mPlayStatus = PlayStatus.START;
        
        /* 先于播放器注册回调，避免失去mSurfaceView时，发生异常 */
        param.getSurfaceHolder().addCallback(this);
        
        // 获取播放库未使用的通道号
        mPlayPort = Player.getInstance().getPort();
        // From here each failure restores STOP and undoes the steps already done, in reverse.
        // Failing setFileRefCB or openFile frees only the port; failing play calls closeFile then
        // freePort; failing setFileEndCB calls stop, closeFile and freePort.
        if (-1 == mPlayPort)
        {
            mPlayStatus = PlayStatus.STOP;
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return isSuccess;
        }
        
        // 设置文件索引回调
        if (!Player.getInstance().setFileRefCB(mPlayPort, mPlayerFileRefCB))
        {
            mPlayStatus = PlayStatus.STOP;
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            Player.getInstance().freePort(mPlayPort);
            // Resetting to -1 marks the player as closed, so later calls and a retried start see
            // no open port.
            mPlayPort = -1;
            return isSuccess;
        }
        
        // 打开文件
        if (!Player.getInstance().openFile(mPlayPort, param.getFilePath()))
        {
            mPlayStatus = PlayStatus.STOP;
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1; // 打开文件失败后
            return isSuccess;
        }
    
        if (!Player.getInstance().play(mPlayPort, param.getSurfaceHolder()))
        {
            mPlayStatus = PlayStatus.STOP;
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            Player.getInstance().closeFile(mPlayPort);
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1; // 播放失败后
            return isSuccess;
        }
    
        // 设置文件播放完成回调
        if (!Player.getInstance().setFileEndCB(mPlayPort, mPlaybackEndCB))
        {
            // The end callback is set only after play succeeds, so failing here also stops the
            // running playback before the file is closed.
            mPlayStatus = PlayStatus.STOP;
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            Player.getInstance().stop(mPlayPort);
            Player.getInstance().closeFile(mPlayPort);
            Player.getInstance().freePort(mPlayPort);
            mPlayPort = -1;
            return isSuccess;
        }
        
        // PLAY is set only once every step has succeeded, which pause, setPlayTime and the time
        // queries rely on.
        mPlayStatus = PlayStatus.PLAY;
        isSuccess = true;
        
        return isSuccess;
    }
}
