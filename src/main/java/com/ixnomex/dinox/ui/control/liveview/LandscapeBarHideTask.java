/*
 * Background loop that wakes every half second and, on the UI thread, calls the listener once more
 * than eight seconds have passed since the last recorded action. resetActionTime pushes that
 * deadline back. The listener fires on every tick after the timeout until the time is reset or the
 * task is cancelled.
 */
package com.ixnomex.dinox.ui.control.liveview;

import android.os.AsyncTask;

import java.util.Calendar;

/**
 * 实况横屏时隐藏toolbar任务类
 */
public class LandscapeBarHideTask extends AsyncTask<Object, Object, Object> {

	/** 超时时长 */
	private final static int HIDE_TIMEOUT = 8000;

	/** 任务执行间隔时长 */
	private final static int TASK_LOOP_INTERVAL = 500;

	/** Action时间记录 */
	private long mLastActionTime = 0L;

	private IPostExecuteListener mListener;

	public interface IPostExecuteListener {
		/** 更新时触发 */
		public void onUpdate();
	}

	public LandscapeBarHideTask(IPostExecuteListener listener) {
		mListener = listener;
	}

	/** 重置动作执行时间 */
	public void resetActionTime() {
		mLastActionTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	protected Object doInBackground(Object... params) {
		resetActionTime();
		while (!isCancelled()) {
			// 先等待一段时间
			try {
				Thread.sleep(TASK_LOOP_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (isCancelled()) {
				break;
			}

			// 然后在主线程中检查是否超时
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		long nowTime = Calendar.getInstance().getTimeInMillis();

		// 判断是否超时
		if (nowTime - mLastActionTime > HIDE_TIMEOUT && null != mListener) {
			mListener.onUpdate();
		}
	}

}
