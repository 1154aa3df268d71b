/*
 * Wraps one StreamConvert handle to write a stream into a file. StartSave creates the handle from
 * the header, optionally sets a key, and starts writing to the path. InputData feeds bytes,
 * SwitchFile redirects output to a new path, and StopSave stops and releases the handle. A handle
 * of -1 means no converter is open, and each failure stores an error code for getLastError.
 */
package com.ixnomex.dinox.business.component.play.record;

import android.text.TextUtils;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.business.component.play.util.PCCustomLog;
import com.ixnomex.dinox.business.component.play.util.PCErrorCode;
import com.hik.streamconvert.StreamConvert;

public class StreamSaver {

	private final static String TAG = "StreamSaver";

	/**转换句柄*/
	private int mTransHandle = -1;

	/**
	 * Copy of the first 40 bytes of the header given to StartSave.
	 */
	private byte[] mHikHeader = new byte[40];
	
	private int mLastError = 0;

	public StreamSaver() {
	}

	public boolean StartSave(String strFilePath, byte[] pHeadData, int dataLen, String strSecretKey) {
		boolean result = false;
		// backup for hikHeader.
		System.arraycopy(pHeadData, 0, mHikHeader, 0, mHikHeader.length);
		PCCustomLog.i(TAG, "StreamSaver rtp: " + isRtpPacket(pHeadData));
		
		mTransHandle = StreamConvert.getInstance().Create(pHeadData, dataLen, 2);
		if (-1 == mTransHandle) {
			PCCustomLog.w(new Throwable("StreamConvert create() fail"));
			setLastError(PCErrorCode.ERROR_RECORD_SYSTEMTRANSFORM);
		} else {
			if (!TextUtils.isEmpty(strSecretKey)) {
				// getBytes uses the platform default charset, and the length is passed multiplied
				// by eight; for example, a 16-byte key gives 128.
				byte[] secretBuffer = strSecretKey.getBytes();
				if (!StreamConvert.getInstance().SetSecretKey(mTransHandle, 1,
						secretBuffer, secretBuffer.length * 8)) {
					// A failed key setting releases the converter; recording does not start.
					StreamConvert.getInstance().Release(mTransHandle);
					mTransHandle = -1;
					PCCustomLog.w(new Throwable("StreamConvert SetSecretKey() fail"));
					setLastError(PCErrorCode.ERROR_RECORD_SYSTEMTRANSFORM);
					return false;
				}
			}
			
			if (!StreamConvert.getInstance().Start(mTransHandle, null,
					strFilePath)) {
				// A failed start releases the handle and returns the saver to the -1 state that
				// InputData and StopSave reject.
				StreamConvert.getInstance().Release(mTransHandle);
				mTransHandle = -1;
				PCCustomLog.w(new Throwable("StreamConvert Start() fail"));
				setLastError(PCErrorCode.ERROR_RECORD_SYSTEMTRANSFORM);
			} else {
				CustomLog.i(TAG, "StreamSaverStreamConvert start() succ");
				result = true;
			}
		}
		return result;
	}

	public boolean StopSave() {
		boolean result = false;
		if (-1 == mTransHandle) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
		} else {
			// stop stream convert
			if (!StreamConvert.getInstance().Stop(mTransHandle)) {
				setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
			} else {
				// release stream convert resource
				if (!StreamConvert.getInstance().Release(mTransHandle)) {
					setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
				} else {
					mTransHandle = -1;
					result = true;
				}
			}
		}
		return result;
	}

	public boolean InputData(byte[] dataBuf, int dataLen) {
		boolean result = false;
		if (-1 == mTransHandle) {
			setLastError(PCErrorCode.ERROR_CONSECUTION_ERROR);
		} else if (!StreamConvert.getInstance().InputData(mTransHandle, 0,
				dataBuf, dataLen)) {
			setLastError(PCErrorCode.ERROR_RECORD_SYSTEMTRANSFORM);
		} else {
			result = true;
		}
		return result;
	}

	public boolean SwitchFile(String strFilePath) {
		boolean result = false;

		// A null or empty path is refused before reaching the converter.
		if(TextUtils.isEmpty(strFilePath)) {
			setLastError(PCErrorCode.ERROR_PARAMETER_ERROR);
		} else if (!StreamConvert.getInstance().ManualSwitch(mTransHandle,
				strFilePath)) {
			setLastError(PCErrorCode.ERROR_RECORD_SYSTEMTRANSFORM);
		} else {
			result = true;
		}
		return result;
	}

	public int getLastError() {
		return mLastError;
	}
	
	private void setLastError(int errorCode) {
		mLastError = errorCode;
	}

	private boolean isRtpPacket(byte[] pHeadData) {
		return pHeadData[8] == 0x04;
	}
}
