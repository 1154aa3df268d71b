/*
 * Records a live stream to a file by passing bytes to a StreamSaver, while a shared one-second
 * timer watches free storage and the file's size. startRecord checks storage, opens the saver and
 * registers the timer callback; inputData forwards bytes only while recording; stopRecord closes
 * the saver and unregisters the callback. The callback runs on the timer thread: it reports low
 * space once per recording and asks the listener for a new path when the file grows too large.
 * Each failing call stores a code that getLastError returns.
 */
package com.ixnomex.dinox.business.component.play.record;

import com.ixnomex.dinox.business.component.play.util.PCErrorCode;
import com.ixnomex.dinox.business.component.play.util.SdCardUtils;

import java.io.File;

public class RecordComponent implements IRecordComponent {

	private static final String TAG = "RecordManager";
	
	/**
	 * 128 MiB (134217728 bytes). Start needs more than this free, and the timer flags space as
	 * full below it.
	 */
	public static final long MIN_FREE_SPACE_SIZE = 128 * 1024 * 1024;

	/**
	 * 512 MiB. Once the current file reaches this length, the timer asks the listener for a new
	 * file.
	 */
	private static final long MAX_RECORD_FILE_SIZE = 512 * 1024 * 1024;

	private StreamSaver mStreamSaver = new StreamSaver();

	private boolean mIsRecording = false;

	/**
	 * The file whose length the timer checks; while it is null, no size check is done.
	 */
	private File mCurrentFile = null;

	private IRecordStatusListener mListener = null;
		
	
	private RecordTimer.IRecordTimerCallback mRecordTimerCallback = null;
	
	
	private int mLastError = 0;
	
	/**
	 * Set on the first low-space tick so the listener hears it only once; only startRecord clears
	 * it.
	 */
	private boolean mIsSpaceFull = false;

	public RecordComponent() {
		init();
	}
	
	private void init() {
		mRecordTimerCallback = new RecordTimer.IRecordTimerCallback() {
			@Override
			public void OnRecordTimerCallback() {
				// check space of sdcard.
				long freeSpace = SdCardUtils.getFreeSpace();
				if(freeSpace < MIN_FREE_SPACE_SIZE) {
					// While space is full, each tick returns here and so also skips the file-size
					// check below.
					if(mIsSpaceFull) {
						return;
					}
					
					mIsSpaceFull = true;
					if(mListener != null) {
						mListener.onNoSapce();
					}
				}

				// switch to a new file once the current one reaches max size.
				if (mCurrentFile != null
						&& mCurrentFile.length() >= MAX_RECORD_FILE_SIZE) {
				
					// Cleared before asking for a path. If the listener returns null or the switch
					// fails, later ticks skip the size check for the rest of this recording.
					mCurrentFile = null;
					
					if (mListener != null) {
						String recordFilePath = mListener
								.filePathOfSwitchingRecordForPlayComponent();
						if (recordFilePath != null) {
							switchRecordFile(recordFilePath);
						}
					}
				}
			}
		};
	}

	@Override
	public boolean isRecording() {
		return mIsRecording;
	}

	@Override
	public synchronized boolean stopRecord() {
		boolean result = false;
		if(!mIsRecording) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
		} else if (!mStreamSaver.StopSave()) {
			setLastError(mStreamSaver.getLastError());
		} else {
			// Unregistering the last callback joins the timer thread, so this can block for about
			// a second.
			RecordTimer.getInstance().unregisterRecordTimerCallback(mRecordTimerCallback);
			mIsRecording = false;
			mCurrentFile = null;
			result = true;
		}
		return result;
	}

	@Override
	public synchronized boolean inputData(byte[] inForBuffer, int ulInforSize) {
		boolean result = false;
		if(!mIsRecording) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
		} else if (!mStreamSaver.InputData(inForBuffer, ulInforSize)) {
			setLastError(mStreamSaver.getLastError());
		} else {
			result = true;
		}
		return result;
	}

	public void setRecordExceptionListener(
			IRecordStatusListener callbackListener) {
		mListener = callbackListener;
	}

	/**
	 * 检查SD卡状态及剩余空间，开始保存码流，并启动定时器监控剩余空间和文件大小
	 * 
	 * @param strRecordFilePath
	 *            文件的路径
	 * @param strSysHeadBuffer
	 *            文件头
	 * @param SysHeadLen
	 *            文件头长度
	 */
	@Override
	public boolean startRecord(String strRecordFilePath,
			byte[] strSysHeadBuffer, int SysHeadLen, String strSecretKey) {
		boolean result = false;
		
		if(mIsRecording) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
		} else if(!SdCardUtils.isCanUseSdCard()) {
			setLastError(PCErrorCode.ERROR_SDCARD_DISABLE);
		} else if(SdCardUtils.getFreeSpace() <= MIN_FREE_SPACE_SIZE) {
			setLastError(PCErrorCode.ERROR_RECORD_FULL);
		} else {
			mIsSpaceFull = false;
			mCurrentFile = new File(strRecordFilePath);
			if (!mStreamSaver.StartSave(strRecordFilePath, strSysHeadBuffer,
					SysHeadLen, strSecretKey)) {
				setLastError(mStreamSaver.getLastError());
			} else {
				RecordTimer.getInstance().registerRecordTimerCallback(mRecordTimerCallback);
				mIsRecording = true;
				result = true;
			}
		}
		return result;
	}

	@Override
	public int getLastError() {
		return mLastError;
	}

	private boolean switchRecordFile(String newFilePath) {
		boolean result = false;
		if (!mStreamSaver.SwitchFile(newFilePath)) {
			setLastError(mStreamSaver.getLastError());
		} else {
			mCurrentFile = new File(newFilePath);
			result = true;
		}
		return result;
	}
	
	private void setLastError(int errorCode) {
		mLastError = errorCode;
	}
}
