/*
 * Runs one background thread that calls each registered callback every 300 ms while holding the
 * list lock. The first registerCallback starts the thread. When unregisterCallback empties the
 * list, it sets the quit flag and waits for the thread to finish, so a later registration starts a
 * new thread.
 */
package com.ixnomex.dinox.business.component.play.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 定时器，一个线程模拟；每隔300ms给mCallbackList中的回调发送onTimerCallback消息
 * 当mCallbackList为空时，timer自动取消
 */
public class CTimer implements Runnable {
	public interface ITimerCallback {
		void onTimerCallback();
	}
	
	/**一个CTimer周期的间隔时间(单位：ms)*/
	public final static int SPACE_TIME = 300;
	
	/**CTimer单实例对象*/
	private static CTimer mSingleton = null;
	
	/**计时器的线程*/
	private Thread mThread = null;
	/**计时器观察者*/
	private LinkedList<ITimerCallback> mCallbackList = new LinkedList<ITimerCallback>();
	/**停止程序运行的标志*/
	private boolean mQuitFlag = false;
	
	/**得到CTimer实例对象*/
	public static CTimer getInstance(){
		if(mSingleton == null){
			mSingleton = new CTimer();
		}
		return mSingleton;
	}

	/**注册一个回调函数*/
	public synchronized void registerCallback(ITimerCallback callback){
		synchronized(mCallbackList){
			mCallbackList.add(callback);
		}
		if(mThread == null){
			mQuitFlag = false;
			mThread  = new Thread(this);
			mThread.start();
		}
	}
	
	/**取消注册回调方法*/
	public synchronized void unregisterCallback(ITimerCallback callback){
		synchronized(mCallbackList){
			mCallbackList.remove(callback);
		}
		// The join can take up to one 300 ms sleep, and longer if callbacks are still running.
		if(mCallbackList.isEmpty()){
			mQuitFlag = true;
			try{
				mThread.join();
			} catch(Exception e){
				e.printStackTrace();
			}
			mThread = null;
		}
	}
	
	@Override
	public void run() {
		while(!mQuitFlag){
			try {
				Thread.sleep(SPACE_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			synchronized(mCallbackList){
				Iterator<ITimerCallback> it = mCallbackList.iterator();
				while(it.hasNext()){
					ITimerCallback callback = it.next();
					callback.onTimerCallback();
				}
			}
		}
	}
}
