/*
 * A device group row for the channel list. It adds the device's type, database id, serial and
 * online state to ShowGroupInfo's name, children and group type.
 */
package com.ixnomex.dinox.ui.control.channel;

import com.ixnomex.dinox.base.constant.ChannelListConstant;

import java.util.ArrayList;

public class BaseShowDeviceInfo extends ShowGroupInfo {
	private int mDeviceType;
	private long mDeviceID;
	private String mDeviceSerialNo;
	private boolean mIsOnLine;
	
	public BaseShowDeviceInfo(String name, String deviceSerialNo,long deviceID, int deviceType, ArrayList<BaseShowChildInfo> childList, ChannelListConstant.GROUPTYPE type,boolean isOnLine) {
		super(name, childList, type);
		// These defaults are replaced by the arguments a few lines below, so the fields always end
		// up holding the passed values.
		mDeviceType = -1;
		mDeviceID = -1;
		mIsOnLine = true;
		mDeviceSerialNo = deviceSerialNo;
		mDeviceID = deviceID;
		mDeviceType = deviceType;
		mIsOnLine = isOnLine;
	}
	
	public String getDeviceSerial() {
		return mDeviceSerialNo;
	}
	
	public int getDeviceType() {
		return mDeviceType;
	}
	
	public long getDeviceID() {
		return mDeviceID;
	}

	/**
	 * Changes only the group's flag; the children keep the online state they were built with.
	 */
	public void setOnLine(boolean isOnLine) {
		this.mIsOnLine = isOnLine;
	}

	public boolean isOnLine() {
		return mIsOnLine;
	}
}
