/*
 * Carries one channel's compression choices: the stream type, index values for resolution, frame
 * rate and bitrate, and a bitrate label, with defaults of 0 and an empty string. Being
 * Serializable, it can be placed in an Intent or Bundle as a Serializable extra.
 */
package com.ixnomex.dinox.ui.control.liveview.quality;

import java.io.Serializable;

public class ShowChannelCompress implements Serializable {

	/**
	 * A fixed UID keeps previously serialized instances readable as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 码流类型 */
	private int mStreamType = 0;
	/** 分辨率 */
	private int mResolutionIndex = 0;
	/** 帧率*/
	private int mFrameRateIndex = 0;
	/** 码率（画质） */
	private int mBitrateIndex = 0;
	/**
	 * Set independently of mBitrateIndex; nothing in this class keeps the label and the index
	 * consistent.
	 */
	private String mBitrateName = "";

	public int getStreamType() {
		return mStreamType;
	}

	public void setStreamType(int streamType) {
		this.mStreamType = streamType;
	}

	public int getResolutionIndex() {
		return mResolutionIndex;
	}

	public void setResolutionIndex(int resolutionIndex) {
		this.mResolutionIndex = resolutionIndex;
	}

	public int getFrameRateIndex() {
		return mFrameRateIndex;
	}

	public void setFrameRateIndex(int frameRateIndex) {
		this.mFrameRateIndex = frameRateIndex;
	}

	public int getBitrateIndex() {
		return mBitrateIndex;
	}

	public void setBitrateIndex(int bitrateIndex) {
		this.mBitrateIndex = bitrateIndex;
	}

	public String getBitrateName() {
		return mBitrateName;
	}

	public void setBitrateName(String bitrateName) {
		mBitrateName = bitrateName;
	}

}
