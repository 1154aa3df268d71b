/*
 * Holds one remembered channel placement: a device, given by type, row ID and serial, and one of
 * its channels, shown in a given window index, plus the record's own row ID. compareTo orders
 * beans by window index alone, so sorting a list of them puts them in window order. Beans with
 * equal indexes compare as equal whatever their device or channel.
 */
package com.ixnomex.dinox.database.bean;

/**
 * 记忆信息表数据结构
 */
public class DBMemoryChannel implements Comparable<DBMemoryChannel>{
	private int mDeviceType = -1;
	private long mMemoryDBId = -1;
	private long mDeviceID = -1;
	private int mChannelType = -1;
	private int mChannelNo = -1;
	private String mDeviceSerialNo = null;
	/**
	 * Stays -1 until set, so beans without a window sort before any placed one.
	 */
	private int mWindowIndex = -1;

	public void setMemoryDBId(long memoryID) {
		mMemoryDBId = memoryID;
	}

	public long getMemoryDBId() {
		return mMemoryDBId;
	}

	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public String getDeviceSerialNo() {
		return mDeviceSerialNo;
	}

	public void setDeviceSerialNo(String deviceSerialNo) {
		mDeviceSerialNo = deviceSerialNo;
	}

	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setChannelNo(int channelNum) {
		mChannelNo = channelNum;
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

	public void setWindowIndex(int index) {
		mWindowIndex = index;
	}

	public int getWindowIndex() {
		return mWindowIndex;
	}

	@Override
	public int compareTo(DBMemoryChannel dbMemoryBean) {
		// Compares explicitly rather than subtracting, so it cannot overflow. For example, index 2
		// against 5 gives -1, 5 against 5 gives 0, and an unset -1 sorts before 0.
		return (getWindowIndex() > dbMemoryBean.getWindowIndex()) ? 1 : ((getWindowIndex() == dbMemoryBean.getWindowIndex()) ? 0 : -1);
	}
}
