/*
 * Base for remote playback players that rejects time queries and PTZ commands and only stores an
 * OSD-time listener. Stream packets are fed to the player with a bounded retry loop, so a player
 * that refuses data blocks the calling thread instead of dropping the packet at once. getOSDTime
 * reads the player's system time into a reused structure and converts it to epoch milliseconds
 * through a reused Calendar.
 */
package com.ixnomex.dinox.business.component.play.pc;

import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.component.play.param.BasePCParam;
import com.ixnomex.dinox.business.component.play.util.CTimer;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * 回放组件
 * <p>
 * 包含：
 * 播放接口控制、设置OSD回调、处理客户端数据回调、获取OSD时间
 */
public abstract class BasePlayBackPC extends BasePC
{
    /**
     * 定时器回调
     */
    protected CTimer.ITimerCallback mTimerCallback = null;
    
    /**
     * OSD 时间回调接口
     */
    protected IPlayComponent.OnOSDTimePCListener mOSDTimeListener = null;
    
    /**
     * 客户端取流网络已完成
     */
    protected boolean mPlaybackNetFinish = false;
    
    /**
     * 播放时刻
     */
    private Calendar mOSDTime = new GregorianCalendar();
    
    /**
     * 播放库返回的系统时间
     */
    private Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();
    
    /**
     * Description: 初始化播放控制接口 <br>
     * 
     * @param param
     *            回放信息
     */
    public BasePlayBackPC(BasePCParam param)
    {
        super(param);
    }
    
    @Override
    public long getTotalTime()
    {
        return 0L;
    }
    
    @Override
    public boolean setPlayTime(long pos)
    {
        return false;
    }
    
    @Override
    public int getPlayTime()
    {
        return 0;
    }
    
    /**
     * Playback has no PTZ, so both PTZ calls return false and leave the last-error code untouched.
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
    public void setOnOSDTimeListener(IPlayComponent.OnOSDTimePCListener listener)
    {
        // The listener is only stored; nothing in this class calls it.
        mOSDTimeListener = listener;
    }
    
    @Override
    protected void disposeStreamData(int type, byte[] buffer, int size)
    {
        /* 已经停止播放，不再处理数据 */
        if (PlayStatus.STOP == mPlayStatus)
        {
            return;
        }
        
        super.disposeStreamData(type, buffer, size);
        
        // 码流头且播放器未打开
        if (1 == type && -1 == mPlayPort)
        {
            // Only a header with no open port opens the player. A header that arrives while a port
            // is open falls to the else branch and is written as ordinary data.
            openPlayerRemote(buffer, size);
        }
        else
        {
            /* 写入数据，需要进行判断，写入成功之后，才可以开始下一次写入 */
            for (int writeDataTimes = 0; writeDataTimes < 2000; writeDataTimes++)
            {
                /* 若释放播放器操作，那么后续不再处理数据 */
                if (PlayStatus.STOP == mPlayStatus)
                {
                    // Rechecking status on each attempt lets a stop end the retry loop within
                    // about one 10 ms sleep.
                    return;
                }
                
                /* 写入数据成功，则结束循环 */
                if (Player.getInstance().inputData(mPlayPort, buffer, size))
                {
                    /* 正在录像，才进行录像数据的写入 */
                    if (mRecordComponent.isRecording())
                    {
                        // Recording happens only after the player accepted the packet, so retries
                        // never write it twice to the recorder.
                        mRecordComponent.inputData(buffer, size);
                    }
                    break;
                }
                else
                {
                    try
                    {
                        // Up to 2000 attempts spaced 10 ms apart give a packet roughly 20 seconds
                        // before it is silently dropped.
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is printed and the loop keeps retrying; catching the
                        // exception clears the thread's interrupt flag.
                        e.printStackTrace();
                    }
                }
                
            }
        }
    }
    
    /**
     * Description: 获取OSD时间 <br>
     * 
     * @return OSD时间，失败返回-1 <br>
     */
    protected long getOSDTime()
    {
        long time = -1L;
        
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus
                || PlayStatus.START == mPlayStatus)
        {
            // A closed port, STOP or START all return -1 with ERROR_CONSECUTION_ERROR.
            setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
            return time;
        }
    
        // 初始化
        mPlayBackSystemTime.year = 0;
        mPlayBackSystemTime.month = 0;
        mPlayBackSystemTime.day = 0;
        mPlayBackSystemTime.hour = 0;
        mPlayBackSystemTime.min = 0;
        mPlayBackSystemTime.sec = 0;
    
        // Zeroing the fields beforehand means a call that succeeds without filling them leaves
        // year 0, which is caught below.
        if (!Player.getInstance().getSystemTime(mPlayPort, mPlayBackSystemTime))
        {
            setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return time;
        }
        else
        {
            int year = mPlayBackSystemTime.year;
            int month = mPlayBackSystemTime.month;
            int day = mPlayBackSystemTime.day;
            int hour = mPlayBackSystemTime.hour;
            int min = mPlayBackSystemTime.min;
            int sec = mPlayBackSystemTime.sec;
            
            if (year == 0)
            {
                // Year 0 counts as failure and is reported with the player's own last error.
                setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
                return time;
            }
            else
            {
                // Calendar的month的值是从0开始，0-11
                mOSDTime.set(year, month - 1, day, hour, min, sec);
                // Conversion uses the default time zone, and MILLISECOND keeps whatever value it
                // had when mOSDTime was constructed, since this set call does not touch it. For
                // example, player month 1 becomes Calendar month 0.
                return mOSDTime.getTimeInMillis();
            }
        }
    }
}
