/*
 * Hands out one shared pair of executors. submit queues work on a single-thread executor, so those
 * tasks run one at a time in submission order, while multiSubmit spreads work over a fixed pool of
 * five threads. A null task, or one sent after its executor is shut down, is dropped without
 * error.
 */
package com.ixnomex.dinox.ui.control.devices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskSubmitManager {
	
	private static TaskSubmitManager mTaskSubmit=null;
	private ExecutorService mExecutorService=null;
	private ExecutorService mMultiExecutorService = null;
	private final int POOL_SIZE = 5;
	
	public TaskSubmitManager(){
		mExecutorService = Executors.newSingleThreadExecutor();
		mMultiExecutorService = Executors.newFixedThreadPool(POOL_SIZE);
	}
	
	public static synchronized TaskSubmitManager getInstance(){
		if(mTaskSubmit==null)
			mTaskSubmit = new TaskSubmitManager();
		return mTaskSubmit;
	}
	
	public synchronized void submit(Runnable r){
		if(!mExecutorService.isTerminated() && !mExecutorService.isShutdown()){
			if(r!=null){
				mExecutorService.submit(r);
			}
		}
	}
	
	public synchronized void multiSubmit(Runnable r) {
		if(!mMultiExecutorService.isTerminated() && !mMultiExecutorService.isShutdown()){
			if(r!=null){
				mMultiExecutorService.submit(r);
			}
		}
	}
	
}
