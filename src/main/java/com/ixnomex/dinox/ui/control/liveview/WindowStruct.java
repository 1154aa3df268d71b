/*
 * Holds the playback state of one live-view cell and wraps the PlayItemContainer that draws it.
 * That state is the status, playback speed, talk flag, the last device and channel played, a
 * scroll time and bookkeeping for the error overlay. The constructor hooks the container's layout
 * so that selection changes go to whichever OnWindowSelectedListener is set later.
 * showLiveErrorInfo and RevertLiveOSD time out an error overlay: the first error arms a delayed
 * check, later errors only move the start time forward, and the check restores the quality text
 * once FAIL_TIME passes with no new error.
 */
package com.ixnomex.dinox.ui.control.liveview;

import android.os.Handler;
import android.view.View;

import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.ui.component.PlayItemContainer;
import com.ixnomex.dinox.ui.component.WindowLinearLayout;
import com.ixnomex.dinox.ui.control.util.Utils;

import java.util.Calendar;

public class WindowStruct {
	public enum WindowStatusEnum {
		REQUEST_PLAYING, PLAYING, REQUEST_STOPING, PLAY_FAIL, IDLE, PAUSE
	}

	/**
	 * index runs 0 to 4 in declaration order, so for every constant it equals ordinal().
	 */
	public enum PLAYBACK_SPEED {
		QUARTER(0), HALF(1), ONE(2), DOUBLE(3), FOURFOLD(4);
		public int index;

		private PLAYBACK_SPEED(int i) {
			index = i;
		}
	}

	private WindowLinearLayout.OnViewSelectedListener mViewSelectedListener;

	private OnWindowSelectedListener mWindowSelectedListener;
	private final Calendar mScrollCalendar = Calendar.getInstance();
	/**
	 * Only the status accessors are synchronized; the other fields are read and written without
	 * locking.
	 */
	private WindowStatusEnum mWindowStatus = WindowStatusEnum.IDLE;
	private PLAYBACK_SPEED mPlaySpeed = PLAYBACK_SPEED.ONE;
	private boolean mIsVoiceTalking = false;
	private int mLastInfoCode = -1;
	private BaseDevice mLastDevice;
	private BaseChannel mLastChannel;

	/**
	 * The quiet period, in milliseconds, that must follow the latest error before RevertLiveOSD
	 * restores the quality text.
	 */
	private static final long FAIL_TIME = 5 * 1000;
	private boolean mIsHaveError = false;
	private long mErrorStartTime = 0;
	/**
	 * While this is true, a new error only refreshes mErrorStartTime instead of posting another
	 * RevertLiveOSD, so pending checks never stack.
	 */
	private boolean mMonitorOSDThreadRunning = false;
	private boolean mIsAcceptCallBackTime = true;// 仅true时回调下来的time接受
	private boolean mSP7DialogBlock = false;

	private PlayItemContainer mPlayItemContainer;
	private OnWindowClickListener mListener;

	public PlayItemContainer getPlayViewItemContainer() {
		return mPlayItemContainer;
	}

	public WindowStruct(PlayItemContainer viewContainer) {
		this.mPlayItemContainer = viewContainer;
		// The forwarder reads mWindowSelectedListener at each event, so a listener set after
		// construction still gets selections, and a null one is skipped.
		mViewSelectedListener = new WindowLinearLayout.OnViewSelectedListener() {
			@Override
			public void onViewSelected(boolean isSelected) {
				if (mWindowSelectedListener != null) {
					mWindowSelectedListener.onWindowSelected(WindowStruct.this,isSelected);
				}
			}
		};
		mPlayItemContainer.getWindowLayout().setOnViewSelectedListener(mViewSelectedListener);
	}

	public synchronized void setWindowStatus(WindowStatusEnum status) {
		this.mWindowStatus = status;
	}

	public synchronized WindowStatusEnum getWindowStatus() {
		return mWindowStatus;
	}

	public void setIsVoiceTalking(boolean isVoiceTalking) {
		this.mIsVoiceTalking = isVoiceTalking;
	}

	public boolean isVoiceTalking() {
		return mIsVoiceTalking;
	}

	public void setLastInfoCode(int lastCode) {
		this.mLastInfoCode = lastCode;
	}

	public int getLastInfoCode() {
		return mLastInfoCode;
	}

	public BaseDevice getLastDevice() {
		return mLastDevice;
	}

	public void setLastDevice(BaseDevice lastDevice) {
		this.mLastDevice = lastDevice;
	}

	public BaseChannel getLastChannel() {
		return mLastChannel;
	}

	public void setLastChannel(BaseChannel lastChannel) {
		this.mLastChannel = lastChannel;
	}

	/**
	 * Passing false only clears the flag, and a check already posted then ends without restoring
	 * the text.
	 */
	public void showLiveErrorInfo(boolean isHaveError) {
		mIsHaveError = isHaveError;
		if (mIsHaveError) {
			setErrorStartTime();
			if (!isMonitorOSDRunning()) {
				setMonitorOSDThreadRunning(true);
				// This first post uses a Handler bound to the calling thread's Looper, so it needs
				// a thread that has one, such as the UI thread. Later reposts use the
				// application's handler.
				new Handler().postDelayed(new RevertLiveOSD(), FAIL_TIME);
			}
		}
	}

	public class RevertLiveOSD implements Runnable {
		@Override
		public void run() {
			if (isHaveErrorInfo()) {
				// Example: an error at 0 ms posts a check for 5000 ms. A second error at 3000 ms
				// resets the start, so at 5000 ms only 2000 ms have passed and the check reposts
				// for 10000 ms. There 7000 ms exceeds FAIL_TIME and the text is restored.
				if (System.currentTimeMillis() - getErrorStartTime() < FAIL_TIME) {
					CustomApplication.getInstance().getHandler()
							.postDelayed(new RevertLiveOSD(), FAIL_TIME);
				} else {
					// Redraws the normal overlay from the last device and channel, then frees the
					// guard so the next error can arm a fresh check.
					Utils.updateQualityText(WindowStruct.this,getLastDevice(), getLastChannel());
					setMonitorOSDThreadRunning(false);
				}
			} else {
				setMonitorOSDThreadRunning(false);
			}
		}

	};

	public boolean isHaveErrorInfo() {
		return mIsHaveError;
	}

	public void setErrorStartTime() {
		this.mErrorStartTime = System.currentTimeMillis();
	}

	public long getErrorStartTime() {
		return mErrorStartTime;
	}

	public void setIsAcceptCallBackTime(boolean is) {
		this.mIsAcceptCallBackTime = is;
	}

	public boolean isAcceptCallBackTime() {
		return mIsAcceptCallBackTime;
	}

	public void setMonitorOSDThreadRunning(boolean is) {
		this.mMonitorOSDThreadRunning = is;
	}

	public boolean isMonitorOSDRunning() {
		return mMonitorOSDThreadRunning;
	}

	/**
	 * Copies the instant into the owned calendar rather than keeping the caller's object; a null
	 * argument leaves the scroll time unchanged.
	 */
	public void setScrolllCalendar(Calendar calendar) {
		if (calendar != null) {
			mScrollCalendar.setTimeInMillis(calendar.getTimeInMillis());
		}
	}

	public void setScrolllCalendarByCallBack(long time) {
		mScrollCalendar.setTimeInMillis(time);
	}

	public long getScrollTime() {
		return mScrollCalendar.getTimeInMillis();
	}

	public void setDialogBlock(boolean block) {
		mSP7DialogBlock = block;
	}

	public boolean isDialogBlock() {
		return mSP7DialogBlock;
	}

	public void setOnWindowClickListener(OnWindowClickListener listener) {
		// A null listener is ignored, so any earlier listener and its click handlers stay in
		// place.
		if (listener != null) {
			mListener = listener;
			getPlayViewItemContainer().getRefreshImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onRefresh(WindowStruct.this);
				}
			});
			getPlayViewItemContainer().getAddChannelImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.openSingleChannel(WindowStruct.this);
				}
			});
		}
	}

	public void setWindowSelectedListener(OnWindowSelectedListener listener) {
		mWindowSelectedListener = listener;
	}

	public static interface OnWindowSelectedListener {
		public void onWindowSelected(WindowStruct window, boolean isSelected);
	}

	public static interface OnWindowStausChange{
		public void onWindowStatusChange(boolean isPlaying);
	}
	
	public PLAYBACK_SPEED getPlaySpeed() {
		return mPlaySpeed;
	}

	public void setPlaySpeed(PLAYBACK_SPEED ps) {
		mPlaySpeed = ps;
	}

}
