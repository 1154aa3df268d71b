/*
 * Models one locally reached device, which is addressed either by IP or domain and port, or by
 * DDNS address, marker and port, depending on the registration mode. It also holds channel counts
 * and start numbers for each channel kind, a login counter and the alarm output list. Channels sit
 * in two lists guarded by one lock: every added channel goes into the full list, and those enabled
 * at add time also go into the enabled list. Callers read both lists through cloned copies.
 * getDBDevice and valuedDevice copy the same set of persisted fields to and from a DBLocalDevice.
 * isSameDevice decides identity only from the address fields of the current mode.
 */
package com.ixnomex.dinox.entity;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.database.bean.DBLocalDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设备实体
 * 
 * @see DBLocalDevice
 */
public class LocalDevice extends BaseDevice {

	/**
	 * 登录的方式: 1为IP/域名, 其他为DDNS
	 */
	private int mRegMode = DeviceConstant.REG_MODE_IP_DOMAIN;
	/**
	 * 域名或者IP地址
	 */
	private String mIpDomainAddress = "";
	/**
	 * 端口
	 */
	private int mDevicePort = 8000;
	/**
	 * 模拟通道数
	 */
	private int mAnalogChannelCount = 0;
	/**
	 * 模拟通道起始通道号
	 */
	private int mAnalogStartChannelNo = 1;
	/**
	 * IP通道数
	 */
	private int mIPChannelCount = 0;
	/**
	 * IP通道起始通道号
	 */
	private int mIPStartChannelNo = 33;
	/**
	 * 零通道数
	 */
	private int mZeroChannelCount = 0;
	/**
	 * 零通道起始通道号
	 */
	private int mZeroStartChannelNo = 1;
	/**
	 * DDNS域名
	 */
	private String mDDNSAddress = "";
	/**
	 * DDNS标号
	 */
	private String mDDNSMarker = "";
	/**
	 * DDNS端口
	 */
	private int mDDNSPort = 80;
	/**
	 * HTTP端口
	 */
	private int mHTTPPort = -1;
	/**
	 * 送警模式
	 */
	private int mAlarmExportFlag;
	/**
	 * 设备的域ID
	 */
	private int mDomainID;
	/**
	 * 登录用户ID
	 */
	private int mUserID = -1;
	/**
	 * 报警输出通道数
	 */
	private int mOutPutAlarmCount;
	/**
	 * 消息推送接收标志
	 */
	private int mMsgPushRcvFlag = 0;
	/**
	 * 通道
	 */
	private final ArrayList<LocalChannel> mChannelList = new ArrayList<LocalChannel>();
	/**
	 * Holds the channels whose isEnable was true at the moment they were added. The enable state
	 * is not checked again later, so this list does not follow a channel that is enabled or
	 * disabled after being added.
	 */
	private final ArrayList<LocalChannel> mEnableChannelList = new ArrayList<LocalChannel>();
	/**
	 * One lock covers both channel lists, so an add or clear updates them together and a reader
	 * never sees one list changed without the other.
	 */
	private final Object mChannelListLock = new Object();
	/**
	 * 设备登录的用户连接数
	 */
	private int mLoginCount = 0;
	/**
	 * No method of this class takes this lock, including the login counter methods below. Any
	 * locking around them is left to callers that obtain it through getLoginLock.
	 */
	private final Object mLoginLock = new Object();
	/**
	 * 设备的输出报警通道列表
	 */
	private final ArrayList<OutputAlarmConfig> mOutPutAlarmList = new ArrayList<LocalDevice.OutputAlarmConfig>();
	/**
	 * Guards mOutPutAlarmList for the add, replace and get methods below.
	 */
	private final Object mOutPutAlarmLock = new Object();

	/**
	 * Leaves every field at its initializer: IP/domain mode, device port 8000, IP channels
	 * starting at 33, DDNS port 80, and HTTP port and user ID at -1.
	 */
	public LocalDevice() {

	}

	/**
	 * The device type is always DEVICE_TYPE_LOCAL here, and the given regMode replaces the
	 * IP/domain default.
	 */
	public LocalDevice(String deviceName, String serialNo, long DBId,
			String loginName, String password, int regMode) {
		super(deviceName, serialNo, DBId, DeviceConstant.DEVICE_TYPE_LOCAL, loginName,
				password);
		mRegMode = regMode;
	}

	/** 需要重置数据库ID的时候,调用这个方法 */
	@Override
	public void setDBId(long DBId) {
		// Writes the inherited field directly. valuedDevice routes the stored row ID through here
		// when loading from the database.
		mDBId = DBId;
	}

	public String getDDNSMarker() {
		return mDDNSMarker;
	}

	public void setDDNSMarker(String alias) {
		mDDNSMarker = alias;
	}

	@Override
	public String getSerialNo() {
		return mSerialNo;
	}

	@Override
	public void setSerialNo(String serialNo) {
		this.mSerialNo = serialNo;
	}

	public int getRegMode() {
		return mRegMode;
	}

	public void setRegMode(int regMode) {
		mRegMode = regMode;
	}

	public String getIpDomainAddress() {
		return mIpDomainAddress;
	}

	public void setIpDomainAddress(String ip_domain) {
		mIpDomainAddress = ip_domain;
	}

	/**
	 * Returns the IP/domain port only. The DDNS port is kept separately in mDDNSPort and read with
	 * getDDNSPort.
	 */
	public int getPort() {
		return mDevicePort;
	}

	public void setPort(int port) {
		mDevicePort = port;
	}

	@Override
	public String getUserName() {
		return mUserName;
	}

	@Override
	public void setUserName(String loginName) {
		this.mUserName = loginName;
	}

	public int getAnalogChannelCount() {
		return mAnalogChannelCount;
	}

	public void setAnalogChannelCount(int AnalogChannelNum) {
		this.mAnalogChannelCount = AnalogChannelNum;
	}

	public int getAnalogStartChannelNo() {
		return mAnalogStartChannelNo;
	}

	public void setAnalogStartChannelNo(int analogStartChannelNo) {
		this.mAnalogStartChannelNo = analogStartChannelNo;
	}

	public int getIPChannelCount() {
		return mIPChannelCount;
	}

	public void setIPChannelCount(int iPChannelNum) {
		this.mIPChannelCount = iPChannelNum;
	}

	public int getIPStartChan() {
		return mIPStartChannelNo;
	}

	public void setIPStartChannelNo(int iPStartChannel) {
		this.mIPStartChannelNo = iPStartChannel;
	}

	public void setZeroChannelCount(int zeroChannelNum) {
		this.mZeroChannelCount = zeroChannelNum;
	}

	public int getZeroChannelCount() {
		return mZeroChannelCount;
	}

	public void setZeroStartChannelNo(int zeroStartChannel) {
		this.mZeroStartChannelNo = zeroStartChannel;
	}

	public int getZeroStartChannelNo() {
		return mZeroStartChannelNo;
	}

	public String getDDNSAddress() {
		return mDDNSAddress;
	}

	public void setDDNSAddress(String dDNSAddress) {
		this.mDDNSAddress = dDNSAddress;
	}

	public int getDDNSPort() {
		return mDDNSPort;
	}

	public void setDDNSPort(int dDNSPort) {
		this.mDDNSPort = dDNSPort;
	}

	public void setHTTPPort(int HTTPPort) {
		this.mHTTPPort = HTTPPort;
	}

	public int getHTTPPort() {
		return mHTTPPort;
	}

	public void setAlarmExportFlag(int alarmExportFlag) {
		this.mAlarmExportFlag = alarmExportFlag;
	}

	public int getAlarmExportFlag() {
		return mAlarmExportFlag;
	}

	public void setDomainID(int nDomainID) {
		mDomainID = nDomainID;
	}

	public int getDomainID() {
		return mDomainID;
	}

	public void setUserID(int userID) {
		mUserID = userID;
	}

	public int getUserID() {
		return mUserID;
	}

	public void setOutPutAlarmCount(int outPutAlarmCount) {
		mOutPutAlarmCount = outPutAlarmCount;
	}

	public int getOutPutAlarmCount() {
		return mOutPutAlarmCount;
	}

	public void setMsgPushRcvFlag(int msgPushRcvFlag) {
		mMsgPushRcvFlag = msgPushRcvFlag;
	}

	public int getMsgPushRcvFlag() {
		return mMsgPushRcvFlag;
	}

	/** 用户当前登录的连接数 */
	public void addLoginCount() {
		// No upper bound and no lock. Each successful login is expected to be matched by one
		// subLoginCount.
		mLoginCount += 1;
	}

	public void subLoginCount() {
		// The count never goes below zero. A call at zero logs a warning built from a new
		// Throwable, whose stack trace shows the unbalanced caller, and the count stays 0. For
		// example, two adds and three subs end at 0 with one warning.
		if (mLoginCount <= 0) {
			CustomLog.w(new Throwable("mLoginCount 计算不正确"));
		} else {
			mLoginCount -= 1;
		}
	}

	public int getLoginCount() {
		return mLoginCount;
	}

	/**
	 * Drops the count to 0 without any warning, unlike repeated subLoginCount calls.
	 */
	public void resetLoginCount() {
		mLoginCount = 0;
	}

	public Object getLoginLock() {
		return mLoginLock;
	}

	@Override
	public boolean isSameDevice(BaseDevice device) {
		// Returns false for null, for a non-LocalDevice, or when the registration modes differ. In
		// IP/domain mode, address and device port must both match. In any other mode, DDNS
		// address, marker and DDNS port must all match. Name, serial and credentials are never
		// compared, so two entries with address "a" and port 8000 count as the same device even if
		// their names differ.
		boolean result = false;
		if (device instanceof LocalDevice) {
			LocalDevice newDevice = (LocalDevice) device;
			if (newDevice.getRegMode() == this.mRegMode) {
				if (newDevice.getRegMode() == DeviceConstant.REG_MODE_IP_DOMAIN) {
					if (mIpDomainAddress.equals(newDevice.getIpDomainAddress())
							&& mDevicePort == newDevice.getPort()) {
						result = true;
					}
				} else {
					if (mDDNSAddress.equals(newDevice.getDDNSAddress())
							&& mDDNSMarker.equals(newDevice.getDDNSMarker())
							&& newDevice.getDDNSPort() == mDDNSPort) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 删除所有的通道
	 * 
	 * @see BaseChannel
	 */
	public void deleteAllChannel() {
		// Empties the full and enabled lists together under one lock. The channel counts and start
		// numbers are left unchanged.
		synchronized (mChannelListLock) {
			mChannelList.clear();
			mEnableChannelList.clear();
		}
	}

	/** 添加通道 */
	public void addChannel(ArrayList<LocalChannel> channelList) {
		// A null or empty argument returns at once and touches no list.
		if (null == channelList || channelList.isEmpty()) {
			return;
		}

		synchronized (mChannelListLock) {
			// Picks out the enabled channels first, based on their state right now. The whole
			// argument, disabled channels included, is then appended to the full list.
			Iterator<LocalChannel> itr = channelList.iterator();
			LocalChannel LocalChannel;
			while (itr.hasNext()) {
				LocalChannel = itr.next();
				if (LocalChannel.isEnable()) {
					mEnableChannelList.add(LocalChannel);
				}
			}

			// Appends without checking for duplicates, so adding the same channel twice makes it
			// appear twice in both lists.
			mChannelList.addAll(channelList);
		}
	}

	/**
	 * 添加通道
	 * 
	 * @see BaseChannel
	 */
	@Override
	public boolean addChannel(BaseChannel channel) {
		// Any channel that is not a LocalChannel, including null since instanceof fails on null,
		// is rejected with false and nothing is added.
		if (!(channel instanceof LocalChannel)) {
			return false;
		}

		synchronized (mChannelListLock) {
			LocalChannel LocalChannel = (LocalChannel) channel;
			if (LocalChannel.isEnable()) {
				mEnableChannelList.add(LocalChannel);
			}
			mChannelList.add(LocalChannel);
		}

		return true;
	}

	/** 单个通道查询 ,channelNo是总通道号 */
	public LocalChannel queryChannel(int channelNo) {
		// Matches on channel number alone and returns the earliest added match, or null if none
		// matches. With the defaults, analog and zero channels both start at 1, so a number shared
		// between kinds returns whichever of them was added first.
		synchronized (mChannelListLock) {
			Iterator<LocalChannel> itr = mChannelList.iterator();
			LocalChannel channel;
			while (itr.hasNext()) {
				channel = itr.next();
				if (channel.getChannelNo() == channelNo) {
					return channel;
				}
			}
		}
		return null;
	}

	/**
	 * 根据channelNo查询单个通道
	 * 
	 * <p>
	 * 注意: 与查询{@link #queryChannel(int)}的区别
	 * </p>
	 */
	public LocalChannel queryChannel(int channelType, int channelNo) {
		// Requires both the type and the number to match. This tells apart channels of different
		// kinds that share a number.
		synchronized (mChannelListLock) {
			Iterator<LocalChannel> itr = mChannelList.iterator();
			LocalChannel channel;
			while (itr.hasNext()) {
				channel = itr.next();
				if (channelType == channel.getChannelType()) {
					if (channel.getChannelNo() == channelNo) {
						return channel;
					}
				}
			}
		}
		return null;
	}

	public ArrayList<LocalChannel> getAllChannelWithClone() {
		synchronized (mChannelListLock) {
            // ArrayList.clone is shallow: the caller gets a new list it can change freely, but the
            // LocalChannel objects inside are the same ones this device holds.
            return (ArrayList<LocalChannel>) mChannelList.clone();
		}
	}

	@Override
	public int getChannelListSize() {
		synchronized (mChannelListLock) {
			return mChannelList.size();
		}
	}

	public ArrayList<LocalChannel> getEnableChannelListWithClone() {
		synchronized (mChannelListLock) {
            // Also a shallow copy, with the same shared channel objects as the list returned by
            // getAllChannelWithClone.
            return (ArrayList<LocalChannel>) mEnableChannelList.clone();
		}
	}

	public void addOutPutAlarm(OutputAlarmConfig oac) {
		synchronized (mOutPutAlarmLock) {
			// No null or duplicate check is made. The list and mOutPutAlarmCount are independent,
			// so adding an entry does not change the count.
			mOutPutAlarmList.add(oac);
		}
	}

	public void setOutPutAlarmList(ArrayList<LocalDevice.OutputAlarmConfig> outPutAlarmList) {
		synchronized (mOutPutAlarmLock) {
			// Clears and refills the list under the lock, so no locked reader sees it
			// half-replaced. A null argument makes ArrayList.addAll throw after the clear, leaving
			// the list empty.
			mOutPutAlarmList.clear();
			mOutPutAlarmList.addAll(outPutAlarmList);
		}
	}

	public ArrayList<LocalDevice.OutputAlarmConfig> getOutPutAlarmList() {
		synchronized (mOutPutAlarmLock) {
			// Returns the internal list itself. Caller changes affect this device directly, and
			// anything the caller does after the return happens outside the lock.
			return mOutPutAlarmList;
		}
	}

	public int getEnableChannelListSize() {
		synchronized (mChannelListLock) {
			return mEnableChannelList.size();
		}
	}

	public DBLocalDevice getDBDevice() {
		// Copies addressing, port, channel count and start number, flag, identity and credential
		// fields into a new DBLocalDevice. The channel lists, login count, user ID, output alarm
		// count and output alarm list are not included.
		DBLocalDevice dbDeviceInfo = new DBLocalDevice();
		dbDeviceInfo.setAddress(this.getIpDomainAddress());
		dbDeviceInfo.setAlarmExportFlag(this.getAlarmExportFlag());
		dbDeviceInfo.setAnalogChannelCount(this.getAnalogChannelCount());
		dbDeviceInfo.setAnalogStartChannelNo(this.getAnalogStartChannelNo());
		dbDeviceInfo.setDDNSAddress(this.getDDNSAddress());
		dbDeviceInfo.setDDNSMarker(this.getDDNSMarker());
		dbDeviceInfo.setDDNSPort(this.getDDNSPort());
		dbDeviceInfo.setDeviceType(this.getDeviceType());
		dbDeviceInfo.setDomainID(this.getDomainID());
		dbDeviceInfo.setHTTPPort(this.getHTTPPort());
		dbDeviceInfo.setDBId(this.getDBId());
		dbDeviceInfo.setIPChannelCount(this.getIPChannelCount());
		dbDeviceInfo.setIPStartChannelNo(this.getIPStartChan());
		dbDeviceInfo.setMsgPushRcvFlag(this.getMsgPushRcvFlag());
		dbDeviceInfo.setName(this.getName());
		dbDeviceInfo.setPassword(this.getPassword());
		dbDeviceInfo.setPort(this.getPort());
		dbDeviceInfo.setRegMode(this.getRegMode());
		dbDeviceInfo.setSerialNo(this.getSerialNo());
		dbDeviceInfo.setUserName(this.getUserName());
		dbDeviceInfo.setZeroChannelCount(this.getZeroChannelCount());
		dbDeviceInfo.setZeroStartChannelNo(this.getZeroStartChannelNo());
		return dbDeviceInfo;
	}

	/**
	 * Mirrors getDBDevice field for field, so a field added to one should be added to the other.
	 * Fields the DB object does not carry keep their current values, and a null argument throws.
	 */
	public void valuedDevice(DBLocalDevice dbDevice) {

		this.setIpDomainAddress(dbDevice.getAddress());
		this.setAlarmExportFlag(dbDevice.getAlarmExportFlag());
		this.setAnalogChannelCount(dbDevice.getAnalogChannelCount());
		this.setAnalogStartChannelNo(dbDevice.getAnalogStartChannelNo());
		this.setDDNSAddress(dbDevice.getDDNSAddress());
		this.setDDNSMarker(dbDevice.getDDNSMarker());
		this.setDDNSPort(dbDevice.getDDNSPort());
		this.setDeviceType(dbDevice.getDeviceType());
		this.setDomainID(dbDevice.getDomainID());
		this.setHTTPPort(dbDevice.getHTTPPort());
		// The database row ID is read with getID, not getDBId, and stored through the overriding
		// setDBId.
		this.setDBId(dbDevice.getID());
		this.setIPChannelCount(dbDevice.getIPChannelCount());
		this.setIPStartChannelNo(dbDevice.getIPStartChan());
		this.setMsgPushRcvFlag(dbDevice.getMsgPushRcvFlag());
		this.setName(dbDevice.getName());
		this.setPassword(dbDevice.getPassword());
		this.setPort(dbDevice.getPort());
		this.setRegMode(dbDevice.getRegMode());
		this.setSerialNo(dbDevice.getSerialNo());
		this.setUserName(dbDevice.getUserName());
		this.setZeroChannelCount(dbDevice.getZeroChannelCount());
		this.setZeroStartChannelNo(dbDevice.getZeroStartChannelNo());
	}

	/**
	 * Holds one alarm output's number, name and its enabled and open flags. The field initializers
	 * are always overwritten, because the only constructor sets all four fields.
	 */
	public static class OutputAlarmConfig {
		private boolean mIsEnable = false;
		private boolean mIsOpen = false;
		private String mName = null;
		private int mAlarmNumber = -1; // 报警号

		public OutputAlarmConfig(int number, boolean isEnable, boolean isOpen,
								 String name) {
			mAlarmNumber = number;
			mIsEnable = isEnable;
			mIsOpen = isOpen;
			mName = name;
		}

		public void setAlarmEnable(boolean isEnable) {
			this.mIsEnable = isEnable;
		}

		public boolean isAlarmEnable() {
			return mIsEnable;
		}

		public void setAlarmOpen(boolean isOpen) {
			this.mIsOpen = isOpen;
		}

		public boolean isAlarmOpen() {
			return mIsOpen;
		}

		public void setName(String name) {
			this.mName = name;
		}

		public String getName() {
			return this.mName;
		}

		public void setAlarmNumber(int number) {
			mAlarmNumber = number;
		}

		public int getAlarmNumber() {
			return mAlarmNumber;
		}
	}
}
