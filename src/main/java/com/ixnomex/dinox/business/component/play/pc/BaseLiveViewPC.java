/*
 * Live-view player that creates one PTZ component per instance, answers playback-only requests
 * (pause, resume, speed changes, seeking, time queries) with false or zero, and ignores end,
 * OSD-time and playback-exception listeners. Each incoming packet is dropped once play status is
 * STOP, then handed to the superclass. After that, a header reopens the player, and any other
 * packet goes to the player and, while recording, to the recorder.
 */
package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.ptz.IPTZComponent;
import com.ixnomex.dinox.business.component.play.ptz.PTZComponent;

import org.MediaPlayer.PlayM4.Player;

/**
 * 视频实时浏览PC
 */
public abstract class BaseLiveViewPC extends BasePC
{
    /**
     * 云台控制类
     */
    protected IPTZComponent mPTZCompoent = null;
    
    /**
     * Description: 初始化实时视频数据 <br>
     * 
     * @param param
     *            实时视频信息
     */
    public BaseLiveViewPC(BasePCParam param)
    {
        super(param);
        // Each live view owns its own PTZ component, which subclasses reach through the protected
        // field.
        this.mPTZCompoent = new PTZComponent();
    }
    
    /**
     * A live stream has no pause, so this returns false without changing play status or the
     * last-error code.
     */
    @Override
    public synchronized boolean pause()
    {
        return false;
    }
    
    @Override
    public synchronized boolean resume()
    {
        return false;
    }
    
    @Override
    public synchronized boolean fastForward()
    {
        return false;
    }
    
    @Override
    public synchronized boolean slowForward()
    {
        return false;
    }
    
    @Override
    public synchronized long getTotalTime()
    {
        return 0L;
    }
    
    @Override
    public synchronized boolean setPlayTime(long pos)
    {
        return false;
    }
    
    @Override
    public synchronized int getPlayTime()
    {
        return 0;
    }
    
    @Override
    public synchronized void setOnEndPlayListener(IPlayComponent.OnEndPlayPCListener listener)
    {
    }
    
    @Override
    public synchronized void setOnOSDTimeListener(IPlayComponent.OnOSDTimePCListener listener)
    {
    }
    
    @Override
    public void setOnPlayBackExceptionListener(IPlayComponent.PlayBackExceptionPCListener listener)
    {
    }
    
    @Override
    protected void disposeStreamData(int type, byte[] buffer, int size)
    {
        /* 已经停止播放，不再处理数据 */
        if (PlayStatus.STOP == mPlayStatus)
        {
            // Packets that arrive after stop are dropped before even the superclass sees them.
            return;
        }
        
        super.disposeStreamData(type, buffer, size);
        
        // 码流头
        if (1 == type)
        {
            if (-1 != mPlayPort)
            {
                // A second header packet closes the current player first, so openPlayerRemote
                // reopens it from the new header.
                closePlayer();
            }
            openPlayerRemote(buffer, size);
        }
        else
        {
            // Data is written once with no retry, and the recorder receives it whether or not
            // inputData succeeded.
            Player.getInstance().inputData(mPlayPort, buffer, size);
            
            /* 正在录像，才进行录像数据的写入 */
            if (mRecordComponent.isRecording())
            {
                mRecordComponent.inputData(buffer, size);
            }
        }
    }
}
