/*
 * Holds the stored settings of one locally added device. These cover identity (row ID, name,
 * serial, type, user name, password), how to reach the device (registration mode, IP or domain
 * address, port, DDNS address, marker and port, HTTP port), and channel layout as a count plus a
 * first number for analog, IP and zero channels. It also keeps push flags and a domain-tracking
 * ID. Every member is a plain getter or setter with no validation. Defaults therefore mark unset
 * values: -1 for type, registration mode, device port and HTTP port.
 */
package com.ixnomex.dinox.database.bean;

/**
 * 本地设备
 */
public class DBLocalDevice {
    /**
     * These four protected fields can be reached directly by subclasses, while the rest are
     * private. The row ID is read through getID, not getDBId as in the other beans.
     */
    protected long mDBId = 0;
    protected String mName = ""; // 设备名称
    protected String mSerialNo = ""; // 序列号
    private int mType = -1;// 设备类型
    protected String mUserName = ""; // 用户名
    private int mRegMode = -1; // 注册模式
    private String mIpDomainAddress = ""; // IP或Domain地址
    /**
     * Stays -1 until set, while the DDNS port below starts at 80.
     */
    private int mDevicePort = -1;
    private int mAnalogChannelCount = 0; // 模拟通道个数
    private int mAnalogStartChannelNo = 1; // 模拟通道起始通道号
    private int mIPChannelCount = 0; // IP通道个数
    /**
     * Each channel count and its first number are separate fields with no check between them. IP
     * numbering starts at 33 by default, and analog and zero numbering start at 1.
     */
    private int mIPStartChannelNo = 33; // IP通道起始通道号
    private int mZeroChannelCount = 0; // 0通道个数
    private int mZeroStartChannelNo = 1; // 0通道起始通道号
    private String mDDNSAddress = "";
    private String mDDNSMarker= "";
	private int mDDNSPort = 80;
	private int mHTTPPort = -1;     //http端口号
    /**
     * Has no initializer, so Java sets it to 0, as it also does for mDomainID.
     */
    private int mAlarmExportFlag; // 推送标识
    private int mMsgPushRcvFlag = 0; // 消息推送接收标识
    private int mDomainID; // 关联的追踪表ID
    /**
     * Starts null rather than empty like the other strings, so callers must null-check it.
     */
    private String mPassword = null; // 密码

    public void setDeviceType(int deviceType) {
        mType = deviceType;
    }

    public int getDeviceType() {
        return mType;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String deviceName) {
        this.mName = deviceName;
    }

    public String getSerialNo() {
        return this.mSerialNo;
    }

    public void setSerialNo(String serialNo) {
        this.mSerialNo = serialNo;
    }

    public String getUserName() {
        return this.mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public long getID() {
        return this.mDBId;
    }

    public void setDBId(long deviceID) {
        mDBId = deviceID;
    }

    public String getDDNSMarker() {
        return mDDNSMarker;
    }

    public void setDDNSMarker(String DDNSMarker) {
        this.mDDNSMarker = DDNSMarker;
    }

    public int getRegMode() {
        return mRegMode;
    }

    public void setRegMode(int regMode) {
        mRegMode = regMode;
    }

    public String getAddress() {
        return mIpDomainAddress;
    }

    public void setAddress(String address) {
        mIpDomainAddress = address;
    }

    public int getPort() {
        return mDevicePort;
    }

    public void setPort(int devicePort) {
        mDevicePort = devicePort;
    }

    public int getAnalogChannelCount() {
        return mAnalogChannelCount;
    }

    public void setAnalogChannelCount(int analogChannelCount) {
        mAnalogChannelCount = analogChannelCount;
    }

    public int getAnalogStartChannelNo() {
        return mAnalogStartChannelNo;
    }

    public void setAnalogStartChannelNo(int analogStartChannelNo) {
        mAnalogStartChannelNo = analogStartChannelNo;
    }

    public int getIPChannelCount() {
        return mIPChannelCount;
    }

    public void setIPChannelCount(int ipChannelCount) {
        mIPChannelCount = ipChannelCount;
    }

    /**
     * The getter's name does not match its setter, setIPStartChannelNo; both use
     * mIPStartChannelNo.
     */
    public int getIPStartChan() {
        return mIPStartChannelNo;
    }

    public void setIPStartChannelNo(int ipStartChannelNo) {
        mIPStartChannelNo = ipStartChannelNo;
    }

    public void setZeroChannelCount(int zeroChannelCount) {
        mZeroChannelCount = zeroChannelCount;
    }

    public int getZeroChannelCount() {
        return mZeroChannelCount;
    }

    public void setZeroStartChannelNo(int zeroStartChannelNo) {
        mZeroStartChannelNo = zeroStartChannelNo;
    }

    public int getZeroStartChannelNo() {
        return mZeroStartChannelNo;
    }

    public String getDDNSAddress() {
        return mDDNSAddress;
    }

    public void setDDNSAddress(String address) {
        mDDNSAddress = address;
    }

    public int getDDNSPort() {
        return mDDNSPort;
    }

    public void setDDNSPort(int DDNSPort) {
        this.mDDNSPort = DDNSPort;
    }

	public void setAlarmExportFlag(int flag) {
		this.mAlarmExportFlag = flag;
	}

	public int getAlarmExportFlag() {
		return this.mAlarmExportFlag;
	}

	public void setMsgPushRcvFlag(int flag) {
		this.mMsgPushRcvFlag = flag;
	}

	public int getMsgPushRcvFlag() {
		return this.mMsgPushRcvFlag;
	}

	public void setDomainID(int DomainID) {
		this.mDomainID = DomainID;
	}

	public int getDomainID() {
		return this.mDomainID;
	}

    public void setHTTPPort(int port) {
        mHTTPPort = port;
    }

    public int getHTTPPort() {
        return mHTTPPort;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
