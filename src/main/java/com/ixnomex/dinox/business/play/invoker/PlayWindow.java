/*
 * Serialises play commands on one SurfaceView so that a new command starts only after the previous
 * one has fully stopped. The list holds the current command at index 0 and at most one pending
 * command after it. startPlay stops the current command and queues the new one. When the
 * stop-finished callback arrives on the handler, the pending command is started and reported as a
 * restart. Command status callbacks are reposted to the main handler, and all list access happens
 * under the list's lock.
 */
package com.ixnomex.dinox.business.play.invoker;

import android.os.Handler;
import android.view.SurfaceView;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.business.play.command.PCCmd;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;

import java.util.ArrayList;

public class PlayWindow
{
    private final static String TAG = "PlayWindow";
    
    // 当前播放窗口
    private SurfaceView mSurfaceView;
    
    private final ArrayList<PCCmd> mPlayActionList = new ArrayList<PCCmd>();
    
    private PCCmd.OnCommandStatusListener mOnActionListenerIn;
    
    private OnWindowListener mOnWindowListenerOut;
    
    /**
     * The handler onto which command status callbacks are reposted. The UI-suffixed methods and
     * the outer listener therefore run on its thread.
     */
    private Handler mMainHandler;
    
    public PlayWindow(SurfaceView surfaceview, Handler mHandler)
    {
        mSurfaceView = surfaceview;
        mMainHandler = mHandler;
        
        init();
    }
    
    public void startPlay(PCCmd playAction)
    {
        synchronized (mPlayActionList)
        {
            // The listener must be set before startTask, so that the command's finish callbacks
            // reach this window.
            playAction.setOnCommandStatusListener(mOnActionListenerIn);

            if (mPlayActionList.size() > 0)
            {
                // Only the front command is kept, because clear drops any older pending command.
                // With [A stopping, B pending], starting C gives [A, C], and B never starts.
                PCCmd preAction = mPlayActionList.get(0);
                mPlayActionList.clear();
                
                CustomLog.i("CustomLog" , "CustomLog startPlay1 A status: " + preAction.getCommandStatus());
                
                switch (preAction.getCommandStatus())
                {
                    // The previous command was never started, so it is discarded and the new one
                    // starts at once.
                    case IDLE:
                        playAction.startTask();
                        break;
                    case STARTING:
                        // The old command stays at the front and is told to stop. The new command
                        // is appended below but not started; onStopFinishUI starts it when the
                        // stop completes.
                        mPlayActionList.add(preAction);
                        stopAction(preAction);
                        break;
                    case PLAYING:
                        mPlayActionList.add(preAction);
                        stopAction(preAction);
                        break;
                    case STOPING:
                        // A stop is already in flight, so the new command only waits behind it.
                        mPlayActionList.add(preAction);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                playAction.startTask();
            }
            
            CustomLog.i("CustomLog" , "CustomLog startPlay1 B size: " + mPlayActionList.size());
            
            mPlayActionList.add(playAction);
        }
    }
    
    public PCCmd stopPlay()
    {
        // Any pending command is discarded and only the front command is stopped and returned. An
        // empty list returns null.
        synchronized (mPlayActionList)
        {
            PCCmd preAction = null;
            
            if(mPlayActionList.size() <= 0)
            {
                return preAction;
            }
            
            preAction = mPlayActionList.get(0);
            mPlayActionList.clear();
            mPlayActionList.add(preAction);
            stopAction(preAction);

            return preAction;
        }
    }
    
    public int getActionListSize()
    {
        synchronized (mPlayActionList)
        {
            return mPlayActionList.size();
        }
    }
    
    public PCCmd getFirstAction()
    {
        synchronized (mPlayActionList)
        {
            PCCmd playAction = null;
            
            if(mPlayActionList.size() > 0)
            {
                playAction = mPlayActionList.get(0);
            }
            
            return playAction;
        }
    }
    
    public void setOnWindowListener(OnWindowListener opWindowListener)
    {
        mOnWindowListenerOut = opWindowListener;
    }
    
    public SurfaceView getSurfaceView()
    {
        return mSurfaceView;
    }
    
    private void onStartFinishUI(boolean succ, int lastErrorCode, BasePCReceiver receiver)
    {
        if (mOnWindowListenerOut != null)
        {
            mOnWindowListenerOut.onStartFinishUI(succ, lastErrorCode, receiver);
        }
    }

    /**
     * With [A] the list is emptied and a final stop is reported. With [A, B] the last entry B
     * becomes the only command, is started, and is reported through onReStartUI. An empty list
     * ignores the callback.
     */
    private void onStopFinishUI(BasePCReceiver receiver)
    {
        synchronized (mPlayActionList)
        {
            if (mPlayActionList.size() > 0)
            {
                if (mPlayActionList.size() == 1)
                {
                    mPlayActionList.clear();
                    
                    if (mOnWindowListenerOut != null)
                    {
                        mOnWindowListenerOut.onStopFinishUI(receiver);
                    }
                }
                else
                {
                    PCCmd playAction = null;
                    playAction = mPlayActionList.get(mPlayActionList.size() - 1);
                    mPlayActionList.clear();
                    mPlayActionList.add(playAction);

                    playAction.startTask();

                    if (mOnWindowListenerOut != null)
                    {
                        mOnWindowListenerOut.onReStartUI(playAction.getReceiver());
                    }
                }
            }
        }
    }

    private void init()
    {
        // Built once per window and attached to every command it starts.
        mOnActionListenerIn = new PCCmd.OnCommandStatusListener()
        {

            @Override
            public void onStartCommandFinishBG(final boolean succ, final int lastErrorCode, final BasePCReceiver receiver)
            {
                // Each finish callback is reposted to the handler instead of being handled on the
                // calling thread. The list updates and listener calls then happen on the handler's
                // thread.
                mMainHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        onStartFinishUI(succ, lastErrorCode, receiver);                        
                    }
                    
                });
            }

            @Override
            public void onStopCommandFinishBG(final BasePCReceiver receiver)
            {
                mMainHandler.post(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        onStopFinishUI(receiver);
                    }
                    
                });
            }
        };
    }
    
    private void stopAction(PCCmd playAction)
    {
        playAction.stopTask();
    }
    
    /**
     * Implemented by PlayBusiness. All three methods are invoked on the main handler's thread.
     */
    public interface OnWindowListener
    {
        public abstract void onStartFinishUI(boolean succ, int lastErrorCode, BasePCReceiver receiver);
        
        public abstract void onStopFinishUI(BasePCReceiver receiver);
        
        public abstract void onReStartUI(BasePCReceiver receiver);
    }
}
