/*
 * Provides a lazily created shared instance that holds two executors. The single-thread executor
 * runs tasks one at a time in submission order, and the fixed pool of five threads runs tasks
 * concurrently. Both submit methods silently ignore a null task, and they skip the task when the
 * executor is shut down or terminated.
 */
package com.ixnomex.dinox.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskSubmitManager {

    private static TaskSubmitManager mTaskSubmit = null;
    private ExecutorService mExecutorService = null;
    private ExecutorService mMultiExecutorService = null;
    private final int POOL_SIZE = 5;

    /**
     * The constructor is public, so a new TaskSubmitManager can be created next to the shared one,
     * each with its own threads.
     */
    public TaskSubmitManager()
    {
        mExecutorService = Executors.newSingleThreadExecutor();
        mMultiExecutorService = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public static synchronized TaskSubmitManager getInstance()
    {
        if(mTaskSubmit == null)
        {
            mTaskSubmit = new TaskSubmitManager();
        }

        return mTaskSubmit;
    }

    public synchronized void submit(Runnable task)
    {
        if(!mExecutorService.isTerminated() && !mExecutorService.isShutdown() && task != null)
        {
            // The returned Future is discarded, so an exception thrown by the task is held in it
            // and never reported.
            mExecutorService.submit(task);
        }
    }

    public synchronized void multiSubmit(Runnable task)
    {
        if(!mMultiExecutorService.isTerminated() && !mMultiExecutorService.isShutdown() && task != null)
        {
            mMultiExecutorService.submit(task);
        }
    }
}
