/*
 * Holds one device's connection details, which are set only through the constructor and read back
 * by getters; nothing changes them afterwards.
 */
package com.mobile.qrcodeanalysis;

public class QrDeviceInfo {
    
    /**
     * Named values for the registration type; nothing here makes getRegType return one of them.
     */
    public static final int QR_IPADDRESS_MODE = 0;
    public static final int QR_IPSERVER_MODE = 2;
    public static final int QR_HIDDNS_MODE = 3;
    
    private String mDeviceName;
    private int mRegType;
    private String mAddress;
    private int mPort;
    private String mDomainName;
    private String mUserName;
    private String mPassword;
    
    /**
     * Each argument is stored as given, so null strings or a port outside 0 to 65535 reach the
     * getters unchanged.
     */
    public QrDeviceInfo(String deviceName, int regType, String address, int port,
                        String domainName, String userName, String password) {
        mDeviceName = deviceName;
        mRegType = regType;
        mAddress = address;
        mPort = port;
        mDomainName = domainName;
        mUserName = userName;
        mPassword = password;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
    
    public int getRegType() {
        return mRegType;
    }

    public String getaddress() {
        return mAddress;
    }

    public int getport() {
        return mPort;
    }

    public String getDomainName() {
        return mDomainName;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }
}
