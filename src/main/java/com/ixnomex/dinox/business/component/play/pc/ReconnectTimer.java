/*
 * Runs one shared background thread that calls every registered callback about once each
 * RECONNECT_SLEEP_UNIT_MS milliseconds, for as long as the list is not empty. Registering starts
 * the thread if none is running. Unregistering the last callback sets the quit flag and joins the
 * thread, so that caller waits for the current sleep and callback pass to finish. The callback
 * list has its own lock, which both the register methods and the worker loop take.
 */
package com.ixnomex.dinox.business.component.play.pc;

import java.util.ArrayList;

class ReconnectTimer implements Runnable {

	////////////////////////////////////////////////////////////////////////
	// constant defination                                                //

	/** 重连时间间隔 */
	public static       int     RECONNECT_SLEEP_UNIT_MS   = 1000;
	/** 循环次数 */
	public static       int     RECONNECT_SLEEP_LOOP      = 30;

	////////////////////////////////////////////////////////////////////////
	// instance variable defination                                       //

	/** 单例句柄 */
	private static  		ReconnectTimer 	                mSingleton  	  	 = null;
	/** 定时器线程 */
	private                 Thread                      	mThread           	 = null;
	/** 线程退出标志 */
	private                 boolean                     	mQuitFlag             = false;
	/** 定时回调列表 */
	private final ArrayList<IReconnectTimerCallback>		mCallbackList    	 = new ArrayList<>(); // 回调列表

	////////////////////////////////////////////////////////////////////////
	// method defination                                                  //

	/** 获取单例句柄 */
	public static synchronized ReconnectTimer getInstance() {
		if (mSingleton == null) {
			mSingleton = new ReconnectTimer();
		}
		return mSingleton;
	}

	/** 注册重连回调 */
	public synchronized void registerReconnectCallback(IReconnectTimerCallback callback) {

		// 添加到列表
		synchronized (mCallbackList) {
			// Duplicates are kept, so a callback registered twice is called twice on each tick.
			mCallbackList.add(callback);
		}
		// 如果没有工作线程则建立
		if (mThread == null) {
			// 建立线程并启动，该线程方法内会通知所有的句柄对象
			mQuitFlag = false;
			// A new thread is made only when mThread is null, and the last unregister resets it to
			// null, so a later register starts a fresh thread.
			mThread = new Thread(this);
			mThread.start();
		}
	}

	/** 解注册重连回调 */
	public synchronized void unregisterReconnectCallback(IReconnectTimerCallback callback) {

		// 在列表中移除
		synchronized (mCallbackList) {
			// Only one matching entry is removed, so a callback added twice stays registered until
			// it is removed twice.
			mCallbackList.remove(callback);
		}
		// 如果列表为空
		if (mCallbackList.isEmpty()) {
			// 要求工作线程退出
			mQuitFlag = true;
			try {
				if (mThread != null) {
					// The join can wait up to one full sleep of 1000 ms, plus one pass over the
					// callbacks, before the loop sees mQuitFlag.
					mThread.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// runnable interface defination                                      //

	/** runable接口 */
	public void run() {

		// 循环需要通知的对象
		while (!mQuitFlag) {
			// 睡眠一段时间
			try {
				// An interrupt is only printed, and the loop goes on to notify the callbacks
				// anyway.
				Thread.sleep(RECONNECT_SLEEP_UNIT_MS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 通知重连线程，重连
			synchronized (mCallbackList) {
				// Callbacks run on the worker thread while it holds the list lock, so register or
				// unregister calls from other threads wait until the pass ends.
				for (IReconnectTimerCallback callback : mCallbackList) {
					callback.onTimerCallback();
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// inner interface defination                                         //

	/** 内部接口定义 */
	public interface IReconnectTimerCallback {
		abstract void onTimerCallback();
	}
}
