/*
 * Holds one device record in memory as plain fields: database row ID, name, serial number, type,
 * user name, password and account. The strings start empty and the type starts at -1. Setters
 * store whatever is passed, including null, so these defaults hold only until a setter runs.
 */
package com.ixnomex.dinox.database.bean;

/**
 * 设备信息
 */
public class DBEZVIZDevice {
    /**
     * Starts at 0, while DBFavorite and DBMemoryChannel start their row IDs at -1.
     */
    private long mDBId = 0;
    private String mName = ""; // 设备名称
    private String mSerialNo = ""; // 序列号
    /**
     * Stays -1 until setDeviceType is called.
     */
    private int mType = -1;
    private String mUserName = ""; // 用户名
    private String mPassword = ""; // 密码
    private String mAccount = "";   // 账号

    public long getDBId() {
        return mDBId;
    }

    public void setDBId(long id) {
        mDBId = id;
    }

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

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }
}
