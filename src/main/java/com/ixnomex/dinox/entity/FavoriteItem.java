/*
 * One favorite entry pointing at a channel of either a local device, by db id, or an EZVIZ device,
 * by serial, together with its parent favorite id and stream type; it converts to and from
 * DBFavoriteItem. The two isSameFavoriteItem overloads define identity by device kind: local
 * entries match on type, db id, channel type and channel number, EZVIZ entries on serial and
 * channel number. Favorite relies on them to reject duplicates and to find entries to remove.
 */
package com.ixnomex.dinox.entity;

import android.text.TextUtils;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.database.bean.DBFavoriteItem;

public class FavoriteItem {

	/**
	 * -1 until the entry belongs to a stored group; Favorite.setDBId overwrites it.
	 */
	private long mFavoriteID = -1;
	private long mDeviceDBId = 0;
	private int mChannelType = 0;
	private int mChannelNo = 0;
	/**
	 * Not set by the constructor, so it stays 0 unless set or loaded from the bean, and neither
	 * comparison looks at it.
	 */
	private int mStreamType = 0;
	private int mDeviceType = -1;// 设备类型（本地，强云等）
	private String mDeviceSerial = null;

	public FavoriteItem(long favoriteID, String deviceSerial, int deviceType,
			long deviceID, int channelType, int channelNo) {
		this.mFavoriteID = favoriteID;
		this.mDeviceSerial = deviceSerial;
		this.mDeviceType = deviceType;
		this.mDeviceDBId = deviceID;
		this.mChannelType = channelType;
		this.mChannelNo = channelNo;
	}

	public FavoriteItem(DBFavoriteItem dbItem) {
		valuedFavoriteItem(dbItem);
	}

	public void setFavoriteID(long favoriteID) {
		this.mFavoriteID = favoriteID;
	}

	public long getFavoriteID() {
		return mFavoriteID;
	}

	public void setDeviceDBId(long id) {
		this.mDeviceDBId = id;
	}

	public long getDeviceDBId() {
		return mDeviceDBId;
	}

	public void setDeviceType(int deviceType) {
		this.mDeviceType = deviceType;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceSerial(String serial) {
		this.mDeviceSerial = serial;
	}

	public String getDeviceSerial() {
		return mDeviceSerial;
	}

	public void setChannelNo(int channelNo) {
		this.mChannelNo = channelNo;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setChannelType(int channelType) {
		this.mChannelType = channelType;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setStreamType(int streamType) {
		this.mStreamType = streamType;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public boolean isSameFavoriteItem(FavoriteItem item) {
		// 0: local device, 1: EZVIZ device
		if (item.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
			return (item.getDeviceType() == this.getDeviceType()
					&& item.getDeviceDBId() == this.getDeviceDBId()
					&& item.getChannelType() == this.getChannelType()
					&& item.getChannelNo() == this.getChannelNo());
		} else if (DeviceConstant.DEVICE_TYPE_EZVIZ == item.getDeviceType()) {
			// Channel type and db id are ignored for EZVIZ items.
			return (item.getDeviceType() == this.getDeviceType()
					&& item.getDeviceSerial().equals(this.getDeviceSerial())
					&& item.getChannelNo() == this.getChannelNo());
		}
		return false;
	}

	public boolean isSameFavoriteItem(int deviceType, long deviceID,
			int channelType, int channelNo, String deviceSerial) {
		// Like the item overload, the EZVIZ branch ignores the channel type and matches on
		// serial and channel number.
		if (deviceType == DeviceConstant.DEVICE_TYPE_LOCAL) {
			return (deviceType == this.getDeviceType()
					&& deviceID == this.getDeviceDBId()
					&& channelType == this.getChannelType() 
					&& channelNo == this.getChannelNo());
		} else if (DeviceConstant.DEVICE_TYPE_EZVIZ == deviceType) {
			// An empty or null serial never matches, whereas the item overload has no such check.
			if (TextUtils.isEmpty(deviceSerial)){
				return false;
			}
			// equals is called on the argument, so a null serial stored in this item yields false.
			return deviceSerial.equals(this.getDeviceSerial())
					&& channelNo == this.getChannelNo();
		}
		return false;
	}

	public DBFavoriteItem getDBFavoriteItem(){
		// All seven fields go into the bean, and valuedFavoriteItem below reads the same seven
		// back, so a round trip keeps the entry unchanged.
		DBFavoriteItem dbfavorite = new DBFavoriteItem();
		dbfavorite.setChannelNo(getChannelNo());
		dbfavorite.setChannelType(getChannelType());
		dbfavorite.setDeviceID(getDeviceDBId());
		dbfavorite.setDeviceSerial(getDeviceSerial());
		dbfavorite.setDeviceType(getDeviceType());
		dbfavorite.setFavoriteID(getFavoriteID());
		dbfavorite.setStreamType(getStreamType());
		return dbfavorite;
	}
	
	public void valuedFavoriteItem(DBFavoriteItem dbItem){
		setChannelNo(dbItem.getChannelNo());
		setChannelType(dbItem.getChannelType());
		setDeviceDBId(dbItem.getDeviceID());
		setDeviceSerial(dbItem.getDeviceSerial());
		setDeviceType(dbItem.getDeviceType());
		setFavoriteID(dbItem.getFavoriteID());
		setStreamType(dbItem.getStreamType());
	}
	
}
