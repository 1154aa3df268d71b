/*
 * Runs one background thread that calls each registered callback every second while holding the
 * list lock. The first registration starts the thread. Removing the last callback sets the quit
 * flag and waits for the thread to end, so a later registration starts a fresh thread.
 */
package com.ixnomex.dinox.business.component.play.record;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 定时器，一个线程模拟；每隔一秒给mObServerList中的回调发送OnRecordTimerCallback消息
 * 当mObServerList为空时，timer自动取消
 */
class RecordTimer implements Runnable {
	
	public interface IRecordTimerCallback {
		void OnRecordTimerCallback();
	}
	
	static RecordTimer mInstance = null;
	
	public static synchronized RecordTimer getInstance() {
		if(mInstance == null) {
			mInstance = new RecordTimer();
		}
		return mInstance;
	}

	private Thread mTimerThread = null;
	private boolean mQuitFlag = false;

	// data memebers.
	private LinkedList<IRecordTimerCallback> mObServerList = new LinkedList<IRecordTimerCallback>();
	
	/**注册一个回调函数*/
	public synchronized void registerRecordTimerCallback(IRecordTimerCallback callback){
		synchronized(mObServerList){
			mObServerList.add(callback);
		}
		if(mTimerThread == null){
			mQuitFlag = false;
			mTimerThread  = new Thread(this);
			mTimerThread.start();
		}
	}
	
	/**取消注册回调方法*/
	public synchronized void unregisterRecordTimerCallback(IRecordTimerCallback callback){
		synchronized(mObServerList){
			mObServerList.remove(callback);
		}
		// The join waits for the thread to wake from its current one-second sleep, finish that
		// pass, and then see the flag.
		if(mObServerList.isEmpty()){
			mQuitFlag = true;
			try {
				mTimerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mTimerThread = null;
		}
	}
	
	@Override
	public void run() {
		while(!mQuitFlag){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Callbacks run inside this lock, so register and unregister calls from other threads
			// wait for the current pass to finish.
			synchronized(mObServerList){
				Iterator<IRecordTimerCallback> it = mObServerList.iterator();
				while(it.hasNext()){
					IRecordTimerCallback callback = it.next();
					callback.OnRecordTimerCallback();
				}
			}
		}
	}
	

}
