/*
 * Holds one channel of a locally added device: the owning device ID, channel number, name, type,
 * enabled flag, stream type, and whether the name was changed. The device ID and channel number
 * start at -1, the channel starts enabled, and the stream type starts at 1. No setter checks its
 * input.
 */
package com.ixnomex.dinox.database.bean;

/**
 * 本地通道
 */
public class DBLocalChannel {
	private long mDeviceID = -1;
	private int mChannelNo = -1; // 通道号
	private String mName = "";
	private int mChannelType = 0;
	private boolean mEnable = true;
	private boolean mIsNameUpdated = false; // 名称是否被修改
	/**
	 * Starts at 1, while DBFavoriteItem's stream type starts at 0.
	 */
	private int mStreamType = 1;

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setChannelType(int channelType) {
		mChannelType = channelType;
	}

	public void setEnable(boolean enable) {
		this.mEnable = enable;
	}

	public boolean isEnable() {
		return this.mEnable;
	}

	public void setStreamType(int streamType) {
		this.mStreamType = streamType;
	}

	public int getStreamType() {
		return this.mStreamType;
	}

	public void setChannelNo(int channelNo) {
		mChannelNo = channelNo;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setIsNameUpdated(boolean isUpdated) {
		this.mIsNameUpdated = isUpdated;
	}

	public boolean isNameUpdated() {
		return this.mIsNameUpdated;
	}
}
