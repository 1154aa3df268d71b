/*
 * Holds one favorite entry that ties a favorites group, by its ID, to a device and one of its
 * channels, along with display names and a stream type. The device is recorded both as a numeric
 * ID and as a serial string. The serial starts null while the names start empty, so
 * getDeviceSerial returns null until it is set.
 */
package com.ixnomex.dinox.database.bean;

/**
 * 收藏项
 */
public class DBFavoriteItem {

	private String mDeviceName = "";
	private String mChannelName = "";

	/**
	 * Stays -1 until set, the same unset value DBFavorite uses for its row ID.
	 */
	private long mFavoriteID = -1;
	private long mDeviceID = 0;
	private int mChannelType = 0;
	private int mChannelNo = 0;
	private int mStreamType = 0;
	/**
	 * Stays -1 until set, while the other int fields start at 0.
	 */
	private int mDeviceType = -1;
	private String mDeviceSerial = null;

	public void setFavoriteID(long favoriteID) {
		mFavoriteID = favoriteID;
	}

	public long getFavoriteID() {
		return mFavoriteID;
	}

	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceSerial(String deviceSerial) {
		mDeviceSerial = deviceSerial;
	}

	public String getDeviceSerial() {
		return mDeviceSerial;
	}

	public void setChannelNo(int channelNo) {
		mChannelNo = channelNo;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setChannelType(int channelType) {
		mChannelType = channelType;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setChannelName(String channelName) {
		this.mChannelName = channelName;
	}

	public String getChannelName() {
		return this.mChannelName;
	}

	public void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	public String getDeviceName() {
		return this.mDeviceName;
	}
}
