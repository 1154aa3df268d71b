/*
 * Routes play requests from the UI to one PlayWindow per SurfaceView. Each start method builds a
 * device-specific receiver, wires this object's internal listeners into it, wraps it in a PCCmd
 * and hands it to the window for that surface, creating the window on first use. Two independent
 * instances exist, one for live view and one for playback, each with its own window list. Control
 * calls find the window by SurfaceView identity and act on its first command. Status events travel
 * back through the internal listeners, which forward them to whichever external listeners the
 * caller has set.
 */
package com.ixnomex.dinox.business.play.invoker;

import android.os.Handler;
import android.view.SurfaceView;

import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.business.interfaces.IPlayBusiness;
import com.ixnomex.dinox.business.play.command.PCCmd;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;
import com.ixnomex.dinox.business.play.receiver.LiveViewReceiver4500;
import com.ixnomex.dinox.business.play.receiver.LiveViewReceiverEZVIZ;
import com.ixnomex.dinox.business.play.receiver.PlaybackReceiver4500;
import com.ixnomex.dinox.business.play.receiver.PlaybackReceiverEZVIZ;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.ui.component.zoom.CustomRect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class PlayBusiness implements IPlayBusiness
{
    private final static String TAG = "PlayBusiness";

    /**
     * Created lazily by getLiveViewInstance and kept apart from the playback instance, so live
     * view and playback windows are held in separate lists.
     */
    private static PlayBusiness mLiveviewSingleton = null;

    private static PlayBusiness mPlaybackSingleton = null;

    // 一个播放窗口对应一个PlayWindow
    private final ArrayList<PlayWindow> mPlayWindowList = new ArrayList<PlayWindow>();

    /**
     * External listeners, replaced by the setters below. While one is null, the internal forwarder
     * that feeds it drops the event.
     */
    private BasePCReceiver.OnRecordExceptionListener mOnRecordExceptionListenerOut = null;

    private OnPlayStatusListener mOnPlayStatusListenerOut = null;

    private BasePCReceiver.OnOSDTimeListener mOnOSDTimeListenerOut = null;

    /**
     * Internal listeners are built once in the constructor and shared by every receiver or window
     * this instance creates. Each one only null-checks its external counterpart and forwards the
     * call.
     */
    private PlayWindow.OnWindowListener mOnWindowListenerIn = null;

    private BasePCReceiver.OnPlayEndListener mOnPlayEndListenerIn = null;

    private BasePCReceiver.OnOSDTimeListener mOnOSDTimerListenerIn = null;

    private BasePCReceiver.OnPlayExceptionListener mPlayExceptionListenerIn = null;

    private BasePCReceiver.OnRecordExceptionListener mOnRecordExceptionListenerIn = null;

    /**
     * The application's handler, passed to every receiver and window so that their status
     * callbacks are delivered on that handler's thread.
     */
    private Handler mMainHandler = null;

    private PlayBusiness()
    {
        mMainHandler = CustomApplication.getInstance().getHandler();
        
        mOnWindowListenerIn = new PlayWindow.OnWindowListener()
        {
            
            @Override
            public void onStartFinishUI(boolean succ, int lastErrorCode, BasePCReceiver receiver)
            {
                if (mOnPlayStatusListenerOut != null)
                {
                    mOnPlayStatusListenerOut.onStartFinishUI(succ, lastErrorCode, receiver);
                }
            }
            
            @Override
            public void onStopFinishUI(BasePCReceiver receiver)
            {
                // 只有该窗口下的所有PlayAction都停止时，才将该PlayWindow从列表中删除
                PlayWindow playWindow = searchWindow(receiver.getSurfaceView());
                if (playWindow != null)
                {
                    if (playWindow.getActionListSize() == 0)
                    {
                        synchronized (mPlayWindowList)
                        {
                            mPlayWindowList.remove(playWindow);
                        }
                    }
                }
                
                if (mOnPlayStatusListenerOut != null)
                {
                    mOnPlayStatusListenerOut.onStopFinishUI(receiver);
                }
                
                return;
            }
            
            // Fired when a queued command was started after the previous one finished stopping.
            // The window keeps its place in the list.
            @Override
            public void onReStartUI(BasePCReceiver receiver)
            {
                if (mOnPlayStatusListenerOut != null)
                {
                    mOnPlayStatusListenerOut.onReStartUI(receiver);
                }
            }
        };
        
        // The end of a playback stream is reported to the external status listener as
        // onPlayFinishedUI.
        mOnPlayEndListenerIn = new BasePCReceiver.OnPlayEndListener()
        {
            
            @Override
            public void onPlayEndUI(BasePCReceiver receiver)
            {
                if (mOnPlayStatusListenerOut != null)
                {
                    mOnPlayStatusListenerOut.onPlayFinishedUI(receiver);
                }
            }
        };
        
        mOnOSDTimerListenerIn = new BasePCReceiver.OnOSDTimeListener()
        {
            
            @Override
            public void onOSDTimerUI(BasePCReceiver receiver)
            {
                if (mOnOSDTimeListenerOut != null)
                {
                    mOnOSDTimeListenerOut.onOSDTimerUI(receiver);
                }
            }
        };
        
        mPlayExceptionListenerIn = new BasePCReceiver.OnPlayExceptionListener()
        {
            
            @Override
            public void onPlayExceptionUI(BasePCReceiver receiver)
            {
                if (mOnPlayStatusListenerOut != null)
                {
                    mOnPlayStatusListenerOut.onPlayExceptionUI(receiver);
                }
            }
        };
        
        // Record exceptions forwarded here cover only the no-space case.
        mOnRecordExceptionListenerIn = new BasePCReceiver.OnRecordExceptionListener()
        {
            
            @Override
            public void onNoSpaceUI(BasePCReceiver receiver)
            {
                if (mOnRecordExceptionListenerOut != null)
                {
                    mOnRecordExceptionListenerOut.onNoSpaceUI(receiver);
                }
            }
        };
    }

    /**
     * 获取对象
     * 
     * @return IPlayBusiness
     */
    public synchronized static IPlayBusiness getLiveViewInstance()
    {
        // The class-level lock ensures the instance is created only once, even if two threads ask
        // at the same moment.
        if (mLiveviewSingleton == null)
        {
            mLiveviewSingleton = new PlayBusiness();
        }
        
        return mLiveviewSingleton;
    }

    /**
     * 获取对象
     * 
     * @return IPlayBusiness
     */
    public synchronized static IPlayBusiness getPlaybackInstance()
    {
        // Same lazy creation as the live view instance, but it yields a second, unrelated object
        // with its own windows and listeners.
        if (mPlaybackSingleton == null)
        {
            mPlaybackSingleton = new PlayBusiness();
        }
        
        return mPlaybackSingleton;
    }


    @Override
    public void startLiveView4500(SurfaceView surfaceView, LocalDevice device, LocalChannel channel)
    {
        LiveViewReceiver4500 liveViewReceiver4500 = new LiveViewReceiver4500(surfaceView, device, channel, mMainHandler);
        // Live view receivers are given only the record-exception listener, so play-end, OSD-time
        // and play-exception events never come from them through this class.
        liveViewReceiver4500.setOnRecordExceptionListener(mOnRecordExceptionListenerIn); 
        PCCmd playAction = new PCCmd(liveViewReceiver4500);
        startPlay(playAction);
    }

    @Override
    public void startLiveViewEZVIZ(SurfaceView surfaceView, EZVIZDevice device, EZVIZChannel channel)
    {
        LiveViewReceiverEZVIZ liveViewReceiverEZVIZ = new LiveViewReceiverEZVIZ(surfaceView, device, channel, mMainHandler);
        liveViewReceiverEZVIZ.setOnRecordExceptionListener(mOnRecordExceptionListenerIn); 
        PCCmd playAction = new PCCmd(liveViewReceiverEZVIZ);
        startPlay(playAction);
    }

    @Override
    public void startPlayback4500(SurfaceView surfaceView, LocalDevice device, LocalChannel channel, Calendar start, Calendar end, boolean isSearchFile)
    {
        PlaybackReceiver4500 playbackReceiverImpl4500 = new PlaybackReceiver4500(surfaceView, device, channel, start, end, isSearchFile, mMainHandler);
        // Playback receivers are wired to all four internal listeners, covering play end, OSD time
        // updates, play exceptions and record exceptions.
        playbackReceiverImpl4500.setOnPlayEndListener(mOnPlayEndListenerIn);
        playbackReceiverImpl4500.setOSDTimerListener(mOnOSDTimerListenerIn);
        playbackReceiverImpl4500.setPlayExceptionListener(mPlayExceptionListenerIn);
        playbackReceiverImpl4500.setOnRecordExceptionListener(mOnRecordExceptionListenerIn);
        PCCmd playAction = new PCCmd(playbackReceiverImpl4500);
        startPlay(playAction);
    }

    @Override
    public void startPlaybackEZVIZ(SurfaceView surfaceView, EZVIZDevice device, EZVIZChannel channel, Calendar start, Calendar end, boolean isSearchFile)
    {
        PlaybackReceiverEZVIZ playbackReceiverEZVIZ = new PlaybackReceiverEZVIZ(surfaceView, device, channel, start, end, isSearchFile, mMainHandler);
        playbackReceiverEZVIZ.setOnPlayEndListener(mOnPlayEndListenerIn);
        playbackReceiverEZVIZ.setOSDTimerListener(mOnOSDTimerListenerIn);
        playbackReceiverEZVIZ.setPlayExceptionListener(mPlayExceptionListenerIn);
        playbackReceiverEZVIZ.setOnRecordExceptionListener(mOnRecordExceptionListenerIn);
        PCCmd playAction = new PCCmd(playbackReceiverEZVIZ);
        startPlay(playAction);
    }

    @Override
    public PCCmd stop(SurfaceView surfaceView, boolean deleteFile)
    {
        // Returns the command being stopped, or null when the SurfaceView has no window. The
        // window itself is removed later, when the stop-finished callback arrives.
        return stopPlay(surfaceView);
    }
    
    @Override
    public void stop(BaseDevice device, boolean deleteFile)
    {
    }

    @Override
    public boolean capture(SurfaceView surfaceView)
    {
        // Targets index 0 of the window's list. While a replacement is queued behind a command
        // that is still stopping, this is still the old command. A missing window or command
        // yields false.
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.capture();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean startRecord(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.startRecord();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean stopRecord(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.stopRecord();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean openAudio(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.openAudio();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean closeAudio(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.closeAudio();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean pause(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.pause();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean resume(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.resume();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean fastForward(SurfaceView surfaceView)
    {
    PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.fastForward();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean slowForward(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.slowForward();
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean setDisplayRegion(SurfaceView surfaceView, boolean enable, CustomRect original, CustomRect current)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.setDisplayRegion(enable, original, current);
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean ptzCtrl(SurfaceView surfaceView, boolean stop, int command, int speed)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.ptzCtrl(stop, command, speed);
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean ptzPresetCtrl(SurfaceView surfaceView, int command, int index)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        
        if(playAction != null)
        {
            return playAction.ptzPresetCtrl(command, index);
        }
        else
        {
            return false;
        }
    }

    @Override
    public BaseDevice getDevice(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            // Device and channel come from the receiver of the first command, so they describe the
            // old stream until a queued replacement takes over.
            return playAction.getReceiver().getDevice();
        }
        else
        {
            return null;
        }
    }

    @Override
    public BaseChannel getChannel(SurfaceView surfaceView)
    {
        PCCmd playAction = getWorkingAction(surfaceView);
        if(playAction != null)
        {
            return playAction.getReceiver().getChannel();
        }
        else
        {
            return null;
        }
    }

    @Override
    public void setOnRecordExceptionListener(BasePCReceiver.OnRecordExceptionListener listener)
    {
        // Passing null clears the listener, after which no-space events are dropped.
        mOnRecordExceptionListenerOut = listener;
    }

    @Override
    public void setOnPlayStatusListener(OnPlayStatusListener listener)
    {
        mOnPlayStatusListenerOut = listener;
    }

    @Override
    public void setOnOSDTimeListener(BasePCReceiver.OnOSDTimeListener listener)
    {
        mOnOSDTimeListenerOut = listener;
    }
    
    private PlayWindow startPlay(PCCmd playAction)
    {
        // 查找该播放窗口的PlayWindow
        PlayWindow playWindow = null;

        // The lock is held across search, creation, registration and start, so two starts on one
        // SurfaceView cannot create two windows. searchWindow takes the same lock again, which
        // works because Java monitors are reentrant.
        synchronized (mPlayWindowList)
        {
            playWindow = searchWindow(playAction.getReceiver().getSurfaceView());
            
            if (playWindow == null)
            {
                playWindow = new PlayWindow(playAction.getReceiver().getSurfaceView(), mMainHandler);
                // The window must be registered before startPlay. Its stop and restart callbacks
                // drive window removal and the external status events.
                playWindow.setOnWindowListener(mOnWindowListenerIn);
                mPlayWindowList.add(playWindow);
            }
            playWindow.startPlay(playAction);

            return playWindow;
        }
    }
    
    private PCCmd stopPlay(SurfaceView surfaceView)
    {
        synchronized (mPlayWindowList)
        {
            PCCmd playAction = null;
            // An unknown SurfaceView yields null without touching any command.
            PlayWindow playWindow = searchWindow(surfaceView);
            if (playWindow != null)
            {
                playAction = playWindow.stopPlay();
            }

            return playAction;
        }
    }
    
    private PCCmd getWorkingAction(SurfaceView surfaceView)
    {
        // Returns null when the surface has no window or its window holds no command. Every caller
        // treats null as failure.
        PlayWindow playWindow = searchWindow(surfaceView);
        PCCmd playAction = null;
        
        if(playWindow != null)
        {
            playAction = playWindow.getFirstAction();
        }
        
        return playAction;
    }
    
    /**
     * A linear scan that compares with == on the view reference, not equals, and returns the first
     * match. An equal but distinct SurfaceView object will not be found.
     */
    private PlayWindow searchWindow(SurfaceView surfaceView)
    {
        synchronized (mPlayWindowList)
        {
            for (PlayWindow tempPlayWindow : mPlayWindowList)
            {
                if (tempPlayWindow.getSurfaceView() == surfaceView)
                {
                    return tempPlayWindow;
                }
            }
        
            return null;
        }
    }
}
