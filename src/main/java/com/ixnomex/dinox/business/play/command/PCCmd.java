/*
 * Runs the start and stop of one playback receiver on background threads and tracks its status.
 * startTask takes effect once per instance, and stopTask only after a start and also once; the
 * stop thread waits for the start thread to finish before stopping the receiver.
 * mCommandStatusLock orders the two threads so that the start callback either fires before the
 * stop is flagged or not at all. Traffic counting is registered with PlayTrafficManager once the
 * receiver starts, and the other calls pass straight to the receiver.
 */
package com.ixnomex.dinox.business.play.command;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;
import com.ixnomex.dinox.business.play.traffic.PlayTrafficManager;
import com.ixnomex.dinox.ui.component.zoom.CustomRect;

public class PCCmd {

	
	
	/**
	 * Stop waits at most WAIT_COUNT polls of WAIT_SPACE ms for the start thread, 600 × 50 ms = 30
	 * s.
	 */
	public static int WAIT_COUNT = 600;
	public static int WAIT_SPACE = 50; // ms
	
	
	public enum CommandStatus {
		IDLE,
		STARTING,
		STARTFAIL,
		PLAYING,
		STOPING
	}
	
	public static interface OnTrafficListener{
		long onTraffice();
	}
	
	public static interface OnCommandStatusListener {
		public void onStartCommandFinishBG(boolean succ, int error, BasePCReceiver receiver);
		public void onStopCommandFinishBG(BasePCReceiver receiver);
	}

	//data
	private CommandStatus mCommandStatus = CommandStatus.IDLE;
	private Object mCommandStatusLock = new Object();
	protected boolean mStartAction = false;
	protected boolean mStopAction = false;
	/**
	 * Set by the start thread when it finishes, whether or not it started the receiver, and polled
	 * by the stop thread; volatile so the poll sees the write.
	 */
	private volatile boolean mStartFinished = false;
	
	//listener
	protected OnCommandStatusListener mOnCommandListener = null;
	
	//receiver
	private BasePCReceiver mReceiver = null;
	
	//traffic
	private OnTrafficListener mTrafficListener = null;
	
	
	public PCCmd(BasePCReceiver receiver) {
		mReceiver = receiver;
		
		// Reports the receiver's traffic counter to PlayTrafficManager once registered.
		mTrafficListener = new OnTrafficListener() {
			@Override
			public long onTraffice() {
				return mReceiver.getTraffic();
			}
		};
	}
	
	
	public synchronized void startTask() {
		
		// mStartAction is never cleared, so a second call on the same instance does nothing.
		if (!mStartAction) {
			mStartAction = true;
			
			setCommandStatus(CommandStatus.STARTING);
			
			new Thread() {
				@Override
				public void run() {
					boolean succ = false;
					// A stop requested before this point skips starting the receiver entirely.
					if (!mStopAction) {
						succ = mReceiver.start();
						if(succ){
							PlayTrafficManager.getInstance().registerListener(mTrafficListener);
						}
					}
					// Checked again under the lock because stopTask sets mStopAction under the
					// same lock; once a stop is flagged, the status and callback are left to the
					// stop side.
					synchronized (getCommandStatusLock()) {
						if (!mStopAction) {
							if (succ) {
								setCommandStatus(CommandStatus.PLAYING);
							}
							else {
								setCommandStatus(CommandStatus.IDLE);
								CustomLog.w(new Throwable("开启播放失败" + ErrorsManager.getInstance().getLastError()));
							}
	
							if (mOnCommandListener != null) {
								int error = ErrorsManager.getInstance().getLastError();
								mOnCommandListener.onStartCommandFinishBG(succ, error, getReceiver());
							}
						}
						// Set even when a stop was requested, so the waiting stop thread can
						// proceed.
						mStartFinished = true;
						return;
					}
				}
			}.start();
		}
		
	}
	
	public synchronized void stopTask() {
		// Stop has no effect before a start or after an earlier stop.
		if (!mStartAction || mStopAction) {
			return;
		}
		
		synchronized (getCommandStatusLock()) {
			// 发起取消行为
			mStopAction = true;
			// abort is issued while the start thread may still be inside receiver.start.
			mReceiver.abort();
			
			setCommandStatus(CommandStatus.STOPING);
		}
		
		new Thread() {
			@Override
			public void run() {
				
				for (int i = 0; i < WAIT_COUNT; i++) {
					
					// 等待开启播放结束
					if (mStartFinished) {
						break;
					}
					
					try {
						Thread.sleep(WAIT_SPACE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// After the last wait the thread gives up: the receiver is not stopped, the
					// traffic listener stays registered and no stop callback is sent.
					if (WAIT_COUNT - 1 == i) {
						CustomLog.w(new Throwable("不应该发生，开启预览阻塞!"));
						return;
					}
				}
				
				// 重置
				mReceiver.stop();
				// Unregisters even when the start failed and the listener was never registered.
				PlayTrafficManager.getInstance().unregisterListener(mTrafficListener);
				
				if (mOnCommandListener != null) {
					mOnCommandListener.onStopCommandFinishBG(getReceiver());
				}
				return;
			}
		}.start();
		
	}
	
	/**
	 * These calls go straight to the receiver without checking the command status or taking the
	 * lock.
	 */
	public boolean pause() {
		return mReceiver.pause();
	}
	
	public boolean resume() {
		return mReceiver.resume();
	}
	
	public boolean fastForward() {
		return mReceiver.fastForward();
	}
	
	public boolean slowForward() {
		return mReceiver.slowForward();
	}
	
	public boolean capture() {
		return mReceiver.capture();
	}
	
	public boolean startRecord() {
		return mReceiver.startRecord();
	}
	
	public boolean stopRecord() {
		return mReceiver.stopRecord();
	}
	
	public boolean openAudio() {
		return mReceiver.openAudio();
	}
	
	public boolean closeAudio() {
		return mReceiver.closeAudio();
	}
	
	public boolean setDisplayRegion(boolean enable, CustomRect original, CustomRect current) {
		return mReceiver.setDisplayRegion(enable, original, current);
	}
	
	public boolean ptzCtrl(boolean stop, int command, int stepOrSpeed) {
		return mReceiver.ptzCtrl(stop, command, stepOrSpeed);
	}
	
	public boolean ptzPresetCtrl(int command, int preset) {
		return mReceiver.ptzPresetCtrl(command, preset);
	}
	
	public BasePCReceiver getReceiver() {
		return mReceiver;
	}
	
	/**
	 * Writes without the lock; the start and stop threads call it while holding
	 * mCommandStatusLock.
	 */
	public void setCommandStatus(CommandStatus commandStatus) {
		mCommandStatus = commandStatus;
	}
	
	public CommandStatus getCommandStatus() {
		return mCommandStatus;
	}
	
	public Object getCommandStatusLock() {
		return mCommandStatusLock;
	}
	
	public void setOnCommandStatusListener(OnCommandStatusListener onCommandListener) {
	    mOnCommandListener = onCommandListener;
	}
	
	public boolean isPlaying() {
		
		// Reads under the same lock that the start and stop threads hold when changing status.
		synchronized (getCommandStatusLock()) {
			return getCommandStatus() == CommandStatus.PLAYING;
		}
	}
}
