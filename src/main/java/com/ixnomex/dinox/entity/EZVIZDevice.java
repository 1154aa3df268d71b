/*
 * Represents an EZVIZ cloud device: beyond the base identity it carries CAS, device, local, stream
 * and VTM addresses and ports, encryption settings, links to a belonging and a main device, and
 * its own channel list. The channel list is guarded by synchronizing on the list itself, and
 * readers get either a shallow clone or a single lookup. updateValue copies live state from
 * another instance with the same serial, while getDBEZVIZDevice and valuedDevice convert to and
 * from the stored bean, which carries only account, type, db id, password, name, serial and user
 * name.
 */
package com.ixnomex.dinox.entity;

import android.text.TextUtils;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.database.bean.DBEZVIZDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;

import java.util.ArrayList;

public class EZVIZDevice extends BaseDevice {
	/**
	 * The final list is its own lock in addChannel, getChannelListSize, getAllChannelWithClone and
	 * queryChannel; any new access must synchronize on it too.
	 */
	private final ArrayList<EZVIZChannel> mChannelList = new ArrayList<EZVIZChannel>();
	/**
	 * Handed out by getPasswordLock; nothing in this class locks on it, so callers coordinate
	 * through it themselves.
	 */
	private final Object mGetPasswordLock = new Object();

	private String mOperationCode = null;
	private String mCasIp = null;
	/**
	 * Ports default to -1 and addresses to null until connection details are filled in.
	 */
	private int mCasPort = -1;
	private String mDeviceIp = null;
	private int mDevicePort = -1;
	private int mStreamPort = -1;
	private String mLocalDeviceIp = null;
	private int mLocalDevicePort = -1;
	private int mLocalStreamPort = -1;
	private int mUpnpValue = -1;
	private boolean mIsStreamEncryptOpen = false;
	private String mStreamServerPassword = "";
	private int mSignalEncryptType = -1;
	private String mSignalEncryptKey = null;
	private String mAccount = "";
	private String mDeviceBelongSerial = null;
	private int mDeviceBelongNo = -1;
	
	private EZVIZDevice mBelongDevice = null;
	private EZVIZDevice mMainDevice = null;
	
	private String mVtmIp = null;
	private int mVtmPort = -1;

	private boolean mIsLan = false;// 是否局域网连接
	/**
	 * Stays 0 until resetCancelPasswordTime stamps the current time in milliseconds.
	 */
	private long mCancelPasswordTime = 0;
	
	private int mVideoType = 0;// 视频类型
	

	/**
	 * Sets the type code to the EZVIZ constant so favorite and storage code can tell these devices
	 * from local ones.
	 */
	public EZVIZDevice() {
		// EZVIZ device type
		this.setDeviceType(DeviceConstant.DEVICE_TYPE_EZVIZ);
	}

	public void setVideoType(int type){
		mVideoType = type;
	}
	public int getVideoType(){
		return mVideoType;
	}
	
	public void setOperationCode(String operationCode) {
		this.mOperationCode = operationCode;
	}

	public String getOperationCode() {
		return mOperationCode;
	}

	public void setCasIp(String ip) {
		mCasIp = ip;
	}

	public String getCasIp() {
		return mCasIp;
	}

	public int getCasPort() {
		return mCasPort;
	}

	public void setCasPort(int port) {
		this.mCasPort = port;
	}

	public boolean isStreamEncryptOpen() {
		return mIsStreamEncryptOpen;
	}

	public void setStreamEncryptOpen(boolean isEncrypt) {
		this.mIsStreamEncryptOpen = isEncrypt;
	}

	public void setDeviceIp(String ip) {
		this.mDeviceIp = ip;
	}

	public String getDeviceIp() {
		return this.mDeviceIp;
	}

	public void setDevicePort(int port) {
		this.mDevicePort = port;
	}

	public int getDevicePort() {
		return this.mDevicePort;
	}

	public void setStreamPort(int port) {
		this.mStreamPort = port;
	}

	public int getStreamPort() {
		return this.mStreamPort;
	}

	public void setLocalDeviceIp(String ip) {
		this.mLocalDeviceIp = ip;
	}

	public String getLocalDeviceIp() {
		return this.mLocalDeviceIp;
	}

	public void setLocalDevicePort(int port) {
		this.mLocalDevicePort = port;
	}

	public int getLocalDevicePort() {
		return this.mLocalDevicePort;
	}

	public void setLocalStreamPort(int port) {
		this.mLocalStreamPort = port;
	}

	public int getLocalStreamPort() {
		return this.mLocalStreamPort;
	}

	public void setUpnpValue(int value) {
		this.mUpnpValue = value;
	}

	public int getUpnpValue() {
		return this.mUpnpValue;
	}

	public void setSignalEncryptType(int type) {
		this.mSignalEncryptType = type;
	}

	public int getSignalEncryptType() {
		return this.mSignalEncryptType;
	}

	public void setSignalEncryptKey(String encryptKey) {
		this.mSignalEncryptKey = encryptKey;
	}

	public String getSignalEncryptKey() {
		// Never returns null: a null or empty key comes back as "", and the stream server password
		// getter below behaves the same way.
		return TextUtils.isEmpty(mSignalEncryptKey) ? "" : mSignalEncryptKey;
	}

	public void setStreamServerPassword(String password) {
		this.mStreamServerPassword = password;
	}

	public String getStreamServerPassword() {
		return TextUtils.isEmpty(mStreamServerPassword) ? ""
				: mStreamServerPassword;
	}

	public void setAccount(String account) {
		this.mAccount = account;
	}

	public String getAccount() {
		return this.mAccount;
	}

	public void setBelongSerial(String serial) {
		this.mDeviceBelongSerial = serial;
	}

	public String getBelongSerial() {
		return this.mDeviceBelongSerial;
	}

	public void setBelongNo(int belongNo) {
		this.mDeviceBelongNo = belongNo;
	}

	public int getBelongNo() {
		return this.mDeviceBelongNo;
	}
	
	public void setBelongDevice(EZVIZDevice belongDevice){
		this.mBelongDevice = belongDevice;
	}
	
	public EZVIZDevice getBelongDevice(){
		return mBelongDevice;
	}
	
	public void setMainDevice(EZVIZDevice mainDevice){
		mMainDevice = mainDevice;
	}
	
	public EZVIZDevice getMainDevice(){
		return mMainDevice;
	}

	public boolean isHaveBelongDevice(){
		// All three must hold: a belong serial set, a linked device object, and that device
		// online; with a serial set but the linked device offline the result is false.
		return (mDeviceBelongSerial != null && mBelongDevice != null && mBelongDevice.isOnLine());
	}
	
	public boolean isHaveMainDevice(){
		return (mMainDevice != null);
	}
	
	public void setIsLan(boolean isLan) {
		this.mIsLan = isLan;
	}

	public boolean isLan() {
		return mIsLan;
	}

	@Override
	public boolean isSameDevice(BaseDevice device) {
		// A null argument or one with an empty serial records ERROR_PARAMETER_ERROR in the
		// ErrorsManager and returns false.
		if (device == null || TextUtils.isEmpty(device.getSerialNo())) {
			// invalid device
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
			return false;
		}

		// Identity is by serial alone, so any BaseDevice with the same serial counts, whatever its
		// other fields or class.
		return device.getSerialNo().equals(this.getSerialNo());
	}

	@Override
	public boolean addChannel(BaseChannel channel) {
		synchronized (mChannelList) {
			// A channel of any other class is rejected with false; no duplicate check is made, so
			// adding one channel twice stores it twice.
			if (!(channel instanceof EZVIZChannel)) {
				return false;
			}

			EZVIZChannel ezvizChannel = (EZVIZChannel) channel;
			mChannelList.add(ezvizChannel);
		}
		return true;
	}

	@Override
	public int getChannelListSize() {
		synchronized (mChannelList) {
			return mChannelList.size();
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<EZVIZChannel> getAllChannelWithClone() {
		synchronized (mChannelList) {
			// Shallow copy: the caller may change the returned list freely, but the channel
			// objects are shared with this device.
			return (ArrayList<EZVIZChannel>) mChannelList.clone();
		}
	}

	public EZVIZChannel queryChannel(int channelNo) {
		synchronized (mChannelList) {
			// Returns the first channel with that number, or null when none matches.
			for (EZVIZChannel channel : mChannelList) {
				if (channel.getChannelNo() == channelNo) {
					return channel;
				}
			}
		}
		return null;
	}

	public void updateValue(EZVIZDevice device) {
		// equals is not overridden here or in BaseDevice, so this only skips copying a device onto
		// itself.
		if (equals(device)) {
			return;
		}
		if (TextUtils.isEmpty(device.getSerialNo())) {
			return;
		}

		// Values are copied only between devices with the same serial; a mismatch leaves this
		// device untouched.
		if (!device.getSerialNo().equals(this.getSerialNo())) {
			return;
		}

		// Password, db id, operation code, signal encrypt type, video type and the channel list
		// are not copied, and the encrypt key and stream server password arrive through getters
		// that turn null into "".
		setAccount(device.getAccount());
		setBelongDevice(device.getBelongDevice());
		setBelongNo(device.getBelongNo());
		setBelongSerial(device.getBelongSerial());
		setCasIp(device.getCasIp());
		setCasPort(device.getCasPort());
		setDeviceIp(device.getDeviceIp());
		setDevicePort(device.getDevicePort());
		setDeviceType(device.getDeviceType());
		setStreamEncryptOpen(device.isStreamEncryptOpen());
		setSignalEncryptKey(device.getSignalEncryptKey());
		setIsLan(device.isLan());
		setLocalDeviceIp(device.getLocalDeviceIp());
		setLocalDevicePort(device.getLocalDevicePort());
		setLocalStreamPort(device.getLocalStreamPort());
		setMainDevice(device.getMainDevice());
		setName(device.getName());
		setOnline(device.isOnLine());
		setSerialNo(device.getSerialNo());
		setStreamServerPassword(device.getStreamServerPassword());
		setStreamPort(device.getStreamPort());
		setUpnpValue(device.getUpnpValue());
		setUserName(device.getUserName());

		setVtmIp(device.getVtmIp());
		setVtmPort(device.getVtmPort());
		
	}

	public DBEZVIZDevice getDBEZVIZDevice() {
		// The bean receives only identity and credential fields; connection data and channels are
		// not part of it.
		DBEZVIZDevice dbDevice = new DBEZVIZDevice();
		dbDevice.setAccount(getAccount());
		dbDevice.setDeviceType(getDeviceType());
		dbDevice.setDBId(getDBId());
		dbDevice.setPassword(getPassword());
		dbDevice.setName(getName());
		dbDevice.setSerialNo(getSerialNo());
		dbDevice.setUserName(getUserName());
		return dbDevice;
	}

	/**
	 * Inverse of getDBEZVIZDevice: overwrites the same seven fields and leaves connection state as
	 * it was.
	 */
	public void valuedDevice(DBEZVIZDevice dbDevice) {
		setAccount(dbDevice.getAccount());
		setDBId(dbDevice.getDBId());
		setDeviceType(dbDevice.getDeviceType());
		setName(dbDevice.getName());
		setPassword(dbDevice.getPassword());
		setSerialNo(dbDevice.getSerialNo());
		setUserName(dbDevice.getUserName());
	}
	
	public Object getPasswordLock() {
		return mGetPasswordLock;
	}

	public long getCancelPasswordTime() {
		return mCancelPasswordTime;
	}

	public void resetCancelPasswordTime() {
		this.mCancelPasswordTime = System.currentTimeMillis();
	}
	
	
	public String getVtmIp() {
		return mVtmIp;
	}

	public void setVtmIp(String vtmIp) {
		this.mVtmIp = vtmIp;
	}

	public int getVtmPort() {
		return mVtmPort;
	}

	public void setVtmPort(int vtmPort) {
		this.mVtmPort = vtmPort;
	}
	
}
