/*
 * Polls registered traffic listeners on a background timer and feeds each reported amount into
 * TrafficStatisticsBusiness. The singleton keeps a listener list guarded by its own monitor. The
 * first registration starts a TrafficThread, and removing the last listener stops it. Every three
 * seconds the thread runs the shared callback, which holds the list lock while it asks each
 * listener for its traffic and adds the value to the statistics.
 */
package com.ixnomex.dinox.business.play.traffic;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.business.play.command.PCCmd;
import com.ixnomex.dinox.business.trafficStatistics.TrafficStatisticsBusiness;

import java.util.ArrayList;

public class PlayTrafficManager
{
    private static final String TAG = "PlayTrafficManager";

    private static PlayTrafficManager           mSingleton = null;

    /**
     * Guarded by its own monitor in register, unregister and the timer callback, so the list
     * cannot change while a poll walks it. Duplicates are kept as separate entries.
     */
    private final ArrayList<PCCmd.OnTrafficListener>        mTrafficListenerList = new ArrayList<PCCmd.OnTrafficListener>();
    private TrafficThread.ITimerCallback        mTimerCallback = null;
    private TrafficThread                       mTrafficThread = null;

    private PlayTrafficManager()
    {
        // Built once and shared by every TrafficThread this manager starts. Each listener's
        // onTraffice result goes straight to addUpTrafficData, which saves even when the value is
        // 0.
        mTimerCallback = new TrafficThread.ITimerCallback()
        {

            @Override
            public void onTimerCallback() {
                synchronized (mTrafficListenerList) {
                    for(PCCmd.OnTrafficListener listener : mTrafficListenerList) {
                        long traffic = listener.onTraffice();
                        CustomLog.i(TAG,"PlayTrafficManager traffic: " + traffic + " listsize: " + mTrafficListenerList.size());
                        TrafficStatisticsBusiness.getInstance().addUpTrafficData(traffic);
                    }
                }
            }
        };
    }

    public static synchronized PlayTrafficManager getInstance()
    {
        if (null == mSingleton) {
            mSingleton = new PlayTrafficManager();
        }

        return mSingleton;
    }

    public void registerListener(PCCmd.OnTrafficListener listener)
    {
        synchronized (mTrafficListenerList) {
            mTrafficListenerList.add(listener);

            // Size 1 means the list just went from empty to non-empty, so later registrations
            // reuse the running thread. Any leftover thread is flagged to stop before its
            // replacement is created.
            if (mTrafficListenerList.size() == 1) {
                if (null != mTrafficThread) {
                    mTrafficThread.stopThread();
                    mTrafficThread = null;
                }

                mTrafficThread = new TrafficThread(mTimerCallback);
                mTrafficThread.start();
            }
        }
    }

    public void unregisterListener(PCCmd.OnTrafficListener listener)
    {
        synchronized (mTrafficListenerList) {
            mTrafficListenerList.remove(listener);

            // Polling stops only once no listener remains.
            if (mTrafficListenerList.isEmpty()) {
                if (null != mTrafficThread) {
                    mTrafficThread.stopThread();
                    mTrafficThread = null;
                }
            }
        }
    }

    public static class TrafficThread extends Thread {

        private static final long   INTERVAL = 3 * 1000;
        private ITimerCallback      mCallback = null;
        private boolean             mStop = false;

        TrafficThread(ITimerCallback callback) {
            mCallback = callback;
        }

        @Override
        public void run()
        {
            while (mStop != true) {

                try {
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CustomLog.i("CustomLog","CustomLog 流量统计： "+Thread.currentThread().getName());
                // Checking the flag again after the sleep stops a thread that was stopped
                // mid-sleep from polling one last time.
                if ((null != mCallback)
                        && (mStop != true))
                {
                    mCallback.onTimerCallback();
                }
            }
        }

        public void stopThread()
        {
            mStop = true;
        }

        public interface ITimerCallback {
            void onTimerCallback();
        }

    }

}
