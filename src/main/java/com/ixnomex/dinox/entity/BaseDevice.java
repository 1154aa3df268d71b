/*
 * Abstract device entity holding the identity shared by every device kind: name, serial number,
 * credentials, database id, online flag and an int type code. Subclasses supply channel storage
 * and decide identity through the three abstract methods.
 */
package com.ixnomex.dinox.entity;

import com.ixnomex.dinox.entity.channel.BaseChannel;

public abstract class BaseDevice {
	protected String mName = "";
	protected String mSerialNo = "";
	protected String mUserName = "";
	/**
	 * The password starts as null while the other strings start empty, so callers must handle null
	 * here.
	 */
	protected String mPassword = null;
	protected long mDBId = 0;
	protected boolean mIsOnLine = false;
	/**
	 * The type code is private and reachable only through setDeviceType; the EZVIZDevice
	 * constructor fills it in.
	 */
	private int mType = 0;
	
	public BaseDevice() {
		
	}
	
	public BaseDevice(String deviceName, String serialNo, long dbID, int deviceType,String userName, String password){
		this.mName = deviceName;
		this.mSerialNo = serialNo;
		this.mDBId = dbID;
		this.mType = deviceType;
		this.mUserName = userName;
		this.mPassword = password;
	}
	
	public void setDeviceType(int type){
		mType = type;
	}
	
	public int getDeviceType(){
		return mType;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String deviceName) {
		this.mName = deviceName;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String serialNo) {
		this.mSerialNo = serialNo;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setDBId(long id) {
		this.mDBId = id;
	}

	public long getDBId() {
		return mDBId;
	}

	public void setOnline(boolean onLine){
		this.mIsOnLine = onLine;
	}
	
	public boolean isOnLine(){
		return mIsOnLine;
	}

	public abstract boolean addChannel(BaseChannel channel);
	public abstract int getChannelListSize();
	/**
	 * EZVIZDevice implements this by comparing serial numbers only.
	 */
	public abstract boolean isSameDevice(BaseDevice device);
}
