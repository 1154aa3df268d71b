/*
 * Holds one channel row of the channel list. It stores the owning device's type, serial and
 * database id, the channel's type, number and name, the channel's online state at creation, and a
 * selection flag the list toggles. Only the selection flag and the serial can change after
 * construction.
 */
package com.ixnomex.dinox.ui.control.channel;

public class BaseShowChildInfo {
	private int mDeviceType;
	private String mDeviceSerial;
	private long mDeviceID;
	private String mChildName;
	private int mChannelType;
	private int mChannelNo;
	private boolean mIsSelected;
	private boolean mIsOnLine;
	
	/**
	 * The selection flag is not set here, so it starts false until setItemSelected is called.
	 */
	public BaseShowChildInfo(int deviceType, String serial, long deviceID, int channelType, int channelNo,String name,boolean isOnLine) {
		mDeviceType = deviceType;
		mDeviceSerial = serial;
		mDeviceID = deviceID;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mChildName = name;
		mIsOnLine = isOnLine;
	}
	
	public String getName() {
		return mChildName;
	}
	
	public boolean isOnLine() {
		return mIsOnLine;
	}
	
	public void setItemSelected(boolean is) {
		mIsSelected = is;
	}
	
	public boolean isItemSelected() {
		return mIsSelected;
	}
	
	public int getChannelNo() {
		return mChannelNo;
	}
	
	public int getChannelType() {
		return mChannelType;
	}
	
	public int getDeviceType() {
		return mDeviceType;
	}
	
	public long getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceSerial(String mDeviceSerial) {
		this.mDeviceSerial = mDeviceSerial;
	}

	public String getDeviceSerial() {
		return mDeviceSerial;
	}
	
}
