/*
 * Links a device channel, identified by device type, device row ID, serial number, channel type
 * and channel number, to a window index, and also records the ID of its own stored row. It
 * converts to and from DBMemoryChannel for storage, and cloneValue copies its values into another
 * instance. Instances sort by window index. It also passes between Android components as a
 * Parcelable, where the write order and read order must match field for field.
 */
package com.ixnomex.dinox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnomex.dinox.database.bean.DBMemoryChannel;

/**
 * 需要记忆的通道
 * 
 * @see BaseChannel
 */
public class MemoryChannel implements Comparable<MemoryChannel>, Parcelable {

	/**
	 * Each numeric field starts at -1 and the serial number at null until a constructor, a setter,
	 * valuedChannel or a parcel fills it.
	 */
	private int mDeviceType = -1;
	/** 记忆表的ID */
	private long mMemoryDBId = -1;
	/** 设备信息表的ID */
	private long mDeviceID = -1;
	private int mChannelType = -1;
	/** 局域网的通道号,是真实的通道号,不是总的通道号 */
	private int mChannelNo = -1;
	private String mDeviceSerialNo = null;
	private int mWindowIndex = -1;

	public MemoryChannel() {

	}

	/**
	 * The memory row ID is not set by this constructor and stays -1 until setMemoryDBId or
	 * valuedChannel sets it.
	 */
	public MemoryChannel(int deviceType, long deviceId, String serialno,
			int channelType, int channelNo, int windowIndex) {
		mDeviceType = deviceType;
		mDeviceID = deviceId;
		mDeviceSerialNo = serialno;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mWindowIndex = windowIndex;

	}

	public void setMemoryDBId(long selectedID) {
		this.mMemoryDBId = selectedID;
	}

	public long getMemoryDBId() {
		return mMemoryDBId;
	}

	public void setDeviceType(int deviceType) {
		this.mDeviceType = deviceType;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public String getDeviceSerialNo() {
		return mDeviceSerialNo;
	}

	public void setDeviceSerialNo(String serialNo) {
		this.mDeviceSerialNo = serialNo;
	}

	public void setDeviceID(long devID) {
		this.mDeviceID = devID;
	}

	public long getDeviceID() {
		return mDeviceID;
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

	public void setWindowIndex(int windowIndex) {
		this.mWindowIndex = windowIndex;
	}

	public int getWindowIndex() {
		return mWindowIndex;
	}

	/**
	 * Copies all seven fields, including the memory row ID, so a channel never given one is
	 * converted with -1.
	 */
	public DBMemoryChannel getDBMemoryChannel() {
		DBMemoryChannel channel = new DBMemoryChannel();
		channel.setChannelNo(getChannelNo());
		channel.setChannelType(getChannelType());
		channel.setDeviceID(getDeviceID());
		channel.setDeviceSerialNo(getDeviceSerialNo());
		channel.setDeviceType(getDeviceType());
		channel.setMemoryDBId(getMemoryDBId());
		channel.setWindowIndex(getWindowIndex());
		return channel;
	}

	public void valuedChannel(DBMemoryChannel channelInfo) {
		this.setChannelNo(channelInfo.getChannelNo());
		this.setChannelType(channelInfo.getChannelType());
		this.setDeviceID(channelInfo.getDeviceID());
		this.setDeviceSerialNo(channelInfo.getDeviceSerialNo());
		this.setDeviceType(channelInfo.getDeviceType());
		this.setMemoryDBId(channelInfo.getMemoryDBId());
		this.setWindowIndex(channelInfo.getWindowIndex());
	}

	/**
	 * 克隆对象值
	 * 
	 * @param item
	 */
	public void cloneValue(MemoryChannel item) {
		// Copies from this object into the argument, not the other way round. The serial string
		// reference ends up shared by both, and a null item throws.
		item.setChannelNo(this.getChannelNo());
		item.setChannelType(this.getChannelType());
		item.setDeviceID(this.getDeviceID());
		item.setMemoryDBId(this.getMemoryDBId());
		item.setDeviceSerialNo(this.getDeviceSerialNo());
		item.setDeviceType(this.getDeviceType());
		item.setWindowIndex(this.getWindowIndex());
	}

	@Override
	public int compareTo(MemoryChannel another) {
		// Orders by ascending window index using only comparisons, so no subtraction can overflow.
		// For example, 2 against 5 gives -1, 5 against 2 gives 1, and equal indexes give 0.
		if (getWindowIndex() > another.getWindowIndex()) {
			return 1;
		} else {
			return getWindowIndex() == another.getWindowIndex() ? 0 : -1;
		}
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances, and it does so through the
	 * private Parcel constructor below.
	 */
	public static final Parcelable.Creator<MemoryChannel> CREATOR = new ParcelableCreator();

	private static class ParcelableCreator implements
			Parcelable.Creator<MemoryChannel> {
		@Override
		public MemoryChannel createFromParcel(Parcel source) {
			return new MemoryChannel(source);
		}

		@Override
		public MemoryChannel[] newArray(int size) {
			return new MemoryChannel[size];
		}

	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only primitives and a string, with no file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order int, long, long, int, int, string, int. The Parcel constructor must
		// read in exactly this order, so any field added or moved here must be changed there too.
		dest.writeInt(mDeviceType);
		dest.writeLong(mMemoryDBId);
		dest.writeLong(mDeviceID);
		dest.writeInt(mChannelType);
		dest.writeInt(mChannelNo);
		dest.writeString(mDeviceSerialNo);
		dest.writeInt(mWindowIndex);
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them, and is reached only through
	 * CREATOR.
	 */
	private MemoryChannel(Parcel psrc) {
		mDeviceType = psrc.readInt();
		mMemoryDBId = psrc.readLong();
		mDeviceID = psrc.readLong();
		mChannelType = psrc.readInt();
		mChannelNo = psrc.readInt();
		mDeviceSerialNo = psrc.readString();
		mWindowIndex = psrc.readInt();
	}

}
